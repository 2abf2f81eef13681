/*
 * Shows the progress screen while a slideshow video is encoded and then saved. After the views are
 * bound and filled in, the activity registers with the shared SlideshowManager. It reacts to three
 * event types: it moves the donut progress, switches the label from encoding to saving, and opens
 * the library when the video is saved. Back presses are ignored, so the screen is left only
 * through the saved event, and the listener is removed on destroy.
 */
package com.pelmetia.ui.saving;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.pelmetia.R;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.slideshow.SlideshowAction;
import com.pelmetia.logic.slideshow.SlideshowActionType;
import com.pelmetia.logic.slideshow.SlideshowListener;
import com.pelmetia.logic.slideshow.SlideshowManager;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.library.LibraryActivity;

import utils.ImageLoaderHelper;

public class SavingActivity extends BaseActivity implements SlideshowListener
{
    private static final String TAG = "SavingActivity";

    @Bind(R.id.saving_text)
    TextView savingText;

    @Bind(R.id.saving_background)
    ImageView savingBackground;

    @Bind(R.id.saving_progress)
    DonutProgress savingProgress;

    @Bind(R.id.img_cheetah_animation)
    protected ImageView img_cheetah_animation;

    @Override
    protected void init()
    {
        super.init();
        // Binding must come first, because img_cheetah_animation is null until ButterKnife fills
        // it.
        ButterKnife.bind(this);
        ImageLoaderHelper.startAnimation(img_cheetah_animation);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_saving;
    }

    @Override
    protected void onCreateFinished()
    {
        savingProgress.setProgress(0);
        savingText.setText(getResources().getString(R.string.video_encoding));
        ImageLoaderHelper.loadBlurredImage(savingBackground, SessionManager.getINSTANCE().getUserSelectedImageForBlurrBackground(), true);
        // The listener is registered last, after the progress and label are reset, so no incoming
        // event can be overwritten by that reset.
        SlideshowManager.getINSTANCE().addListener(this);
    }

    /**
     * The empty body swallows the back press, so the user cannot leave while the video is still
     * being written.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onSlideshowAction(SlideshowActionType type, final SlideshowAction action)
    {
        if(type == SlideshowActionType.SAVING_PROGRESS)
        {
            // Views are touched only inside runOnUiThread, so events from the manager are safe to
            // handle whatever thread raises them.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The action value is a Float fraction, scaled to a percent and truncated
                    // toward zero. For example 0.426f gives 42 and 0.999f gives 99.
                    final int progress = (int) (((Float) action.getValue()) * 100f);

                    // ObjectAnimator exists only from API 11. From there the "progress" property
                    // is animated from its current value to the new one over 200 ms, slowing
                    // toward the end.
                    if(Build.VERSION.SDK_INT >= 11)
                    {
                        ObjectAnimator anim = ObjectAnimator.ofInt(savingProgress, "progress", progress);
                        anim.setDuration(200);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.start();
                    }
                    else
                    {
                        savingProgress.setProgress(progress);
                    }
                }
            });
        }
        else if(type == SlideshowActionType.SAVING_VIDEO)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    savingText.setText(getResources().getString(R.string.video_saving));
                }
            });
        }
        else if(type == SlideshowActionType.VIDEO_SAVED)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // finish() after starting the library takes the saving screen off the back
                    // stack.
                    Intent i = new Intent(SavingActivity.this, LibraryActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroySafe()
    {
        super.onDestroySafe();
        // Unregistering stops the singleton manager from calling back into, and keeping a
        // reference to, a destroyed activity.
        SlideshowManager.getINSTANCE().removeListener(this);
    }
}
