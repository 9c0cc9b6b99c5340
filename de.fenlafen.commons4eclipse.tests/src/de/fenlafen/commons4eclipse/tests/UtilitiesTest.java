/*
 * Checks standalone helpers of the plug-in, each against its own Shell: the filtering selection
 * dialog, the combo cell editor's handling of invalid values, TableViewerSorter's ordering by a
 * column's text, and ModelView's popup menu and selection provider. The dialog, editor and table
 * viewer tests build their widgets on the shell, which is disposed after each test, while the menu
 * test opens ModelView through Fixture.
 */
package de.fenlafen.commons4eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.fenlafen.commons4eclipse.Commons4EclipsePlugin;
import de.fenlafen.commons4eclipse.properties.sections.GenericSelectionFieldDialog;
import de.fenlafen.commons4eclipse.properties.selection.AdvancedComboBoxCellEditor;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;
import de.fenlafen.commons4eclipse.views.TableViewerSorter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class UtilitiesTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test gets a
	 * fresh Shell, which dispose() closes afterwards.
	 */
	private final Shell shell = new Shell();

	@AfterEach
	public void dispose() {
		shell.dispose();
	}

	@Test
	public void selectionDialogFiltersSortsAndReturnsTheChoice() throws Exception {
		GenericSelectionFieldDialog dialog = new GenericSelectionFieldDialog(shell,
				new String[] { "blueberry", "apple", "banana", "cherry" });
		// Pattern b keeps banana and blueberry out of four items; the table lists them sorted,
		// banana first.
		dialog.setInitialPattern("b");
		// Without blocking, open() returns at once and the test goes on to drive the dialog's
		// widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table table = Fixture.find(dialog.getShell(), Table.class).get(0);
		// The test waits until both matches are listed instead of checking the table right after
		// open().
		Fixture.waitUntil(() -> table.getItemCount() == 2 && "blueberry".equals(table.getItem(1).getText()));
		assertEquals("banana", table.getItem(0).getText());
		// Row 1 is blueberry, which the OK button below turns into the first result.
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		for (Button button : Fixture.find(dialog.getShell(), Button.class)) {
			if ("OK".equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		assertEquals("blueberry", dialog.getFirstResult());
		// Closing the dialog leaves a settings section under its name in the plug-in's dialog
		// settings.
		assertNotNull(Commons4EclipsePlugin.getDefault().getDialogSettings().getSection("GenericSelectionFieldDialog"));
	}

	@Test
	public void comboCellEditorKeepsInvalidValuesAsMessages() {
		AdvancedComboBoxCellEditor editor = new AdvancedComboBoxCellEditor(shell, new String[] { "a", "b" },
				SWT.READ_ONLY);
		// Index 1 is within a, b, so it is kept and gives no error.
		editor.setValue(1);
		assertEquals(1, editor.getValue());
		assertNull(editor.getErrorMessage());
		// Index 2 is out of range: the error message is set and the value becomes the
		// not-initialized marker.
		editor.setValue(2);
		assertEquals(IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE, editor.getErrorMessage());
		assertEquals(IPropertySourceAdapter.SELECTION_VALUE_NOT_INITIALIZED, editor.getValue());
		// A string instead of an index gives the not-initialized message and the value -1.
		editor.setValue("b");
		assertEquals(IPropertySourceAdapter.SELECTION_VALUE_NOT_INITIALIZED_MESSAGE, editor.getErrorMessage());
		assertEquals(-1, editor.getValue());
	}

	/**
	 * Rows are String arrays; each column shows the cell at its index and no image.
	 */
	static class Rows extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			return ((String[]) element)[columnIndex];
		}
	}

	private static String[] firstColumn(TableViewer viewer) {
		// Reads the first cell of the first three rows in the order the viewer displays them.
		String[] column = new String[3];
		for (int i = 0; i < 3; i++) {
			column[i] = ((String[]) viewer.getElementAt(i))[0];
		}
		return column;
	}

	@Test
	public void tableRowsAreSortedByTheColumnText() {
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new Rows());
		viewer.setInput(new Object[] { new String[] { "b", "2" }, new String[] { "a", "3" }, new String[] { "c", "1" } });
		TableViewerSorter sorter = new TableViewerSorter(true);
		// Sorting by column 1 with values 2, 3, 1 puts rows c, b, a in ascending order;
		// setAscending(false) below reverses it to a, b, c.
		sorter.setColumnIndex(1);
		viewer.setSorter(sorter);
		assertArrayEquals(new String[] { "c", "b", "a" }, firstColumn(viewer));
		sorter.setAscending(false);
		viewer.refresh();
		assertArrayEquals(new String[] { "a", "b", "c" }, firstColumn(viewer));

		// With a plain LabelProvider giving the same column-1 text, the order stays a, b, c.
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((String[]) element)[1];
			}
		});
		assertArrayEquals(new String[] { "a", "b", "c" }, firstColumn(viewer));
	}

	@Test
	public void popupMenuHasAdditionsAndTheSiteTheViewer() throws Exception {
		ModelView view = (ModelView) Fixture.page().showView(ModelView.ID);
		assertSame(view.menu.getMenu(), view.viewer.getControl().getMenu());
		// The Show event makes the menu fill itself, after which the additions group can be found.
		view.menu.getMenu().notifyListeners(SWT.Show, new Event());
		assertNotNull(view.menu.find("additions"));
		// The view registers its viewer as the site's selection provider.
		assertSame(view.viewer, view.getSite().getSelectionProvider());
	}
}
