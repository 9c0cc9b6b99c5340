/*
 * Gives the shared text-field section a single-line style, so pressing Enter commits the edit.
 */
package de.fenlafen.commons4eclipse.properties.sections;

import org.eclipse.swt.SWT;

/**
 * Single-line text field.
 */
public class GenericTextFieldSection extends AbstractGenericTextFieldSection {

	@Override
	protected int getTextFieldStyle() {
		// Lacking SWT.MULTI, the field keeps its natural height instead of four lines.
		return SWT.SINGLE;
	}
}
