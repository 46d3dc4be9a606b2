package nu.bi.binumarkdown;

import java.util.ArrayList;

import org.commonmark.node.BlockQuote;
import org.commonmark.node.Code;
import org.commonmark.node.Document;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;

/**
 * Parses markdown with commonmark and converts the result into a MarkdownElement tree. The root
 * is a GROUP holding the blocks. Nodes with no MarkdownElement counterpart (such as link
 * reference definitions) are dropped.
 */
public class MarkdownParser {

  public static MarkdownElement parse(String markdown) {
    return convert(Parser.builder().build().parse(markdown));
  }

  /** Converts node and its subtree, or returns null for a node type that is not mapped. */
  private static MarkdownElement convert(Node node) {
    MarkdownElement elem;
    Node first = node.getFirstChild();

    if (node instanceof Document) {
      elem = new MarkdownElement(null, 0xc0); // GROUP
    } else if (node instanceof Paragraph) {
      elem = new MarkdownElement(null, 0x47); // PARAGRAPH
    } else if (node instanceof Heading) {
      elem = new MarkdownElement(null, 0x43); // HEADER
      elem.addAttr("level", Integer.toString(((Heading) node).getLevel()));
    } else if (node instanceof Emphasis || node instanceof StrongEmphasis) {
      boolean strong = node instanceof StrongEmphasis;
      // ***x*** parses as one emphasis directly wrapping the other
      if (first != null && first.getNext() == null
          && (strong ? first instanceof Emphasis : first instanceof StrongEmphasis)) {
        elem = new MarkdownElement(null, 0x08); // TRIPLE_EMPHASIS
        first = first.getFirstChild();
      } else {
        elem = new MarkdownElement(null, strong ? 0x02 : 0x03); // DOUBLE_EMPHASIS : EMPHASIS
      }
    } else if (node instanceof Code) {
      elem = new MarkdownElement(((Code) node).getLiteral(), 0x01); // CODE_SPAN
    } else if (node instanceof FencedCodeBlock) {
      elem = new MarkdownElement(((FencedCodeBlock) node).getLiteral(), 0x40); // BLOCK_CODE
    } else if (node instanceof IndentedCodeBlock) {
      elem = new MarkdownElement(((IndentedCodeBlock) node).getLiteral(), 0x40); // BLOCK_CODE
    } else if (node instanceof ThematicBreak) {
      elem = new MarkdownElement(null, 0x44); // HRULE
    } else if (node instanceof ListBlock) {
      elem = new MarkdownElement(null, 0x45); // LIST
      elem.addAttr("flags", (node instanceof OrderedList) ? "1" : "0");
    } else if (node instanceof ListItem) {
      elem = new MarkdownElement(null, 0x46); // LIST_ITEM
    } else if (node instanceof BlockQuote) {
      elem = new MarkdownElement(null, 0x41); // BLOCK_QUOTE
    } else if (node instanceof Link) {
      elem = new MarkdownElement(null, 0x06); // LINK
      elem.addAttr("link", ((Link) node).getDestination());
    } else if (node instanceof Image) {
      elem = new MarkdownElement(null, 0x04); // IMAGE
      elem.addAttr("src", ((Image) node).getDestination());
      elem.addAttr("alt", plainText(node));
      first = null; // the alt text is kept only as the attribute
    } else if (node instanceof SoftLineBreak || node instanceof HardLineBreak) {
      elem = new MarkdownElement("\n", 0x05); // LINEBREAK
    } else if (node instanceof HtmlInline) {
      elem = new MarkdownElement(((HtmlInline) node).getLiteral(), 0x07); // RAW_HTML_TAG
    } else if (node instanceof HtmlBlock) {
      elem = new MarkdownElement(((HtmlBlock) node).getLiteral(), 0x42); // BLOCK_HTML
    } else if (node instanceof Text) {
      elem = new MarkdownElement(((Text) node).getLiteral(), 0x09); // TEXT
    } else {
      return null;
    }

    ArrayList<MarkdownElement> chldn = new ArrayList<MarkdownElement>();
    for (Node n = first; n != null; n = n.getNext()) {
      MarkdownElement chld = convert(n);
      if (chld != null) {
        chld.setParent(elem);
        chldn.add(chld);
      }
    }
    elem.setChldn(chldn.toArray(new MarkdownElement[chldn.size()]));
    return elem;
  }

  /** The concatenated text and code literals under node, used for image alt text. */
  private static String plainText(Node node) {
    if (node instanceof Text) {
      return ((Text) node).getLiteral();
    } else if (node instanceof Code) {
      return ((Code) node).getLiteral();
    }
    StringBuilder sb = new StringBuilder();
    for (Node n = node.getFirstChild(); n != null; n = n.getNext()) {
      sb.append(plainText(n));
    }
    return sb.toString();
  }
}
