package de.fenlafen.commons4eclipse;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in. It keeps the shared instance that gives access to the plug-in's
 * dialog settings.
 */
public class Commons4EclipsePlugin extends AbstractUIPlugin {

	/** The plug-in id, which is also the namespace of the extension point. */
	public static final String PLUGIN_ID = "de.fenlafen.commons4eclipse"; //$NON-NLS-1$

	private static Commons4EclipsePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, or null while the plug-in is not started.
	 */
	public static Commons4EclipsePlugin getDefault() {
		return plugin;
	}

}
