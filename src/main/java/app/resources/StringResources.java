/*
 * Gives string entries integer identifiers, some as inline compile-time constants and some as
 * blank finals that the static block assigns, on an abstract class holding only static fields. The
 * values run from 2131755010 to 2131755036 and then jump to 2131755181 and 2131755189.
 */
package app.resources;

public abstract class StringResources {


	public static final int abc_action_bar_home_description = 2131755010;
	/**
		Description of the action bar's up affordance.
    */
	public static final int abc_action_bar_up_description;
	/**
		Content description for the action menu overflow button.
    */
	public static final int abc_action_menu_overflow_description = 2131755012;
	/**
		Shown as a button label for closing an action mode bar
    */
	public static final int abc_action_mode_done = 2131755013;
	public static final int abc_activitychooserview_choose_application = 2131755015;
	public static final int abc_capital_off = 2131755016;
	public static final int abc_capital_on = 2131755017;
	/**
	 * Declared after abc_capital_on yet given 2131755014 in the static block, below
	 * abc_capital_on's 2131755017, so declaration order here does not follow numeric order.
	 */
	public static final int abc_activity_chooser_view_see_all;
	/**
	 * The ten shortcut-label fields receive 2131755018 to 2131755027 in turn from the static
	 * block.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	/**
		Text displayed in the search text field when no value is input
    */
	public static final int abc_search_hint = 2131755028;
	/**
		Content description for the search view's clear button
    */
	public static final int abc_searchview_description_clear = 2131755029;
	public static final int abc_searchview_description_query = 2131755030;
	/**
		Content description for the search view
    */
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131755032;
	public static final int abc_searchview_description_voice = 2131755033;
	public static final int abc_shareactionprovider_share_with = 2131755034;
	public static final int abc_shareactionprovider_share_with_application = 2131755035;
	public static final int abc_toolbar_collapse_description = 2131755036;
	/**
	 * After the abc_ run the numbers leap to 2131755181 and 2131755189, which keeps them distinct
	 * from every other value here.
	 */
	public static final int search_menu_title = 2131755181;
	public static final int status_bar_notification_info_overflow = 2131755189;

	static {
		// Runs when the class is first initialised and is the only place the 13 blank finals
		// receive values; reading any of them forces this block to run first.
		abc_action_bar_up_description = 2131755011;
		abc_activity_chooser_view_see_all = 2131755014;
		abc_menu_alt_shortcut_label = 2131755018;
		abc_menu_ctrl_shortcut_label = 2131755019;
		abc_menu_delete_shortcut_label = 2131755020;
		abc_menu_enter_shortcut_label = 2131755021;
		abc_menu_function_shortcut_label = 2131755022;
		abc_menu_meta_shortcut_label = 2131755023;
		abc_menu_shift_shortcut_label = 2131755024;
		abc_menu_space_shortcut_label = 2131755025;
		abc_menu_sym_shortcut_label = 2131755026;
		abc_prepend_shortcut_label = 2131755027;
		abc_searchview_description_search = 2131755031;
	}
}
