/*
 * Global layout listener that, on a layout while the fragment's laidOut flag is clear, sets that
 * flag and shows the current directions step without animation.
 */
package meridian.activity;

import android.view.ViewTreeObserver;

final class SecondLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final DirectionsFragment owner;
  
  SecondLayoutListener(DirectionsFragment owner)
  {
    this.owner = owner;
  }
  
  public final void onGlobalLayout()
  {
    if (!this.owner.laidOut)
    {
      this.owner.laidOut = true;
      DirectionsFragment.showStepWithoutAnimation(this.owner, this.owner.currentStep);
    }
  }
}
