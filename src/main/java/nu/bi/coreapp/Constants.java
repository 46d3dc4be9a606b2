/*
 * One shared Config caching the system display width in pixels at class load.
 */
package nu.bi.coreapp;

import android.content.res.Resources;

public class Constants {

  public static final Config mConfig = new Config();

  public static class Config {
    public int mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
  }
}
