package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

/**
 * An element of an item, made from its parsed tag: its text is the tag's text content, its weight
 * the share of the item's width it takes (attribute "weight", 0 when not given).
 */
public abstract class ElementNode extends TagNode {

  protected ElementNode(TagNode tag) {
    super(tag);
  }

  public int getWeight() {
    String weight = getAttr("weight");
    return weight == null ? 0 : Integer.parseInt(weight.trim());
  }

  /**
   * The text and entity children joined, or null when there are none.
   */
  public String getText() {
    StringBuilder text = null;
    for (TreeNode child = getChild(); child != null; child = child.getSibling()) {
      if (child.getType() != TreeNodeType.TAG && child.getType() != TreeNodeType.COMMENT) {
        text = (text == null ? new StringBuilder() : text).append(child);
      }
    }
    return text == null ? null : text.toString();
  }
}
