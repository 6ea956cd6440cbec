/*
 * Plays the recording named in the "filename" extra through a SoundPool at one of nine fixed
 * rates, one per list row, and can copy it to a new file. onCreate loads the sample; tapping a
 * row's play image runs playPauseFtn, which updates the static images array and the
 * previous_position/count state, then calls VoiceChanger to play or stop. Each row's save icon
 * calls SavingFunct. Ads load and show as on the recording screen, and back press stops the sound,
 * releases the pool and resets the icons.
 */
package com.brinotec.girl.voice.changer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VoiceActivity extends Activity {

	SoundPool sp;
	/**
	 * Set by sp.load and replaced after every stop by a reload of the same file.
	 */
	int sampleId;
	/**
	 * The stream ID that the last sp.play returned; sp.stop takes this, not the sample ID.
	 */
	int stream;
	String fileName;
	ListView listview;
	ArrayList<Items> items;
	String category[];
	/**
	 * 100 lies outside rows 0 to 8, so the first tap on any row counts as a start.
	 */
	int previous_position = 100;
	/**
	 * 1 means the last tap started previous_position, 2 means it stopped it; VoiceChanger takes it
	 * as its mode.
	 */
	int count = 1;
	InterstitialAd mInterstitialAd;
	CustomAdapter adapter;
	/**
	 * Static, so icon state is shared by every VoiceActivity and outlives one; its nine entries
	 * match category and the loop bounds of 9.
	 */
	static final int[] images = { R.drawable.play, R.drawable.play,
			R.drawable.play, R.drawable.play, R.drawable.play,
			R.drawable.play, R.drawable.play, R.drawable.play,
			R.drawable.play, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		category = new String[] {
				getResources().getString(R.string.baby_voice),
				getResources().getString(R.string.five_year),
				getResources().getString(R.string.teweleve_year),
				getResources().getString(R.string.sixteen_year),
				getResources().getString(R.string.twenty_year),
				getResources().getString(R.string.thirty_five),
				getResources().getString(R.string.man),
				getResources().getString(R.string.high_pitch),
				getResources().getString(R.string.low_pitch) };

		// With at most one stream, a new play replaces whatever sound is playing.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		listview = (ListView) findViewById(R.id.listView1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileName = extras.getString("filename");
		}
		Log.d("TAG", "filename:" + fileName);
		// sp.load decodes in the background, so a tap before it finishes may play nothing.
		sampleId = sp.load(fileName, 0);

		listview.setAdapter(new CustomAdapter(this, category, images));
	}

	/**
	 * Re-inflates the layout and sets a new adapter, so the list redraws from the current images.
	 */
	public void RefreshView() {

		setContentView(R.layout.activity_voice);
		listview = (ListView) findViewById(R.id.listView1);
		listview.setAdapter(new CustomAdapter(this, category, images));

	}

	public class CustomAdapter extends BaseAdapter {

		Context context;

		/**
		 * The parameters go unused; the adapter reads the outer category field and the static
		 * images array.
		 */
		public CustomAdapter(VoiceActivity voiceActivity, String[] category,
				int[] images) {
			context = voiceActivity;
		}

		@Override
		public int getCount() {
			return category.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated each call, ignoring convertView, so it always shows the
			// current images entry.
			View rowview = inflater.inflate(R.layout.custom, null);
			ImageView imgSave = (ImageView) rowview
					.findViewById(R.id.imageView_save);
			ImageView img2playpause = (ImageView) rowview
					.findViewById(R.id.imageView1);
			TextView titlename = (TextView) rowview.findViewById(R.id.textView1);
			titlename.setText(category[position]);
			img2playpause.setImageResource(images[position]);
			
			// Each row's listener keeps its own position for the toggle check.
			img2playpause.setOnClickListener(new playPauseFtn(position));
			imgSave.setOnClickListener(new saveFtn());

			return rowview;
		}

		class saveFtn implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SavingFunct();
			}

		}

		class playPauseFtn implements View.OnClickListener {
			private final int position;

			playPauseFtn(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View view) {

				// All icons go back to play first, so at most one row shows pause.
				for (int i = 0; i < 9; i++) {
					images[i] = R.drawable.play;
				}

				// A second tap on the playing row stops it; any other tap starts that row
				if (previous_position == position && count == 1) {
					images[position] = R.drawable.play;
					count = 2;
				} else {
					images[position] = R.drawable.pause;
					previous_position = position;
					count = 1;
				}

				// Makes the list call getView again so the changed icons appear.
				CustomAdapter.this.notifyDataSetChanged();
				VoiceChanger(count, position);

			}

		}

	}

	/**
	 * Copies the recorded sample into a new, uniquely named .m4a file under "Voice Changer" on
	 * external storage.
	 */
	public void SavingFunct() {
		File saveDir = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "Voice Changer");
		saveDir.mkdirs();
		try {
			InputStream in = new FileInputStream(fileName);
			// createTempFile gives each save a unique name starting "Voice" and ending ".m4a".
			File saved = File.createTempFile("Voice", ".m4a", saveDir);
			OutputStream out = new FileOutputStream(saved);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Only the bytes read are written, so a final partial chunk is not padded.
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			Toast.makeText(this, "Voice saved to " + saved, Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Voice not saved", Toast.LENGTH_LONG).show();
		}
	}

	// mode 2 stops playback and reloads the sample; otherwise plays it at the row's rate
	public void VoiceChanger(int mode, int position) {

		if (mode == 2) {
			sp.stop(stream);
			// Loading the file again gives a new sampleId for the next play.
			sampleId = sp.load(fileName, 0);
		} else {
			switch (position) {
			case 0:
				// Row 0 alone plays the left channel at volume 0.1; rates above 1.0 raise pitch
				// and speed, up to 1.9 for row 7, and row 8's 0.95 plays a little lower.
				stream = sp.play(sampleId, 0.1f, 1.0f, 0, 0, 1.8f);
				break;
			case 1:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.6f);
				break;
			case 2:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.4f);
				break;
			case 3:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.3f);
				break;
			case 4:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.25f);
				break;
			case 5:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.2f);
				break;
			case 6:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.1f);

				break;
			case 7:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 1.9f);
				break;
			case 8:
				stream = sp.play(sampleId, 1f, 1f, 0, 0, 0.95f);
				break;
			// A position above 8 plays nothing and leaves stream as it was.
			default:
				break;
			}
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH").build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onPostResume() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		super.onPostResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		// The array is static, so this resets the icons the next VoiceActivity shows.
		for (int i = 0; i < 9; i++) {
			images[i] = R.drawable.play;
		}
		sp.stop(stream);
		sp.release();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the sound pool when the screen goes away other than by back press too.
		sp.release();
		super.onDestroy();
	}

}
