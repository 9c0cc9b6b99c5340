package de.fenlafen.commons4eclipse.propertysource;

import de.fenlafen.commons4eclipse.properties.GenericSectionManager;
import de.fenlafen.commons4eclipse.properties.selection.AdvancedComboBoxCellEditor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The default {@link IPropertySourceAdapter}. It reads and writes the bean properties of the model
 * object that are declared as <code>property</code> elements of its configurations. The range of a
 * property are the values of its <code>option</code> elements. Everything it is not responsible for
 * goes to its chained adapter.
 */
public class PropertySourceAdapter implements IPropertySourceAdapter {

	private static final String ATTRIBUTE_READONLY = "readonly"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VISIBLE = "visible"; //$NON-NLS-1$
	private static final String ATTRIBUTE_EXTENSIBLE = "extensible"; //$NON-NLS-1$

	private Object model;

	/** The property elements of all assigned configurations by name; a later one replaces an earlier one. */
	private Map<String, IConfigurationElement> properties = new LinkedHashMap<String, IConfigurationElement>();

	private IPropertySourceAdapter chainedAdapter;

	private IPropertyDescriptor[] descriptors;

	/**
	 * @param model
	 *            the adapted model object
	 * @param configurations
	 *            the model element configurations to assign
	 */
	public PropertySourceAdapter(Object model, IConfigurationElement[] configurations) {
		this.model = model;
		for (IConfigurationElement configuration : configurations) {
			assignConfiguration(configuration);
		}
	}

	public void assignConfiguration(IConfigurationElement element) {
		for (IConfigurationElement property : element.getChildren(GenericSectionManager.ELEMENT_PROPERTY)) {
			String name = property.getAttribute(GenericSectionManager.ATTRIBUTE_NAME);
			this.properties.put(name, property);
		}
		this.descriptors = null;
	}

	public boolean isResponsible(String propertyName) {
		return this.properties.containsKey(propertyName);
	}

	public IPropertySourceAdapter getChainedAdapter() {
		return this.chainedAdapter;
	}

	public void setChainedAdapter(IPropertySourceAdapter sourceAdapter) {
		this.chainedAdapter = sourceAdapter;
	}

	public Object getEditableValue() {
		return this.model;
	}

