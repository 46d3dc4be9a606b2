package nu.bi.coreapp.treebuilder;

/**
 * Leaf holding character data: plain text by default, or a comment when built with COMMENT.
 */
public class TextNode extends TreeNode {

	private final String mText;

	public TextNode(String text) {
		this(TreeNodeType.TEXT, text);
	}

	public TextNode(TreeNodeType type, String text) {
		super(type);
		this.mText = text;
	}

	@Override
	public String toString() {
		return this.mText;
	}
}
