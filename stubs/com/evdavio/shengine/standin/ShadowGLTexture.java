// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.GLTexture under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.GLTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLTexture.class)
public class ShadowGLTexture {

    @Implementation
    protected static GLTexture create() {
        return new GLTexture() {
            private int hook = -1;
            private int hookBlurred = -1;

            @Override public int getGLTextureHook() { return hook; }
            @Override public void setGLTextureHook(int val) { hook = val; }
            @Override public int getGLTextureHookBlurred() { return hookBlurred; }
            @Override public void setGLTextureHookBlurred(int val) { hookBlurred = val; }
            @Override public void free() { hook = -1; hookBlurred = -1; }
            @Override public boolean isLoaded() { return hook != -1; }
        };
    }
}
