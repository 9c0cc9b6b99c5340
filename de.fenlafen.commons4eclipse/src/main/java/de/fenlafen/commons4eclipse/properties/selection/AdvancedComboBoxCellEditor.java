package de.fenlafen.commons4eclipse.properties.selection;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

/**
 * A variant of the original {@link ComboBoxCellEditor}
 * <ul>
 * <li>propagates the index of the text shown in the selection box to the comboboxcelleditor/propertysourceadapter
 * pair
 * <li>works with invalid values (out of range or not set) without reverting their content to &quot;0&quot;; a
 * message is shown instead
 * </ul>
 *
 */
public class AdvancedComboBoxCellEditor extends ComboBoxCellEditor {

	/**
	 * Set only by createControl and null until then, so doGetValue and doSetValue depend on the
	 * control already existing.
	 */
	protected CCombo myComboBox;

	/**
	 * Constructor for ComboCellEditor.
	 */
	public AdvancedComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	/**
	 * ComboBoxCellEditor builds its control as a CCombo, so the cast holds. The field keeps a
	 * handle this subclass can use for text and index lookups.
	 */
	@Override
	protected Control createControl(Composite parent) {

		// keep a reference to the created combo box
		myComboBox = (CCombo) super.createControl(parent);
		return myComboBox;
	}

	/**
	 * The <code>ComboBoxCellEditor</code> implementation of this <code>CellEditor</code> framework method returns the
	 * zero-based index of the text currently shown in the combo box.
	 * 
	 * @return the zero-based index of the current text wrapped as an <code>Integer</code>
	 */
	@Override
	protected Object doGetValue() {
		// Text that is not one of the items, such as an error message, gives index -1. That equals
		// SELECTION_VALUE_NOT_INITIALIZED.
		return Integer.valueOf(myComboBox.indexOf(myComboBox.getText()));
	}

	/**
	 * Sets the given index as the current selection. Values that are not set or out of range are shown as a message
	 * in the combo box and set as error message.
	 */
	@Override
	protected void doSetValue(Object value) {
		// super.doSetValue doesnt handle null values
		if (value instanceof Integer) {
			int i = ((Integer) value).intValue();
			// only if i is really from a valid (!) range, set the new value
			if (i >= 0 && i < this.getItems().length) {
				super.doSetValue(value);
			}
			// check for != -1 is obsolete, as -1 < 0
			else {
				// Writing the text directly keeps the message in the box instead of falling back
				// to item 0.
				myComboBox.setText(IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE);
				setErrorMessage(IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE);
			}
		} else {
			myComboBox.setText(IPropertySourceAdapter.SELECTION_VALUE_NOT_INITIALIZED_MESSAGE);
			setErrorMessage(IPropertySourceAdapter.SELECTION_VALUE_NOT_INITIALIZED_MESSAGE);
		}
	}

}
