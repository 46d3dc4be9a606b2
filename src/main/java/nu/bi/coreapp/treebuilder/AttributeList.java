package nu.bi.coreapp.treebuilder;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Ordered attributes of a tag.
 */
public class AttributeList {

	private final LinkedList<Attribute> mAttrs = new LinkedList<Attribute>();

	/** Adds at the end. */
	public void append(Attribute attr) {
		this.mAttrs.addLast(attr);
	}

	/** Adds at the front. */
	public void insert(Attribute attr) {
		this.mAttrs.addFirst(attr);
	}

	public Iterator<Attribute> getIterator() {
		return this.mAttrs.iterator();
	}

	/** The first attribute whose name (as given by toString) is name, or null. */
	public Attribute find(String name) {
		for (Attribute attr : this.mAttrs) {
			if (attr.toString().equals(name)) {
				return attr;
			}
		}
		return null;
	}
}
