package de.fenlafen.commons4eclipse.propertysource;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * <p>
 * The {@link IPropertySourceAdapter} interface defines the way ContentProviders outside the properties view can
 * communicate with an Adaptable and a corresponding Properties view. It replaces the communication need between the
 * {@link IPropertySource}, its {@link WorkbenchLabelProvider} and the {@link IPropertySourceProvider} with the view's
 * sections. All information required by the standard {@link PropertySheetPage} operations {@link PropertySheetEntry} is
 * accessed through this interface.
 * </p>
 * 
 */
public interface IPropertySourceAdapter extends IPropertySource {

	/**
	 * Equals the -1 that CCombo.indexOf returns for text not among the items. The advanced combo
	 * editor therefore reports this value while a message is shown.
	 */
	static final int SELECTION_VALUE_NOT_INITIALIZED = -1;

	/**
	 * Shown in the combo when the value is not an Integer. It must differ from every item label,
	 * or indexOf would match it and the editor would report a real index.
	 */
	static final String SELECTION_VALUE_NOT_INITIALIZED_MESSAGE = "[not set: null]";

	/**
	 * Marks an index with nothing to select. The generic adapter uses -2 for a subsection without
	 * options and after its last option is removed. Being negative, it is never assigned to the
	 * model by setAssignedValueAsIndex.
	 */
	static final int SELECTION_VALUE_OUT_OF_RANGE = -2;

	/**
	 * Shown for an Integer index below 0 or at or past the item count, including -1 and -2.
	 */
	static final String SELECTION_VALUE_OUT_OF_RANGE_MESSAGE = "[invalid: out of range]";

	/**
	 * Text for the case where no item is chosen. Neither the combo editor nor the generic adapter
	 * uses it.
	 */
	static final String SELECTION_NO_ITEM_SELECTED_MESSAGE = "[no item selected]";

	/**
	 * Assign a configuration to the adapter. The Configuration may contain the following tags: <br>
	 * <br>
	 * 
	 * For retrieval of the adapterfactory extension:<br>
	 * <code>IAdapterFactory adapterFactory = (IAdapterFactory) element.createExecutableExtension("adapterFactory");</code>
	 * <br>
	 * 
	 * For retrieval of the chain-adapterfactory extension:<br>
	 * <code>IAdapterFactory chainadapterFactory = (IAdapterFactory) element.createExecutableExtension("chain");</code>
	 * <br>
	 * 
	 * For retrieval of the adapterfactory class name extension: <code>element.getAttribute("@class");<code> <br>
	 * 
	 * For retrieval of the column-explicit extension: <br>
	 * <br>
	 * <code>String columnName = element.getAttribute("columnName");
	 * <br>boolean extensible = Boolean.parseBoolean(element.getAttribute("extensible"));
	 * <br>boolean readonly = Boolean.parseBoolean(element.getAttribute("readonly"));
	 * <br>boolean visible = Boolean.parseBoolean(element.getAttribute("visible"));<code><br>
	 * 
	 * Specialized extensions may be defined by Framework users.
	 * 
	 * 
	 * @param element
	 *            contains the PropertySourceAdapter configuration extensions
	 * 
	 */
	public void assignConfiguration(IConfigurationElement element);

	/**
	 * Checks if a property to be checked is indeed the correct property for this {@link IPropertySourceAdapter} to
	 * address.
	 * 
	 * @param propertyName
	 *            the proeprty to be checked
	 * @return true if this instance is responsible for the property, false if not
	 */
	public boolean isResponsible(String propertyName);

	/**
	 * Returns the next adaptable in the adapter chain
	 * 
	 * @return a propertysourceadapter to be proposed as next in the chain
	 */
	// For purposes of a workbench, the result may be an IPropertySourceAdapter (in which case the content of the next
	// level is received) or an RPropertySourceAdapter (so the content of the corresponding Section is loaded in)
	public IPropertySourceAdapter getChainedAdapter();

	/**
	 * Provides the next adaptables to the propertysourceadapter to be used in chain-resolution for the propertysource
	 * retrieved.
	 * 
	 * @param sourceAdapter
	 *            the adapter to be used as next in chain
	 * 
	 */
	public void setChainedAdapter(IPropertySourceAdapter sourceAdapter);

