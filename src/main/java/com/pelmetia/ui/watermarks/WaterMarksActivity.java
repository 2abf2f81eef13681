/*
 * Lets the user pick a watermark from a horizontal list filled by WatermarkLoader and return it to
 * the caller. Entering a code and pressing Done restarts the loader with that code. The add button
 * goes to camera or gallery, then to WatermarkImageCropActivity, and the cropped watermark is
 * saved and appended to the list. Save returns the selection and its locally stored song with
 * RESULT_OK, and back returns RESULT_CANCELED. The loader is destroyed after each result so the
 * next initLoader builds a fresh one with new arguments.
 */
package com.pelmetia.ui.watermarks;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.ui.BaseActivity;

import java.util.Date;

import utils.DelayedClickListener;
import utils.PlatformUtils;

public class WaterMarksActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<WatermarkLoader.WatermarkLoadResult> {

	private static final int LOADER_WATERMARK_BY_CODE = WatermarkLoader.LOADER_ID;
	/**
	 * These three request codes let onActivityResult tell apart the camera, gallery and crop
	 * results.
	 */
	private static final int REQUEST_CODE_WATERMARK_CAPTURE_CAMERA = 1893;
	private static final int REQUEST_CODE_WATERMARK_CAPTURE_GALLERY = 1543;
	private static final int REQUEST_CODE_WATERMARK_CROPPED_BY_USER = 1679;

	protected View mrl_library_back_container;

	protected RecyclerView rv_watermarks;

	protected View mrl_add;

	protected EditText etxt_logo_code;

	protected View txt_save;

	protected ProgressBar pb_progress;

	private Handler handler;

	private WatermarkRVAdapter watermarkRVAdapter;

	/**
	 * Set just before the camera launch and read in onActivityResult, because the camera writes
	 * the image to this URI and the result intent is not used in that case.
	 */
	private Uri cameraImageUri;

	public WaterMarksActivity() {
		handler = new Handler( Looper.getMainLooper() );
	}

