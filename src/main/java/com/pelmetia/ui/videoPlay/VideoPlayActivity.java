/*
 * Plays one video file whose path arrives in the launching intent as a serialized VideoItemInfo
 * under VIDEO_ITEM_INFO. init builds the video view in code and places it in the bound container.
 * onCreateFinished attaches a MediaController and sets the path, and setListeners wires the play
 * overlay, the back button and the player's play, pause and completion events. Both
 * onCreateFinished and setListeners use vv_player, so they rely on init having run first. Two
 * fields carry state across callbacks: lastSavedPosition holds the playback position through pause
 * and resume, and startVideoInResume makes only the first resume start playing automatically.
 */
package com.pelmetia.ui.videoPlay;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.library.VideoItemInfo;

import thirdParty.CustomVideoView;

import utils.DelayedClickListener;

public class VideoPlayActivity extends BaseActivity {

	public final static String VIDEO_ITEM_INFO = "VIDEO_ITEM_INFO";

	protected View mrl_library_back_container;

	protected View mrl_play_container;

	protected RelativeLayout rl_player_container;

	/**
	 * Created in init rather than bound from the layout, so ButterKnife never touches it.
	 */
	private CustomVideoView vv_player;

	private final int START_POSITION = 0;
	/**
	 * Milliseconds, as used by VideoView. Written in onPauseSafe and reset by onCompletion, then
	 * read when resuming and when the overlay is tapped.
	 */
	private int lastSavedPosition = 0;

	private MediaController mediaController;

	/**
	 * True only until the first onResumeSafe, which clears it.
	 */
	private boolean startVideoInResume = true;

	@Override
	protected void init() {
		super.init();
		ButterKnife.bind(this);

		// Built with the application context rather than the activity.
		vv_player = new CustomVideoView(InstantifyApplication.INSTANCE);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		// Fills the container and centres the video, so the surface keeps its aspect inside the
		// parent.
		videoParams.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
		rl_player_container.addView(vv_player, videoParams);

	}

	@Override
	protected void onCreateFinished() {
		mediaController = new MediaController(this);

		mediaController.setAnchorView(vv_player);

		vv_player.setMediaController(mediaController);

		VideoItemInfo videoItemInfo = (VideoItemInfo) getIntent().getSerializableExtra( VIDEO_ITEM_INFO );
		//Set the video file path on the VideoView
		vv_player.setVideoPath(videoItemInfo.getFilePath());

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mrl_play_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( !delayedClickHandler.isSafe() )
				{
					return;
				}
				// Continues from the position saved at the last pause rather than from the start.
				vv_player.seekTo(lastSavedPosition);
				vv_player.start();
				mrl_play_container.setVisibility( View.GONE );
			}

			DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
		});


		vv_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				// The position resets to 0 only when playback ended exactly at the duration.
				// Otherwise the saved position stays, and the next tap resumes from it.
				if ( mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition() ) {
					lastSavedPosition = 0;
				}
				mrl_play_container.setVisibility( View.VISIBLE );
			}
		});

		mrl_library_back_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					if ( !delayedClickHandler.isSafe() )
					{
						return;
					}
				}
				onBackPressed();
			}

			DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
		});

		// Keeps the overlay the reverse of the playback state: hidden while playing, shown while
		// paused.
		vv_player.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
			@Override
			public void onPlay() {
				mrl_play_container.setVisibility( View.GONE );
			}

			@Override
			public void onPause() {
				mrl_play_container.setVisibility( View.VISIBLE );
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Stops the player before the activity finishes, so audio does not continue during the
		// exit.
		vv_player.stopPlayback();
		super.onBackPressed();
	}

	@Override
	protected void onPauseSafe() {
		// Captured before pause() so that onResumeSafe and the overlay tap can seek back to it.
		lastSavedPosition = vv_player.getCurrentPosition();
		vv_player.pause();
	}

	@Override
	protected void onResumeSafe() {
		// On the first resume the video starts from START_POSITION with the overlay hidden. On any
		// later resume it only seeks to lastSavedPosition and shows the overlay, so the user must
		// tap to continue.
		if ( startVideoInResume ) {
			vv_player.seekTo(START_POSITION);
			vv_player.start();
			mrl_play_container.setVisibility( View.GONE );
			startVideoInResume = false;
		} else {
			vv_player.seekTo(lastSavedPosition);
			mrl_play_container.setVisibility( View.VISIBLE );
		}

	}

	@Override
	protected void onDestroySafe() {
		super.onDestroySafe();
		// The view is released and both references are dropped. Callbacks that still reach
		// vv_player after this would find null.
		vv_player.destroy();
		vv_player = null;
		mediaController = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_play;
	}
}
