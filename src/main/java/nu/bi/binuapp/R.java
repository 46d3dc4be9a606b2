package nu.bi.binuapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int fullScreen=2131034116;
    public static int includeDevMenu=2131034117;
    public static int locationPermission=2131034118;
    public static int showBanner=2131034120;
    public static int storagePermission=2131034121;
    public static int useDarkActionBarIcons=2131034122;
    public static int useHttpInterceptor=2131034123;
    public static int useOptTrace=2131034124;
    public static int useSplashScreen=2131034125;
  }

  public static final class color {
    private color() {}

    public static int accentColor=2131099673;
    public static int actionBarColor=2131099676;
    public static int colorAccent=2131099703;
    public static int colorPrimary=2131099704;
    public static int colorPrimaryDark=2131099705;
    public static int ic_launcher_background=2131099759;
    public static int statusBarColor=2131100432;
  }

  public static final class drawable {
    private drawable() {}

    public static int binu_icon=2131230846;
    public static int binu_round_icon=2131230847;
    public static int binu_splash=2131230848;
    public static int ic_launcher_foreground=2131230882;
  }

  public static final class integer {
    private integer() {}

    public static int binuAppId=2131361795;
    public static int bookmarkLimit=2131361796;
    public static int buildId=2131361798;
    public static int maxAppId=2131361846;
    public static int splashScreenDelayMillis=2131361871;
    public static int testAppId=2131361873;
    public static int testWrapAppId=2131361874;
    public static int testWrapAppId1=2131361875;
    public static int wrapAppId=2131361879;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=2131689472;
    public static int ic_launcher_foreground=2131689473;
    public static int ic_launcher_round=2131689474;
  }

  public static final class string {
    private string() {}

    public static int appSuffix=2131886115;
    public static int binu_img_optimizer_str=2131886126;
    public static int channel=2131886153;
    public static int config_domain_pfx=2131886158;
    public static int entryPointHosting=2131886176;
    public static int homeUrl=2131886187;
    public static int iconUrl=2131886188;
    public static int label=2131886192;
    public static int maxUrl=2131886231;
    public static int menu_bookmark_title=2131886232;
    public static int onBoardingUrl=2131886300;
    public static int productCode=2131886308;
    public static int proxyConfigDomain=2131886309;
    public static int splashUrl=2131886320;
    public static int testUrl=2131886324;
    public static int testWrapUrl=2131886325;
    public static int wrapUrl=2131886331;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=2131951627;
    public static int AppTheme_Dark=2131951632;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_configuration=2132082689;
  }
}
