/*
 * Builds a pop-up menu for a view's control, hangs it on that control, and registers it and the
 * given viewer with the view's workbench site so menu contributions and selection follow the
 * viewer.
 */
package de.fenlafen.commons4eclipse.views;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Contains some helping methods for Views
 *
 */
public class ViewHelper
{

	public static MenuManager registerPopupMenu(IViewPart part, ISelectionProvider viewer, Control control)
	{
		// register the view's context menu
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// Items are cleared each time the menu opens, so the listener below must add the group
		// again on every showing.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				// Only an empty menu gets the "additions" separator, which gives contributions a
				// named group to go into.
				if (!manager.isEmpty()) { return; }
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});

		Menu fContextMenu = menuMgr.createContextMenu(control);
		control.setMenu(fContextMenu);

		IWorkbenchPartSite site = part.getSite();
		// Registering with the viewer as selection provider lets contributed actions react to its
		// selection.
		site.registerContextMenu(menuMgr, viewer);
		site.setSelectionProvider(viewer);
		return menuMgr;
	}

}
