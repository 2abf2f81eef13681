/*
 * Turns media files into GL textures for the engine. loadGLTextureOfMedia decodes a bitmap (a mini
 * thumbnail for videos, the file itself for images) and records its size and rotation on the
 * media. It then uploads the full bitmap and a 1/16 copy as two textures. loadMediaFromResource
 * and loadGLTexturesOfMedias both go through it, so they share its failure behaviour.
 */
package com.evdavio.shengine.impl.visuals.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.provider.MediaStore;

import com.evdavio.shengine.gen.DrawableProperties;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.gen.GLTexture;
import com.evdavio.shengine.gen.MediaUtils;
import com.evdavio.shengine.impl.visuals.core.android.IDGenerator;

import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Loads the medias of the engine: size and orientation into DrawableProperties, pixels into a
 * GL texture and a blurred (downscaled) copy. Runs on a thread with a current GL context.
 */
public class MediaUtilsImpl extends MediaUtils {

    /** The blurred texture is this many times smaller, and stretched back by GL */
    private static final int BLUR_SCALE = 16;

    private Context context;

    public MediaUtilsImpl(Context context) {
        this.context = context;
    }

    @Override
    public EngineMedia loadMediaFromResource(@Nonnull String path) {
        EngineMedia media = EngineMedia.createImage(IDGenerator.get(), path);
        loadGLTextureOfMedia(media);
        // A file that cannot be decoded leaves the new media without a texture, so null is
        // returned and the generated id goes unused.
        return media.getGLTexture() != null ? media : null;
    }

    @Override
    public void loadGLTextureOfMedia(@CheckForNull EngineMedia media) {
        if (media == null) {
            return;
        }
        Bitmap bitmap = media.isVideo()
                ? ThumbnailUtils.createVideoThumbnail(media.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND)
                : BitmapFactory.decodeFile(media.getFilePath());
        // An undecodable file returns silently, and the media keeps whatever properties and
        // texture it already had.
        if (bitmap == null) {
            return;
        }
        // Videos get rotation 0 here; only images have their EXIF rotation read.
        DrawableProperties properties = DrawableProperties.create(bitmap.getWidth(), bitmap.getHeight(),
                media.isVideo() ? 0 : getOrientation(media.getFilePath()));
        if (media.isVideo()) {
            media.setVideoThumbnailProperties(properties);
        } else {
            media.setProperties(properties);
        }
        // Sizes are divided with flooring and clamped to at least 1, so a 1000x20 image gives a
        // 62x1 copy. Filtering smooths the downscale.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLUR_SCALE),
                Math.max(1, bitmap.getHeight() / BLUR_SCALE), true);
        GLTexture texture = GLTexture.create();
        texture.setGLTextureHook(loadTexture(bitmap));
        texture.setGLTextureHookBlurred(loadTexture(small));
        media.setGLTexture(texture);
        // Both bitmaps are recycled only after texImage2D has copied their pixels into GL.
        bitmap.recycle();
        small.recycle();
    }

    @Override
    public void loadGLTexturesOfMedias(@Nonnull ArrayList<EngineMedia> medias) {
        for (EngineMedia media : medias) {
            loadGLTextureOfMedia(media);
        }
    }

    private static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Clamp-to-edge wrapping lets GLES2 sample textures whose sizes are not powers of two.
        // Linear filtering without mipmaps matches the single level that is uploaded.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /** Rotation in degrees from the image's EXIF data */
    private static float getOrientation(String path) {
        try {
            // A missing tag counts as normal. Flipped or transposed orientations, and files that
            // cannot be read, also map to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