	@Override
	protected void init() {
		super.init();
		ButterKnife.bind(this);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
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

		etxt_logo_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_DONE ) {
					String searchText = etxt_logo_code.getText().toString().trim();
					if ( searchText.trim().length() > 0 ) {
						// initLoader reuses an existing loader with the same id and ignores new
						// arguments, so the old one is destroyed first to make the new code take
						// effect.
						getLoaderManager().destroyLoader(LOADER_WATERMARK_BY_CODE);
						startNewSearch( searchText );
					} else {
						PlatformUtils.showToast( R.string.search_warn, true  );
					}
					PlatformUtils.hideKeyboard( WaterMarksActivity.this, etxt_logo_code );
					return true; // consume.
				}
				return false; // pass on to other listeners.
			}
		});

		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					if ( !delayedClickHandler.isSafe() )
					{
						return;
					}
				}
				respondWithOk();
			}

			DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
		});

		mrl_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					if ( !delayedClickHandler.isSafe() )
					{
						return;
					}
				}

				Dialog dialog = WatermarkDialogFactory.createAddNewImage(WaterMarksActivity.this, new WatermarkDialogFactory.AddImageDialogListener() {
					@Override
					public void onTakePicture() {
						Intent imageCaptureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
						// Inserts an empty MediaStore image row to get a URI that the camera app
						// can write its picture to.
						cameraImageUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues() );
						imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, cameraImageUri );
						startActivityForResult( imageCaptureIntent, REQUEST_CODE_WATERMARK_CAPTURE_CAMERA );
					}

					@Override
					public void onGallery() {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(
								Intent.createChooser(intent, PlatformUtils.getString( R.string.gallery_select_image)),
								REQUEST_CODE_WATERMARK_CAPTURE_GALLERY);
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show();

			}

			DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
		});
	}

	private void startNewSearch(String newCode) {
		Bundle args = new Bundle();
		// The code is passed under "SEARCH_CODE"; the initial load passes an empty Bundle without
		// it.
		args.putString( "SEARCH_CODE", newCode );
		getLoaderManager().initLoader( LOADER_WATERMARK_BY_CODE, args,
				this );
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		setupRecyclerView();

		// The first load has no search code, so a miss does not raise the not-found dialog.
		getLoaderManager().initLoader(LOADER_WATERMARK_BY_CODE, new Bundle(), this );


	}

	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager( this );
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		rv_watermarks.setLayoutManager(layoutManager);

		watermarkRVAdapter = new WatermarkRVAdapter( this, rv_watermarks );

		rv_watermarks.setAdapter( watermarkRVAdapter );
		rv_watermarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onBackPressed() {
		// Back always ends the screen with RESULT_CANCELED through finish.
		respondWithCancel();
	}

	private void respondWithCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void respondWithOk() {
		Intent intent = new Intent();
		Watermark selectedWatermark = watermarkRVAdapter.getSelection();

		Song selectedWatermarkSong  = null;
		// The song is looked up only in the local DAO. When none is stored, or the watermark has
		// no song id, a null extra is sent.
		if ( selectedWatermark.getDefaultSpotifyId() != null ) {
			selectedWatermarkSong = DaoFactory.get().getSongDao().findBySpotifyId( selectedWatermark.getDefaultSpotifyId() );
		}
		intent.putExtra( "KEY_SELECTED_WATERMARK", selectedWatermark );
		intent.putExtra( "KEY_SELECTED_WATERMARK_AUDIO", selectedWatermarkSong );
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_watermarks;
	}

	@Override
	public Loader<WatermarkLoader.WatermarkLoadResult> onCreateLoader(int id, Bundle args) {
		if ( id == LOADER_WATERMARK_BY_CODE) {
			// The progress bar is shown here and hidden in onLoadFinished; any other id gets no
			// loader.
			pb_progress.setVisibility( View.VISIBLE );
			return new WatermarkLoader( this, args);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<WatermarkLoader.WatermarkLoadResult> loader,	WatermarkLoader.WatermarkLoadResult result ) {
		pb_progress.setVisibility( View.GONE );

		watermarkRVAdapter.setNewDataAndScrollToItem( result.items, result.foundItemPostion);

		// The dialog appears only for a code search that found nothing, that is, when the position
		// is -1 and the result came from a search code.
		if ( result.foundItemPostion == -1 && result.withSearchCode ) {
			Dialog dialog = WatermarkDialogFactory.createNoWatermarkFound(this, new WatermarkDialogFactory.NoWatermarkFoundDialogListener() {
				@Override
				public void onCancel() {

				}
			});
			dialog.show();
		}

		// Destroying the loader means a rotation or a later initLoader does not deliver this
		// result again.
		getLoaderManager().destroyLoader( loader.getId() );
	}

	@Override
	public void onLoaderReset(Loader<WatermarkLoader.WatermarkLoadResult> loader) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any of the three requests are ignored.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_CODE_WATERMARK_CAPTURE_CAMERA || requestCode == REQUEST_CODE_WATERMARK_CAPTURE_GALLERY ){
				// The camera wrote to cameraImageUri; the gallery returns its data URI. Either URI
				// string goes to the crop screen.
				String sourceImagePath = requestCode == REQUEST_CODE_WATERMARK_CAPTURE_CAMERA ? cameraImageUri.toString() : data.getDataString();
				Intent intent = new Intent( this, WatermarkImageCropActivity.class );
				intent.putExtra( "KEY_SOURCE_IMAGE", sourceImagePath );
				startActivityForResult( intent, REQUEST_CODE_WATERMARK_CROPPED_BY_USER );
			}  else if(requestCode == REQUEST_CODE_WATERMARK_CROPPED_BY_USER ){
				// The cropped watermark is stamped with the current date, saved, and shown
				// immediately without reloading.
				Watermark newWatermark = (Watermark) data.getSerializableExtra( "KEY_CREATED_WATERMARK" );
				newWatermark.setDateSearchedOrCreated( new Date() );
				DaoFactory.get().getWatermarkDao().save( newWatermark );

				watermarkRVAdapter.appendAndScrollToItem( newWatermark );
			}
		}
	}
}
