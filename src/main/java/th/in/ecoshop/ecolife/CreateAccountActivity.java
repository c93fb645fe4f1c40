/*
 * Runs an email sign-up form and registers the user, then logs them in. The visible name, email
 * and password fields must all be non-empty before anything is sent. A background task then copies
 * every field into the shared Register object and sends it to RegisterApi. Unless the server
 * answers "false", it logs in with the same object. On success it stores the user and opens
 * MainActivity in a fresh task; on failure it shows an alert. The gender and birthday dialogs, and
 * the image picker, write into the same form and Register object.
 */
package th.in.ecoshop.ecolife;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovik.ppplibrary.FileUtil;

import java.util.Calendar;

import th.in.ecoshop.ecolife.api.RegisterApi;
import th.in.ecoshop.ecolife.api.UserLoginApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;

public class CreateAccountActivity extends Activity {

	// //// Constant
	public static final int IMAGE_PICKER_SELECT = 0x1000;
	/**
	 * These ids only need to differ from each other: IMAGE_PICKER_SELECT is matched in
	 * onActivityResult, and the two picker ids are matched in onCreateDialog.
	 */
	public static final int DATE_PICKER_ID = 0x2000;
	public static final int GENDER_PICKER_ID = 0x3000;

	// View
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText rePasswordEditText;
	private EditText genderEditText;
	private EditText birthdayEditText;
	private EditText weightEditText;
	private EditText heightEditText;
	private EditText addressEditText;
	private EditText telEditText;
	private ImageView profileImageView;

	/**
	 * Shown in onPreExecute and dismissed at the end of onPostExecute, so it covers the whole
	 * register-then-login round trip.
	 */
	private ProgressDialog progressDlg;

	/**
	 * One instance lives as long as the activity. The image picker sets its avatar and each submit
	 * overwrites the text fields, so an avatar picked earlier is still sent on a later submit.
	 */
	private Register register;

