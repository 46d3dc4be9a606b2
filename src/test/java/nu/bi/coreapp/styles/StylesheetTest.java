/*
 * Parses one stylesheet string into the static Stylesheet tree. It fetches styles with
 * getStyle(type, name, fallback) and applies them to the views each type targets: text, lists,
 * grids, cards, web views and tabs. Stylesheet.root and styleCache are static, so each test clears
 * them before parsing its sheet. A second test shows the values used when the sheet has no entry
 * for a type.
 */
package nu.bi.coreapp.styles;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import nu.bi.coreapp.MarkdownView;
import nu.bi.coreapp.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StylesheetTest {

  /**
   * Assumes a ColorDrawable background; any other background throws ClassCastException.
   */
  private static int bg(ViewGroup v) {
    return ((ColorDrawable) v.getBackground()).getColor();
  }

  /**
   * Gives the view WRAP_CONTENT (-2) LinearLayout params, so getLayoutParams is not null when a
   * style sets height, as item does.
   */
  private static <V extends ViewGroup> V sized(V v) {
    v.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    return v;
  }

  @Test
  public void stylesCascadeAndApplyToTheirViews() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    Stylesheet.root = null;
    Stylesheet.styleCache.clear();
    // Rules are "type name { ... }". "type.name child" sets a child's style, such as h1 in md or
    // item in list, and "item.corner-radius" in cards reaches the cards' items.
    Stylesheet.parseStyleSheet("md default { color: #010101; text-align: center; } md.default h1 { font-size: 30; }"
        + " list default { background-color: #FF0000; } list.default item { background-color: #0000FF; padding: 2; }"
        + " cards default { columns: 3; item.corner-radius: 7; } item default { background-color: #123456; height: 40; }"
        + " webview default { disable-js: 1; } tabs default { selected-color: #00FF00; indicator-height: 3; }");

    // md: a missing name falls back to default
    MarkdownStyle md = (MarkdownStyle) Stylesheet.getStyle("md", "missing", "default");
    MarkdownView mdv = new MarkdownView(a);
    mdv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    md.apply(mdv);
    assertEquals(0xFF010101, mdv.getCurrentTextColor());
    // text-align: center gives horizontal centring with top gravity.
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, mdv.getGravity());
    // The nested h1 rule is stored by tag in textStyles rather than applied to the view.
    assertEquals(30, md.textStyles.get("h1").fontSize);

    Style list = Stylesheet.getStyle("list", "default", "default");
    RecyclerView rv = sized(new RecyclerView(a));
    // The same list style acts by view class: the RecyclerView gets red and one item decoration,
    // the row gets the item rule's blue and 2 dp padding.
    list.apply(rv);
    FrameLayout row = sized(new FrameLayout(a));
    list.apply(row);
    assertEquals(Color.RED, bg(rv));
    assertEquals(1, rv.getItemDecorationCount());
    assertEquals(Color.BLUE, bg(row));
    assertEquals(Util.dpToPixel(2), row.getPaddingLeft());

    Style cards = Stylesheet.getStyle("cards", "default", "default");
    GridLayoutManager grid = new GridLayoutManager(a, 1);
    // The cards style sets the span count on a GridLayoutManager and the corner radius on a
    // CardView.
    cards.apply(grid);
    CardView card = sized(new CardView(a));
    cards.apply(card);
    assertEquals(3, grid.getSpanCount());
    assertEquals(7f, card.getRadius(), 0);

    LinearLayout item = sized(new LinearLayout(a));
    Stylesheet.getStyle("item", "default", "default").apply(item);
    assertEquals(0xFF123456, bg(item));
    // Sizes in the sheet are dp: height 40 becomes dpToPixel(40).
    assertEquals(Util.dpToPixel(40), item.getLayoutParams().height);

    WebView web = new WebView(a);
    Stylesheet.getStyle("webview", "default", "default").apply(web);
    assertFalse(web.getSettings().getJavaScriptEnabled());

    TabLayout tabs = sized(new TabLayout(a));
    tabs.addTab(tabs.newTab().setText("t"));
    Stylesheet.getStyle("tabs", "default", "default").apply(tabs);
    // selected-color sets the tab text colour for the selected state.
    assertEquals(Color.GREEN, tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
  }

  @Test
  public void stylesWithoutAttributesKeepTheirDefaults() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    Stylesheet.root = null;
    Stylesheet.styleCache.clear();
    Stylesheet.parseStyleSheet("item default { height: 40; }");

    CardView card = sized(new CardView(a));
    // Only item is defined, yet getStyle returns cards and list styles: the card gets radius 4 and
    // the row no padding.
    Stylesheet.getStyle("cards", "default", "default").apply(card);
    assertEquals(4f, card.getRadius(), 0);
    FrameLayout row = sized(new FrameLayout(a));
    Stylesheet.getStyle("list", "default", "default").apply(row);
    assertEquals(0, row.getPaddingLeft());

    // A paragraph takes the view's own size and colour; code text is visible
    MarkdownView mdv = new MarkdownView(a);
    mdv.setText("Plain `code`");
    Spanned text = (Spanned) mdv.getText();
    // "Plain `code`" renders as "Plain code": "Plain" has no size or colour span, and "code" at 6
    // to 10 gets a black one.
    assertEquals(0, text.getSpans(0, 5, AbsoluteSizeSpan.class).length);
    assertEquals(0, text.getSpans(0, 5, ForegroundColorSpan.class).length);
    assertEquals(Color.BLACK, text.getSpans(6, 10, ForegroundColorSpan.class)[0].getForegroundColor());
  }
}
