/*
 * Collects the details of a fake incoming call (caller name, number, photo, ringtone, voice clip
 * and a delay or clock time) and schedules a broadcast to FakeInCallReceiver through AlarmManager.
 * One shared onClick handles every button by comparing the clicked view with stored fields, and
 * the dialogs it opens send their button clicks back into the same method. Picked results come
 * back through onActivityResult by request codes 1 to 6 and fill the Uri fields that the schedule
 * branch later copies into the alarm intent. Every photo passes through tempPhotoFile, either as a
 * gallery copy or as camera output, and is then cropped.
 */
package com.allario.kolling.ocicio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.ipaulpro.afilechooser.util.FileUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FakeCallActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate, asked to load again on each onResume, and shown when the schedule
	 * button is pressed.
	 */
	InterstitialAdManager interstitialAd;

	private EditText contactNameEdit;
	private EditText phoneNumberEdit;
	private EditText fileNameText;
	private ImageButton pickContactButton;
	private ImageView contactImageView;
	private ToggleButton fiveMinButton;
	private ToggleButton fifteenSecButton;
	private ToggleButton thirtySecButton;
	private ToggleButton oneMinButton;
	private Button scheduleButton;
	private Button customTimeButton;
	private Button ringtoneButton;
	private Button voiceButton;
	private Button galleryButton;
	private Button cameraButton;
	private Button browseButton;
	private Button recordButton;

	private Button saveButton;
	private Button cancelButton;
	private TextView startRecordView;
	private TextView stopRecordView;

	/**
	 * Where the camera app is asked to write its photo; set just before the camera is launched.
	 */
	public Uri cameraImageUri;
	/**
	 * Path string returned by the crop screen, sent to the receiver under the imageUri key.
	 */
	public Uri imageUri;
	public Uri ringtoneUri;
	/**
	 * Path-only Uri of the recorded clip; it and browseVoiceUri can both be set, and each is sent
	 * under its own key.
	 */
	public Uri recordedVoiceUri;
	public Uri browseVoiceUri;

	private String storagePath;
	/**
	 * Typed recording name; once isValid accepts it, it has at least 3 characters, which also
	 * meets the minimum prefix length that File.createTempFile requires.
	 */
	public String fileName;

	/**
	 * The one working file for the contact photo: gallery images are copied here, the camera
	 * writes here, and cropping and the preview read from here.
	 */
	private File tempPhotoFile;

	private String phoneNumber;
	private String contactName;

	private Cursor ringtoneCursor;
	private RingtoneManager ringtoneManager;

	/**
	 * Clock time for a custom schedule; it starts at the current time so the picker opens there,
	 * and onTimeSet replaces it.
	 */
	private int hour;
	private int minute;
	/**
	 * Becomes true once a time is picked and is not cleared later, so a delay toggle checked
	 * afterwards still wins, because toggles are tested first when scheduling.
	 */
	private boolean customTimeSet;

	private Dialog imageDialog;
	private Dialog audioPickerDialog;
	private Dialog fileNameDialog;
	private Dialog recordDialog;

	private File recordingFile;
	/**
	 * Non-null only while a recording is set up or running; it is released and set to null on stop
	 * and in onPause.
	 */
	private MediaRecorder mediaRecorder = null;
	/**
	 * Absolute wall-clock time in milliseconds that is handed to AlarmManager.
	 */
	Long scheduledTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_call);
		interstitialAd = new InterstitialAdManager(this);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		customTimeSet = false;

		contactNameEdit = (EditText) findViewById(R.id.entername);
		phoneNumberEdit = (EditText) findViewById(R.id.enternumber);
		fiveMinButton = (ToggleButton) findViewById(R.id.sbutton1);
		fifteenSecButton = (ToggleButton) findViewById(R.id.sbutton2);
		thirtySecButton = (ToggleButton) findViewById(R.id.sbutton3);
		oneMinButton = (ToggleButton) findViewById(R.id.sbutton4);
		scheduleButton = (Button) findViewById(R.id.schedule);
		customTimeButton = (Button) findViewById(R.id.sbutton5);
		pickContactButton = (ImageButton) findViewById(R.id.pickcontact);
		contactImageView = (ImageView) findViewById(R.id.contimagepick);
		ringtoneButton = (Button) findViewById(R.id.selectringtone);
		voiceButton = (Button) findViewById(R.id.selectvoice);

		fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
		fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
		thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
		oneMinButton.setBackgroundResource(R.drawable.btn_one_min);

		scheduleButton.setOnClickListener(this);

		customTimeButton.setOnClickListener(this);
		customTimeButton.setPressed(false);

		fiveMinButton.setOnClickListener(this);
		fifteenSecButton.setOnClickListener(this);
		thirtySecButton.setOnClickListener(this);
		oneMinButton.setOnClickListener(this);

		pickContactButton.setOnClickListener(this);
		contactImageView.setOnClickListener(this);
		
		// Seeds the custom time with the current time, so an untouched picker opens at the current
		// hour and minute.
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

		storagePath = Environment.getExternalStorageDirectory().toString();
		// Creates the Photos folder up front so tempPhotoFile can be written there; mkdirs does
		// nothing if the folder already exists.
		new File(storagePath + "/" + getString(R.string.app_name) + "/Photos").mkdirs();

		// Without mounted external storage the photo goes to the app's private files folder, which
		// matches the content provider Uri used for the camera below.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			tempPhotoFile = new File(storagePath + "/" + getString(R.string.app_name) + "/Photos/","temp_photo.jpg");
		else
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");

		ringtoneManager = new RingtoneManager(this);
		ringtoneCursor = ringtoneManager.getCursor();

		voiceButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		// The four delay toggles act like a radio group: when a click leaves one checked, it gets
		// its highlighted background and the other three are unchecked and reset. A click that
		// unchecks a toggle changes nothing else.
		if (view == fiveMinButton) {

			if (fiveMinButton.isChecked()) {
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min_hover);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fifteenSecButton.setChecked(false);
				thirtySecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
		}

		else if (view == fifteenSecButton) {
			if (fifteenSecButton.isChecked()) {
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fiveMinButton.setChecked(false);
				thirtySecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
		}

		else if (view == thirtySecButton) {
			if (thirtySecButton.isChecked()) {
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
				fiveMinButton.setChecked(false);
				fifteenSecButton.setChecked(false);
				oneMinButton.setChecked(false);
			}
		}

		else if (view == oneMinButton) {
			if (oneMinButton.isChecked()) {
				oneMinButton.setBackgroundResource(R.drawable.btn_one_min_hover);
				fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
				fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
				thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
				fiveMinButton.setChecked(false);
				fifteenSecButton.setChecked(false);
				thirtySecButton.setChecked(false);
			}
		} else if (view == customTimeButton) {
			// Clears every delay toggle so the picked clock time is the one used, then opens
			// dialog id 0, which onCreateDialog builds.
			fifteenSecButton.setBackgroundResource(R.drawable.btn_fifteen_sec);
			fiveMinButton.setBackgroundResource(R.drawable.btn_five_min);
			thirtySecButton.setBackgroundResource(R.drawable.btn_thirty_sec);
			oneMinButton.setBackgroundResource(R.drawable.btn_one_min);
			fiveMinButton.setChecked(false);
			fifteenSecButton.setChecked(false);
			thirtySecButton.setChecked(false);
			oneMinButton.setChecked(false);

			showDialog(0);
		} else if (view == pickContactButton) {
			// Request code 1: onActivityResult reads the picked contact Uri to fill in the name
			// and number.
			Intent pickContactImageIntent = new Intent(Intent.ACTION_PICK,
					android.provider.ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(pickContactImageIntent, 1);

		} else if (view == contactImageView) {
			// The dialog's buttons are stored in fields and given this listener, so their clicks
			// return here and are matched by reference.
			imageDialog = new Dialog(FakeCallActivity.this, R.style.MyDialogTheme);
			imageDialog.setContentView(R.layout.activity_cont_image_pick);
			imageDialog.setTitle("Select Image");

			galleryButton = (Button) imageDialog.findViewById(R.id.fromgallery);
			cameraButton = (Button) imageDialog.findViewById(R.id.fromcamera);
			cameraButton.setOnClickListener(this);
			galleryButton.setOnClickListener(this);
			imageDialog.show();
		}

		else if (view == cameraButton) {

			final Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				cameraImageUri = null;

				// The camera writes the full photo to this Uri, so result 3 can crop tempPhotoFile
				// without reading any returned data.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					cameraImageUri = Uri.fromFile(tempPhotoFile);
				else
					cameraImageUri = InternalStorageContentProvider.CONTENT_URI;

				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				photoIntent.putExtra("return-data", true);
				startActivityForResult(photoIntent, 3);
			} catch (ActivityNotFoundException e) {
			}

			// The chooser closes whether or not a camera app was found; the
			// ActivityNotFoundException above is ignored.
			imageDialog.dismiss();
		}

		else if (view == galleryButton) {
			// Request code 2: the chosen image is copied into tempPhotoFile before it is cropped.
			Intent photoIntent = new Intent(Intent.ACTION_PICK);
			photoIntent.setType("image/*");
			startActivityForResult(photoIntent, 2);
			imageDialog.dismiss();
		}

		else if (view == voiceButton) {
			audioPickerDialog = new Dialog(FakeCallActivity.this, R.style.MyDialogTheme);
			audioPickerDialog.setContentView(R.layout.activity_audio_picker);
			audioPickerDialog.setTitle("Select Voice");
			browseButton = (Button) audioPickerDialog.findViewById(R.id.browse);
			recordButton = (Button) audioPickerDialog.findViewById(R.id.record);

			recordButton.setOnClickListener(this);
			browseButton.setOnClickListener(this);
			audioPickerDialog.show();

		}

		else if(view == browseButton)
		{
			audioPickerDialog.dismiss();
			storagePath = Environment.getExternalStorageDirectory().toString();
			// Makes sure the Recordings folder exists, because its path is given to the picker as
			// starting data along with the audio type; the result returns under request code 6.
			new File(storagePath + "/" + getString(R.string.app_name) + "/Recordings").mkdirs();
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(Uri.parse(storagePath+"/"+ getString(R.string.app_name)+"/Recordings/"), "audio/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, "Select Folder"), 6);
		}
		
		    else if(view == recordButton)
		    {
		    	// Recording uses dialogs in a set order: the name dialog first, and then, after
		    	// Save, the start/stop dialog.
		    	audioPickerDialog.dismiss();
				fileNameDialog = new Dialog(FakeCallActivity.this, R.style.MyDialogTheme);
				fileNameDialog.setTitle("File Name");
				fileNameDialog.setContentView(R.layout.file_name);

				fileNameText = (EditText) fileNameDialog.findViewById(R.id.file_name_text);
				saveButton = (Button) fileNameDialog.findViewById(R.id.btn_dialog_save);
				cancelButton = (Button) fileNameDialog.findViewById(R.id.btn_dialog_cancel);
				saveButton.setOnClickListener(this);
				cancelButton.setOnClickListener(this);
				fileNameDialog.show();
		    }
		
		    else if(view == saveButton)
		    {
		    	fileName = fileNameText.getText().toString();
				Log.i("TAG", "file name: " + fileName);

				// A name that is too short keeps the dialog open with an error on the field;
				// otherwise the name dialog is replaced by the record dialog.
				if (!isValid(fileName,fileNameText))
					return;
				fileNameDialog.dismiss();
				recordDialog = new Dialog(FakeCallActivity.this, R.style.MyDialogTheme);
				recordDialog.setTitle("Record audio");
				recordDialog.setContentView(R.layout.audio_recording_dialog);

				startRecordView = (TextView) recordDialog.findViewById(R.id.btn_dialog_start);
				stopRecordView = (TextView) recordDialog.findViewById(R.id.btn_dialog_stop);
				startRecordView.setOnClickListener(this);
				stopRecordView.setOnClickListener(this);
				recordDialog.show();
		    }
		    
		    else if(view == cancelButton)
		    {
		    	fileNameDialog.dismiss();
		    }
		
		       else if (view == startRecordView) {
				
				try {
					
					storagePath = Environment.getExternalStorageDirectory().toString();
					File file = new File(storagePath + "/" + getString(R.string.app_name) + "/Recordings");
					file.mkdirs();
					
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
						// createTempFile puts a generated number between the name and .mp3, so
						// recordings with the same name do not overwrite each other.
						recordingFile = File.createTempFile(fileName, ".mp3", file);
					}
					else
						recordingFile = new File(getFilesDir(), fileName);
					
					// Disabled so a second tap cannot start another recorder while this one is
					// running.
					startRecordView.setEnabled(false);
					
					// Any leftover recorder is released first so that only one holds the
					// microphone.
					if (mediaRecorder != null)
						mediaRecorder.release();

					mediaRecorder = new MediaRecorder();
					// MediaRecorder needs this order: source, then format, then encoder and output
					// file, then prepare and start; other orders throw IllegalStateException.
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

					mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
					// Built from the plain path with no scheme, and sent under the recordedvoice
					// key.
					recordedVoiceUri = Uri.parse(recordingFile.getAbsolutePath());
				} 

				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			else if (view == stopRecordView) {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// when it is pressed right after start; the exception is caught so the dialog
				// still closes. If onPause already released the recorder, it is null here and only
				// the dialog closes.
				try {
					if (mediaRecorder != null) {
						mediaRecorder.stop();
						mediaRecorder.release();
						mediaRecorder = null;
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				recordDialog.dismiss();
				// The button shows the typed name, not the generated file name.
				voiceButton.setText(fileName);
			}

		else if (view == ringtoneButton) {

			// Request code 5. The picker hides the silent choice and opens with no tone
			// preselected.
			Intent tonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			tonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			tonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			tonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select a Ringtone");
			tonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
			startActivityForResult(tonePickerIntent, 5);

		}

		else if (view == scheduleButton) {
			
			
			// The interstitial is shown on every press, before any input is checked.
			interstitialAd.showAd();
			phoneNumber = phoneNumberEdit.getText().toString();
			contactName = contactNameEdit.getText().toString();

			// An empty name becomes Unknown; an empty number, or no delay and no custom time,
			// stops with a toast.
			if (contactName.length() == 0)
				contactName = "Unknown";

			if (phoneNumber.length() == 0)
				Toast.makeText(FakeCallActivity.this, "Please input phone number !", Toast.LENGTH_SHORT).show();
			else if (!fiveMinButton.isChecked() && !fifteenSecButton.isChecked() && !thirtySecButton.isChecked()
					&& !oneMinButton.isChecked() && !customTimeSet)
				Toast.makeText(FakeCallActivity.this, "Please set time !", Toast.LENGTH_SHORT).show();
			else {
				
				// The toggle delays are added to the current time: five minutes is 300000 ms,
				// fifteen seconds 15000, thirty seconds 30000 and one minute 60000.
				if (fiveMinButton.isChecked()) 
				{
					scheduledTime = (new GregorianCalendar()).getTimeInMillis() + 300000;
				}
				
				else if (fifteenSecButton.isChecked()) 
				{
					scheduledTime = (new GregorianCalendar()).getTimeInMillis() + 15000;

				} else if (thirtySecButton.isChecked()) 
				{
					scheduledTime = (new GregorianCalendar()).getTimeInMillis() + 30000;

				} else if (oneMinButton.isChecked()) 
				{
					scheduledTime = (new GregorianCalendar()).getTimeInMillis() + 60000;

				}

				else
				{
					Long currentTimeMilli = (new GregorianCalendar()).getTimeInMillis();
		            Date currentTime = Calendar.getInstance().getTime();
		            // The custom time is compared in seconds since midnight, using only hours and
		            // minutes, and wraps to the next day once that time has passed. Example: at
		            // 23:50 with 00:10 chosen, 600 - 85800 = -85200, and adding 86400 gives 1200
		            // s, so the call is 20 minutes away. An equal time gives 0 and fires at once.
		            int currentSeconds = (currentTime.getHours() * 60 * 60) + (currentTime.getMinutes() * 60);
		            int alarmSeconds = (hour * 60 * 60) + (minute * 60);
		            int secondsToAlarm = alarmSeconds - currentSeconds;
		            if (secondsToAlarm < 0)
		            	secondsToAlarm += 24 * 60 * 60;
		            scheduledTime = currentTimeMilli + (secondsToAlarm * 1000);
				}
				

				Intent intentAlarm = new Intent(this, FakeInCallReceiver.class);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

				// Optional Uris are added as strings only when one was chosen; the state value 1
				// goes with every scheduled call.
				intentAlarm.putExtra("phonenumber", phoneNumber);
				intentAlarm.putExtra("name", contactName);
				if (ringtoneUri != null)
					intentAlarm.putExtra("ringtoneUri", ringtoneUri.toString());
				if (recordedVoiceUri != null)
					intentAlarm.putExtra("recordedvoice", recordedVoiceUri.toString());
				if (browseVoiceUri != null)
					intentAlarm.putExtra("browsevoice", browseVoiceUri.toString());
				if (imageUri != null)
					intentAlarm.putExtra("imageUri", imageUri.toString());

				intentAlarm.putExtra("state", 1);
				// Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time,
				// so a new schedule replaces any earlier pending call and updates its extras.
				// RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
				alarmManager.set(AlarmManager.RTC_WAKEUP,scheduledTime,	PendingIntent.getBroadcast(FakeCallActivity.this,1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

				Toast.makeText(FakeCallActivity.this, "New call has been scheduled",Toast.LENGTH_SHORT).show();
				// Closes the form once the call is scheduled; the alarm stays set after the
				// activity ends.
				finish();

			}
		}

	}

	/**
	 * Pads a value to two digits for the button label: 7 gives 07, and 12 stays 12.
	 */
	private static String formatTwoDigits(int value) {
		if (value >= 10) {
			return String.valueOf(value);
		} else {

			return "0" + String.valueOf(value);
		}
	}

	/**
	 * Stores the picked time, marks a custom time as chosen and shows it as HH:MM on the button;
	 * for example, 9 and 5 show 09:05.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
			hour = hourOfDay;
			minute = minuteOfHour;
			customTimeSet = true;
			customTimeButton.setText(new StringBuilder().append(formatTwoDigits(hour)).append(":")
					.append(formatTwoDigits(minute)));
		}

	};

	/**
	 * Reached through showDialog(0). Passing false gives a 12-hour picker opened at the stored
	 * hour and minute; any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// show time picker dialog
			return new TimePickerDialog(this, timeSetListener, hour, minute, false);

		}
		return null;
	}
	
	/**
	 * Rejects names shorter than 3 characters and marks the field with an error: ab fails and abc
	 * passes.
	 */
	private boolean isValid(String name,EditText fileNameText) 
	{
		int error = 0;
		if (name.length() < 3)
		{
			fileNameText.setError("name less then 3 letters");
			error = 1;

		}
		if (error == 0)
			return true;

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored; each case expects the data that its request code returns.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 1:

				Uri contactUri = data.getData();
				Cursor cursor = null;
				ContentResolver cr = getContentResolver();

				// Reads the picked contact row; the row's id is then used to find its phone rows
				// in a second query.
				cursor = cr.query(contactUri, null, null, null, null);

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

						int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
						String contactId = cursor.getString(idColumn);
						
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						contactNameEdit.setText(name);
						
						
				
						// HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the
						// phone lookup.
						if ((Integer.parseInt(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)) {
							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
							// Each phone row overwrites the field, so the last number read is the
							// one that stays.
							while (pCur.moveToNext()) {
								String phone = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								phoneNumberEdit.setText(phone);
							}
						}
					}
				}
				break;

			case 2:

				InputStream in = null ;

				try
				{
					in = getContentResolver().openInputStream(
							data.getData());
					// Copies the picked image into tempPhotoFile so the crop screen works on a
					// local path; if anything fails, cropping is skipped without notice.
					FileOutputStream f = new FileOutputStream(tempPhotoFile);
					copyStream(in, f);
					f.close();
					in.close();

					startCrop();
				}

				catch (Exception e)
				{
				}
				break;
			
			
			case 3:
				
				// The camera has already written to tempPhotoFile through EXTRA_OUTPUT.
				startCrop();
				break;
			

			case 4:
				
				Bitmap photo = null;
				String path = data.getStringExtra("image-path");
				if (path != null) {
					imageUri = Uri.parse(path);
					
                    // The preview decodes tempPhotoFile, not the returned path, and scales it to
                    // 169 by 169 pixels.
                    photo = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                    photo = Bitmap.createScaledBitmap(photo, 169, 169, true);
					contactImageView.setImageBitmap(photo);
				}
				break;
			case 5:
				// The picked tone Uri is kept for the alarm, and its title is shown on the button.
				ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
				ringtoneButton.setText(ringtone.getTitle(this));
				
				break;
				
			case 6:
				
				if (data != null) {
			           
						// Sent later as browsevoice; the last segment of its path labels the
						// button, and any failure leaves the label unchanged.
						browseVoiceUri = data.getData();
						try {
							File browseAudioFile = FileUtils.getFile(browseVoiceUri);
							
					        voiceButton.setText(browseAudioFile.getName());
						} catch (Exception e) {
						}	
					
	}
				break;
			}

		}
	}


	/**
	 * Request code 4. Asks CropImage for a scaled crop of tempPhotoFile at a 2:2 aspect, which is
	 * square.
	 */
	private void startCrop() {
		Intent intent = new Intent(this, CropImage.class);
    	intent.putExtra("image-path", tempPhotoFile.getPath());
    	intent.putExtra("scale", true);
    	intent.putExtra("aspectX", 2);
    	intent.putExtra("aspectY", 2);
    	startActivityForResult(intent, 4);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		int bytesRead;
		byte[] buffer = new byte[1024];
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
    protected void onPause() {
        // Releases the recorder so the microphone is freed while paused; a recording in progress
        // ends without stop, and the stop button later finds the recorder null.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onPause();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Asks for the next interstitial each time the screen returns, before showAd can be called
		// again.
		if (interstitialAd != null) {
            interstitialAd.loadAd();
        } 
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		
	}
}
