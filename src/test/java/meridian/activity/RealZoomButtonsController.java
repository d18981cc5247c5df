package meridian.activity;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;

/** Robolectric's own shadow skips ZoomButtonsController's constructor, which builds the zoom buttons the maps use. */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController extends ShadowZoomButtonsController {
  @RealObject ZoomButtonsController real;

  @Implementation
  protected void __constructor__(View ownerView) {
    invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
  }
}
