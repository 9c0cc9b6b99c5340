package de.fenlafen.commons4eclipse.properties.groups;

import de.fenlafen.commons4eclipse.properties.GenericSectionManager;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A section that hosts the generic sections registered at the {@link GenericSectionManager} for
 * the selected element's class and one group id, one below the other in their order. A client
 * names a subclass with a public no-argument constructor in its property sections.
 */
public abstract class AbstractGenericContainerSection extends AbstractPropertySection {

	private final String groupId;

	private Composite composite;

	private TabbedPropertySheetPage page;

	private List<ISection> sections = new ArrayList<ISection>();

	/**
	 * @param groupId
	 *            the group whose sections this container shows
	 */
	protected AbstractGenericContainerSection(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		page = aTabbedPropertySheetPage;
		composite = getWidgetFactory().createComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		this.sections.clear();
	}

	/**
	 * Rebuilds the controls when the selected element has other sections than the shown ones, then
	 * hands the selection on to every section.
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Object element = selection instanceof IStructuredSelection
				? ((IStructuredSelection) selection).getFirstElement() : null;
		List<ISection> registered = new ArrayList<ISection>();
		if (element != null) {
			IPropertySourceAdapter psa = Platform.getAdapterManager().getAdapter(
					element, IPropertySourceAdapter.class);
			registered.addAll(GenericSectionManager.get().getRegisteredSections(element.getClass(), psa,
					this.groupId));
		}
		if (!registered.equals(this.sections)) {
			for (Control control : composite.getChildren()) {
				control.dispose();
			}
			this.sections = registered;
			for (ISection section : this.sections) {
				section.createControls(composite, page);
			}
		}
		for (ISection section : this.sections) {
			section.setInput(part, selection);
		}
	}

	@Override
	public void refresh() {
		for (ISection section : this.sections) {
			section.refresh();
		}
		composite.getParent().layout(true, true);
		composite.requestLayout();
		if (page != null) {
			page.resizeScrolledComposite();
		}
	}

	@Override
	public void aboutToBeShown() {
		for (ISection section : this.sections) {
			section.aboutToBeShown();
		}
	}

	@Override
	public void aboutToBeHidden() {
		for (ISection section : this.sections) {
			section.aboutToBeHidden();
		}
	}

	@Override
	public void dispose() {
		for (ISection section : this.sections) {
			section.dispose();
		}
	}

}
