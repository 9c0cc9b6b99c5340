package de.fenlafen.commons4eclipse.propertysource;

import de.fenlafen.commons4eclipse.properties.GenericSectionManager;
import de.fenlafen.commons4eclipse.util.TypeHierarchySorter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.IPropertySource;
import org.osgi.framework.Bundle;

/**
 * A <code>PropertySourceAdapterFactory</code> provides
 * implementations of <code>IPropertySourceAdapter</code> for model elements.
 *
 * The factory maps each model class to a configuration element for the
 * properties plugin extension point. This mapping is filled by
 * {@link #registerAdapters(String)}.
 *
 * <p>This class uses <code>IPropertySourceAdapter</code>s associated with
 * the different model and view properties.</p>
 *
 */
public class PropertySourceAdapterFactory
implements IAdapterFactory {
	/**
	 * Caches the hash tables of adapters. The adapters are held weakly, as they refer to their
	 * model object, which is the key.
	 *
	 */
	private static WeakHashMap<Object, HashMap<Class, WeakReference<Object>>>
	cachedAdapterHashMaps = new WeakHashMap<Object, HashMap<Class, WeakReference<Object>>>();

	/** The extension point ID of the extension point which provides the
	 * property descriptors. */
	public static final String EXTENSION_POINT = "de.fenlafen.commons4eclipse.propertyDescriptors"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ADAPTER = "adapter"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	/**
	 * The hashtable of configuration elements which provides the
	 * mapping between model elements and adapter classes.
	 *
	 * @see #getModelElements()
	 */
	private Map<Class, IConfigurationElement> modelElementMap;

	/**
	 * Returns a loaded class which is defined in the
	 * attribute of the configuration element.
	 *
	 * @param element the configuration element
	 * @param attribute the attribute for which the class should be found
	 * @return loaded class
	 * @throws ClassNotFoundException thrown if the specified class could not be foud
	 */
	public static Class loadClass(
			IConfigurationElement element,
			String attribute)
	throws ClassNotFoundException {
		String fullQualifiedClassName = element.getAttribute(attribute);
		String pluginNamespace = element.getContributor().getName();

		// The contributor name is used as the bundle symbolic name, so the class resolves through
		// the contributing plugin's class loader and not through this plugin's.
		Bundle plugin = Platform.getBundle(pluginNamespace);
		return plugin.loadClass(fullQualifiedClassName);
	}

	/**
	 * Registers this factory as adapter factory for all model element classes
	 * contributed to the extension point by the specified plugin.
	 *
	 * @param namespace The namespace
	 */
	public void registerAdapters(String namespace) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint point =
			registry.getExtensionPoint(EXTENSION_POINT);
		IExtension[] exts = point.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IExtension extension = exts[i];

			// the contributor of the extension must match the given source plugin
			if (namespace.equals(
					extension.getContributor().getName())) {
				// retrieve the model element configurations ...
				IConfigurationElement[] elems = extension.getConfigurationElements();
				for (int j = 0; j < elems.length; j++) {
					IConfigurationElement element = elems[j];
					// ... and register them as adapters for the associated model element classes.

					try {
						// If the class fails to load, it is neither registered with the adapter
						// manager nor mapped. Its element still reaches the section manager below.
						Class clazz =
							loadClass(element,
									ATTRIBUTE_CLASS);
						Platform.getAdapterManager().registerAdapters(
								this, clazz);
						// A second element for the same class replaces the earlier mapping, and
						// the adapter manager registration is repeated for it.
						getModelElements().put(clazz, element);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					// register the model element at the section manager
					GenericSectionManager.get().registerModelElement(element);
				}
			}
		}
	}

	/**
	 * Looks up an adapter for the specified model element <code>adaptableObject</code>
	 * of the type <code>adapterType</code>.
	 *
	 * @param adaptableObject The model element for which an adapter is
	 *                 to be found
	 * @param adapterType The type of the adapter to be found
	 * @return object 	The looked up object
	 *
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 *         java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject,
			Class adapterType) {
		Object cachedAdapter;

		// the only interface we know to adapt to is the IPropertySource
		if (!IPropertySource.class.isAssignableFrom(adapterType)) {
			return null;
		}

		// check for cached in the cache table
		HashMap<Class, WeakReference<Object>> cachedHashtable =
			cachedAdapterHashMaps.get(adaptableObject);

		// The cache is keyed first by model object, held weakly and compared with equals/hashCode,
		// and then by requested adapter type.
		if (cachedHashtable != null) {
			WeakReference<Object> reference = cachedHashtable.get(adapterType);
			cachedAdapter = reference == null ? null : reference.get();

			// The cached adapter is reset even if the type check below fails. On a mismatch the
			// code falls through, and a freshly built adapter replaces the entry.
			if (cachedAdapter != null) {
				// we found a cached adapter, reset it
				if (cachedAdapter instanceof IPropertySourceAdapter) {
					((IPropertySourceAdapter) cachedAdapter).reset();
				}
				// and verify that the type of the cache adapter matches
				if (adapterType.isInstance(cachedAdapter)) {
					return cachedAdapter;
				}

			}
		}

		IPropertySourceAdapter propertySourceAdapter = null;
		// compute the class hierarchy of the object (if we have model element descriptors)
		Class[] adaptableClasses =
			TypeHierarchySorter.computeTypeHierarchy(adaptableObject.getClass(), getModelElements().keySet());

		// Classes arrive supertypes first, so the first handler belongs to the most general
		// registered type. More specific configurations are merged into it or chained after it.
		if (adaptableClasses.length > 0) {
			LinkedList<IPropertySourceAdapter> handlers = new LinkedList<IPropertySourceAdapter>();

			/*
			 * for all classes in the object's class hierarchy
			 */
			for (int i = 0; i < adaptableClasses.length; i++) {

				// get the cofiguration element for the class hierarchy element
				IConfigurationElement configuration =
					getModelElements().get(adaptableClasses[i]);

				// get the adapter class specified by the configuration (or default to
				// PropertySourceAdapter)
				Class adapterClass = getAdapterTypeFromFile(adaptableClasses[i]);

				// 1) first case: adapter element type is the same as the adapter type
				boolean handled = false;
				// An existing handler of the wanted adapter class, or of a subclass, takes this
				// configuration instead of a new instance being created.
				for (IPropertySourceAdapter handler : handlers) {
					if (adapterClass.isInstance(handler)) {
						handler.assignConfiguration(configuration);
						handled = true;
						break;
					}
				}

				/*
				 * 2) otherwise wrap the configuration by a new adapter of the given
				 * adapter class
				 */
				if (!handled) {
					// A null result, from a missing or failing constructor, drops this
					// configuration apart from the printed trace.
					IPropertySourceAdapter handler =
						createAdapterInstance(adaptableObject, adapterClass, configuration);

					// chain adapters which were not created with the same configuration element
					if (handler != null) {
						if (!handlers.isEmpty()) {
							handlers.getLast().setChainedAdapter(handler);
						}
						handlers.add(handler);
					}
				}
			}

			// the first adapter stores all the information of the sequence
			if (handlers.size()>0) {
				// Only the head is returned and cached. The other handlers are reached through the
				// chain built above.
				propertySourceAdapter = handlers.getFirst();
			}

		} else {
			// last resort: default propertysource adapter
			propertySourceAdapter =
				new PropertySourceAdapter(adaptableObject, new IConfigurationElement[0]);
		}

		// Nothing is cached when no handler could be built, so the next request tries again. The
		// default adapter for unregistered classes is cached like any other.
		if (propertySourceAdapter != null) {
			// store the adapter in the cache
			cachedHashtable = cachedAdapterHashMaps.get(adaptableObject);
			if (cachedHashtable == null) {
				cachedHashtable = new HashMap<Class, WeakReference<Object>>();
			}
			cachedHashtable.put(adapterType, new WeakReference<Object>(propertySourceAdapter));
			// This put matters only when the map was created just above; putting an existing map
			// back changes nothing.
			cachedAdapterHashMaps.put(adaptableObject, cachedHashtable);
		}

		return propertySourceAdapter;
	}

	private IPropertySourceAdapter createAdapterInstance(Object adaptableObject,
			Class adapterClass, IConfigurationElement configuration) {
		IPropertySourceAdapter propertySourceAdapter = null;
		try {
			IConfigurationElement[] wrappedConfiguration =
				new IConfigurationElement[]{ configuration };
			// getConstructors returns constructors in no fixed order. If a class offers both
			// accepted shapes, either may be chosen; the first fitting public constructor wins.
			Constructor[] constructors = adapterClass.getConstructors();
			// find a fitting constructor
			for (int i = 0;
			i < constructors.length && propertySourceAdapter == null;
			i++) {

				Class[] constructorParameterTypes =
					constructors[i].getParameterTypes();
				// Two shapes are accepted: (model, IConfigurationElement[]) and (model,
				// IConfigurationElement). The first parameter may be any supertype of the model
				// object's class.
				if (constructorParameterTypes.length == 2 &&
						constructorParameterTypes[0].isInstance(adaptableObject) &&
						constructorParameterTypes[1].isInstance(wrappedConfiguration)) {
					propertySourceAdapter = (IPropertySourceAdapter)
					constructors[i].newInstance(
							new Object[] { adaptableObject, wrappedConfiguration });
				} else
					if (constructorParameterTypes.length == 2 &&
							constructorParameterTypes[0].isInstance(adaptableObject) &&
							constructorParameterTypes[1].isInstance(configuration)) {
						propertySourceAdapter = (IPropertySourceAdapter)
						constructors[i].newInstance(
								new Object[] { adaptableObject, configuration });
					}
			}

			// Every failure ends in a null result after the trace: no fitting constructor, a
			// throwing constructor, or an instance that is not an IPropertySourceAdapter.
			if (propertySourceAdapter == null) {
				throw new NoSuchMethodException ("No fitting Constructor found in adapter class " +  //$NON-NLS-1$
						adapterClass + "! Constructor for arguments of types " + //$NON-NLS-1$
						adaptableObject.getClass() + " and " + //$NON-NLS-1$
						IConfigurationElement.class +
				" is needed."); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// if anything goes wrong, just print the exception
			e.printStackTrace();
		}
		return propertySourceAdapter;
	}

	/**
	 * Returns a list of adapters supported by this factory
	 * (for the superclasses)
	 *
	 * @return IPropertySource, IPropertySourceAdapter and PropertySourceAdapter classes
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// getAdapter returns null for any requested type that is not assignable to
		// IPropertySource.
		return new Class[]{IPropertySource.class, IPropertySourceAdapter.class, PropertySourceAdapter.class};
	}

	/**
	 * Returns the adapter class specified by the configuration element of the
	 * given model element class. If none is specified or it cannot be loaded,
	 * returns <code>PropertySourceAdapter.class</code>.
	 *
	 * @param adaptableClass The model element class
	 * @return the adapter class
	 */
	private Class getAdapterTypeFromFile(Class adaptableClass) {
		IConfigurationElement element =
			getModelElements().get(adaptableClass);

		// element is never null here, because callers pass only keys of the map. A missing
		// attribute and a failed load both fall back to PropertySourceAdapter.
		String adapterAttribute = element.getAttribute(ATTRIBUTE_ADAPTER);
		if (adapterAttribute == null) {
			return PropertySourceAdapter.class;
		}

		try {
			return loadClass(element, ATTRIBUTE_ADAPTER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return PropertySourceAdapter.class;
	}

	/**
	 * Caches information about a model element class's model descriptor extension.
	 *
	 * @return the hashtable lazily
	 */
	private Map<Class, IConfigurationElement> getModelElements() {
		if (modelElementMap == null) {
			modelElementMap = new HashMap<Class, IConfigurationElement>();
		}
		return modelElementMap;
	}
}
