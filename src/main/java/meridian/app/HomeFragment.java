/*
 * A template fragment fixed to the "home" template. Its launch intent targets this class with that
 * id in the "meridian.TemplateId" extra, and it hides the header.
 */
package meridian.app;

import android.content.Intent;

import meridian.activity.TemplateViewFragmentLegacy;
import meridian.app2.AppConfig;

public class HomeFragment extends TemplateViewFragmentLegacy
{
    @Override
    protected final Intent getLaunchIntent()
    {
        return new Intent(AppConfig.getInstance().getContext(), HomeFragment.class)
            .putExtra("meridian.TemplateId", "home");
    }

    @Override
    protected final boolean shouldShowHeader()
    {
        return false;
    }
}
