/*
 * Represents one node of a parsed markdown tree: a type decoded from a numeric code, optional
 * text, string attributes, a parent and an array of children that callers wire up through
 * setParent and setChldn. The type code also classifies the node: isBlk tests one bit of it, and
 * isOrdLs reads a numeric "flags" attribute on lists.
 */
package nu.bi.binumarkdown;

import java.util.HashMap;
import java.util.Map;

public class MarkdownElement {

  public enum Type {

    // Spans
    AUTOLINK (0x00),
    CODE_SPAN (0x01),
    DOUBLE_EMPHASIS (0x02),
    EMPHASIS (0x03),
    IMAGE (0x04),
    LINEBREAK (0x05),
    LINK (0x06),
    RAW_HTML_TAG (0x07),
    TRIPLE_EMPHASIS (0x08),
    TEXT (0x09),
    STRIKETHROUGH (0x0a),
    BUTTON (0x0b),

    // Blocks
    BLOCK_CODE (0x40),
    BLOCK_QUOTE (0x41),
    BLOCK_HTML (0x42),
    HEADER (0x43),
    HRULE (0x44),
    LIST (0x45),
    LIST_ITEM (0x46),
    PARAGRAPH (0x47),
    TABLE (0x48),
    TABLE_CELL (0x49),
    TABLE_ROW (0x4a),
    FORM (0x4b),
    NAV (0x4c),
    VIDEO (0x4d),
    HEAD (0x4e),
    WEBVIEW (0x4f),

    INTENT (0x80),
    MENU (0x81),
    TITLE (0x82),

    GROUP (0xc0);

    private final byte mCode;

    Type(int code) {
      // Narrowing to a byte makes codes of 0x80 and above negative, which is why forCode masks
      // both sides with 0xff before comparing.
      mCode = (byte)code;
    }

    private static final Type mTypes[] = MarkdownElement.Type.values();

    /**
     * Linear scan for the first type whose code equals the low 8 bits of i, so 0x1c0 finds GROUP;
     * an unknown code returns null, and the constructor stores that as the type.
     */
    public static MarkdownElement.Type forCode(int i) {
      for (MarkdownElement.Type t : mTypes) {
        if ((t.mCode & 0x000000ff) == (i & 0x000000ff)) {
          return t;
        }
      }

      return null;
    }
  }

  private Type mType;
  private MarkdownElement mParent;
  private MarkdownElement[] mChldn;
  private Map<String, String> mAttrs = new HashMap<String, String>();
  private String mText;

  public MarkdownElement(String text, int type) {
    mText = text;
    mType = Type.forCode(type);
  }

  public void setParent(MarkdownElement parent) {
    mParent = parent;
  }

  public void setChldn(MarkdownElement[] chldn) {
    mChldn = chldn;
  }

  public void addAttr(String name, String value) {
    mAttrs.put(name, value);
  }

  /**
   * Bit 0x40 is set for the block codes 0x40 to 0x4f and for GROUP (0xc0), but not for the spans
   * or for INTENT, MENU and TITLE (0x80 to 0x82).
   */
  public boolean isBlk() {
    return (mType.mCode & 0x40) != 0;
  }

  /**
   * A LIST counts as ordered only when its "flags" attribute parses as an int with bit 1 set, so
   * "3" gives true and "2" false; a non-numeric value makes Integer.parseInt throw.
   */
  public boolean isOrdLs() {
    if (mType != Type.LIST) {
      return false;
    } else {
      String s = getAttr("flags");

      if (s == null) {
        return false;
      } else {
        int f = Integer.parseInt(s);

        return (f & 0x0001) != 0;
      }
    }
  }

  public Type getType() {
    return mType;
  }

  public String getText() {
    return mText;
  }

  public String getAttr(String name) {
    return mAttrs.get(name);
  }

  /**
   * Returns the backing map itself, so changes made through it alter this element's attributes.
   */
  public Map<String, String> getAttrs() {
    return mAttrs;
  }

  public MarkdownElement getParent() {
    return mParent;
  }

  /**
   * Returns null when no children were set or when idx is at or past the end.
   */
  public MarkdownElement getChld(int idx) {
    if (mChldn == null || idx >= mChldn.length) {
      return null;
    } else {
      return mChldn[idx];
    }
  }

  public int noOfChldn() {
    return (mChldn == null) ? 0 : mChldn.length;
  }
}
