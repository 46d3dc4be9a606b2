/*
 * Builds the child views of one list item: for each element of an ItemNode, in order, it inflates
 * an image, markdown or BinuWebView view and adds it to the holder's item layout. Until that
 * layout has a width, the task reposts holder.layoutTask every 10 ms instead. In a RelativeLayout
 * each new view is placed to the right of the previous one. Elements with a positive weight take a
 * share of the layout width equal to weight over totalWeight. Labels other than IMG, MD and
 * WEBVIEW are skipped.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.WebviewNode;
import nu.bi.coreapp.treebuilder.TagNode;

public final class ItemLayoutTask implements Runnable {
  public final RecyclerViewAdapter.ItemHolder holder;
  public final ItemNode itemNode;
  public final LayoutInflater inflater;
  public final Context context;
  public final int totalWeight;

  public ItemLayoutTask(RecyclerViewAdapter.ItemHolder holder, ItemNode itemNode, LayoutInflater inflater, Context context, int totalWeight)
  {
    this.holder = holder;
    this.itemNode = itemNode;
    this.inflater = inflater;
    this.context = context;
    this.totalWeight = totalWeight;

  }

  public final void run() {
    // Id of the last view added; -1 means none yet, so the first view gets no RIGHT_OF rule.
    int lastId = -1;

    if (holder.itemLayout.getWidth() == 0) {
      // Wait for layout
      (new Handler()).postDelayed(holder.layoutTask, 10);
    } else {
      ArrayList<TagNode> elements = itemNode.getElements();

      TagNode elem;
      Iterator<TagNode> i = elements.iterator();
      while (i.hasNext()) {
        elem = i.next();
        switch (elem.mLabel) {
          case IMG:
            ImageNode in = (ImageNode) elem;
            // Inflated with the item layout as parent but not attached, so it gets that layout's
            // params and is added only after sizing.
            ImageView iv = (ImageView) inflater.inflate(R.layout.item_image, holder.itemLayout, false);

            iv.setId(Util.generateViewId());
            String url = in.getClickUrl();
            // Only images with a click URL react to taps.
            iv.setClickable(url != null);
            if (iv.isClickable()) {
              ItemImageClickListener l = new ItemImageClickListener(this, url);
              iv.setOnClickListener(l);
            }

            DisplayMetrics dm = iv.getContext().getResources().getDisplayMetrics();
            int width = iv.getLayoutParams().width;
            int height = iv.getLayoutParams().height;


            if (holder.itemLayout instanceof RelativeLayout) {

              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();

              if (lastId >= 0) {
                params.addRule(RelativeLayout.RIGHT_OF, lastId);
              }

              // Unweighted images keep their inflated size, with a 6 dp gap on the right.
              if (in.getWeight() <= 0) {

                params.setMargins(0, 0, Util.dpToPixel(6), 0);
                iv.measure(View.MeasureSpec.makeMeasureSpec(iv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(iv.getHeight(), View.MeasureSpec.EXACTLY));
                Math.round(Math.max(width, iv.getWidth()) / dm.density);

                height = iv.getMeasuredHeight();

              } else {
                // Integer share of the layout width: 1000 px with weight 1 out of a totalWeight of
                // 4 gives 250 px. totalWeight must be positive whenever any weight is.
                width = holder.itemLayout.getWidth() * in.getWeight() / totalWeight ;

                height = iv.getMeasuredHeight();

                iv.getLayoutParams().width = width;
              }

            } else {
              // Outside a RelativeLayout, images in a LinearLayout or CardView fill the width and
              // are requested at the screen width minus 10 px; other layouts keep the inflated
              // width.
              if (holder.itemLayout instanceof LinearLayout || holder.itemLayout instanceof CardView) {
                iv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                width = Constants.mConfig.mScreenWidth - 10;
              }
            }


            ImageLoader imageLoader = new ImageLoader();
            imageLoader.tag("listImg");
            // The width chosen above is the size handed to the loader.
            imageLoader.download(iv, in, width, 0);

            holder.itemLayout.addView(iv);
            lastId = iv.getId();
            break;

          case MD:
            MarkdownNode mn = (MarkdownNode) elem;
            MarkdownView mdv = (MarkdownView)inflater.inflate(R.layout.item_markdown, holder.itemLayout, false);

            mdv.setStyle(mn.getStyle());
            mdv.setText(mn.getText());
            mdv.getStyle().apply(mdv);
            mdv.setId(Util.generateViewId());

            if (holder.itemLayout instanceof RelativeLayout) {
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mdv.getLayoutParams();

              if (lastId >= 0) {
                params.addRule(RelativeLayout.RIGHT_OF, lastId);
              }
              // Unweighted markdown gets a 12 dp gap on the left, away from the previous view.
              if (mn.getWeight() <= 0) {
                params.setMargins(Util.dpToPixel(12), 0, 0, 0);
              } else {
                // Margins come off the share: 1000 px at weight 2 out of 4, with 10 px of inflated
                // margins, leaves 490 px.
                width = holder.itemLayout.getWidth() * mn.getWeight() / totalWeight;
                width -= params.leftMargin;
                width -= params.rightMargin;
                params.width = width;
              }
            }

            holder.itemLayout.addView(mdv);
            lastId = mdv.getId();
            break;

          case WEBVIEW:
            WebviewNode wn = (WebviewNode) elem;
            BinuWebView bwv = (BinuWebView) inflater.inflate(R.layout.item_webview, holder.itemLayout, false);
            bwv.setId(Util.generateViewId());

            // The web view starts loading from its node before it is attached to the layout.
            bwv.setData(wn);

            holder.itemLayout.addView(bwv);
            lastId = bwv.getId();
            break;
        } // switch
      } // while
    }
  }
}
