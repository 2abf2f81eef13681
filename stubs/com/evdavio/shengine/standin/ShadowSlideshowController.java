// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory SlideshowController.create() under Robolectric with the Java StandInSlideshowController.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.SlideshowController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SlideshowController.class)
public class ShadowSlideshowController {

    @Implementation
    protected static SlideshowController create() {
        return new StandInSlideshowController();
    }
}
