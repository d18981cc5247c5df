/*
 * Names int identifiers, each a public static final constant, with values rising in the same order
 * as the names.
 */
package meridian.ids;

public final class StringIds {
	/**
	 * Each value is a compile-time constant, so javac copies the number into every class that
	 * reads it; changing one here means recompiling those classes too.
	 */
	public static final int app_name = 0x7f0a0008;
	/**
	 * The values are not contiguous, so refer to each id by its name rather than deriving one from
	 * another by arithmetic.
	 */
	public static final int mr_ad_watch_video = 0x7f0a001f;
	public static final int mr_allow_location_summary = 0x7f0a0020;
	public static final int mr_allow_location_title = 0x7f0a0021;
	public static final int mr_allow_push_location_summary = 0x7f0a0022;
	public static final int mr_allow_push_location_title = 0x7f0a0023;
	public static final int mr_allow_push_summary = 0x7f0a0024;
	public static final int mr_allow_push_title = 0x7f0a0025;
	public static final int mr_allow_system_location_summary = 0x7f0a0026;
	public static final int mr_allow_system_location_title = 0x7f0a0027;
	public static final int mr_allow_wifi_location_summary = 0x7f0a0028;
	public static final int mr_allow_wifi_location_title = 0x7f0a0029;
	public static final int mr_bad_login_server_response = 0x7f0a002a;
	public static final int mr_bad_user_or_pass = 0x7f0a002b;
	public static final int mr_create_account = 0x7f0a002c;
	public static final int mr_default_directions_text = 0x7f0a002d;
	public static final int mr_default_launch = 0x7f0a002e;
	public static final int mr_default_loading_message = 0x7f0a002f;
	public static final int mr_directions_accessible_path = 0x7f0a0030;
	public static final int mr_directions_error_toast = 0x7f0a0031;
	public static final int mr_directions_no_route = 0x7f0a0032;
	public static final int mr_directions_no_route_detail = 0x7f0a0033;
	public static final int mr_directions_normal_path = 0x7f0a0034;
	public static final int mr_directions_step_d_of_d = 0x7f0a0035;
	public static final int mr_directions_text_default = 0x7f0a0036;
	public static final int mr_down = 0x7f0a0037;
	public static final int mr_downloading_map = 0x7f0a0038;
	public static final int mr_event_all_day = 0x7f0a0039;
	public static final int mr_event_expired = 0x7f0a003a;
	public static final int mr_event_more = 0x7f0a003b;
	public static final int mr_event_no_events = 0x7f0a003c;
	public static final int mr_event_not_found = 0x7f0a003d;
	public static final int mr_event_upcoming = 0x7f0a003e;
	public static final int mr_facilities_nearest_prefix = 0x7f0a003f;
	public static final int mr_failed_login_message = 0x7f0a0040;
	public static final int mr_find_examples_prefix = 0x7f0a0041;
	public static final int mr_find_location_search_help = 0x7f0a0042;
	public static final int mr_find_location_start_from = 0x7f0a0043;
	public static final int mr_flight_arrivals = 0x7f0a0044;
	public static final int mr_flight_departures = 0x7f0a0045;
	public static final int mr_forgot_pass = 0x7f0a0046;
	public static final int mr_hb_default_alert_message = 0x7f0a0047;
	public static final int mr_hb_default_alert_title = 0x7f0a0048;
	public static final int mr_header_search = 0x7f0a0049;
	public static final int mr_image_view_could_not_load = 0x7f0a004a;
	public static final int mr_invalid_login = 0x7f0a004b;
	public static final int mr_list_mix_error = 0x7f0a004c;
	public static final int mr_loading_directions = 0x7f0a004d;
	public static final int mr_location_prefs_title = 0x7f0a004e;
	public static final int mr_logo = 0x7f0a004f;
	public static final int mr_logout_text = 0x7f0a0050;
	public static final int mr_map_no_location = 0x7f0a0051;
	public static final int mr_next_slide = 0x7f0a0052;
	public static final int mr_no_login_support = 0x7f0a0053;
	public static final int mr_parsing_map = 0x7f0a0054;
	public static final int mr_placemark_call = 0x7f0a0055;
	public static final int mr_placemark_current_location_name = 0x7f0a0056;
	public static final int mr_placemark_default_arrive = 0x7f0a0057;
	public static final int mr_placemark_default_arrive_name = 0x7f0a0058;
	public static final int mr_placemark_default_title = 0x7f0a0059;
	public static final int mr_placemark_email = 0x7f0a005a;
	public static final int mr_placemark_event_count_prefix = 0x7f0a005b;
	public static final int mr_placemark_event_count_suffix = 0x7f0a005c;
	public static final int mr_placemark_location_count_suffix = 0x7f0a005d;
	public static final int mr_placemark_site = 0x7f0a005e;
	public static final int mr_previous_slide = 0x7f0a005f;
	public static final int mr_prompt_captive_network_cell_title = 0x7f0a0060;
	public static final int mr_prompt_captive_network_login = 0x7f0a0061;
	public static final int mr_prompt_captive_network_wifi_title = 0x7f0a0062;
	public static final int mr_prompt_captive_network_wifi_use_cell = 0x7f0a0063;
	public static final int mr_prompt_enable_location_message = 0x7f0a0064;
	public static final int mr_prompt_enable_location_negative = 0x7f0a0065;
	public static final int mr_prompt_enable_location_settings = 0x7f0a0066;
	public static final int mr_prompt_enable_location_title = 0x7f0a0067;
	public static final int mr_prompt_enable_wifi_message = 0x7f0a0068;
	public static final int mr_prompt_enable_wifi_negative = 0x7f0a0069;
	public static final int mr_prompt_enable_wifi_settings = 0x7f0a006a;
	public static final int mr_prompt_enable_wifi_title = 0x7f0a006b;
	public static final int mr_push_prefs_title = 0x7f0a006c;
	public static final int mr_search_hint = 0x7f0a006d;
	public static final int mr_search_no_connection = 0x7f0a006e;
	public static final int mr_search_no_matches_for = 0x7f0a006f;
	public static final int mr_search_searching = 0x7f0a0070;
	public static final int mr_server_communication_error = 0x7f0a0071;
	public static final int mr_sign_in = 0x7f0a0072;
	public static final int mr_sign_in_text = 0x7f0a0073;
	public static final int mr_slide_show_not_loaded = 0x7f0a0074;
	public static final int mr_submit_login = 0x7f0a0075;
	public static final int mr_supported_domains = 0x7f0a0076;
	public static final int mr_switch_location = 0x7f0a0077;
	public static final int mr_tweet_format_a = 0x7f0a0078;
	public static final int mr_tweet_format_b = 0x7f0a0079;
	public static final int mr_tweet_format_prefix = 0x7f0a007a;
	public static final int mr_tweet_format_suffix = 0x7f0a007b;
	public static final int mr_tweet_format_transition = 0x7f0a007c;
	public static final int mr_ui_directions = 0x7f0a007d;
	public static final int mr_ui_directions_to_here = 0x7f0a007e;
	public static final int mr_ui_nearest = 0x7f0a007f;
	public static final int mr_ui_other = 0x7f0a0080;
	public static final int mr_ui_today = 0x7f0a0081;
	public static final int mr_ui_tomorrow = 0x7f0a0082;
	public static final int mr_up = 0x7f0a0083;
	public static final int mr_user_login_name = 0x7f0a0084;
	public static final int mr_user_login_password = 0x7f0a0085;
	public static final int mr_user_settings = 0x7f0a0086;
	public static final int search_suggestion_provider = 0x7f0a0090;
	public static final int start_from = 0x7f0a0098;
}
