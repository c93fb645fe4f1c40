/*
 * Displays the signed-in user's profile, read from EcolifeApplication.getUser, and lets the user
 * edit it. onCreate finds the views and calls updateLayout, which fills in the name and e-mail, a
 * multi-line block of birthday, weight, height, address and phone, and then the avatar. The edit
 * action opens the Facebook or the plain edit screen, depending on whether the user has a Facebook
 * id. onActivityResult rebuilds the layout from the stored user when the returned code matches.
 * Once the avatar has loaded, it is fetched a second time to build the blurred backdrop.
 */
package th.in.ecoshop.ecolife.sidebar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import th.in.ecoshop.ecolife.EditAccountActivity;
import th.in.ecoshop.ecolife.EditAccountFacebookActivity;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.picasso.RoundTransform;
import th.in.ecoshop.ecolife.util.EcoUtil;

public class UserProfileActivity extends Activity  {
    private View mView;
    private ImageView userProfileImageView;
    private ImageView blurBgImageView;
    private ProgressDialog progressDlg;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView dobTextView;
    private User user;
    /**
     * This is the request code passed to both edit screens; onActivityResult compares the result
     * code, not the request code, against this value.
     */
    public static final int EDIT_PROFILE = 0x1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.msg_loading));
        progressDlg.setCancelable(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.bt_back);

        mView = findViewById(R.id.view);
        userProfileImageView = (ImageView)findViewById(R.id.profile);
        blurBgImageView = (ImageView)findViewById(R.id.profile_bg);
        nameTextView = (TextView)findViewById(R.id.name);
        emailTextView = (TextView)findViewById(R.id.email);
        dobTextView = (TextView)findViewById(R.id.dob);
        updateLayout();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.userprofile_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The back icon set on the action bar home button arrives here and closes the screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
                // A non-empty Facebook id routes to the Facebook edit screen with a left slide;
                // otherwise the regular edit screen opens with the default transition.
                if(user.getFacebook() != null && !user.getFacebook().isEmpty()){
                    Intent editFbIntent = new Intent(this, EditAccountFacebookActivity.class);
                    startActivityForResult(editFbIntent, EDIT_PROFILE);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                else{
                    Intent editIntent = new Intent(this, EditAccountActivity.class);
                    startActivityForResult(editIntent, EDIT_PROFILE);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        switch (resultCode) {
            // Only a result code equal to EDIT_PROFILE reloads the user and rebuilds the views;
            // any other code leaves the old data on screen.
            case EDIT_PROFILE:
                updateLayout();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateLayout() {
        // The user is reloaded on each call so the profile reflects saved edits; the edit menu
        // action also reads this field, so updateLayout must have run first.
        user = EcolifeApplication.getUser(this);
        String unformatDob = user.getBirthday();
        SimpleDateFormat storedFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        // The birthday is expected as day-month-year: "05-03-1990" parses to 5 March 1990 and
        // shows as "Born Mar 05, 1990" in the default locale. If parsing fails, date stays null
        // and the stored text is shown as it is.
        try {
            date = storedFormat.parse(unformatDob);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat shownFormat = new SimpleDateFormat("MMM dd, yyyy");


        getActionBar().setTitle("User Profile");
        nameTextView.setText(user.getFirstname() + " " + user.getLastname());
        emailTextView.setText(user.getEmail());
        dobTextView.setText("Born " + (date != null ? shownFormat.format(date) : unformatDob));
        String weightText = "\n" + user.getWeight() + " Kg.";
        String heightText = "\n" + user.getHeight() + " cm.";
        String addressText = "\n" + user.getAddress();
        String telephoneText = "\n" + user.getTelephone();
        // Appends weight, height, address and phone to the birthday text, each on its own line.
        dobTextView.setText(dobTextView.getText().toString()+weightText+heightText+addressText+telephoneText);
        String profileImageUrl;

        // Facebook users get their large Graph API profile picture; everyone else gets their
        // stored image URL.
        if(user.getFacebook() != null && !user.getFacebook().isEmpty()){
            profileImageUrl = "https://graph.facebook.com/" + user.getFacebook() + "/picture?type=large";
        }
        else{
            profileImageUrl = user.getUserImage();
        }


        final  Picasso picasso = Picasso.with(this);
        final String imageUrl = profileImageUrl;
        // The round avatar loads first, with a placeholder. The background is loaded only after
        // the avatar succeeds, so on error the background stays empty.
        picasso.load(profileImageUrl).placeholder(R.drawable.thumb_userimage).transform(new RoundTransform()).into(userProfileImageView, new Callback() {
            @Override
            public void onSuccess() {
                // Load the same image again as a blurred, darkened background
                picasso.load(imageUrl).transform(new Transformation() {
                    @Override
                    public String key() {
                        return "profilebg";
                    }

                    @Override
                    public Bitmap transform(Bitmap loadedImage) {
                        Bitmap result = EcoUtil.SetBrightness(EcoUtil.fastblur(loadedImage, 10), -60);
                        // The source is recycled because a new bitmap is returned, which is what
                        // Picasso expects from a transformation that returns a different bitmap.
                        loadedImage.recycle();
                        return result;
                    }
                }).into(blurBgImageView);
            }

            @Override
            public void onError() {

            }
        });

    }
}
