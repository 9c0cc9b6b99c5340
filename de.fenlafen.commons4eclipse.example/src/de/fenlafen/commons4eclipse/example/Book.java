/*
 * Holds one book's data: a fixed ISBN, editable text fields and an author, plus two lists whose
 * package-private access lets BookAdapter read and change chapters and tags directly.
 */
package de.fenlafen.commons4eclipse.example;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a library; its chapters and tags are kept as lists.
 */
public class Book {

	/**
	 * The owning library; BookAdapter reads its shelves, authors and tags as the option pools for
	 * this book's properties.
	 */
	final Library library;
	final List<Object> chapters = new ArrayList<Object>();
	final List<Object> tags = new ArrayList<Object>();
	/**
	 * Final and without a setter, so the ISBN stays what the constructor received.
	 */
	private final String isbn;
	private String title, summary, genre, shelf;
	private Author author;

	public Book(Library library, String title, String isbn) {
		this.library = library;
		this.title = title;
		this.isbn = isbn;
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getGenre() { return genre; }
	public void setGenre(String genre) { this.genre = genre; }
	public String getShelf() { return shelf; }
	public void setShelf(String shelf) { this.shelf = shelf; }
	public Author getAuthor() { return author; }
	public void setAuthor(Author author) { this.author = author; }
	public String getIsbn() { return isbn; }
}
