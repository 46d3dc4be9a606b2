/*
 * Starts MainActivity under Robolectric with PlatformStub.start given ports 8471 and 8472, which
 * the asserted URLs use. It checks the home page, opening a second page from an item image, and
 * MarkdownView spans with an image that loads after layout. Loads finish off the main thread, so
 * every check runs through settle. settle sleeps and advances the main looper until a condition
 * holds; find locates views by class in the page's RecyclerView.
 */
package nu.bi.coreapp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nu.bi.binuapp.MainActivity;
import nu.bi.binuproxy.BinuProxy;
import stubs.PlatformStub;
import nu.bi.coreapp.styles.HorizontalLineSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as a user starts it, with the platform stand-in serving the sample pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AppTest {

  private MainActivity activity;

  @Before
  public void start() throws Exception {
    PlatformStub.start(8471, 8472);
    // The proxy's receiver belongs to the application of an earlier test
    BinuProxy.networkReceiver = null;
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * At most 200 rounds: each sleeps 50 ms of real time and advances the looper clock 50 ms, so
   * delayed posts run too. The final assert turns a timeout into a failure.
   */
  static void settle(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertTrue(done.getAsBoolean());
  }

  private ContentFragment page() {
    Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    return (ContentFragment) f;
  }

  /**
   * Returns v if it is a T, otherwise the first match depth first in child order, or null. The
   * loop condition skips children for views that are not ViewGroups.
   */
  private static <T extends View> T find(View v, Class<T> type) {
    if (type.isInstance(v)) {
      return type.cast(v);
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T found = find(((ViewGroup) v).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private ImageView image() {
    return find(page().recyclerView, ImageView.class);
  }

  @Test
  public void startShowsTheHomePage() throws Exception {
    // The home page has two rows, and at least one ImageView must already have a drawable.
    settle(() -> page().recyclerView.getChildCount() == 2 && image() != null && image().getDrawable() != null);
    assertEquals("Home", activity.getSupportActionBar().getTitle());
    MarkdownView md = find(page().recyclerView, MarkdownView.class);
    assertTrue(md.getText().toString().startsWith("Welcome"));
    // The embedded web view is given the page URL from the home content.
    assertEquals("http://localhost:8471/pages/web.html",
        shadowOf(find(page().recyclerView, BinuWebView.class)).getLastLoadedUrl());
  }

  @Test
  public void tappingAnItemImageOpensItsPage() throws Exception {
    settle(() -> image() != null);
    image().performClick();
    // The new fragment's url argument names second.xml and its list shows one row.
    settle(() -> page().getArguments().getString("url").endsWith("second.xml")
        && page().recyclerView.getChildCount() == 1);
    // One back stack entry means the home page stays below the second page.
    assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    assertEquals("Second", activity.getSupportActionBar().getTitle());
    // A page of cards: the stylesheet's "cards default" sets two columns
    assertEquals(2, ((GridLayoutManager) page().recyclerView.getLayoutManager()).getSpanCount());
  }

  @Test
  public void markdownRendersItsElementsAndLoadsImages() throws Exception {
    MarkdownView md = new MarkdownView(activity);
    md.setText("# Head\n\nSome *em* and `code`\n\n---\n\n![dot](http://localhost:8471/images/dot.png)");
    Spanned text = (Spanned) md.getText();
    String s = text.toString();
    int head = s.indexOf("Head"), em = s.indexOf("em "), code = s.indexOf("code");
    // Spans are looked up over each word's range. last takes the final one getSpans returns, since
    // more than one StyleSpan or TypefaceSpan can cover it.
    assertEquals(24, text.getSpans(head, head + 4, AbsoluteSizeSpan.class)[0].getSize());
    assertEquals(android.graphics.Typeface.ITALIC, last(text.getSpans(em, em + 2, StyleSpan.class)).getStyle());
    assertEquals("monospace", last(text.getSpans(code, code + 4, TypefaceSpan.class)).getFamily());
    assertEquals(1, text.getSpans(0, s.length(), HorizontalLineSpan.class).length);
    // Its image waits for the layout, then fits the view, narrower than the screen
    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(md, new ViewGroup.LayoutParams(200, -2));
    settle(() -> ((Spanned) md.getText()).getSpans(0, md.getText().length(), ImageSpan.class)[0]
        .getDrawable() instanceof BitmapDrawable);
    ImageSpan image = ((Spanned) md.getText()).getSpans(0, md.getText().length(), ImageSpan.class)[0];
    // 200 is pixels, so the drawable's bounds must not exceed the view's laid-out width.
    assertTrue(image.getDrawable().getBounds().width() <= md.getWidth());
  }

  /**
   * Throws ArrayIndexOutOfBoundsException on an empty array, so a missing span fails the test
   * there.
   */
  private static <T> T last(T[] spans) {
    return spans[spans.length - 1];
  }
}
