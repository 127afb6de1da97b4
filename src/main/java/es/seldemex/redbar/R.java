package es.seldemex.redbar;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int icon_background = 0x7f05007c;

    public static final int mycolor = 0x7f05024f;

    public static final int purple_200 = 0x7f05025b;

    public static final int purple_500 = 0x7f05025c;

    public static final int purple_700 = 0x7f05025d;

    public static final int teal_200 = 0x7f05026b;

    public static final int teal_700 = 0x7f05026c;

    public static final int white = 0x7f050272;
  }

  public static final class drawable {
    private drawable() {}

    public static final int splash_background = 0x7f0700c6;
  }

  public static final class id {
    private id() {}

    public static final int splash = 0x7f0801a3;

    public static final int webview = 0x7f0801fa;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int icon = 0x7f0d0000;

    public static final int icon_foreground = 0x7f0d0001;

    public static final int icon_round = 0x7f0d0002;

    public static final int notif = 0x7f0d0003;

    public static final int splash = 0x7f0d0004;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int default_web_client_id = 0x7f10004e;

    public static final int facebook_app_id = 0x7f100053;

    public static final int facebook_client_token = 0x7f100054;

    public static final int fb_login_protocol_scheme = 0x7f100055;

    public static final int firebase_database_url = 0x7f100059;

    public static final int gcm_defaultSenderId = 0x7f10005a;

    public static final int google_api_key = 0x7f10005b;

    public static final int google_app_id = 0x7f10005c;

    public static final int google_crash_reporting_api_key = 0x7f10005d;

    public static final int google_storage_bucket = 0x7f10005e;

    public static final int notification_channel_description = 0x7f1000b3;

    public static final int project_id = 0x7f1000b9;
  }

  public static final class style {
    private style() {}

    public static final int SplashTheme = 0x7f110167;

    public static final int Theme_DemoAppPg = 0x7f1101f4;

    public static final int Theme_NoActionBar = 0x7f110244;
  }
}
