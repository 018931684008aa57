package com.dalsatix.hicoincloud.android;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f060024;

    public static int ic_launcher_background = 0x7f060079;

    public static int purple_200 = 0x7f060107;

    public static int purple_500 = 0x7f060108;

    public static int purple_700 = 0x7f060109;

    public static int teal_200 = 0x7f060118;

    public static int teal_700 = 0x7f060119;

    public static int white = 0x7f06013b;

    private color() {}
  }

  public static final class drawable {
    public static int android12splash = 0x7f080056;

    public static int background = 0x7f08005b;

    public static int cp_bg_item_new_dialog = 0x7f080085;

    public static int ic_baseline_close_24 = 0x7f08009b;

    public static int ic_launcher_background = 0x7f0800a4;

    public static int ic_launcher_foreground = 0x7f0800a5;

    public static int ic_version = 0x7f0800aa;

    public static int launch_background = 0x7f0800ab;

    public static int splash = 0x7f080116;

    public static int splash_screen = 0x7f080117;

    private drawable() {}
  }

  public static final class id {
    public static int fl_container = 0x7f0900e4;

    public static int img_app_icon = 0x7f09011b;

    public static int recycler_view = 0x7f0901ce;

    public static int rv_app = 0x7f0901dd;

    public static int tv_app_name = 0x7f090269;

    public static int tv_cancel = 0x7f09026b;

    public static int tv_title = 0x7f090278;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0c001c;

    public static int activity_splash = 0x7f0c001f;

    public static int dialog_recycler = 0x7f0c0036;

    public static int item_share_dialog = 0x7f0c0045;

    public static int item_share_dialog_child = 0x7f0c0046;

    private layout() {}
  }

  public static final class mipmap {
    public static int app_logo = 0x7f0e0000;

    public static int app_logo_test = 0x7f0e0001;

    public static int ic_aboutus_logo = 0x7f0e0005;

    public static int ic_launcher = 0x7f0e0006;

    public static int ic_launcher_round = 0x7f0e0007;

    public static int ic_share_facebook = 0x7f0e0008;

    public static int ic_share_more = 0x7f0e0009;

    public static int ic_share_telegram = 0x7f0e000a;

    public static int ic_share_twitter = 0x7f0e000b;

    public static int splash_bg = 0x7f0e000c;

    public static int splash_text = 0x7f0e000d;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f110021;

    public static int hello_blank_fragment = 0x7f110073;

    public static int tips = 0x7f110109;

    public static int tips_not_support = 0x7f11010a;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 0x7f1200eb;

    public static int NormalTheme = 0x7f1200f6;

    public static int SplashStyle = 0x7f120151;

    public static int Theme_LorsaRix = 0x7f1201d2;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f140001;

    public static int network_config = 0x7f140006;

    private xml() {}
  }
}
