/*
 * Shows one badge in detail. It takes the badge the caller stored in EcolifeApplication.badge and
 * marks it locked or unlocked by looking for its id among EcolifeApplication.userBadge. It then
 * loads the badge image behind a spinner and renders the badge's HTML description in a WebView.
 * Both static values must be set before this screen starts, because onCreate reads them once and
 * never refreshes them.
 */
package th.in.ecoshop.ecolife.sidebar;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.UserBadge;

public class BadgeDetailActivity extends Activity {
    private ImageView iconImageView;
    private ImageView unlockImageview;
    private TextView nameTextView;
    private TextView ecopointTextView;
    private ProgressBar progressBar;
    private Badge badge;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_detail);
        // The badge is read from this static field, not from the intent, so the launching screen
        // must assign it before calling startActivity; a null badge fails at the first getter.
        badge = EcolifeApplication.badge;
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final TextView title = (TextView)actionBar.getCustomView().findViewById(android.R.id.home);
        title.setText("Badge info");
        // The custom action bar title acts as the back button and simply closes the screen.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iconImageView = (ImageView)findViewById(R.id.icon);
        unlockImageview = (ImageView)findViewById(R.id.badge_component_lock_icon);
        nameTextView = (TextView)findViewById(R.id.name);
        ecopointTextView = (TextView)findViewById(R.id.point);
        progressBar = (ProgressBar)findViewById(android.R.id.progress);
        // The badge is unlocked when the user already owns it
        boolean isUnlock = false;
        for(UserBadge ub : EcolifeApplication.userBadge){
            if(badge.getId().equals(ub.getBadgeId())){
                isUnlock = true;
                break;
            }
        }
        // The lock icon stays visible when no owned badge matches, which includes an empty owned
        // list.
        unlockImageview.setVisibility(isUnlock ? View.GONE : View.VISIBLE);
        // The spinner is hidden on both success and error, so a failed image load never leaves it
        // spinning.
        Picasso.with(this).load(badge.getImage()).into(iconImageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        });
        nameTextView.setText(badge.getBadgeName());
        ecopointTextView.setText(badge.getEcopoint());
        WebView webView = (WebView)findViewById(R.id.detail);
        // A transparent background lets the layout behind show through the HTML description.
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.loadData(badge.getBadgeDetail(), "text/html; charset=utf-8", "UTF-8");

    }


}
