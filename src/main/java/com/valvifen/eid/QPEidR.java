/*
 * Tables of integer Android resource identifiers, grouped into nested classes by resource kind in
 * the same shape as a generated R class, so views, strings, layouts and other resources can be
 * looked up by name. Every field is public static but not final, so these are not compile-time
 * constants: callers read the field at run time instead of having the value inlined, and the
 * values can be reassigned. Within each group the fields are listed by name, not by value. The
 * values are written as literals and nothing here loads or checks them against the package's
 * actual resources.
 */
package com.valvifen.eid;

public class QPEidR {
  /**
   * Four animation ids in push left or right, in or out pairs.
   */
  public static final class anim {
    public static int qihoo_pay_frame_activity_anim_push_left_in = 0x7f040000;
    public static int qihoo_pay_frame_activity_anim_push_left_out = 0x7f040001;
    public static int qihoo_pay_frame_activity_anim_push_right_in = 0x7f040002;
    public static int qihoo_pay_frame_activity_anim_push_right_out = 0x7f040003;
  }
  
  /**
   * Declares no attribute ids, so any reference to an attr field fails to compile.
   */
  public static final class attr {
  }
  
  /**
   * Fields are sorted by name, so values are not consecutive line to line; qp_wallet_bg_titlebar,
   * listed after the overlay entry, has a lower value than it.
   */
  public static final class color {
    public static int qp_wallet_bg_activity = 0x7f050007;
    public static int qp_wallet_bg_dialog_divider = 0x7f050006;
    public static int qp_wallet_bg_listitem_normal = 0x7f050009;
    public static int qp_wallet_bg_listitem_press = 0x7f05000a;
    public static int qp_wallet_bg_overlay_item = 0x7f050008;
    public static int qp_wallet_bg_titlebar = 0x7f050005;
    public static int qp_wallet_color_black = 0x7f050003;
    public static int qp_wallet_color_green = 0x7f050002;
    public static int qp_wallet_color_white = 0x7f050004;
    public static int qp_wallet_font_content = 0x7f05000f;
    public static int qp_wallet_font_edittext_inputhint = 0x7f05000e;
    public static int qp_wallet_font_edittext_title = 0x7f05000d;
    public static int qp_wallet_font_hint = 0x7f050011;
    public static int qp_wallet_font_tag = 0x7f050010;
    public static int qp_wallet_font_title = 0x7f05000c;
    public static int qp_wallet_font_titlebar = 0x7f05000b;
  }
  
  /**
   * Drawable ids for input backgrounds, selectors, checkbox states, dialog and result icons,
   * loading images and title bar buttons; some names start with edi and others with eid, and code
   * must use them exactly as written.
   */
  public static final class drawable {
    public static int bg_eid_input_focus = 0x7f020000;
    public static int bg_eid_input_normal = 0x7f020001;
    public static int edi_bg_captcha_disable = 0x7f020002;
    public static int edi_bg_captcha_enable = 0x7f020003;
    public static int edi_bg_captcha_selector = 0x7f020004;
    public static int edi_bg_eid_input_selector = 0x7f020005;
    public static int edi_btn_titlebar = 0x7f020006;
    public static int edi_icon_eid_checkbox_selector = 0x7f020007;
    public static int eid_img_card_error = 0x7f020008;
    public static int eid_img_nfc_scan = 0x7f020009;
    public static int eid_qihoo_pay_frame_img_loading_small_bar = 0x7f02000a;
    public static int eid_qihoo_pay_frame_img_loading_small_board = 0x7f02000b;
    public static int ic_launcher = 0x7f02000c;
    public static int icon_eid_checked = 0x7f02000d;
    public static int icon_eid_dialog_error = 0x7f02000e;
    public static int icon_eid_dialog_sms = 0x7f02000f;
    public static int icon_eid_trade_success = 0x7f020010;
    public static int icon_eid_unchecked = 0x7f020011;
    public static int qp_eid_btn_titlebar_back = 0x7f020013;
    public static int qp_eid_btn_titlebar_more = 0x7f020014;
    public static int qp_eid_btn_titlebar_press = 0x7f020015;
  }
  
