/*
 * Forwards the clicked view to the activity's selectLocation.
 */
package meridian.app;

import android.view.View;

final class SelectLocationClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v) {
        activity.selectLocation(v);
    }

    SelectLocationClickListener(MeridianActivity activity) {
        this.activity = activity;
    }

    final MeridianActivity activity;
}
