/*
 * Gives the inherited text-field section a multi-line, vertically scrolling text style.
 */
package de.fenlafen.commons4eclipse.properties.sections;

import org.eclipse.swt.SWT;

public class GenericMultilineTextFieldSection extends AbstractGenericTextFieldSection {

	@Override
	protected int getTextFieldStyle() {
		return SWT.MULTI|SWT.V_SCROLL;
	}
}
