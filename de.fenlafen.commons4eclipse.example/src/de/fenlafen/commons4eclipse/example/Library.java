/*
 * Builds and holds an in-memory sample library: sample() creates two authors and three books
 * through add(), and items() flattens books and authors into one array for a viewer. The shelves
 * and tags lists are the option pools that book adapters read and extend.
 */
package de.fenlafen.commons4eclipse.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A library: its books and authors, and the shelves and tags its books choose from.
 */
public class Library {

	final List<Object> authors = new ArrayList<Object>();
	final List<Object> books = new ArrayList<Object>();
	final List<Object> shelves = new ArrayList<Object>(Arrays.asList("A1 Fiction", "B2 Science", "C3 History"));
	final List<Object> tags = new ArrayList<Object>(Arrays.asList("classic", "award", "illustrated", "reference"));

	/** The books, then the authors. */
	public Object[] items() {
		List<Object> items = new ArrayList<Object>(books);
		items.addAll(authors);
		return items.toArray();
	}

	private Book add(String title, Author author, String genre, String shelf, String... chapters) {
		// The ISBN counts the books added so far, so the three sample books get 978-0-1, 978-0-2
		// and 978-0-3.
		Book book = new Book(this, title, "978-0-" + (books.size() + 1));
		book.setAuthor(author);
		book.setGenre(genre);
		book.setShelf(shelf);
		book.chapters.addAll(Arrays.asList(chapters));
		// Each book starts tagged classic.
		book.tags.add("classic");
		books.add(book);
		return book;
	}

	public static Library sample() {
		Library library = new Library();
		Author austen = new Author("Jane Austen", "1775");
		Author darwin = new Author("Charles Darwin", "1809");
		library.authors.addAll(Arrays.asList(austen, darwin));
		library.add("Emma", austen, "Novel", "A1 Fiction", "Volume I", "Volume II", "Volume III")
				.setSummary("A young woman plays matchmaker in a small English village.");
		library.add("Persuasion", austen, "Novel", "A1 Fiction");
		library.add("On the Origin of Species", darwin, "Science", "B2 Science", "Variation", "Natural Selection");
		return library;
	}
}
