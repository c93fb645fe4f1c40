/*
 * Lets a Facebook-linked user review and edit their profile. onCreate fills the form from the
 * stored User and loads the Facebook profile picture. The gender and birthday fields open managed
 * dialogs that write back into their EditTexts, and a picked image's path is kept on the shared
 * Register. On submit every field must be non-empty; the form is then copied into that Register
 * and sent by EditUserApi.excuteFb on a background thread behind a blocking progress dialog. A
 * successful reply replaces the stored user, saves badge data and the user id, and closes the
 * screen.
 */
package th.in.ecoshop.ecolife;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovik.ppplibrary.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;

import th.in.ecoshop.ecolife.api.EditUserApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.picasso.RoundTransform;
import th.in.ecoshop.ecolife.util.EcoUtil;

public class EditAccountFacebookActivity extends Activity {

	private View mView;
	private ImageView profileImageView;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private EditText genderEditText;
	private EditText birthdayEditText;
	private EditText weightEditText;
	private EditText heightEditText;
	private EditText addressEditText;
	private EditText telEditText;
	
	/**
	 * Current user, loaded in onCreate; its id is sent with every edit and its fields seed the
	 * form.
	 */
	private User user;
	
	/**
	 * Request object reused across submits. getBitmapFromCameraData sets its avatar path before
	 * submit copies the form fields into it, so a picked image travels with the next edit.
	 */
	private Register register;
	
    /**
     * Ids passed to showDialog; IMAGE_PICKER_SELECT is also the request code matched in
     * onActivityResult.
     */
    public static final int DATE_PICKER_ID = 0x2000;
    public static final int GENDER_PICKER_ID = 0x3000;
    public static final int IMAGE_PICKER_SELECT = 0x1000;

    /**
     * Date parts. onCreate fills them with today, then from the stored birthday, and the date
     * listener overwrites them with the picked date.
     */
    private int year;
    private int month;
    private int day;
    
