/*
 * Records microphone audio to an .m4a file under "Voice Changer" on external storage while a
 * toggle button is checked, then passes that file's path to VoiceActivity. Checking the toggle
 * starts a frame animation and calls RecordingFunct, which makes the file and starts the
 * MediaRecorder held in recorder. Unchecking stops and releases that recorder, and launches
 * VoiceActivity only when the stop succeeds. An interstitial ad is loaded at creation and again
 * after each close, and is shown on resume and before launching. Back press opens a dialog to quit
 * or search the store.
 */
package com.brinotec.girl.voice.changer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class MainActivity extends FragmentActivity {

	ToggleButton btn_record;
	/**
	 * Path of the latest recording; RecordingFunct sets it and the uncheck branch reads or deletes
	 * it.
	 */
	File AudioTempfile;
	/**
	 * Non-null from RecordingFunct until the uncheck branch releases it and sets it back to null.
	 */
	MediaRecorder recorder;
	FragmentManager fm = getSupportFragmentManager();
	int min = 1;
	int max = 4;
	String App_package;
	InterstitialAd mInterstitialAd;
	AnimationDrawable anim;

	ImageView AnimImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		requestNewInterstitial();
		// A shown interstitial is used up, so closing it starts loading the next one.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		App_package = getApplicationContext().getPackageName();
		btn_record = (ToggleButton) findViewById(R.id.btnRecord);
		AnimImg = (ImageView) findViewById(R.id.imageView1);
		AnimImg.setVisibility(View.INVISIBLE);
		AnimImg.setBackgroundResource(R.drawable.anim);
		// The cast works only if R.drawable.anim is an animation-list; otherwise it throws
		// ClassCastException here.
		anim = (AnimationDrawable) AnimImg.getBackground();

		btn_record.setOnCheckedChangeListener(new toglebtnFtn());

	}

	class toglebtnFtn implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {

				// Exceptions from RecordingFunct are only printed, so the toggle stays checked and
				// the next uncheck handles whatever recorder state is left.
				try {
					AnimImg.setVisibility(View.VISIBLE);
					anim.start();
					RecordingFunct();
					btn_record.setBackgroundResource(R.drawable.onbutton);

				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// recorder is null if starting the recording failed before it was made; stop throws
				// if starting failed later or no audio was recorded yet, and the file holds no sample.
				boolean recorded = false;
				if (recorder != null) {
					try {
						recorder.stop();
						recorded = true;
					} catch (RuntimeException e) {
						// A recorder that fails to stop has written no usable audio, so its file
						// is removed.
						AudioTempfile.delete();
					}
					// Release runs whether or not stop worked, freeing the microphone; nulling it
					// lets onDestroy skip it.
					recorder.release();
					recorder = null;
				}
				anim.stop();
				AnimImg.setVisibility(View.INVISIBLE);
				btn_record.setBackgroundResource(R.drawable.offbutton);
				if (!recorded) {
					Toast.makeText(MainActivity.this, "Voice not recorded", Toast.LENGTH_LONG).show();
					return;
				}

				String file = AudioTempfile.toString();
				Log.d("TAG", "AudioTempfile:" + AudioTempfile);
				Log.d("TAG", "fileeee:" + file);
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
				Intent intent = new Intent(MainActivity.this,
						VoiceActivity.class);
				// VoiceActivity reads the path back under this same "filename" key.
				intent.putExtra("filename", file);
				startActivity(intent);
			}
		}
	}

	/**
	 * MediaRecorder needs source, format, encoder and output file set in this order, then prepare
	 * before start; another order throws IllegalStateException.
	 */
	public void RecordingFunct() throws IllegalStateException, IOException {
		File sampleRec = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "Voice Changer");
		// The result of mkdirs is not checked; if the folder still is missing, createTempFile
		// fails below.
		sampleRec.mkdirs();
		// If temp file creation fails, no recorder is made and the caller gets an IOException.
		try {
			AudioTempfile = File
					.createTempFile("Sound", ".m4a", sampleRec);
		} catch (Exception e) {
			Log.e("TAG", "sdcard error");
			throw new IOException("sdcard error", e);
		}
		// If prepare or start throws, recorder stays set but unstarted, so the later uncheck fails
		// to stop it, deletes the file and releases it.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(AudioTempfile.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	@Override
	public void onBackPressed() {
		openDialog();
	}

	/**
	 * Back press never ends the activity by itself; only the "Quit App" button does.
	 */
	public void openDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this,
				AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.setTitle("Girl Voice Changer");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "More Apps",
				new apps());
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit App",
				new quit());
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * finish closes this screen, then System.exit ends the whole process.
	 */
	class quit implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			MainActivity.this.finish();
			System.exit(0);
		}
	}

	/**
	 * With no app able to open the market: link, the ActivityNotFoundException is dropped and
	 * nothing happens.
	 */
	class apps implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			try {
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse("market://search?q=pub:ExamplePublisher")));
			} catch (ActivityNotFoundException e) {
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
		// Runs on every resume, including the return from VoiceActivity, so a loaded ad shows
		// then.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		super.onPostResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the microphone if the screen goes away while recording.
		if (recorder != null) {
			// Released but not stopped or nulled, since the activity is ending.
			recorder.release();
		}
		super.onDestroy();
	}
}
