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
        // The UI-thread task is only posted while the activity has no tabHost yet.
        if(activity.tabHost == null)
            activity.runOnUiThread(new DismissTask(this));
    }
}
