/*
 * Opens VideoPlayerActivity and VideoCropActivity on copies of an 8-second test clip. It checks
 * playback controls, time labels, rejection of files that are not video, and cropping to a new
 * clip. Each screen gets the file path and game id 7 in its intent. The helpers copy the clip into
 * the cache folder, poll the main looper until a condition holds, and drag a slice bar thumb with
 * simulated touches.
 */
package com.galvito.recordsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendedex.sdk.r.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.RecordStore;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

	private File sample() throws Exception {
		// nanoTime gives each call its own file, which matters because a successful crop deletes
		// its source.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec" + System.nanoTime() + ".mp4");
		Files.copy(getClass().getResourceAsStream("/video/clip8s.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private static <T extends Activity> T open(Class<T> screen, String path) {
		// game_id 7 is later checked to be passed on to the player after a crop.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("path", path).putExtra("game_id", 7);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s. The main looper is idled after each sleep so
		// results posted from other threads get handled.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a) {
		// The resource id the play/pause button's background was created from, which tells the
		// play and pause icons apart.
		return shadowOf(a.findViewById(R.id.ib_player).getBackground()).getCreatedFromResId();
	}

	private static void drag(View bar, int from, int to) {
		// Assumes 12 dp of padding at each end of the bar. Positions in ms out of 8000 map
		// linearly onto the track between the pads; for example, 4000 lands at pad + track / 2.
		float pad = 12 * bar.getResources().getDisplayMetrics().density, track = bar.getWidth() - 2 * pad;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at the from position, then move and up at the to position, so one thumb is grabbed
		// and dropped in a single gesture.
		for (int i = 0; i < 3; i++) {
			float x = pad + track * (i == 0 ? from : to) / 8000f;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], x, 10, 0));
		}
	}

	@Test
	public void playerPlaysPausesFollowsAndSeeks() throws Exception {
		// The 00:08 and 00:05 labels below must still read that way with a +5:30 zone set in the
		// formatter.
		VideoPlayerActivity.getTimeFormat().setTimeZone(TimeZone.getTimeZone("Asia/Kolkata")); // as made on a +5:30 device
		VideoPlayerActivity player = open(VideoPlayerActivity.class, sample().getPath());
		VideoView video = player.findViewById(R.id.vv_crop_video);
		SeekBar seek = player.findViewById(R.id.sb_progress);
		assertEquals("00:08", text(player, R.id.tv_video_time));
		assertEquals(8000, seek.getMax());
		// The prepared callback is fired by hand. It starts playback and switches the button to
		// the pause icon.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_crop_pause, background(player));
		player.findViewById(R.id.ib_player).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.ic_crop_play, background(player));
		player.findViewById(R.id.ib_player).performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_crop_pause, background(player));

		// Seeks the view directly. The screen's progress updates must then bring the bar to 5000
		// and the label to 00:05.
		video.seekTo(5000);
		until(() -> seek.getProgress() == 5000 && text(player, R.id.tv_propress_time).equals("00:05"));
		seek.setProgress(3000);
		// Releasing the seek bar seeks the video to the bar's progress, here 3000 ms.
		player.onStopTrackingTouch(seek);
		assertEquals(3000, video.getCurrentPosition());

		player.findViewById(R.id.btn_back_game).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void screensRejectWhatIsNoVideo() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.mp4");
		Files.write(text.toPath(), "not a video at all".getBytes());
		File cut = sample();
		// The cut file keeps only the first 300 bytes of a real clip, so it starts like an mp4 but
		// holds no readable video.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 300));
		// The null path covers a missing extra. Every case must finish each screen and show the
		// video_error toast.
		for (String path : new String[] { text.getPath(), cut.getPath(), null }) {
			for (Class<? extends Activity> screen : new Class[] { VideoPlayerActivity.class, VideoCropActivity.class }) {
				Activity activity = open(screen, path);
				assertTrue(activity.isFinishing());
				assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void cropSlicesWithinLimitsAndCancels() throws Exception {
		VideoCropActivity.getTimeFormat().setTimeZone(TimeZone.getTimeZone("Asia/Kolkata")); // as made on a +5:30 device
		VideoCropActivity crop = open(VideoCropActivity.class, sample().getPath());
		VideoSliceSeekBar bar = crop.findViewById(R.id.cut_progress);
		assertEquals("00:08", text(crop, R.id.tv_video_time));
		// Entering cut mode shows the confirm button, and confirming before any range is chosen
		// gives not_choose_crop.
		crop.findViewById(R.id.btn_cut_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		assertEquals(crop.getString(R.string.not_choose_crop), ShadowToast.getTextOfLatestToast());
		crop.findViewById(R.id.btn_cancel_cut).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(bar.getWidth() > 0);
		// Moves the left thumb to 1.5 s, then drags the right thumb from the end toward 2 s.
		// Truncated to whole seconds, 1.5 s shows as 00:01, and the right end held at 6.5 s shows
		// as 00:06.
		drag(bar, 0, 1500);
		drag(bar, 8000, 2000); // held 5 s after the left end
		assertEquals("00:01", text(crop, R.id.tv_propress_time));
		assertEquals("00:06", text(crop, R.id.tv_video_time));
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_cancel_cut).getVisibility());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		assertEquals(View.GONE, crop.findViewById(R.id.btn_back_game).getVisibility());
		assertEquals(View.GONE, crop.findViewById(R.id.btn_cut_video).getVisibility());

		// Cancel restores the full-length label, resets progress to 00:00, and swaps the crop
		// buttons back for the back button.
		crop.findViewById(R.id.btn_cancel_cut).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:08", text(crop, R.id.tv_video_time));
		assertEquals("00:00", text(crop, R.id.tv_propress_time));
		assertEquals(View.GONE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_back_game).getVisibility());

		// A 3-second range is below the crop limit, so confirming shows crop_limit.
		bar.setLeftProgress(1000);
		bar.setRightProgress(4000);
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		assertEquals(crop.getString(R.string.crop_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropCutsToNewVideoOrReportsFailure() throws Exception {
		File source = sample();
		VideoCropActivity crop = open(VideoCropActivity.class, source.getPath());
		VideoSliceSeekBar bar = crop.findViewById(R.id.cut_progress);
		bar.setLeftProgress(1500);
		bar.setRightProgress(6500);
		// On success the screen deletes the source, finishes, and opens the player on the new clip
		// with the same game id.
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		until(crop::isFinishing);
		assertFalse(source.exists());
		Intent next = shadowOf(crop).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("game_id", 0));
		String clip = next.getStringExtra("path");
		// Allows 100 ms of tolerance on the duration stored in RecordStore for the new clip.
		assertEquals(5500, new RecordStore(crop).findByPath(clip).getDuration(), 100); // from key frame 1 s to 6.5 s
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
		assertEquals("00:05", text(player, R.id.tv_video_time));

		File gone = sample();
		crop = open(VideoCropActivity.class, gone.getPath());
		((VideoSliceSeekBar) crop.findViewById(R.id.cut_progress)).setLeftProgress(2000);
		// Deleting the source after the screen has opened makes the cut fail. The screen must show
		// crop_failed and stay open.
		gone.delete();
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		String failed = crop.getString(R.string.crop_failed);
		until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(crop.isFinishing());
	}
}
