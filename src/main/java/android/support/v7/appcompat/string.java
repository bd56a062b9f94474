/*
 * Gives each named string a fixed int identifier as a public constant, read statically by other
 * code in the same way as the drawable constants. The values lie in a range apart from the
 * drawable constants, so an int from one class never equals one from the other. Within this class
 * they rise by one in alphabetical order of name up to abc_toolbar_collapse_description, then jump
 * twice.
 */
package android.support.v7.appcompat;

public final class string
{
  public static final int abc_action_bar_home_description = 2131492864;
  public static final int abc_action_bar_up_description = 2131492865;
  public static final int abc_action_menu_overflow_description = 2131492866;
  public static final int abc_action_mode_done = 2131492867;
  public static final int abc_activity_chooser_view_see_all = 2131492868;
  public static final int abc_activitychooserview_choose_application = 2131492869;
  public static final int abc_capital_off = 2131492870;
  public static final int abc_capital_on = 2131492871;
  public static final int abc_font_family_body_1_material = 2131492872;
  public static final int abc_font_family_body_2_material = 2131492873;
  public static final int abc_font_family_button_material = 2131492874;
  public static final int abc_font_family_caption_material = 2131492875;
  public static final int abc_font_family_display_1_material = 2131492876;
  public static final int abc_font_family_display_2_material = 2131492877;
  public static final int abc_font_family_display_3_material = 2131492878;
  public static final int abc_font_family_display_4_material = 2131492879;
  public static final int abc_font_family_headline_material = 2131492880;
  public static final int abc_font_family_menu_material = 2131492881;
  public static final int abc_font_family_subhead_material = 2131492882;
  public static final int abc_font_family_title_material = 2131492883;
  public static final int abc_menu_alt_shortcut_label = 2131492884;
  public static final int abc_menu_ctrl_shortcut_label = 2131492885;
  public static final int abc_menu_delete_shortcut_label = 2131492886;
  public static final int abc_menu_enter_shortcut_label = 2131492887;
  public static final int abc_menu_function_shortcut_label = 2131492888;
  public static final int abc_menu_meta_shortcut_label = 2131492889;
  public static final int abc_menu_shift_shortcut_label = 2131492890;
  public static final int abc_menu_space_shortcut_label = 2131492891;
  public static final int abc_menu_sym_shortcut_label = 2131492892;
  public static final int abc_prepend_shortcut_label = 2131492893;
  public static final int abc_search_hint = 2131492894;
  public static final int abc_searchview_description_clear = 2131492895;
  public static final int abc_searchview_description_query = 2131492896;
  public static final int abc_searchview_description_search = 2131492897;
  public static final int abc_searchview_description_submit = 2131492898;
  public static final int abc_searchview_description_voice = 2131492899;
  public static final int abc_shareactionprovider_share_with = 2131492900;
  public static final int abc_shareactionprovider_share_with_application = 2131492901;
  public static final int abc_toolbar_collapse_description = 2131492902;
  /**
   * Jump from 2131492902 to 2131492968. The values 2131492961 to 2131492967 between them belong to
   * the seven constants of the other string class, whose names sort between
   * abc_toolbar_collapse_description and this field, so identifiers stay unique across both
   * classes.
   */
  public static final int search_menu_title = 2131492968;
  /**
   * A second jump, of 8, from 2131492968 to 2131492976; as in the drawable class, no value here
   * should be computed from its neighbour.
   */
  public static final int status_bar_notification_info_overflow = 2131492976;
}
