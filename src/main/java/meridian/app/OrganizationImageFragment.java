/*
 * Fragment whose whole view is a full-width banner of the organization drawable, its height being
 * 180 passed through LayoutHelper.toPixels.
 */
package meridian.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import meridian.layout.LayoutHelper;

public final class OrganizationImageFragment extends Fragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutHelper helper = new LayoutHelper(getActivity());
		final ImageView organizationImageView = new ImageView(getActivity());
		final ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.toPixels(180.0f));
		organizationImageView.setLayoutParams(imageViewParams);
		// CENTER_CROP scales the image to cover both the width and the fixed height, cropping
		// whatever overflows, so the banner shows no empty bands.
		organizationImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		organizationImageView.setImageResource(R.drawable.organization);
		return organizationImageView;
	}
}
