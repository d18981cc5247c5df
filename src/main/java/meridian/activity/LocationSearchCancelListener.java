/*
 * Search cancel listener that finishes the owning location activity when the search is cancelled.
 */
package meridian.activity;

import android.app.SearchManager;

final class LocationSearchCancelListener
  implements SearchManager.OnCancelListener
{
  final FindLocationActivity owner;
  
  LocationSearchCancelListener(FindLocationActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onCancel()
  {
    this.owner.finish();
  }
}
