/*
 * Shows one of two dialogs for ActionService, chosen by the EXTRA_TYPE value in the launching
 * intent. The stop dialog shows the given text, and its OK button opens ResultActivity and closes
 * this activity. The travel-choice dialog plays a notification sound and shows TravelChoiceDialog.
 * The picked type goes back to the service as a local BROADCAST_CHOICE_RESULT broadcast, and then
 * the activity finishes.
 */
package th.in.ecoshop.ecolife.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.ResultActivity;
import th.in.ecoshop.ecolife.TravelChoiceDialog;

public class ServiceDialog extends FragmentActivity {
	
	/**
	 * Dialog kinds read from EXTRA_TYPE; ActionService sends these values.
	 */
	public static int TYPE_STOP = 1;
	public static int TYPE_TRAVELCHOICE = 2;

	
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any other value, including a missing extra (0), closes the activity at once.
		type = getIntent().getIntExtra(ActionService.EXTRA_TYPE, 0);
		

		if (type == TYPE_STOP) {			
			showStop();
		} else if (type == TYPE_TRAVELCHOICE) {
			showTravelChoice();			
		} else {			
			finish();
		}
	}

	private void showStop() {
		// Not cancelable and back is ignored, so OK is the only way out.
		new AlertDialog.Builder(this, R.style.Theme_Dialog)
		.setCancelable(false)
		.setTitle(R.string.app_name)
        .setMessage(getIntent().getStringExtra("text"))
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(ServiceDialog.this, ResultActivity.class);
				
				ServiceDialog.this.startActivity(intent);
				ServiceDialog.this.finish();
			}
		}).show();
	}
	
	private void showTravelChoice() {
		
		// Notification sound; the player releases itself when playback ends.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.noti);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		
		TravelChoiceDialog dialog = new TravelChoiceDialog();
		dialog.onSelectListener = new TravelChoiceDialog.OnSelectListener() {
			
			@Override
			public void onSelect(int type) {

				// The chosen type goes to ActionService's local receiver, which adopts it as the
				// action type and clears the run counts.
				LocalBroadcastManager.getInstance(ServiceDialog.this).sendBroadcast(
						new Intent(ActionService.BROADCAST_CHOICE_RESULT)
						.putExtra(ActionService.EXTRA_TYPE, type));
				ServiceDialog.this.finish();
			}
		};
		
		dialog.show(getSupportFragmentManager(), "travel_selection");	
	}
	
	DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	/**
	 * Back is swallowed so a dialog must be answered.
	 */
	@Override
	public void onBackPressed() {
		//prevent finishing.
	}
}
