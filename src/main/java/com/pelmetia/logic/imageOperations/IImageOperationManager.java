/*
 * Contract for a long image job: start it, refresh cached info, cancel it, and receive cancel,
 * first-moment and final-result callbacks.
 */
package com.pelmetia.logic.imageOperations;

import java.util.List;

public interface IImageOperationManager {

    interface IImageOperationListener {
        void onCancel();
        void onStep1MomentsCalculated(List<String> images);
        void onOperationsDone(ImageOperationResult imageOperationResult);
    }

    boolean setImageOperationListener(IImageOperationListener newListener);
    void updateCachedInfoAsync();
    void updateAsync();
    void cancel();
}
