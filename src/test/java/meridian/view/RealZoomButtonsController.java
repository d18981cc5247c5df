package meridian.view;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadow of ZoomButtonsController skips its constructor, leaving no zoom buttons;
 * MapZoomControls builds on them, so the map tests run the framework class as it is.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
    /**
     * The framework object this shadow is attached to.
     */
    @RealObject ZoomButtonsController real;

    @Implementation
    protected void __constructor__(View owner) {
        // invokeConstructor runs ZoomButtonsController's own constructor on the real object, so
        // its zoom controls get built.
        Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, owner));
    }
}
