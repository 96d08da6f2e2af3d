/*
 * Drives the fake-call screens end to end under Robolectric. Each test opens FakeCallActivity
 * through Host, fills the form, and checks the toasts, the single RTC_WAKEUP alarm, and the extras
 * of the broadcast it holds for FakeInCallReceiver. Firing that alarm lets the receiver start
 * FakeIncomingCallActivity, and answering there opens FakeInCallPickActivity. The tests follow
 * that chain and check the name, number, image and sounds handed along it. Pickers are answered
 * through Host.answer, and Host.sounds records the players the app creates, so each player's
 * source can be compared with the chosen URI.
 */
package com.allario.kolling.ocicio;

import static com.allario.kolling.ocicio.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	/**
	 * The application of the current test; its files dir is where the photo and voice paths are
	 * expected, and its resolver and system services are the ones the screens use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fills the least a call needs (a number and the sbutton2 toggle), schedules, and returns the
	 * one pending alarm. Any photo, ringtone or voice chosen before this call shows up in that
	 * alarm's intent.
	 */
	private ScheduledAlarm schedule(FakeCallActivity activity) {
		type(activity, R.id.enternumber, "5550123");
		click(activity, R.id.sbutton2);
		click(activity, R.id.schedule);
		return alarm();
	}

	/**
	 * Opens the voice dialog, chooses Browse and answers the started picker with a file URI in the
	 * files dir. The test never creates that file; only its URI is handed back and checked.
	 */
	private Uri browse(FakeCallActivity activity) {
		click(activity, R.id.selectvoice);
		tap(R.id.browse);
		Uri voice = Uri.fromFile(new File(app.getFilesDir(), "hello.mp3"));
		answer(activity, new Intent().setData(voice));
		return voice;
	}

	@Test
	public void toggleSchedulesOneAlarmToTheReceiver() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		type(activity, R.id.enternumber, "5550123");
		click(activity, R.id.sbutton2);
		// Clicking sbutton1 after sbutton2 must uncheck sbutton2, so the toggles act as one
		// choice. Only the checked toggle gets the hover drawable.
		click(activity, R.id.sbutton1);
		assertFalse(((ToggleButton) activity.findViewById(R.id.sbutton2)).isChecked());
		assertEquals(R.drawable.btn_five_min_hover, background(activity, R.id.sbutton1));
		assertEquals(R.drawable.btn_fifteen_sec, background(activity, R.id.sbutton2));
		// Read just before scheduling: sbutton1 gives now + 300000 ms (five minutes), and the 2000
		// ms tolerance allows for the time the click takes.
		long now = System.currentTimeMillis();
		click(activity, R.id.schedule);

		// InterstitialAd.show puts up a toast with this text, so finding it shows the ad was shown
		// along with the confirmation.
		assertTrue(ShadowToast.showedToast("Interstitial ad"));
		assertEquals("New call has been scheduled", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 300000, alarm.triggerAtTime, 2000);
		// The alarm's intent is read without firing it.
		Intent call = broadcast(alarm);
		assertEquals(FakeInCallReceiver.class.getName(), call.getComponent().getClassName());
		assertEquals("5550123", call.getStringExtra("phonenumber"));
		// With the name field left empty, the call carries "Unknown".
		assertEquals("Unknown", call.getStringExtra("name"));
		assertEquals(1, call.getIntExtra("state", 0));
	}

	@Test
	public void customTimeShowsOnItsButtonAndSetsTheAlarmThen() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		type(activity, R.id.enternumber, "5550123");
		click(activity, R.id.sbutton5);
		// Cancelling the picker leaves no time chosen, so scheduling must be refused with the time
		// toast.
		ShadowDialog.getLatestDialog().cancel();
		click(activity, R.id.schedule);
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		// pickTime clicks sbutton5 again and confirms 7:05; the button then shows the time
		// zero-padded as 07:05.
		pickTime(activity, 7, 5);
		assertEquals("07:05", text(activity, R.id.sbutton5));
		// A time one hour ago has already passed today, so the alarm must fall a day later: past +
		// 24 × 3600000 ms. For example, at 00:30 the past time is 23:30 of the day before, and
		// picking 23:30 means tonight, which is still past + 24 h. The 60000 ms tolerance covers
		// the seconds that the hour-and-minute picker drops.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		pickTime(activity, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		click(activity, R.id.schedule);
		assertEquals(past.getTimeInMillis() + 24 * 3600000L, alarm().triggerAtTime, 60000);
	}

	@Test
	public void refusesToScheduleWithoutNumberOrTime() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		// A time is chosen but there is no number, so the number toast must come first.
		click(activity, R.id.sbutton2);
		click(activity, R.id.schedule);
		assertEquals("Please input phone number !", ShadowToast.getTextOfLatestToast());
		// The second click unchecks the toggle, so once a number is entered the missing time is
		// what gets reported.
		click(activity, R.id.sbutton2);
		type(activity, R.id.enternumber, "5550123");
		click(activity, R.id.schedule);
		assertEquals("Please set time !", ShadowToast.getTextOfLatestToast());
		// Neither refusal may leave an alarm or close the form.
		assertNull(alarm());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void contactPickFillsNameAndNumber() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		// The contact comes from Host.Contacts, which has one contact with a phone.
		pickContact(activity);
		assertEquals("Ada", text(activity, R.id.entername));
		assertEquals("5550123", text(activity, R.id.enternumber));
	}

	/**
	 * Builds CropImage from the request the activity started last, then hands CropImage's result
	 * code and intent back to the activity, the way the library screen would return. The request
	 * is returned so its extras can be checked.
	 */
	private Intent crop(FakeCallActivity activity) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Setting it up runs CropImage.onCreate, which crops the file at image-path in place, sets
		// the result and finishes.
		CropImage crop = open(CropImage.class, request);
		shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return request;
	}

	@Test
	public void galleryPhotoIsCroppedShownAndSentWithTheCall() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		click(activity, R.id.contimagepick);
		tap(R.id.fromgallery);
		// The gallery answer points at a content URI whose stream is a 40×20 JPEG registered on
		// the shadow resolver, so the app can read the picked image.
		Uri picked = Uri.parse("content://media/external/images/media/3");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(40, 20)));
		// The gallery request asks for any image type.
		assertEquals("image/*", answer(activity, new Intent().setData(picked)).getType());
		String photo = new File(app.getFilesDir(), "temp_photo.jpg").getPath();
		// The crop must be asked to work on temp_photo.jpg in the files dir, the same path that is
		// later sent with the call.
		assertEquals(photo, crop(activity).getStringExtra("image-path"));

		ImageView shown = (ImageView) activity.findViewById(R.id.contimagepick);
		// The shown bitmap is 169 pixels wide, not the picked image's 40, so the app is expected
		// to scale the photo for this view.
		assertEquals(169, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		assertEquals(photo, broadcast(schedule(activity)).getStringExtra("imageUri"));
	}

	@Test
	public void cameraWritesThePhotoThroughTheProvider() throws Exception {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		click(activity, R.id.contimagepick);
		tap(R.id.fromcamera);
		// No camera runs here. The test writes a 30×30 JPEG to the EXTRA_OUTPUT URI itself, as a
		// camera would, then reports RESULT_OK with no data.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] taken = jpeg(30, 30);
		try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(taken);
		}
		shadowOf(activity).receiveResult(camera, FakeCallActivity.RESULT_OK, null);
		File photo = new File(app.getFilesDir(), "temp_photo.jpg");
		// The byte count matches, so the output URI must resolve to temp_photo.jpg in the files
		// dir.
		assertEquals(taken.length, photo.length());
		assertEquals(photo.getPath(), crop(activity).getStringExtra("image-path"));
	}

	@Test
	public void chosenRingtoneShowsItsTitleAndRingsTheCall() throws Exception {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		// Registered before the pick, so the player the ringing screen makes later can be
		// prepared. From here on, players collects every player the app creates.
		List<MediaPlayer> players = sounds(tone);
		click(activity, R.id.selectringtone);
		answer(activity, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(RingtoneManager.getRingtone(app, tone).getTitle(app),
				text(activity, R.id.selectringtone));

		// fire sends the alarm and returns the activity the receiver started.
		Intent ringing = fire(schedule(activity));
		assertEquals(tone.toString(), ringing.getStringExtra("ringtoneUri"));
		open(FakeIncomingCallActivity.class, ringing);
		// The last player created is taken as the ringing one, and its source must be the picked
		// tone.
		assertEquals(source(tone), source(players.get(players.size() - 1)));
	}

	@Test
	public void browsedVoiceShowsItsFileNameAndIsSent() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		Uri voice = browse(activity);
		// The voice button shows only the file's name, not its path.
		assertEquals("hello.mp3", text(activity, R.id.selectvoice));
		assertEquals(voice.toString(), broadcast(schedule(activity)).getStringExtra("browsevoice"));
	}

	@Test
	public void recordedVoiceNeedsANameOfThreeLettersAndIsSent() {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		click(activity, R.id.selectvoice);
		tap(R.id.record);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.file_name_text);
		// A two-letter name is refused with an error on the field, and the dialog's name field
		// must still be there afterwards.
		name.setText("ab");
		tap(R.id.btn_dialog_save);
		assertEquals("name less then 3 letters", name.getError().toString());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.file_name_text));

		// A valid name moves on to recording. Start and stop are taps on the dialog's buttons, and
		// the recording is expected at files dir/greeting with no extension added.
		name.setText("greeting");
		tap(R.id.btn_dialog_save);
		tap(R.id.btn_dialog_start);
		tap(R.id.btn_dialog_stop);
		assertEquals("greeting", text(activity, R.id.selectvoice));
		assertEquals(new File(app.getFilesDir(), "greeting").getPath(), broadcast(schedule(activity)).getStringExtra("recordedvoice"));
	}

	/**
	 * The ringing screen's answer and decline buttons are pressed with this single ACTION_DOWN at
	 * 0,0 rather than with a click.
	 */
	private static void touch(Activity activity, int id) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void alarmRingsAndAnswerOpensTheCallScreen() throws Exception {
		FakeCallActivity activity = launch(FakeCallActivity.class);
		type(activity, R.id.entername, "Ada");
		Uri voice = browse(activity);
		ScheduledAlarm alarm = schedule(activity);
		// Registered after scheduling: the default ringtone for the ringing screen and the browsed
		// voice for the call screen, which become players 0 and 1 in that order.
		List<MediaPlayer> players = sounds(Settings.System.DEFAULT_RINGTONE_URI, voice);

		Intent ringing = fire(alarm);
		assertEquals(FakeIncomingCallActivity.class.getName(), ringing.getComponent().getClassName());
		// the receiver stops listening once it has raised the call (Robolectric records a listener only after its
		// first call state, so what the app last asked of the phone is read here)
		assertEquals(PhoneStateListener.LISTEN_NONE, (int) ReflectionHelpers.getField(
				shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)), "lastEventFlags"));
		// The ringing screen shows the name and number that the form put in the alarm.
		FakeIncomingCallActivity incoming = open(FakeIncomingCallActivity.class, ringing);
		assertEquals("Ada", text(incoming, R.id.callername));
		assertEquals("5550123", text(incoming, R.id.callernumber));
		// No ringtone was picked, so the first player must ring the default ringtone.
		assertEquals(source(Settings.System.DEFAULT_RINGTONE_URI), source(players.get(0)));
		assertTrue(players.get(0).isPlaying());

		// Answering closes the ringing screen and starts the call screen with the same caller.
		touch(incoming, R.id.btnstartcall);
		assertTrue(incoming.isFinishing());
		FakeInCallPickActivity call = open(FakeInCallPickActivity.class, shadowOf(incoming).getNextStartedActivity());
		assertEquals("Ada", text(call, R.id.nametext));
		assertEquals("5550123", text(call, R.id.mobilenotext));
		// With no photo picked, the call screen shows the default user image.
		assertEquals(R.drawable.user_image_icon, background(call, R.id.image0));
		assertEquals(source(voice), source(players.get(1)));
		assertTrue(players.get(1).isPlaying());
		// Real time passes for the call timer. After 2.5 s and an idle main looper, the text must
		// read 00:00:01 to 00:00:09.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(call, R.id.timertext).matches("00:00:0[1-9]"));

		// The speaker button must switch speakerphone on in the AudioManager.
		click(call, R.id.btnspeaker);
		assertTrue(((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).isSpeakerphoneOn());
		click(call, R.id.btnendcall);
		assertTrue(call.isFinishing());
	}

	@Test
	public void declineClosesTheRingingScreen() throws Exception {
		ScheduledAlarm alarm = schedule(launch(FakeCallActivity.class));
		// Registering the default ringtone lets the ringing screen's player be prepared.
		sounds(Settings.System.DEFAULT_RINGTONE_URI);
		FakeIncomingCallActivity incoming = open(FakeIncomingCallActivity.class, fire(alarm));
		assertEquals("Unknown", text(incoming, R.id.callername));
		// Declining shows the big end circle, closes the screen and starts no call screen.
		touch(incoming, R.id.btnendcall);
		assertEquals(View.VISIBLE, incoming.findViewById(R.id.end_circlebig).getVisibility());
		assertTrue(incoming.isFinishing());
		assertNull(shadowOf(incoming).getNextStartedActivity());
	}

	@Test
	public void screensWithSoundsThatCannotPlayOpenAndClose() {
		// Nothing is registered for this ringtone URI and the voice file is not there, so neither
		// player can be prepared. Both screens must still be created and destroyed without
		// throwing.
		Intent call = new Intent().putExtra("ringtoneUri", "content://media/internal/audio/media/99").putExtra("browsevoice", "file:///gone.mp3");
		// With no name extra, the ringing screen shows UNKNOWN in capitals, unlike the "Unknown"
		// the form sends.
		assertEquals("UNKNOWN", text(Robolectric.buildActivity(FakeIncomingCallActivity.class, call).setup().destroy().get(), R.id.callername));
		Robolectric.buildActivity(FakeInCallPickActivity.class, call).setup().destroy();
	}

	@Test
	public void callScreenDestroyedStopsItsTimerAndVoice() throws Exception {
		Uri voice = Uri.fromFile(new File(app.getFilesDir(), "hello.mp3"));
		List<MediaPlayer> players = sounds(voice);
		// The call screen is built straight from an intent holding only the voice, then destroyed
		// at once.
		FakeInCallPickActivity call = Robolectric.buildActivity(FakeInCallPickActivity.class,
				new Intent().putExtra("browsevoice", voice.toString())).setup().destroy().get();
		// END means the voice player was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).getMode());
		// After destroy, 1.5 s of real time and an idle looper must leave the timer text empty, so
		// no tick runs once the screen is gone.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(call, R.id.timertext));
	}
}
