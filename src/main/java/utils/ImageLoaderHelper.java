/*
 * Fills ImageViews through Glide from local paths, URLs, drawable resources or video files. Every
 * loader except the video one binds to the application-wide context. The thumbnail loaders differ
 * only in disk cache strategy and in whether the placeholder, error and fallback image is the
 * spinning drawable or a transparent colour. Loaders for URLs that need the session's global
 * headers copy them into a GlideUrl, and resolveUrlOfOnlineFile sends such URLs to
 * InstantifyDiskLruCache instead. The blur loaders give Glide an anonymous Transformation that
 * runs ImageBlur on the decoded bitmap.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.logic.SessionManager;

import java.io.File;
import java.util.Map;

public class ImageLoaderHelper
{
    /**
     * The view's current drawable must implement Animatable, or the cast throws
     * ClassCastException; a view with no drawable throws NullPointerException.
     */
    public static void startAnimation(ImageView loadingImage)
    {
        ((Animatable) loadingImage.getDrawable()).start();
    }

    /**
     * Crops to fill the view and uses DiskCacheStrategy.RESULT, so Glide keeps only the resized,
     * cropped output on disk. dontAnimate makes the image replace the spinner without a
     * cross-fade.
     */
    public static void loadThumbnailImage(ImageView imageView,
                                          String imagePathOrUrl)
    {
        Glide.with(InstantifyApplication.INSTANCE)
                .load(imagePathOrUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(R.drawable.spin_animation)
                .error(R.drawable.spin_animation)
                .fallback(R.drawable.spin_animation)
                .into(imageView);
    }

    /**
     * Same as loadThumbnailImage except for DiskCacheStrategy.SOURCE, which stores the original
     * downloaded data so other sizes can be made from disk without fetching again.
     */
    public static void loadThumbnailImageFromUrl(ImageView imageView,
                                                 String imagePathOrUrl)
    {
        Glide.with(InstantifyApplication.INSTANCE)
                .load(imagePathOrUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .placeholder(R.drawable.spin_animation)
                .error(R.drawable.spin_animation)
                .fallback(R.drawable.spin_animation)
                .into(imageView);
    }

    /**
     * Builds a GlideUrl that carries the session's global headers so the image request is sent
     * with them, then loads it like loadThumbnailImageFromUrl.
     */
    public static void loadThumbnailImageFromOrangeUrl(ImageView imageView,
                                                       String imagePathOrUrl)
    {
        GlideUrl url;
        {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            // The header map is read on every call, so header changes in SessionManager apply to
            // the next load. An empty map gives a request with no extra headers.
            Map<String, String> orangeGlobalHeaders = SessionManager.getINSTANCE()
                                                                    .getOrangeGlobalHeaders();
            {
                for (String headerKey : orangeGlobalHeaders.keySet())
                    headers.setHeader(headerKey,
                            orangeGlobalHeaders.get(headerKey));
            }
            url = new GlideUrl(imagePathOrUrl,
                    headers.build());
        }

        Glide.with(InstantifyApplication.INSTANCE)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .placeholder(R.drawable.spin_animation)
                .error(R.drawable.spin_animation)
                .fallback(R.drawable.spin_animation)
                .into(imageView);
    }

    /**
     * Same header-carrying load as the method above, but with a transparent placeholder, error and
     * fallback, so nothing shows until the image arrives.
     */
    public static void loadThumbnailImageFromOrangeUrlNoSpinAnimation(ImageView imageView,
                                                                      String imagePathOrUrl)
    {
        GlideUrl url;
        {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            Map<String, String> orangeGlobalHeaders = SessionManager.getINSTANCE()
                                                                    .getOrangeGlobalHeaders();
            {
                for (String headerKey : orangeGlobalHeaders.keySet())
                    headers.setHeader(headerKey,
                            orangeGlobalHeaders.get(headerKey));
            }
            url = new GlideUrl(imagePathOrUrl,
                    headers.build());
        }

        Glide.with(InstantifyApplication.INSTANCE)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .fallback(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Transparent-placeholder twin of loadThumbnailImage that keeps the RESULT cache strategy.
     */
    public static void loadThumbnailImageNoSpinAnimation(ImageView imageView,
                                                         String imagePathOrUrl)
    {
        Glide.with(InstantifyApplication.INSTANCE)
                .load(imagePathOrUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .fallback(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Takes a drawable resource id. Unlike the other loaders it omits dontAnimate, so Glide's
     * default transition plays when the resource appears.
     */
    public static void loadResource(ImageView imageView,
                                    int resource)
    {
        Glide.with(InstantifyApplication.INSTANCE)
                .load(resource)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .fallback(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Blurs the image before showing it. With isBigBlur the bitmap is first shrunk, so the same
     * blur covers a larger share of the picture once it is scaled back up in the view.
     */
    public static void loadBlurredImage(ImageView imageView,
                                        String resource,
                                        boolean isBigBlur)
    {
        Glide.with(InstantifyApplication.INSTANCE)
                .load(resource)
                .bitmapTransform(new Transformation<Bitmap>()
                {
                    // outWidth and outHeight are ignored, so the result keeps the source's size,
                    // or one eighth of it when isBigBlur is set.
                    @Override
                    public Resource<Bitmap> transform(Resource<Bitmap> resource,
                                                      int outWidth,
                                                      int outHeight)
                    {
                        Bitmap source = resource.get();
                        int targetWidth = source.getWidth();
                        int targetHeight = source.getHeight();
                        int scaleFactor = 8;

                        // Integer division by 8 turns an 800x600 source into 100x75. A side under
                        // 8 pixels becomes 0, which createScaledBitmap rejects with an exception.
                        final int scaledWidth = targetWidth / scaleFactor;
                        final int scaledHeight = targetHeight / scaleFactor;
                        // Without big blur, temp stays the incoming bitmap and is blurred at full
                        // size.
                        Bitmap temp = resource.get();
                        if (isBigBlur)
                        {
                            temp = Bitmap.createScaledBitmap(resource.get(),
                                    scaledWidth,
                                    scaledHeight,
                                    true);
                        }

                        final Bitmap destinationBitmap = ImageBlur.blurRenderScript(InstantifyApplication.INSTANCE,
                                temp,
                                25);
                        // Only the downscaled copy is recycled. When isBigBlur is false, temp is
                        // the incoming resource's bitmap, which still belongs to that resource.
                        if (isBigBlur)
                        {
                            temp.recycle();
                        }

                        // Wraps the blurred bitmap for Glide. recycle() recycles that bitmap, so
                        // it must not be used after Glide releases the resource.
                        return new Resource<Bitmap>()
                        {
                            @Override
                            public Bitmap get()
                            {
                                return destinationBitmap;
                            }

                            @Override
                            public int getSize()
                            {
                                return 1;
                            }

                            @Override
                            public void recycle()
                            {
                                destinationBitmap.recycle();
                            }
                        };
                    }

                    // The id feeds Glide's cache key, so the two blur strengths get different ids
                    // and are cached separately.
                    @Override
                    public String getId()
                    {
                        return isBigBlur ? "0011" : "0012";
                    }
                }).placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .fallback(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Header-carrying load that is blurred at full size. Its transformation id equals the
     * small-blur id of loadBlurredImage, and both of them blur without downscaling.
     */
    public static void loadBlurredOrangeThumbnailImage(ImageView imageView,
                                                       String imagePathOrUrl)
    {
        GlideUrl url;
        {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            Map<String, String> orangeGlobalHeaders = SessionManager.getINSTANCE()
                                                                    .getOrangeGlobalHeaders();
            {
                for (String headerKey : orangeGlobalHeaders.keySet())
                    headers.setHeader(headerKey,
                            orangeGlobalHeaders.get(headerKey));
            }
            url = new GlideUrl(imagePathOrUrl,
                    headers.build());
        }

        Glide.with(InstantifyApplication.INSTANCE)
                .load(url)
                .bitmapTransform(new Transformation<Bitmap>()
                {
                    @Override
                    public Resource<Bitmap> transform(Resource<Bitmap> resource,
                                                      int outWidth,
                                                      int outHeight)
                    {
                        Bitmap source = resource.get();
                        final Bitmap destinationBitmap = ImageBlur.blurRenderScript(InstantifyApplication.INSTANCE,
                                source,
                                25);

                        return new Resource<Bitmap>()
                        {
                            @Override
                            public Bitmap get()
                            {
                                return destinationBitmap;
                            }

                            @Override
                            public int getSize()
                            {
                                return 1;
                            }

                            @Override
                            public void recycle()
                            {
                                destinationBitmap.recycle();
                            }
                        };
                    }

                    @Override
                    public String getId()
                    {
                        return "0012";
                    }
                }).placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .fallback(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Resolves only URLs that contain either of the two host names, fetching them through
     * InstantifyDiskLruCache with the session's global headers. It returns the cached or newly
     * downloaded file. Any other URL gives null, and a null onlineUrl throws NullPointerException.
     */
    public static File resolveUrlOfOnlineFile(String onlineUrl)
    {
        if (onlineUrl.contains("orange.fr") || onlineUrl.contains("orange" +
                ".com"))
        {
            return InstantifyDiskLruCache.getINSTANCE().
                    getCacheFileORDownloadFromUrlPlusHeaders(
                            onlineUrl,
                            SessionManager.getINSTANCE()
                                          .getOrangeGlobalHeaders());
        }
        return null;
    }

    /**
     * Shows one video frame as a bitmap of size by size pixels. The frame is decoded through a
     * file-descriptor video decoder that draws from Glide's shared bitmap pool. The given context
     * is used, not the application one.
     */
    public static void loadVideoThumbnail(ImageView imageView,
                                          String onlineUrl,
                                          int size,
                                          Context context)
    {

        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        // The time is in microseconds, so 1000000 takes the frame one second into the video.
        int frameTimeMicros = 1000000;
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder
                (frameTimeMicros);
        // PREFER_ARGB_8888 asks for 32-bit colour frames rather than the smaller RGB_565 format.
        FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new
                FileDescriptorBitmapDecoder(videoBitmapDecoder,
                bitmapPool,
                DecodeFormat.PREFER_ARGB_8888);

        Glide.with(context)
                .load(onlineUrl)
                .asBitmap()
                .override(size, size)
                .videoDecoder(fileDescriptorBitmapDecoder)
                .into(imageView);

    }
}
