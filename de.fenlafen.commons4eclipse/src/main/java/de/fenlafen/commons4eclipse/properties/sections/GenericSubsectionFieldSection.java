package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.properties.groups.AbstractGenericContainerSection;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A modifiable selection over the property's range whose chosen entry shows its own sections
 * nested below, in a container for the subsection's group.
 */
public class GenericSubsectionFieldSection extends GenericModifiableSelectionFieldSection {

	private AbstractGenericContainerSection subsectionContainer;

	/**
	 * @param container
	 *            the container that shows the sections of the chosen entry
	 */
	public void setSubsectionContainer(AbstractGenericContainerSection container) {
		this.subsectionContainer = container;
	}

	/**
	 * @param subsectionId
	 *            the group whose sections of the chosen entry are shown
	 */
	public void setSubsectionId(String subsectionId) {
		this.subsectionContainer = new AbstractGenericContainerSection(subsectionId) {
		};
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		subsectionContainer.createControls(parent, aTabbedPropertySheetPage);
	}

	/**
	 * Shows the sections of the chosen entry, or none if no entry is chosen.
	 */
	@Override
	public void refresh() {
		super.refresh();
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa == null) {
			return;
		}
		Object[] range = psa.getPropertyRange(fieldName);
		Object index = psa.getPropertyValue(fieldName);
		ISelection entry = StructuredSelection.EMPTY;
		if (index instanceof Integer && (Integer) index >= 0 && (Integer) index < range.length) {
			entry = new StructuredSelection(range[(Integer) index]);
		}
		subsectionContainer.setInput(getPart(), entry);
		subsectionContainer.refresh();
	}

}
