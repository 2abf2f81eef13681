/*
 * Shows a cheetah progress animation while ImageOperationManager computes moments and a smart
 * selection. It stores both results in SessionManager, then hides the animation and posts UI and
 * GL refresh events. initComponent records the start time. setupListenersComponent wires the
 * cancel button, which hides the animation, cancels the operation and opens the picker.
 * doActionComponent attaches a result listener and starts an asynchronous update when
 * setImageOperationListener returns false. Two flags make sure each stage's result is applied only
 * once.
 */
package com.pelmetia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventUIAudioSelectionChanged;
import com.pelmetia.events.EventUIImageSelectionChanged;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.IImageOperationManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.logic.imageOperations.ImageOperationResult;
import com.pelmetia.ui.BaseComponent;
import com.pelmetia.ui.pickPhotos.PickPhotosActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;
import utils.Logger;

class SmartSelectAnimationComponent extends BaseComponent {

    private static final String TAG = SmartSelectAnimationComponent.class.getSimpleName();
    private Activity activity;
    /**
     * Taken in initComponent. onOperationsDone compares it with 1500 ms to decide whether to hide
     * at once or later.
     */
    private long startTime;
    /**
     * Starts false and is not reset in initComponent. Once it is true, further onOperationsDone
     * calls do nothing.
     */
    private boolean smartSelectCompleted;
    /**
     * Set once the step-1 moments are stored, so later step-1 callbacks are ignored.
     */
    private boolean momentsCompleted;

    @Bind(R.id.vg_cheetah_container)
    protected ViewGroup vg_cheetah_container;

    @Bind(R.id.txt_cancel)
    protected TextView txt_cancel;

    @Bind(R.id.img_cheetah_animation)
    protected ImageView img_cheetah_animation;


    @Override
    public void initComponent(Activity activity, View view) {
        ButterKnife.bind(this, view);
        ImageLoaderHelper.startAnimation(img_cheetah_animation);
        this.startTime = System.currentTimeMillis();
        this.activity = activity;
        this.momentsCompleted = false;
    }

    @Override
    public void setupListenersComponent() {
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe())
                    return;
                // The cancel button hides the animation, cancels the running operations and opens
                // the picker with an empty selection.
                vg_cheetah_container.setVisibility(View.GONE);
                ImageOperationManager.getINSTANCE().cancel();
                Intent intent = new Intent(activity, PickPhotosActivity.class);
                intent.putExtra(PickPhotosActivity.KEY_INPUT_SELECTED_IMAGES, new String[]{});
                activity.startActivityForResult(intent, 1982);
            }
        });
    }

    @Override
    public void doActionComponent(final Object object) {
        Logger.d(TAG, "doActionComponent");
        // With both stages done, no listener is attached and no update starts, so repeated calls
        // do nothing.
        if (momentsCompleted && smartSelectCompleted)
            return;

        IImageOperationManager imageOperationManager = ImageOperationManager.getINSTANCE();
        if (!momentsCompleted)
            txt_cancel.setVisibility(View.INVISIBLE);
        boolean resultAvailable = imageOperationManager.setImageOperationListener(new IImageOperationManager.IImageOperationListener() {
            @Override
            public void onStep1MomentsCalculated(List<String> selectedImages) {
                Logger.d(TAG, "resumeComponent().onStep1MomentsCalculated() momentsCompleted = " + momentsCompleted + " " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                if (momentsCompleted)
                    return;

                // destroyComponent's unbind sets this field to null, so a callback that arrives
                // after destruction skips the view.
                if (txt_cancel != null)
                    txt_cancel.setVisibility(View.VISIBLE);

                // The moments are stored with an empty smart selection, so the user selection
                // follows the moments until the final result replaces both.
                SessionManager.getINSTANCE().updateLatestCalculatedMoment(selectedImages);
                SessionManager.getINSTANCE().updateLatestCalculatedSmartSelect(new ArrayList<>());
                SessionManager.getINSTANCE().updateUserSelectImagesFromSmartSelectORLastMoment();
                momentsCompleted = true;
            }

            @Override
            public void onOperationsDone(ImageOperationResult result) {
                if (smartSelectCompleted)
                    return;
                Logger.d(TAG, "resumeComponent().onOperationsDone() smartSelectCompleted = "+smartSelectCompleted+" "+Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                // The final result overwrites the moments and the smart selection from step 1.
                SessionManager.getINSTANCE().updateLatestCalculatedMoment(result.lastMoment);
                SessionManager.getINSTANCE().updateLatestCalculatedSmartSelect(result.smartselect);
                SessionManager.getINSTANCE().updateUserSelectImagesFromSmartSelectORLastMoment();
                smartSelectCompleted = true;
                // If the result arrives after 1600 ms, the animation hides at once. If it arrives
                // after 900 ms, a flat 1500 ms delay hides it at about 2400 ms.
                if (System.currentTimeMillis() - startTime > 1500) {
                    // The screen may have been destroyed meanwhile, which unbinds the view.
                    if (vg_cheetah_container != null)
                        vg_cheetah_container.setVisibility(View.GONE);
                    EventBus.getDefault().post(new EventUIImageSelectionChanged());
                    EventBus.getDefault().post(new EventUIAudioSelectionChanged());

                    // A boolean[] argument requests a refresh of images and watermark, and of audio
                    // when its song flag is set; any other argument refreshes images only.
                    if(object != null && object instanceof boolean[]) {
                        boolean[] options = (boolean[]) object;
                        EventBus.getDefault().post(options[1] ? EventRefreshGLEngine.getImagesAndAudioAndWatermerkChanged() : EventRefreshGLEngine.getImagesChanged());
                        if (!options[1]) EventBus.getDefault().post(EventRefreshGLEngine.getWatermarkChanged());
                    } else {
                        EventBus.getDefault().post(EventRefreshGLEngine.getImagesChanged());
                    }
                } else {
                    // keep the animation on screen for at least 1.5 seconds
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been destroyed meanwhile, which unbinds the view.
                            if (vg_cheetah_container != null)
                                vg_cheetah_container.setVisibility(View.GONE);
                            EventBus.getDefault().post(new EventUIImageSelectionChanged());
                            EventBus.getDefault().post(new EventUIAudioSelectionChanged());

                            if(object != null && object instanceof boolean[]) {
                                boolean[] options = (boolean[]) object;
                                EventBus.getDefault().post(options[1] ? EventRefreshGLEngine.getImagesAndAudioAndWatermerkChanged() : EventRefreshGLEngine.getImagesChanged());
                                if (!options[1]) EventBus.getDefault().post(EventRefreshGLEngine.getWatermarkChanged());
                            } else {
                                EventBus.getDefault().post(EventRefreshGLEngine.getImagesChanged());
                            }
                        }
                    }, 1500);
                }
            }


            @Override
            public void onCancel() {

            }

        });
        if(!resultAvailable) {
            imageOperationManager.updateAsync();
        }
    }

    /**
     * Hiding uses GONE, as the other hiding paths in this component do, so the container takes no
     * layout space.
     */
    public void setVisibility(boolean visibility) {
        if (visibility) {
            vg_cheetah_container.setVisibility(View.VISIBLE);
        } else {
            vg_cheetah_container.setVisibility(View.GONE);
        }
    }


    @Override
    public void destroyComponent() {
        // Unbinding sets the view fields to null, which the listener callbacks check for before
        // touching views.
        ButterKnife.unbind(this);
    }
}
