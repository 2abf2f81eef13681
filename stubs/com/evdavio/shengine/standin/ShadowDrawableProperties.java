// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.DrawableProperties under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.DrawableProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DrawableProperties.class)
public class ShadowDrawableProperties {

    @Implementation
    protected static DrawableProperties create(final int width, final int height, final float orientation) {
        return new DrawableProperties() {
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            // the longer side is 1, the shorter one its share of it
            @Override public float getRatioX() { return width >= height ? 1f : (float) width / height; }
            @Override public float getRatioY() { return height >= width ? 1f : (float) height / width; }
            @Override public float getOrientation() { return orientation; }
        };
    }
}
