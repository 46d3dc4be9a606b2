/*
 * Asks ImageOptimizer for an image URL sized for the view. The same call fills dim with the
 * dimensions to resize to. The image then loads through the shared Picasso, tagged when tag has
 * been called.
 */
package nu.bi.coreapp;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

import java.util.HashMap;

import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.http.Http;
import nu.bi.coreapp.layoutnodes.ImageNode;

/**
 * Loads an item's image through the image optimizer, sized for its view, with Picasso.
 */
public class ImageLoader {

  private String mTag;

  /**
   * The tag applies to every later download from this loader, so Picasso can pause or cancel those
   * requests as a group.
   */
  public void tag(String tag) {
    mTag = tag;
  }

  public void download(ImageView view, ImageNode node, int width, int height) {
    HashMap<String, Integer> dim = new HashMap<>();
    String url = ImageOptimizer.optimize(width, height, node.getSrc(), null, node.getImgOpt(), dim);
    // Http.init must have run before this, or mPicasso is null.
    RequestCreator request = Http.mPicasso.load(url);
    if (mTag != null) {
      request.tag(mTag);
    }
    // A positive "dw" resizes the image to dw by dh. Otherwise the image keeps its decoded size.
    if (dim.get("dw") > 0) {
      request.resize(dim.get("dw"), dim.get("dh"));
    }
    request.into(view);
  }
}
