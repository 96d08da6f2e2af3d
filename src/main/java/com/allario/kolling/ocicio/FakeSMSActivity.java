/*
 * Lets the user compose a fake text message and schedule it. The screen collects a number, name,
 * body, folder, an optional notification sound, and either a delay or a clock time. It then sets a
 * wake-up alarm whose broadcast goes to FakeSMSReceiver, carrying those values as string extras.
 * The contact and ringtone pickers are launched with startActivityForResult, and their answers
 * fill the fields in onActivityResult. The four delay toggles and the custom time share state:
 * checking a toggle unchecks the others, and picking a clock time clears them all and sets
 * customTimeSelected, which the schedule branch then reads.
 */
package com.allario.kolling.ocicio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FakeSMSActivity extends Activity implements View.OnClickListener {
	/**
	 * Absolute wall-clock time in epoch milliseconds at which the alarm fires, computed in the
	 * schedule branch of onClick.
	 */
	private long scheduledTime;
	RadioButton selectedRadio;
	private EditText nameField;
	private EditText numberField;
	private EditText messageField;
	private String phoneNumber;
	private String contactName;
	RadioGroup radioGroup;
	RadioButton inboxRadio;
	RadioButton sentboxRadio;
	private ImageButton pickContactButton;
	private ToggleButton fiveMinButton;
	private ToggleButton fifteenSecButton;
	private ToggleButton thirtySecButton;
	private ToggleButton oneMinButton;
	private Button timeButton;
	private Button scheduleButton;
	private Button ringtoneButton;
	/**
	 * Clock time for the custom option in 24-hour form. It is seeded with the current time in
	 * onCreate so the time picker opens there.
	 */
	private int hour;
	private int minute;
	/**
	 * Set only by the time picker callback and never cleared afterwards, so once a time is picked
	 * it is the fallback whenever no delay toggle is checked.
	 */
	private boolean customTimeSelected;
	/**
	 * Null until the ringtone picker returns a sound; without it the receiver plays the default
	 * notification sound.
	 */
	public Uri ringtoneUri;
	InterstitialAdManager interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_sms);
		customTimeSelected = false;
		nameField = (EditText) findViewById(R.id.entername);
		numberField = (EditText) findViewById(R.id.enternumber);
		messageField = (EditText) findViewById(R.id.txtmessage);
		radioGroup = (RadioGroup) findViewById(R.id.radgroup1);
		inboxRadio = (RadioButton) findViewById(R.id.inboxradio);
		sentboxRadio = (RadioButton) findViewById(R.id.sentboxradio);
		fiveMinButton = (ToggleButton) findViewById(R.id.sbutton1);
		fifteenSecButton = (ToggleButton) findViewById(R.id.sbutton2);
		thirtySecButton = (ToggleButton) findViewById(R.id.sbutton3);
		oneMinButton = (ToggleButton) findViewById(R.id.sbutton4);
		timeButton = (Button) findViewById(R.id.sbutton5);
		scheduleButton = (Button) findViewById(R.id.schedule);
		ringtoneButton = (Button) findViewById(R.id.selectringtone);
		pickContactButton = (ImageButton) findViewById(R.id.pickcontact);

		fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
		thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
		oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
		fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);

		fiveMinButton.setChecked(false);
		fifteenSecButton.setChecked(false);
		thirtySecButton.setChecked(false);
		oneMinButton.setChecked(false);

		ringtoneButton.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		timeButton.setPressed(false);
		fiveMinButton.setOnClickListener(this);
		fifteenSecButton.setOnClickListener(this);
		thirtySecButton.setOnClickListener(this);
		oneMinButton.setOnClickListener(this);
		pickContactButton.setOnClickListener(this);
		// Seeds the custom time with the current hour and minute, giving the picker its starting
		// value.
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		
		// Created here so an ad can start loading before the first schedule press; onResume asks
		// for another load.
		interstitialAd = new InterstitialAdManager(this);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.pickcontact:
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 routes the chosen contact to the first case of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.selectringtone:
			intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select a Ringtone");
			// No current selection is passed, so the picker opens without a preselected sound.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Uri) null);
			// The ringtone type doubles as the request code and is matched by the second case in
			// onActivityResult.
			startActivityForResult(intent,
					RingtoneManager.TYPE_NOTIFICATION);
			break;
		case R.id.sbutton1:
			// Checking this toggle swaps its background to the highlighted image and unchecks the
			// other three, so the four behave like a radio group; unchecking it does nothing here.
			if (fiveMinButton.isChecked()) {
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min_hover);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fifteenSecButton.setChecked(false);
				thirtySecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
			break;
		case R.id.sbutton2:
			if (fifteenSecButton.isChecked()) {
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fiveMinButton.setChecked(false);
				thirtySecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
			break;
		case R.id.sbutton3:
			if (thirtySecButton.isChecked()) {
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fiveMinButton.setChecked(false);
				fifteenSecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
			break;
		case R.id.sbutton4:
			if (oneMinButton.isChecked()) {
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				fiveMinButton.setChecked(false);
				fifteenSecButton.setChecked(false);
				thirtySecButton.setChecked(false);
			}
			break;
		// Choosing a clock time clears every delay toggle, so the schedule branch falls through to
		// the custom time.
		case R.id.sbutton5:
			fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
			fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
			thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
			oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
			fiveMinButton.setChecked(false);
			fifteenSecButton.setChecked(false);
			thirtySecButton.setChecked(false);
			oneMinButton.setChecked(false);
			showDialog(0);
			break;
		case R.id.schedule:
			// The ad is shown before the inputs are validated, so it appears even when scheduling
			// is refused.
			interstitialAd.showAd();
			phoneNumber = numberField.getText().toString();
			contactName = nameField.getText().toString();
			// An empty number stops scheduling, while the name and message body may be empty.
			if (phoneNumber.length() == 0) {
				Toast.makeText(this, "Please input phone number !",
						Toast.LENGTH_SHORT).show();
			} else if (!fiveMinButton.isChecked()
					&& !fifteenSecButton.isChecked()
					& !thirtySecButton.isChecked()
					& !oneMinButton.isChecked() & !customTimeSelected) {
				Toast.makeText(this, "Please set time !", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Each delay is added to the current time; for example, the fifteen-second toggle
				// gives now plus 15000 ms.
				if (fiveMinButton.isChecked()) {
					Calendar c = new GregorianCalendar();
					scheduledTime = c.getTimeInMillis() + 300 * 1000;
				} else if (fifteenSecButton.isChecked()) {
					Calendar c = new GregorianCalendar();
					scheduledTime = c.getTimeInMillis() + 15 * 1000;
				} else if (thirtySecButton.isChecked()) {
					Calendar c = new GregorianCalendar();
					scheduledTime = c.getTimeInMillis() + 30 * 1000;
				} else if (oneMinButton.isChecked()) {
					Calendar c = new GregorianCalendar();
					scheduledTime = c.getTimeInMillis() + 60 * 1000;
				} else {
					long currentTime = new GregorianCalendar()
							.getTimeInMillis();
					Calendar c = Calendar.getInstance();
					Date now = c.getTime();
					int hours = now.getHours() * 60 * 60;
					int minutes = now.getMinutes() * 60;
					int nowTime = hours + minutes;
					// The gap between the picked time and now, in seconds, is added to the current
					// millisecond time. For example, picking 14:30 at 14:45:20 gives a nowTime of
					// 53100 s against a target of 52200 s, so the result is 900000 ms in the past;
					// the next check moves it to tomorrow at 14:30:20, since the current seconds
					// are kept.
					scheduledTime = currentTime
							+ ((hour * 60 * 60 + minute * 60) - nowTime) * 1000;
					// A time already past today is pushed to the same time tomorrow by adding
					// 86400000 ms.
					if (scheduledTime < currentTime)
						scheduledTime += 24 * 60 * 60 * 1000;
				}

				boolean folderFlag = false;

				// Either folder radio enables scheduling. With neither checked,
				// getCheckedRadioButtonId returns -1 and the user is asked to pick a folder.
				switch (radioGroup.getCheckedRadioButtonId()) {

				case R.id.inboxradio:
					folderFlag = true;
					break;

				case R.id.sentboxradio:
					folderFlag = true;
					break;
				}
				if (folderFlag) {
					selectedRadio = (RadioButton) findViewById(radioGroup
							.getCheckedRadioButtonId());

					Intent smsBroadcast = new Intent(this,
							FakeSMSReceiver.class);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					smsBroadcast.putExtra("phonenumber", phoneNumber);
					smsBroadcast.putExtra("name", contactName);
					smsBroadcast.putExtra("message", messageField.getText()
							.toString());
					// The receiver appends this label text to the SMS content URI, so the radio
					// buttons' visible labels decide which folder gets the row.
					smsBroadcast.putExtra("folder", selectedRadio.getText()
							.toString());
					if (ringtoneUri != null)
						smsBroadcast.putExtra("ringtoneUri",
								ringtoneUri.toString());

					// A fixed request code with FLAG_UPDATE_CURRENT makes every schedule reuse one
					// PendingIntent with its extras replaced by the newest values.
					// AlarmManager.set then replaces any alarm still pending for it.
					PendingIntent sender = PendingIntent.getBroadcast(this, 1,
							smsBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);

					// RTC_WAKEUP compares against wall-clock time and wakes the device if it is
					// asleep.
					alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime,
							sender);
					Toast.makeText(this, "Message have been Scheduled",
							Toast.LENGTH_SHORT).show();
					// Closes the screen once the alarm is set; the receiver does the rest when it
					// fires.
					finish();

				} else {
					Toast.makeText(this, "please select a folder",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}
	}

	/**
	 * Stores the picked time and marks the custom option active. The button shows the time as
	 * HH:MM, so 9 and 5 become 09:05.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			hour = hourOfDay;
			minute = minuteOfHour;
			customTimeSelected = true;
			timeButton.setText(new StringBuilder().append(pad(hour)).append(":")
					.append(pad(minute)));
		}
	};

	/**
	 * Left-pads to two digits: 7 becomes 07, while 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * showDialog caches the dialog, so this runs on the first request for id 0 and the picker
	 * opens at the hour and minute held at that moment. The false argument selects the 12-hour
	 * display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return new TimePickerDialog(this, timeSetListener, hour, minute,
					false);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns a code other than RESULT_OK and leaves the fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();

				// The picked contact URI yields that contact's row. Each row sets the name field,
				// and when the contact has a phone number, the phone table is queried by contact
				// id.
				Cursor cur = cr.query(contactData, null, null, null, null);
				String number = "";
				if (cur.getCount() > 0) {

					while (cur.moveToNext()) {
						String contactId = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						nameField.setText(name);
						// HAS_PHONE_NUMBER is read as a string here, so it is parsed before the
						// comparison.
						if (Integer.parseInt(cur.getString(
								cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							Cursor pCur = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?",
											new String[] { contactId },
											null);
							// Each of the contact's phone numbers is written to the field in turn,
							// so the last one returned remains.
							while (pCur.moveToNext()) {
								number = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								numberField.setText(number);
							}

						}

					}

				}

				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				// Choosing Silent in the picker returns a null extra, which clears ringtoneUri and
				// skips the title update.
				ringtoneUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtoneUri != null) {
					// Failures while reading the title are ignored: the button keeps its old text,
					// but ringtoneUri stays set.
					try {
						Ringtone ringtone = RingtoneManager.getRingtone(this,
								ringtoneUri);
						ringtoneButton.setText(ringtone
								.getTitle(FakeSMSActivity.this));
					} catch (Exception e) {

					}

				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests a fresh interstitial each time the screen comes back to the front.
		if (interstitialAd != null)
			interstitialAd.loadAd();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
