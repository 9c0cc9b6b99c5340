/*
 * Static helpers shared by the tests: register() runs the adapter registration for the test bundle
 * at most once, adapter() looks up a model's adapter through the platform adapter manager, and the
 * rest drive the SWT event loop and search widget trees. The loop helpers use Display.getCurrent,
 * so they must be called on the UI thread.
 */
package de.fenlafen.commons4eclipse.tests;

import de.fenlafen.commons4eclipse.properties.sections.AbstractGenericSection;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;
import de.fenlafen.commons4eclipse.propertysource.PropertySourceAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.ISection;

/**
 * Registers the test client once, as its activator would, and helps driving the workbench.
 */
final class Fixture {

	static final String BUNDLE = "de.fenlafen.commons4eclipse.tests";

	private static boolean registered;

	static void register() {
		if (!registered) {
			new PropertySourceAdapterFactory().registerAdapters(BUNDLE);
			registered = true;
		}
	}

	static IPropertySourceAdapter adapter(Object model) {
		return Platform.getAdapterManager().getAdapter(model, IPropertySourceAdapter.class);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		// Gives up after ten seconds without failing, leaving the caller's assertion to report a
		// condition that is still false.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// Sleeps only when no event was pending, so queued events are handled without
				// delay.
				Thread.sleep(10);
			}
		}
	}

	static void spin() {
		Display display = Display.getCurrent();
		// Twenty rounds of draining the queue let events posted while handling others run as well.
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
		}
	}

	/**
	 * @return the controls of the given type under the control, depth first
	 */
	static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static List<String> fields(Collection<? extends ISection> sections) {
		List<String> fields = new ArrayList<String>();
		for (ISection section : sections) {
			// Every section must be an AbstractGenericSection or the cast fails.
			fields.add(((AbstractGenericSection) section).getFieldName());
		}
		return fields;
	}
}
