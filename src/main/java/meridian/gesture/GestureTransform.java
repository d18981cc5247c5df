/*
 * Keeps a 2D view transform made of scale, rotation in radians and translation, rebuilt into one
 * Matrix, and drives it from touch input, from fling and bounce inertia, and from timed scale,
 * rotation and pan animations. onTouchEvent sorts each MotionEvent into a GestureState, calls
 * trackMotion to apply finger movement or to collect fling velocities, and calls startGesture to
 * re-base the reference fingers, so each move applies only the change since the previous event.
 * animate must be called every frame; it decays the velocities, pulls stray content back, advances
 * the eased animations and rebuilds the matrix through applyMatrix, which tells the listener when
 * the matrix changes. Taps are judged on release and posted to a Handler as a DelayedTapRunnable,
 * which reads and clears this object's tap fields when it runs.
 */
package meridian.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

public final class GestureTransform {
   /**
    * Per-pinch totals that decide whether a pinch is a scale or a rotation when
    * config.inertiaEnabled is set: scaleAccum adds the symmetric ratio change and rotationAccum
    * adds the angle change in radians. Both reset when a tracked finger lifts.
    */
   private float rotationAccum;
   private float scaleAccum;
   /**
    * Once rotationLocked is set, scaleAccum stops growing and rotation is applied; once
    * scaleLocked is set, rotationAccum stops growing, so rotation can no longer lock in that
    * pinch.
    */
   private boolean rotationLocked;
   private boolean scaleLocked;
   /**
    * Screen position of the content origin. The matrix is scale, then rotate about the origin,
    * then translate, so mapping this point through a step matrix gives the translation of step
    * times the old matrix.
    */
   private PointF translation;
   /**
    * Uniform zoom factor, clamped to the config range by applyMatrix when scaling is enabled.
    */
   float scale;
   /**
    * Radians; converted to degrees only when handed to Matrix.
    */
   float rotation;
   /**
    * Maps content coordinates to view coordinates, and getInverseMatrix maps them back;
    * applyMatrix rebuilds it from scale, rotation and translation.
    */
   Matrix matrix;
   RectF baseRect;
   RectF viewRect;
   float savedRotation;
   float savedZoom;
   PointF savedCenter;
   /**
    * Timed scale animation in System.currentTimeMillis time; a start time of zero means none is
    * running.
    */
   private float animScaleTarget;
   private float animScaleStart;
   private long animScaleStartTime;
   private long animScaleEndTime;
   /**
    * Timed pan animation in content coordinates: the focus point eases from start to target and is
    * held at baseRect's center on each frame.
    */
   private PointF animFocusTarget;
   private PointF animFocusStart;
   private long animPanStartTime;
   private long animPanEndTime;
   /**
    * Timed rotation animation in radians; a start time of zero means idle.
    */
   private float animRotationTarget;
   private float animRotationStart;
   private long animRotationStartTime;
   private long animRotationEndTime;
   private Handler handler;
   /**
    * Current finger state; it picks the branch that trackMotion and animate run.
    */
   GestureState touchMode;
   /**
    * Event time of the last release out of a two-finger gesture; a tap within config.longPressMs
    * of it counts as a two-finger tap.
    */
   long lastTouchTime;
   /**
    * Reference point for the next move: the primary finger, or the midpoint of both fingers.
    * startGesture refreshes it on every move, so deltas are per event, and animate uses it as the
    * pivot for scale and rotation inertia.
    */
   private PointF startCenter;
   /**
    * Midpoint of the two fingers at the last multi-finger start or move; it becomes the tap point
    * for a tap after a two-finger release.
    */
   private PointF prevCenter;
   /**
    * Finger distance in pixels and angle in radians at the last re-base.
    */
   private float startSpan;
   private float startAngle;
   /**
    * Pointer ids of the tracked fingers; the secondary is -1 while only one finger is tracked.
    */
   private int primaryPointerId;
   private int secondaryPointerId;
   /**
    * Collects per-event velocity samples, which are averaged and cleared when a finger lifts to
    * seed the fling velocities.
    */
   private MotionSampler tracker;
   private PointF firstFinger;
   private PointF secondFinger;
   /**
    * Fling velocity in pixels per second, stored with the opposite sign to finger motion (start
    * minus current), which is why animate subtracts it from translation.
    */
   private volatile float panVelocityX;
   private volatile float panVelocityY;
   /**
    * Velocity in pixels per second that pulls the content back after it leaves the middle of
    * baseRect; it is subtracted from translation just as the pan velocity is.
    */
   private float bounceX;
   private float bounceY;
   /**
    * Set when a running bounce finds the content off on a different side than it is moving; it
    * stops further bounces until a finger goes down.
    */
   private boolean bounceDone;
   /**
    * Span change in pixels per second and angle change in radians per second, carried over from a
    * pinch.
    */
   private volatile float scaleVelocity;
   private volatile float rotationVelocity;
   GestureListener listener;
   /**
    * Event time of the last re-base; trackMotion divides by the time since it, and animate's first
    * frame counts from it.
    */
   private volatile long gestureStartTime;
   /**
    * Release time of the last tap, or zero; a down within config.doubleTapMs of it is a double
    * tap.
    */
   long tapTime;
   /**
    * Event time of the last double tap that DelayedTapRunnable handled.
    */
   long lastDoubleTapTime;
   /**
    * View position that the pending tap reports; DelayedTapRunnable maps it into content
    * coordinates.
    */
   PointF tapPoint;
   /**
    * Down positions of the first and second finger, used for the tap and pinch-travel checks.
    */
   private PointF downPoint;
   private PointF secondDownPoint;
   /**
    * Average distance in pixels that each of the two fingers moved between going down and the
    * two-finger release.
    */
   private double pinchTravel;
   /**
    * True while a DelayedTapRunnable is posted, so at most one is pending; the runnable clears it.
    */
   volatile boolean tapScheduled;
   /**
    * Set on a down that follows a tap within doubleTapMs; the pending runnable reads it when it
    * fires.
    */
   volatile boolean doubleTap;
   /**
    * uptimeMillis of the previous animate frame; zero means the next frame measures from
    * gestureStartTime.
    */
   private long lastFrameTime;
   /**
    * Copy of the matrix as last reported, so onMatrixChanged fires only on a real change.
    */
   private Matrix lastMatrix;
   GestureConfig config;

