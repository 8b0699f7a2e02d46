/*
 * Shows the cached application log in a scrolling list. onCreate binds the views, sets up a
 * vertical RecyclerView with a LogsListAdapter, and loads once while the refresh spinner shows.
 * Each pull-to-refresh calls loadLogs again, which replaces the adapter's rows with the current
 * App log snapshot and hides the spinner. The adapter's LogViewHolder binds its text fields
 * through ButterKnife.
 */
package ru.drarito.intellectsms;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.LinkedList;
import java.util.List;

import ru.drarito.intellectsms.model.LogMessage;

public class LogActivity extends AppCompatActivity {

    @BindView(R.id.logsList)
    public RecyclerView logsList;

    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout swipeRefreshLayout;
    LogsListAdapter logsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // Must run after setContentView and before the bound fields are used, or logsList and
        // swipeRefreshLayout stay null.
        ButterKnife.bind(this);
        logsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this.getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        logsList.setLayoutManager(llm);
        logsList.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark ,android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        // The spinner shows until the first loadLogs call below turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLogs();
            }
        });
        logsListAdapter = new LogsListAdapter();
        logsList.setAdapter(logsListAdapter);

        loadLogs();
    }

    private void loadLogs() {
        // Loads synchronously on the calling thread, so the list is filled before the spinner is
        // hidden.
        logsListAdapter.replaceWithList(App.getInstance().getLogTreeLogs());
        swipeRefreshLayout.setRefreshing(false);
    }

    public static class LogsListAdapter extends RecyclerView.Adapter<LogsListAdapter.LogViewHolder> {

        LinkedList<LogMessage> logs = new LinkedList<>();

        LogsListAdapter() {}

        public void clear(){
            logs.clear();
            notifyDataSetChanged();
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to logList appear only
         * after the next replace. The whole list is redrawn.
         */
        void replaceWithList(List<LogMessage> logList){
            logs.clear();
            logs.addAll(logList);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.log_item, viewGroup, false);
            return new LogViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder logViewHolder, int i) {

            LogMessage item = logs.get(i);
            // Keeps the entry on the holder, but only its message text and display time are shown.
            logViewHolder.logItem = item;
            logViewHolder.name.setText(item.message);
            logViewHolder.dt.setText(item.getCreatedAtDisplay());
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        static class LogViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.log_item_text)
            public TextView name;
            @BindView(R.id.log_item_dt)
            public TextView dt;

            LogMessage logItem;

            LogViewHolder(View v) {
                super(v);
                // Fills name and dt from the row view through the matching ViewBinding class.
                ButterKnife.bind(this, v);
            }

        }
    }
}
