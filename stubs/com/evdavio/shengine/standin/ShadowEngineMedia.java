// Stand-in for the native slideshow engine (no C++ library here): serves the static native
// factories of com.evdavio.shengine.gen.EngineMedia under Robolectric with a plain Java record.
package com.evdavio.shengine.standin;

import com.evdavio.shengine.gen.DrawableProperties;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.GLTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineMedia.class)
public class ShadowEngineMedia {

    @Implementation
    protected static EngineMedia createImage(int id, String filePath) {
        return new Media(id, filePath, false, 0f);
    }

    @Implementation
    protected static EngineMedia createVideo(int id, String filePath, float duration) {
        return new Media(id, filePath, true, duration);
    }

    static class Media extends EngineMedia {
        private final int id;
        private final String filePath;
        private final boolean video;
        private final float videoDuration;
        private DrawableProperties videoThumbnailProperties;
        private DrawableProperties properties;
        private GLTexture glTexture;

        Media(int id, String filePath, boolean video, float videoDuration) {
            this.id = id;
            this.filePath = filePath;
            this.video = video;
            this.videoDuration = videoDuration;
        }

        @Override public int getId() { return id; }
        @Override public String getFilePath() { return filePath; }
        @Override public boolean isVideo() { return video; }
        @Override public float getVideoDuration() { return videoDuration; }
        @Override public DrawableProperties getVideoThumbnailProperties() { return videoThumbnailProperties; }
        @Override public void setVideoThumbnailProperties(DrawableProperties val) { videoThumbnailProperties = val; }
        @Override public DrawableProperties getProperties() { return properties; }
        @Override public void setProperties(DrawableProperties val) { properties = val; }
        @Override public GLTexture getGLTexture() { return glTexture; }
        @Override public void setGLTexture(GLTexture val) { glTexture = val; }
    }
}