   public GestureTransform(GestureListener listener) {
      this.translation = new PointF();
      this.scale = 1.0F;
      this.rotation = 0.0F;
      this.matrix = new Matrix();
      this.baseRect = new RectF();
      this.viewRect = new RectF();
      this.savedRotation = 0.0F;
      this.savedZoom = -1.0F;
      this.savedCenter = new PointF();
      this.animScaleTarget = 0.0F;
      this.animScaleStart = 0.0F;
      this.animScaleStartTime = 0L;
      this.animScaleEndTime = 0L;
      this.animFocusTarget = new PointF();
      this.animFocusStart = new PointF();
      this.animPanStartTime = 0L;
      this.animPanEndTime = 0L;
      this.animRotationTarget = 0.0F;
      this.animRotationStart = 0.0F;
      this.animRotationStartTime = 0L;
      this.animRotationEndTime = 0L;
      this.touchMode = GestureState.NONE;
      this.lastTouchTime = 0L;
      this.startCenter = new PointF();
      this.prevCenter = new PointF();
      this.startSpan = 0.0F;
      this.startAngle = 0.0F;
      this.primaryPointerId = 0;
      this.secondaryPointerId = 0;
      this.firstFinger = new PointF();
      this.secondFinger = new PointF();
      this.panVelocityX = 0.0F;
      this.panVelocityY = 0.0F;
      this.bounceX = 0.0F;
      this.bounceY = 0.0F;
      this.bounceDone = false;
      this.scaleVelocity = 0.0F;
      this.rotationVelocity = 0.0F;
      this.gestureStartTime = 0L;
      this.tapTime = 0L;
      this.lastDoubleTapTime = 0L;
      this.tapPoint = new PointF();
      this.downPoint = new PointF();
      this.secondDownPoint = new PointF();
      this.pinchTravel = 0.0D;
      this.tapScheduled = false;
      this.doubleTap = false;
      this.lastFrameTime = 0L;
      this.lastMatrix = new Matrix();
      this.config = new GestureConfig();
      this.listener = listener;
      // Handler() binds to the calling thread's Looper, so the constructor needs a thread with a
      // Looper, and delayed taps run on that thread.
      this.handler = new Handler();
      this.tracker = new MotionSampler();
   }

   // Quadratic ease-out from start by delta over duration.
   private static float easeOut(long elapsed, float start, float delta, long duration) {
      // Returns start + delta * p * (2 - p) with p = elapsed / duration: p = 0.5 gives start +
      // 0.75 delta and p = 1 gives start + delta, and the speed falls to zero at the end. Callers
      // use it only while now is before an end time set after the start time, so duration is
      // positive.
      float progress = (float)elapsed / duration;
      return (progress - 2.0F) * (-delta * progress) + start;
   }

   /**
    * NONE and MULTI_FINGER fall through into ONE_FINGER, so they clear scale, rotation and pan
    * velocity. ONE_FINGER clears only pan velocity, which lets pinch inertia keep running under
    * one finger.
    */
   private void resetVelocity(GestureState state) {
      switch(state) {
      case NONE:
      case MULTI_FINGER:
         this.rotationVelocity = 0.0F;
         this.scaleVelocity = 0.0F;
      case ONE_FINGER:
         this.panVelocityX = 0.0F;
         this.panVelocityY = 0.0F;
         break;
      default:
      }
   }

   /**
    * Records the reference finger positions, span, angle and time for the given state.
    * onTouchEvent calls it at gesture start, on finger-count changes and after every move, so
    * trackMotion always measures from the previous event. MULTI_FINGER falls into the empty NONE
    * case, and NONE leaves every reference as it was.
    */
   private void startGesture(GestureState state, MotionEvent event, int[] pointerIds) {
      int pointerIndex;
      int secondIndex;
      switch(state) {
      case ONE_FINGER:
         pointerIndex = event.findPointerIndex(pointerIds[0]);
         this.primaryPointerId = pointerIds[0];
         this.firstFinger.set(event.getX(pointerIndex), event.getY(pointerIndex));
         this.startCenter.set(this.firstFinger);
         this.gestureStartTime = event.getEventTime();
         // -1 marks that no second finger is tracked.
         this.secondaryPointerId = -1;
         break;
      case MULTI_FINGER:
         this.primaryPointerId = pointerIds[0];
         this.secondaryPointerId = pointerIds[1];
         pointerIndex = event.findPointerIndex(this.primaryPointerId);
         secondIndex = event.findPointerIndex(this.secondaryPointerId);
         this.firstFinger.set(event.getX(pointerIndex), event.getY(pointerIndex));
         this.secondFinger.set(event.getX(secondIndex), event.getY(secondIndex));
         this.startCenter.set((this.secondFinger.x + this.firstFinger.x) / 2.0F, (this.secondFinger.y + this.firstFinger.y) / 2.0F);
         this.prevCenter.set(this.startCenter);
         // Span and angle come from the vector between the first and second finger; atan2 gives
         // radians in the range -π to π.
         this.startSpan = (float)Math.sqrt(Math.pow(this.secondFinger.x - this.firstFinger.x, 2.0D) + Math.pow(this.secondFinger.y - this.firstFinger.y, 2.0D));
         this.startAngle = (float)Math.atan2(this.secondFinger.y - this.firstFinger.y, this.secondFinger.x - this.firstFinger.x);
         this.gestureStartTime = event.getEventTime();
      case NONE:
      default:
      }
   }

