/*
 * Holds 27 named int constants whose values fill 2131165219 to 2131165245, each number used once.
 * Unlike the other tables here, the numbers do not follow name order: mr_header is the lowest at
 * 2131165219, while mr_bezel, first by name, is 2131165235.
 */
package meridian.ids;

public final class IdResources {
  /**
   * mr_bezel and mr_header also name different values in DrawableResources, and mr_header again in
   * LayoutResources. Because every field is a plain int, passing a field from the wrong class
   * compiles and silently yields another number.
   */
  public static final int mr_bezel = 2131165235;
  public static final int mr_caption = 2131165244;
  public static final int mr_controls = 2131165241;
  public static final int mr_decorator = 2131165239;
  public static final int mr_directionsMapSwitcher = 2131165220;
  public static final int mr_disclosure = 2131165240;
  public static final int mr_frame = 2131165233;
  public static final int mr_header = 2131165219;
  public static final int mr_header_layout = 2131165227;
  public static final int mr_image = 2131165230;
  public static final int mr_imageDirectionsLabel = 2131165222;
  public static final int mr_imageShadow = 2131165229;
  public static final int mr_label = 2131165234;
  public static final int mr_layout = 2131165225;
  public static final int mr_leftButton = 2131165242;
  public static final int mr_mapView = 2131165221;
  public static final int mr_menuButton = 2131165232;
  public static final int mr_placemarkSearchHelp = 2131165226;
  public static final int mr_progressLarge = 2131165236;
  public static final int mr_progressSmall = 2131165237;
  public static final int mr_rightButton = 2131165243;
  public static final int mr_searchButton = 2131165231;
  public static final int mr_subtitle = 2131165238;
  public static final int mr_svgDirectionsLabel = 2131165223;
  public static final int mr_svgMapView = 2131165224;
  public static final int mr_title = 2131165228;
  /**
   * mr_webView holds the highest value, 2131165245, although it is not the last name in sort
   * order.
   */
  public static final int mr_webView = 2131165245;
}
