package nu.bi.coreapp;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import nu.bi.binuproxy.BinuProxy;

public class Util {

  /**
   * The network status that BinuActivity's network listener last reported.
   */
  public static BinuProxy.NetStatus netStatus = BinuProxy.NetStatus.UNKNOWN;

  public static int dpToPixel(float dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int generateViewId() {
    return View.generateViewId();
  }

  /**
   * The raw resource as UTF-8 text, or "" when it can't be read.
   */
  public static String readRawFile(Context ctx, int resId) {
    try (InputStream is = ctx.getResources().openRawResource(resId)) {
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException | Resources.NotFoundException e) {
      return "";
    }
  }

  /**
   * Asks whether to leave the free zone: "Continue" calls onContinue, "Exit" calls onExit.
   */
  public static void showExitDialog(Context ctx, String message, ContinueLoadListener onContinue, ExitLoadListener onExit) {
    new AlertDialog.Builder(ctx)
        .setMessage(message)
        .setPositiveButton(R.string.exit_dialog_continue, onContinue)
        .setNegativeButton(R.string.exit_dialog_exit, onExit)
        .show();
  }
}
