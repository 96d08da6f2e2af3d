/*
 * Covers the fake-SMS flow the same way. FakeSMSActivity is filled through Host, and scheduling
 * must leave one RTC_WAKEUP alarm whose broadcast goes to FakeSMSReceiver with the number, name,
 * message and folder. Firing the alarm runs the receiver. The receiver is expected to post one
 * notification, play the picked or default notification sound, and insert the message into the SMS
 * inbox through the content resolver. The refusal test fixes the order of the checks: number
 * first, then time, then folder.
 */
package com.allario.kolling.ocicio;

import static com.allario.kolling.ocicio.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeSMSTest {

	/**
	 * The application of the current test, whose notification manager and resolver the receiver
	 * uses.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fills what a message needs (number, text, the inbox folder and the sbutton2 toggle), then
	 * schedules and returns the pending alarm.
	 */
	private ScheduledAlarm schedule(FakeSMSActivity activity) {
		type(activity, R.id.enternumber, "5550123");
		type(activity, R.id.txtmessage, "See you at noon");
		click(activity, R.id.inboxradio);
		click(activity, R.id.sbutton2);
		click(activity, R.id.schedule);
		return alarm();
	}

	@Test
	public void toggleSchedulesOneAlarmToTheReceiver() {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		type(activity, R.id.entername, "Ada");
		type(activity, R.id.enternumber, "5550123");
		type(activity, R.id.txtmessage, "Hi");
		// The sent folder is chosen, so the broadcast must carry "sent".
		click(activity, R.id.sentboxradio);
		click(activity, R.id.sbutton1);
		// Clicking sbutton3 after sbutton1 unchecks sbutton1. sbutton3 is drawn as thirty seconds,
		// and the alarm is expected at now + 30000 ms.
		click(activity, R.id.sbutton3);
		assertFalse(((ToggleButton) activity.findViewById(R.id.sbutton1)).isChecked());
		assertEquals(R.drawable.btn_thirty_sec_hover, background(activity, R.id.sbutton3));
		assertEquals(R.drawable.btn_five_min, background(activity, R.id.sbutton1));
		long now = System.currentTimeMillis();
		click(activity, R.id.schedule);

		// The InterstitialAd toast shows the ad was shown while scheduling.
		assertTrue(ShadowToast.showedToast("Interstitial ad"));
		assertEquals("Message have been Scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 30000, alarm.triggerAtTime, 2000);
		Intent sms = broadcast(alarm);
		assertEquals(FakeSMSReceiver.class.getName(), sms.getComponent().getClassName());
		assertEquals("5550123", sms.getStringExtra("phonenumber"));
		// The typed name goes through unchanged.
		assertEquals("Ada", sms.getStringExtra("name"));
		assertEquals("Hi", sms.getStringExtra("message"));
		assertEquals("sent", sms.getStringExtra("folder"));
	}

	@Test
	public void customTimeShowsOnItsButtonAndSetsTheAlarmThen() {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		type(activity, R.id.enternumber, "5550123");
		click(activity, R.id.inboxradio);
		click(activity, R.id.sbutton5);
		// Cancelling the picker leaves no time, so scheduling is refused.
		ShadowDialog.getLatestDialog().cancel();
		click(activity, R.id.schedule);
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		// 21:40 shows as 21:40, so the button keeps the 24-hour form.
		pickTime(activity, 21, 40);
		assertEquals("21:40", text(activity, R.id.sbutton5));
		// A time an hour ago lies in the past today, so the alarm must fall 24 h later, within a
		// minute for the dropped seconds.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		pickTime(activity, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		click(activity, R.id.schedule);
		assertEquals(past.getTimeInMillis() + 24 * 3600000L, alarm().triggerAtTime, 60000);
	}

	@Test
	public void refusesToScheduleWithoutNumberTimeOrFolder() {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		// The folder and a time are set but the number is missing, so the number toast comes
		// first.
		click(activity, R.id.inboxradio);
		click(activity, R.id.sbutton2);
		click(activity, R.id.schedule);
		assertEquals("Please input phone number !", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.enternumber, "5550123");
		// This click unchecks the toggle, so with the number now set the missing time is reported.
		click(activity, R.id.sbutton2);
		click(activity, R.id.schedule);
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		// The toggle is checked again, and clearing the radio group leaves only the folder
		// missing.
		click(activity, R.id.sbutton2);
		((RadioGroup) activity.findViewById(R.id.radgroup1)).clearCheck();
		click(activity, R.id.schedule);
		assertEquals("please select a folder", ShadowToast.getTextOfLatestToast());
		// None of the three refusals may set an alarm or close the form.
		assertNull(alarm());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void contactPickFillsNameAndNumber() {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		pickContact(activity);
		assertEquals("Ada", text(activity, R.id.entername));
		assertEquals("5550123", text(activity, R.id.enternumber));
	}

	@Test
	public void chosenToneShowsItsTitleAndPlaysWhenTheSmsArrives() throws Exception {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		Uri tone = Uri.parse("content://media/internal/audio/media/14");
		// Registered before any player exists, so the receiver's player for this tone can be
		// prepared.
		List<MediaPlayer> players = sounds(tone);
		click(activity, R.id.selectringtone);
		answer(activity, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(RingtoneManager.getRingtone(app, tone).getTitle(app),
				text(activity, R.id.selectringtone));

		ScheduledAlarm alarm = schedule(activity);
		// The picked tone travels in the alarm's intent as ringtoneUri.
		assertEquals(tone.toString(), broadcast(alarm).getStringExtra("ringtoneUri"));
		fire(alarm);
		// The last player created is the one the receiver made for the arriving message.
		MediaPlayer played = players.get(players.size() - 1);
		assertEquals(source(tone), source(played));
		assertTrue(played.isPlaying());
	}

	@Test
	public void arrivingSmsIsNotifiedSoundedAndStored() throws Exception {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		type(activity, R.id.entername, "Ada");
		ScheduledAlarm alarm = schedule(activity);
		// Registered after scheduling; with no tone picked, the receiver must play the default
		// notification sound.
		List<MediaPlayer> players = sounds(Settings.System.DEFAULT_NOTIFICATION_URI);
		fire(alarm);

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification, with the name as title and the message as text.
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("SMS Received", notification.tickerText.toString());
		assertEquals("Ada", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("See you at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notify, notification.getSmallIcon().getResId());
		assertEquals(source(Settings.System.DEFAULT_NOTIFICATION_URI), source(players.get(0)));
		assertTrue(players.get(0).isPlaying());

		List<InsertStatement> stored = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(Uri.parse("content://sms/inbox"), stored.get(0).getUri());
		assertEquals("5550123", stored.get(0).getContentValues().getAsString("address"));
		assertEquals("See you at noon", stored.get(0).getContentValues().getAsString("body"));
	}

	@Test
	public void smsIsStoredWhenItsToneCannotPlay() throws Exception {
		FakeSMSActivity activity = launch(FakeSMSActivity.class);
		click(activity, R.id.selectringtone);
		// Nothing is registered for this tone, so its player cannot be prepared. The message must
		// still be stored exactly once.
		answer(activity, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/99")));
		fire(schedule(activity));
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}
}
