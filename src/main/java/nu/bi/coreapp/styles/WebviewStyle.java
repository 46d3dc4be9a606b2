/*
 * Reads two flags from "webview.<name>" and turns on JavaScript only when the flag equals 1.
 */
package nu.bi.coreapp.styles;

import android.webkit.WebView;

public class WebviewStyle extends Style {

    public int javaScriptEnabled = 0;
    public int internalOnly = 0;


    public WebviewStyle(String name) {
        super("webview." + name);

        if (styleAttrs == null)
            return;

        // The value is inverted: a missing "disable-js" gives 1, which enables JavaScript. With no
        // attributes at all the field stays 0, which disables it.
        javaScriptEnabled = 1 - getInt("disable-js", styleAttrs, 0);
        internalOnly = getInt("internal-only", styleAttrs, 0);
    }


    @Override
    public void apply(Object view)
    {
        if (view instanceof WebView)
            ((WebView)view).getSettings().setJavaScriptEnabled(javaScriptEnabled == 1);
    }


    public boolean isInternalOnly()
    {
        return internalOnly == 1;
    }

}
