// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factory of com.evdavio.shengine.gen.EngineError under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.EngineError;
import com.evdavio.shengine.gen.ErrorCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineError.class)
public class ShadowEngineError {

    @Implementation
    protected static EngineError createWithCode(final ErrorCode code) {
        return new EngineError() {
            @Override public String getMessage() { return code == ErrorCode.NOTENOUGHPICTURESFOUND ? "Not enough pictures found" : "Already initialized"; }
            @Override public ErrorCode getCode() { return code; }
        };
    }
}
