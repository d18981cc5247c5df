/*
 * Global layout listener that, on a layout while the fragment's paused flag is clear, sets that
 * flag and shows the current directions step without animation.
 */
package meridian.activity;

import android.view.ViewTreeObserver;

final class InitialLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final DirectionsFragment owner;
  
  InitialLayoutListener(DirectionsFragment owner)
  {
    this.owner = owner;
  }
  
  public final void onGlobalLayout()
  {
    if (!this.owner.paused)
    {
      this.owner.paused = true;
      DirectionsFragment.showStepWithoutAnimation(this.owner, this.owner.currentStep);
    }
  }
}
