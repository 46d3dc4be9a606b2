package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;

import org.json.JSONObject;

import java.util.regex.Matcher;

/**
 * Base of all styles: the attributes found under a stylesheet path plus the fields every style
 * shares. Values are looked up through Stylesheet's cascade, "<path>.<key>".
 */
public abstract class Style implements Cloneable {

    /** Font styles by name; every value is a StyleSpan (strike-through has no typeface style). */
    public static final SimpleArrayMap<String, StyleSpan> ftMap = new SimpleArrayMap<>();
    /** Horizontal gravity by text-align name. */
    public static final SimpleArrayMap<String, Integer> taMap = new SimpleArrayMap<>();
    /** Vertical gravity by vertical-align name. */
    public static final SimpleArrayMap<String, Integer> gravityMap = new SimpleArrayMap<>();

    static {
        ftMap.put("normal", new StyleSpan(Typeface.NORMAL));
        ftMap.put("bold", new StyleSpan(Typeface.BOLD));
        ftMap.put("italic", new StyleSpan(Typeface.ITALIC));
        ftMap.put("bold-italic", new StyleSpan(Typeface.BOLD_ITALIC));
        ftMap.put("strike-through", new StyleSpan(Typeface.NORMAL));

        taMap.put("left", Gravity.LEFT);
        taMap.put("center", Gravity.CENTER_HORIZONTAL);
        taMap.put("right", Gravity.RIGHT);

        gravityMap.put("top", Gravity.TOP);
        gravityMap.put("center", Gravity.CENTER_VERTICAL);
        gravityMap.put("bottom", Gravity.BOTTOM);
    }

    /** The stylesheet path of this style, e.g. "md.default". */
    public String path;
    /** The object at path, or null when the stylesheet has no such path. */
    public JSONObject styleAttrs;

    public int mColor;
    public int mBGColor;
    public int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    public int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    /** dp, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT (negative). */
    public int mHeight;
    public int mFontSize;
    public String mTextAlign;
    public String mImgOpt;


    public Style(String path) {
        parse(path);
    }


    /**
     * (Re)reads styleAttrs and the common fields for path. Without attributes the fields take
     * their defaults.
     */
    public void parse(String path) {
        this.path = path;
        styleAttrs = findJSONObject(path);

        mColor = getColor("color", styleAttrs, Color.BLACK);
        mBGColor = getColor("background-color", styleAttrs, Color.TRANSPARENT);

        int padding = getInt("padding", styleAttrs, 0);
        mPaddingLeft = getInt("padding-left", styleAttrs, padding);
        mPaddingTop = getInt("padding-top", styleAttrs, padding);
        mPaddingRight = getInt("padding-right", styleAttrs, padding);
        mPaddingBottom = getInt("padding-bottom", styleAttrs, padding);

        int margin = getInt("margin", styleAttrs, 0);
        mMarginLeft = getInt("margin-left", styleAttrs, margin);
        mMarginTop = getInt("margin-top", styleAttrs, margin);
        mMarginRight = getInt("margin-right", styleAttrs, margin);
        mMarginBottom = getInt("margin-bottom", styleAttrs, margin);

        String height = getString("height", styleAttrs, "wrap");
        if (height.startsWith("match"))
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        else if (height.startsWith("wrap"))
            mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            mHeight = getInt("height", styleAttrs, ViewGroup.LayoutParams.WRAP_CONTENT);

        mFontSize = getInt("font-size", styleAttrs, 14);
        mTextAlign = getString("text-align", styleAttrs, "left");
        if (!taMap.containsKey(mTextAlign))
            mTextAlign = "left";
        mImgOpt = getString("img-opt", styleAttrs, null);
    }


    /**
     * The object at exactly path, or null when any part of it is missing.
     */
    static JSONObject findJSONObject(String path) {
        JSONObject base = Stylesheet.root;
        Matcher key = Stylesheet.keyPattern.matcher(path.trim());
        while (key.find() && base != null)
            base = base.optJSONObject(key.group(1));
        return base;
    }


    public abstract void apply(Object view);


    public String getImgOpt() {
        return mImgOpt;
    }


    /**
     * The value of "<path>.<key>" through the stylesheet's cascade; def when attrs is null (this
     * style has no attributes) or the key is not found.
     */
    public String getString(String key, JSONObject attrs, String def) {
        if (attrs == null)
            return def;
        String value = Stylesheet.getString(path + "." + key);
        return value == null ? def : value;
    }


    public int getInt(String key, JSONObject attrs, int def) {
        String value = getString(key, attrs, null);
        try {
            return value == null ? def : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }


    public float getFloat(String key, JSONObject attrs, float def) {
        String value = getString(key, attrs, null);
        try {
            return value == null ? def : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }


    public int getColor(String key, JSONObject attrs, int def) {
        String value = getString(key, attrs, null);
        try {
            return value == null ? def : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }


    /**
     * A shallow copy: styleAttrs and any maps are shared with this style.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
