/*
 * Holds the text style for each markdown tag and the view-level settings of a markdown view. The
 * constructor seeds defaults for every tag. If "md.<name>" attributes exist, it rebuilds each
 * tag's style from "tag.property" overrides, falling back to the seeded values, and then reads
 * max-lines, vertical-align and line-space. The three-argument apply() is called with one markdown
 * element and adds spans over its whole builder. The one-argument apply() sets colours, padding,
 * margins, gravity and line spacing on a MarkdownView.
 */
package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.SimpleArrayMap;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.MarkdownView;
import nu.bi.coreapp.Util;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class MarkdownStyle extends Style {
    public static final Pattern linkPattern = Pattern.compile("^http[s]?://[^/]+/(binu-http[s]?:/)(.+)$");

    /** @noinspection WeakerAccess*/
    public int maxLines;
    /**
     * Key into gravityMap; combined with the text alignment in apply().
     */
    public String verticalAlign;
    /**
     * Line-height multiplier passed to setLineSpacing; 1 leaves normal spacing.
     */
    public float lineSpace;
    /**
     * Keyed by the names in tagNames. The map itself is final, but its entries are replaced while
     * the attributes are parsed.
     */
    public final SimpleArrayMap<String, MarkdownTextStyle> textStyles;


    public MarkdownStyle(String name) {
        super("md." + name);

        Object boldFT = ftMap.get("bold");
        maxLines = 0;
        verticalAlign = "top";
        lineSpace = 1;

        textStyles = new SimpleArrayMap<>();

        MarkdownTextStyle tm;
        // The paragraph style sets no size, colour or background (-1), so the view's own text
        // colour and size apply to plain text.
        tm = new MarkdownTextStyle(-1, ftMap.get("normal"), null, -1, -1); tm.lineSpace = -1;
        textStyles.put("p", tm);
        // Heading sizes scale a base of 8 and are truncated to int: h1 8*1.6=12.8 gives 12, h2 11,
        // h3 10, h4 9, and h5 8.8 gives 8, the same as h6.
        textStyles.put("h1", new MarkdownTextStyle((int)(8 * 1.6F), boldFT, null , Color.parseColor("blue"), Color.parseColor("white")));
        textStyles.put("h2", new MarkdownTextStyle((int)(8 * 1.4F), boldFT));
        textStyles.put("h3", new MarkdownTextStyle((int)(8 * 1.3F), boldFT));
        textStyles.put("h4", new MarkdownTextStyle((int)(8 * 1.2F), boldFT));
        textStyles.put("h5", new MarkdownTextStyle((int)(8 * 1.1F), boldFT));
        textStyles.put("h6", new MarkdownTextStyle(8, ftMap.get("bold-italic")));
        // The code size is 8*0.8=6.4, truncated to 6, in a monospace family.
        textStyles.put("code", new MarkdownTextStyle((int)(8 * 0.8F), ftMap.get("normal"), "monospace", Color.BLACK, Color.parseColor("lightgray")));
        textStyles.put("em", new MarkdownTextStyle(8, ftMap.get("italic")));
        textStyles.put("em2", new MarkdownTextStyle(8, ftMap.get("bold")));
        textStyles.put("em3", new MarkdownTextStyle(8, ftMap.get("bold-italic")));
        textStyles.put("strike-through", new MarkdownTextStyle(8, ftMap.get("strike-through")));

        if (styleAttrs == null)
            return;

        // Parse TextStyles
        List<String> tagNamesList = Arrays.asList(tagNames);

        MarkdownTextStyle textStyle = null;

        // Each tag must already have a seeded entry, because the defaults are read from
        // textStyles.get(tag).
        for (String tag : tagNamesList) {
            int fontSize = getInt(tag + ".font-size", styleAttrs, textStyles.get(tag).fontSize);
            String fontStyleName = "normal";
            // Finds the current font-style object in ftMap by identity to recover its name as the
            // default. If no entry matches, the default is "normal".
            for (int i = 0; i < ftMap.size(); i++)
                if (ftMap.valueAt(i) == textStyles.get(tag).fontStyle) {
                    fontStyleName = ftMap.keyAt(i);
                    break;
                }
            String fontStyleStr = getString(tag + ".font-style", styleAttrs, fontStyleName);
            String fontFamily = getString(tag + ".font-family", styleAttrs, textStyles.get(tag).fontFamily);
            int fontColor = getColor(tag + ".color", styleAttrs, textStyles.get(tag).color);
            int bgColor = getColor(tag + ".background-color", styleAttrs, textStyles.get(tag).bgColor);
            float fontLineSpace = getFloat(tag + ".line-space", styleAttrs, textStyles.get(tag).lineSpace);

            // An unknown font-style name makes ftMap.get return null, and applyTextStyle then adds
            // no style span.
            textStyle = new MarkdownTextStyle(fontSize, ftMap.get(fontStyleStr), fontFamily, fontColor, bgColor);
            textStyle.lineSpace = fontLineSpace;
            textStyles.put(tag, textStyle);
        }

        // Parse markdown area properties
        maxLines = getInt("max-lines", styleAttrs, maxLines);
        // Key into gravityMap; combined with the text alignment in apply().
        verticalAlign = getString("vertical-align", styleAttrs, verticalAlign);
        lineSpace = getFloat("line-space", styleAttrs, lineSpace);
    }


    /**
     * Every span covers the whole builder. Sizes are in dip, and fontStyle must be a StyleSpan
     * whose style constant is copied into a new span. A size or text colour of -1 is unset and adds
     * no span, so the view's own applies; opaque white text has the same int value.
     */
    public static void applyTextStyle(SpannableStringBuilder ssb, MarkdownTextStyle tm) {
        if (tm.fontSize != -1)
            ssb.setSpan(new AbsoluteSizeSpan(tm.fontSize, true), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tm.fontStyle != null)
            ssb.setSpan(new StyleSpan(((StyleSpan) tm.fontStyle).getStyle()), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tm.fontFamily != null)
            ssb.setSpan(new TypefaceSpan(tm.fontFamily), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tm.color != -1)
            ssb.setSpan(new ForegroundColorSpan(tm.color), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tm.bgColor != -1)
            ssb.setSpan(new BackgroundColorSpan(tm.bgColor), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * The span types depend on the element type; types not listed in the switch add nothing.
     */
    public void apply(SpannableStringBuilder ssb, MarkdownElement element, ImageSpan imageSpan, String baseUrl) {

        String targetUrl;

        int headerLevel;

        switch (element.getType())
            {
                        case PARAGRAPH:
                        case LIST_ITEM:
                // Skip paragraphs that already contain an image span
                ImageSpan imgSpans[] = ssb.getSpans(0, ssb.length(), ImageSpan.class);
                if (imgSpans.length > 0)
                    return;
                applyTextStyle(ssb, textStyles.get("p"));
                break;
                        case HEADER:
                    // The level is parsed as an integer and picks the heading key; for example,
                    // level 2 uses "h2".
                    headerLevel = Integer.parseInt(element.getAttr("level"));
                    applyTextStyle(ssb, textStyles.get("h" + Integer.toString(headerLevel)));
                break;
                        case EMPHASIS:
                    applyTextStyle(ssb, textStyles.get("em"));
                break;
                        case DOUBLE_EMPHASIS:
                    applyTextStyle(ssb, textStyles.get("em2"));
                break;
                        case TRIPLE_EMPHASIS:
                    applyTextStyle(ssb, textStyles.get("em3"));
                break;
                        case STRIKETHROUGH:
                    applyTextStyle(ssb, textStyles.get("strike-through"));
                break;
                        case LINK:
                    // After unwrapping, a link counts as internal when it starts with baseUrl or
                    // with "binu-"; every other link gets an external span.
                    targetUrl = linkPattern.matcher(element.getAttr("link")).replaceAll("$1/$2");

                    ClickableSpan clickableSpan;
                    // if internal
                    if (targetUrl.startsWith(baseUrl) ||
                            targetUrl.startsWith("binu-"))
                        clickableSpan = new InternalURLSpan(targetUrl);
                    else // else if external
                        clickableSpan = new ExternalURLSpan(targetUrl);
                    ssb.setSpan(clickableSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case CODE_SPAN:
                applyTextStyle(ssb, textStyles.get("code"));
                break;

            case HRULE:
                // The grey rule gets two dp values converted to pixels.
                ssb.setSpan(new HorizontalLineSpan(Color.GRAY,
                        Util.dpToPixel(1), Util.dpToPixel(8)), 0, ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
    }


    @Override
    public void apply(Object view) {


        if (view instanceof MarkdownView)
        {
            ((MarkdownView)view).setTextColor(mColor);
            ((MarkdownView)view).setBackgroundColor(mBGColor);
            ((MarkdownView)view).setPadding(Util.dpToPixel(mPaddingLeft),
                    Util.dpToPixel(mPaddingTop),
                    Util.dpToPixel(mPaddingRight),
                    Util.dpToPixel(mPaddingBottom));

            // Margins are set only when the params are Relative or Linear layout params; any other
            // params are left as they are.
            if (((MarkdownView)view).getLayoutParams() instanceof RelativeLayout.LayoutParams)
                ((RelativeLayout.LayoutParams)((MarkdownView)view).getLayoutParams()).setMargins(Util.dpToPixel(mMarginLeft),
                        Util.dpToPixel(mMarginTop),
                        Util.dpToPixel(mMarginRight),
                        Util.dpToPixel(mMarginBottom));
            else if (((MarkdownView)view).getLayoutParams() instanceof LinearLayout.LayoutParams)
                ((LinearLayout.LayoutParams)((MarkdownView)view).getLayoutParams()).setMargins(Util.dpToPixel(mMarginLeft),
                        Util.dpToPixel(mMarginTop),
                        Util.dpToPixel(mMarginRight),
                        Util.dpToPixel(mMarginBottom));

            // A maxLines of 0 leaves the view's own line limit.
            if (maxLines != 0) {
                ((MarkdownView) view).setMaxLines(maxLines);
            }
            ((MarkdownView)view).setGravity(taMap.get(mTextAlign) | gravityMap.get(verticalAlign));
            ((MarkdownView)view).setLineSpacing(0, lineSpace);
        }
    }


    /**
     * Drives the override loop in the constructor. A new tag must also be seeded in textStyles, or
     * that loop has no default to read.
     */
    public static final String tagNames[] = {
            "h1",
            "h2",
            "h3",
            "h4",
            "h5",
            "h6",
            "p",
            "code",
            "em",
            "em2",
            "em3",
            "strike-through"
    };

}
