package com.allario.kolling.ocicio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Raises the fake ringing screen once the phone reports a call state, using values carried in the
 * broadcast extras.
 */
public class FakeInCallReceiver extends BroadcastReceiver  {
	
	/**
	 * These are static, so the latest caller values are shared by every receiver instance.
	 */
	public static String callerNumber;
	public static String callerName;
	public Uri recordedVoiceUri;
	public Uri browseVoiceUri;
	public Uri ringtoneUri;
	private Bundle extras;
	Context context;
	Intent intent; 

	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.intent = intent;
		this.context = context;
    	TelephonyManager telephony = (TelephonyManager) 
    		    context.getSystemService(Context.TELEPHONY_SERVICE); 
    	extras = intent.getExtras();
    	// Without extras there is nothing to show, so no listener is registered.
    	if (extras != null) 
    	    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE); 
    }
	
	    private final PhoneStateListener phoneListener = new PhoneStateListener() {
	        @Override
	        public final void onCallStateChanged(int state, String incomingNumber) {      	
	        	// the fake call is raised once; later real call states are not its own
	        	((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
 	        // The state comes from the broadcast's "state" extra, not from the callback's state
 	        // argument. Only CALL_STATE_RINGING opens the screen.
 	        int incomingcallstate = extras.getInt("state");
               callerNumber = extras.getString("phonenumber");
 		       callerName = extras.getString("name");
 		       if (extras.getString("ringtoneUri") !=null){
 		    	   ringtoneUri = Uri.parse(extras.getString("ringtoneUri"));
	       }
 		       if (extras.getString("recordedvoice") !=null){
 		    	   recordedVoiceUri = Uri.parse(extras.getString("recordedvoice"));
	       }
 		       if (extras.getString("browsevoice") !=null){
 		    	   browseVoiceUri = Uri.parse(extras.getString("browsevoice"));
	       }
 	        switch (incomingcallstate) {
	            case TelephonyManager.CALL_STATE_IDLE:
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	                break;
	            case TelephonyManager.CALL_STATE_RINGING:
	            	Intent ringingIntent = new Intent(context, FakeIncomingCallActivity.class);
	            	  // All original extras are copied first. Then name1 and number1 are added,
	            	  // which are the keys FakeIncomingCallActivity reads.
	            	  ringingIntent.putExtras(intent);
			           ringingIntent.putExtra("name1", callerName);
			           ringingIntent.putExtra("number1", callerNumber);
			           if (recordedVoiceUri != null) 
				  		     ringingIntent.putExtra("recordedvoice", recordedVoiceUri.toString());
				  		   if (ringtoneUri !=null)
				  		     ringingIntent.putExtra("ringtoneUri", ringtoneUri.toString());
				  		   if (browseVoiceUri != null) 
				  		     ringingIntent.putExtra("browsevoice", browseVoiceUri.toString());
			      		     // NEW_TASK is required to start an activity from a receiver's
			      		     // non-activity context. SINGLE_TOP reuses the screen if it is already
			      		     // on top.
			      		     ringingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      		   ringingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            	    context.startActivity(ringingIntent);
	                break;
	        }
	        super.onCallStateChanged(incomingcallstate, incomingNumber);
	    }
	};			
}
