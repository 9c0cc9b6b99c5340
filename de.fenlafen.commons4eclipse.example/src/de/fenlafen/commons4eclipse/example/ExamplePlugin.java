package de.fenlafen.commons4eclipse.example;

import de.fenlafen.commons4eclipse.propertysource.PropertySourceAdapterFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Registers the model classes declared in plugin.xml with the library when the plug-in starts.
 */
public class ExamplePlugin extends AbstractUIPlugin {

	public static final String ID = "de.fenlafen.commons4eclipse.example"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		new PropertySourceAdapterFactory().registerAdapters(ID);
	}
}
