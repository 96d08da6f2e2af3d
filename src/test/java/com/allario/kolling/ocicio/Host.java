/*
 * Gathers the steps the tests take for the user, the system and other apps. Screens are launched
 * and fully set up with Robolectric, and views are clicked or typed into. Requests that a screen
 * started are answered by taking its next started intent and feeding a result back. Alarms are
 * read from the shadow AlarmManager and fired through their PendingIntent, then the main looper is
 * idled so the receiver's work runs. sounds must be called before the app creates its players,
 * because only players created after it are collected.
 */
package com.allario.kolling.ocicio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

// What Android and the other apps do around the app in a run: the launcher, the pickers, the alarm, the sounds.
final class Host {

	/**
	 * The MAIN/LAUNCHER intent starts the screen as the home screen would.
	 */
	static <T extends Activity> T launch(Class<T> screen) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return open(screen, launcher.setClass(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup moves the activity through create, start and resume and makes it visible, so its
		// views exist before a test touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(Activity activity, int id) {
		// An id missing from the layout makes this throw a NullPointerException.
		activity.findViewById(id).performClick();
	}

	// A view of the dialog on top is tapped.
	static void tap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// The app that the activity started last returns this result; gives what the activity had asked for.
	static Intent answer(Activity activity, Intent result) {
		// getNextStartedActivity takes the request off the shadow's list, so each answer goes to a
		// different start.
		Intent request = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	static ScheduledAlarm alarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Returns the next alarm the app set, or null if there is none. Robolectric removes it
		// from its list, so each alarm is read once.
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	static Intent broadcast(ScheduledAlarm alarm) {
		// Reads the intent kept in the alarm's PendingIntent without sending it.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	// The alarm goes off; gives the activity that its receiver started, if any.
	static Intent fire(ScheduledAlarm alarm) throws Exception {
		// Sending only posts the broadcast; idling the main looper lets the receiver run before
		// the activity it started is read from the application, which gives null if it started
		// none.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// The phone has these sounds; gives the players that the app makes from now on.
	static List<MediaPlayer> sounds(Uri... uris) {
		// Each URI gets empty media info so that a player set to it can be prepared; the tests for
		// unplayable sounds leave their URIs unregistered.
		for (Uri uri : uris)
			ShadowMediaPlayer.addMediaInfo(source(uri), new ShadowMediaPlayer.MediaInfo());
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener is global and replaced on each call, so only the list from the
		// latest call keeps filling.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	static DataSource source(Uri uri) {
		// Gives the form in which Robolectric keys media info, the same form a player reports as
		// its data source, so the two can be compared.
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
	}

	static DataSource source(MediaPlayer player) {
		return shadowOf(player).getDataSource();
	}

	// The time picker is set to hour:minute and confirmed.
	static void pickTime(Activity activity, int hour, int minute) {
		click(activity, R.id.sbutton5);
		// The dialog that sbutton5 opens is taken as the time picker, and its positive button
		// confirms the time.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// The view's background is drawn from this resource.
	static int background(Activity activity, int id) {
		// The resource id the background drawable was created from, as Robolectric records it.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap compressed at quality 90 gives real JPEG bytes of the given size for
		// decoders.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	// The contacts app picks contact 7, Ada, whose phone is 5550123.
	static void pickContact(Activity activity) {
		// Registers Contacts under the contacts authority, so the app's queries for the picked
		// contact reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(activity, R.id.pickcontact);
		answer(activity, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
	}

	/**
	 * Serves two queries. A phone query returns number 5550123 only when the first selection
	 * argument is "7". Any other query returns one row whose id is the URI's last segment, with
	 * the display name and has-phone set to "1".
	 */
	public static final class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The contact id is expected as the first selection argument; with null args this
				// line throws.
				if ("7".equals(args[0]))
					phones.addRow(new Object[] { "5550123" });
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { uri.getLastPathSegment(), "Ada", "1" });
			return contact;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		/**
		 * Only queries are served. The other operations return null or 0 and change nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
