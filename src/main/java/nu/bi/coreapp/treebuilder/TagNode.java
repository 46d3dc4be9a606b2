package nu.bi.coreapp.treebuilder;

import java.util.Locale;

/**
 * Element node. mLabel classifies the element name (case-insensitive) for the page layout; any
 * other name is UNKNOWN. Layout nodes subclass it and are built from a parsed TagNode.
 */
public class TagNode extends TreeNode {

	public enum Label {
		PAGE, TITLE, LIST, CARDS, ITEM, IMG, MD, WEBVIEW, UNKNOWN;

		private static Label forName(String name) {
			try {
				return valueOf(name.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
	}

	public Label mLabel;

	private final String mName;

	private final String mPrefix;

	private final String mNamespace;

	private AttributeList mAttrList = null;

	public TagNode(String name, String prefix, String namespace) {
		super(TreeNodeType.TAG);
		this.mName = name;
		this.mPrefix = prefix;
		this.mNamespace = namespace;
		this.mLabel = Label.forName(name);
	}

	/** Copies name, prefix, namespace, attributes, label, child and sibling. */
	protected TagNode(TagNode other) {
		this(other.mName, other.mPrefix, other.mNamespace);
		this.mAttrList = other.mAttrList;
		this.mLabel = other.mLabel;
		setChild(other.getChild());
		setSibling(other.getSibling());
	}

	public String getName() {
		return this.mName;
	}

	public String getPrefix() {
		return this.mPrefix;
	}

	public String getNamespace() {
		return this.mNamespace;
	}

	public AttributeList getAttrList() {
		return this.mAttrList;
	}

	public void setAttrList(AttributeList attrList) {
		this.mAttrList = attrList;
	}

	/** The value of the named attribute, or null if the tag has no such attribute. */
	public String getAttr(String name) {
		Attribute attr = (this.mAttrList == null) ? null : this.mAttrList.find(name);
		return (attr == null) ? null : attr.getValue();
	}

	@Override
	public String toString() {
		return this.mName;
	}
}
