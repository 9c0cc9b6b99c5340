/*
 * A mutable holder of an author's name and birth value, both plain strings set by the constructor
 * and changeable through setters.
 */
package de.fenlafen.commons4eclipse.example;

/**
 * An author of books.
 */
public class Author {

	private String name, born;

	public Author(String name, String born) {
		this.name = name;
		this.born = born;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getBorn() { return born; }
	public void setBorn(String born) { this.born = born; }
}
