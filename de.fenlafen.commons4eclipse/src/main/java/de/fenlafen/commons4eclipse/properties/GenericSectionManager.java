/*
 * Builds a registry of property-sheet sections from plugin configuration elements and answers
 * which sections to show for a model class and group. registerModelElement loads the declared
 * class through the contributing plugin's bundle, records its hierarchy mode, and turns each
 * property's section children into section objects that registerSection files by class, group id
 * and property name. getRegisteredSections later collects the registered supertypes of an input
 * class from most general to most specific and filters them by those modes. It then lets more
 * specific definitions replace same-named properties and returns the sections in declaration
 * order. The lookup reads a hierarchy mode for every registered class it meets, and
 * registerModelElement is the method here that records one.
 */
package de.fenlafen.commons4eclipse.properties;

import de.fenlafen.commons4eclipse.properties.groups.AbstractGenericContainerSection;
import de.fenlafen.commons4eclipse.properties.sections.AbstractGenericSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericDisabledSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericListAreaSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericModifiableSelectionFieldSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericMultiSelectionAreaSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericMultilineTextFieldSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericSelectionFieldSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericSubsectionFieldSection;
import de.fenlafen.commons4eclipse.properties.sections.GenericTextFieldSection;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.osgi.framework.Bundle;

/**
 * This class represents a registry of generic sections. The list of sections
 * to display details of an input will be generated from this registry.
 */
public class GenericSectionManager {
	
	/**
	 * Holds the instance that get() creates on its first call; the public constructor still allows
	 * other instances with their own registries.
	 */
	private static GenericSectionManager manager = null;
	
	/*
	 * public XML-attributes identifier
	 */
	public static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	public static final String ATTRIBUTE_CATEGORY = "category"; //$NON-NLS-1$
	public static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	/**
	 * Read by parseHierarchyAttribute and compared case-insensitively with the HIERARCHY_* values;
	 * a missing or unknown value means inherit.
	 */
	public static final String ATTRIBUTE_HIERARCHY = "hierarchy"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute value identifiers
	 */
	public static final String HIERARCHY_INHERIT = "inherit"; //$NON-NLS-1$
	/**
	 * With ignore, a class drops its supertypes' sections only when it is the most specific
	 * registered type of the input; with shadow, it drops them wherever it appears in the input's
	 * hierarchy.
	 */
	public static final String HIERARCHY_IGNORE = "ignore"; //$NON-NLS-1$
	public static final String HIERARCHY_SHADOW = "shadow"; //$NON-NLS-1$

	/*
	 * public XML-element identifier
	 */
	public static final String ELEMENT_PROPERTY = "property"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute identifier used by property elements
	 */
	public static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$
	public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	
	/*
	 * public XML-element identifier
	 */
	public static final String ELEMENT_SECTION = "section"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute identifier used by section elements
	 */
	public static final String ATTRIBUTE_GROUP = "group"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	public static final String ATTRIBUTE_OPTIONS = "options"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	
	/*
	 * public XML-element identifier
	 */
	public static final String ELEMENT_OPTION = "option"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute identifier used by option elements
	 */
	public static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute value identifiers that determine the section type
	 */
	public static final String TYPE_DISABLED = "disabled"; //$NON-NLS-1$
	public static final String TYPE_TEXT = "text"; //$NON-NLS-1$
	public static final String TYPE_MULTILINE_TEXT = "multilinetext"; //$NON-NLS-1$
	public static final String TYPE_SELECTION = "selection"; //$NON-NLS-1$
	public static final String TYPE_MODIFABLE = "modifiable"; //$NON-NLS-1$
	public static final String TYPE_SUBSECTION = "subsection"; //$NON-NLS-1$
	public static final String TYPE_LIST = "list"; //$NON-NLS-1$
	public static final String TYPE_MULTISELECTION = "multiselection"; //$NON-NLS-1$
	/**
	 * A custom section is built from the section's class attribute through a public no-argument
	 * constructor instead of from the type switch in parseSectionType.
	 */
	public static final String TYPE_CUSTOM = "custom"; //$NON-NLS-1$
	
	/*
	 * public XML-attribute value identifiers to name all additional Fujaba4Eclipse sections
	 */
	public static final String CLASS_F4E_TEXT = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4ETextFieldSection";
	public static final String CLASS_F4E_MULTI_TEXT = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4EMultilineTextFieldSection";
	public static final String CLASS_F4E_SELECTION = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4ESelectionFieldSection";
	public static final String CLASS_F4E_MODIFABLE = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4EModifiableSelectionFieldSection";
	public static final String CLASS_F4E_SUBSECTION = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4ESubsectionFieldSection";
	public static final String CLASS_F4E_LIST = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4EListAreaSection";
	public static final String CLASS_F4E_MULTISELECTION = "de.fenlafen.fujaba4eclipse.view.properties.sections.GenericF4EMultiSelectionAreaSection";
	public static final String OPTIONS_F4E_FLAG = "f4e";
	public static final String OPTIONS_REORDER = "ordered";