    /**
     * Non-cancelable, so the user cannot dismiss it while a request runs; onPostExecute dismisses
     * it whether or not a result arrived.
     */
    private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account_facebook);
		
		// Read before any view is filled, since every field below and the picture URL come from
		// it.
		user = EcolifeApplication.getUser(this);
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);
		
		register = new Register();
		
		mView =findViewById(R.id.view);
		profileImageView = (ImageView) findViewById(R.drawable.thumb_userimage);
		firstNameEditText = (EditText) findViewById(R.id.edittext_firstname);
		lastNameEditText = (EditText) findViewById(R.id.edittext_lastname);
		emailEditText = (EditText) findViewById(R.id.edittext_email);
		genderEditText = (EditText) findViewById(R.id.edittext_gender);
		birthdayEditText = (EditText) findViewById(R.id.edittext_birthday);
		weightEditText = (EditText) findViewById(R.id.edittext_weight);
		heightEditText = (EditText) findViewById(R.id.edittext_height);
		addressEditText = (EditText) findViewById(R.id.edittext_address);
		telEditText = (EditText) findViewById(R.id.edittext_tel);
        
        // set date picker for current date
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Splits the stored birthday on "-" and takes the parts as day, month and year, so
        // "5-3-1990" gives day 5, month 2 (zero-based, as the picker takes it) and year 1990.
        // With fewer than three parts the date stays today, and a non-numeric part makes
        // parseInt throw.
        String[] dateParts = user.getBirthday().split("-");
        if(dateParts.length >= 3){
        	day = Integer.parseInt(dateParts[0]);
        	month = Integer.parseInt(dateParts[1]) - 1;
        	year = Integer.parseInt(dateParts[2]);
        }
        
		firstNameEditText.setText(user.getFirstname());
		lastNameEditText.setText(user.getLastname());
		emailEditText.setText(user.getEmail());
		genderEditText.setText(user.getGender());
		birthdayEditText.setText(user.getBirthday());
		weightEditText.setText(user.getWeight());
		heightEditText.setText(user.getHeight());
		addressEditText.setText(user.getAddress());
		telEditText.setText(user.getTelephone());
		
		// Loads the profile picture (here the large Facebook one for the user's Facebook id)
		// asynchronously, rounds it with RoundTransform and puts it into the image view.
		Picasso
			.with(this)
			.load(profileImageUrl(user))
			.transform(new RoundTransform())
			.into(profileImageView);
		
		// Replaces the action bar with a custom layout whose title text doubles as the back
		// button.
		ActionBar bar = getActionBar();
		bar.setCustomView(R.layout.actionbar_back);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView textView = (TextView) bar.getCustomView().findViewById(android.R.id.home);
		textView.setText(getString(R.string.title_edit_account));
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected String profileImageUrl(User user) {
		return "https://graph.facebook.com/" + user.getFacebook() + "/picture?type=large";
	}

	protected Result send(Register register) throws IOException {
		return EditUserApi.excuteFb(register);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Dispatches on the clicked view's id: the submit button validates and sends the form, while
	 * the birthday and gender fields open their pickers.
	 */
	public void onClick(View view){
        switch(view.getId()){
	        case R.drawable.bt_submit:
	        	// Any empty field blocks the request and shows a single alert; nothing is sent
	        	// until all nine fields have text.
	        	if(firstNameEditText.getText().toString().length() < 1 ||
						lastNameEditText.getText().toString().length() < 1 ||
						emailEditText.getText().toString().length() < 1 ||
						genderEditText.getText().toString().length() < 1 ||
						birthdayEditText.getText().toString().length() < 1 ||
				        weightEditText.getText().toString().length() < 1 ||
				        heightEditText.getText().toString().length() < 1 ||
				        addressEditText.getText().toString().length() < 1 ||
				        telEditText.getText().toString().length() < 1){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.title_alert);
	        		builder.setMessage(getString(R.string.msg_fill_all));
	        		builder.setCancelable(true);
					builder.setPositiveButton("OK", null);
					builder.create().show();
				} else {
					
					// Runs the edit off the main thread; any exception is printed and turned into
					// a null result.
					new AsyncTask<Void, Result, Result>(){

						@Override
						protected Result doInBackground(Void... params) {
							Result re = null;
							try {
						
								register.setUserId(user.getId());
								register.setFirstname(firstNameEditText.getText().toString());
								register.setLastname(lastNameEditText.getText().toString());
								register.setEmail(emailEditText.getText().toString());
								register.setPassword("");
								register.setBirthday(birthdayEditText.getText().toString());
								register.setGender(genderEditText.getText().toString());
								register.setWeight(weightEditText.getText().toString());
								register.setHeight(heightEditText.getText().toString());
								register.setAddress(addressEditText.getText().toString());
								register.setTelephone(telEditText.getText().toString());
								
					            // A null result here, or any thrown exception, makes
					            // onPostExecute show the connection message.
					            re = send(register);
					        } catch (Exception e) {
					        	e.printStackTrace();
							}
							return re;
						}
						
						protected void onPreExecute() {
							super.onPreExecute();
							progressDlg.show();
						}
						
						protected void onPostExecute(Result re) {
							super.onPostExecute(re);
							// A null result shows the connection message, and the progress dialog
							// is dismissed below.
							if(re != null){
								if("true".equals(re.getSuccess())){
									// Stores the returned profile as the app's current user and
									// writes its id under LOGIN_U_ID, the same key the login
									// screen writes.
									EcolifeApplication.setUser(EditAccountFacebookActivity.this, re.getProfile());
									EcoUtil.saveBadge(re);
									FileUtil.saveContextFile(EcolifeApplication.LOGIN_U_ID, re.getProfile().getId(), EditAccountFacebookActivity.this);
									setResult(IMAGE_PICKER_SELECT);
									finish();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountFacebookActivity.this);
									builder.setTitle(R.string.title_alert);
					        		// Shows the server's error text, trimmed, or "Error" when none
					        		// is given.
					        		builder.setMessage(re.getError() != null ? re.getError().toString().trim() : "Error");
									builder.create().show();
								}
							} else {
								new AlertDialog.Builder(EditAccountFacebookActivity.this).setTitle(R.string.title_alert)
										.setMessage(R.string.msg_no_connection).setPositiveButton("OK", null).show();
							}
							progressDlg.dismiss();

						};
						
					}.execute();
				
				}
	        	break;
	            
	        case R.id.edittext_birthday:
	        	// showDialog routes to onCreateDialog, which the framework calls only the first
	        	// time an id is shown; later calls reuse that dialog.
	        	showDialog(DATE_PICKER_ID);
	            break;
	            
	        case R.id.edittext_gender:
	        	showDialog(GENDER_PICKER_ID);
	            break;
        }
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        // Ids without a case fall through and return null.
        Dialog dialog=null;
        switch(id){
            case DATE_PICKER_ID:
                
                // open datepicker dialog. 
                // add pickerListener listner to date picker
                dialog = new DatePickerDialog( 
                            this, datePickerListener, year, month, day);
                break;
                
            case GENDER_PICKER_ID:
            	AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountFacebookActivity.this);
        		builder.setTitle(R.string.title_pick_gender)
        			   .setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
        			           public void onClick(DialogInterface dialog, int which) {
        			        	   // Looks up the chosen entry by its index in gender_array and
        			        	   // puts that text into the gender field.
        			        	   genderEditText.setText(EditAccountFacebookActivity.this.getResources().getStringArray(R.array.gender_array)[which]);
        			           }
        			    });
        		
        		dialog = builder.create(); 
        		break; 
        }
        return dialog;
    }
	
	
	
	/**
	 * Receives the picked date. Calendar months are zero-based, so month + 1 is written: picking 5
	 * March 1990 arrives as 1990, 2, 5 and is shown as "1990-3-5".
	 */
	private OnDateSetListener datePickerListener 
    = new OnDateSetListener() {
 
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // set selected date into textview
            birthdayEditText.setText(new StringBuilder().append(year)
                    .append("-").append(month +1 ).append("-")
                    .append(day));
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Handles only a result from the IMAGE_PICKER_SELECT request that comes back with
    	// RESULT_OK; other results are ignored.
    	if(requestCode == IMAGE_PICKER_SELECT && resultCode == RESULT_OK){
    		Bitmap bitmap = getBitmapFromCameraData(data, this);
    		profileImageView.setImageBitmap(bitmap);
    	}
    }
    
    /**
     * Resolves the returned content Uri to a file path through the MediaStore DATA column, records
     * that path as the Register avatar, and decodes the whole file into a Bitmap.
     */
    public Bitmap getBitmapFromCameraData(Intent data, Context context)
    {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);

        // Reads only the first row of the query.
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        
        register.setAvatar(picturePath);

        cursor.close();

        return BitmapFactory.decodeFile(picturePath);

    }
}
