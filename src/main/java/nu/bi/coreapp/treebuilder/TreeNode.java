package nu.bi.coreapp.treebuilder;

/**
 * Base of the parsed tree. A node points to its first child and to its next sibling, so the
 * children of a node are the chain starting at getChild().
 */
public abstract class TreeNode {

	private final TreeNodeType mType;

	private TreeNode mChild = null;

	private TreeNode mSibling = null;

	protected TreeNode(TreeNodeType type) {
		super();
		this.mType = type;
	}

	public TreeNodeType getType() {
		return this.mType;
	}

	/** True when the node has no child. */
	public boolean isLeaf() {
		return this.mChild == null;
	}

	public TreeNode getChild() {
		return this.mChild;
	}

	public void setChild(TreeNode child) {
		this.mChild = child;
	}

	public TreeNode getSibling() {
		return this.mSibling;
	}

	public void setSibling(TreeNode sibling) {
		this.mSibling = sibling;
	}

	/** The node's text: the element name of a tag, the text of text, comment and entity nodes. */
	@Override
	public abstract String toString();
}