	/**
	 * Each group id passed to registerSection, in first-seen order and without duplicates; created
	 * on first use.
	 */
	private ArrayList<String> groupIds = null;

	public static GenericSectionManager get(){
		if (manager == null ){
			manager = new GenericSectionManager();
		}
		return manager;
	}
	
	@SuppressWarnings("javadoc")
	public ArrayList<String> getGroupIds(){
		if (groupIds == null ){
			groupIds = new ArrayList<String>();
		}
		return groupIds;
	}
	
	private void addToGroupIds(String groupId){
		if (groupIds == null ){
			groupIds = new ArrayList<String>();
		}
		if (!groupIds.contains(groupId)){
			groupIds.add(groupId);
		}
	}
	
	/**
	 * Registers the class named by the given element together with the
	 * sections declared for its properties.
	 * 
	 * @param element
	 */
	public void registerModelElement(IConfigurationElement element){
		// Category and description may be null; they are passed on to every generic section
		// declared under this element.
		String elementCategory = element.getAttribute(ATTRIBUTE_CATEGORY);
		String elementDescription = element.getAttribute(ATTRIBUTE_DESCRIPTION);

		// The contributor name is used as the bundle symbolic name, so classes resolve with that
		// plugin's class loader.
		String pluginNamespace = element.getContributor().getName();
		Class<?> inputClass = loadClass(pluginNamespace, element.getAttribute(ATTRIBUTE_CLASS));
		// An element whose class is missing or cannot be loaded is skipped.
		if (inputClass == null) {
			return;
		}
		
		// Makes the class a registry key even if it declares no sections, so its hierarchy mode
		// still takes part in lookups. It also drops any sections from an earlier registration of
		// the same class, and getGroupConfigurations later replaces the null with a fresh map.
		registry.put(inputClass, null);
		
		/*
		 * Find hierarchy type of element (class)
		 */
		parseHierarchyAttribute(element, inputClass);
		
		// The hierarchy mode is stored before the sections, so every class that reaches the
		// registry this way also has an entry in inheritance.
		parseProperties(element, pluginNamespace, inputClass, elementCategory, elementDescription);
	}

	private void parseHierarchyAttribute(IConfigurationElement element, Class<?> inputClass){
		String hierarchyOption = element.getAttribute(ATTRIBUTE_HIERARCHY);
    	if (hierarchyOption!=null && hierarchyOption.toLowerCase().equals(HIERARCHY_IGNORE)) {
    		inheritance.put(inputClass,IGNORE);
    	} else if (hierarchyOption!=null && hierarchyOption.toLowerCase().equals(HIERARCHY_SHADOW)) {
    		inheritance.put(inputClass,SHADOW);
    	} else {
    		inheritance.put(inputClass,INHERIT);
    	}
    }

	private void parseProperties(IConfigurationElement element, String pluginNamespace,
			Class<?> inputClass, String elementCategory, String elementDescription) {
		IConfigurationElement[] properties = element.getChildren(ELEMENT_PROPERTY);
		// Properties without section children add nothing. Each property's category and
		// description are passed down with the element's.
		for (IConfigurationElement property : properties) {
			String field = property.getAttribute(ATTRIBUTE_NAME);
			String label = property.getAttribute(ATTRIBUTE_LABEL);
			String propertyCategory = property.getAttribute(ATTRIBUTE_CATEGORY);
			String propertyDescription = property.getAttribute(ATTRIBUTE_DESCRIPTION);
			if (property.getChildren(ELEMENT_SECTION).length > 0) {
				parseSections(property, pluginNamespace, inputClass, elementCategory, elementDescription, propertyCategory, propertyDescription, field, label);
			}
		}
	}

