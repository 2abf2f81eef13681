/*
 * Turns each VideoItemInfo into a library row with a title, an italic artist, a thumbnail and a
 * share button. getView inflates a row only when no recycled view is given, caches its child views
 * in a ViewHolderItem stored as the tag, and then rebinds every field for the current position.
 * The screen width from the constructor goes to thumbnail loading. The share button scrolls the
 * list and shares the file only when the device is online.
 */
package com.pelmetia.ui.library;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.R;

import java.util.List;

import utils.AndroidFileSystem;
import utils.ImageLoaderHelper;
import utils.PlatformUtils;

public class VideoItemAdapter extends ArrayAdapter<VideoItemInfo> {
    private Context context;
    private List<VideoItemInfo> values;
    private LayoutInflater inflater;
    private int screenWidth;

    public VideoItemAdapter(Context context, List<VideoItemInfo> values, int screenWidth) {
        super(context, R.layout.library_video_item, values);
        this.context = context;
        // The caller's list is kept by reference, not copied, and getCount and getItem read it
        // instead of the superclass's storage.
        this.values = values;
        inflater = LayoutInflater.from(context);
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return values != null ? values.size() : 0;
    }

    @Override
    public VideoItemInfo getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs shift if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        // Inflating with attachToRoot false lets ListView attach the row itself; a recycled row
        // takes its holder from the tag, skipping the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.library_video_item, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.title = view.findViewById(R.id.library_song_title);
            viewHolderItem.artist = view.findViewById(R.id.library_song_artist);
            viewHolderItem.thumbnail = view.findViewById(R.id.videoThumbnail);
            viewHolderItem.shareButton = view.findViewById(R.id.library_share_btn);
            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }
        final VideoItemInfo videoInfo = getItem(position);
        // A null title is cleared, so a reused row does not keep the previous title.
        if (videoInfo.getTitle() != null) {
            viewHolderItem.title.setText(videoInfo.getTitle());
        } else {
            viewHolderItem.title.setText("");
        }
        String artist = videoInfo.getArtist();
        // As with the title, a null artist is cleared so a recycled row shows no stale name;
        // otherwise an italic span covers the whole string, from 0 to 5 for a five-character name.
        if (artist != null) {
            SpannableString italicsText = new SpannableString(artist);
            italicsText
                    .setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, italicsText.length(), 0);
            viewHolderItem.artist.setText(italicsText);
        } else {
            viewHolderItem.artist.setText("");
        }

        // Load video thumbnail.
        ImageLoaderHelper.loadVideoThumbnail(viewHolderItem.thumbnail, videoInfo.getFilePath(), screenWidth, context);

        // Scrolling to top on share.
        final ListView listView = (ListView)parent;

        // Share button.
        viewHolderItem.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlatformUtils.isOnline()) {
                    // Scrolls the row to the top of the list, offset 0, over 200 milliseconds,
                    // then starts the share.
                    listView.smoothScrollToPositionFromTop(position, 0, 200);
                    AndroidFileSystem.shareVideo("Instantify", videoInfo.getFilePath(), context);
                } else {
                    // Offline, only a toast is shown and the list does not move.
                    PlatformUtils.showToast(R.string.library_share_not_online, true);
                }
            }

        });

        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; each inflated row stores one instance as
     * its tag.
     */
    static class ViewHolderItem {
        TextView title;
        TextView artist;
        ImageView thumbnail;
        TextView shareButton;
    }
}
