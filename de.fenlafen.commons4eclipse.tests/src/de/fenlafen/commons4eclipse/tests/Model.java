/*
 * Plain bean classes used as test models: Node with string, Node-valued and list properties,
 * subclasses that differ only by type or one extra property, and an unrelated Other with its
 * subclass Item. The lists are package-private so NodeAdapter and the tests change them directly,
 * while getters and setters expose the simple properties.
 */
package de.fenlafen.commons4eclipse.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The test client's model, declared in the test plug-in's plugin.xml.
 */
public class Model {

	public static class Node {
		private String name, note, color, tag, secret, hidden, id;
		private Node child, peer;
		/**
		 * Starts with a and b, which the tests expect as the initial tag options before c is
		 * added.
		 */
		final List<Object> tags = new ArrayList<Object>(Arrays.asList("a", "b"));
		final List<Object> children = new ArrayList<Object>();
		final List<Object> peers = new ArrayList<Object>();
		/**
		 * entries and members hold assigned values; tags, pool, peers and children hold the
		 * options NodeAdapter offers.
		 */
		final List<Object> entries = new ArrayList<Object>();
		final List<Object> members = new ArrayList<Object>();
		final List<Object> pool = new ArrayList<Object>();

		public Node(String name) {
			this.name = name;
		}

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
		public String getColor() { return color; }
		public void setColor(String color) { this.color = color; }
		public String getTag() { return tag; }
		public void setTag(String tag) { this.tag = tag; }
		public Node getChild() { return child; }
		public void setChild(Node child) { this.child = child; }
		public Node getPeer() { return peer; }
		public void setPeer(Node peer) { this.peer = peer; }
		public String getSecret() { return secret; }
		public void setSecret(String secret) { this.secret = secret; }
		public String getHidden() { return hidden; }
		public void setHidden(String hidden) { this.hidden = hidden; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
	}

	public static class SpecialNode extends Node {
		private String extra;

		public SpecialNode(String name) {
			super(name);
		}

		public String getExtra() { return extra; }
		public void setExtra(String extra) { this.extra = extra; }
	}

	public static class ShadowNode extends Node {
		/**
		 * Adds no members; it differs from Node only by its type and the name it starts with.
		 */
		public ShadowNode() {
			super("shadow");
		}
	}

	public static class IgnoreNode extends Node {
		public IgnoreNode() {
			super("ignore");
		}
	}

	/**
	 * Adds nothing to IgnoreNode; the tests look up sections for this type to see what the
	 * hierarchy gives a subclass.
	 */
	public static class SubIgnoreNode extends IgnoreNode {
	}

	public static class Other {
		private String title;

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
	}

	public static class Item extends Other {
		private String size;

		public String getSize() { return size; }
		public void setSize(String size) { this.size = size; }
	}
}
