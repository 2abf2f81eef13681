/*
 * Binds the four views of the saving screen into the matching SavingActivity fields, and clears
 * those fields again on unbind. Each view is looked up by id in source and cast to the field's
 * type.
 */
package com.pelmetia.ui.saving;

import butterknife.ButterKnife;

import com.pelmetia.R;

public class SavingActivity$$ViewBinder<T extends com.pelmetia.ui.saving.SavingActivity>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // The quoted field name is what the library's error names when the id is missing from
        // source or the view does not fit the field's type.
        target.savingText = finder.castView(finder.findRequiredView(source, R.id.saving_text, "field 'savingText'"), R.id.saving_text, "field 'savingText'");
        target.savingBackground = finder.castView(finder.findRequiredView(source, R.id.saving_background, "field 'savingBackground'"), R.id.saving_background, "field 'savingBackground'");
        target.savingProgress = finder.castView(finder.findRequiredView(source, R.id.saving_progress, "field 'savingProgress'"), R.id.saving_progress, "field 'savingProgress'");
        target.img_cheetah_animation = finder.castView(finder.findRequiredView(source, R.id.img_cheetah_animation, "field 'img_cheetah_animation'"), R.id.img_cheetah_animation, "field 'img_cheetah_animation'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to its views once it is unbound.
        target.savingText = null;
        target.savingBackground = null;
        target.savingProgress = null;
        target.img_cheetah_animation = null;
    }
}
