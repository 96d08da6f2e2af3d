/*
 * Handles the alarm broadcast from FakeSMSActivity. It reads the number, body, folder and name
 * extras, then posts a notification titled with the name; tapping it opens the messaging app. It
 * plays the chosen sound, or the default notification sound, on the music stream. Finally it
 * writes the message as an unread row into the SMS provider folder named by the folder extra.
 */
package com.allario.kolling.ocicio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

public class FakeSMSReceiver extends BroadcastReceiver {

	String phonenumber;
	String message;
	String folder;
	final SmsManager smsManager = SmsManager.getDefault();
	String contactName;
	private Uri ringtoneUri;
	private MediaPlayer mediaPlayer;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		if (intent != null) {
			phonenumber = intent.getStringExtra("phonenumber");
			message = intent.getStringExtra("message");
			folder = intent.getStringExtra("folder");
			// A null name extra leaves contactName as this instance already held it.
			if (intent.getStringExtra("name") != null)
				contactName = intent.getStringExtra("name");
			Intent messagingIntent = new Intent(Intent.ACTION_MAIN);

			// The tap target is matched by the SMS/MMS MIME type rather than by a named app.
			messagingIntent.setType("vnd.android-dir/mms-sms");

			PendingIntent pIntent = PendingIntent.getActivity(this.context, 0,
					messagingIntent, 0);

		
			// get the Notification Manager
			NotificationManager mgr = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new NotificationCompat.Builder(this.context)
					.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.notify).setTicker("SMS Received")
					.setWhen(System.currentTimeMillis())
					.setContentTitle(contactName).setContentText(message)
					.build();
			notification.flags |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_INSISTENT;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Color of LED light
			notification.ledARGB = Color.WHITE;
			// Time when light is on in milliseconds
			notification.ledOnMS = 1500;
			// Time when light is off in milliseconds
			notification.ledOffMS = 1500;
			// The fixed id 1 makes each new message replace the previous notification instead of
			// stacking.
			mgr.notify(1, notification);
			
			if (intent.getStringExtra("ringtoneUri") != null) {
				ringtoneUri = Uri.parse(intent.getStringExtra("ringtoneUri"));
				// MediaPlayer.create returns null when the URI cannot be played, hence the null
				// checks before each use.
				mediaPlayer = MediaPlayer.create(context, ringtoneUri);
				if (mediaPlayer != null)
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer = MediaPlayer.create(context,
						Settings.System.DEFAULT_NOTIFICATION_URI);
				if (mediaPlayer != null)
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			try {
				if (mediaPlayer != null)
					mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			if (phonenumber != null && message != null) {
				// store the message in the chosen SMS folder

				try {
					ContentValues values = new ContentValues();

					values.put("address", phonenumber);
					values.put("body", message);
					values.put("status", 3);
					// Marks the stored message as unread.
					values.put("read", false);
					this.context.getContentResolver().insert(
							Uri.parse("content://sms/" + folder), values);

				} catch (Exception ex) {

					ex.printStackTrace();
				}

			}

		}

	}

}
