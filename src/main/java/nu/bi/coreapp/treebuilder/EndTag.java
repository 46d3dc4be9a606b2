package nu.bi.coreapp.treebuilder;

/**
 * Marker returned by TreeBuilder.readNode for an end tag or the end of the document. It ends the
 * child loop of the element being read and is never linked into the tree.
 */
public class EndTag extends TreeNode {

	private final String mName;

	public EndTag(String name) {
		super(TreeNodeType.END_TAG);
		this.mName = name;
	}

	@Override
	public String toString() {
		return this.mName;
	}
}
