/*
 * Renders a node tree as XML text. toString walks the root and its siblings, and appendNode
 * indents each branch by 4 spaces per level, then writes its start tag, its children and its
 * closing tag. appendStartTag writes a tag with its attributes and writes any other node as its
 * own text, with comments wrapped in <!-- -->. Both methods append to the shared output field,
 * which toString creates.
 */
package nu.bi.coreapp.treebuilder;

import java.util.Iterator;

/**
 * Writes a node tree as indented XML text.
 */
public class TreeToXML {

	public final TreeNode root;

	public int depth = 0;

	public StringBuffer output = null;

	public TreeToXML(TreeNode root) {
		super();
		this.root = root;
	}

	public final void appendNode(TreeNode node) {

		// Stays true while no child has children of its own
		boolean onlyLeafChildren = true;

		if (this.depth > 0) {
			output.append('\n');
		}
		for (int i = 0; i < this.depth; i++) {
			output.append(' ');
		}
		this.depth += 4;

		appendStartTag(node);

		if (!node.isLeaf()) {

			// First pass: check whether any child is a branch
			TreeNode child = node.getChild();
			while (child != null) {
				if (!child.isLeaf()) {
					onlyLeafChildren = false;
				}
				child = child.getSibling();
			}

			// Depends if we got a branch or a leaf.
			child = node.getChild();
			while (child != null) {
				if (!child.isLeaf()) {
					appendNode(child);
				} else {
					appendStartTag(child);
				}
				child = child.getSibling();
			}
			// Close the tag
			final TreeNodeType type = node.getType();
			if (type == TreeNodeType.TAG) {
				String text = node.toString();
				output.append("</");
				output.append(text);
				output.append('>');
			}
		}

		assert (this.depth > 0);
		this.depth -= 4;
		// The newline and indent come after the closing tag, so for <a><b>x</b></a> the output is
		// "<a>", then a new line with four spaces and "<b>x</b></a>".
		if (!onlyLeafChildren) {
			output.append('\n');
			for (int i = 0; i < this.depth; i++) {
				output.append(' ');
			}
		}
	}

	public final void appendStartTag(final TreeNode node) {

		final TreeNodeType type = node.getType();

		if (type == TreeNodeType.TAG) {
			String text = node.toString();
			output.append("<");
			output.append(text);

			TagNode tag = (TagNode) node;

			AttributeList attrList = tag.getAttrList();

			if (attrList != null) {
				Iterator<Attribute> iter = attrList.getIterator();
				while (iter.hasNext()) {
					Attribute attr = iter.next();
					output.append(' ');
					String name = attr.toString();
					output.append(name);
					output.append("=\"");
					String value = attr.getValue();
					output.append(value);
					output.append('"');
				}
			}

			// A tag with no children is written as <name .../>, while a branch gets '>' and
			// appendNode writes its end tag after the children.
			if (node.isLeaf()) {
				output.append("/>");
			} else {
				output.append('>');
			}

		} else {

			String text = node.toString();
			if (type == TreeNodeType.COMMENT) {
				text = "\n<!--" + text + "-->";
			}
			output.append(text);
		}

	}

	@Override
	public String toString() {

		this.output = new StringBuffer();
		TreeNode node = this.root;
		for (; node != null; node = node.getSibling()) {
			this.depth = 0;
			appendNode(node);
			this.output.append('\n');
		}
		return this.output.toString();
	}
}
