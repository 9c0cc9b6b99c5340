package de.fenlafen.commons4eclipse.properties;

import org.eclipse.ui.views.properties.tabbed.ISection;

public interface IGenericSection extends ISection {

	public final static int SECTION_LABEL_WIDTH = 120;
	public final static int SECTION_MARGIN = 0;
	public final static int SECTION_HORIZONTAL_SPACING = 5;
	public final static int SECTION_VERTICAL_SPACING = 0;
	
	public final static int GROUP_MARGIN = 3;
	public final static int GROUP_HORIZONTAL_SPACING = 0;
	public final static int GROUP_VERTICAL_SPACING = 0;
	
	public static final int ONE_COLUMN = 1;
	public static final int TWO_COLUMNS = 2;
	/**
	 * Each flag is a distinct bit (1, 2, 4, 8, ...), so flags can be combined. For example,
	 * TWO_COLUMNS | FILL = 18.
	 */
	public static final int THREE_COLUMNS = 1 << 2;
	public static final int BEGINNING = 1 << 3;
	public static final int FILL = 1 << 4;
	public static final int SECTION_CATEGORIES_AS_FRAMES = 1 << 5;
	public static final int SECTION_CATEGORIES_AS_HEADINGS = 1 << 6;
	/**
	 * Flag to suppress the message shown when no element with properties is selected.
	 */
	public static final int SUPPRESS_NO_PROPERTIES_MESSAGE = 1 << 7;
	
	/**
	 * Use this option string constant in property declarations (as part of the options attribute value)
	 * if you want to dynamically modify the options for selection elements.
	 */
	public static final String MODIFY_AVAILABLE_OPTIONS = "@available";
	/**
	 * Use this option string constant in property declarations (as part of the options attribute value)
	 * if you want the assigned values to get reordered.
	 */
	public static final String REORDER_ASSIGNED_VALUES = "@reorder";

	/**
	 * Opposite signs, so either can be added to an index to step one place in that direction.
	 */
	public static final int UP = -1;
	public static final int DOWN = 1;
	
	/**
	 * Returns the name for the category.
	 *
	 * @return the name of the category
	 */
	public String getElementCategory();
	
	/**
	 * Returns the name for the category.
	 *
	 * @return the name of the category
	 */
	public String getPropertyCategory();
	
	/**
	 * Returns the name for the category.
	 *
	 * @return the name of the category
	 */
	public String getSectionCategory();
	
	/**
	 * Returns the description for the element category.
	 *
	 * @return the description of the element category
	 */
	public String getElementDescription();

	/**
	 * Returns the description for the property category.
	 *
	 * @return the description of the property category
	 */
	public String getPropertyDescription();

	/**
	 * Returns the description for the section category.
	 *
	 * @return the description of the section category
	 */
	public String getSectionDescription();

}
