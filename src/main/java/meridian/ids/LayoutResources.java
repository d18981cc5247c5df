/*
 * Holds 14 named int constants, 2130903046 to 2130903059, each one above the previous in name
 * order. mr_header here is 2130903049, a different value from the same name in DrawableResources
 * and IdResources.
 */
package meridian.ids;

public final class LayoutResources {
  public static final int mr_directions = 2130903046;
  public static final int mr_facility = 2130903047;
  public static final int mr_find_location = 2130903048;
  public static final int mr_header = 2130903049;
  public static final int mr_header_tab = 2130903050;
  public static final int mr_hosted_browser = 2130903051;
  public static final int mr_info = 2130903052;
  public static final int mr_list_framed = 2130903053;
  public static final int mr_loading = 2130903054;
  public static final int mr_popup_pointer = 2130903055;
  public static final int mr_search = 2130903056;
  public static final int mr_search_result = 2130903057;
  public static final int mr_slideshow = 2130903058;
  /**
   * Last and highest value, 2130903059.
   */
  public static final int mr_template_view = 2130903059;
}
