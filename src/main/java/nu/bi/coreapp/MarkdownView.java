package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.binumarkdown.MarkdownParser;
import nu.bi.coreapp.styles.MarkdownStyle;
import nu.bi.coreapp.styles.Style;
import nu.bi.coreapp.styles.Stylesheet;

/**
 * A TextView that shows markdown: setText(String) parses it and renders the tree into one
 * SpannableStringBuilder styled by the MarkdownStyle. Inline images start as placeholders and are
 * loaded one after the other by MarkdownImageLoader.
 */
public class MarkdownView extends AppCompatTextView {

  /**
   * Links that start with baseUrl (or "binu-") open inside the app; must not be null. It is the
   * home page's site.
   */
  public String baseUrl = homeSite();

  private MarkdownStyle mStyle;

  /** Picasso holds its targets weakly: the view keeps the image loaders of its text. */
  private ArrayList<MarkdownImageLoader> mLoaders;

  public MarkdownView(Context context) {
    super(context);
  }

  public MarkdownView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private static String homeSite() {
    BinuAppAttributes attrs = BinuActivity.getAppAttributes();
    Uri home = Uri.parse(attrs == null ? "" : attrs.bundle.getString("appNodeUrl", ""));
    return home.getHost() == null ? "binu-" : home.getScheme() + "://" + home.getEncodedAuthority() + "/";
  }

  public void setStyle(MarkdownStyle style) {
    mStyle = style;
  }

  /**
   * The style set by setStyle, else the stylesheet's "md default", else the built-in defaults.
   */
  public MarkdownStyle getStyle() {
    if (mStyle != null) {
      return mStyle;
    }
    Style style = Stylesheet.getStyle("md", "default", "default");
    return (style instanceof MarkdownStyle) ? (MarkdownStyle) style : new MarkdownStyle("default");
  }

  /**
   * Shows the markdown at once; its images fit the view's own width, so before the view is laid
   * out they wait for that layout, which renders the markdown again.
   */
  public void setText(final String markdown) {
    ArrayList<MarkdownImageLoader> loaders = mLoaders = new ArrayList<>();
    int maxWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
    SpannableStringBuilder ssb = render(MarkdownParser.parse(markdown == null ? "" : markdown),
        getStyle(), loaders, maxWidth);

    setMovementMethod(LinkMovementMethod.getInstance());
    setText(ssb);

    if (!loaders.isEmpty() && getWidth() == 0) {
      addOnLayoutChangeListener(new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
          removeOnLayoutChangeListener(this);
          post(() -> setText(markdown));
        }
      });
    } else if (!loaders.isEmpty()) {
      loaders.get(0).loadInto(this, ssb, loaders, 0);
    }
  }

  /**
   * The element's text with its children's, styled by style.apply over exactly that text.
   */
  private SpannableStringBuilder render(MarkdownElement element, MarkdownStyle style,
      ArrayList<MarkdownImageLoader> loaders, int maxWidth) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    MarkdownElement.Type type = element.getType();

    if (type == MarkdownElement.Type.IMAGE) {
      ColorDrawable placeHolder = new ColorDrawable(Color.LTGRAY);
      placeHolder.setBounds(0, 0, 1, 1);
      ImageSpan span = new ImageSpan(placeHolder);
      ssb.append("\uFFFC");
      ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      String src = element.getAttr("src");
      loaders.add(new MarkdownImageLoader(span, Uri.parse(src == null ? "" : src), maxWidth, 0));
    } else if (type == MarkdownElement.Type.HRULE) {
      ssb.append("\uFFFC");
    } else {
      if (type == MarkdownElement.Type.LIST_ITEM) {
        ssb.append(listPrefix(element));
      }
      String text = element.getText();
      if (text != null) {
        // Code and html blocks end with a newline that the block separator already gives
        if (element.isBlk() && text.endsWith("\n")) {
          text = text.substring(0, text.length() - 1);
        }
        ssb.append(text);
      }
      MarkdownElement prev = null;
      for (int i = 0; i < element.noOfChldn(); i++) {
        MarkdownElement child = element.getChld(i);
        SpannableStringBuilder childSsb = render(child, style, loaders, maxWidth);
        if (childSsb.length() == 0) {
          continue;
        }
        if (prev != null && (child.isBlk() || prev.isBlk())) {
          // Tight within lists, a blank line between other blocks
          boolean list = type == MarkdownElement.Type.LIST || type == MarkdownElement.Type.LIST_ITEM;
          ssb.append(list ? "\n" : "\n\n");
        }
        ssb.append(childSsb);
        prev = child;
      }
    }

    // The children's spans are set again after the element's own, so that inner styles (an
    // emphasis or link in a paragraph) take precedence over the outer ones. Empty text gets no
    // spans, since the style's exclusive spans can't have a zero length.
    if (ssb.length() == 0) {
      return ssb;
    }
    Object[] inner = ssb.getSpans(0, ssb.length(), Object.class);
    style.apply(ssb, element, null, baseUrl);
    for (Object span : inner) {
      int start = ssb.getSpanStart(span);
      int end = ssb.getSpanEnd(span);
      int flags = ssb.getSpanFlags(span);
      ssb.removeSpan(span);
      ssb.setSpan(span, start, end, flags);
    }
    return ssb;
  }

  /**
   * "• " or, in an ordered list, the item's number, indented by the list's nesting depth.
   */
  private static String listPrefix(MarkdownElement item) {
    MarkdownElement list = item.getParent();
    StringBuilder prefix = new StringBuilder();
    for (MarkdownElement e = list == null ? null : list.getParent(); e != null; e = e.getParent()) {
      if (e.getType() == MarkdownElement.Type.LIST) {
        prefix.append("    ");
      }
    }
    if (list != null && list.isOrdLs()) {
      int number = 1;
      while (number <= list.noOfChldn() && list.getChld(number - 1) != item) {
        number++;
      }
      return prefix.append(number).append(". ").toString();
    }
    return prefix.append("\u2022 ").toString();
  }
}
