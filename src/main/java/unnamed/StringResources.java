/*
 * Holds named int constants with no logic around them. Fields given a value in their declaration
 * are compile-time constants that javac copies into the code reading them. The fields assigned in
 * the static block are not constant variables, so readers load them from this class at run time
 * once it is initialised. A changed value in the block is therefore seen by callers without
 * recompiling them, while a changed inline value needs its callers rebuilt.
 */
package unnamed;

public final class StringResources {

    /**
     * Initialised in its declaration, so it is a constant expression that javac copies into any
     * code reading it and that may serve as a switch case label.
     */
    public static final int accept = 2131492900;

    /**
     * The 38 values in this class are distinct and together fill one run of consecutive integers,
     * in no relation to the order of the field names.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131492907;

    /**
     * Blank final: the static block must assign it exactly once or the class does not compile, and
     * the same holds for every field here without an initialiser.
     */
    public static final int common_android_wear_update_text;

    public static final int common_android_wear_update_title;

    public static final int common_google_play_services_enable_button;

    public static final int common_google_play_services_enable_text;

    public static final int common_google_play_services_enable_title;

    public static final int common_google_play_services_error_notification_requested_by_msg = 2131492909;

    public static final int common_google_play_services_install_button;

    public static final int common_google_play_services_install_text_phone;

    public static final int common_google_play_services_install_text_tablet;

    public static final int common_google_play_services_install_title;

    public static final int common_google_play_services_invalid_account_text;

    public static final int common_google_play_services_invalid_account_title;

    public static final int common_google_play_services_needs_enabling_title = 2131492908;

    public static final int common_google_play_services_network_error_text;

    public static final int common_google_play_services_network_error_title;

    public static final int common_google_play_services_notification_needs_installation_title = 2131492905;

    public static final int common_google_play_services_notification_needs_update_title = 2131492906;

    public static final int common_google_play_services_notification_ticker = 2131492904;

    public static final int common_google_play_services_sign_in_failed_text;

    public static final int common_google_play_services_sign_in_failed_title;

    public static final int common_google_play_services_unknown_issue;

    public static final int common_google_play_services_unsupported_text;

    public static final int common_google_play_services_unsupported_title;

    public static final int common_google_play_services_update_button;

    public static final int common_google_play_services_update_text;

    public static final int common_google_play_services_update_title;

    public static final int common_open_on_phone = 2131492931;

    public static final int common_signin_button_text = 2131492929;

    public static final int common_signin_button_text_long = 2131492930;

    public static final int commono_google_play_services_api_unavailable_text;

    public static final int create_calendar_message = 2131492903;

    public static final int create_calendar_title = 2131492902;

    public static final int decline = 2131492901;

    public static final int store_picture_message = 2131492899;

    public static final int store_picture_title = 2131492898;

    public static final int wallet_buy_button_place_holder = 2131492935;

    static {
        // Runs once during class initialisation, before any read of these fields completes; the
        // assignment order here differs from the declaration order, which changes no value.
        common_android_wear_update_text = 2131492920;
        common_android_wear_update_title = 2131492918;
        common_google_play_services_enable_button = 2131492916;
        common_google_play_services_enable_text = 2131492915;
        common_google_play_services_enable_title = 2131492914;
        common_google_play_services_install_button = 2131492913;
        common_google_play_services_install_text_phone = 2131492911;
        common_google_play_services_install_text_tablet = 2131492912;
        common_google_play_services_install_title = 2131492910;
        common_google_play_services_invalid_account_text = 2131492924;
        common_google_play_services_invalid_account_title = 2131492923;
        common_google_play_services_network_error_text = 2131492922;
        common_google_play_services_network_error_title = 2131492921;
        common_google_play_services_sign_in_failed_text = 2131492934;
        common_google_play_services_sign_in_failed_title = 2131492933;
        common_google_play_services_unknown_issue = 2131492925;
        common_google_play_services_unsupported_text = 2131492927;
        common_google_play_services_unsupported_title = 2131492926;
        common_google_play_services_update_button = 2131492928;
        common_google_play_services_update_text = 2131492919;
        common_google_play_services_update_title = 2131492917;
        commono_google_play_services_api_unavailable_text = 2131492932;
    }
}
