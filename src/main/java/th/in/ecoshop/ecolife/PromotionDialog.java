/*
 * Builds a full-screen translucent promotion dialog that dims the activity behind it. It inflates
 * the promotion layout and fetches the current promotion in a background task. When the fetch
 * returns, the progress view is hidden. If a promotion came back, its image is loaded with
 * Picasso, and its name and detail HTML are rendered in two WebViews on a cream background. The
 * close view dismisses the fragment.
 */
package th.in.ecoshop.ecolife;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import th.in.ecoshop.ecolife.domain.Promotion;

public class PromotionDialog extends DialogFragment {
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // The translucent no-title theme lets the inflated layout draw over the dimmed screen.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        // Darkens the content behind by 70 percent, where 0 is no dimming and 1 is black; this
        // takes effect through the FLAG_DIM_BEHIND added below.
        windowParams.dimAmount = 0.70f;
        window.setAttributes(windowParams);
        window.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promotion, null);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(view);

        new AsyncTask<Void, Void, Promotion>() {
            @Override
            protected Promotion doInBackground(Void... voids) {
                try {
                    // Fully qualified because the imported domain Promotion holds the simple name;
                    // this api class of the same name performs the fetch.
                    return th.in.ecoshop.ecolife.api.Promotion.excute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Promotion promotion) {
                super.onPostExecute(promotion);
                // getActivity() is null once the fragment is detached, for example when it is
                // dismissed before the fetch ends; returning here avoids using resources and
                // Picasso without a context.
                if (getActivity() == null) return;
                view.findViewById(R.id.progress).setVisibility(View.GONE);

                if (promotion != null) {

                    Picasso.with(getActivity())
                            .load(promotion.promotion_image)
                            .into(((ImageView) view.findViewById(R.id.image)));

                    ((WebView) view.findViewById(R.id.title))
                            .loadData(promotion.promotion_name, "text/html; charset=UTF-8", "utf-8");
                    ((WebView) view.findViewById(R.id.detail))
                            .loadData(promotion.promotion_detail, "text/html; charset=UTF-8", "utf-8");

                    ((WebView) view.findViewById(R.id.title)).setBackgroundColor((getResources().getColor(R.color.default_cream)));
                    ((WebView) view.findViewById(R.id.detail)).setBackgroundColor((getResources().getColor(R.color.default_cream)));
                }
            }
        }.execute();

        return dialog;
    }
    
}
