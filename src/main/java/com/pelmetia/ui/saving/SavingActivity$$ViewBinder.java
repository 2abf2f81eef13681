package com.pelmetia.ui.saving;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.pelmetia.R;

public class SavingActivity$$ViewBinder<T extends com.pelmetia.ui.saving.SavingActivity>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        target.savingText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.saving_text, "field 'savingText'"), R.id.saving_text, "field 'savingText'");
        target.savingBackground = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.saving_background, "field 'savingBackground'"), R.id.saving_background, "field 'savingBackground'");
        target.savingProgress = (DonutProgress) finder.castView((View) finder.findRequiredView(source, R.id.saving_progress, "field 'savingProgress'"), R.id.saving_progress, "field 'savingProgress'");
        target.img_cheetah_animation = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_cheetah_animation, "field 'img_cheetah_animation'"), R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the views be released along with the activity.
        target.savingText = null;
        target.savingBackground = null;
        target.savingProgress = null;
        target.img_cheetah_animation = null;
    }
}
