package nu.bi.coreapp;

import android.content.DialogInterface;

/**
 * The exit dialog's "Exit": stays on the page, nothing loads.
 */
public class ExitLoadListener implements DialogInterface.OnClickListener {
  protected BinuWebView mView;

  public ExitLoadListener(BinuWebView view) {
    mView = view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
