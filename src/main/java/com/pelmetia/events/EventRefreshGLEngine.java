/*
 * Immutable event whose four flags tell listeners which rendering inputs changed. Instances come
 * from the static factories, which fix the allowed flag combinations, and toString includes the
 * posting stack from EventBase.
 */
package com.pelmetia.events;

public class EventRefreshGLEngine extends EventBase {
    
    public final boolean imagesChanged;
    public final boolean audioChanged;
    public final boolean watermarkChanged;
    public final boolean audioPreview;
    
    /**
     * Parameter order is images, audio, audioPreview, watermark, unlike the field order, so
     * positional arguments must follow this signature.
     */
    protected EventRefreshGLEngine(boolean imagesChanged, boolean audioChanged, boolean audioPreview, boolean watermarkChanged) {
        super();
        this.imagesChanged = imagesChanged;
        this.audioChanged = audioChanged;
        this.audioPreview = audioPreview;
        this.watermarkChanged = watermarkChanged;
    }

    public static EventRefreshGLEngine getWatermarkChanged() {
        return new EventRefreshGLEngine(false, false, false, true);
    }

    public static EventRefreshGLEngine getImagesChanged() {
        return new EventRefreshGLEngine(true, false, false, false);
    }
    
    public static EventRefreshGLEngine getAudioChanged() {
        return new EventRefreshGLEngine(false, true, false, false);
    }
    
    public static EventRefreshGLEngine getAudioPreviewChanged() {
        return new EventRefreshGLEngine(false, false, true, false);
    }
    
    public static EventRefreshGLEngine getAudioAndWatermerkChanged() {
        return new EventRefreshGLEngine(false, true, false, true);
    }

    public static EventRefreshGLEngine getImagesAndAudioAndWatermerkChanged() {
        return new EventRefreshGLEngine(true, true, false, true);
    }

    /**
     * Sets both audio and audioPreview, unlike getAudioPreviewChanged, which sets only
     * audioPreview.
     */
    public static EventRefreshGLEngine getAudioPreviewBecomeSelected() {
        return new EventRefreshGLEngine(false, true, true, false);
    }

}
