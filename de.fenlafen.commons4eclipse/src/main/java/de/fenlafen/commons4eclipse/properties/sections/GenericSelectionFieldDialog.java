package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.Commons4EclipsePlugin;

import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * Single-selection filtered dialog over a fixed array of strings.
 */
public class GenericSelectionFieldDialog extends FilteredItemsSelectionDialog {

	private String[] items;

	public GenericSelectionFieldDialog(Shell parentShell, String[] items) {
		// false selects single-selection mode.
		super(parentShell, false);
		this.items = items;
		setTitle("Filtered Item Selection Dialog");
		setSelectionHistory(new ItemSelectionHistory());
	}

	/**
	 * Creates extended content area.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the content area
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createExtendedContentArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createExtendedContentArea(Composite parent) {
		// Returning null means the dialog shows no extended area.
		return null;
	}

	protected ItemsFilter createFilter() {
		return new ItemsFilter() {

			// Matches on toString, so items must be non-null.
			public boolean matchItem(Object item) {
				return matches(item.toString());
			}

			// The item array never changes while the dialog is open, so every item stays
			// consistent.
			public boolean isConsistentItem(Object item) {
				return true;
			}

		};
	}

	/**
	 * Fills content provider with the items. The progress is shown on progress
	 * monitor.
	 * 
	 * @param contentProvider
	 * @param itemsFilter
	 * @param progressMonitor
	 * @throws CoreException
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#fillContentProvider(org.eclipse.ui.dialogs.FilteredItemsSelectionDialog$AbstractContentProvider,
	 *      org.eclipse.ui.dialogs.FilteredItemsSelectionDialog$ItemsFilter,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void fillContentProvider(AbstractContentProvider contentProvider,
			ItemsFilter itemsFilter, IProgressMonitor progressMonitor) throws CoreException {
		// Every item is handed over, and the content provider applies the filter itself. A null
		// items array fails here.
		for (int i = 0; i < items.length; i++) {
			contentProvider.add(items[i], itemsFilter);
		}
	}

	/**
	 * Returns the dialog settings for this dialog.
	 * 
	 * @return the dialog settings
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getDialogSettings()
	 */
	protected IDialogSettings getDialogSettings() {

		// The section is created on first use and reused under the same name afterwards.
		IDialogSettings settings = Commons4EclipsePlugin.getDefault().getDialogSettings()
				.getSection("GenericSelectionFieldDialog");

		if (settings == null) {
			settings = Commons4EclipsePlugin.getDefault().getDialogSettings().addNewSection(
					"GenericSelectionFieldDialog");
		}

		return settings;

	}

	/**
	 * Returns the element name.
	 * 
	 * @param item
	 *            the item
	 * @return the element name
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getElementName(java.lang.Object)
	 */
	public String getElementName(Object item) {
		return item.toString();
	}

	/**
	 * Creates the comparator for sorting items.
	 * 
	 * @return comparator
	 */
	protected Comparator<Object> getItemsComparator() {
		return new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				// Natural String order, which is case-sensitive: "B" sorts before "a".
				return o1.toString().compareTo(o2.toString());
			}
		};
	}

	/**
	 * Validates the item.
	 * 
	 * @param item
	 *            the item
	 * @return the status
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#validateItem(java.lang.Object)
	 */
	protected IStatus validateItem(Object item) {
		return Status.OK_STATUS;
	}

	/**
	 * History is not persisted. Restore always yields null and store writes nothing.
	 */
	private class ItemSelectionHistory extends SelectionHistory {

		protected Object restoreItemFromMemento(IMemento element) {
			return null;
		}

		protected void storeItemToMemento(Object item, IMemento element) {
		}

	}

}
