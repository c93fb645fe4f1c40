/*
 * The edit screen for users who signed up with email: the Facebook edit screen's form, with the
 * stored user image, a picture picked from the gallery, and the edit sent by EditUserApi.excute.
 */
package th.in.ecoshop.ecolife;

import android.content.Intent;
import android.view.View;

import java.io.IOException;

import th.in.ecoshop.ecolife.api.EditUserApi;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;

public class EditAccountActivity extends EditAccountFacebookActivity {

	@Override
	protected String profileImageUrl(User user) {
		return user.getUserImage();
	}

	@Override
	protected Result send(Register register) throws IOException {
		return EditUserApi.excute(register);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.drawable.thumb_userimage:
			Intent intentImagePicker = new Intent(Intent.ACTION_PICK);
			intentImagePicker.setType("image/*");
			startActivityForResult(intentImagePicker, IMAGE_PICKER_SELECT);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
