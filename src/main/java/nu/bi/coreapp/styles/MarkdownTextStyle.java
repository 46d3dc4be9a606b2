package nu.bi.coreapp.styles;

import android.graphics.Color;

/**
 * The text style of one markdown tag; fontStyle is one of Style.ftMap's StyleSpans. A bgColor of
 * -1 means no background.
 */
public class MarkdownTextStyle {
    public int fontSize;
    public Object fontStyle;
    public String fontFamily;
    public int color;
    public int bgColor;
    public float lineSpace = 1;


    public MarkdownTextStyle(int fontSize, Object fontStyle, String fontFamily, int color, int bgColor) {
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.fontFamily = fontFamily;
        this.color = color;
        this.bgColor = bgColor;
    }


    public MarkdownTextStyle(int fontSize, Object fontStyle) {
        this(fontSize, fontStyle, null, Color.BLACK, -1);
    }
}
