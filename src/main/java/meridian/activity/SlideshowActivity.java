/*
 * Pages through the links list passed as an extra, one image and caption at a time. show records
 * the index, sets the caption and enables the buttons only where a neighbour exists. It then
 * starts a SlideshowImageTask for the link's uri, cancelling any earlier task, so at most one load
 * is pending. The task reports back through onImageLoaded, which clears loadTask. A missing or
 * empty list shows a toast and finishes.
 */
package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.Link;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.ids.StringIds;

/**
 * Shows a site's images one after another, each with its caption, with previous and next buttons.
 */
public class SlideshowActivity extends Activity implements View.OnClickListener {
	private List links;
	int index;
	private ImageView image;
	private TextView caption;
	private View previous;
	private View next;
	private View progress;
	private SlideshowImageTask loadTask;

	public static Intent createIntent(AppConfig config, List links, int index) {
		return new Intent(config.getContext(), SlideshowActivity.class)
				.putExtra("meridian.SlideshowLinks", (Serializable) links)
				.putExtra("meridian.SlideshowIndex", index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.mr_slideshow);
		image = (ImageView) findViewById(IdResources.mr_image);
		caption = (TextView) findViewById(IdResources.mr_caption);
		previous = findViewById(IdResources.mr_leftButton);
		next = findViewById(IdResources.mr_rightButton);
		progress = findViewById(IdResources.mr_progressLarge);
		previous.setContentDescription(getString(StringIds.mr_previous_slide));
		next.setContentDescription(getString(StringIds.mr_next_slide));
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		links = (List) getIntent().getSerializableExtra("meridian.SlideshowLinks");
		if (links == null || links.isEmpty()) {
			Toast.makeText(this, StringIds.mr_slide_show_not_loaded, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The start index is clamped into range: with 3 links an extra of 7 gives min(2, 7) = 2,
		// and -1 gives max(0, -1) = 0.
		show(Math.max(0, Math.min(links.size() - 1, getIntent().getIntExtra("meridian.SlideshowIndex", 0))));
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen closes is cancelled.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Previous is disabled at 0 and next at the last index, so a click keeps the index inside
		// the list.
		show(index + (v == next ? 1 : -1));
	}

	private void show(int i) {
		index = i;
		Link link = (Link) links.get(i);
		caption.setText(link.caption);
		previous.setEnabled(i > 0);
		next.setEnabled(i < links.size() - 1);
		// The old slide's bitmap is cleared so it is not left on screen under the spinner while
		// the next one loads.
		image.setImageBitmap(null);
		progress.setVisibility(View.VISIBLE);
		// Cancelling the earlier task after a quick run of clicks leaves only the latest image
		// loading.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new SlideshowImageTask(this);
		loadTask.execute(new Uri[] { link.getUri() });
	}

	void onImageLoaded(Bitmap bitmap) {
		// Clearing loadTask keeps onDestroy and the next show from cancelling a task that has
		// already finished; a null bitmap leaves the image blank and shows a toast.
		loadTask = null;
		progress.setVisibility(View.GONE);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, StringIds.mr_image_view_could_not_load, Toast.LENGTH_SHORT).show();
		}
	}
}
