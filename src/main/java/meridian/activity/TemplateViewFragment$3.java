package meridian.activity;

import meridian.view.ProgressOverlay;

class TemplateViewFragment$3 implements Runnable {

	final TemplateViewFragment fragment;
	
	TemplateViewFragment$3(TemplateViewFragment templateviewfragment) {
		super();
		fragment = templateviewfragment;
	}

	public void run() {
		ProgressOverlay.removeExisting(fragment.progressFrame);
	}

}
