/*
 * Checks the saved-videos screen end to end under Robolectric. Three videos are inserted into
 * MainActivityTest's SQLite-backed media provider. The test waits for the list, then uses its
 * first row to check the offline share toast and playback in VideoPlayActivity. Last, the big plus
 * button must lead back to MainActivity. The steps share one test because the player is built from
 * the intent that the row click records.
 */
package com.pelmetia.ui.library;

import static com.pelmetia.ui.main.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.main.MainActivityTest;
import com.pelmetia.ui.videoPlay.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Library job: saved videos listed, played, shared (offline), and the way back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Inserts through the content resolver, so the row reaches whatever provider holds the media
     * authority; the provider must be registered before the first call. DATE_TAKEN is the only
     * ordering value given (1, 2, 3 below).
     */
    private static void addVideo(String path, String title, String artist, long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.ARTIST, artist);
        values.put(MediaStore.Video.Media.DATE_TAKEN, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void libraryListsPlaysSharesAndGoesBack() throws Exception {
        // This class has no @Before, so the test registers the media provider itself before
        // inserting anything.
        Robolectric.setupContentProvider(MainActivityTest.MediaProvider.class, "media");
        // The list is expected to hold 2 rows: the two instantify_ files under Pictures, with the
        // DATE_TAKEN 3 video ("New") first. The Movies file checks that other videos are left out.
        addVideo("/sdcard/Pictures/instantify_2020_01_01-10_00_00.mp4", "Old", "A", 1);
        addVideo("/sdcard/Movies/other.mp4", "Other", "B", 2);
        addVideo("/sdcard/Pictures/instantify_2020_01_02-10_00_00.mp4", "New", "C", 3);
        final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        final ListView list = library.findViewById(R.id.library_video_list);
        // Pumps the main looper until the adapter exists and holds those 2 rows; it fails the test
        // after 60 s.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Binds row 0 straight from the adapter, which gives a view whose share button can be
        // clicked without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New", ((TextView) row.findViewById(R.id.library_song_title)).getText().toString());
        assertEquals("C", ((TextView) row.findViewById(R.id.library_song_artist)).getText().toString());
        // A null active network makes the device look offline, so the share click must show the
        // not-online toast.
        shadowOf((ConnectivityManager) library.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.findViewById(R.id.library_share_btn).performClick();
        assertEquals(library.getString(R.string.library_share_not_online), ShadowToast.getTextOfLatestToast());

        // The started activity is only recorded by the shadow, not launched; its intent is then
        // used to build the player by hand.
        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        View playControl = player.get().findViewById(R.id.mrl_play_container);
        // Forced visible first, so hiding it on click can be seen whatever state it starts in;
        // pausing must show it again.
        playControl.setVisibility(View.VISIBLE);
        playControl.performClick();
        assertEquals(View.GONE, playControl.getVisibility());
        player.pause();
        assertEquals(View.VISIBLE, playControl.getVisibility());
        player.get().findViewById(R.id.mrl_library_back_container).performClick();
        assertTrue(player.get().isFinishing());

        // The button must reopen the editor with exactly CLEAR_TOP and SINGLE_TOP set and no other
        // flags.
        library.findViewById(R.id.library_big_plus).performClick();
        Intent back = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }
}
