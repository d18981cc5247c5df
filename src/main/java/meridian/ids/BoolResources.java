/*
 * Holds five int constants, 2131034112 to 2131034116, rising by one in name order; each is an int
 * key, not a true/false value.
 */
package meridian.ids;

public final class BoolResources {
  public static final int allow_loaction_push = 2131034112;
  public static final int allow_location = 2131034113;
  public static final int allow_push = 2131034114;
  public static final int allow_system_location = 2131034115;
  public static final int allow_wifi_location = 2131034116;
}
