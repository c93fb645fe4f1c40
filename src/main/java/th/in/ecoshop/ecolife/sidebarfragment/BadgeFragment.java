/*
 * Shows every badge in a grid, fetched for the current user on a background thread. When the fetch
 * returns, a BadgeAdapter built from all badges plus the user's own badges fills the grid; until
 * then the progress view stands in as the grid's empty view. Tapping a badge hands it to
 * BadgeDetailActivity through a static field and slides the detail screen in. The matching slide
 * back runs when the detail screen returns.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.adapter.BadgeAdapter;
import th.in.ecoshop.ecolife.api.BadgeApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.sidebar.BadgeDetailActivity;

public class BadgeFragment extends Fragment {
    private GridView mGridView;
    private BadgeAdapter mAdapter;
    private User user;


    /**
     * The host must be MainActivity; the cast fails for any other activity.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setActionbar(getString(R.string.title_badge), false, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_badge, null);
        user= EcolifeApplication.getUser(getActivity());
        final View emptyView = v.findViewById(android.R.id.progress);
        mGridView = (GridView)v.findViewById(R.id.main_gridview);
        // While the grid has no adapter or no items, the progress indicator is shown in its place.
        mGridView.setEmptyView(emptyView);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), BadgeDetailActivity.class);
                // This must be set before startActivityForResult, since the detail screen reads
                // the field in its onCreate.
                EcolifeApplication.badge = (Badge)mAdapter.getItem(position);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        new AsyncTask<Void, Result, Result>(){

            @Override
            protected Result doInBackground(Void... voids) {
                Result result = null;
                try {
                    // Any exception is swallowed and leaves result null, which onPostExecute
                    // treats as a failed load.
                    result = BadgeApi.excute(user.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (result != null) {
                    mAdapter = new BadgeAdapter(result.getAllBadge(), result.getUserBadge(), getActivity());
                    mGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On failure the spinner is hidden, leaving an empty grid with no message.
                    emptyView.setVisibility(View.GONE);
                }
            }
        }.execute();


        return v;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the reverse slide when returning from the badge detail screen.
        getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
