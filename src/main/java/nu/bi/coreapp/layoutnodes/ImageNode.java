package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

/**
 * An image: its URL ("src"), the optimizer options ("opt") and the page it links to ("href").
 */
public class ImageNode extends ElementNode {

  public ImageNode(TagNode tag) {
    super(tag);
  }

  public String getSrc() {
    return getAttr("src");
  }

  public String getImgOpt() {
    return getAttr("opt");
  }

  public String getClickUrl() {
    return getAttr("href");
  }
}
