package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;

import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;

/**
 * One item of a page's list or cards: its elements in order, images, markdown texts and web views
 * as their layout nodes.
 */
public class ItemNode extends TagNode {

  private final ArrayList<TagNode> mElements = new ArrayList<>();

  public ItemNode(TagNode item) {
    super(item);
    for (TreeNode child = item.getChild(); child != null; child = child.getSibling()) {
      if (child instanceof TagNode) {
        TagNode tag = (TagNode) child;
        switch (tag.mLabel) {
          case IMG: mElements.add(new ImageNode(tag)); break;
          case MD: mElements.add(new MarkdownNode(tag)); break;
          case WEBVIEW: mElements.add(new WebviewNode(tag)); break;
          default: mElements.add(tag);
        }
      }
    }
  }

  public ArrayList<TagNode> getElements() {
    return mElements;
  }

  /**
   * The sum of the elements' weights, at least 1.
   */
  public int getTotalWeight() {
    int total = 0;
    for (TagNode element : mElements) {
      if (element instanceof ElementNode) {
        total += ((ElementNode) element).getWeight();
      }
    }
    return Math.max(total, 1);
  }
}
