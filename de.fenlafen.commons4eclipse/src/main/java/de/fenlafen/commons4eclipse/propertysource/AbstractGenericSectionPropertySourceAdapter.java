package de.fenlafen.commons4eclipse.propertysource;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * <p>
 * The {@link AbstractGenericSectionPropertySourceAdapter} class bundles the data to be presented in a properties view
 * section and is responsible for handling the data appropriately. This class is a specialized {@link PropertySourceAdapter} for
 * properties view with multiple property sections resulting in multiple propertysourceadapter instances chained to an
 * adaptable object.
 * </p>
 * 
 * <p>
 * The generic features of this adapter type require an additional property-/typeRegistry filled with propertyname-to-type
 * pairs. The type defines the kind of data-handling required for each property.
 * </p>
 * 
 * @see PropertySourceAdapter
 * 
 */
public abstract class AbstractGenericSectionPropertySourceAdapter extends PropertySourceAdapter {

	/**
	 * Returns the current local assigned value of the specified property
	 * 
	 * @param propertyName
	 *            property to retrieve the data for
	 * @return the property's assigned value
	 */
	protected Object getAssignedValue(String propertyName) {
		// Calls the superclass directly, bypassing this class's registry handling. Going through
		// this.getPropertyValue would recurse for registered names.
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Assigns the new local value of the specified property
	 * 
	 * @param propertyName
	 *            property to assign the data to
	 * @param value
	 *            new value to be assigned
	 */
	protected void setAssignedValue(String propertyName, Object value) {
		// Calls the superclass directly for the same reason: this.setPropertyValue would route
		// registered names back here.
		super.setPropertyValue(propertyName, value);
	}

	/**
	 * Returns the assigned values for the specified property as array. Specialization for LIST-type
	 * 
	 * @param propertyName
	 *            property to retrieve the data for
	 * @return the property's assigned values
	 */
	protected Object[] getAssignedValues(String propertyName) {
		// By default the single stored value is treated as a one-element list, so even a null
		// value yields an array of length one.
		return new Object[] { super.getPropertyValue(propertyName) };
	}

	// TODO: multi-selection check
	/**
	 * Add an entry to the specified property's list of assigned entries (and thus remove from available options). If a
	 * multi-selection is to be realized, keep it in mind for implementation of this!
	 * <p>
	 * Specialization for LIST-type
	 * 
	 * @param propertyName
	 *            property to assign the data to
	 * @param value
	 *            new entry to be assigned
	 * @param index
	 *            location of the entry inside the list of assigned entries
	 * 
	 */
	protected void addToAssignedValues(String propertyName, Object value, int index) {
		// do nothing
	}

	// TODO: multi-selection check
	/**
	 * Removes an entry from the specified property's list of assigned entries (and thus adds it (back) to available
	 * options). If a multi-selection is to be realized, keep it in mind for implementation of this!
	 * 
	 * <p>
	 * Specialization for LIST-type
	 * 
	 * @param propertyName
	 *            property to remove the data from
	 * @param value
	 *            entry to remove
	 * @param delete
	 *            removed entry should be deleted permanently (true) or simply removed from the assigned values (false)
	 */
	protected void removeFromAssignedValues(String propertyName, Object value, boolean delete) {
		// do nothing
	}

	/**
	 * Returns the list of available options
	 * 
	 * @param propertyName
	 *            property to retrieve the data for
	 * @return the properties list of available data
	 */
	// maybe split this in the future and also rename to (Viewables - Assigned)
	protected Object[] getAvailableOptions(String propertyName) {
		// Takes the range from the superclass, not from this class's getPropertyRangeModelValues,
		// which for "list" would return the assigned values.
		return super.getPropertyRangeModelValues(propertyName);
	}

	/**
	 * Add a new entry to the specified property's list of available options
	 * <p>
	 * Specialization for MODIFIABLE-type
	 * 
	 * @param propertyName
	 *            property to assign the data to
	 * @param value
	 *            new entry to be added
	 */
	protected void addToAvailableOptions(String propertyName, Object value) {
		// do nothing
	}

	/**
	 * Removes the specified entry from the properties list of available options
	 * <p>
	 * Specialization for MODIFIABLE-type
	 * 
	 * @param propertyName
	 *            property to remove the entry from
	 * @param value
	 *            entry to be removed
	 */
	protected void removeFromAvailableOptions(String propertyName, Object value) {
		// do nothing
	}

	/**
	 * Creates a new entry based on a string to represent it in the user interface (uses {@link #getLabel(String, Object)
	 * } on creation) <br>
	 * <br>
	 * <b>Important NOTE:</b> This has to deliver a definition of creating such entries as a user might want to create
	 * them at runtime by a dialog's help without the knowledge of the actual model-information that might be necessary
	 * to create them. These information then has to be included inside the createModelElement methods overwriting this
	 * methods (or aquired through other means)!
	 * 
	 * @param propertyName
	 *            property to add the entry to
	 * @param item
	 *            the given text representation of the new entry
	 * @return new entry
	 */
	protected Object createModelElement(String propertyName, String item) {
		// TODO check and find a better way for such an order-violation
		return null;

	}

	/**
	 * Returns the text representation of the specified property entry
	 * 
	 * @param propertyName
	 *            property to be checked
	 * @param modelValue
	 *            the entry to be retrieved the string for
	 * @return the string associated to the entry
	 */
	protected String getLabel(String propertyName, Object modelValue) {
		// Bypasses this class's getPropertyRangeLabel, which calls back into getLabel for
		// registered names.
		return super.getPropertyRangeLabel(propertyName, modelValue);
	}

	/**
	 * Register a new property to the generic adapter. Registering the same property again replaces its type.
	 * 
	 * @param property
	 *            the property to be registered
	 * @param type
	 *            the type that this property will use
	 */
	protected final void registerProperty(String property, String type) {
		// Only names registered here take the typed paths in get and set. All others fall back to
		// the superclass.
		this.registry.put(property, type);
	}

	/**
	 * Default constructor
	 * 
	 * @param localPropertyObject
	 *            the object to adapt and retrieve the grouping property from
	 * @param elementConfig
	 *            the configuration for the adapter
	 */
	public AbstractGenericSectionPropertySourceAdapter(Object localPropertyObject,
			IConfigurationElement[] elementConfig) {
		super(localPropertyObject, elementConfig);
	}

	@Override
	public Object getPropertyValue(Object propertyName) {
		// Only registered String names take the typed path. Anything else, including non-String
		// ids, goes to the superclass.
		if (propertyName instanceof String && this.registry.containsKey(propertyName)) {
			String property = (String) propertyName;
			String type = this.registry.get(property);

			// handle multiple selection
			if (supportsMultipleValues(type)) {
				// List and multiselection return the whole array and skip the subsection and index
				// handling below.
				return getAssignedValues(property);
			}

			// handle the value initial -2 value for subselection cases when no subselection options are available
			if ("subsection".equals(type)) {
				Object currentValue = this.getAssignedValue(property);
				if (currentValue == null) {
					Object targetValue = SELECTION_VALUE_OUT_OF_RANGE;
					if (this.pseudoPropertyCache.containsKey(property)) {
						targetValue = this.pseudoPropertyCache.get(property);
					} else {
						if (this.getAvailableOptions(property).length > 0) {
							targetValue = 0;
						}
						this.pseudoPropertyCache.put(property, targetValue);
					}
					return targetValue;
				}
			}

			// handle modifiable/selection stuff
			if (requiresIndexAsValue(type)) {
				// Index types report the position of the assigned object within the range, not the
				// object itself.
				return this.getAssignedValueAsIndex(property);
			}
			return this.getAssignedValue(property);

		}
		return super.getPropertyValue(propertyName);
	}

	@Override
	public void setPropertyValue(Object propertyName, Object value) {
		if (propertyName instanceof String && this.registry.containsKey(propertyName)) {
			String property = (String) propertyName;
			String type = this.registry.get(property);

			// handle weird selection values from possibly not initialized values
			if ("selection".equals(type)) {
				// A String here is the text of a new entry. It is created, added to the options
				// and replaced by its index, so the index step below assigns it. The base
				// createModelElement returns null and the base addToAvailableOptions adds nothing.
				if (value instanceof String) {
					String item = (String) value;
					Object opt = createModelElement(property, item);
					this.addToAvailableOptions(property, opt);
					// now calculate the correct selection index for the reorganised option-set
					value = getIndexOfValueInEntries(this.getAvailableOptions(property), opt);

				}
			}

			// handle changes in subselection, modifiable or multiselection
			if (this.supportsChangeEvents(type) && value instanceof PropertyChangeEvent) {
				PropertyChangeEvent event = (PropertyChangeEvent) value;
				// An "@available" event with an old value removes that option; otherwise a String
				// new value adds one. Other event names are either reorder requests or, for
				// multi-value types, changes to the assignment.
				if (event.getPropertyName().equals("@available")) {
					if (event.getOldValue() != null) {
						// remove entry from available options
						if (this.supportsRemovingOptions(type)) {
							Object removeObject = event.getOldValue();
							if (removeObject != null) {
								this.removeFromAvailableOptions(property, removeObject);
								// check if a valid 0 value should be returned here
								value = SELECTION_VALUE_OUT_OF_RANGE;
								if (this.getAvailableOptions(property).length > 0) {
									value = 0;
								}
							}
						}
						// adding options only possible if there is a new value
					} else if (event.getNewValue() != null) {
						if (event.getNewValue() instanceof String) {
							if (this.supportsAddingOptions(type)) {
								Object addedObject = this.createModelElement(property, (String) event.getNewValue());
								this.addToAvailableOptions(property, addedObject);
								// now calculate the correct selection index for the reorganised option-set
								value = getIndexOfValueInEntries(this.getAvailableOptions(property), addedObject);
							}
						}
					}
					// move value in assigned list if movement permitted
				} else if (event.getPropertyName().equals("@reorder")) {
					if (this.supportsReordering(type)) {
						Object preliminaryValue = event.getOldValue();
						// The new value carries a signed shift, not a position. It must be an
						// Integer, or the unboxing throws.
						int difference = (Integer) event.getNewValue();
						Object[] currentAssigned = this.getAssignedValues(property);
						int originalPosition = getIndexOfValueInEntries(currentAssigned, preliminaryValue);
						// find target position and correct it
						int target = originalPosition + difference;
						if (target < 0) {
							target = 0;
						}
						if (target > currentAssigned.length - 1) {
							target = currentAssigned.length - 1;
						}
						// A move is a non-deleting remove followed by an insert at the target.
						// Nothing happens when the clamp lands on the original position.
						if (target != originalPosition) {
							// remove object without deleting it from the system
							this.removeFromAssignedValues(property, preliminaryValue, false);
							// add object back at target location
							this.addToAssignedValues(property, preliminaryValue, target);
						}
					}
				} else if (this.supportsMultipleValues(type)) {
					// For multi-value types, any other event name changes the assignment. An old
					// value is removed with delete set to true; otherwise the new value is
					// appended at the current length.
					if (event.getOldValue() != null) {
						// force delete as value is only removed by accepting its counterpart
						this.removeFromAssignedValues(property, event.getOldValue(), true);
					} else {
						if (event.getNewValue() != null) {
							if ("multiselection".equals(type)) {
								this.addToAssignedValues(property, event.getNewValue(), this
										.getAssignedValues(property).length);
							} else if ("list".equals(type)) {
								// List entries arrive as text and are built through
								// createModelElement. The cast throws if the new value is not a
								// String.
								this.addToAssignedValues(property, this.createModelElement(property,
										(String) event.getNewValue()), this.getAssignedValues(property).length);
							}
						}
					}
				}
			}

			// handle modifiable/selection
			if (value instanceof Integer && requiresIndexAsValue(type)) {
				Integer index = (Integer) value;
				if ("subsection".equals(type) && this.pseudoPropertyCache.containsKey(property)) {
					this.pseudoPropertyCache.put(property, index);
				} else {
					this.setAssignedValueAsIndex(property, index);
				}
			} else if (!requiresIndexAsValue(type) && !this.supportsMultipleValues(type)) {
				this.setAssignedValue(property, value);
			}

		} else {
			super.setPropertyValue(propertyName, value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object[] getPropertyRangeModelValues(String propertyName) {
		if (this.registry.containsKey(propertyName)) {
			String type = this.registry.get(propertyName);
			// A list's range is its assigned entries, so its labels and sorting refer to the
			// assigned order rather than to the options.
			if ("list".equals(type)) {
				return this.getAssignedValues(propertyName);
			}
			return getAvailableOptions(propertyName);
		}
		return super.getPropertyRangeModelValues(propertyName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getPropertyRangeLabel(String propertyName, Object modelValue) {
		if (this.registry.containsKey(propertyName)) {
			return getLabel(propertyName, modelValue);
		}
		return super.getPropertyRangeLabel(propertyName, modelValue);
	}

	// /:= special handlers for complexer operations :=/ //

	/**
	 * Returns the index of the currently assigned value within the property's range.
	 * 
	 * @param propertyName
	 *            property to retrieve the index for
	 * @return index of the assigned value in the range
	 */
	private Integer getAssignedValueAsIndex(String propertyName) {
		Object currentAssignedObject = this.getAssignedValue(propertyName);
		return getIndexOfValueInEntries(this.getPropertyRangeModelValues(propertyName), currentAssignedObject);
	}

	/**
	 * Assigns the range entry at the given index as the property's value.
	 * 
	 * @param propertyName
	 *            property to assign the value to
	 * @param index
	 *            index of the entry within the property's range
	 */
	private void setAssignedValueAsIndex(String propertyName, Integer index) {
		// Indices outside the range, such as -1 or -2, are ignored and the current value stays.
		Object[] availableOptions = this.getPropertyRangeModelValues(propertyName);
		// only accept valid values set into the model
		if (index >= 0 && index < availableOptions.length) {
			this.setAssignedValue(propertyName, availableOptions[index]);
		}
		// if not, the current value is implicitly kept which is okay as we directly force a redraw of the label in the table
	}

	// /:= type-checkers (for better adapters editability) :=/ //

	private boolean requiresIndexAsValue(String type) {
		// These predicates decide which path "selection", "modifiable", "subsection", "list" and
		// "multiselection" take. Any other type name fails them all and is stored as a plain
		// value.
		if ("selection".equals(type) || "modifiable".equals(type) || "subsection".equals(type)) {
			return true;
		}
		return false;

	}

	private boolean supportsChangeEvents(String type) {
		if ("modifiable".equals(type) || "subsection".equals(type) || "list".equals(type)
				|| "multiselection".equals(type)) {
			return true;
		}
		return false;

	}

	private boolean supportsAddingOptions(String type) {
		if ("modifiable".equals(type) || "subsection".equals(type) || "multiselection".equals(type)) {
			return true;
		}
		return false;

	}

	private boolean supportsRemovingOptions(String type) {
		if ("modifiable".equals(type) || "subsection".equals(type) || "multiselection".equals(type)) {
			return true;
		}
		return false;

	}

	private boolean supportsMultipleValues(String type) {
		if ("list".equals(type) || "multiselection".equals(type)) {
			return true;
		}
		return false;

	}

	private boolean supportsReordering(String type) {
		if ("list".equals(type) || "multiselection".equals(type)) {
			return true;
		}
		return false;

	}

	// /:= methods to make the adapter inherently sortable :=/ //

	/**
	 * Propagates the user-sorting-request to the provided stream using defined comparisons. PropertySourceAdapters are
	 * responsible for providing their own elements sorted for the specific properties!
	 * 
	 * @return sorted propertyContent
	 * @see AbstractGenericSectionPropertySourceAdapter.PropertyComparator
	 */
	protected Object[] sort(String targetProperty, Object[] propertyContent) {
		// Sorts the given array in place and returns that same array.
		Arrays.sort(propertyContent, new PropertyComparator(targetProperty));
		return propertyContent;
	}

	/**
	 * Compares entries of a property by their labels, ignoring case.
	 */
	protected class PropertyComparator implements Comparator<Object> {
		private String propertyName;

		/**
		 * @param propertyName
		 *            property whose labels are compared
		 */
		public PropertyComparator(String propertyName) {
			this.propertyName = propertyName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			// Labels are compared ignoring case. A null left label throws in compareToIgnoreCase.
			String left = getLabel(this.propertyName, o1);
			String right = getLabel(this.propertyName, o2);
			return left.compareToIgnoreCase(right);
		}

	}

	// /:= Caches and Registry :=/ //

	private Map<String, String> registry = new HashMap<String, String>();
	// needed for valid -2 bounds currently
	private Map<String, Object> pseudoPropertyCache = new HashMap<String, Object>();

}
