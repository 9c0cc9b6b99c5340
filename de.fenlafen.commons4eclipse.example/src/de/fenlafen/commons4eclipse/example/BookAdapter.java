/*
 * Maps a Book's properties onto the generic section adapter's hooks: the constructor names the
 * kind of each special property, and the overridden hooks read and change the lists behind them.
 * Options for shelf, author and tags come from the book's library, while chapters and tags hold
 * the values assigned to the book itself; genre options are left to the superclass. Every hook
 * resolves the book anew through getEditableValue.
 */
package de.fenlafen.commons4eclipse.example;

import de.fenlafen.commons4eclipse.propertysource.AbstractGenericSectionPropertySourceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The ranges and lists of a book's typed properties, kept in the model (the genres are options
 * in plugin.xml).
 */
public class BookAdapter extends AbstractGenericSectionPropertySourceAdapter {

	public BookAdapter(Object book, IConfigurationElement[] configuration) {
		super(book, configuration);
		registerProperty("genre", "selection");
		registerProperty("shelf", "modifiable");
		registerProperty("author", "subsection");
		registerProperty("chapters", "list");
		registerProperty("tags", "multiselection");
	}

	private Book book() {
		return (Book) getEditableValue();
	}

	private List<Object> options(String property) {
		Library library = book().library;
		// Any property other than shelf or author falls through to the library's tags, so an
		// unexpected name yields the tag list rather than an error.
		return "shelf".equals(property) ? library.shelves : "author".equals(property) ? library.authors : library.tags;
	}

	private List<Object> assigned(String property) {
		// Any property other than chapters yields the book's tags.
		return "chapters".equals(property) ? book().chapters : book().tags;
	}

	@Override
	protected Object[] getAvailableOptions(String property) {
		if ("genre".equals(property)) {
			return super.getAvailableOptions(property);
		}
		List<Object> options = new ArrayList<Object>(options(property));
		// Tags already on the book are dropped from the copy, so the multi-selection offers only
		// unassigned ones while the library's list stays untouched.
		if ("tags".equals(property)) {
			options.removeAll(book().tags);
		}
		return options.toArray();
	}

	@Override
	protected void addToAvailableOptions(String property, Object value) {
		options(property).add(value);
	}

	/** A combo's "-" hands over the label, the multi-selection the value. */
	@Override
	protected void removeFromAvailableOptions(String property, Object value) {
		if (!options(property).remove(value)) {
			// When the value is a label, for example an author's name string, every option whose
			// label equals it is removed.
			options(property).removeIf(option -> getLabel(property, option).equals(value));
		}
	}

	@Override
	protected Object[] getAssignedValues(String property) {
		return assigned(property).toArray();
	}

	@Override
	protected void addToAssignedValues(String property, Object value, int index) {
		assigned(property).add(index, value);
	}

	@Override
	protected void removeFromAssignedValues(String property, Object value, boolean delete) {
		assigned(property).remove(value);
	}

	@Override
	protected Object createModelElement(String property, String text) {
		return "author".equals(property) ? new Author(text, "") : text;
	}

	@Override
	protected String getLabel(String property, Object value) {
		return value instanceof Author ? ((Author) value).getName() : super.getLabel(property, value);
	}
}
