package nu.bi.coreapp.treebuilder;

/**
 * Leaf for an entity reference. It holds the text the parser reported for the entity.
 */
public class EntityRefNode extends TextNode {

	public EntityRefNode(String text) {
		super(TreeNodeType.ENTITY_REF, text);
	}
}