	// date
	private int year;
	/**
	 * Month is zero-based, as Calendar and DatePicker give it. These are reset to today when the
	 * date dialog is built and replaced when a date is set.
	 */
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);

		// Set up progressDlg
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.msg_loading));
		// Not cancelable, so back cannot hide the dialog while the request is running.
		progressDlg.setCancelable(false);

		register = new Register();

		profileImageView = (ImageView) findViewById(R.drawable.thumb_userimage);
		firstNameEditText = (EditText) findViewById(R.id.edittext_firstname);
		lastNameEditText = (EditText) findViewById(R.id.edittext_lastname);
		emailEditText = (EditText) findViewById(R.id.edittext_email);
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		rePasswordEditText = (EditText) findViewById(R.id.edittext_repassword);
		genderEditText = (EditText) findViewById(R.id.edittext_gender);
		birthdayEditText = (EditText) findViewById(R.id.edittext_birthday);
		weightEditText = (EditText) findViewById(R.id.edittext_weight);
		heightEditText = (EditText) findViewById(R.id.edittext_height);
		addressEditText = (EditText) findViewById(R.id.edittext_address);
		telEditText = (EditText) findViewById(R.id.edittext_tel);
		// These fields are hidden, but doInBackground still reads gender, birthday, weight and
		// height from them, so whatever text they hold is sent.
		genderEditText.setVisibility(View.GONE);
		birthdayEditText.setVisibility(View.GONE);
		weightEditText.setVisibility(View.GONE);
		heightEditText.setVisibility(View.GONE);
		addressEditText.setVisibility(View.GONE);
		telEditText.setVisibility(View.GONE);
		findViewById(R.id.label_gender).setVisibility(View.GONE);
		findViewById(R.id.label_birthday).setVisibility(View.GONE);
		findViewById(R.id.label_weight).setVisibility(View.GONE);
		findViewById(R.id.label_height).setVisibility(View.GONE);
		findViewById(R.id.label_address).setVisibility(View.GONE);
		findViewById(R.id.label_tel).setVisibility(View.GONE);

		ActionBar bar = getActionBar();
		// The custom bar's home text acts as a back button that just finishes the activity.
		bar.setCustomView(R.layout.actionbar_back);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView title = (TextView) bar.getCustomView().findViewById(
				android.R.id.home);
		title.setText(getString(R.string.title_create_account));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Picks any image from the system picker; the chosen item comes back through
		// onActivityResult with IMAGE_PICKER_SELECT.
		case R.drawable.thumb_userimage:
			Intent intentImagePicker = new Intent(Intent.ACTION_PICK);
			intentImagePicker.setType("image/*");
			this.startActivityForResult(intentImagePicker, IMAGE_PICKER_SELECT);
			break;
		case R.drawable.bt_submit:
			// A field counts as filled at length 1 or more, so a single space passes. Both
			// password fields go into the request unchanged as password and password2.
			if (firstNameEditText.getText().toString().length() < 1
					|| lastNameEditText.getText().toString().length() < 1
					|| emailEditText.getText().toString().length() < 1
					|| passwordEditText.getText().toString().length() < 1
					|| rePasswordEditText.getText().toString().length() < 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.title_alert);
				builder.setMessage(getString(R.string.msg_fill_all));
				builder.setPositiveButton("OK", null);
				builder.create().show();
				return;
			}
			// onPreExecute and onPostExecute run on the UI thread around the network work in
			// doInBackground.
			new AsyncTask<Void, Result, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					try {
						register.setFirstname(firstNameEditText.getText()
								.toString());
						register.setLastname(lastNameEditText.getText()
								.toString());
						register.setEmail(emailEditText.getText().toString());
						register.setPassword(passwordEditText.getText()
								.toString());
						register.setPassword2(rePasswordEditText.getText()
								.toString());
						register.setBirthday(birthdayEditText.getText()
								.toString());
						register.setGender(genderEditText.getText().toString());
						register.setWeight(weightEditText.getText().toString());
						register.setHeight(heightEditText.getText().toString());

						// A null result skips to the final return null, which onPostExecute
						// reports as no connection. Success "false" returns the register result so
						// its error can be shown. Any other success value logs in with the same
						// Register.
						Result result = RegisterApi.excuteManual(register);

						if (result != null) {
							if ("false".equals(result.getSuccess())) {
								return result;
							} else {
								return UserLoginApi.excute(register);

							}
						}

					} catch (Exception e) {
						// Any exception also ends in null, which shows the same no-connection
						// alert.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDlg.show();
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result != null) {
						// Only the exact string "true" counts as success. For example, "TRUE" or a
						// null success falls to the error alert, which shows the trimmed error or
						// "Error".
						if ("true".equals(result.getSuccess())) {
							// Saves static data, the application user and the user id in the
							// context file under LOGIN_U_ID before MainActivity starts.
							new Constant(getApplicationContext())
									.setData(result.staticdata);
							EcolifeApplication.setUser(
									getApplicationContext(), result.getUser());

							FileUtil.saveContextFile(EcolifeApplication.LOGIN_U_ID,
									result.getUser().getId(),
									CreateAccountActivity.this);

							Intent intentSubmit = new Intent(
									getApplicationContext(),
									MainActivity.class);
							// CLEAR_TASK with NEW_TASK empties the back stack, so back from
							// MainActivity cannot return to this form.
							intentSubmit
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
											| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intentSubmit);
							finish();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CreateAccountActivity.this);
							builder.setTitle(R.string.title_alert);
							builder.setMessage((result.getError() != null) ? result
									.getError().toString().trim() : "Error");
							builder.create().show();
						}
					} else {
						new AlertDialog.Builder(CreateAccountActivity.this).setTitle(R.string.title_alert)
								.setMessage(R.string.msg_no_connection).setPositiveButton("OK", null).show();
					}

					// Runs after every branch, so the progress dialog closes whether the result
					// was success, error or null.
					progressDlg.dismiss();
				}
			}.execute();
			break;
		case R.id.edittext_gender:
			// showDialog builds each dialog through onCreateDialog only the first time and reuses
			// it afterwards.
			showDialog(GENDER_PICKER_ID);
			break;
		case R.id.edittext_birthday:
			showDialog(DATE_PICKER_ID);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_PICKER_ID:
			// Today's date is only the starting value the first time the dialog is built, because
			// the managed dialog is reused after that.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case GENDER_PICKER_ID:
			AlertDialog.Builder genderBuilder = new AlertDialog.Builder(this);
			genderBuilder
					.setTitle(R.string.title_pick_gender)
					.setItems(R.array.gender_array,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the tapped row's index in gender_array, so the
									// field gets that array's string.
									genderEditText.setText(getResources()
											.getStringArray(R.array.gender_array)[which]);
								}
							});
			return genderBuilder.create();
		}
		// Ids not listed above return null, so no dialog is created.
		return null;
	}

	// date picker

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// For example, picking 5 March 1990 arrives as month 2 and is written as "1990-3-5",
			// with no zero padding.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			birthdayEditText.setText(new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(day));
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other request code, leaves the image and avatar unchanged.
		if (requestCode == IMAGE_PICKER_SELECT
				&& resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = getBitmapFromCameraData(data, this);
			profileImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Looks up the picked item's file path in the MediaStore DATA column, records it as the avatar
	 * and decodes that file at full size.
	 */
	public Bitmap getBitmapFromCameraData(Intent data, Context context) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		// The avatar path is stored before decoding, so it is kept even if decodeFile returns
		// null.
		register.setAvatar(picturePath);
		cursor.close();

		return BitmapFactory.decodeFile(picturePath);
	}
}
