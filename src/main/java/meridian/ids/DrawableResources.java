/*
 * Holds 262 named int constants and nothing else: no methods and no state. Values climb by exactly
 * one, from 2130837561 to 2130837822, in the ASCII order of the field names, with no gaps or
 * repeats. Since every field is a compile-time constant, Java copies its value into each class
 * that reads it, so a changed value reaches a caller only once that caller is recompiled.
 * Inserting a name while keeping this one-step order would renumber every later entry.
 */
package meridian.ids;

public final class DrawableResources {
  /**
   * First and lowest value of the table; the _dark entry sorts before _light, so it is one lower
   * (2130837561 against 2130837562).
   */
  public static final int mr_action_overflow_dark = 2130837561;
  public static final int mr_action_overflow_light = 2130837562;
  /**
   * The five mr_badge_ entries occupy 2130837563 to 2130837567 without interruption, so a badge
   * value can be tested by range, as long as no new name sorts into that block.
   */
  public static final int mr_badge_bad = 2130837563;
  public static final int mr_badge_featured = 2130837564;
  public static final int mr_badge_good = 2130837565;
  public static final int mr_badge_normal = 2130837566;
  public static final int mr_badge_promo = 2130837567;
  /**
   * mr_bar_background follows the badges because "bar" sorts after "bad" by its third letter, even
   * though "badge" is the longer word.
   */
  public static final int mr_bar_background = 2130837568;
  public static final int mr_bezel = 2130837569;
  /**
   * mr_btn itself is 2130837570, but mr_btn_normal (2130837589) and mr_btn_selected (2130837594)
   * sit far from it. Sorting places every other mr_btn_ name between them, so related names need
   * not have adjacent values.
   */
  public static final int mr_btn = 2130837570;
  /**
   * The compass group has five entries, 2130837571 to 2130837575: a base name plus _normal,
   * _pressed, _tilt and _tilted. It has no _disabled entry, unlike the down, up and zoom groups
   * below.
   */
  public static final int mr_btn_compass = 2130837571;
  public static final int mr_btn_compass_normal = 2130837572;
  public static final int mr_btn_compass_pressed = 2130837573;
  public static final int mr_btn_compass_tilt = 2130837574;
  public static final int mr_btn_compass_tilted = 2130837575;
  public static final int mr_btn_dark_normal = 2130837576;
  public static final int mr_btn_dark_selected = 2130837577;
  /**
   * Each of the down, next_up, prev_down, up, zoom_down and zoom_up groups has exactly four
   * consecutive values: the base name, then _disabled, _normal and _pressed. For example,
   * mr_btn_down runs from 2130837578 to 2130837581.
   */
  public static final int mr_btn_down = 2130837578;
  public static final int mr_btn_down_disabled = 2130837579;
  public static final int mr_btn_down_normal = 2130837580;
  public static final int mr_btn_down_pressed = 2130837581;
  /**
   * The location group has three entries (base, _normal, _pressed) and no _disabled entry, so a
   * name built with _disabled finds no field here.
   */
  public static final int mr_btn_location = 2130837582;
  public static final int mr_btn_location_normal = 2130837583;
  public static final int mr_btn_location_pressed = 2130837584;
  public static final int mr_btn_next_up = 2130837585;
  public static final int mr_btn_next_up_disabled = 2130837586;
  public static final int mr_btn_next_up_normal = 2130837587;
  public static final int mr_btn_next_up_pressed = 2130837588;
  public static final int mr_btn_normal = 2130837589;
  public static final int mr_btn_prev_down = 2130837590;
  public static final int mr_btn_prev_down_disabled = 2130837591;
  public static final int mr_btn_prev_down_normal = 2130837592;
  public static final int mr_btn_prev_down_pressed = 2130837593;
  public static final int mr_btn_selected = 2130837594;
  /**
   * The slideshow groups end in _press, not _pressed, and have no _disabled entry. A name formed
   * with the _pressed ending used elsewhere finds no field in these two groups.
   */
  public static final int mr_btn_slideshow_left = 2130837595;
  public static final int mr_btn_slideshow_left_normal = 2130837596;
  public static final int mr_btn_slideshow_left_press = 2130837597;
  public static final int mr_btn_slideshow_right = 2130837598;
  public static final int mr_btn_slideshow_right_normal = 2130837599;
  public static final int mr_btn_slideshow_right_press = 2130837600;
  public static final int mr_btn_up = 2130837601;
  public static final int mr_btn_up_disabled = 2130837602;
  public static final int mr_btn_up_normal = 2130837603;
  public static final int mr_btn_up_pressed = 2130837604;
  public static final int mr_btn_zoom_down = 2130837605;
  public static final int mr_btn_zoom_down_disabled = 2130837606;
  public static final int mr_btn_zoom_down_normal = 2130837607;
  public static final int mr_btn_zoom_down_pressed = 2130837608;
  public static final int mr_btn_zoom_up = 2130837609;
  public static final int mr_btn_zoom_up_disabled = 2130837610;
  public static final int mr_btn_zoom_up_normal = 2130837611;
  public static final int mr_btn_zoom_up_pressed = 2130837612;
  /**
   * Two entries carry the mr_cell_icon_ prefix, 2130837613 and 2130837614. Both suffixes also
   * appear among the mr_icon_ and mr_icon2_ names, but under different values.
   */
  public static final int mr_cell_icon_directions = 2130837613;
  public static final int mr_cell_icon_phone = 2130837614;
  public static final int mr_default_place_logo = 2130837615;
  public static final int mr_default_user_image = 2130837616;
  /**
   * Of the four mr_disclosure_ bases, directions, indicator and pin each have a _large partner one
   * value higher; search has none.
   */
  public static final int mr_disclosure_directions = 2130837617;
  public static final int mr_disclosure_directions_large = 2130837618;
  public static final int mr_disclosure_indicator = 2130837619;
  public static final int mr_disclosure_indicator_large = 2130837620;
  public static final int mr_disclosure_pin = 2130837621;
  public static final int mr_disclosure_pin_large = 2130837622;
  public static final int mr_disclosure_search = 2130837623;
  public static final int mr_expander_ic_minimized = 2130837624;
  public static final int mr_glass_cell_highlight = 2130837625;
  public static final int mr_grouped_cell = 2130837626;
  public static final int mr_grouped_cell_selected = 2130837627;
  /**
   * mr_header is 2130837628 here, but IdResources and LayoutResources each give a field with the
   * same name a different value. All are plain int, so using the wrong class's field still
   * compiles.
   */
  public static final int mr_header = 2130837628;
  public static final int mr_header_background = 2130837629;
  public static final int mr_header_background_notabs = 2130837630;
  public static final int mr_header_button = 2130837631;
  public static final int mr_header_button_normal = 2130837632;
  public static final int mr_header_button_pressed = 2130837633;
  /**
   * The three header icon names each come as a _dark and _light pair, with _dark always one lower
   * because it sorts first: accessible is 2130837634/2130837635.
   */
  public static final int mr_header_icon_accessible_dark = 2130837634;
  public static final int mr_header_icon_accessible_light = 2130837635;
  public static final int mr_header_icon_meridian_dark = 2130837636;
  public static final int mr_header_icon_meridian_light = 2130837637;
  public static final int mr_header_icon_search_dark = 2130837638;
  public static final int mr_header_icon_search_light = 2130837639;
  /**
   * The mr_icon2_ set holds 76 entries, 2130837640 to 2130837715. It sorts before mr_icon_ because
   * '2' precedes '_' in ASCII.
   */
  public static final int mr_icon2_aed = 2130837640;
  public static final int mr_icon2_amusement_park = 2130837641;
  public static final int mr_icon2_atm = 2130837642;
  public static final int mr_icon2_attraction = 2130837643;
  /**
   * mr_icon2_baggage and mr_icon2_baggage_cart are among 13 mr_icon2_ suffixes that have no
   * mr_icon_ partner. The others are currency_exchange, global_entry_office, lost_found, mailbox,
   * pet_relief, rental_car, restroom_ada, restroom_men_ada, restroom_women_ada, shoe_shine and
   * tour.
   */
  public static final int mr_icon2_baggage = 2130837644;
  public static final int mr_icon2_baggage_cart = 2130837645;
  public static final int mr_icon2_bar = 2130837646;
  public static final int mr_icon2_bus = 2130837647;
  public static final int mr_icon2_cafe = 2130837648;
  public static final int mr_icon2_cafeteria = 2130837649;
  public static final int mr_icon2_cashier = 2130837650;
  public static final int mr_icon2_changing_station = 2130837651;
  public static final int mr_icon2_charging_station = 2130837652;
  public static final int mr_icon2_club = 2130837653;
  public static final int mr_icon2_coat_check = 2130837654;
  public static final int mr_icon2_conference_room = 2130837655;
  public static final int mr_icon2_currency_exchange = 2130837656;
  public static final int mr_icon2_customer_service = 2130837657;
  public static final int mr_icon2_elevator = 2130837658;
  public static final int mr_icon2_emergency_dept = 2130837659;
  public static final int mr_icon2_emergency_exit = 2130837660;
  public static final int mr_icon2_escalator = 2130837661;
  public static final int mr_icon2_exhibit = 2130837662;
  public static final int mr_icon2_exit = 2130837663;
  public static final int mr_icon2_first_aid = 2130837664;
  public static final int mr_icon2_fitness_center = 2130837665;
  public static final int mr_icon2_fountain = 2130837666;
  public static final int mr_icon2_gallery = 2130837667;
  public static final int mr_icon2_gaming = 2130837668;
  public static final int mr_icon2_gate = 2130837669;
  public static final int mr_icon2_generic = 2130837670;
  public static final int mr_icon2_global_entry_office = 2130837671;
  public static final int mr_icon2_handicap = 2130837672;
  public static final int mr_icon2_information = 2130837673;
  public static final int mr_icon2_kiosk = 2130837674;
  public static final int mr_icon2_laptop_lounge = 2130837675;
  public static final int mr_icon2_lost_found = 2130837676;
  public static final int mr_icon2_lounge = 2130837677;
  public static final int mr_icon2_mailbox = 2130837678;
  public static final int mr_icon2_museum = 2130837679;
  public static final int mr_icon2_nursing_station = 2130837680;
  public static final int mr_icon2_parking = 2130837681;
  public static final int mr_icon2_pet_relief = 2130837682;
  public static final int mr_icon2_pharmacy = 2130837683;
  public static final int mr_icon2_phone = 2130837684;
  public static final int mr_icon2_play_area = 2130837685;
  public static final int mr_icon2_printer = 2130837686;
  public static final int mr_icon2_registration = 2130837687;
  public static final int mr_icon2_rental_car = 2130837688;
  public static final int mr_icon2_restaurant = 2130837689;
  public static final int mr_icon2_restroom = 2130837690;
  /**
   * The _ada variants exist only in the mr_icon2_ set; restroom, restroom_men and restroom_women
   * appear in both sets.
   */
  public static final int mr_icon2_restroom_ada = 2130837691;
  public static final int mr_icon2_restroom_men = 2130837692;
  public static final int mr_icon2_restroom_men_ada = 2130837693;
  public static final int mr_icon2_restroom_women = 2130837694;
  public static final int mr_icon2_restroom_women_ada = 2130837695;
  public static final int mr_icon2_rewards = 2130837696;
  public static final int mr_icon2_security = 2130837697;
  public static final int mr_icon2_security_checkpoint = 2130837698;
  public static final int mr_icon2_shoe_shine = 2130837699;
  public static final int mr_icon2_shop = 2130837700;
  public static final int mr_icon2_spa = 2130837701;
  public static final int mr_icon2_stadium = 2130837702;
  public static final int mr_icon2_stairs = 2130837703;
  public static final int mr_icon2_swimming_pool = 2130837704;
  public static final int mr_icon2_taxi = 2130837705;
  public static final int mr_icon2_theater = 2130837706;
  public static final int mr_icon2_ticketing = 2130837707;
  public static final int mr_icon2_tour = 2130837708;
  public static final int mr_icon2_train = 2130837709;
  public static final int mr_icon2_training = 2130837710;
  public static final int mr_icon2_valet = 2130837711;
  /**
   * vending_machine and vending_machines are separate names with separate values (2130837712 and
   * 2130837713), and the mr_icon_ set repeats the pair.
   */
  public static final int mr_icon2_vending_machine = 2130837712;
  public static final int mr_icon2_vending_machines = 2130837713;
  public static final int mr_icon2_water_fountain = 2130837714;
  public static final int mr_icon2_wedding = 2130837715;
  /**
   * The mr_icon_ set holds 63 entries, 2130837716 to 2130837778, and each of its suffixes also
   * appears under mr_icon2_. The distance between partners is not fixed, because the mr_icon2_ set
   * has extra names: aed is 2130837640 against 2130837716, 76 apart, but restroom is 2130837690
   * against 2130837758, only 68 apart. Converting between sets by adding an offset therefore gives
   * wrong results.
   */
  public static final int mr_icon_aed = 2130837716;
  public static final int mr_icon_amusement_park = 2130837717;
  public static final int mr_icon_atm = 2130837718;
  public static final int mr_icon_attraction = 2130837719;
  public static final int mr_icon_bar = 2130837720;
  public static final int mr_icon_bus = 2130837721;
  public static final int mr_icon_cafe = 2130837722;
  public static final int mr_icon_cafeteria = 2130837723;
  public static final int mr_icon_cashier = 2130837724;
  public static final int mr_icon_changing_station = 2130837725;
  public static final int mr_icon_charging_station = 2130837726;
  public static final int mr_icon_club = 2130837727;
  public static final int mr_icon_coat_check = 2130837728;
  public static final int mr_icon_conference_room = 2130837729;
  public static final int mr_icon_customer_service = 2130837730;
  public static final int mr_icon_elevator = 2130837731;
  public static final int mr_icon_emergency_dept = 2130837732;
  public static final int mr_icon_emergency_exit = 2130837733;
  public static final int mr_icon_escalator = 2130837734;
  public static final int mr_icon_exhibit = 2130837735;
  public static final int mr_icon_exit = 2130837736;
  public static final int mr_icon_first_aid = 2130837737;
  public static final int mr_icon_fitness_center = 2130837738;
  public static final int mr_icon_fountain = 2130837739;
  public static final int mr_icon_gallery = 2130837740;
  public static final int mr_icon_gaming = 2130837741;
  public static final int mr_icon_gate = 2130837742;
  /**
   * mr_icon_generic (2130837743) and mr_icon2_generic (2130837670) are distinct values despite the
   * shared suffix.
   */
  public static final int mr_icon_generic = 2130837743;
  public static final int mr_icon_handicap = 2130837744;
  public static final int mr_icon_information = 2130837745;
  public static final int mr_icon_kiosk = 2130837746;
  public static final int mr_icon_laptop_lounge = 2130837747;
  public static final int mr_icon_lounge = 2130837748;
  public static final int mr_icon_museum = 2130837749;
  public static final int mr_icon_nursing_station = 2130837750;
  public static final int mr_icon_parking = 2130837751;
  public static final int mr_icon_pharmacy = 2130837752;
  public static final int mr_icon_phone = 2130837753;
  public static final int mr_icon_play_area = 2130837754;
  public static final int mr_icon_printer = 2130837755;
  public static final int mr_icon_registration = 2130837756;
  public static final int mr_icon_restaurant = 2130837757;
  public static final int mr_icon_restroom = 2130837758;
  public static final int mr_icon_restroom_men = 2130837759;
  public static final int mr_icon_restroom_women = 2130837760;
  public static final int mr_icon_rewards = 2130837761;
  public static final int mr_icon_security = 2130837762;
  public static final int mr_icon_security_checkpoint = 2130837763;
  public static final int mr_icon_shop = 2130837764;
  public static final int mr_icon_spa = 2130837765;
  public static final int mr_icon_stadium = 2130837766;
  public static final int mr_icon_stairs = 2130837767;
  public static final int mr_icon_swimming_pool = 2130837768;
  public static final int mr_icon_taxi = 2130837769;
  public static final int mr_icon_theater = 2130837770;
  public static final int mr_icon_ticketing = 2130837771;
  public static final int mr_icon_train = 2130837772;
  public static final int mr_icon_training = 2130837773;
  public static final int mr_icon_valet = 2130837774;
  public static final int mr_icon_vending_machine = 2130837775;
  public static final int mr_icon_vending_machines = 2130837776;
  public static final int mr_icon_water_fountain = 2130837777;
  public static final int mr_icon_wedding = 2130837778;
  /**
   * The five mr_inbox_ entries are consecutive; mr_inbox_dark_blur falls between _dark and
   * _frosted because it extends the _dark name.
   */
  public static final int mr_inbox_dark = 2130837779;
  public static final int mr_inbox_dark_blur = 2130837780;
  public static final int mr_inbox_frosted = 2130837781;
  public static final int mr_inbox_light = 2130837782;
  public static final int mr_inbox_smoky = 2130837783;
  public static final int mr_list_header = 2130837784;
  public static final int mr_list_item_selected = 2130837785;
  /**
   * _off sorts before _on, so mr_location_off is one below mr_location_on.
   */
  public static final int mr_location_off = 2130837786;
  public static final int mr_location_on = 2130837787;
  public static final int mr_map_watermark = 2130837788;
  public static final int mr_page_texture_dark = 2130837789;
  public static final int mr_page_texture_light = 2130837790;
  /**
   * The popup pointer button has a base name plus _normal and _selected, three consecutive values.
   */
  public static final int mr_popup_pointer_button = 2130837791;
  public static final int mr_popup_pointer_button_normal = 2130837792;
  public static final int mr_popup_pointer_button_selected = 2130837793;
  public static final int mr_ribbon = 2130837794;
  /**
   * Three mr_search_icon_ entries, 2130837795 to 2130837797, in name order: event, page,
   * placemark.
   */
  public static final int mr_search_icon_event = 2130837795;
  public static final int mr_search_icon_page = 2130837796;
  public static final int mr_search_icon_placemark = 2130837797;
  /**
   * Each of the center, left and right segment names has a _selected partner exactly one value
   * higher, giving six values from 2130837798 to 2130837803.
   */
  public static final int mr_segment_center = 2130837798;
  public static final int mr_segment_center_selected = 2130837799;
  public static final int mr_segment_left = 2130837800;
  public static final int mr_segment_left_selected = 2130837801;
  public static final int mr_segment_right = 2130837802;
  public static final int mr_segment_right_selected = 2130837803;
  /**
   * Two mr_tab_ entries: _normal is 2130837804 and _selected is 2130837805.
   */
  public static final int mr_tab_normal = 2130837804;
  public static final int mr_tab_selected = 2130837805;
  /**
   * The 17 mr_texture_ entries run from 2130837806 to the table's last value. The gold, gray,
   * khaki and turquoise suffixes repeat across the concessions and subtle_floor names with
   * different values.
   */
  public static final int mr_texture_asphalt = 2130837806;
  public static final int mr_texture_cobblestone = 2130837807;
  public static final int mr_texture_concessions_gold = 2130837808;
  public static final int mr_texture_concessions_gray = 2130837809;
  public static final int mr_texture_concessions_khaki = 2130837810;
  public static final int mr_texture_concessions_turquoise = 2130837811;
  public static final int mr_texture_concrete = 2130837812;
  public static final int mr_texture_grass = 2130837813;
  public static final int mr_texture_moving_walkway = 2130837814;
  public static final int mr_texture_rock = 2130837815;
  public static final int mr_texture_subtle_floor_gold = 2130837816;
  public static final int mr_texture_subtle_floor_gray = 2130837817;
  public static final int mr_texture_subtle_floor_khaki = 2130837818;
  public static final int mr_texture_subtle_floor_turquoise = 2130837819;
  public static final int mr_texture_tile = 2130837820;
  public static final int mr_texture_tile_roof = 2130837821;
  /**
   * Highest value in the table, 2130837822; no value in this table appears in the other three
   * classes shown.
   */
  public static final int mr_texture_water = 2130837822;
}
