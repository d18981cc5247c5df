/*
 * Callback that delivers a Card result or an error string.
 */
package meridian.activity;

import meridian.app2.Card;

public interface ItemCallback {
    void onResult(Card carditem, String error);
}
