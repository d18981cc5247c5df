package meridian.app;

import android.content.DialogInterface;

final class DialogDismissListener
    implements DialogInterface.OnDismissListener
{

    final AppActivity activity;

    DialogDismissListener(AppActivity appactivity)
    {
        activity = appactivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        // The UI-thread task is only posted while the activity has no appView yet.
        if(activity.appView == null)
            activity.runOnUiThread(new DismissTask(this));
    }
}
