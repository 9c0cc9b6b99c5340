package de.fenlafen.commons4eclipse.properties.sections;

/**
 * Stands for a property that shows no section: it creates no controls.
 */
public class GenericDisabledSection extends AbstractGenericSection {
}
