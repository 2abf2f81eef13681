/*
 * Shows a list of the videos stored on the device and opens a player for the one tapped. After the
 * views are bound, onCreateFinished starts VideoLoadAsyncTask: doInBackground reads the list from
 * AndroidFileSystem, and onPostExecute hands it to setVideos, which stores it and installs a
 * VideoItemAdapter sized to the display width. The videos field stays null until that task has
 * finished, and the list's click listener reads it. Back, the back container and the big plus all
 * route to MainActivity.
 */
package com.pelmetia.ui.library;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.videoPlay.VideoPlayActivity;

import java.util.List;

import utils.AndroidFileSystem;

public class LibraryActivity extends BaseActivity {

    protected ViewGroup backContainer;

    protected ImageView bigPlus;

    protected ListView videoListView;

    private List<VideoItemInfo> videos;

    @Override
    protected void init() {
        super.init();
        // The view fields are null until this bind runs, so setListeners depends on it having run
        // first.
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreateFinished() {
        // The list stays empty until the load's result reaches setVideos.
        retrieveVideos();
    }

    @Override
    protected void setListeners() {
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // position indexes videos directly; this holds because the adapter shown is built
                // from this same list in setVideos.
                playVideo(videos.get(position));
            }
        });

        bigPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back container, the plus returns to MainActivity.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, and
        // SINGLE_TOP delivers the intent to that instance instead of creating a new one;
        // super.onBackPressed is never called.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release, routed to the same navigation, and consumed by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void playVideo(VideoItemInfo info) {

        Intent intent = new Intent(this, VideoPlayActivity.class);
        // This overload of putExtra requires VideoItemInfo to be Serializable or Parcelable.
        intent.putExtra("VIDEO_ITEM_INFO",info);
        startActivity(intent);
    }

    private void retrieveVideos() {
        new VideoLoadAsyncTask(this).execute();
    }

    private void setVideos(List<VideoItemInfo> videos) {
        this.videos = videos;
        Display display = getWindowManager().getDefaultDisplay();
        // Display width.
        Point point = new Point();
        display.getSize(point);

        // point.x is the width in pixels, which the adapter passes on to thumbnail loading.
        VideoItemAdapter adapter = new VideoItemAdapter(this, videos, point.x);
        videoListView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library;
    }

    /**
     * Asynchronous task that loads the Instantify videos stored on the device.
     */
    private class VideoLoadAsyncTask extends AsyncTask<Void, Void, List<VideoItemInfo>> {
        private LibraryActivity activity;

        public VideoLoadAsyncTask(LibraryActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<VideoItemInfo> doInBackground(Void... args) {
            // Runs on a worker thread so the file scan does not block the UI; a null result gives
            // zero rows through the adapter's getCount.
            return AndroidFileSystem.getInstantifyVideos(activity);
        }

        @Override
        protected void onPostExecute(List<VideoItemInfo> videos) {
            super.onPostExecute(videos);
            // Runs on the UI thread, so setVideos may touch videoListView directly.
            activity.setVideos(videos);
        }
    }
}
