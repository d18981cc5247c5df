/*
 * Removes the progress overlay from the fragment's frame when run; TemplateWebViewClient posts it
 * after a page finishes.
 */
package meridian.activity;

import meridian.view.ProgressOverlay;

class ShowPreviewRunnable implements Runnable {
    final TemplateViewFragmentLegacy owner;

    ShowPreviewRunnable(final TemplateViewFragmentLegacy owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ProgressOverlay.removeExisting(this.owner.frame);
    }
}
