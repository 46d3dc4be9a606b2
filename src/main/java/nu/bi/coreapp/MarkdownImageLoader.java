/*
 * A Picasso target that swaps a placeholder ImageSpan in shared markdown text for a downloaded
 * bitmap. Loaders for one text run in sequence: each successful load starts the loader at the next
 * index, and only the last one sets the finished text on the view and redraws it. A failed load
 * does nothing, so the later loaders in the list never start.
 */
package nu.bi.coreapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.http.Http;

public class MarkdownImageLoader implements Target {

  public MarkdownView view;
  public ImageSpan span;
  public Uri uri;
  public final int maxWidth;
  public SpannableStringBuilder text;
  public ArrayList<MarkdownImageLoader> loaders;
  public int index;

  public MarkdownImageLoader(ImageSpan placeHolder, Uri uri, int width, int height) {
    this.span = placeHolder;
    this.uri = uri;
    // Negative widths are clamped to 0; the height argument is not kept.
    this.maxWidth = Math.max(0, width);
  }

  public void loadInto(MarkdownView view, SpannableStringBuilder text, ArrayList<MarkdownImageLoader> loaders, int index) {

    this.view = view;
    this.text = text;
    this.loaders = loaders;
    this.index = index;
    HashMap<String, Integer> dimMap = new HashMap<>();
    String url = this.uri.toString();
    // ImageOptimizer rewrites the URL for maxWidth and the view's image option and also fills
    // dimMap; a positive dw there makes the load resize the image to dw by dh.
    this.uri = Uri.parse(ImageOptimizer.optimize(this.maxWidth, 0, url, this.view.getStyle().getImgOpt(), null, dimMap));

    if (dimMap.get("dw").intValue() > 0) {
      Http.mPicasso.load(this.uri).resize(dimMap.get("dw").intValue(), dimMap.get("dh").intValue()).into(this);
    } else {
      Http.mPicasso.load(this.uri).into(this);
    }
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    // Bounds are read before removeSpan, because after that call the old span no longer reports
    // them.
    int spanStart = this.text.getSpanStart(span);
    int spanEnd = this.text.getSpanEnd(span);
    ImageSpan newSpan = new ImageSpan(this.view.getContext(), bitmap);
    this.text.removeSpan(span);
    this.span = newSpan;
    this.text.setSpan(newSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    if (this.index < this.loaders.size() - 1) {
      MarkdownImageLoader next = this.loaders.get(this.index + 1);
      next.loadInto(this.view, this.text, this.loaders, this.index + 1);
      return;
    }
    this.view.setText(this.text);
    this.view.postInvalidate();
  }


  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {

  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {

  }



}
