package nu.bi.coreapp.styles;

import android.text.style.ClickableSpan;
import android.view.View;

import nu.bi.coreapp.ContentLinkClickListener;

/**
 * A markdown link to a page inside the app; a click opens it as a new content page. A
 * "binu-http(s)://" URL loses its "binu-" prefix first.
 */
public class InternalURLSpan extends ClickableSpan {
    public final String url;


    public InternalURLSpan(String url) {
        this.url = url;
    }


    @Override
    public void onClick(View widget) {
        String target = url.startsWith("binu-") ? url.substring("binu-".length()) : url;
        new ContentLinkClickListener(widget.getContext(), target).onClick(widget);
    }
}
