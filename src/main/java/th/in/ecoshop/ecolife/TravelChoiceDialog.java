/*
 * Shows a dimmed popup that cannot be cancelled, with three travel-mode buttons. It reports the
 * chosen mode to onSelectListener as an ActionService action-type constant, then closes itself.
 * The host must set onSelectListener before a button is pressed.
 */
package th.in.ecoshop.ecolife;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import th.in.ecoshop.ecolife.service.ActionService;

public class TravelChoiceDialog extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Assigned by the host; onClick calls it directly for each of the three buttons.
	 */
	public OnSelectListener onSelectListener;
	
	public interface OnSelectListener {
		void onSelect(int id);
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		Window w = d.getWindow();
		
		// The attributes are sized to wrap content and applied back with setAttributes;
		// FLAG_DIM_BEHIND is what makes the 0.7 dimAmount take effect.
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
		lp.dimAmount = 0.7f; // dim outside the dialog. 0 for no dim, 1 for completely black.
		
		w.setAttributes(lp);
		
		w.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		
		w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_travelchoice, null);
		v.findViewById(R.id.bt_drive).setOnClickListener(this);
		v.findViewById(R.id.bt_walk).setOnClickListener(this);
		v.findViewById(R.id.bt_bike).setOnClickListener(this);
		
		d.setContentView(v);
		
        // Neither back nor a touch outside closes it, so one of the three buttons must be pressed.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
		
		return d;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.bt_drive:
			onSelectListener.onSelect(ActionService.ACTION_TYPE_DRIVING_ECO);
		break;
		
		case R.id.bt_bike:
			onSelectListener.onSelect(ActionService.ACTION_TYPE_BICYCLING);
		break;
		
		case R.id.bt_walk:
			onSelectListener.onSelect(ActionService.ACTION_TYPE_WALKING);
		break;
		}
		
		// Dismisses after every click, including any id outside the switch.
		dismiss();
	}
	
}
