/*
 * Shows a ranking list that switches between weekly and all-time results. The two buttons flip
 * isAll and their selected states, and each real change calls loadData. loadData marks any running
 * LoadTask as cancelled and starts a new one. The task shows the progress view, fetches from
 * RankApi in the background according to isAll, and hands the list to RankAdapter unless a newer
 * task has replaced it. The first load runs in onActivityCreated, after the adapter is attached to
 * the list view.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import th.in.ecoshop.ecolife.MainActivity;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.adapter.RankAdapter;
import th.in.ecoshop.ecolife.api.RankApi;
import th.in.ecoshop.ecolife.domain.Rank;

public class RankFragment extends ListFragment implements View.OnClickListener {
    Button all;
    Button week;
    View progress;
    LoadTask task;
    RankAdapter mAdapter;
    /**
     * false means weekly, which is why the week button starts out selected.
     */
    private boolean isAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rank, null);
        week = (Button) v.findViewById(R.id.rankweek);
        week.setOnClickListener(this);
        week.setSelected(true);
        all = (Button) v.findViewById(R.id.rankall);
        all.setOnClickListener(this);
        progress = v.findViewById(android.R.id.progress);
        // Created without data; LoadTask.onPostExecute fills it later.
        mAdapter = new RankAdapter(getActivity(), null);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionbar(getString(R.string.title_ranks));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setAdapter(mAdapter);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rankweek: {
                // Clicking the button that is already selected returns without reloading.
                if (isAll) {
                    week.setSelected(true);
                    all.setSelected(false);
                    isAll = false;
                } else {
                    return;
                }
                break;
            }
            case R.id.rankall: {
                if (!isAll) {
                    week.setSelected(false);
                    all.setSelected(true);
                    isAll = true;
                } else {
                    return;
                }
                break;
            }
        }
        loadData();
    }

    private void loadData() {
        // Only a flag is set, so the old request still runs. Its result is ignored in
        // onPostExecute, which stops a slower earlier response from overwriting a newer one.
        if (task != null) {
            task.isCanceled = true;
        }
        task = new LoadTask();
        task.execute();
    }

    class LoadTask extends AsyncTask<Void, List<Rank>, List<Rank>> {
        /**
         * Set by loadData when a newer task replaces this one; it is checked only after the
         * background work ends.
         */
        public boolean isCanceled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Rank> doInBackground(Void... params) {
            List<Rank> list;
            try {
                // isAll is read when the background work runs, not when the task was created.
                if (isAll) {
                    list = RankApi.excuteAll();
                } else {
                    list = RankApi.excuteWeekly();
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Rank> result) {
            super.onPostExecute(result);
            // A superseded task leaves the progress view visible, so the newer task is the one
            // that hides it.
            if (!isCanceled) {
                mAdapter.setData(result);
                progress.setVisibility(View.GONE);
                // The adapter is still given null first, then the no-connection toast is shown.
                if (result == null) {
                    Toast.makeText(progress.getContext(), R.string.msg_no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
