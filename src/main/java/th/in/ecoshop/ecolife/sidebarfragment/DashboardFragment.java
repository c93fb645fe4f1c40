/*
 * Builds the home dashboard: a profile header with a round avatar and name, five stat tiles
 * (distance, time, calories, CO2 and trees) and a start button. The start button opens
 * ActionActivity only when the GPS provider is on; otherwise it offers to open the location
 * settings. The right action-bar button, declared by BaseSidebarFragment, opens the redeem list.
 * Each onResume reloads the user to refresh the tiles and shows one popup per newly earned badge
 * held in EcolifeApplication.badges.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import th.in.ecoshop.ecolife.ActionActivity;
import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.PopupBadgeActivity;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.RedeemListActivity;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.picasso.RoundTransform;
import th.in.ecoshop.ecolife.util.EcoUtil;
import th.in.ecoshop.ecolife.util.FontUtil;

public class DashboardFragment extends Fragment implements BaseSidebarFragment {
    private View totalDistanceLayout;
    private View totalTimeLayout;
    private View totalCalLayout;
    private View totalCo2Layout;
    private View totalTreeLayout;
    private View userLayout;
    private User user;

    /**
     * The host must be MainActivity; the action bar gets an empty title and the redeem icon on the
     * right.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setActionbar("", true, R.drawable.bt_redeem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_dashboard, null);
        user= EcolifeApplication.getUser(getActivity());
        userLayout = v.findViewById(R.id.dashboard_profile);

        Picasso p = Picasso.with(getActivity());
        String profileImageUrl;
        // Facebook users get their large Graph API picture; everyone else gets the stored image
        // URL.
        if(user.getFacebook() != null && !user.getFacebook().isEmpty()){
            profileImageUrl = "https://graph.facebook.com/" + user.getFacebook() + "/picture?type=large";
        }
        else{
            profileImageUrl = user.getUserImage();
        }
        p.load(profileImageUrl).transform(new RoundTransform()).into(((ImageView) userLayout.findViewById(R.id.dashboard_component_icon)));
        ((TextView)userLayout.findViewById(R.id.dashboard_component_text)).setText(user.getFirstname()+" "+user.getLastname());
        // All five tile views must be found before setUpLayout, which writes into them.
        totalDistanceLayout = v.findViewById(R.id.dashboard_distance);
        totalTimeLayout = v.findViewById(R.id.dashboard_time);
        totalCalLayout = v.findViewById(R.id.dashboard_calories);
        totalCo2Layout = v.findViewById(R.id.dashboard_saveco2);
        totalTreeLayout = v.findViewById(R.id.dashboard_tree);
        // Fills the tiles from the user loaded above; onResume repeats this with a freshly loaded
        // user.
        setUpLayout(user);

        v.findViewById(R.drawable.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GPS provider is checked, so network location alone does not allow
                // starting.
                final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    Intent intent = new Intent(getActivity(), ActionActivity.class);
                    startActivity(intent);
                } else {
                    // Pressing OK opens the system location settings; after enabling GPS the user
                    // must press start again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog);
                    builder.setTitle("Ecolife");
                    builder.setMessage("Please open your location.")
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                    startActivity(intent);
                                }
                            });
                    builder.create().show();
                }
            }
        });

        return v;
    }



    @Override
    public void onRightMenuClick() {
        // The redeem screen slides in from the left, and onActivityResult plays the reverse slide
        // on return.
        Intent intent = new Intent(getActivity(), RedeemListActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    public void onResume() {
        // The user is reloaded on every resume, so totals changed while another screen was in
        // front are shown on return.
        user = EcolifeApplication.getUser(getActivity());
        setUpLayout(user);

        // Show a popup for every newly earned badge, then forget them
        if(EcolifeApplication.badges != null){
            // Each badge starts its own PopupBadgeActivity with its fields as extras, so several
            // new badges stack several popups.
            for(Badge b : EcolifeApplication.badges){
                Intent i = new Intent(getActivity(), PopupBadgeActivity.class);
                i.putExtra(PopupBadgeActivity.ID, b.getId());
                i.putExtra(PopupBadgeActivity.IMAGE, b.getImage());
                i.putExtra(PopupBadgeActivity.NAME, b.getBadgeName());
                i.putExtra(PopupBadgeActivity.DETAIL, b.getBadgeDetail());
                i.putExtra(PopupBadgeActivity.ECOPOINT, b.getEcopoint());
                startActivity(i);
            }
            // The list is cleared after the loop rather than inside it, which would break the
            // for-each iteration. Clearing stops the same badges from popping up again on the next
            // resume.
            EcolifeApplication.badges.clear();
        }
        super.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpLayout(User data) {
        // Distance is converted for display by EcoUtil and labelled with the user's lowercased
        // distance unit. Time uses the user's lowercased time unit, and the other three tiles use
        // fixed unit strings from resources.
        String distanceValue = EcoUtil.convertUnit2NumDashboard(data.getTotalDistance());
        setItemComponent(R.drawable.ic_distance, R.string.label_dashboard_distance, data.getDis().toLowerCase(), totalDistanceLayout);
        setItemComponent(R.drawable.ic_time, R.string.label_dashboard_time, data.getTime().toLowerCase(), totalTimeLayout);
        setItemComponent(R.drawable.ic_calories_burning, R.string.label_dashboard_calories, R.string.label_dashboard_calories_unit, totalCalLayout);
        setItemComponent(R.drawable.ic_saveco2, R.string.label_dashboard_saveco2, R.string.label_dashboard_saveco2_unit_kg, totalCo2Layout);
        setItemComponent(R.drawable.ic_tree, R.string.label_dashboard_tree, R.string.label_dashboard_tree_unit, totalTreeLayout);
        setItemComponentValue(distanceValue, totalDistanceLayout);
        setItemComponentValue(data.getTotalTime(), totalTimeLayout);
        setItemComponentValue(data.getTotalBurn(), totalCalLayout);
        setItemComponentValue(data.getTotalCo2(), totalCo2Layout);
        setItemComponentValue(data.getTotalTree(), totalTreeLayout);
    }
    /**
     * Sets one tile's icon, unit and label from resources; labels pass through Html.fromHtml, so
     * their strings may carry markup.
     */
    private void setItemComponent(int imageResId, int labelResId, int unitResId, View v) {
        ((ImageView)v.findViewById(R.id.dashboard_component_icon)).setImageResource(imageResId);
        ((TextView)v.findViewById(R.id.dashboard_component_unit)).setText(getString(unitResId));
        ((TextView)v.findViewById(R.id.dashboard_component_label)).setText(Html.fromHtml(getString(labelResId)));
        FontUtil.setRobotoBoldFont(getActivity(), (TextView) v.findViewById(R.id.dashboard_component_unit));
        FontUtil.setRobotoBlackFont(getActivity(), (TextView) v.findViewById(R.id.dashboard_component_label));
    }
    /**
     * Works like the resource overload but takes the unit text directly; it is used for units that
     * come from the user data.
     */
    private void setItemComponent(int imageResId, int labelResId, String unitString, View v) {
        ((ImageView)v.findViewById(R.id.dashboard_component_icon)).setImageResource(imageResId);
        ((TextView)v.findViewById(R.id.dashboard_component_unit)).setText(unitString);
        ((TextView)v.findViewById(R.id.dashboard_component_label)).setText(Html.fromHtml(getString(labelResId)));
        FontUtil.setRobotoBoldFont(getActivity(), (TextView) v.findViewById(R.id.dashboard_component_unit));
        FontUtil.setRobotoBlackFont(getActivity(), (TextView) v.findViewById(R.id.dashboard_component_label));
    }
    /**
     * Trims surrounding whitespace before showing the value; null is not accepted, since trim is
     * called on it.
     */
    private void setItemComponentValue(String value, View v) {
        ((TextView)v.findViewById(R.id.dashboard_component_text)).setText(value.trim());
        FontUtil.setRobotoRegularFont(getActivity(), (TextView) v.findViewById(R.id.dashboard_component_text));
    }

}
