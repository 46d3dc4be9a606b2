/*
 * Opens a ContentFragment for the stored URL in main_content and adds it to the back stack. It
 * marks the fragment to show defaults with position -1 and passes the app's overrideTitle flag,
 * which is false when app attributes are missing.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class ContentLinkClickListener implements View.OnClickListener {
  public final String url;
  public final Context context;

  public ContentLinkClickListener(Context context, String url) {
    this.url = url;
    this.context = context;
  }

  public final void onClick(View view) {
    Fragment fragment = ContentFragment.newInstance(this.url);
    Bundle args = fragment.getArguments();
    if (args != null) {
      args.putBoolean("showDefault", true);
      args.putInt("position", -1);
      BinuAppAttributes appAttr = BinuActivity.getAppAttributes();
      args.putBoolean("overrideTitle", (appAttr != null && appAttr.overrideTitle));
    }
    // The context must be a BinuActivity, or the cast throws.
    FragmentManager fm = ((BinuActivity) this.context).getSupportFragmentManager();

    FragmentTransaction ft;

    ft = fm.beginTransaction();
    ft.replace(R.id.main_content, fragment).addToBackStack(null).commit();
  }
}