  /**
   * View ids for the title bar, the mobile and captcha inputs, the checkboxes and the order and
   * trade detail rows; each value appears only once in this group.
   */
  public static final class id {
    public static int bt_captcha = 0x7f080019;
    public static int btn_title_back = 0x7f08001e;
    public static int cb_agree_eid = 0x7f08001c;
    public static int cb_remember_mobile = 0x7f08001b;
    public static int et_captcha = 0x7f08001a;
    public static int et_mobile = 0x7f080018;
    public static int iv_eid_trade_success = 0x7f080005;
    public static int ll_order_name = 0x7f080009;
    public static int ll_payment_mode = 0x7f080012;
    public static int ll_payment_status = 0x7f080015;
    public static int ll_title_custom = 0x7f080021;
    public static int ll_title_right = 0x7f080022;
    public static int ll_trade_no = 0x7f08000c;
    public static int ll_trade_time = 0x7f08000f;
    public static int titlebar = 0x7f080000;
    public static int titlebar_title = 0x7f08001d;
    public static int tv_eid_company_name = 0x7f080007;
    public static int tv_eid_order_amount = 0x7f080004;
    public static int tv_eid_order_amount_lab = 0x7f080003;
    public static int tv_eid_order_name = 0x7f080002;
    public static int tv_eid_order_name_lab = 0x7f080001;
    public static int tv_eid_trade_amount = 0x7f080008;
    public static int tv_eid_trade_success = 0x7f080006;
    public static int tv_order_name = 0x7f08000b;
    public static int tv_order_name_lab = 0x7f08000a;
    public static int tv_payment_mode = 0x7f080014;
    public static int tv_payment_mode_lab = 0x7f080013;
    public static int tv_payment_status = 0x7f080017;
    public static int tv_payment_status_lab = 0x7f080016;
    public static int tv_title_name = 0x7f080020;
    public static int tv_trade_no = 0x7f08000e;
    public static int tv_trade_no_lab = 0x7f08000d;
    public static int tv_trade_time = 0x7f080011;
    public static int tv_trade_time_lab = 0x7f080010;
    public static int view_title_back = 0x7f08001f;
  }
  
  /**
   * Five layout ids: card error dialog content, NFC scan screen, payment result screen, SMS
   * payment form and title bar.
   */
  public static final class layout {
    public static int eid_card_error_dialog_content = 0x7f030000;
    public static int eid_nfc_scan_activity = 0x7f030001;
    public static int eid_pay_result_activity = 0x7f030002;
    public static int eid_payment_sms = 0x7f030003;
    public static int eid_titlebar = 0x7f030004;
  }
  
  /**
   * String ids for payment labels, input hints, NFC prompts and wallet error messages; like the
   * other groups, they are sorted by name rather than by value.
   */
  public static final class string {
    public static int agree_eid_lab = 0x7f060083;
    public static int eid_nfc_scan_tip = 0x7f060077;
    public static int eid_nfc_scan_tip_paytext = 0x7f060078;
    public static int eid_order_amount = 0x7f060076;
    public static int eid_order_name = 0x7f060075;
    public static int eid_payment = 0x7f060073;
    public static int eid_payment_mode = 0x7f06007c;
    public static int eid_payment_status = 0x7f06007d;
    public static int eid_select_payment = 0x7f060074;
    public static int eid_special_life = 0x7f060079;
    public static int eid_trade_no = 0x7f06007a;
    public static int eid_trade_time = 0x7f06007b;
    public static int input_captcha_hint = 0x7f060081;
    public static int input_mobile_hint = 0x7f06007f;
    public static int is_loading = 0x7f060088;
    public static int nfc_error_tip = 0x7f06007e;
    public static int qp_wallet_error_account_invalid = 0x7f060084;
    public static int qp_wallet_error_data_invalid = 0x7f060086;
    public static int qp_wallet_error_sign_invalid = 0x7f060085;
    public static int qp_wallet_pay_failed = 0x7f060087;
    public static int remember_mobile_lab = 0x7f060082;
    public static int request_captcha = 0x7f060080;
  }
  
  /**
   * Single id for the custom dialog theme.
   */
  public static final class style {
    public static int QihooPayCustomDialogTheme = 0x7f070003;
  }
}
