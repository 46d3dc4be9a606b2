/*
 * Renders a node tree as a bracketed outline. toString walks the root and its siblings, resetting
 * depth before each call to appendNode, which writes '<', the node's text, its children and '>'.
 * Branch children recurse onto a new indented line, while leaf children stay inline. appendNode
 * works on the shared output and depth fields, so toString must create output first.
 */
package nu.bi.coreapp.treebuilder;

public class TreeToString {

	public final TreeNode root;

	/**
	 * Indent in spaces, growing by 2 per level.
	 */
	public int depth = 0;

	public StringBuffer output = null;

	public TreeToString(TreeNode root) {
		super();
		this.root = root;
	}


	public final void appendNode(TreeNode node) {

		boolean onlyLeafChildren = true;

		if (this.depth > 0) {
			output.append('\n');
		}
		for (int i = 0; i < this.depth; i++) {
			output.append(' ');
		}
		output.append(ENTERING);
		// Indentation for next-level nodes
		this.depth += 2;

		TreeNodeType nodeType = node.getType();
		
		
		
		String text = node.toString();
		// Trimming means whitespace-only text prints nothing. Leaf children below get the same
		// text and comment formatting.
		if (nodeType == TreeNodeType.TEXT) {
			text = text.trim();
		}
		else if (nodeType == TreeNodeType.COMMENT) {
			text = "\n<--" + text + "-->";
    	}

		
		if (text.length() > 0) {
			output.append(text);
			output.append(' ');
		}

		if (!node.isLeaf()) {
			for (TreeNode child = node.getChild(); child != null; child = child.getSibling()) {
				if (!child.isLeaf()) {
					onlyLeafChildren = false;
				}
			}
			// For a tag a holding only the text hi, this yields "<a hi > ".
			for (TreeNode child = node.getChild(); child != null; child = child.getSibling()) {

				if (!child.isLeaf()) {
					appendNode(child);
				} else {
					
					TreeNodeType type = child.getType();
					String childText = child.toString();
					
					if (type == TreeNodeType.TEXT) {
						childText = childText.trim();
					}
					else if (type == TreeNodeType.COMMENT) {
						childText = "\n<--" + childText + "-->";
					}

					if (childText.length() > 0) {
						output.append(childText);
						output.append(' ');
					}
				}
			}
		}

		assert (this.depth > 0);

		// ...and pop back the indentation to the original level
		this.depth -= 2;

		// Put the closing bracket on its own line when a child has children
		if (!onlyLeafChildren) {
			output.append('\n');
			for (int i = 0; i < this.depth; i++) {
				output.append(' ');
			}
		}
		output.append(EXITING);
		output.append(' ');
		return;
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

	private static final char ENTERING = '<';
	private static final char EXITING = '>';

}
