/*
 * Groups named int constants under AppCompat, Design Support and Notification headings. Each is a
 * compile-time constant that javac copies into any class reading it, so changing a value means
 * recompiling those callers too.
 */
package unnamed;

/**
 * Every member is static, so callers read values as LayoutIds.name without creating an instance.
 */
public final class LayoutIds {
	// AppCompat
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_button_bar_material = 2130903049;
    public static final int abc_alert_dialog_material = 2130903050;
    public static final int abc_dialog_title_material = 2130903051;
    public static final int abc_expanded_menu_layout = 2130903052;
    public static final int abc_list_menu_item_checkbox = 2130903053;
    public static final int abc_list_menu_item_icon = 2130903054;
    public static final int abc_list_menu_item_layout = 2130903055;
    public static final int abc_list_menu_item_radio = 2130903056;
    public static final int abc_popup_menu_header_item_layout = 2130903057;
    public static final int abc_popup_menu_item_layout = 2130903058;
    public static final int abc_screen_content_include = 2130903059;
    public static final int abc_screen_simple = 2130903060;
    public static final int abc_screen_simple_overlay_action_mode = 2130903061;
    public static final int abc_screen_toolbar = 2130903062;
    public static final int abc_search_dropdown_item_icons_2line = 2130903063;
    public static final int abc_search_view = 2130903064;
    public static final int abc_select_dialog_material = 2130903065;
    /**
     * These four sit under the AppCompat heading, but their values, 2130903112 to 2130903117, lie
     * outside the 2130903040 to 2130903065 run above and skip 2130903115 and 2130903116.
     */
    public static final int select_dialog_item_material = 2130903112;
    public static final int select_dialog_multichoice_material = 2130903113;
    public static final int select_dialog_singlechoice_material = 2130903114;
    public static final int support_simple_spinner_dropdown_item = 2130903117;

    // Design Support
	public static final int design_layout_snackbar = 2130903077;
	public static final int design_layout_snackbar_include = 2130903078;
	public static final int design_layout_tab_icon = 2130903079;
	public static final int design_layout_tab_text = 2130903080;
	public static final int design_navigation_item = 2130903081;
	public static final int design_navigation_item_header = 2130903082;
	public static final int design_navigation_item_separator = 2130903083;
	public static final int design_navigation_item_subheader = 2130903084;
	public static final int design_navigation_menu = 2130903085;

	// Notification templates
	public static final int notification_media_action = 2130903101;
	public static final int notification_media_cancel_action = 2130903102;
	/**
	 * Listed before notification_template_big_media yet one higher (2130903104 versus 2130903103),
	 * so declaration order does not match value order; look values up by name.
	 */
	public static final int notification_template_big_media_narrow = 2130903104;
	public static final int notification_template_big_media = 2130903103;
	public static final int notification_template_lines = 2130903105;
	public static final int notification_template_media = 2130903106;
	public static final int notification_template_part_chronometer = 2130903107;
	/**
	 * Highest in its group at 2130903108; the largest in the class is
	 * support_simple_spinner_dropdown_item at 2130903117.
	 */
	public static final int notification_template_part_time = 2130903108;
}
