package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.styles.MarkdownStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;

/**
 * A markdown text, styled by the stylesheet's md style named in "style".
 */
public class MarkdownNode extends ElementNode {

  public MarkdownNode(TagNode tag) {
    super(tag);
  }

  public MarkdownStyle getStyle() {
    String name = getAttr("style");
    return (MarkdownStyle) Stylesheet.getStyle("md", name == null ? "default" : name, "default");
  }
}
