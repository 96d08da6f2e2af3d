/*
 * Shows a simulated ongoing call screen with the caller name, number and optional photo taken from
 * the launching Intent, plays one voice clip through the earpiece, and counts call time in an
 * hh:mm:ss label. onCreate reads the extras, sets the audio mode, picks the clip and starts a
 * one-second Timer. The end button, the back key and onDestroy each go through releasePlayer,
 * which restores audio and nulls the player so that later calls skip it. The speaker toggle
 * switches speakerphone on the shared AudioManager.
 */
package com.allario.kolling.ocicio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

public class FakeInCallPickActivity extends Activity implements View.OnClickListener {

	TextView nameText;
	TextView mobileNoText;
	TextView timerText;
	Button endCallButton;
	ToggleButton speakerButton;
	Bitmap photo;
	Uri recordedVoiceUri;
	Uri browseVoiceUri;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * Seconds shown in the timer label; it is read and incremented only inside the Runnable that
	 * the timer posts to the UI thread, so no locking is needed.
	 */
	long elapsedSeconds = 0;
	Uri imageUri;
	ImageView imageView;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomingcall_pickup_screen);
		
		nameText = (TextView)findViewById(R.id.nametext);
		mobileNoText = (TextView)findViewById(R.id.mobilenotext);
		timerText = (TextView)findViewById(R.id.timertext);
		endCallButton = (Button )findViewById(R.id.btnendcall);
		speakerButton = (ToggleButton)findViewById(R.id.btnspeaker);
		imageView = (ImageView)findViewById(R.id.image0);
		
		nameText.setText(getIntent().getStringExtra("name"));
		mobileNoText.setText(getIntent().getStringExtra("phonenumber"));
		
		         
		         // The photo is decoded from the URI's file path; with no imageUri extra, a stock
		         // icon is set as the background instead.
		         if (getIntent().getStringExtra("imageUri") != null) {
		        		imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
 		        	photo = BitmapFactory.decodeFile(imageUri.getPath());
		        	 imageView.setImageBitmap(photo);
		         } else {
		        	 imageView.setBackgroundResource(R.drawable.user_image_icon);
		         }
				//route audio as for a call, earpiece first
				 this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
        	audioManager.setSpeakerphoneOn(false);
        	audioManager.loadSoundEffects();
        	audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
 		 // A "browsevoice" clip wins over a "recordedvoice" clip when both extras are present;
 		 // MediaPlayer.create returns null when the URI can't be opened, hence the null checks.
 		 if (getIntent().getStringExtra("browsevoice") != null){
 			browseVoiceUri = Uri.parse(getIntent().getStringExtra("browsevoice"));
			 mediaPlayer = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("browsevoice")));
			 if (mediaPlayer != null)
				mediaPlayer.start();
			 	
		 }
			else if (getIntent().getStringExtra("browsevoice") == null && getIntent().getStringExtra("recordedvoice") != null){
				 recordedVoiceUri = Uri.parse(getIntent().getStringExtra("recordedvoice"));
				 mediaPlayer = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("recordedvoice")));
					try {
						if (mediaPlayer != null)
							mediaPlayer.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
			}
			else{
				// With no clip to play, the call-style routing set above is undone by returning to
				// normal mode.
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	           	audioManager.setMode(AudioManager.MODE_NORMAL);			
			}
			
		endCallButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		
		 //timer
		 timer = new Timer();
		 TimerTask tickTask = new TimerTask () {
			    @Override
			    public final void run() {
			        runOnUiThread(new Runnable() {
			          @Override
			          public final void run() {
			        	// The label is written before the increment, so the first tick, one second
			        	// in, shows 00:00:00; for example, 3725 seconds becomes 01:02:05.
			        	timerText.setText(String.format("%02d:%02d:%02d", 
 									elapsedSeconds / 3600,
									elapsedSeconds % 3600 / 60, 
								 	elapsedSeconds % 60));
 			        	elapsedSeconds += 1;
			          }
			        });
			      }
			    };

			 // schedule the task to run after one second and then every second
			 timer.scheduleAtFixedRate (tickTask, 1000l, 1000l);	
	}

	@Override
	public void onClick(View view){
		// Views are compared by identity with the fields bound in onCreate.
		if (view == endCallButton){
			try {
				if (mediaPlayer != null)
					releasePlayer();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			finish();
		}
		else if (view == speakerButton){
			if (speakerButton.isChecked()) {
			    audioManager.setSpeakerphoneOn(true);
			} else {
				audioManager.setSpeakerphoneOn(false);
			}
		}			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from posting to the UI after the activity is gone.
		timer.cancel();
		try {
			if (mediaPlayer != null)
				releasePlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onBackPressed()
    {
		try {
			if (mediaPlayer != null)
				releasePlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
          super.onBackPressed();

	}
	
	/**
	 * Leaves the device in normal mode with speakerphone on, then stops and frees the player;
	 * nulling mediaPlayer makes the null guards in onClick, onBackPressed and onDestroy skip a
	 * second release.
	 */
	private void releasePlayer() {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      	audioManager.setMode(AudioManager.MODE_NORMAL);			
      	audioManager.setSpeakerphoneOn(true);
		mediaPlayer.stop();
	    mediaPlayer.release();
	    audioManager = null;
	    mediaPlayer = null;
	}

}
