package meridian.gesture;

/**
 * Fires doubleTapMs after a tap. It reports one of three listener calls at the tap point, mapped
 * into content coordinates.
 */
final class DelayedTapRunnable implements Runnable {
   final long eventTime;
   final GestureTransform owner;

   DelayedTapRunnable(GestureTransform owner, long eventTime) {
      this.owner = owner;
      this.eventTime = eventTime;
   }

   @Override
   public final void run() {
      float[] point = new float[]{this.owner.tapPoint.x, this.owner.tapPoint.y};
      this.owner.getInverseMatrix().mapPoints(point);
      if(!this.owner.doubleTap) {
         // A tap soon after a two-finger release goes to onTwoFingerTap, and any other single tap goes
         // to onSingleTap.
         if(this.eventTime - this.owner.lastTouchTime < this.owner.config.longPressMs) {
            if(this.owner.listener != null) {
               this.owner.listener.onTwoFingerTap(point[0], point[1]);
            }
         } else {
            if(this.owner.listener != null) {
               this.owner.listener.onSingleTap(point[0], point[1]);
            }
         }
      } else {
         // In a double tap, onDoubleTap is reported only if more than idleTimeoutMs has passed since
         // the last double tap handled here.
         if(this.owner.lastDoubleTapTime + this.owner.config.idleTimeoutMs < this.eventTime) {
            if(this.owner.listener != null) {
               this.owner.listener.onDoubleTap(point[0], point[1]);
            }
         }

         this.owner.lastDoubleTapTime = this.eventTime;
      }

      // Clearing these allows the next tap to schedule again and stops later downs from counting
      // as a double tap.
      this.owner.tapTime = 0L;
      this.owner.tapScheduled = false;
   }
}
