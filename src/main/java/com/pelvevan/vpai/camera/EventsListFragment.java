/*
 * Shows live events in a ListView, with row buttons to start or end an event and to share its
 * ingestion or watch url. Through Callbacks the hosting activity supplies an ImageLoader for
 * thumbnails and the handlers that start and end events, and onAttach rejects an activity that
 * lacks them. onCreateView must run before setEvents, setEmptyViewText or setProfile, because
 * those methods use the views it finds. setEvents creates the adapter on first use and afterwards
 * swaps the adapter's list. getView chooses each row's buttons and text from the event's life
 * status.
 */
package com.pelvevan.vpai.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelvevan.vpai.R;
import com.pelvevan.vpailib.vpaiinterface.EventData;

import java.util.List;

/**
 * A fragment showing a list of live events, with buttons to start or end
 * an event and to share its stream or watch url.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class EventsListFragment extends Fragment {
    private static final String TAG = EventsListFragment.class.getName();

    /**
     * Request code for the share chooser that shareUrl starts.
     */
    private static final int SHARE_URL = 1001;
    private ListView mListView;
    private TextView mEmptyView;
    private Callbacks mCallbacks = null;
    private ImageLoader mImageLoader;
    private LiveEventAdapter mListViewAdapter;

    public enum ListMode {ACTIVE, UPCOMING, COMPLETED}

    public EventsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mListView.setEmptyView(mEmptyView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public  void setEvents(List<EventData> data) {
        // Events passed in while the fragment is not added are dropped, so a later call must
        // deliver them again.
        if (!isAdded()) {
            return;
        }

        // The first list creates and attaches the adapter, and later lists replace its data and
        // notify the view without making a new adapter.
        if (mListViewAdapter == null) {
            mListViewAdapter = new LiveEventAdapter(data);
            mListView.setAdapter(mListViewAdapter);
        } else {
            Log.v(TAG, "set events");
            mListViewAdapter.setEvents(data);
        }
    }

    public void setEmptyViewText(int id) {
        // id is a string resource id, passed to TextView.setText(int).
        mEmptyView.setText(id);
    }

    public void setProfile(String name) {
        ((TextView) getView().findViewById(R.id.display_name)).setText(name);
        NetworkImageView imageView = (NetworkImageView) getView().findViewById(R.id.avatar);
        // Only a default image is set, so the avatar shows that drawable unless an image url is
        // supplied.
        imageView.setDefaultImageResId(R.drawable.youtube);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Throwing in onAttach makes a wrong host fail at attach time instead of at the first
            // button click.
            throw new ClassCastException("Activity must implement callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // The loader is fetched once per attach and shared by every row thumbnail.
        mImageLoader = mCallbacks.onGetImageLoader();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the references obtained from the activity.
        mCallbacks = null;
        mImageLoader = null;
    }

    /*
     * share the specific url with other applications
     * */
    private void shareUrl(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        // The chooser lets the user pick the target app, and the url travels as plain text in
        // EXTRA_TEXT.
        startActivityForResult(Intent.createChooser(sendIntent,
                             getString(R.string.share_to)), SHARE_URL);
    }

    private class LiveEventAdapter extends BaseAdapter {
        private List<EventData> mEvents;

        private LiveEventAdapter(List<EventData> events) {
            mEvents = events;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows its empty view.
            return mEvents != null ? mEvents.size() : 0;
        }

        public void setEvents(List<EventData> events) {
            mEvents = events;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the hashCode of the event's id string.
            return mEvents.get(position).getId().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View rootView;
            // Rows are recycled, so every branch below sets the visibility of both the control
            // layout and the status text. Otherwise a reused row could keep the layout of the
            // event it showed before.
            if (convertView == null) {
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item,
                        container, false);
            } else {
                rootView = convertView;
            }
            final EventData event = mEvents.get(position);
            NetworkImageView imageView = (NetworkImageView) rootView.findViewById(R.id.thumbnail);
            // NetworkImageView loads the thumbnail from the url through the shared loader.
            imageView.setImageUrl(event.getThumbUri(), mImageLoader);
            TextView actText = (TextView) rootView.findViewById(android.R.id.text1);
            final View ctlLayout = rootView.findViewById(R.id.livevideo_ctlbtn);
            final Button ctlBtnView = (Button) rootView.findViewById(R.id.livevideo_ctl);
            final Button urlBtnView = (Button) rootView.findViewById(R.id.livevideo_url);
            final TextView eStText = (TextView) rootView.findViewById(R.id.livevideo_status);

            String str_st = event.getLifeStatus();
            // getLifeStatus must be non-null here, because equals is called on it. For example,
            // "ready" shows Start with an ingestion-address share button, "live" shows Stop with a
            // watch-url share button, and "liveStarting" hides both buttons and shows a starting
            // message.
            if (str_st.equals("ready")) {
                ctlLayout.setVisibility(View.VISIBLE);
                eStText.setVisibility(View.GONE);

                ctlBtnView.setText(R.string.start_live);
                urlBtnView.setText(R.string.start_stream);

                // The address is captured as final for the anonymous listener, and rebinding the
                // row to another ready or live event replaces that listener.
                final String strURL = event.getIngestionAddress();
                // Set the click event, which can share the stream url
                urlBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v(TAG, "streaming url is " + strURL);
                        shareUrl(strURL);
                    }
                });

                ctlBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mCallbacks is set in onAttach and cleared in onDetach, so this click
                        // depends on the fragment being attached.
                        mCallbacks.onStartEvent(event);
                    }
                });

                actText.setText(getString(R.string.livevideo_upcoming) + ": " + event.getTitle());
            } else if (str_st.equals("live")) {
                ctlLayout.setVisibility(View.VISIBLE);
                eStText.setVisibility(View.GONE);

                ctlBtnView.setText(R.string.stop_live);
                urlBtnView.setText(R.string.share_watch_url);

                final String strURL = event.getWatchUri();
                // Set the click event, which can share the watch url
                urlBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v(TAG, "watch url is " + strURL);
                        shareUrl(strURL);
                    }
                });

                ctlBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallbacks.onEndEvent(event);
                    }
                });

                actText.setText(getString(R.string.livevideo_active) + ": " + event.getTitle());
            } else if (str_st.equals("liveStarting")) {
                // Listeners from an earlier binding stay on the buttons but cannot be clicked
                // while the layout is gone.
                ctlLayout.setVisibility(View.GONE);
                eStText.setVisibility(View.VISIBLE);
                eStText.setText(R.string.live_video_starting);

                actText.setText(getString(R.string.livevideo_upcoming) + ": " + event.getTitle());
            } else {
                ctlLayout.setVisibility(View.GONE);
                eStText.setVisibility(View.VISIBLE);
                // An unknown status is shown as its raw text, and the row shows the title with no
                // prefix.
                eStText.setText(str_st);

                actText.setText(event.getTitle());
            }
            return rootView;
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         *  Callback for start specific EventData.
         */
        public void onStartEvent(EventData event);

        /**
         *  Callback for end specific EventData.
         */
        public void onEndEvent(EventData event);

        public ImageLoader onGetImageLoader();
    }
}
