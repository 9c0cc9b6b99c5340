package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.properties.IGenericSection;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

/**
 * The base of the generic sections. A section shows one property, its field, of the selected
 * element and reads and writes it through the element's {@link IPropertySourceAdapter}.
 */
public abstract class AbstractGenericSection extends AbstractPropertySection implements IGenericSection {

	/** The selected model element. */
	protected Object element;

	/** The name of the property this section shows. */
	protected String fieldName;

	private String label;

	private Set<String> options = new HashSet<String>();

	private String elementCategory;
	private String propertyCategory;
	private String sectionCategory;
	private String elementDescription;
	private String propertyDescription;
	private String sectionDescription;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		this.element = selection instanceof IStructuredSelection
				? ((IStructuredSelection) selection).getFirstElement() : null;
	}

	/**
	 * @return the adapter of the selected element, or null if there is none
	 */
	protected IPropertySourceAdapter getPropertySourceAdapter() {
		if (this.element == null) {
			return null;
		}
		return Platform.getAdapterManager().getAdapter(this.element,
				IPropertySourceAdapter.class);
	}

	/**
	 * Sets the field of the selected element to the given value: a new value, an index into the
	 * field's range, or a PropertyChangeEvent.
	 */
	protected void applyChangeToModelElement(Object value) {
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null) {
			psa.setPropertyValue(this.fieldName, value);
		}
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the declared label, or the field name if none is declared
	 */
	public String getLabel() {
		return this.label != null ? this.label : this.fieldName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the label followed by a colon, as shown in front of the field
	 */
	public String getDecoratedLabel() {
		return getLabel() + ":"; //$NON-NLS-1$
	}

	public void setOptions(Set<String> options) {
		this.options = options;
	}

	public boolean isOptionEnabled(String option) {
		return this.options.contains(option);
	}

	public String getElementCategory() {
		return this.elementCategory;
	}

	public void setElementCategory(String elementCategory) {
		this.elementCategory = elementCategory;
	}

	public String getPropertyCategory() {
		return this.propertyCategory;
	}

	public void setPropertyCategory(String propertyCategory) {
		this.propertyCategory = propertyCategory;
	}

	public String getSectionCategory() {
		return this.sectionCategory;
	}

	public void setSectionCategory(String sectionCategory) {
		this.sectionCategory = sectionCategory;
	}

	public String getElementDescription() {
		return this.elementDescription;
	}

	public void setElementDescription(String elementDescription) {
		this.elementDescription = elementDescription;
	}

	public String getPropertyDescription() {
		return this.propertyDescription;
	}

	public void setPropertyDescription(String propertyDescription) {
		this.propertyDescription = propertyDescription;
	}

	public String getSectionDescription() {
		return this.sectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}

}
