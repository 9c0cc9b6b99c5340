/*
 * A table view whose viewer and menu are package-private so tests can set its input and selection;
 * items go through an ArrayContentProvider, so the input must be an array or collection.
 */
package de.fenlafen.commons4eclipse.tests;

import de.fenlafen.commons4eclipse.views.ViewHelper;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The test client's view: a selection provider whose view id "...tabbed" feeds the tabbed
 * Properties view, the other one the standard Properties view.
 */
public class ModelView extends ViewPart implements ITabbedPropertySheetPageContributor {

	public static final String ID = "de.fenlafen.commons4eclipse.tests.view";
	public static final String TABBED_ID = ID + ".tabbed";

	TableViewer viewer;

	MenuManager menu;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		menu = ViewHelper.registerPopupMenu(this, viewer, viewer.getControl());
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public String getContributorId() {
		return "de.fenlafen.commons4eclipse.tests";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only when the view was opened under the .tabbed id does it supply a tabbed page;
		// otherwise the superclass's lookup decides, and the test that opens it under ID expects
		// the standard sheet's tree.
		if (adapter == IPropertySheetPage.class && TABBED_ID.equals(getSite().getId())) {
			return adapter.cast(new TabbedPropertySheetPage(this));
		}
		return super.getAdapter(adapter);
	}
}
