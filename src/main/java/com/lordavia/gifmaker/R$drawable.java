/*
 * Maps each drawable resource name to the integer ID that Android resource calls such as
 * Resources.getDrawable or ImageView.setImageResource expect, with one public static final int per
 * drawable. Every value shares the upper 16 bits 0x7f07. That follows Android's package-type-entry
 * layout: 0x7f is the application's own package, the next byte is the resource type, and only the
 * low 16 bits differ from one name to the next. The class holds no state and has no methods. Its
 * one contract is that each number equals the entry for that name in the resource table packaged
 * with the app; otherwise a lookup returns another drawable or fails with
 * Resources.NotFoundException.
 */
package com.lordavia.gifmaker;

/**
 * The class is final and has only static members, so it serves as a namespace for constants and is
 * not meant to be instantiated or subclassed. Every field is a static final int with a constant
 * initializer, so Java inlines the value into each class that reads it when that class is
 * compiled. A number changed here reaches callers only after they are recompiled, and a stale
 * inlined copy would point at a different drawable or at none.
 */
public final class R$drawable {
  /**
   * This is the lowest ID in the class: 0x7f070006 splits into package 0x7f, type 0x07 and entry
   * 0x0006. Because the entries start at 0x0006 rather than zero, no code should work out an ID by
   * counting a name's position in this list.
   */
  public static final int __picker_ic_broken_image_black_48dp = 0x7f070006;
  public static final int __picker_ic_photo_black_48dp = 0x7f070007;
  /**
   * The abc_ prefixed names run from entry 0x0008 here to 0x005d at abc_vector_test, which is 0x5d
   * - 0x08 + 1 = 86 consecutive IDs. Lookup keys on the number alone; the field name matters only
   * to source code that refers to it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070008;
  public static final int abc_action_bar_item_background_material = 0x7f070009;
  public static final int abc_btn_borderless_material = 0x7f07000a;
  public static final int abc_btn_check_material = 0x7f07000b;
  public static final int abc_btn_check_material_anim = 0x7f07000c;
  /**
   * Neighbouring values such as 0x7f07000d and 0x7f07000e identify two separate drawables.
   * Stepping from one ID to another by adding or subtracting is valid only for this exact
   * ordering, so refer to each frame or state by its own constant.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000d;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000e;
  public static final int abc_btn_colored_material = 0x7f07000f;
  public static final int abc_btn_default_mtrl_shape = 0x7f070010;
  public static final int abc_btn_radio_material = 0x7f070011;
  public static final int abc_btn_radio_material_anim = 0x7f070012;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070013;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070014;
  /**
   * These two switch entries, 0x7f070015 and 0x7f070016, are adjacent IDs. Nothing in the numbers
   * ties them together beyond that adjacency.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070015;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070016;
  public static final int abc_cab_background_internal_bg = 0x7f070017;
  public static final int abc_cab_background_top_material = 0x7f070018;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070019;
  public static final int abc_control_background_material = 0x7f07001a;
  public static final int abc_dialog_material_background = 0x7f07001b;
  public static final int abc_edit_text_material = 0x7f07001c;
  public static final int abc_ic_ab_back_material = 0x7f07001d;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001e;
  public static final int abc_ic_clear_material = 0x7f07001f;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070020;
  public static final int abc_ic_go_search_api_material = 0x7f070021;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070022;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070023;
  public static final int abc_ic_menu_overflow_material = 0x7f070024;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070025;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070026;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070027;
  public static final int abc_ic_search_api_material = 0x7f070028;
  public static final int abc_ic_star_black_16dp = 0x7f070029;
  public static final int abc_ic_star_black_36dp = 0x7f07002a;
  public static final int abc_ic_star_black_48dp = 0x7f07002b;
  public static final int abc_ic_star_half_black_16dp = 0x7f07002c;
  public static final int abc_ic_star_half_black_36dp = 0x7f07002d;
  public static final int abc_ic_star_half_black_48dp = 0x7f07002e;
  public static final int abc_ic_voice_search_api_material = 0x7f07002f;
  public static final int abc_item_background_holo_dark = 0x7f070030;
  public static final int abc_item_background_holo_light = 0x7f070031;
  public static final int abc_list_divider_material = 0x7f070032;
  public static final int abc_list_divider_mtrl_alpha = 0x7f070033;
  public static final int abc_list_focused_holo = 0x7f070034;
  public static final int abc_list_longpressed_holo = 0x7f070035;
  public static final int abc_list_pressed_holo_dark = 0x7f070036;
  public static final int abc_list_pressed_holo_light = 0x7f070037;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070038;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070039;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f07003a;
  public static final int abc_list_selector_disabled_holo_light = 0x7f07003b;
  public static final int abc_list_selector_holo_dark = 0x7f07003c;
  public static final int abc_list_selector_holo_light = 0x7f07003d;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003e;
  public static final int abc_popup_background_mtrl_mult = 0x7f07003f;
  public static final int abc_ratingbar_indicator_material = 0x7f070040;
  public static final int abc_ratingbar_material = 0x7f070041;
  public static final int abc_ratingbar_small_material = 0x7f070042;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070043;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070044;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070045;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070046;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070047;
  public static final int abc_seekbar_thumb_material = 0x7f070048;
  public static final int abc_seekbar_tick_mark_material = 0x7f070049;
  public static final int abc_seekbar_track_material = 0x7f07004a;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f07004b;
  public static final int abc_spinner_textfield_background_material = 0x7f07004c;
  public static final int abc_switch_thumb_material = 0x7f07004d;
  public static final int abc_switch_track_mtrl_alpha = 0x7f07004e;
  public static final int abc_tab_indicator_material = 0x7f07004f;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070050;
  public static final int abc_text_cursor_material = 0x7f070051;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070052;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f070053;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070054;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070055;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070056;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070057;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070058;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070059;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07005a;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07005b;
  public static final int abc_textfield_search_material = 0x7f07005c;
  public static final int abc_vector_test = 0x7f07005d;
  /**
   * The IDs continue directly after the abc_ block: ad_icon takes 0x7f07005e, one past
   * abc_vector_test at 0x7f07005d.
   */
  public static final int ad_icon = 0x7f07005e;
  public static final int ad_icon_big = 0x7f07005f;
  public static final int ad_skip_background = 0x7f070060;
  public static final int add_img = 0x7f070061;
  public static final int adjust_speed = 0x7f070062;
  public static final int align_center = 0x7f070063;
  public static final int align_left = 0x7f070064;
  public static final int align_right = 0x7f070065;
  /**
   * The hide and show password entries are two distinct IDs, 0x7f070066 and 0x7f070067. Code that
   * toggles between them has to hold both constants rather than derive one from the other.
   */
  public static final int avd_hide_password = 0x7f070066;
  public static final int avd_show_password = 0x7f070067;
  public static final int back = 0x7f070068;
  public static final int bannerword = 0x7f070069;
  public static final int bg_networkpic = 0x7f07006a;
  public static final int bottom_dialog_bg = 0x7f07006b;
  public static final int bottom_dialog_window_bg = 0x7f07006c;
  public static final int btn_bg_download = 0x7f07006d;
  public static final int btn_bg_selector = 0x7f07006e;
  public static final int btn_bg_selector_light = 0x7f07006f;
  public static final int btn_bg_selector_no_corner = 0x7f070070;
  public static final int btn_checkbox_checked_mtrl = 0x7f070071;
  /**
   * Each checked-to-unchecked or unchecked-to-checked transition has its own ID, separate from the
   * static checked and unchecked states around it. A caller that wants the animated form must pass
   * that exact constant.
   */
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070072;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070073;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070074;
  public static final int btn_radio_off_mtrl = 0x7f070075;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070076;
  public static final int btn_radio_on_mtrl = 0x7f070077;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070078;
  public static final int check_background_selector = 0x7f070079;
  public static final int check_background_selector_left = 0x7f07007a;
  public static final int check_background_selector_right = 0x7f07007b;
  public static final int check_box = 0x7f07007c;
  public static final int check_box_outline_blank = 0x7f07007d;
  public static final int checkbox_selector = 0x7f07007e;
  public static final int choose_frame = 0x7f07007f;
  public static final int choose_gif = 0x7f070080;
  public static final int choose_img = 0x7f070081;
  public static final int choose_video = 0x7f070082;
  public static final int circle_color_bg = 0x7f070083;
  public static final int circle_progressbar = 0x7f070084;
  public static final int clear = 0x7f070085;
  public static final int compress_gif = 0x7f070086;
  public static final int crop_image_menu_crop = 0x7f070087;
  public static final int crop_image_menu_rotate_left = 0x7f070088;
  public static final int crop_image_menu_rotate_right = 0x7f070089;
  /**
   * The design_ block covers entries 0x008a to 0x008f, six IDs in a row, ending at
   * design_snackbar_background.
   */
  public static final int design_bottom_navigation_item_background = 0x7f07008a;
  public static final int design_fab_background = 0x7f07008b;
  public static final int design_ic_visibility = 0x7f07008c;
  public static final int design_ic_visibility_off = 0x7f07008d;
  public static final int design_password_eye = 0x7f07008e;
  public static final int design_snackbar_background = 0x7f07008f;
  public static final int download = 0x7f070090;
  public static final int edit_text_background = 0x7f070091;
  public static final int eraser = 0x7f070092;
  public static final int eye_selector = 0x7f070093;
  public static final int floatball_anim = 0x7f070094;
  /**
   * The gdt_ names fill entries 0x0095 through 0x00a9, that is 0xa9 - 0x95 + 1 = 21 IDs. Names are
   * kept exactly as they stand, and each one is an independent entry.
   */
  public static final int gdt_ic_back = 0x7f070095;
  public static final int gdt_ic_banner_close = 0x7f070096;
  public static final int gdt_ic_browse = 0x7f070097;
  public static final int gdt_ic_download = 0x7f070098;
  public static final int gdt_ic_enter_fullscreen = 0x7f070099;
  public static final int gdt_ic_exit_fullscreen = 0x7f07009a;
  public static final int gdt_ic_express_back_to_port = 0x7f07009b;
  public static final int gdt_ic_express_close = 0x7f07009c;
  public static final int gdt_ic_express_enter_fullscreen = 0x7f07009d;
  public static final int gdt_ic_express_pause = 0x7f07009e;
  public static final int gdt_ic_express_play = 0x7f07009f;
  public static final int gdt_ic_express_volume_off = 0x7f0700a0;
  public static final int gdt_ic_express_volume_on = 0x7f0700a1;
  public static final int gdt_ic_pause = 0x7f0700a2;
  public static final int gdt_ic_play = 0x7f0700a3;
  public static final int gdt_ic_progress_thumb_normal = 0x7f0700a4;
  public static final int gdt_ic_replay = 0x7f0700a5;
  public static final int gdt_ic_seekbar_background = 0x7f0700a6;
  public static final int gdt_ic_seekbar_progress = 0x7f0700a7;
  public static final int gdt_ic_volume_off = 0x7f0700a8;
  public static final int gdt_ic_volume_on = 0x7f0700a9;
  public static final int genuine_btn_bg_selector = 0x7f0700aa;
  public static final int gif_pause = 0x7f0700ab;
  public static final int gif_player = 0x7f0700ac;
  public static final int horizontal_divider = 0x7f0700ad;
  /**
   * The ic_ block spans 0x00ae to 0x00e5, 56 consecutive IDs. Some of these names overlap closely
   * with the icon_ block that follows, yet each name keeps its own number.
   */
  public static final int ic_ad = 0x7f0700ae;
  public static final int ic_add = 0x7f0700af;
  public static final int ic_back = 0x7f0700b0;
  public static final int ic_cancel = 0x7f0700b1;
  public static final int ic_check_checked = 0x7f0700b2;
  public static final int ic_check_normal = 0x7f0700b3;
  public static final int ic_check_pressed = 0x7f0700b4;
  public static final int ic_check_pressed_gray = 0x7f0700b5;
  public static final int ic_checkbox = 0x7f0700b6;
  public static final int ic_clear = 0x7f0700b7;
  public static final int ic_close_eye = 0x7f0700b8;
  public static final int ic_delete = 0x7f0700b9;
  public static final int ic_download = 0x7f0700ba;
  public static final int ic_draw = 0x7f0700bb;
  public static final int ic_edit_black = 0x7f0700bc;
  public static final int ic_edit_photo = 0x7f0700bd;
  public static final int ic_eraser = 0x7f0700be;
  public static final int ic_feedback = 0x7f0700bf;
  public static final int ic_float_cachering = 0x7f0700c0;
  public static final int ic_floatball = 0x7f0700c1;
  public static final int ic_forbid = 0x7f0700c2;
  public static final int ic_gif_play = 0x7f0700c3;
  public static final int ic_helper = 0x7f0700c4;
  public static final int ic_info = 0x7f0700c5;
  public static final int ic_launcher_background = 0x7f0700c6;
  public static final int ic_logo = 0x7f0700c7;
  public static final int ic_main = 0x7f0700c8;
  public static final int ic_more = 0x7f0700c9;
  public static final int ic_more_apps = 0x7f0700ca;
  /**
   * The three chip drawables take 0x7f0700cb to 0x7f0700cd inside the ic_ block. They are looked
   * up by these numbers like any other entry.
   */
  public static final int ic_mtrl_chip_checked_black = 0x7f0700cb;
  public static final int ic_mtrl_chip_checked_circle = 0x7f0700cc;
  public static final int ic_mtrl_chip_close_circle = 0x7f0700cd;
  public static final int ic_no_ad = 0x7f0700ce;
  public static final int ic_open_eye = 0x7f0700cf;
  public static final int ic_pen = 0x7f0700d0;
  public static final int ic_playtrack_pause = 0x7f0700d1;
  public static final int ic_playtrack_play = 0x7f0700d2;
  public static final int ic_rate = 0x7f0700d3;
  /**
   * Enabled and disabled looks are separate IDs, for example 0x7f0700d4 for ic_redo and 0x7f0700d5
   * for ic_redo_disable. Showing a disabled state means switching to the other constant, not
   * setting a flag on the same ID.
   */
  public static final int ic_redo = 0x7f0700d4;
  public static final int ic_redo_disable = 0x7f0700d5;
  public static final int ic_remove = 0x7f0700d6;
  public static final int ic_remove_white = 0x7f0700d7;
  public static final int ic_save = 0x7f0700d8;
  public static final int ic_save_current_frame = 0x7f0700d9;
  public static final int ic_shadow = 0x7f0700da;
  public static final int ic_shadow_light = 0x7f0700db;
  public static final int ic_share = 0x7f0700dc;
  public static final int ic_sticker = 0x7f0700dd;
  public static final int ic_style_bold = 0x7f0700de;
  public static final int ic_style_italic = 0x7f0700df;
  public static final int ic_style_italic_bold = 0x7f0700e0;
  public static final int ic_style_normal = 0x7f0700e1;
  public static final int ic_surprise = 0x7f0700e2;
  public static final int ic_text_layer = 0x7f0700e3;
  public static final int ic_undo = 0x7f0700e4;
  public static final int ic_undo_disable = 0x7f0700e5;
  /**
   * The icon_ block runs from 0x00e6 to 0x00fc, which is 0xfc - 0xe6 + 1 = 23 IDs. Plain, pressed,
   * selected and disable variants, such as icon_pen_1 at 0x7f0700f1 and icon_pen_1_selected at
   * 0x7f0700f2, are separate constants.
   */
  public static final int icon_clear = 0x7f0700e6;
  public static final int icon_clear_1 = 0x7f0700e7;
  public static final int icon_clear_1_pressed = 0x7f0700e8;
  public static final int icon_crop = 0x7f0700e9;
  public static final int icon_deleteframe = 0x7f0700ea;
  public static final int icon_eraser = 0x7f0700eb;
  public static final int icon_eraser_1 = 0x7f0700ec;
  public static final int icon_eraser_1_selected = 0x7f0700ed;
  public static final int icon_export = 0x7f0700ee;
  public static final int icon_export_img = 0x7f0700ef;
  public static final int icon_pen = 0x7f0700f0;
  public static final int icon_pen_1 = 0x7f0700f1;
  public static final int icon_pen_1_selected = 0x7f0700f2;
  public static final int icon_redo = 0x7f0700f3;
  public static final int icon_redo_1 = 0x7f0700f4;
  public static final int icon_redo_1_disable = 0x7f0700f5;
  public static final int icon_remove = 0x7f0700f6;
  public static final int icon_reversel = 0x7f0700f7;
  public static final int icon_speed = 0x7f0700f8;
  public static final int icon_subtittle = 0x7f0700f9;
  public static final int icon_undo = 0x7f0700fa;
  public static final int icon_undo_1 = 0x7f0700fb;
  public static final int icon_undo_1_disable = 0x7f0700fc;
  public static final int label_background = 0x7f0700fd;
  public static final int list_divider_h = 0x7f0700fe;
  public static final int list_divider_v = 0x7f0700ff;
  /**
   * The four main_button_ entries take 0x0100 to 0x0103. That is the first point where the entry
   * number crosses into the second byte of the low 16 bits, and the type byte 0x07 is unaffected.
   */
  public static final int main_button_export_pic = 0x7f070100;
  public static final int main_button_my_gif = 0x7f070101;
  public static final int main_button_my_photo = 0x7f070102;
  public static final int main_button_my_video = 0x7f070103;
  public static final int mask_not_selected = 0x7f070104;
  public static final int mask_selected = 0x7f070105;
  /**
   * Each shadow depth comes in three separately numbered density variants: z1 uses 0x0106 to
   * 0x0108 and z3 uses 0x0109 to 0x010b. Choosing a variant means choosing its constant.
   */
  public static final int material_shadow_z1 = 0x7f070106;
  public static final int material_shadow_z1_xhdpi = 0x7f070107;
  public static final int material_shadow_z1_xxhdpi = 0x7f070108;
  public static final int material_shadow_z3 = 0x7f070109;
  public static final int material_shadow_z3_xhdpi = 0x7f07010a;
  public static final int material_shadow_z3_xxhdpi = 0x7f07010b;
  public static final int mtrl_snackbar_background = 0x7f07010c;
  public static final int mtrl_tabs_default_indicator = 0x7f07010d;
  public static final int my_gif = 0x7f07010e;
  public static final int my_photos = 0x7f07010f;
  public static final int my_pic = 0x7f070110;
  public static final int my_videos = 0x7f070111;
  public static final int navigation_empty_icon = 0x7f070112;
  public static final int network_error = 0x7f070113;
  /**
   * The notification_ names occupy entries 0x0114 to 0x011e, 11 IDs.
   * notify_panel_notification_icon_bg follows at 0x011f.
   */
  public static final int notification_action_background = 0x7f070114;
  public static final int notification_bg = 0x7f070115;
  public static final int notification_bg_low = 0x7f070116;
  public static final int notification_bg_low_normal = 0x7f070117;
  public static final int notification_bg_low_pressed = 0x7f070118;
  public static final int notification_bg_normal = 0x7f070119;
  public static final int notification_bg_normal_pressed = 0x7f07011a;
  public static final int notification_icon_background = 0x7f07011b;
  public static final int notification_template_icon_bg = 0x7f07011c;
  public static final int notification_template_icon_low_bg = 0x7f07011d;
  public static final int notification_tile_bg = 0x7f07011e;
  public static final int notify_panel_notification_icon_bg = 0x7f07011f;
  public static final int page_back = 0x7f070120;
  public static final int page_close = 0x7f070121;
  public static final int page_close_black = 0x7f070122;
  public static final int pen = 0x7f070123;
  public static final int photo_blank = 0x7f070124;
  public static final int primary_btn_bg_selector = 0x7f070125;
  public static final int primary_btn_bg_selector_no_corner = 0x7f070126;
  public static final int progress_primary = 0x7f070127;
  public static final int progress_secondary = 0x7f070128;
  public static final int redo = 0x7f070129;
  public static final int scrubber_track = 0x7f07012a;
  public static final int search = 0x7f07012b;
  public static final int search_bg = 0x7f07012c;
  public static final int secondary_btn_bg_selector_no_corner = 0x7f07012d;
  public static final int seek_bar_progress = 0x7f07012e;
  public static final int seek_bar_thumb = 0x7f07012f;
  public static final int seek_thumb_disabled = 0x7f070130;
  public static final int seek_thumb_normal = 0x7f070131;
  public static final int seek_thumb_pressed = 0x7f070132;
  public static final int selectable_item_background = 0x7f070133;
  public static final int shape_dialog = 0x7f070134;
  public static final int shoot_video = 0x7f070135;
  /**
   * The three size drawables have consecutive IDs, 0x7f070136 to 0x7f070138, in big, normal, small
   * order. That order follows the names, not size, so code must not rank sizes by comparing these
   * numbers.
   */
  public static final int size_big = 0x7f070136;
  public static final int size_normal = 0x7f070137;
  public static final int size_small = 0x7f070138;
  public static final int small_sticker_icon = 0x7f070139;
  public static final int small_text_icon = 0x7f07013a;
  public static final int splash_ad_background = 0x7f07013b;
  public static final int splash_background = 0x7f07013c;
  public static final int star = 0x7f07013d;
  /**
   * The sticker_ entries take 0x013e to 0x0143, six IDs in a row.
   */
  public static final int sticker_brush = 0x7f07013e;
  public static final int sticker_delete = 0x7f07013f;
  public static final int sticker_flip = 0x7f070140;
  public static final int sticker_resize = 0x7f070141;
  public static final int sticker_select = 0x7f070142;
  public static final int sticker_text = 0x7f070143;
  public static final int toolbar_item_bg = 0x7f070144;
  public static final int tooltip_frame_dark = 0x7f070145;
  public static final int tooltip_frame_light = 0x7f070146;
  public static final int tpbk_a = 0x7f070147;
  /**
   * The udc_ names fill 0x0148 to 0x014d, six IDs. Highlighted and pressed variants each get their
   * own entry.
   */
  public static final int udc_btn_bg = 0x7f070148;
  public static final int udc_btn_bg_hl = 0x7f070149;
  public static final int udc_round_rect = 0x7f07014a;
  public static final int udc_round_rect_hl = 0x7f07014b;
  public static final int udc_round_rect_hl_p = 0x7f07014c;
  public static final int udc_round_rect_p = 0x7f07014d;
  /**
   * This is the highest ID: entry 0x014e, which is 334 in decimal. The 329 fields in this class
   * exactly fill the range 0x0006 to 0x014e (334 - 6 + 1 = 329), so there is no free slot between
   * them. An ID typed in by hand would either collide with an existing drawable or fall outside
   * what the packaged table holds.
   */
  public static final int undo = 0x7f07014e;
}
