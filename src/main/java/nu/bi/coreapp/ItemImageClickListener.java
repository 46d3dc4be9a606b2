/*
 * Click handler for item images that opens a ContentFragment for the image's click URL in
 * main_content, on the back stack. It passes the same showDefault, position -1 and overrideTitle
 * arguments as a content link.
 */
package nu.bi.coreapp;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class ItemImageClickListener implements View.OnClickListener {
  public final String url;
  public final ItemLayoutTask builder;

  public ItemImageClickListener(ItemLayoutTask builder, String url) {
    this.builder = builder;
    this.url = url;
  }

  public final void onClick(View it) {
    Fragment fragment = ContentFragment.newInstance(this.url);
    Bundle args = fragment.getArguments();
    args.putBoolean("showDefault", true);
    args.putInt("position", -1);
    BinuAppAttributes appAttr = BinuActivity.getAppAttributes();
    args.putBoolean("overrideTitle", (appAttr != null && appAttr.overrideTitle));
    // The fragment manager comes from the owning ItemLayoutTask's context, which must be a
    // BinuActivity.
    FragmentManager fm = ((BinuActivity)this.builder.context).getSupportFragmentManager();

    FragmentTransaction ft;

    ft = fm.beginTransaction();
    ft.replace(R.id.main_content, fragment).addToBackStack(null).commit();
  }
}
