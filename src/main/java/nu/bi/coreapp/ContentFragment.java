/*
 * The fragment returns an empty RecyclerView at once, then fetches the page XML on a background
 * thread, parses it with TreeBuilder and posts the result to the main thread. show sets the
 * action-bar title and passes the first list or cards element to showList. showList turns its item
 * children into ItemNodes and attaches a layout manager, a stylesheet style and an adapter. Fetch
 * and parse errors are only logged, which leaves the list empty.
 */
package nu.bi.coreapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.StringReader;
import java.util.ArrayList;

import nu.bi.binuproxy.http.Http;
import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.styles.Style;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;
import nu.bi.coreapp.treebuilder.TreeNode;

/**
 * A content page: fetched from its URL, parsed, and shown as a styled list (or card grid) of its
 * items. A page is <page title="…"> holding a <list style="…"> or <cards style="…"> of
 * <item style="…"> elements.
 */
public class ContentFragment extends Fragment {

  private static final String TAG = "ContentFragment";

  public RecyclerView recyclerView;

  /**
   * The URL travels in the arguments bundle, so it survives the system recreating the fragment.
   */
  public static ContentFragment newInstance(String url) {
    ContentFragment fragment = new ContentFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    recyclerView = new RecyclerView(inflater.getContext());
    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    String url = requireArguments().getString("url");
    Handler main = new Handler(Looper.getMainLooper());
    // Http.get blocks, so it must stay off the main thread. Views are touched only in the posted
    // show.
    new Thread(() -> {
      try {
        TreeNode page = new TreeBuilder().parseXML(new StringReader(Http.get(url)));
        // Posting to the main looper is required because show changes views and the action bar.
        main.post(() -> show((TagNode) page));
      } catch (Exception e) {
        Log.e(TAG, "loading " + url, e);
      }
    }).start();
    return recyclerView;
  }

  private void show(TagNode page) {
    // The fetch may finish after the fragment has been detached. Without this check,
    // requireActivity below would throw.
    if (!isAdded()) {
      return;
    }
    String title = page.getAttr("title");
    BinuAppAttributes attrs = BinuActivity.getAppAttributes();
    ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
    // An "overrideTitle" argument wins when present, but newInstance never sets one. So the app
    // attributes decide, and with no attributes the title is left unchanged.
    if (requireArguments().getBoolean("overrideTitle", attrs != null && attrs.overrideTitle)
        && title != null && actionBar != null) {
      actionBar.setTitle(title);
    }
    // Only the first LIST or CARDS child is shown. Later ones and other children are ignored, and
    // a page with neither shows nothing.
    for (TreeNode node = page.getChild(); node != null; node = node.getSibling()) {
      if (node instanceof TagNode
          && (((TagNode) node).mLabel == TagNode.Label.LIST || ((TagNode) node).mLabel == TagNode.Label.CARDS)) {
        showList((TagNode) node);
        return;
      }
    }
  }

  private void showList(TagNode list) {
    boolean cards = list.mLabel == TagNode.Label.CARDS;
    String name = list.getAttr("style");
    // A missing style attribute looks up the "default" name, so a plain <list> asks for
    // "list"/"default". The result may be null, which is handled below.
    Style style = Stylesheet.getStyle(cards ? "cards" : "list", name == null ? "default" : name, "default");
    ArrayList<ItemNode> items = new ArrayList<>();
    for (TreeNode node = list.getChild(); node != null; node = node.getSibling()) {
      // Non-item children are skipped, and item order is kept.
      if (node instanceof TagNode && ((TagNode) node).mLabel == TagNode.Label.ITEM) {
        items.add(new ItemNode((TagNode) node));
      }
    }
    // Cards start as a one-column grid, and lists as a vertical linear layout.
    RecyclerView.LayoutManager layoutManager = cards
        ? new GridLayoutManager(getContext(), 1) : new LinearLayoutManager(getContext());
    if (style != null) {
      style.apply(layoutManager);
      // The style is applied to the RecyclerView itself only for lists.
      if (!cards) {
        style.apply(recyclerView);
      }
    }
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(new RecyclerViewAdapter(items, style, cards));
  }
}
