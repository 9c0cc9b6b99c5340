/*
 * Shows a sample library in a single-selection table and hands the tabbed Properties view a page
 * whose contributor id is the example plug-in's. Content comes from Library.items, labels tell
 * books from authors, and the popup menu is registered through ViewHelper after the input is set.
 */
package de.fenlafen.commons4eclipse.example;

import de.fenlafen.commons4eclipse.views.ViewHelper;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Lists the books and authors of a sample library; its selection feeds the tabbed Properties view.
 */
public class LibraryView extends ViewPart implements ITabbedPropertySheetPageContributor {

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider((IStructuredContentProvider) library -> ((Library) library).items());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object item) {
				// Anything not a Book is cast to Author, which holds because items() returns only
				// books and authors.
				return item instanceof Book ? ((Book) item).getTitle() : ((Author) item).getName() + " (author)";
			}
		});
		viewer.setInput(Library.sample());
		ViewHelper.registerPopupMenu(this, viewer, viewer.getControl());
	}

	@Override
	public void setFocus() {
		viewer.refresh(); // shows titles and names edited meanwhile
		viewer.getControl().setFocus();
	}

	public String getContributorId() {
		return ExamplePlugin.ID;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class) {
			// Each request builds a new TabbedPropertySheetPage with this view as its contributor.
			return adapter.cast(new TabbedPropertySheetPage(this));
		}
		return super.getAdapter(adapter);
	}
}
