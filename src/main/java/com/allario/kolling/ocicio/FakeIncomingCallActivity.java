/*
 * Rings with either a ringtone URI from the Intent or the system default ringtone, shows the
 * caller's name (or "UNKNOWN") and number, and runs a frame animation. Touching the answer image
 * copies the caller extras into an Intent for FakeInCallPickActivity, starts it, stops the ring
 * and finishes; touching the end image just finishes. onClick repeats the answer path with the
 * name fallback, but onTouch is the listener registered on both images. onDestroy stops and
 * releases the ring player.
 */
package com.allario.kolling.ocicio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class FakeIncomingCallActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Voice and image URIs are parsed from extras when answering and turned back into strings for
     * the next screen.
     */
    public Uri recordedVoiceUri;
    public Uri browseVoiceUri;
    public Uri ringtoneUri;
    public Uri imageUri;
	AudioManager audioManager;
	String callerNumber;
	String callerName;
	/**
	 * Null when MediaPlayer.create can't open the chosen ringtone; every use is guarded.
	 */
	private MediaPlayer ringPlayer;
	ImageView answerButton;
	ImageView endButton;
	private TextView numberView;
    private TextView nameView;
    private TextView statusView;
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	 super.onCreate(savedInstanceState);
	 
     // requestWindowFeature has to run before setContentView, which comes later in this method.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     // lay the window out over the whole screen
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
     
	//handle ringtone for fake incoming call
	 this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
 	// Normal mode is set before ringing so the ringtone plays on the music stream rather than with
 	// call routing, unlike the in-call screen, which switches to MODE_IN_CALL.
 	audioManager.setMode(AudioManager.MODE_NORMAL);
  	// A missing "ringtoneUri" extra falls back to the system default ringtone.
  	if (getIntent().getStringExtra("ringtoneUri") == null){
  		 ringPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
 		if (ringPlayer != null)
 			ringPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	else {
	  ringtoneUri = Uri.parse(getIntent().getStringExtra("ringtoneUri"));
      ringPlayer = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("ringtoneUri")));
 	if (ringPlayer != null)
 		ringPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
		// start can throw IllegalStateException; it is logged, and the screen still opens without
		// sound.
		try {
			if (ringPlayer != null)
				ringPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
     setContentView(R.layout.incomming_call_screen);
     this.nameView = ((TextView)findViewById(R.id.callername));
     this.numberView = ((TextView)findViewById(R.id.callernumber));
     this.answerButton = ((ImageView)findViewById(R.id.btnstartcall));
     this.statusView = (TextView)findViewById(R.id.incommingstatus);
     
      // An absent "name1" shows "UNKNOWN"; "number1" is shown as given, even if null.
      if (getIntent().getStringExtra("name1") != null) 
          this.nameView.setText(getIntent().getStringExtra("name1"));
      else 
          this.nameView.setText("UNKNOWN");
          
    	this.numberView.setText(getIntent().getStringExtra("number1"));	
       this.endButton = ((ImageView)findViewById(R.id.btnendcall));
 
       // Only touch listeners are registered, so onTouch handles both images.
       answerButton.setOnTouchListener(this);
       endButton.setOnTouchListener(this);
       
        final ImageView imageView = (ImageView) findViewById(R.id.incallframeview);
    	  final AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
    	    // Starting is posted so it runs once the view is attached, after onCreate returns.
    	    imageView.post(new Runnable() {
    	      @Override
    	      public final void run() {
    	        animation.start();
    	      }
    	    });
    }

 	@Override
	public void onClick(View v) {
 		if (v == this.answerButton) {
  	        // Swaps the circle images to show the pressed state before leaving.
  	        findViewById(R.id.start_bigcircle).setVisibility(View.VISIBLE);
  	        findViewById(R.id.start_smallcircle).setVisibility(View.GONE);	

    		callerNumber = getIntent().getStringExtra("number1");			
  			if (getIntent().getStringExtra("name1") != null) 
 				callerName = getIntent().getStringExtra("name1");
  			else 
  				callerName = "UNKNOWN";
  			
  			if (getIntent().getStringExtra("recordedvoice") != null) {
 				recordedVoiceUri = Uri.parse(getIntent().getStringExtra("recordedvoice"));
  			}
 			if (getIntent().getStringExtra("browsevoice") != null) {
 				browseVoiceUri = Uri.parse(getIntent().getStringExtra("browsevoice"));
 			}
 			if (getIntent().getStringExtra("imageUri") != null) {
 				imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
 			}
 	    	
  	    	// Keys change here: "number1" and "name1" become "phonenumber" and "name", while the
  	    	// voice and image keys keep their names; both voice extras may be forwarded, and the
  	    	// next screen prefers "browsevoice".
  	    	Intent inCallIntent = new Intent(FakeIncomingCallActivity.this, FakeInCallPickActivity.class);
 			inCallIntent.putExtra("phonenumber", callerNumber);
 	    	inCallIntent.putExtra("name", callerName);
 	    	if (recordedVoiceUri != null) 
	  		     inCallIntent.putExtra("recordedvoice", recordedVoiceUri.toString());
 	    	if (browseVoiceUri !=null)
  	    	     inCallIntent.putExtra("browsevoice", browseVoiceUri.toString());
 	    	if (imageUri != null) 
  		     inCallIntent.putExtra("imageUri", imageUri.toString());
 	    	// With SINGLE_TOP, a launch when FakeInCallPickActivity is already on top of the stack
 	    	// reuses it instead of stacking another copy.
 	    	inCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	    	inCallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	    	startActivity(inCallIntent);
 	    	
 	    	// Ringing is only stopped here; release is left to onDestroy, which runs after finish.
 	    	try {
 	    		if (ringPlayer != null)
 	    			ringPlayer.stop();
 	    	} catch (IllegalStateException e) {
 				e.printStackTrace();
 	    	}
 	    	finish();
 		}
 		if (v == this.endButton) {
  	        findViewById(R.id.end_circlebig).setVisibility(View.VISIBLE);
  	        findViewById(R.id.end_circlesmall).setVisibility(View.GONE);	

  			finish();
 		}
 	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The fields are nulled after release so the player isn't touched again.
			if (ringPlayer != null) {
				ringPlayer.stop();
				ringPlayer.release();
			}
			 audioManager = null;
			 ringPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
 		// Runs for every touch event on the image, not just a tap; the name is forwarded as-is
 		// here, so a missing "name1" reaches the next screen as null rather than "UNKNOWN".
 		if (v == this.answerButton) {
 	        findViewById(R.id.start_bigcircle).setVisibility(View.VISIBLE);
 	        findViewById(R.id.start_smallcircle).setVisibility(View.GONE);	

   		callerNumber = getIntent().getStringExtra("number1");			
 			 callerName = getIntent().getStringExtra("name1");
 			if (getIntent().getStringExtra("recordedvoice") != null) {
 				recordedVoiceUri = Uri.parse(getIntent().getStringExtra("recordedvoice"));
   			}
   			if (getIntent().getStringExtra("browsevoice") != null) {
  				browseVoiceUri = Uri.parse(getIntent().getStringExtra("browsevoice"));
  			}
  			if (getIntent().getStringExtra("imageUri") != null) {
 				imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));			
  			}
   		
 	    	Intent inCallIntent = new Intent(FakeIncomingCallActivity.this, FakeInCallPickActivity.class);
  			inCallIntent.putExtra("phonenumber", callerNumber);
 	    	inCallIntent.putExtra("name", callerName);
 	    	if (recordedVoiceUri != null) 
	  		     	inCallIntent.putExtra("recordedvoice", recordedVoiceUri.toString());
 	    	if (browseVoiceUri !=null)
  	    	     inCallIntent.putExtra("browsevoice", browseVoiceUri.toString());
 	    	if (imageUri !=null)
   	    	     inCallIntent.putExtra("imageUri", imageUri.toString());
 	    	inCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	    	inCallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	    	startActivity(inCallIntent);
 	    	
 	    	try {
 	    		if (ringPlayer != null)
 	    			ringPlayer.stop();
  	    	} catch (IllegalStateException e) {
 				e.printStackTrace();
  	    	}
 	    	finish();
 		}
 		if (v == this.endButton) {
  	        findViewById(R.id.end_circlebig).setVisibility(View.VISIBLE);
  	        findViewById(R.id.end_circlesmall).setVisibility(View.GONE);	
 	    	
 			finish();
 		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
