/*
 * Builds the video chooser's GridViewAdapter over two videos and binds its cells into a plain
 * GridView, with ShadowMediaMetadataRetriever supplying each video's first frame. Thumbnails
 * arrive from load tasks, so the test polls for them. Clicking the check boxes then shows single
 * selection, held both in each MediaModel's status and in the adapter's mSelectedItems. onDestroy
 * is checked last, only after every load task has finished.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.mediachooser.MediaModel;
import com.welmerex.gaea.export.mediachooser.adapter.GridViewAdapter;
import com.welmerex.gaea.export.mediachooser.async.VideoLoadAsync;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The video chooser's grid: square thumbnails of the videos' first frames, durations, one video
 * checked at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest {

	private static MediaModel video(String url, String duration) {
		MediaModel m = new MediaModel();
		m.url = url;
		m.duration = duration;
		// Registers a 64x48 frame at time 0 for the url; this is the frame the thumbnail test
		// expects the load task to read.
		ShadowMediaMetadataRetriever.addFrame(url, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		return m;
	}

	private static View cell(View row, Activity activity, String id) {
		// Looks up view ids by name: the layout's ids are resolved through
		// Utils.getResourcesIdentifier with an R.id. prefix.
		return row.findViewById(Utils.getResourcesIdentifier(activity, "R.id." + id));
	}

	@Test
	public void cellsShowThumbnailAndDurationAndOneVideoIsChecked() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<MediaModel> videos = new ArrayList<MediaModel>();
		videos.add(video("/sdcard/DCIM/a.mp4", "00:05"));
		videos.add(video("/sdcard/DCIM/b.mp4", "01:10"));
		GridViewAdapter adapter = new GridViewAdapter(activity, 0, videos, false);
		GridView grid = new GridView(activity);
		View first = adapter.getView(0, null, grid);
		View second = adapter.getView(1, null, grid);
		ImageView thumb = (ImageView) cell(first, activity, "exmobi_imageViewFromMediaChooserGridItemRowView");
		ImageView secondThumb = (ImageView) cell(second, activity, "exmobi_imageViewFromMediaChooserGridItemRowView");
		// the load tasks post the thumbnails to the cells
		Screens.waitFor(() -> thumb.getDrawable() != null && secondThumb.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// The square side is a third of the screen width in pixels, by integer division; for
		// example, a 320-pixel screen gives 106.
		int side = activity.getResources().getDisplayMetrics().widthPixels / 3;
		assertEquals(side, shown.getWidth());
		assertEquals(side, shown.getHeight());
		assertEquals(side, thumb.getLayoutParams().width);
		assertEquals("01:10", ((TextView) cell(second, activity, "exmobi_video_size")).getText().toString());

		// Checking the first video and then the second leaves only the second selected.
		cell(first, activity, "exmobi_checkTextViewFromMediaChooserGridItemRowView").performClick();
		cell(second, activity, "exmobi_checkTextViewFromMediaChooserGridItemRowView").performClick();
		assertFalse(videos.get(0).status);
		assertTrue(videos.get(1).status);
		// mSelectedItems holds the videos' urls.
		assertEquals("[/sdcard/DCIM/b.mp4]", adapter.mSelectedItems.toString());
		// Rebinding the second cell with itself as the convert view shows the checked state again,
		// taken from the model.
		View again = adapter.getView(1, second, grid);
		assertTrue(((CheckedTextView) cell(again, activity, "exmobi_checkTextViewFromMediaChooserGridItemRowView")).isChecked());
		// the re-bound cell's load task ends first: one still running after onDestroy would make the cache again
		Screens.waitFor(() -> ((AsyncTask<?, ?, ?>) secondThumb.getTag()).getStatus() == AsyncTask.Status.FINISHED);

		adapter.onDestroy();
		assertNull(VideoLoadAsync.mCache);
		// onDestroy empties the list the test passed in, so the adapter works on that same list
		// rather than a copy.
		assertTrue(videos.isEmpty());
		assertTrue(adapter.mSelectedItems.isEmpty());
	}
}