	private void parseSections(IConfigurationElement property,
			String pluginNamespace, Class<?> inputClass,
			String elementCategory, String elementDescription,
			String propertyCategory, String propertyDescription, String field,
			String label) {
		// Every section child is registered on its own under the property's name. Two sections in
		// the same group for one property therefore share one map slot, and the last one parsed
		// wins.
		for (IConfigurationElement sectionDescriptor : property
				.getChildren(ELEMENT_SECTION)) {
			/*
			 * Get group id attribute to find the property tab in which the
			 * section has to be added
			 */
			String groupId = sectionDescriptor.getAttribute(ATTRIBUTE_GROUP);
			String type = sectionDescriptor.getAttribute(ATTRIBUTE_TYPE);
			String sectionCategory = sectionDescriptor.getAttribute(ATTRIBUTE_CATEGORY);
			String sectionDescription = sectionDescriptor.getAttribute(ATTRIBUTE_DESCRIPTION);

			String customSectionClass = sectionDescriptor.getAttribute(ATTRIBUTE_CLASS);
			String sectionId = sectionDescriptor.getAttribute(ATTRIBUTE_ID);
			// For example "f4e; ordered" gives {"f4e", "ordered"}; parseSectionType checks this
			// set for the f4e flag.
			Set<String> options = parseCompoundAttribute(sectionDescriptor,
					ATTRIBUTE_OPTIONS);

			ISection section = null;
			/*
			 * handle custom sections differently
			 */
			AbstractGenericSection genericSection = null;
			// A custom section that is not an AbstractGenericSection is registered as it is,
			// without the category, description, field and option data set below.
			if(TYPE_CUSTOM.equals(type)){
				section = (ISection) makeInstance(loadClass(pluginNamespace,customSectionClass));
				if (section instanceof AbstractGenericSection) {
					genericSection = (AbstractGenericSection) section;
				}
			} else {
				// An unknown or missing type throws out of registerModelElement, so later sections
				// of the element are not parsed, while sections registered before stay in place.
				genericSection = parseSectionType(pluginNamespace, type, customSectionClass, options, sectionId);
			}

            /*
             * if the value is a generic section add missing information that are not part of the constructor
             */
			if (genericSection != null) {
				genericSection.setElementCategory(elementCategory);
				genericSection.setPropertyCategory(propertyCategory);
				genericSection.setSectionCategory(sectionCategory);
				genericSection.setElementDescription(elementDescription);
				genericSection.setPropertyDescription(propertyDescription);
				genericSection.setSectionDescription(sectionDescription);
				genericSection.setFieldName(field);
				genericSection.setLabel(label);
				genericSection.setOptions(options);
				section = genericSection;
			}
			
			/*
			 * Add section to temporary internal registry.
			 * This registry will sort the sections into a list definition
			 * according to the different classes the class hierarchy of the
			 * model elements
			 */
			if (section != null) {
				// The property name becomes the section's key within the group, which is what
				// shadowing in getRegisteredSections compares.
				registerSection(inputClass, groupId, field, section);
			}
		}
	}

