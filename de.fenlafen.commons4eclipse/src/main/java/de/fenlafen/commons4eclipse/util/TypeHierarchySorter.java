package de.fenlafen.commons4eclipse.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Selects those of the given keys which are supertypes of a class and
 * sorts them according to the class hierarchy.
 *
 */
public class TypeHierarchySorter {

	public static Class[] computeTypeHierarchy(Class adaptableClass, Collection<Class> keys) {
		List<Class> classes = new ArrayList<Class>();

		// loop through all keys
		for (Class key : keys) {
			// check if the key is a superclass or superinterface of the actual class
			if (key.isAssignableFrom(adaptableClass)) {
				// sort in the keys according to the class hierarchy
				int index = 0;
				// The key is inserted before the first listed subtype, so every key precedes its
				// subtypes, and a key with no listed subtype goes to the end. Example: keys String
				// then Object for String give [Object, String].
				while (index < classes.size() &&
					!key.isAssignableFrom(classes.get(index))) {
					index++;
				}
				classes.add(index, key);
			}
		}

		return classes.toArray(new Class[classes.size()]);
	}

}