	/**
	 * The visible properties of this adapter, then those of the chain that are not listed yet.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (this.descriptors == null) {
			List<IPropertyDescriptor> list = new ArrayList<IPropertyDescriptor>();
			Set<Object> ids = new HashSet<Object>();
			for (String name : this.properties.keySet()) {
				if (isVisible(name)) {
					list.add(createPropertyDescriptor(name));
					ids.add(name);
				}
			}
			if (this.chainedAdapter != null) {
				for (IPropertyDescriptor descriptor : this.chainedAdapter.getPropertyDescriptors()) {
					if (ids.add(descriptor.getId())) {
						list.add(descriptor);
					}
				}
			}
			this.descriptors = list.toArray(new IPropertyDescriptor[list.size()]);
		}
		return this.descriptors;
	}

	/**
	 * A read-only property and one whose value is an array (list, multiselection) get no cell editor, a property with a
	 * range an {@link AdvancedComboBoxCellEditor} over the labels of its range, any other a text cell editor. Values are
	 * shown by {@link #getPropertyText(String, Object)}: an array as its entries, an index as its range entry.
	 */
	private IPropertyDescriptor createPropertyDescriptor(final String name) {
		IConfigurationElement property = this.properties.get(name);
		String label = property.getAttribute(GenericSectionManager.ATTRIBUTE_LABEL);
		String displayName = label != null ? label : name;
		org.eclipse.ui.views.properties.PropertyDescriptor descriptor = isReadOnly(name)
				? new org.eclipse.ui.views.properties.PropertyDescriptor(name, displayName)
				: new org.eclipse.ui.views.properties.PropertyDescriptor(name, displayName) {
					@Override
					public CellEditor createPropertyEditor(Composite parent) {
						return getPropertyValue(name) instanceof Object[] ? null
								: !hasRange(name) ? new TextCellEditor(parent)
										: new AdvancedComboBoxCellEditor(parent,
												getPropertyTexts(name, getPropertyRange(name)), SWT.READ_ONLY);
					}
				};
		String category = property.getAttribute(GenericSectionManager.ATTRIBUTE_CATEGORY);
		// without its own category a property takes the one of the model element that declares it
		descriptor.setCategory(category != null ? category
				: ((IConfigurationElement) property.getParent()).getAttribute(GenericSectionManager.ATTRIBUTE_CATEGORY));
		descriptor.setDescription(property.getAttribute(GenericSectionManager.ATTRIBUTE_DESCRIPTION));
		descriptor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Object[]) {
					return String.join(", ", getPropertyTexts(name, (Object[]) element)); //$NON-NLS-1$
				}
				if (!hasRange(name)) {
					return getPropertyText(name, element);
				}
				if (!(element instanceof Integer)) {
					return SELECTION_VALUE_NOT_INITIALIZED_MESSAGE;
				}
				Object[] range = getPropertyRange(name);
				int index = ((Integer) element).intValue();
				return index >= 0 && index < range.length ? getPropertyText(name, range[index])
						: SELECTION_VALUE_OUT_OF_RANGE_MESSAGE;
			}
		});
		return descriptor;
	}

	private String[] getPropertyTexts(String name, Object[] entries) {
		String[] texts = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			texts[i] = getPropertyText(name, entries[i]);
		}
		return texts;
	}

	/**
	 * Reads the model's bean property of that name.
	 */
	public Object getPropertyValue(Object propertyName) {
		if (propertyName instanceof String && isResponsible((String) propertyName)) {
			Method getter = findAccessor((String) propertyName, true);
			if (getter != null) {
				try {
					return getter.invoke(this.model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		if (this.chainedAdapter != null) {
			return this.chainedAdapter.getPropertyValue(propertyName);
		}
		return null;
	}

	/**
	 * Writes the model's bean property of that name.
	 */
	public void setPropertyValue(Object propertyName, Object newValue) {
		if (propertyName instanceof String && isResponsible((String) propertyName)) {
			Method setter = findAccessor((String) propertyName, false);
			if (setter != null) {
				try {
					setter.invoke(this.model, newValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (this.chainedAdapter != null) {
			this.chainedAdapter.setPropertyValue(propertyName, newValue);
		}
	}

	private Method findAccessor(String propertyName, boolean read) {
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(this.model.getClass())
					.getPropertyDescriptors()) {
				if (descriptor.getName().equals(propertyName)) {
					return read ? descriptor.getReadMethod() : descriptor.getWriteMethod();
				}
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object[] getPropertyRange(String propertyName) {
		return getPropertyRangeModelValues(propertyName);
	}

	/**
	 * The values of the property's <code>option</code> elements.
	 */
	protected Object[] getPropertyRangeModelValues(String propertyName) {
		if (isResponsible(propertyName)) {
			IConfigurationElement[] options = this.properties.get(propertyName).getChildren(
					GenericSectionManager.ELEMENT_OPTION);
			Object[] values = new Object[options.length];
			for (int i = 0; i < options.length; i++) {
				values[i] = options[i].getAttribute(GenericSectionManager.ATTRIBUTE_VALUE);
			}
			return values;
		}
		if (this.chainedAdapter != null) {
			return this.chainedAdapter.getPropertyRange(propertyName);
		}
		return new Object[0];
	}

	public String getPropertyText(String propertyName, Object contentElement) {
		return getPropertyRangeLabel(propertyName, contentElement);
	}

	/**
	 * The text of the value, or an empty text for null.
	 */
	protected String getPropertyRangeLabel(String propertyName, Object modelValue) {
		if (!isResponsible(propertyName) && this.chainedAdapter != null) {
			return this.chainedAdapter.getPropertyText(propertyName, modelValue);
		}
		return modelValue == null ? "" : modelValue.toString(); //$NON-NLS-1$
	}

	/**
	 * @return the index of the first entry equal to the value, or -1 if there is none
	 */
	protected int getIndexOfValueInEntries(Object[] entries, Object value) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null ? value == null : entries[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * No property declares a default value, so none is set apart from its default.
	 */
	public boolean isPropertySet(Object propertyName) {
		if (!(propertyName instanceof String && isResponsible((String) propertyName))
				&& this.chainedAdapter != null) {
			return this.chainedAdapter.isPropertySet(propertyName);
		}
		return false;
	}

	public void resetPropertyValue(Object elementName) {
		if (!(elementName instanceof String && isResponsible((String) elementName))
				&& this.chainedAdapter != null) {
			this.chainedAdapter.resetPropertyValue(elementName);
		}
	}

	/**
	 * Drops the computed property descriptors of this adapter and its chain.
	 */
	public void reset() {
		this.descriptors = null;
		if (this.chainedAdapter != null) {
			this.chainedAdapter.reset();
		}
	}

	/**
	 * A property is visible unless its <code>visible</code> attribute is false.
	 */
	public boolean isVisible(String propertyName) {
		if (isResponsible(propertyName)) {
			return !"false".equalsIgnoreCase(this.properties.get(propertyName).getAttribute(ATTRIBUTE_VISIBLE)); //$NON-NLS-1$
		}
		return this.chainedAdapter == null || this.chainedAdapter.isVisible(propertyName);
	}

	public boolean isReadOnly(String propertyName) {
		if (isResponsible(propertyName)) {
			return Boolean.parseBoolean(this.properties.get(propertyName).getAttribute(ATTRIBUTE_READONLY));
		}
		return this.chainedAdapter != null && this.chainedAdapter.isReadOnly(propertyName);
	}

	public boolean hasRange(String propertyName) {
		return getPropertyRangeModelValues(propertyName).length > 0;
	}

	public boolean isExtensible(String propertyName) {
		if (isResponsible(propertyName)) {
			return Boolean.parseBoolean(this.properties.get(propertyName).getAttribute(ATTRIBUTE_EXTENSIBLE));
		}
		return this.chainedAdapter != null && this.chainedAdapter.isExtensible(propertyName);
	}

}
