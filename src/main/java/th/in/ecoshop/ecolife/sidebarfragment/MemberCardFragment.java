/*
 * Displays the signed-in user's member card: photo, full name, card code, join date and eco point
 * balance. onCreateView reads the user from EcolifeApplication, binds the views, loads the photo
 * through Picasso with a RoundTransform, formats the date and the points, and then applies Roboto
 * fonts to the text views. onCreate sets the action bar title through the hosting MainActivity.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.picasso.RoundTransform;
import th.in.ecoshop.ecolife.util.FontUtil;

public class MemberCardFragment extends Fragment {
    private TextView nameTextView;
    private TextView codeTextView;
    private TextView ecopointTextView;
    private TextView labelEcopointTextView;
    private TextView labelMemberTextView;
    private ImageView userProfileImageView;
    /**
     * Current user
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionbar(getString(R.string.title_member_card), false, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_member_card, null);
        // Every value shown below is read from this user, so it must be non-null.
        user = EcolifeApplication.getUser(getActivity());

        userProfileImageView = (ImageView) v.findViewById(R.id.profile);
        nameTextView = (TextView) v.findViewById(R.id.name);
        codeTextView = (TextView) v.findViewById(R.id.code);
        ecopointTextView = (TextView) v.findViewById(R.id.point);
        labelEcopointTextView = (TextView) v.findViewById(R.id.label_ecopoint);
        labelMemberTextView = (TextView) v.findViewById(R.id.label_member);

        Picasso p = Picasso.with(getActivity());
        RoundTransform r = new RoundTransform();
        // A non-empty Facebook id takes precedence, and the large Graph API profile picture is
        // loaded. Otherwise the stored user image URL is used, and both go through the same round
        // transform.
        if (user.getFacebook() != null && !"".equals(user.getFacebook())) {
            p.load("https://graph.facebook.com/" + user.getFacebook() + "/picture?type=large")
                    .transform(r).into(userProfileImageView);
        } else {
            p.load(user.getUserImage())
                    .transform(r).into(userProfileImageView);
        }
        nameTextView.setText(user.getFirstname() + " " + user.getLastname());
        codeTextView.setText(user.getCardCode());

        // Assumes a yyyy-MM-dd prefix. Characters 2–3 give the two-digit year, 5–6 the month and
        // 8–9 the day, shown as day.month.year. A string shorter than ten characters makes
        // substring throw.
        String createTime = user.getCreatedTime();
        String year = createTime.substring(2, 4);
        String month = createTime.substring(5, 7);
        String day = createTime.substring(8, 10);
        ((TextView) v.findViewById(R.id.member_since)).setText(day + "." + month + "." + year);
        // Groups digits by thousands, so 1234567 becomes 1,234,567 in a locale that uses commas.
        // The point string must parse as an int, or parseInt throws NumberFormatException.
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String pointWithComma = formatter.format(Integer.parseInt(user.getEcopoint()));
        ecopointTextView.setText(pointWithComma);

        FontUtil.setRobotoBoldFont(getActivity(), labelMemberTextView);
        FontUtil.setRobotoBoldFont(getActivity(), labelEcopointTextView);
        FontUtil.setRobotoRegularFont(getActivity(), nameTextView);
        FontUtil.setRobotoRegularFont(getActivity(), codeTextView);
        FontUtil.setRobotoRegularFont(getActivity(), ecopointTextView);

        return v;
    }
}