	/**
	 * Maps a type value to a new section. For most types the f4e option swaps in a class loaded by
	 * name, and the result is null when that class cannot be loaded or built. The disabled type
	 * ignores the f4e option.
	 */
	private AbstractGenericSection parseSectionType(String pluginNamespace,
			String type, String customSectionClass, Set<String> options,
			String sectionId) {
		AbstractGenericSection genericSection = null;
		if (TYPE_TEXT.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_TEXT));
			} else {
				genericSection = new GenericTextFieldSection();
			}
		} else if (TYPE_MULTILINE_TEXT.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_MULTI_TEXT));
			} else {
				genericSection = new GenericMultilineTextFieldSection();
			}
		} else if (TYPE_SELECTION.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_SELECTION));
			} else {
				genericSection = new GenericSelectionFieldSection();
			}
		} else if (TYPE_MODIFABLE.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_MODIFABLE));
			} else {
				genericSection = new GenericModifiableSelectionFieldSection();
			}
		} else if (TYPE_SUBSECTION.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_SUBSECTION));
			} else {
				genericSection = new GenericSubsectionFieldSection();
			}
			// As for the other types, a section that could not be made is skipped.
			if (genericSection == null) {
				return null;
			}
			// A class attribute on a subsection names the container section to embed; without it,
			// the section id is stored instead. The f4e subsection class must be a
			// GenericSubsectionFieldSection for the cast to succeed.
			if (customSectionClass != null) {
				((GenericSubsectionFieldSection) genericSection)
						.setSubsectionContainer((AbstractGenericContainerSection) makeInstance(loadClass(
								pluginNamespace, customSectionClass)));
			} else {
				((GenericSubsectionFieldSection) genericSection)
						.setSubsectionId(sectionId);
			}
		} else if (TYPE_LIST.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_LIST));
			} else {
				genericSection = new GenericListAreaSection();
			}
		} else if (TYPE_MULTISELECTION.equals(type)) {
			if(options.contains(OPTIONS_F4E_FLAG)){
				genericSection = (AbstractGenericSection) makeInstance(loadClass(pluginNamespace,CLASS_F4E_MULTISELECTION));
			} else {
				genericSection = new GenericMultiSelectionAreaSection();
			}
		} else if (TYPE_DISABLED.equals(type)) {
			genericSection = new GenericDisabledSection();
		} else {
			throw new IllegalArgumentException(
					"Generic Section Manager: Unkown generic section type!"
							+ " type = '" + type + "'");
		}
		return genericSection;
	}

    /**
     * The settings of one class for one group. ordering keeps property names in registration order
     * and may repeat a name, while sections keeps one section per name.
     */
    private class GroupConfiguration {
        List<String> ordering = new LinkedList<String>();
        
        Map<String, ISection> sections = new HashMap<String, ISection>();
    }
    
	/*
	 * class constants for the hierarchy handling of registered classes
	 */
	private static final int INHERIT = 0;
    private static final int IGNORE = 1;
    private static final int SHADOW = 2;

    /** dummy section for disabled properties **/
    private static final GenericDisabledSection DISABLED = new GenericDisabledSection();
    
    /**
     * Hierarchy mode per registered class, filled by parseHierarchyAttribute and read for every
     * class of a computed hierarchy.
     */
    private Map<Class<?>, Integer> inheritance;
    

    /**
     * Class to group id to group configuration. A key may map to null until getGroupConfigurations
     * creates its map.
     */
    private Map<Class<?>, Map<String, GroupConfiguration>> registry = new HashMap<Class<?>, Map<String, GroupConfiguration>>();

    public GenericSectionManager() {
        this.inheritance = new HashMap<Class<?>, Integer>();
    }
    
    /**
     * Creates and stores an empty map when the class has none, including when registerModelElement
     * stored null.
     */
    protected Map<String, GroupConfiguration> getGroupConfigurations(Class<?> input) {
    	Map<String, GroupConfiguration> groupConfigurations = this.registry.get(input);
    	if(groupConfigurations == null){
    		groupConfigurations = new HashMap<String, GroupConfiguration>();
    		this.registry.put(input, groupConfigurations);
    	}
    	return groupConfigurations;
    }
    
    protected GroupConfiguration getGroupConfiguration(Class<?> input, String groupId){
    	Map<String, GroupConfiguration> groupConfigurations = getGroupConfigurations(input);
    	GroupConfiguration groupConfiguration = groupConfigurations.get(groupId);
    	if(groupConfiguration == null){
    		groupConfiguration = new GroupConfiguration();
    		groupConfigurations.put(groupId, groupConfiguration);
    	}
    	return groupConfiguration;
    }
    
    /**
     * Insertion sort by assignability over the registry keys, so the result does not depend on map
     * order for a chain of classes. Example: registered Object, A and B extends A, input B,
     * visited as B, Object, A: [B], then Object goes to index 0 giving [Object, B], then A stops
     * at B giving [Object, A, B]. The order of unrelated interfaces still follows map iteration.
     */
    protected List<Class<?>> computeClassHierarchy(Class<?> input) {
        /* collect the registered supertypes of input, each placed after its own supertypes */
        List<Class<?>> classes = new ArrayList<Class<?>>();
        int index = 0;
        Iterator<Class<?>> itc = this.registry.keySet().iterator();
        while (itc.hasNext()) {
            Class<?> current = itc.next();
            if (current.isAssignableFrom(input)) {
                // insert current before the first of its subtypes, so it follows all its supertypes
                for (index = 0; index < classes.size() && !current.isAssignableFrom(classes.get(index)); index++);
                classes.add(index, current);
            }
        }
        return classes;
    }

    /**
     * Returns null for a null class or when the no-argument constructor is missing or throws; the
     * exception is printed rather than rethrown.
     */
    private Object makeInstance(Class<?> targetClass){
    	Object product=null;
    	if(targetClass != null){
    		try {
				Constructor<?> constructor = targetClass.getConstructor();
				product = constructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return product;
    }
    
    /**
     * Returns null when the name is null, the bundle is not found, or the class cannot be loaded;
     * callers treat null as a section to skip.
     */
    private Class<?> loadClass(String pluginNamespace,
			String fullyQualifiedClassName) {
		Class<?> targetClass;

		targetClass = null;
		Bundle plugin;
		try {
			plugin = Platform.getBundle(pluginNamespace);
			if (fullyQualifiedClassName == null || plugin == null) {
				return null;
			}
			targetClass = plugin.loadClass(fullyQualifiedClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return targetClass;
	}

	/**
	 * Splits the attribute on commas and semicolons and trims each token; a missing attribute
	 * gives an empty set, never null.
	 */
	public Set<String> parseCompoundAttribute(IConfigurationElement element,
			String attribute) {
		String entry = element.getAttribute(attribute);
		Set<String> entries = new HashSet<String>();
		if (entry != null) {
			StringTokenizer entryTokenizer = new StringTokenizer(entry, ",;",
					false);
			while (entryTokenizer.hasMoreTokens()) {
				entries.add(entryTokenizer.nextToken().trim());
			}
			return entries;
		}
		return entries;
	}

	/**
	 * Does not touch inheritance, so a class registered only through this method has no hierarchy
	 * mode for getRegisteredSections to read.
	 */
	public void registerSection(Class<?> input, String groupId, String propertyId, ISection section) {
		GroupConfiguration configuration = getGroupConfiguration(input,groupId);
		// Repeating a property name adds a second ordering entry, while the map keeps only the
		// latest section.
		configuration.ordering.add(propertyId);
		configuration.sections.put(propertyId, section);
		
		addToGroupIds(groupId);
	}
	
	
	
	/**
	 * Same lookup with no visibility check, so no property is hidden.
	 */
	public Collection<ISection> getRegisteredSections(Class<?> input, String groupId){
		return getRegisteredSections(input,null,groupId);
	}

	/**
	 * Returns the sections of the group for input, taken from its registered supertypes. A
	 * property hidden by psa is left out, and so is a section of the disabled type.
	 */
	public Collection<ISection> getRegisteredSections(Class<?> input, IPropertySourceAdapter psa, String groupId) {

		List<ISection> sectionList = new ArrayList<ISection>();

		// A null input yields an empty list; an unregistered class without registered supertypes
		// also does, because the hierarchy is empty.
		if(input == null){
			return sectionList;
		}
		
		/* Collect the registered supertypes of input */
        List<Class<?>> hierarchy = computeClassHierarchy(input);

        Map<String, GroupConfiguration> groupConfigurations;
        GroupConfiguration configuration = null;
        // The last class of the sorted hierarchy is treated as the most specific; it is null when
        // nothing is registered for input.
        Class<?> mostSpecificType = hierarchy.size() > 0 ? hierarchy.get(hierarchy.size() - 1) : null;
        List<String> order = new LinkedList<String>();
        Map<String, ISection> sections = new HashMap<String, ISection>(); // shadowing by QN of property

        /* filter the class hierarchy according to the hierarchy handling of each class */
        List<Class<?>> filteredHierarchy = new ArrayList<Class<?>>();
        for (int index = 0; index < hierarchy.size(); index++) {
            Class<?> key = hierarchy.get(index);
                // Example with hierarchy [Object, A, B]: if A is shadow, the list is cleared at A
                // and becomes [A, B]. If B is ignore and the most specific, it becomes [B].
                int inherit = this.inheritance.get(key).intValue();
                if ((inherit == IGNORE && key == mostSpecificType) || inherit == SHADOW) {
                    filteredHierarchy.clear();
                }
                filteredHierarchy.add(key);
        }
        /* add section definitions according to filtered class hierarchy */
        for (int index = 0; index < filteredHierarchy.size(); index++) {
            Class<?> key = filteredHierarchy.get(index);
        	
        	// Each key here is already in the registry, so this call only replaces a null map and
        	// adds no new class.
        	groupConfigurations = getGroupConfigurations(key);
            configuration = groupConfigurations.get(groupId);
            if (configuration != null) {
                // append the ordering of this level
                order.addAll(configuration.ordering);

                /* store section and shadowing information */
                Iterator<String> propertyIt = configuration.sections.keySet().iterator();
                while (propertyIt.hasNext()) {
                    String property = propertyIt.next();
                	// A hidden property gets the shared placeholder, which the final loop drops,
                	// so it disappears even if a supertype defined it.
                	if (psa != null && !psa.isVisible(property)) {
                        sections.put(property, DISABLED);
                    } else {
                        // for the same key, the more specific section definition
                        // shadows the more general ones
                        sections.put(property, configuration.sections.get(property));
                    }
                }
            }
        }
        
        // order sections and drop missing or disabled ones
        ISection currentSection = null;
        // Ordering comes from the first, most general occurrence of a name, and the section from
        // the most specific. Removing the section after use stops repeated names from adding it
        // twice. Example: Object has "name" and B has "name" and "size", giving order [name, name,
        // size] and the result [B's name, B's size].
        for (String property : order) {
        	currentSection = sections.get(property);
        	if (currentSection != null && !(currentSection instanceof GenericDisabledSection)) {
        		sectionList.add(currentSection);
        		sections.remove(property);
        	}
        }
        
		return sectionList;
	}

}
