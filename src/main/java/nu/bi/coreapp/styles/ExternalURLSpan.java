package nu.bi.coreapp.styles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A markdown link to a page outside the app; a click hands the URL to whatever app views it.
 */
public class ExternalURLSpan extends ClickableSpan {
    public final String url;


    public ExternalURLSpan(String url) {
        this.url = url;
    }


    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
