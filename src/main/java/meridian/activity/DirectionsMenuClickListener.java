/*
 * Header menu handler that flips the stored accessible-routes preference and recalculates the
 * route.
 */
package meridian.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import meridian.ids.StringIds;

final class DirectionsMenuClickListener implements View.OnClickListener {
	final DirectionsFragment fragment;
	DirectionsMenuClickListener(final DirectionsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		// The new value is committed before recalculateDirections reads it. The toast names the
		// mode now in effect: the normal path when accessible routes were on before the click.
		boolean prevAccess = fragment.getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE).getBoolean("UseAccessiblePaths", false);
		SharedPreferences.Editor editor = fragment.getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE).edit();
		editor.putBoolean("UseAccessiblePaths", !prevAccess);
		editor.commit();
		
		if(fragment.recalculateDirections()) {
			Toast.makeText(fragment.getActivity(), prevAccess ? StringIds.mr_directions_normal_path : StringIds.mr_directions_accessible_path, Toast.LENGTH_SHORT).show();
		}
	}
}
