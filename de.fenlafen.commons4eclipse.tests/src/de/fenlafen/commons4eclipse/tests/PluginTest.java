/*
 * Checks that the workbench runs with the library plug-in started and its dialog settings
 * available, and that TypeHierarchySorter orders a type's ancestors from general to specific.
 */
package de.fenlafen.commons4eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlafen.commons4eclipse.Commons4EclipsePlugin;
import de.fenlafen.commons4eclipse.tests.Model.Node;
import de.fenlafen.commons4eclipse.tests.Model.Other;
import de.fenlafen.commons4eclipse.tests.Model.SpecialNode;
import de.fenlafen.commons4eclipse.util.TypeHierarchySorter;

import java.util.Arrays;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class PluginTest {

	@Test
	public void pluginStartsWithDialogSettings() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		assertNotNull(Commons4EclipsePlugin.getDefault());
		assertNotNull(Commons4EclipsePlugin.getDefault().getDialogSettings());
	}

	@Test
	public void typeHierarchyGeneralFirstWithoutUnrelated() {
		// From SpecialNode with candidates SpecialNode, Other, Object and Node, the expected
		// result is Object, Node, SpecialNode: Other is not an ancestor and is dropped, and the
		// input order does not decide placement.
		assertArrayEquals(new Class[] { Object.class, Node.class, SpecialNode.class },
				TypeHierarchySorter.computeTypeHierarchy(SpecialNode.class,
						Arrays.<Class> asList(SpecialNode.class, Other.class, Object.class, Node.class)));
	}
}
