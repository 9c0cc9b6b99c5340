/*
 * Three section classes for the test plug-in: two containers for the group ids main and detail,
 * and a text field section whose decorated label is prefixed with Custom.
 */
package de.fenlafen.commons4eclipse.tests;

import de.fenlafen.commons4eclipse.properties.groups.AbstractGenericContainerSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericTextFieldSection;

/**
 * The test client's containers and custom section.
 */
public class Containers {

	public static class Main extends AbstractGenericContainerSection {
		public Main() {
			super("main");
		}
	}

	public static class Detail extends AbstractGenericContainerSection {
		public Detail() {
			super("detail");
		}
	}

	public static class Custom extends GenericTextFieldSection {
		@Override
		public String getDecoratedLabel() {
			return "Custom " + super.getDecoratedLabel();
		}
	}
}
