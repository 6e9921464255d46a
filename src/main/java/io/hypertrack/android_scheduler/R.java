package io.hypertrack.android_scheduler;

public final class R {
  private R() {}

  public static final class layout {
    public static final int notification_action = 0x7f0c0053;
    public static final int notification_action_tombstone = 0x7f0c0054;
    public static final int notification_media_action = 0x7f0c0055;
    public static final int notification_media_cancel_action = 0x7f0c0056;
    public static final int notification_template_big_media = 0x7f0c0057;
    public static final int notification_template_big_media_custom = 0x7f0c0058;
    public static final int notification_template_big_media_narrow = 0x7f0c0059;
    public static final int notification_template_big_media_narrow_custom = 0x7f0c005a;
    public static final int notification_template_custom_big = 0x7f0c005b;
    public static final int notification_template_icon_group = 0x7f0c005c;
    public static final int notification_template_lines_media = 0x7f0c005d;
    public static final int notification_template_media = 0x7f0c005e;
    public static final int notification_template_media_custom = 0x7f0c005f;
    public static final int notification_template_part_chronometer = 0x7f0c0060;
    public static final int notification_template_part_time = 0x7f0c0061;

    private layout() {}
  }

  public static final class id {
    public static final int action0 = 0x7f090006;
    public static final int action_container = 0x7f09000e;
    public static final int action_divider = 0x7f090010;
    public static final int action_image = 0x7f090011;
    public static final int action_text = 0x7f090018;
    public static final int actions = 0x7f090019;
    public static final int adjust_height = 0x7f09001c;
    public static final int adjust_width = 0x7f09001d;
    public static final int async = 0x7f090021;
    public static final int auto = 0x7f090022;
    public static final int blocking = 0x7f090026;
    public static final int cancel_action = 0x7f090036;
    public static final int chronometer = 0x7f09003c;
    public static final int dark = 0x7f09004a;
    public static final int end_padder = 0x7f09005b;
    public static final int forever = 0x7f090074;
    public static final int icon = 0x7f09007f;
    public static final int icon_group = 0x7f090080;
    public static final int icon_only = 0x7f090081;
    public static final int info = 0x7f090089;
    public static final int italic = 0x7f09008b;
    public static final int light = 0x7f09009c;
    public static final int line1 = 0x7f09009d;
    public static final int line3 = 0x7f09009e;
    public static final int media_actions = 0x7f0900ba;
    public static final int none = 0x7f0900cb;
    public static final int normal = 0x7f0900cc;
    public static final int notification_background = 0x7f0900cd;
    public static final int notification_main_column = 0x7f0900ce;
    public static final int notification_main_column_container = 0x7f0900cf;
    public static final int right_icon = 0x7f0900f7;
    public static final int right_side = 0x7f0900f8;
    public static final int standard = 0x7f090122;
    public static final int status_bar_latest_event_content = 0x7f090124;
    public static final int text = 0x7f09012e;
    public static final int text2 = 0x7f09012f;
    public static final int time = 0x7f090149;
    public static final int title = 0x7f09014a;
    public static final int wide = 0x7f09017b;

    private id() {}
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f08006a;
    public static final int common_google_signin_btn_icon_dark = 0x7f08006b;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f08006c;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f08006d;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f08006e;
    public static final int common_google_signin_btn_icon_disabled = 0x7f08006f;
    public static final int common_google_signin_btn_icon_light = 0x7f080070;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080071;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080072;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080073;
    public static final int common_google_signin_btn_text_dark = 0x7f080074;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f080075;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f080076;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f080077;
    public static final int common_google_signin_btn_text_disabled = 0x7f080078;
    public static final int common_google_signin_btn_text_light = 0x7f080079;
    public static final int common_google_signin_btn_text_light_focused = 0x7f08007a;
    public static final int common_google_signin_btn_text_light_normal = 0x7f08007b;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f08007c;
    public static final int googleg_disabled_color_18 = 0x7f080086;
    public static final int googleg_standard_color_18 = 0x7f080087;
    public static final int notification_action_background = 0x7f0800cf;
    public static final int notification_bg = 0x7f0800d0;
    public static final int notification_bg_low = 0x7f0800d1;
    public static final int notification_bg_low_normal = 0x7f0800d2;
    public static final int notification_bg_low_pressed = 0x7f0800d3;
    public static final int notification_bg_normal = 0x7f0800d4;
    public static final int notification_bg_normal_pressed = 0x7f0800d5;
    public static final int notification_icon_background = 0x7f0800d6;
    public static final int notification_template_icon_bg = 0x7f0800d7;
    public static final int notification_template_icon_low_bg = 0x7f0800d8;
    public static final int notification_tile_bg = 0x7f0800d9;
    public static final int notify_panel_notification_icon_bg = 0x7f0800da;

    private drawable() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f070056;
    public static final int compat_button_inset_vertical_material = 0x7f070057;
    public static final int compat_button_padding_horizontal_material = 0x7f070058;
    public static final int compat_button_padding_vertical_material = 0x7f070059;
    public static final int compat_control_corner_material = 0x7f07005a;
    public static final int notification_action_icon_size = 0x7f0700f6;
    public static final int notification_action_text_size = 0x7f0700f7;
    public static final int notification_big_circle_margin = 0x7f0700f8;
    public static final int notification_content_margin_start = 0x7f0700f9;
    public static final int notification_large_icon_height = 0x7f0700fa;
    public static final int notification_large_icon_width = 0x7f0700fb;
    public static final int notification_main_column_padding_top = 0x7f0700fc;
    public static final int notification_media_narrow_margin = 0x7f0700fd;
    public static final int notification_right_icon_size = 0x7f0700fe;
    public static final int notification_right_side_padding_top = 0x7f0700ff;
    public static final int notification_small_icon_background_padding = 0x7f070100;
    public static final int notification_small_icon_size_as_large = 0x7f070101;
    public static final int notification_subtext_size = 0x7f070102;
    public static final int notification_top_pad = 0x7f070103;
    public static final int notification_top_pad_large_text = 0x7f070104;