	/**
	 * The requested object is the object this PropertySourceAdapter represents and not the the object that made the
	 * adaption necessary. On explicitly selecting an element from the {@link WortbenchView}, such computations would
	 * not make much sense as the same object results from both sources (Editor or WorkbenchView).
	 * 
	 * @return the originally adapted object that brought up the PropertySourceadapter
	 */
	// this returns the object that requested the propertysourceadapter which is needed to perform data-exchange between the source and the adapter
	public Object getEditableValue();

	/**
	 * Getter method to retrieve a collection of the property descriptors ({@link IPropertyDescriptor}) for the
	 * propertysource. Each property descriptor creates a row in the property table for this object.
	 * 
	 * @return the descriptors for the section's properties
	 */
	// BEWARE: this might be troublesome as a property-sheet creation listener has to be used in order to be able to perform final toolbar creations etc). solve this
	public IPropertyDescriptor[] getPropertyDescriptors();

	/**
	 * Getter method to retrieve the value of the specified element, identified by the provided property. <br>
	 * Editable values should return unformatted displaying data-ELEMENTs for these cases
	 * 
	 * @param propertyName
	 *            the name to identify the propertysource entry in the section's single value mode
	 * @return the value of the single-value-entry
	 */
	public Object getPropertyValue(Object propertyName);

	/**
	 * Fetches a specific range of the specified property
	 * 
	 * @param propertyName
	 *            the property to retrieve the range for
	 * @return the range elements of the property
	 */
	public Object[] getPropertyRange(String propertyName);

	/**
	 * provides a label to the user's decision linked to a value. Elements of {@link #getPropertyRange(String)} always
	 * receive a value (via {@link #setPropertyValue(Object, Object)}) of their index element. This mechanism can be used
	 * to map discrete decisions to non-discrete values that might arise when matching an element to the properties'
	 * range elements. Use {@link #getPropertyText(String, Object)} to solve the reverse
	 * 
	 * @param propertyName
	 *            the property to retrieve the Text for
	 * @param contentElement
	 *            the element that serves as the label's source.
	 * @return a label that can be used to describe the contentElement
	 */
	public String getPropertyText(String propertyName, Object contentElement);

	/**
	 * Checks whether the current property is set to edit.
	 * 
	 * @param propertyName
	 *            the property to be checked
	 * @return true or false representing the property's status
	 */
	public boolean isPropertySet(Object propertyName);

	/**
	 * Resets the editermanager.
	 */
	public void reset();

	/**
	 * Setter method to reset the specified element to initialization state.
	 * 
	 * @param elementName
	 *            the propertysource element to be resetted to initialization state
	 */
	public void resetPropertyValue(Object elementName);

	/**
	 * Setter method to assign a new value to the specified element, identified by the provided property
	 * 
	 * @param propertyName
	 *            the name to identify the propertysource entry in the section's single value mode
	 * @param newValue
	 *            the new value for the single-value-entry
	 */
	public void setPropertyValue(Object propertyName, Object newValue);

	/**
	 * Determines the visibility state of the specified property through its properties
	 * 
	 * @param propertyName
	 *            the property to check
	 * @return true or false according to the visibility of the data
	 */
	public boolean isVisible(String propertyName);

	/**
	 * Determines the write-ability of the specified property through its properties. A property is readonly if its not
	 * expandable or setable
	 * 
	 * @param propertyName
	 *            the property to be checked
	 * @return false if the property can be edited
	 */
	public boolean isReadOnly(String propertyName);

	/**
	 * Determines if the specified property has a range.
	 * 
	 * @param propertyName
	 *            the property to be checked
	 * @return true if it is possible to change the standardized column to an editor element
	 */
	public boolean hasRange(String propertyName);

	/**
	 * Determines if an extension-column is needed for the specified property.
	 * 
	 * @param propertyName
	 *            the property to be checked
	 * @return true if it is possible to open an extension-window for the data
	 */
	public boolean isExtensible(String propertyName);

}
