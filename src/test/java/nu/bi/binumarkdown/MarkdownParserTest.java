/*
 * Checks that MarkdownParser.parse turns one Markdown string into a GROUP root of block elements,
 * with inline elements, their attributes (level, link, src) and list items nested below. Every
 * level it inspects is also checked for parent links.
 */
package nu.bi.binumarkdown;

import static org.junit.Assert.*;

import nu.bi.binumarkdown.MarkdownElement.Type;
import org.junit.Test;

public class MarkdownParserTest {

  /**
   * Joins the types of e's direct children with spaces, and fails as soon as a child's getParent
   * is not e itself.
   */
  static String types(MarkdownElement e) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < e.noOfChldn(); i++) {
      assertSame(e, e.getChld(i).getParent());
      sb.append(e.getChld(i).getType()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test public void parse() {
    MarkdownElement r = MarkdownParser.parse(
        "# T\n\nSome *em* **b** `c` [l](http://x) ![i](http://y/a.png)\n\n---\n\n1. a\n2. b");
    assertEquals(Type.GROUP, r.getType());
    assertNull(r.getParent());
    assertEquals("HEADER PARAGRAPH HRULE LIST", types(r));
    assertEquals("1", r.getChld(0).getAttr("level"));
    MarkdownElement p = r.getChld(1);
    assertEquals("TEXT EMPHASIS TEXT DOUBLE_EMPHASIS TEXT CODE_SPAN TEXT LINK TEXT IMAGE", types(p));
    assertEquals("c", p.getChld(5).getText());
    assertEquals("http://x", p.getChld(7).getAttr("link"));
    assertEquals("http://y/a.png", p.getChld(9).getAttr("src"));
    MarkdownElement l = r.getChld(3);
    assertTrue(l.isOrdLs());
    assertTrue(l.isBlk());
    assertFalse(p.getChld(1).isBlk());
    assertEquals("LIST_ITEM LIST_ITEM", types(l));
    assertEquals("PARAGRAPH", types(l.getChld(1)));
    // A list item holds a PARAGRAPH, and the text sits one level below that, so "b" is two levels
    // under the second item.
    assertEquals("b", l.getChld(1).getChld(0).getChld(0).getText());
  }
}
