/*
 * Empty support fragment with only the default Fragment behaviour.
 */
package meridian.app;

import android.support.v4.app.Fragment;

public final class BlankFragment extends Fragment
{
}
