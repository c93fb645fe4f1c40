/*
 * Shows the signed-in user's profile and a three-column grid of partners, with a slide-up popup
 * for joining a partner's event or adding the partner. On view creation, updateLayout fills the
 * profile fields and images, and LoadTask fetches the partner list in the background, then builds
 * the grid rows. Tapping a grid cell stores the chosen Redeem in currentRedeem and slides the
 * popup in; the popup button then either calls JoinEventApi directly or starts PromotionUseCode
 * and waits for its result. Both paths end by reloading the chosen partner's image without the
 * gray filter. The popup closes through its close control, a tap on the header view, or
 * isConsumeBackPress.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;

import th.in.ecoshop.ecolife.EditAccountActivity;
import th.in.ecoshop.ecolife.EditAccountFacebookActivity;
import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.PromotionUseCode;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.api.JoinEventApi;
import th.in.ecoshop.ecolife.api.PartnerListApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.picasso.GrayTransform;
import th.in.ecoshop.ecolife.picasso.RoundTransform;
import th.in.ecoshop.ecolife.util.EcoUtil;

public class UserProfileFragment extends Fragment implements BaseSidebarFragment {

    private ImageView userProfileImageView;
    private ImageView blurBgImageView;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView dobTextView;
    private TextView treeTextView;
    private User user;
    /**
     * Request code for the edit-account screens; onActivityResult matches it to refresh the
     * profile fields.
     */
    public static final int REQUEST_EDIT_PROFILE = 0x1000;
    private View progress;
    private LinearLayout partnerList;
    private View mView;
    private ArrayList<Redeem> partners;
    private Picasso picasso;
    /**
     * Grid width shared by the row builder in LoadTask and by every lookup that maps a partner
     * index to a row and column, so changing it here keeps them consistent.
     */
    final int total_col = 3;
    View curtain;
    View partner_popup;
    ImageView partner_image;
    TextView partner_name;
    TextView partner_detail;
    Button popupButton;
    View joinProgress;
    private Redeem currentRedeem;
    /**
     * Stays 0 until the posted runnable in onCreateView runs after layout; it is the off-screen y
     * that the popup rests at and closes to.
     */
    int pageHeight;
    /**
     * Height of the header view, used as the popup's open y so the popup covers the page below the
     * header.
     */
    int popup_top;
    /**
     * Set before each animation starts, not when it ends, so a second tap during the 300 ms slide
     * already sees the new state.
     */
    boolean isPartnerPopupShow = false;
    private ProgressDialog progressDlg;
    /**
     * Request code for PromotionUseCode; only a RESULT_OK result with this code marks
     * currentRedeem as a partner.
     */
    public static final int REQUEST_ADDPARTNER = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionbar("User Profile", false, R.drawable.bt_edit);
        picasso = Picasso.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root come from the layout itself
        // and not from the container.
        View v = inflater.inflate(R.layout.activity_user_profile, null);
        progress = v.findViewById(android.R.id.progress);
        partnerList = (LinearLayout) v.findViewById(R.id.partner_list);
        mView = v.findViewById(R.id.view);

        userProfileImageView = (ImageView) v.findViewById(R.id.profile);
        blurBgImageView = (ImageView) v.findViewById(R.id.profile_bg);
        nameTextView = (TextView) v.findViewById(R.id.name);
        emailTextView = (TextView) v.findViewById(R.id.email);
        dobTextView = (TextView) v.findViewById(R.id.dob);
        treeTextView = (TextView) v.findViewById(R.id.tree);
        popupButton = (Button) v.findViewById(R.id.popup_button);
        joinProgress = v.findViewById(R.id.join_progress);

        // Must run after the text and image views above are found, because updateLayout writes
        // into them straight away.
        updateLayout();

        new LoadTask().execute();

        curtain = v.findViewById(R.id.curtain);
        partner_popup = v.findViewById(R.id.partner_popup);
        partner_image = (ImageView) v.findViewById(R.id.partner_icon);

        // Park the popup just below the page and size it to fill the area under the header
        partner_popup.post(new Runnable() {
            @Override
            public void run() {
                // post defers this until after the first layout pass; read earlier, both heights
                // would be 0 and the popup would sit at the top.
                pageHeight = getView().findViewById(R.id.page).getHeight();
                popup_top = getView().findViewById(R.id.view).getHeight();
                partner_popup.setY(pageHeight);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) partner_popup.getLayoutParams();
                // Example: a page 1200 px tall with a 400 px header gives a popup 800 px tall that
                // starts at y 1200 and opens at y 400.
                lp.height = pageHeight - popup_top;
                partner_popup.setLayoutParams(lp);
            }
        });

        View.OnClickListener closePartner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPartnerPopupShow) {
                    closePartnerPopup();
                }
            }
        };
        partner_popup.findViewById(R.id.partner_close).setOnClickListener(closePartner);
        mView.setOnClickListener(closePartner);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The partner tap handler disables this button for existing partners, so only
                // non-partners reach here. An active event (status above 0) is joined in place;
                // otherwise the promotion code screen is opened to add the partner.
                if (currentRedeem.event_status > 0) {
                    // Disabled while the request runs so repeated taps cannot send a second join.
                    popupButton.setEnabled(false);
                    joinProgress.setVisibility(View.VISIBLE);
                    new AsyncTask<Void, Void, JoinEventApi.JoinEventResult>() {
                        @Override
                        protected JoinEventApi.JoinEventResult doInBackground(Void... voids) {
                            JoinEventApi.JoinEventResult result = null;
                            try {
                                // user is the object cached by updateLayout; an IOException leaves
                                // result null, which onPostExecute treats as a failure.
                                result = JoinEventApi.execute(user.getId(), currentRedeem.event_id);
                            } catch (IOException e) {

                            }
                            return result;
                        }
                        @Override
                        protected void onPostExecute(JoinEventApi.JoinEventResult joinEventResult) {
                            super.onPostExecute(joinEventResult);
                            joinProgress.setVisibility(View.GONE);
                            // On failure the button is re-enabled so the user can retry; on
                            // success it stays disabled and switches to the joined style.
                            if (joinEventResult == null) {
                                popupButton.setEnabled(true);
                                Toast.makeText(getActivity(), R.string.fail_to_join, Toast.LENGTH_SHORT).show();
                            } else {
                                currentRedeem.isPartner = true;
                                popupButton.setText(R.string.joined);
                                popupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkmark, 0);
                                popupButton.setBackgroundResource(R.drawable.bt_bg_border);
                                popupButton.setTextColor(getResources().getColor(R.color.default_green));
                                // reload the partner image without the gray filter
                                for (int i = 1; i < partnerList.getChildCount(); i++) {
                                    ViewGroup row = (ViewGroup) partnerList.getChildAt(i);
                                    for (int j = 0; j < row.getChildCount(); j++) {
                                        int index = (i - 1) * total_col + j;
                                        if (index >= partners.size()) {
                                            break;
                                        }
                                        Redeem p = partners.get(index);
                                        // Compared by reference, so only the same Redeem object
                                        // that the popup opened matches.
                                        if (p == currentRedeem) {
                                            // Cell, then its image frame, then the image, the same
                                            // nesting the grid builder fills in LoadTask.
                                            ImageView iv = (ImageView) ((ViewGroup) ((ViewGroup) row.getChildAt(j)).getChildAt(0)).getChildAt(0);
                                            picasso.load(currentRedeem.partner_image).into(iv);
                                        }
                                    }
                                }
                            }
                        }
                    }.execute();
                } else {
                    startActivityForResult(new Intent(getActivity(), PromotionUseCode.class), REQUEST_ADDPARTNER);
                }
            }
        });
        partner_name = (TextView) partner_popup.findViewById(R.id.partner_name);
        partner_detail = (TextView) partner_popup.findViewById(R.id.partner_detail);
        return v;
    }

    /**
     * Runs on the background thread only for the network call; all view work happens in
     * onPreExecute and onPostExecute on the main thread.
     */
    class LoadTask extends AsyncTask<Void, ArrayList<Redeem>, ArrayList<Redeem>> {

        public boolean isCanceled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Redeem> doInBackground(Void... params) {
            ArrayList<Redeem> list = null;
            try {
                // Any exception, not just I/O, leaves the list null, which onPostExecute shows as
                // the empty state.
                list = PartnerListApi.execute(EcolifeApplication.getUser(getActivity())
                        .getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(final ArrayList<Redeem> result) {
            super.onPostExecute(result);
            // Kept in a field because the click handlers and later result handling index into this
            // same list by grid position.
            partners = result;
            int parnerSize;
            if (partners == null) {
                parnerSize = 0;
            } else {
                parnerSize = partners.size();
            }
            if (parnerSize == 0) {
                // The view is gone when the user has already left this screen.
                if (getView() != null)
                    getView().findViewById(R.id.partner_empty).setVisibility(View.VISIBLE);
                // The progress indicator is hidden even when the view is gone, since progress
                // still points at the inflated view.
                progress.setVisibility(View.GONE);
            } else {
                // Rows are rounded up so a partial last row still gets built. For example, 7
                // partners give ceil(7 / 3.0) = 3 rows, with the last two cells left empty.
                int total_row = (int) Math.ceil(parnerSize / (float) total_col);
                // Without an attached activity no inflater is available, so the grid is skipped
                // and the progress indicator stays visible.
                if (getActivity() != null) {
                    LayoutInflater li = getActivity().getLayoutInflater();
                    View.OnClickListener partnerClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is the partner's position in partners, set when the cell was
                            // built.
                            Redeem partner = partners.get((Integer) v.getTag());

                            int drawableRight = 0;
                            int bg = R.drawable.bt_bg;
                            int textColor = 0xffffffff;
                            boolean enable = true;
                            // An existing partner gets the bordered green, disabled button,
                            // labelled joined if it has an active event. A non-partner gets the
                            // filled white-text enabled button, labelled join or add partner by
                            // event status.
                            if (partner.isPartner()) {
                                drawableRight = R.drawable.icon_checkmark;
                                bg = R.drawable.bt_bg_border;
                                textColor = getResources().getColor(R.color.default_green);
                                enable = false;
                                if (partner.event_status > 0) {
                                    popupButton.setText(R.string.joined);
                                } else {
                                    popupButton.setText(R.string.ecopartner);
                                }
                            } else if (partner.event_status > 0) {
                                popupButton.setText(R.string.join);
                            } else {
                                popupButton.setText(R.string.add_partner);
                            }

                            popupButton.setEnabled(enable);
                            popupButton.setTextColor(textColor);
                            popupButton.setBackgroundResource(bg);
                            popupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);

                            currentRedeem = partner;
                            // Also stored in the static EcolifeApplication.redeem field, outside
                            // this fragment.
                            EcolifeApplication.redeem = partner;

                            partner_name.setText(partner.partner_name);
                            partner_detail.setText(partner.partner_detail);
                            picasso.load(partner.partner_image).into(partner_image);

                            AnimatorSet set = new AnimatorSet();
                            set.setInterpolator(new DecelerateInterpolator());
                            set.playTogether(
                                    ObjectAnimator.ofFloat(curtain, "alpha", 0.0f, 1.0f),
                                    ObjectAnimator.ofFloat(partner_popup, "y", popup_top)
                            );
                            set.setDuration(300);
                            isPartnerPopupShow = true;
                            set.start();
                        }
                    };
                    for (int r = 0; r < total_row; r++) {
                        LinearLayout rowView = (LinearLayout) li.inflate(R.layout.partner_row, partnerList, false);
                        for (int c = 0; c < total_col; c++) {
                            int pos = r * total_col + c;
                            LinearLayout rowItem = (LinearLayout) rowView.getChildAt(c);
                            try {
                                // Positions past the end of the list throw here, which is how the
                                // empty trailing cells of the last row are detected.
                                Redeem partner = result.get(pos);
                                RequestCreator requestCreator = picasso.load(partner.partner_image);
                                if (!partner.isPartner())
                                    requestCreator.transform(new GrayTransform());
                                FrameLayout imageContainer = (FrameLayout) rowItem.getChildAt(0);
                                ImageView imageView = (ImageView)imageContainer.getChildAt(0);
                                requestCreator.into(imageView);
                                // The second child of the image frame is shown only for partners
                                // with an active event.
                                imageContainer.getChildAt(1).setVisibility(partner.event_status > 0 ? View.VISIBLE : View.GONE);
                                ((TextView) rowItem.getChildAt(1)).setText(partner.partner_name);
                                rowItem.setTag(pos);
                                rowItem.setOnClickListener(partnerClick);
                            } catch (IndexOutOfBoundsException e) {
                                // INVISIBLE rather than GONE keeps the empty cell's space, so the
                                // remaining cells keep their column widths.
                                rowItem.setVisibility(View.INVISIBLE);
                            }
                        }
                        partnerList.addView(rowView);
                    }
                    progress.setVisibility(View.GONE);
                    ((View) partnerList.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onRightMenuClick() {
        // Users with a Facebook id get the Facebook edit screen plus a slide-left transition;
        // everyone else gets the plain edit screen with the default transition.
        if (user.getFacebook() != null && !user.getFacebook().isEmpty()) {
            Intent editFbIntent = new Intent(getActivity(), EditAccountFacebookActivity.class);
            startActivityForResult(editFbIntent, REQUEST_EDIT_PROFILE);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else {
            Intent editIntent = new Intent(getActivity(), EditAccountActivity.class);
            startActivityForResult(editIntent, REQUEST_EDIT_PROFILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code, so returning from either screen uses the slide-right
        // transition.
        getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        if (requestCode == REQUEST_EDIT_PROFILE) {
            // The profile is rebuilt on any result code, including a cancel, by re-reading the
            // user from EcolifeApplication.
            updateLayout();
        } else if (requestCode == REQUEST_ADDPARTNER && resultCode == Activity.RESULT_OK){
            // Relies on currentRedeem from the partner tap that opened the popup before
            // PromotionUseCode started.
            currentRedeem.isPartner = true;
            // reload the partner image without the gray filter
            for (int i = 1; i < partnerList.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) partnerList.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    int index = (i - 1) * total_col + j;
                    if (index >= partners.size()) {
                        break;
                    }
                    Redeem p = partners.get(index);
                    if (p == currentRedeem) {
                        ImageView iv = (ImageView) ((ViewGroup) ((ViewGroup) row.getChildAt(j)).getChildAt(0)).getChildAt(0);
                        picasso.load(currentRedeem.partner_image).into(iv);
                    }
                }
            }
        }
    }

    /**
     * Caches the user in the user field, which the join call and onRightMenuClick read later.
     */
    private void updateLayout() {
        user = EcolifeApplication.getUser(getActivity());
        nameTextView.setText(user.getFirstname() + " " + user.getLastname());
        emailTextView.setText(user.getEmail());
        dobTextView.setText("Born " + user.getBirthday());
        treeTextView.setText(user.getTotalTreeNumber());

        String s = null;
        if (user.getFacebook() != null && !user.getFacebook().isEmpty()) {
            // A Facebook id takes priority over the stored user image; the Graph picture endpoint
            // returns the large profile picture for that id.
            s = "https://graph.facebook.com/"+ user.getFacebook()+"/picture?type=large";
        } else {
            s = user.getUserImage();
        }

        Picasso p = Picasso.with(getActivity());
        final String imageUrl = s;
        p.load(s)
                .placeholder(R.drawable.thumb_userimage).transform(new RoundTransform())
                .into(userProfileImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        p.load(imageUrl).transform(new Transformation() {
                                @Override
                                public String key() {
                                    // Picasso includes this key in its cache key, so the blurred
                                    // copy is cached apart from the round copy of the same URL.
                                    return "profilebg";
                                }

                                @Override
                                public Bitmap transform(Bitmap loadedImage) {
                                    // Blurs with radius 10, then lowers brightness by 60, giving a
                                    // darker background behind the profile text.
                                    Bitmap result = EcoUtil.SetBrightness(EcoUtil.fastblur(loadedImage, 10), -60);
                                    // The input is recycled because a different bitmap is
                                    // returned, which is what Picasso expects from a
                                    // transformation.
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

    /**
     * Looks up a partner by id instead of by object and reloads its image with no transform;
     * nothing happens when the list has not loaded yet.
     */
    public void fixPartnerImage(int partner_id) {
        if (partners != null)
        for (int i = 0; i < partners.size(); i++) {
            if (partner_id == partners.get(i).getParnerId()) {
                // Partner i sits in grid row floor(i / total_col), child one past it after the
                // header, at column i % total_col. For example, i = 4 maps to child 2, column 1.
                // Only the first matching id is reloaded, because of the return below.
                ImageView imageView = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) partnerList.getChildAt((int) Math.floor(i / (float)total_col) + 1)).getChildAt(i%total_col)).getChildAt(0)).getChildAt(0);
                picasso.load(partners.get(i).partner_image).into(imageView);
                return;
            }
        }
    }

    /**
     * Reverses the opening animation: the curtain fades out and the popup drops back to
     * pageHeight, speeding up as it goes.
     */
    private void closePartnerPopup() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(curtain, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(partner_popup, "y", pageHeight)
        );
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(300);
        isPartnerPopupShow = false;
        set.start();
    }

    /**
     * Returns true only when the popup was open and is now closing, so the caller knows the back
     * press has been handled.
     */
    public boolean isConsumeBackPress() {
        boolean result = false;
        if (isPartnerPopupShow) {
            closePartnerPopup();
            result = true;
        }
        return result;
    }
}
