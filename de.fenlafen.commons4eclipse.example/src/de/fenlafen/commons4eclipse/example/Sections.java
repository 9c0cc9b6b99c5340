package de.fenlafen.commons4eclipse.example;

import de.fenlafen.commons4eclipse.properties.groups.AbstractGenericContainerSection;

/**
 * The containers of the generic sections: the tab's (group "main") and the author subsection's.
 */
public class Sections {

	public static class Main extends AbstractGenericContainerSection {
		public Main() {
			super("main");
		}
	}

	public static class AuthorDetails extends AbstractGenericContainerSection {
		public AuthorDetails() {
			super("author");
		}
	}
}