   /**
    * With fling false, it applies the movement since the last re-base to the transform and zeroes
    * the velocities. With fling true, as used on release, it adds the averaged samples to the
    * velocities instead. Both paths first record a velocity sample and end by rebuilding the
    * matrix.
    */
   private void trackMotion(MotionEvent event, boolean fling) {
      float elapsed;
      // elapsed is seconds since the last re-base; when it is zero (no gesture yet, or the same
      // timestamp) no sample is recorded, which avoids dividing by zero.
      if(this.gestureStartTime > 0L) {
         elapsed = (event.getEventTime() - this.gestureStartTime) / 1000.0F;
      } else {
         elapsed = 0.0F;
      }

      if(elapsed > 0.0F) {
         int primaryIndex = event.findPointerIndex(this.primaryPointerId);
         int secondaryIndex = event.findPointerIndex(this.secondaryPointerId);
         if(primaryIndex != -1 && secondaryIndex != -1) {
            PointF first = new PointF(event.getX(primaryIndex), event.getY(primaryIndex));
            PointF second = new PointF(event.getX(secondaryIndex), event.getY(secondaryIndex));
            PointF centerVelocity = new PointF((second.x + first.x) / 2.0F, (second.y + first.y) / 2.0F);
            // Velocity is start minus current over time: a center moving from x 100 to x 130 in
            // 0.05 s gives -600 px/s.
            centerVelocity.set((this.startCenter.x - centerVelocity.x) / elapsed, (this.startCenter.y - centerVelocity.y) / elapsed);
            float spanVelocity = ((float)Math.sqrt(Math.pow(second.x - first.x, 2.0D) + Math.pow(second.y - first.y, 2.0D)) - this.startSpan) / elapsed;
            float angleVelocity = ((float)Math.atan2(second.y - first.y, second.x - first.x) - this.startAngle) / elapsed;
            this.tracker.add(new MotionSample(centerVelocity, spanVelocity, angleVelocity, event.getEventTime()));
         } else if(primaryIndex != -1) {
            PointF velocity = new PointF(event.getX(primaryIndex), event.getY(primaryIndex));
            velocity.set((this.startCenter.x - velocity.x) / elapsed, (this.startCenter.y - velocity.y) / elapsed);
            this.tracker.add(new MotionSample(velocity, 0.0F, 0.0F, event.getEventTime()));
         }
      }

      PointF averageVelocity;
      switch(this.touchMode) {
      case ONE_FINGER:
         int pointerIndex = event.findPointerIndex(this.primaryPointerId);
         this.firstFinger.set(event.getX(pointerIndex), event.getY(pointerIndex));
         if(fling) {
            averageVelocity = this.tracker.averageVelocity();
            if(averageVelocity != null) {
               // The averaged fling adds to any velocity left over instead of replacing it.
               this.panVelocityX += averageVelocity.x;
               this.panVelocityY += averageVelocity.y;
            }

            // Cleared after use so the next release averages only fresh samples.
            this.tracker.clear();
         } else {
            this.panVelocityX = 0.0F;
            this.panVelocityY = 0.0F;
            // Adds only the per-event delta, because startCenter was re-based at the previous
            // move.
            this.translation.x += this.firstFinger.x - this.startCenter.x;
            this.translation.y += this.firstFinger.y - this.startCenter.y;
         }
         break;
      case MULTI_FINGER:
         int firstIndex = event.findPointerIndex(this.primaryPointerId);
         int secondIndex = event.findPointerIndex(this.secondaryPointerId);

         try {
            this.firstFinger.set(event.getX(firstIndex), event.getY(firstIndex));
            this.secondFinger.set(event.getX(secondIndex), event.getY(secondIndex));
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         if(fling) {
            averageVelocity = this.tracker.averageVelocity();
            if(averageVelocity != null) {
               this.panVelocityX += averageVelocity.x;
               this.panVelocityY += averageVelocity.y;
            }

            this.scaleVelocity += this.tracker.averageSpanVelocity();
            this.rotationVelocity += this.tracker.averageAngleVelocity();
            this.tracker.clear();
         } else {
            this.panVelocityX = 0.0F;
            this.panVelocityY = 0.0F;
            this.rotationVelocity = 0.0F;
            this.scaleVelocity = 0.0F;
            float centerX = (this.secondFinger.x + this.firstFinger.x) / 2.0F;
            float centerY = (this.secondFinger.y + this.firstFinger.y) / 2.0F;
            float deltaX = centerX - this.startCenter.x;
            float deltaY = centerY - this.startCenter.y;
            // Current finger distance over the distance at the last re-base: 1.1 means the fingers
            // spread by 10% since the previous event.
            float spanRatio = (float)Math.sqrt(Math.pow(this.secondFinger.x - this.firstFinger.x, 2.0D) + Math.pow(this.secondFinger.y - this.firstFinger.y, 2.0D)) / this.startSpan;
            // With inertiaEnabled the pinch commits to one kind: scale keeps accumulating only
            // until rotation locks, and rotation only until scale locks.
            if(this.config.inertiaEnabled && !this.rotationLocked) {
               if(spanRatio < 1.0F) {
                  // A shrink counts as 1/ratio - 1, so pinching in and out weigh the same: 0.8
                  // adds -0.25 and 1.25 adds +0.25.
                  this.scaleAccum += -(1.0F / spanRatio - 1.0F);
               } else {
                  this.scaleAccum += spanRatio - 1.0F;
               }

               if(Math.abs(this.scaleAccum) > this.config.scaleThreshold) {
                  this.scaleLocked = true;
               }
            }

            float angleDelta = (float)Math.atan2(this.secondFinger.y - this.firstFinger.y, this.secondFinger.x - this.firstFinger.x) - this.startAngle;
            if(this.config.inertiaEnabled && !this.scaleLocked) {
               this.rotationAccum += angleDelta;
               if(Math.abs(this.rotationAccum) > this.config.rotationThreshold) {
                  this.rotationLocked = true;
               }
            }

            Matrix step = new Matrix();
            // Limits the step so scale times ratio stays in range: scale 3, maxScale 4 and ratio
            // 1.5 would give 4.5, so the ratio becomes 4/3.
            if(this.config.scaleEnabled) {
               float newScale = spanRatio * this.scale;
               if(newScale > this.config.maxScale) {
                  spanRatio = this.config.maxScale / this.scale;
               } else if(newScale < this.config.minScale) {
                  spanRatio = this.config.minScale / this.scale;
               }
            }

            // Zooms and rotates about the current midpoint, then moves by the midpoint's shift, so
            // the content under the fingers follows them.
            step.setScale(spanRatio, spanRatio, centerX, centerY);
            // Rotation applies when inertiaEnabled is off, or once rotation has locked.
            if(!this.config.inertiaEnabled || this.config.inertiaEnabled && this.rotationLocked) {
               step.postRotate((float)(180.0F * angleDelta / Math.PI), centerX, centerY);
            }

            step.postTranslate(deltaX, deltaY);
            // Mapping translation through step, multiplying scale and adding the angle makes the
            // rebuilt matrix equal step times the old matrix, because uniform scale commutes with
            // rotation.
            float[] point = new float[]{this.translation.x, this.translation.y};
            step.mapPoints(point);
            this.scale = spanRatio * this.scale;
            if(!this.config.inertiaEnabled || this.config.inertiaEnabled && this.rotationLocked) {
               this.rotation += angleDelta;
            }

            this.translation.x = point[0];
            this.translation.y = point[1];
         }
         break;
      default:
      }

      this.applyMatrix();
   }

   /**
    * Rebuilds the matrix as scale, then rotation about the origin in degrees, then translation,
    * and returns the field itself. The listener hears only when the result differs from the last
    * one, so repeated calls with no change notify nothing.
    */
   private Matrix applyMatrix() {
      if(this.config.scaleEnabled) {
         this.scale = Math.max(Math.min(this.scale, this.config.maxScale), this.config.minScale);
      }

      this.matrix.setScale(this.scale, this.scale);
      this.matrix.postRotate((float)(this.rotation * 180.0F / Math.PI));
      this.matrix.postTranslate(this.translation.x, this.translation.y);
      Matrix current = this.matrix;
      if(!this.lastMatrix.equals(current)) {
         this.lastMatrix.set(current);
         if(this.listener != null) {
            this.listener.onMatrixChanged();
         }
      }

      return this.matrix;
   }

   /**
    * Builds a new inverse on each call, mapping view coordinates to content coordinates for
    * reporting touches and taps.
    */
   final Matrix getInverseMatrix() {
      Matrix inverse = new Matrix();
      this.matrix.invert(inverse);
      return inverse;
   }

   /**
    * Applies at once by passing a zero duration.
    */
   public final void setScale(float targetScale) {
      this.setScaleWithDuration(targetScale, 0);
   }

   /**
    * Clamps the target to the config range; if it equals the current scale, nothing happens and
    * any running scale animation continues. An immediate change leaves translation alone, so it
    * zooms about the view position of the content origin, while the animated path in animate zooms
    * about baseRect's center.
    */
   public final void setScaleWithDuration(float targetScale, int durationMs) {
      targetScale = Math.max(Math.min(targetScale, this.config.maxScale), this.config.minScale);
      if(this.scale != targetScale) {
         if(durationMs <= 0) {
            this.animScaleTarget = 0.0F;
            this.animScaleStart = 0.0F;
            this.animScaleStartTime = 0L;
            this.animScaleEndTime = 0L;
            this.scale = targetScale;
            this.applyMatrix();
         } else {
            this.animScaleStart = this.scale;
            this.animScaleTarget = targetScale;
            this.animScaleStartTime = System.currentTimeMillis();
            this.animScaleEndTime = this.animScaleStartTime + durationMs;
         }
      }

   }

   /**
    * This forwards the angle to setRotation, with animationDurationMs as the animation length.
    */
   public final void setRotationAnimated(float angle, boolean animated) {
      // A zero duration makes setRotation apply the angle at once.
      int duration;
      if(animated) {
         duration = this.config.animationDurationMs;
      } else {
         duration = 0;
      }

      this.setRotation(angle, duration);
   }

   /**
    * Brings the content point target to baseRect's center; a null target is ignored.
    */
   public final void panTo(PointF target, int durationMs) {
      if(target != null) {
         if(durationMs <= 0) {
            this.animFocusTarget.x = 0.0F;
            this.animFocusTarget.y = 0.0F;
            this.animFocusStart.x = 0.0F;
            this.animFocusStart.y = 0.0F;
            this.animPanStartTime = 0L;
            this.animPanEndTime = 0L;
            float[] point = new float[]{target.x, target.y};
            this.matrix.mapPoints(point);
            // Shifts translation by the gap between where target lands and the center: target
            // landing at (300, 200) with center (540, 960) adds (240, 760).
            this.translation.x += -point[0] + this.baseRect.centerX();
            this.translation.y += -point[1] + this.baseRect.centerY();
            this.applyMatrix();
         } else {
            // The animation starts from the content point now under baseRect's center, found
            // through the inverse matrix, and animate eases from it toward target.
            float[] center = new float[]{this.baseRect.centerX(), this.baseRect.centerY()};
            this.getInverseMatrix().mapPoints(center);
            this.animFocusTarget.x = target.x;
            this.animFocusTarget.y = target.y;
            this.animFocusStart.x = center[0];
            this.animFocusStart.y = center[1];
            this.animPanStartTime = System.currentTimeMillis();
            this.animPanEndTime = this.animPanStartTime + durationMs;
         }
      }

   }

   /**
    * Copies viewRect into the caller's rect.
    */
   public final void getViewRect(RectF out) {
      out.set(this.viewRect);
   }

   /**
    * Consumes every event. The fling flag gates every call to trackMotion here, so with it false,
    * touches update only the gesture state, the taps and the callbacks, and the transform stays as
    * it is.
    */
   public final boolean onTouchEvent(MotionEvent event, boolean fling) {
      // The upper byte of the action holds the pointer index for ACTION_POINTER_DOWN and
      // ACTION_POINTER_UP.
      int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      switch(event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
         // getPointerCount includes the pointer going down, so 1 is the first finger and 2 starts
         // a pinch; further fingers are not tracked.
         switch(event.getPointerCount()) {
         case 1:
            this.touchMode = GestureState.ONE_FINGER;
            // A down within doubleTapMs of the last tap's release marks a double tap. The
            // DelayedTapRunnable posted with that same delay is still pending and reads the flag
            // when it fires.
            if(this.tapTime > 0L && this.tapTime > event.getEventTime() - this.config.doubleTapMs) {
               this.doubleTap = true;
            } else {
               this.doubleTap = false;
            }

            // The down point is reported to the listener in content coordinates.
            this.downPoint.set(event.getX(actionIndex), event.getY(actionIndex));
            float[] point = new float[]{this.downPoint.x, this.downPoint.y};
            this.getInverseMatrix().mapPoints(point);
            if(this.listener != null) {
               this.listener.onTouchDown(point[0], point[1]);
            }

            // Clears only pan velocity, so scale and rotation inertia keep going.
            this.resetVelocity(this.touchMode);
            this.startGesture(this.touchMode, event, new int[]{event.getPointerId(actionIndex)});
            break;
         case 2:
            if(fling) {
               // Applies the single-finger movement up to this event before switching to two
               // fingers.
               this.trackMotion(event, false);
            }

            this.touchMode = GestureState.MULTI_FINGER;
            this.secondDownPoint.set(event.getX(actionIndex), event.getY(actionIndex));
            this.resetVelocity(this.touchMode);
            // The first finger stays primary and the new one becomes secondary.
            this.startGesture(this.touchMode, event, new int[]{this.primaryPointerId, event.getPointerId(actionIndex)});
            break;
         default:
            // With three or more fingers, only the existing two keep being tracked.
            if(fling) {
               this.trackMotion(event, false);
            }
         }
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
         switch(this.touchMode) {
         case ONE_FINGER:
            // getDownTime is when the first finger of the whole gesture went down, so after a
            // pinch this duration includes the pinch.
            long pressDuration = event.getEventTime() - event.getDownTime();
            float upX = event.getX(event.findPointerIndex(this.primaryPointerId));
            float upY = event.getY(event.findPointerIndex(this.primaryPointerId));
            double travel = Math.sqrt(Math.pow(upX - this.downPoint.x, 2.0D) + Math.pow(upY - this.downPoint.y, 2.0D));
            // Cleared first, so a release that is not a tap ends any double-tap window. A press
            // counts as a tap when its duration lies strictly between tapIntervalMs and
            // longPressMs, for example a 150 ms press that moved 4 px when 150 falls inside that
            // range.
            this.tapTime = 0L;
            // A short press counts as a tap if it barely moved, or if it follows a two-finger release that barely moved.
            if(pressDuration > this.config.tapIntervalMs && pressDuration < this.config.longPressMs && (travel < 10.0D || event.getEventTime() - this.lastTouchTime < this.config.longPressMs && this.pinchTravel < 20.0D)) {
               this.tapTime = event.getEventTime();
               // After a two-finger release, the tap sits at the last two-finger midpoint instead
               // of the lift point.
               if(event.getEventTime() - this.lastTouchTime < this.config.longPressMs) {
                  this.tapPoint.set(this.prevCenter);
               } else {
                  this.tapPoint.set(upX, upY);
               }

               // Only one runnable is posted; a second tap before it fires only updates tapTime
               // and tapPoint, which the runnable then reads.
               if(!this.tapScheduled) {
                  this.tapScheduled = true;
                  this.handler.postDelayed(new DelayedTapRunnable(this, event.getEventTime()), this.config.doubleTapMs);
               }
            }

            if(fling) {
               this.trackMotion(event, true);
            }

            // Switching to NONE keeps the reference fields, and animate then runs the fling.
            this.touchMode = GestureState.NONE;
            this.startGesture(this.touchMode, event, (int[])null);
            break;
         case MULTI_FINGER:
            // Lifting a third, untracked finger changes nothing.
            if(event.findPointerIndex(this.primaryPointerId) != actionIndex && event.findPointerIndex(this.secondaryPointerId) != actionIndex) {
               return true;
            }

            // Locks and totals reset so the next pinch picks scale or rotation afresh.
            this.rotationLocked = false;
            this.scaleLocked = false;
            this.rotationAccum = 0.0F;
            this.scaleAccum = 0.0F;
            if(fling) {
               this.trackMotion(event, true);
            }

            // Kept so that a following one-finger tap can count as a two-finger tap.
            this.lastTouchTime = event.getEventTime();
            float firstX = event.getX(event.findPointerIndex(this.primaryPointerId));
            float firstY = event.getY(event.findPointerIndex(this.primaryPointerId));
            float secondX = event.getX(event.findPointerIndex(this.secondaryPointerId));
            float secondY = event.getY(event.findPointerIndex(this.secondaryPointerId));
            // Each finger's distance from where it went down, averaged into pinchTravel; the
            // primary's start is downPoint from the first down.
            double totalTravel = Math.sqrt(Math.pow(firstX - this.downPoint.x, 2.0D) + Math.pow(firstY - this.downPoint.y, 2.0D)) + Math.sqrt(Math.pow(secondX - this.secondDownPoint.x, 2.0D) + Math.pow(secondY - this.secondDownPoint.y, 2.0D));
            this.pinchTravel = totalTravel / 2.0D;
            this.touchMode = GestureState.ONE_FINGER;
            // The remaining finger becomes the single tracked finger, re-based so its next move
            // does not jump; the case then falls into NONE, which only breaks.
            this.startGesture(this.touchMode, event, new int[]{event.getPointerId(actionIndex) == this.primaryPointerId?this.secondaryPointerId:this.primaryPointerId});
         case NONE:
         default:
            break;
         }
         break;
      case MotionEvent.ACTION_MOVE:
         if(fling) {
            this.trackMotion(event, false);
         }

         // Re-bases after every move so the next trackMotion sees only new movement.
         this.startGesture(this.touchMode, event, new int[]{this.primaryPointerId, this.secondaryPointerId});
         break;
      case MotionEvent.ACTION_CANCEL:
         if(fling) {
            this.trackMotion(event, false);
         }

         // Cancel ends tracking with no tap handling and no fling.
         this.touchMode = GestureState.NONE;
         this.startGesture(this.touchMode, event, (int[])null);
      }

      return true;
   }

   /**
    * Advances one frame, with elapsed in seconds since the previous frame by uptimeMillis. NONE
    * falls into ONE_FINGER and both fall into default, so fling and bounce run only with no finger
    * down, inertia runs with zero or one finger, and the timed animations run in both.
    * MULTI_FINGER skips all of these and restarts the frame timing.
    */
   public final void animate() {
      // On the first frame after a reset, time counts from the last gesture re-base.
      if(this.lastFrameTime == 0L) {
         this.lastFrameTime = this.gestureStartTime;
      }

      float elapsed = (SystemClock.uptimeMillis() - this.lastFrameTime) / 1000.0F;
      float[] point = new float[2];
      Matrix step = new Matrix();
      switch(this.touchMode) {
      case NONE: {
         float panSpeed = (float)Math.sqrt(this.panVelocityX * this.panVelocityX + this.panVelocityY * this.panVelocityY);
         // Bounce starts when the viewRect mapped to the screen no longer covers the middle fifth
         // of baseRect, which is left after insetting 40% from each side.
         if(this.config.bounceEnabled && !this.bounceDone) {
            step.set(this.matrix);
            RectF mappedView = new RectF(this.viewRect);
            step.mapRect(mappedView);
            float bounceSpeed = (float)Math.sqrt(this.bounceX * this.bounceX + this.bounceY * this.bounceY);
            RectF inner = new RectF(this.baseRect);
            inner.inset(inner.width() * 0.4F, inner.height() * 0.4F);
            if(!mappedView.contains(inner)) {
               // Direction from baseRect's center to the mapped view's center, normalised; a zero
               // length yields NaN, which is handled below.
               point[0] = mappedView.centerX() - this.baseRect.centerX();
               point[1] = mappedView.centerY() - this.baseRect.centerY();
               float length = (float)Math.sqrt(point[0] * point[0] + point[1] * point[1]);
               point[0] /= length;
               point[1] /= length;
               // Dominant direction: 0 up, 1 right, 2 down, 3 left.
               int offsetSide;
               if(Math.abs(point[0]) > Math.abs(point[1])) {
                  offsetSide = point[0] > 0.0F ? 1 : 3;
               } else {
                  offsetSide = point[1] > 0.0F ? 2 : 0;
               }

               int bounceSide;
               if(Math.abs(this.bounceX) > Math.abs(this.bounceY)) {
                  bounceSide = this.bounceX > 0.0F ? 1 : 3;
               } else {
                  bounceSide = this.bounceY > 0.0F ? 2 : 0;
               }

               // If a bounce is already moving toward a different side than the one the content is
               // now off, the bounce ends until a finger touches down again.
               if(!(this.bounceX == 0.0F && this.bounceY == 0.0F) && offsetSide != bounceSide) {
                  this.bounceDone = true;
                  this.bounceX = 0.0F;
                  this.bounceY = 0.0F;
               } else {
                  if(Float.isNaN(point[0])) {
                     point[0] = 0.0F;
                     point[1] = 0.0F;
                  }

                  // Bounce speed follows the fling speed below a quarter of maxFlingVelocity, and
                  // uses that quarter otherwise.
                  if(panSpeed > 0.0F && panSpeed < this.config.maxFlingVelocity / 4.0F) {
                     this.bounceX = point[0] * panSpeed;
                     this.bounceY = point[1] * panSpeed;
                  } else {
                     this.bounceX = point[0] * this.config.maxFlingVelocity / 4.0F;
                     this.bounceY = point[1] * this.config.maxFlingVelocity / 4.0F;
                  }
               }

               // The fling stops while the bounce pulls the content back.
               this.panVelocityX = 0.0F;
               this.panVelocityY = 0.0F;
            } else if(bounceSpeed < this.config.flingMinVelocity * 4.0F) {
               this.panVelocityX += this.bounceX;
               this.panVelocityY += this.bounceY;
               this.bounceX = 0.0F;
               this.bounceY = 0.0F;
            } else {
               // Decelerates by 0.8 maxFlingVelocity per second, floored at zero.
               double remaining = bounceSpeed - Math.min(this.config.maxFlingVelocity * 0.8F * elapsed, bounceSpeed);
               this.bounceX = (float)(this.bounceX * (remaining / bounceSpeed));
               this.bounceY = (float)(remaining / bounceSpeed * this.bounceY);
            }
         }

         if(this.panVelocityX != 0.0F || this.panVelocityY != 0.0F) {
            float speed = (float)Math.sqrt(this.panVelocityX * this.panVelocityX + this.panVelocityY * this.panVelocityY);
            // Caps fling speed at maxFlingVelocity and drops it below flingMinVelocity.
            if(speed > this.config.maxFlingVelocity) {
               this.panVelocityX = this.panVelocityX * this.config.maxFlingVelocity / speed;
               this.panVelocityY = this.panVelocityY * this.config.maxFlingVelocity / speed;
               speed = this.config.maxFlingVelocity;
            } else if(speed < this.config.flingMinVelocity) {
               this.panVelocityX = 0.0F;
               this.panVelocityY = 0.0F;
               speed = 0.0F;
            }

            if(speed > 0.0F) {
               // Linear deceleration: with maxFlingVelocity 4000 and a 20 ms frame, 64 px/s is
               // removed, so 1000 becomes 936 and each component is scaled by 0.936.
               double remaining = speed - Math.min(this.config.maxFlingVelocity * 0.8F * elapsed, speed);
               this.panVelocityX = (float)(this.panVelocityX * (remaining / speed));
               this.panVelocityY = (float)(remaining / speed * this.panVelocityY);
            }
         }

         // Velocities are stored as start minus current, so subtracting moves the content the way
         // the finger went.
         this.translation.x -= this.panVelocityX * elapsed + this.bounceX * elapsed;
         this.translation.y -= this.panVelocityY * elapsed + this.bounceY * elapsed;
      }
      case ONE_FINGER: {
         // Inertia pivots on the last reference point from the touch.
         float pivotX = this.startCenter.x;
         float pivotY = this.startCenter.y;
         float scaleFactor = 1.0F;
         if(this.touchMode == GestureState.ONE_FINGER) {
            // A finger down re-arms the bounce.
            this.bounceDone = false;
         }

         if(this.config.scaleInertiaEnabled) {
            if(this.scaleVelocity != 0.0F) {
               // Scale velocity limits are half the configured values.
               float maxVelocity = this.config.maxScaleVelocity / 2.0F;
               float minVelocity = this.config.minScaleVelocity / 2.0F;
               if(Math.abs(this.scaleVelocity) > maxVelocity) {
                  this.scaleVelocity = this.scaleVelocity > 0.0F ? maxVelocity : -maxVelocity;
               } else if(Math.abs(this.scaleVelocity) < minVelocity) {
                  this.scaleVelocity = 0.0F;
               }

               if(Math.abs(this.scaleVelocity) > 0.0F) {
                  float magnitude = Math.abs(this.scaleVelocity);
                  float velocity = this.scaleVelocity;
                  this.scaleVelocity = (magnitude - Math.min(maxVelocity * 0.8F * elapsed, magnitude)) / magnitude * velocity;
               }

               // Treats the velocity as span change over a 200 px span: 100 px/s over 20 ms gives
               // (2 + 200) / 200 = 1.01.
               scaleFactor = Math.abs((this.scaleVelocity * elapsed + 200.0F) / 200.0F);
            }

            // A scale out of range gets a fixed velocity of 600 toward the range, a factor of 1.06
            // or 0.94 over a 20 ms frame.
            if(this.config.scaleBounceEnabled && (this.scale < this.config.minScale || this.scale > this.config.maxScale)) {
               if(Math.abs(this.scaleVelocity) > 0.0F) {
                  this.scaleVelocity = (this.scale < this.config.minScale ? 300 : -300) * 200 / 100;
               } else {
                  this.scaleVelocity = (this.scale < this.config.minScale ? 300 : -300) * 200 / 100;
               }

               scaleFactor = Math.abs((this.scaleVelocity * elapsed + 200.0F) / 200.0F);
            }
         }

         float angleStep;
         if(this.config.rotationInertiaEnabled && this.rotationVelocity != 0.0F) {
            // Rotation velocity in radians per second is capped, dropped below the minimum, then
            // slowed by 0.8 of the maximum per second.
            if(Math.abs(this.rotationVelocity) > this.config.maxRotationVelocity) {
               this.rotationVelocity = this.rotationVelocity > 0.0F ? this.config.maxRotationVelocity : -this.config.maxRotationVelocity;
            } else if(Math.abs(this.rotationVelocity) < this.config.minRotationVelocity) {
               this.rotationVelocity = 0.0F;
            }

            if(Math.abs(this.rotationVelocity) > 0.0F) {
               float magnitude = Math.abs(this.rotationVelocity);
               float velocity = this.rotationVelocity;
               this.rotationVelocity = (magnitude - Math.min(this.config.maxRotationVelocity * 0.8F * elapsed, magnitude)) / magnitude * velocity;
            }

            angleStep = this.rotationVelocity * elapsed;
         } else {
            angleStep = 0.0F;
         }

         // Same range clamp as in trackMotion.
         if(this.config.scaleEnabled) {
            float newScale = this.scale * scaleFactor;
            if(newScale > this.config.maxScale) {
               scaleFactor = this.config.maxScale / this.scale;
            } else if(newScale < this.config.minScale) {
               scaleFactor = this.config.minScale / this.scale;
            }
         }

         // Same step-times-matrix update as in trackMotion, pivoting on the reference point.
         step.setScale(scaleFactor, scaleFactor, pivotX, pivotY);
         step.postRotate((float)(180.0F * angleStep / Math.PI), pivotX, pivotY);
         point[0] = this.translation.x;
         point[1] = this.translation.y;
         step.mapPoints(point);
         this.scale = scaleFactor * this.scale;
         this.rotation += angleStep;
         this.translation.x = point[0];
         this.translation.y = point[1];
      }
      default: {
         // Frame time is taken here; the timed animations below use wall-clock time instead.
         this.lastFrameTime = SystemClock.uptimeMillis();
         // Rebuilds first so the pan animation below maps through the inertia result.
         this.applyMatrix();
         long now = System.currentTimeMillis();
         float scaleStep;
         // After the end time the step is target over current scale, landing exactly on the
         // target, and the animation stops; at exactly the end time neither branch runs and the
         // next frame finishes it.
         if(this.animScaleStartTime != 0L && now > this.animScaleEndTime) {
            scaleStep = this.animScaleTarget / this.scale;
            this.animScaleStartTime = 0L;
         } else if(this.animScaleStartTime != 0L && now < this.animScaleEndTime) {
            // Eased absolute scale over the current scale gives this frame's relative step.
            scaleStep = easeOut(now - this.animScaleStartTime, this.animScaleStart, this.animScaleTarget - this.animScaleStart, this.animScaleEndTime - this.animScaleStartTime) / this.scale;
         } else {
            scaleStep = 1.0F;
         }

         float rotationStep;
         if(this.animRotationStartTime != 0L && now > this.animRotationEndTime) {
            // Rotation steps are differences, not ratios.
            rotationStep = this.animRotationTarget - this.rotation;
            this.animRotationStartTime = 0L;
         } else if(this.animRotationStartTime != 0L && now < this.animRotationEndTime) {
            rotationStep = easeOut(now - this.animRotationStartTime, this.animRotationStart, this.animRotationTarget - this.animRotationStart, this.animRotationEndTime - this.animRotationStartTime) - this.rotation;
         } else {
            rotationStep = 0.0F;
         }

         // Moves translation so the focus lands on baseRect's center; the scale and rotation step
         // below pivots on that center, so the focus stays put.
         if(this.animPanStartTime != 0L && now > this.animPanEndTime) {
            point[0] = this.animFocusTarget.x;
            point[1] = this.animFocusTarget.y;
            this.matrix.mapPoints(point);
            this.translation.x += -point[0] + this.baseRect.centerX();
            this.translation.y += -point[1] + this.baseRect.centerY();
            this.animPanStartTime = 0L;
         } else if(this.animPanStartTime != 0L && now < this.animPanEndTime) {
            float focusX = easeOut(now - this.animPanStartTime, this.animFocusStart.x, this.animFocusTarget.x - this.animFocusStart.x, this.animPanEndTime - this.animPanStartTime);
            float focusY = easeOut(now - this.animPanStartTime, this.animFocusStart.y, this.animFocusTarget.y - this.animFocusStart.y, this.animPanEndTime - this.animPanStartTime);
            point[0] = focusX;
            point[1] = focusY;
            this.matrix.mapPoints(point);
            this.translation.x += -point[0] + this.baseRect.centerX();
            this.translation.y += -point[1] + this.baseRect.centerY();
         }

         // Timed scale and rotation pivot on baseRect's center.
         step.setScale(scaleStep, scaleStep, this.baseRect.centerX(), this.baseRect.centerY());
         step.postRotate((float)(180.0F * rotationStep / Math.PI), this.baseRect.centerX(), this.baseRect.centerY());
         point[0] = this.translation.x;
         point[1] = this.translation.y;
         step.mapPoints(point);
         this.scale *= scaleStep;
         this.rotation += rotationStep;
         this.translation.x = point[0];
         this.translation.y = point[1];
         // A second rebuild applies the timed animation result.
         this.applyMatrix();
         break;
      }
      case MULTI_FINGER:
         // During a pinch no inertia or animation runs; zeroing lastFrameTime makes the next frame
         // count from the last re-base.
         this.lastFrameTime = 0L;
         this.bounceDone = false;
         break;
      }

   }

   /**
    * Both angles are first brought into the range 0 to 2π, so -1 becomes about 5.283. An immediate
    * change rotates about the view position of the content origin; an animated one advances in
    * animate about baseRect's center.
    */
   public final void setRotation(float angle, int durationMs) {
      if(Math.abs(this.rotation) > 6.283185307179586D) {
         this.rotation = (float)(this.rotation % 6.283185307179586D);
      }

      if(this.rotation < 0.0F) {
         this.rotation = (float)(this.rotation + 6.283185307179586D);
      }

      if(Math.abs(angle) > 6.283185307179586D) {
         angle = (float)(angle % 6.283185307179586D);
      }

      if(angle < 0.0F) {
         angle = (float)(angle + 6.283185307179586D);
      }

      // Equal angles do nothing and leave any running rotation animation in place.
      if(angle != this.rotation && angle != this.rotation) {
         if(durationMs <= 0) {
            this.animRotationTarget = 0.0F;
            this.animRotationStart = 0.0F;
            this.animRotationStartTime = 0L;
            this.animRotationEndTime = 0L;
            this.rotation = angle;
            this.applyMatrix();
         } else {
            this.animRotationStart = this.rotation;
            // When the angles differ by more than π, the start is set to the target, so the easing
            // has no span and the first frame moves straight to the target.
            if(Math.abs(this.rotation - angle) > Math.PI) {
               this.animRotationStart = angle;
            }

            this.animRotationTarget = angle;
            this.animRotationStartTime = System.currentTimeMillis();
            this.animRotationEndTime = this.animRotationStartTime + durationMs;
         }
      }

   }

   /**
    * Copies baseRect into the caller's rect.
    */
   public final void getBaseRect(RectF out) {
      out.set(this.baseRect);
   }
}