    private dimen() {}
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 0x7f06002e;
    public static final int common_google_signin_btn_text_dark_default = 0x7f06002f;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f060030;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f060031;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f060032;
    public static final int common_google_signin_btn_text_light = 0x7f060033;
    public static final int common_google_signin_btn_text_light_default = 0x7f060034;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f060035;
    public static final int common_google_signin_btn_text_light_focused = 0x7f060036;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f060037;
    public static final int common_google_signin_btn_tint = 0x7f060038;
    public static final int notification_action_color_filter = 0x7f060086;
    public static final int notification_icon_bg_color = 0x7f060087;
    public static final int notification_material_background_media_default_color = 0x7f060088;
    public static final int primary_text_default_material_dark = 0x7f0600a2;
    public static final int ripple_material_light = 0x7f0601ff;
    public static final int secondary_text_default_material_dark = 0x7f060200;
    public static final int secondary_text_default_material_light = 0x7f060201;

    private color() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;

    private bool() {}
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 0x7f100030;
    public static final int common_google_play_services_enable_text = 0x7f100031;
    public static final int common_google_play_services_enable_title = 0x7f100032;
    public static final int common_google_play_services_install_button = 0x7f100033;
    public static final int common_google_play_services_install_text = 0x7f100034;
    public static final int common_google_play_services_install_title = 0x7f100035;
    public static final int common_google_play_services_notification_channel_name = 0x7f100036;
    public static final int common_google_play_services_notification_ticker = 0x7f100037;
    public static final int common_google_play_services_unknown_issue = 0x7f100038;
    public static final int common_google_play_services_unsupported_text = 0x7f100039;
    public static final int common_google_play_services_update_button = 0x7f10003a;
    public static final int common_google_play_services_update_text = 0x7f10003b;
    public static final int common_google_play_services_update_title = 0x7f10003c;
    public static final int common_google_play_services_updating_text = 0x7f10003d;
    public static final int common_google_play_services_wear_update_text = 0x7f10003e;
    public static final int common_open_on_phone = 0x7f10003f;
    public static final int common_signin_button_text = 0x7f100040;
    public static final int common_signin_button_text_long = 0x7f100041;
    public static final int gcm_fallback_notification_channel_label = 0x7f10004e;
    public static final int status_bar_notification_info_overflow = 0x7f10006f;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f110122;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f110123;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f110124;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110125;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110126;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f110127;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f110128;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f110129;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f11012a;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f11012b;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f1101d2;
    public static final int Widget_Compat_NotificationActionText = 0x7f1101d3;

    private style() {}
  }

  public static final class styleable {
    public static final int FontFamily_fontProviderAuthority = 0x00000000;
    public static final int FontFamily_fontProviderCerts = 0x00000001;
    public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
    public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
    public static final int FontFamily_fontProviderPackage = 0x00000004;
    public static final int FontFamily_fontProviderQuery = 0x00000005;
    public static final int[] FontFamily = {
      0x7f0400f2, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7
    };
    public static final int FontFamilyFont_android_font = 0x00000000;
    public static final int FontFamilyFont_android_fontStyle = 0x00000002;
    public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    public static final int FontFamilyFont_android_fontWeight = 0x00000001;
    public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
    public static final int FontFamilyFont_font = 0x00000005;
    public static final int FontFamilyFont_fontStyle = 0x00000006;
    public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
    public static final int FontFamilyFont_fontWeight = 0x00000008;
    public static final int FontFamilyFont_ttcIndex = 0x00000009;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400f0,
      0x7f0400f8, 0x7f0400f9, 0x7f0400fa, 0x7f040256
    };
    public static final int LoadingImageView_circleCrop = 0x00000000;
    public static final int LoadingImageView_imageAspectRatio = 0x00000001;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
    public static final int[] LoadingImageView = {
      0x7f040084, 0x7f040115, 0x7f040116
    };
    public static final int SignInButton_buttonSize = 0x00000000;
    public static final int SignInButton_colorScheme = 0x00000001;
    public static final int SignInButton_scopeUris = 0x00000002;
    public static final int[] SignInButton = {
      0x7f040058, 0x7f04009b, 0x7f0401d4
    };

    private styleable() {}
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f0a0004;
    public static final int google_play_services_version = 0x7f0a0008;
    public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

    private integer() {}
  }

  public static final class attr {
    public static final int buttonSize = 0x7f040058;
    public static final int circleCrop = 0x7f040084;
    public static final int colorScheme = 0x7f04009b;
    public static final int font = 0x7f0400f0;
    public static final int fontProviderAuthority = 0x7f0400f2;
    public static final int fontProviderCerts = 0x7f0400f3;
    public static final int fontProviderFetchStrategy = 0x7f0400f4;
    public static final int fontProviderFetchTimeout = 0x7f0400f5;
    public static final int fontProviderPackage = 0x7f0400f6;
    public static final int fontProviderQuery = 0x7f0400f7;
    public static final int fontStyle = 0x7f0400f8;
    public static final int fontWeight = 0x7f0400fa;
    public static final int imageAspectRatio = 0x7f040115;
    public static final int imageAspectRatioAdjust = 0x7f040116;
    public static final int scopeUris = 0x7f0401d4;

    private attr() {}
  }
}
