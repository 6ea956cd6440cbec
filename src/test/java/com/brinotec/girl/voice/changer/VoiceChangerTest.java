/*
 * Robolectric tests that drive MainActivity's record toggle, the VoiceActivity list it opens, and
 * the main screen's back dialog, then check shadow state: recorder state, sound pool playbacks,
 * toasts, dialogs and started intents. Recordings and saved voices sit in a "Voice Changer" folder
 * under the emulated external storage. The shared helpers work in order: voices() produces a
 * recording file and opens VoiceActivity on it, row() forces the list to lay out so its rows exist
 * as children, and icon() reads which drawable a row's image was built from.
 */
package com.brinotec.girl.voice.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangerTest {

	/**
	 * The folder the tests expect the app to use; tests compare paths against it or list files in
	 * it.
	 */
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Voice Changer");
	}

	/** Records with MainActivity's toggle, writes the sample as the recording, and opens its voices. */
	private VoiceActivity voices(byte[] sample) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ToggleButton button = main.findViewById(R.id.btnRecord);
		// Checking and then unchecking the toggle runs one full record and stop cycle, and the
		// stop starts VoiceActivity with the file path in the "filename" extra.
		button.setChecked(true);
		button.setChecked(false);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Replaces the recording's contents with the given bytes, so later playback and save
		// checks work on a known sample.
		try (FileOutputStream out = new FileOutputStream(intent.getStringExtra("filename"))) {
			out.write(sample);
		}
		// VoiceActivity is built from the same intent, so it reads the same filename.
		return Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
	}

	private View row(VoiceActivity activity, int position) {
		// Runs any queued main-looper work first, so changes made by an earlier click show in the
		// rows read next.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.listView1);
		// The list creates no child rows until it is measured and laid out. A 2000-pixel height is
		// enough to hold row 8, the highest position the tests read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private int icon(VoiceActivity activity, int position) {
		ImageView image = row(activity, position).findViewById(R.id.imageView1);
		// getCreatedFromResId gives the resource id the drawable came from, so callers compare it
		// with R.drawable.play or R.drawable.pause.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void recordsTheMicrophoneAndOpensTheVoices() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ImageView animation = main.findViewById(R.id.imageView1);
		ToggleButton button = main.findViewById(R.id.btnRecord);
		button.setChecked(true);
		ShadowMediaRecorder recorder = shadowOf(main.recorder);
		assertEquals(View.VISIBLE, animation.getVisibility());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		File file = new File(recorder.getOutputPath());
		assertEquals(folder(), file.getParentFile());
		// The recording must be named Sound….m4a inside folder() and must already exist while
		// recording.
		assertTrue(file.getName().matches("Sound.*\\.m4a") && file.exists());

		button.setChecked(false);
		assertEquals(View.INVISIBLE, animation.getVisibility());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(file.getPath(), next.getStringExtra("filename"));
	}

	@Test
	public void recordingWithoutStorageSaysSoAndOpensNothing() throws Exception {
		folder().getParentFile().mkdirs();
		// An empty file put where the folder should be keeps the app from placing the recording
		// there. The stop is then expected to show a failure toast and start nothing.
		new FileOutputStream(folder()).close();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ToggleButton button = main.findViewById(R.id.btnRecord);
		button.setChecked(true);
		button.setChecked(false);
		assertEquals("Voice not recorded", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView1).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void leavingWhileRecordingFreesTheMicrophone() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((ToggleButton) controller.get().findViewById(R.id.btnRecord)).setChecked(true);
		ShadowMediaRecorder recorder = shadowOf(controller.get().recorder);
		// The activity leaves while still recording, and the released state shows the recorder was
		// freed on the way out.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void playsTheSampleInNineVoices() throws Exception {
		VoiceActivity activity = voices(new byte[] { 1 });
		List<String> names = Arrays.asList("Baby Voice", "5 Year Girl", "12 Year Girl", "16 Year Girl",
				"20 Year Girl", "35 Year Woman", "Man", "High Pitch", "Low Pitch");
		// Rows must list the nine voices in exactly this order.
		for (int i = 0; i < 9; i++) {
			assertEquals(names.get(i), ((TextView) row(activity, i).findViewById(R.id.textView1)).getText());
		}
		ShadowSoundPool pool = shadowOf(activity.sp);
		row(activity, 0).findViewById(R.id.imageView1).performClick();
		List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(activity.fileName);
		assertEquals(1, played.size());
		// Row 0 plays the sample once at rate 1.8 and swaps its icon to pause, while the other
		// rows keep play.
		assertEquals(1.8f, played.get(0).rate, 0f);
		assertEquals(R.drawable.pause, icon(activity, 0));
		assertEquals(R.drawable.play, icon(activity, 1));

		// A second click on the playing row adds no playback and turns its icon back to play.
		row(activity, 0).findViewById(R.id.imageView1).performClick();
		assertEquals(1, pool.getPathPlaybacks(activity.fileName).size());
		assertEquals(R.drawable.play, icon(activity, 0));

		// Clicking row 8 adds playback number two, at rate 0.95, and row 0's icon stays play.
		row(activity, 8).findViewById(R.id.imageView1).performClick();
		assertEquals(0.95f, pool.getPathPlaybacks(activity.fileName).get(1).rate, 0f);
		assertEquals(R.drawable.pause, icon(activity, 8));
		assertEquals(R.drawable.play, icon(activity, 0));
	}

	@Test
	public void backFromTheVoicesResetsTheIconsAndFinishes() throws Exception {
		VoiceActivity activity = voices(new byte[] { 1 });
		row(activity, 3).findViewById(R.id.imageView1).performClick();
		activity.onBackPressed();
		// images is a static per-row array of drawable ids. Pressing back while row 3 plays must
		// reset every entry to play before finishing.
		for (int image : VoiceActivity.images) {
			assertEquals(R.drawable.play, image);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveCopiesTheSampleBesideIt() throws Exception {
		byte[] sample = { 7, 0, 42, -1 };
		VoiceActivity activity = voices(sample);
		// Saving from row 2 must write one Voice….m4a file holding the sample's bytes unchanged
		// and toast its path.
		row(activity, 2).findViewById(R.id.imageView_save).performClick();
		File[] saved = folder().listFiles((dir, name) -> name.matches("Voice.*\\.m4a"));
		assertEquals(1, saved.length);
		assertTrue(Arrays.equals(sample, Files.readAllBytes(saved[0].toPath())));
		assertEquals("Voice saved to " + saved[0], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveOfAnUnreadableSampleSaysSoWithoutAFile() throws Exception {
		VoiceActivity activity = voices(new byte[] { 1 });
		// Deleting the sample before saving makes the copy fail: the expected result is a "Voice
		// not saved" toast and no Voice file.
		new File(activity.fileName).delete();
		row(activity, 0).findViewById(R.id.imageView_save).performClick();
		assertEquals("Voice not saved", ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder().listFiles((dir, name) -> name.startsWith("Voice")).length);
	}

	@Test
	public void backOnTheMainScreenOffersMoreAppsEvenWithoutAStore() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Girl Voice Changer", shadowOf(dialog).getTitle());
		assertEquals("Quit App", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The neutral button opens a market search intent for the publisher.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());

		// With checkActivities on, startActivity throws when no activity can take the intent. The
		// second neutral click must therefore cope with having no store: nothing is started, and
		// no exception escapes the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.openDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
