/*
 * Parses a CSS-like stylesheet into a nested JSON tree held in the static root, and serves lookups
 * and cached Style objects. init() clears root and the cache, then parses the raw stylesheet
 * resource. The string parser merges each rule into root: it creates one nested object per dotted
 * key segment and stores every property as a string. getJSONObject and getString walk dotted paths
 * through that tree. getStyle builds a Style subclass by component type, retries with a fallback
 * name when the first name has no attributes, and caches the result by "type.name".
 */
package nu.bi.coreapp.styles;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.bi.coreapp.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Stylesheet {
    /**
     * Stays null until a stylesheet is parsed; getStyle, getJSONObject and getString(path) return
     * null until then.
     */
    public static JSONObject root = null;

    /**
     * Group 1 is the rule's leading name, group 2 the selector words and group 3 the body inside
     * the braces. For example, ".md title { color: #fff; }" gives "md", "title " and " color:
     * #fff; ".
     */
    public static final Pattern rulePattern = Pattern.compile("[.]?([\\w+.]+)\\s*([\\w+\\s]+)\\s*[{]([^}]+)[}]");
    public static final Pattern selectorPattern = Pattern.compile("([\\w+|.]+)");
    /**
     * For example, "font-size: 12;" gives ("font-size", "12"). A value stops at whitespace or any
     * character outside the class.
     */
    public static final Pattern propertyPattern = Pattern.compile("([\\w|-]+)\\s*:\\s*([\\w|\\-|#|,|:|.]+)[;]?");

    /**
     * Splits a dotted path into segments: "md.title.color" gives md, title and color.
     */
    public static final Pattern keyPattern = Pattern.compile("([\\w|-]+)");

    /**
     * Matches only segments followed by a dot, so "md.title.color" gives md and title, leaving out
     * the last one.
     */
    public static final Pattern dotKeyPattern = Pattern.compile("([\\w|-]+)[.]");

    public static final HashMap<String, Style> styleCache = new HashMap<>();


    /**
     * Walks down as far as the keys exist and returns the deepest object reached. A missing tail
     * returns the parent instead of null. If a segment holds a string, the exception is caught,
     * base is unchanged and the walk continues with the next key.
     */
    public static JSONObject getJSONObject(String path) {

        if (root == null)
            return null;

        Matcher key = keyPattern.matcher(path.trim());

        JSONObject base = root;
        while (key.find())
        {
            String name = key.group(1);
            if (base == null || !base.has(name))
                break;
            else try {
                base = base.getJSONObject(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return base;
    }



    public static String getString(String path) {

        return getString(path, root);
    }



    /**
     * The cache key uses componentType exactly as given, while the type match ignores case. A
     * style built from fallbackName is cached under componentName.
     */
    public static Style getStyle(String componentType, String componentName, String fallbackName) {

        if (root == null)
            return null;

        Style style = styleCache.get(componentType + "." + componentName);

        if (style == null) {
            switch(componentType.toLowerCase()) {
                case "md":
                    style = new MarkdownStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new MarkdownStyle(fallbackName);
                    break;
                case "webview":
                    style = new WebviewStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new WebviewStyle(fallbackName);
                    break;
                case "item":
                    style = new ItemStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new ItemStyle(fallbackName);
                    break;
                case "list":
                    style = new ListStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new ListStyle(fallbackName);
                    break;
                case "cards":
                    style = new CardStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new CardStyle(fallbackName);
                    break;
                case "tabs":
                    style = new TabStyle(componentName);
                    if (style.styleAttrs == null)
                        style = new TabStyle(fallbackName);
                    break;
            }
            styleCache.put(componentType + "." + componentName, style);
        }

        return style;
    }


    public static void init(Context ctx)
    {
        root = null;
        // The cache is cleared so that styles are rebuilt from the freshly parsed tree.
        styleCache.clear();

        parseStyleSheet(ctx, R.raw.stylesheet);
    }


    public static void parseStyleSheet(Context ctx, int resId) {

        // Read in resource file as input stream
        try (InputStream is = ctx.getResources().openRawResource(resId)) {
            // Read in file
            byte[] b = new byte[is.available()];
            // The bytes are decoded with the platform default charset.
            is.read(b);
            // Parse it
            parseStyleSheet(new String(b).trim());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Resolves the last path segment at each level, and deeper values override shallower ones. For
     * "md.title.color" it checks root.color, then root.md.color, then root.md.title.color. The
     * walk stops at the first missing segment. The result is null when no level has the key.
     */
    public static String getString(String path, JSONObject searchObj) {

        if (searchObj == null)
            return null;

        String value = null;
        String name = null;
        Matcher key = keyPattern.matcher(path.trim());
        JSONObject base = searchObj;
        while (key.find())
            name = key.group(1);
        // Try the last key on the top level first
        if (base.has(name))
            try {
                value = base.getString(name);
            } catch (JSONException ignored) {}

        // Walk down the dotted path, deeper values override
        key = dotKeyPattern.matcher(path.trim());
        while (key.find())
        {
            String keyName = key.group(1);
            if (base == null || !base.has(keyName))
                break;
            else try {
                base = base.getJSONObject(keyName);
                if (base.has(name))
                    value = base.getString(name);
            } catch (JSONException ignored) {}
        }
        return value;
    }



    /**
     * Rules merge into the existing root, so repeated calls build up. A property set again is
     * replaced by the later value.
     */
    public static void parseStyleSheet(String buffer) {

        if (root == null) {
            root = new JSONObject();
        }

        // check for matching rules in buffer
        Matcher rule = rulePattern.matcher(buffer.trim());
        while (rule.find())
        {
            // check for selectors
            Matcher selector = selectorPattern.matcher(rule.group(2).trim().equalsIgnoreCase("") ? "." : rule.group(2).trim());
            while (selector.find())
            {
                String key = rule.group(1);
                if (selector.group(1) != ".")
                    key += "." + selector.group(1);

                // Traverse the object and populate elements if not already present
                Matcher subkey = keyPattern.matcher(key);
                JSONObject base = root;
                // Creates each missing segment as an empty object. When a segment holds a string,
                // the exception is caught and base stays at the parent.
                while (subkey.find())
                {
                    String id = subkey.group(1);
                    if (base != null && base.has(id))
                        try {
                            base = base.getJSONObject(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    else try {
                        base.put(id, new JSONObject());
                        base = base.getJSONObject(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Store the rule's properties in the selected object
                Matcher property = propertyPattern.matcher(rule.group(3).trim());
                while (property.find())
                {
                    String id = property.group(1);
                    if (base.has(id))
                        base.remove(id);
                    try {
                        base.put(id, property.group(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
