/*
 * Runs slow media work on one background thread: it reads media files from external storage,
 * groups them into moments through PaginatedMomentsConsumer, saves those moments, and runs smart
 * select on the first moment. updateCachedInfoAsync does only the reading and grouping, then posts
 * an EventBus event saying whether the set of moment ids changed. updateAsync runs the full
 * pipeline in an InternalWorker, which checks a run flag between steps so that cancel or a newer
 * updateAsync can stop it. The finished result is kept in a field and delivered to the listener on
 * the main thread, including a listener that is registered later.
 */
package com.pelmetia.logic.imageOperations;

import android.os.Handler;
import android.os.Looper;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.core.bindings.ImageData;
import com.pelmetia.core.bindings.PelmetiaCore;
import com.pelmetia.data.entities.CachedInfoOnMedia;
import com.pelmetia.data.entities.CachedMoment;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventMomentsCalculationFinished;
import com.pelmetia.logic.PaginatedMomentsConsumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import utils.AndroidFileSystem;
import utils.Logger;

/**
 * Class responsible for managing image operations that could take a
 * long time to execute (such as smartselect, moments calculation, read from external storage,etc)
 */

public class ImageOperationManager implements IImageOperationManager {

    private final static String TAG = ImageOperationManager.class.getSimpleName();

    private final static long MIN_READ_INTERVAL = 15 * 1000;

    /**
     * Single-threaded, so submitted tasks run one after another: a new worker waits until the
     * previous task returns, and a cached-info update never overlaps a worker.
     */
    private ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
    private IImageOperationListener imageOperationListener;
    private long lastReadOnFileSystem = -1;
    /**
     * Bound to the main looper; every listener callback and EventBus post goes through it so that
     * it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Future currentTask;
    private InternalWorker internalWorker;
    /**
     * Last completed result, kept so that a listener set later can still receive it; cancel resets
     * it to null, and updateAsync leaves it in place until a new result replaces it.
     */
    private ImageOperationResult imageOperationResult;

    private static IImageOperationManager INSTANCE;

    private ImageOperationManager(){

    }

    public static IImageOperationManager getINSTANCE() {
        if (INSTANCE == null){
            INSTANCE = new ImageOperationManager();
        }
        return INSTANCE;
    }

    /**
     * Updates cached information (such as cached images from file system, moments)
     */
    @Override
    public void updateCachedInfoAsync() {
        // The Thread object is only used as a Runnable: its run() executes on the executor thread,
        // and no separate thread is started.
        threadPoolExecutor.submit(new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                List<CachedInfoOnMedia> images = internalReadMediaFilesIfNeeded();
                // read old moments
                List<CachedMoment> oldMoments = DaoFactory.get().getCachedMomentDao().findAll();
                // The old moments must be read before this call, because it saves the new moments
                // over the stored ones through updateAll.
                List<CachedMoment> cachedMoments = internalCalculateMomentsWithLock(images);
                long endTotal = System.currentTimeMillis() - start;

                // Only moment ids are compared, so moments with the same ids but different
                // contents count as unchanged.
                boolean isEqualsMoments = checkForEquals(oldMoments, cachedMoments);
                if (!isEqualsMoments) {
                    // the event is posted at least a second after the start
                    if (endTotal > 1000) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMomentsCalculationFinished(true));
                            }
                        });
                    } else {
                        // The delay is a full 1000 ms, not the time left: with endTotal 400 the
                        // event arrives about 1400 ms after start, while with endTotal 1200 it is
                        // posted at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMomentsCalculationFinished(true));
                            }
                        }, 1000);
                    }
                } else {
                    // Same timing rule as above, but the event carries false because the set of
                    // moment ids did not change.
                    if (endTotal > 1000) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMomentsCalculationFinished(false));
                            }
                        });
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMomentsCalculationFinished(false));
                            }
                        }, 1000);
                    }
                }

                Logger.d(TAG, "run() END TOTAL AFTER: " + endTotal);
            }
        });
    }

    /**
     * Runs the image operations asynchronously.
     * If after this call a call to cancel() is called, all current operations will stop
     */
    @Override
    public void updateAsync(){
        // cancel old task if it is running
        if (currentTask != null) {
            // cancel(false) only stops a worker that is still queued; one that is already running
            // is stopped cooperatively through its run flag below.
            currentTask.cancel(false);
            currentTask = null;
        }

        if (internalWorker != null) {
            internalWorker.disableRunFlag();
            internalWorker = null;
        }

        // Because the executor has one thread, this worker starts only after the old one reaches
        // its next flag check and returns, and the old one posts onCancel on its way out.
        internalWorker = new InternalWorker();
        currentTask = threadPoolExecutor.submit(internalWorker);
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "cancel()");
        // cancel old task if it is running
        if (currentTask != null) {
            currentTask.cancel(false);
            currentTask = null;
        }

        if (internalWorker != null) {
            internalWorker.disableRunFlag();
            internalWorker = null;
        }

        // Called directly on the caller's thread, unlike the posted onCancel of the worker, which
        // can still arrive later once the stopped worker reaches a flag check.
        if (imageOperationListener != null)
            imageOperationListener.onCancel();

        // After this, a newly set listener gets no onOperationsDone call, and
        // setImageOperationListener returns false.
        imageOperationResult = null;
    }

    /**
     * This method is setting a new listener on image operations results
     * @param newListener the new listener
     * @return true if there ImageOperationResults available to the listener, false if not
     */
    @Override
    public boolean setImageOperationListener(IImageOperationListener newListener){
        // Delivery of a stored result is posted, while the return value is computed now, so true
        // means onOperationsDone will follow on the main thread; passing null detaches the
        // listener.
        this.imageOperationListener = newListener;
        checkAndNotifyListenerIfNeeded();

        return imageOperationResult != null;
    }

    private void checkAndNotifyListenerIfNeeded() {
        // Removing before posting keeps at most one delivery pending, so repeated calls collapse
        // into one onOperationsDone.
        handler.removeCallbacks(uiRunnable);
        handler.post(uiRunnable);
    }

    private List<CachedInfoOnMedia> internalReadMediaFilesIfNeeded(){
        // The files are read on every call; the timestamp is recorded only after the read returns.
        List<CachedInfoOnMedia> images = AndroidFileSystem.readMediaFilesFromExternalStorage();
        lastReadOnFileSystem = System.currentTimeMillis();

        return images;
    }

    /**
     * Converts the media list to ImageData, starts paginated moment calculation, and blocks the
     * calling thread until the last page has been saved, then returns every moment gathered across
     * pages.
     */
    private List<CachedMoment> internalCalculateMomentsWithLock(List<CachedInfoOnMedia> cachedMediaList){
        final AtomicBoolean isFinished = new AtomicBoolean(false);
        final List<ImageData> algImages = new ArrayList<>();
        for (CachedInfoOnMedia cachedMedia : cachedMediaList) {
            algImages.add(new ImageData()
                    .setImagePath("file://" + cachedMedia.getImagePath())
                    .setDate(new Date(cachedMedia.getTimestampInMillis()))
                    .setLat(cachedMedia.getLatitude())
                    .setLongi(cachedMedia.getLongitude()));
        }
        final PaginatedMomentsConsumer paginatedMomentsConsumer = new PaginatedMomentsConsumer();
        final List<CachedMoment> cachedMoments = new ArrayList<>();
        paginatedMomentsConsumer.startConsuming(algImages, new PaginatedMomentsConsumer.IPageConsumedListener() {
            @Override
            public void onPageConsumed(List<CachedMoment> cachedMomentsOnPage, int processedImages, boolean isLastPage) {
                cachedMoments.addAll(cachedMomentsOnPage);
                if (isLastPage){
                    // here we should save the moments
                    DaoFactory.get().getCachedMomentDao().updateAll(cachedMoments);
                    isFinished.set(true);
                }
            }
        });

        try {
            // Polls every 300 ms; the run flag is not checked here, so a cancel takes effect only
            // after this step returns.
            while (!isFinished.get()) {
                Thread.sleep(300);
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, "internalCalculateMomentsWithLock() ",  e);
        }

        return cachedMoments;
    }

    private List<String> internalPerformSmartSelectWithLock(CachedMoment cachedMoment, final AtomicBoolean isRunning) {
        final AtomicBoolean isFinished = new AtomicBoolean(false);
        final List<String> result = new ArrayList<>();
        final List<ImageData> tmpTotalMoment = new ArrayList<>(); // dont' change order
        final List<ImageData> tmpFilteredMoment = new ArrayList<>(); // filtered images from previous array

        Iterator<String> mediaIdIterator = cachedMoment.getCachedInfoOnImageIds().iterator();
        while (mediaIdIterator.hasNext()) {
            String id = mediaIdIterator.next();
            CachedInfoOnMedia cachedMedia = DaoFactory.get().getCachedMediaInfoDao().find(id);
            ImageData tmp = new ImageData()
                    .setImagePath("file://" + cachedMedia.getImagePath())
                    .setDate(new Date(cachedMedia.getTimestampInMillis()))
                    .setLat(cachedMedia.getLatitude())
                    .setLongi(cachedMedia.getLongitude());

            // Only type 1 media are candidates, while tmpTotalMoment keeps every media so the
            // fallback below can return all of them.
            if (cachedMedia.getType() == 1) {
                tmpFilteredMoment.add(tmp);
            }

            tmpTotalMoment.add(tmp);
        }

        // without filtered images no smartselect is performed
        if (!tmpFilteredMoment.isEmpty()) {
            PelmetiaCore pelmetiaCore = new PelmetiaCore(InstantifyApplication.INSTANCE);
            pelmetiaCore.performSmartSelect(tmpFilteredMoment, new PelmetiaCore.ISmartselectListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onSmartSelect(List<ImageData> smartSelect) {
                    List<String> paths = new ArrayList<>();
                    Iterator<ImageData> iterator = smartSelect.iterator();
                    while (iterator.hasNext()) {
                        // The prefix is stripped so that the paths match the form stored in
                        // CachedInfoOnMedia and used by convertToArrayListOfImagePaths.
                        paths.add(iterator.next().getImagePath().replace("file://", ""));
                    }

                    result.addAll(paths);
                    isFinished.set(true);
                }
            });

            try {
                // The loop also ends when the worker's run flag is cleared; the result is then
                // still empty, and the worker sees the cleared flag right after this returns and
                // exits.
                while (!isFinished.get() && isRunning.get()) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                Logger.e(TAG, "internalPerformSmartSelectWithLock() ",  e);
            }
        } else {
            // Without candidates, every media path of the moment is returned in id order, for
            // example all five paths of a five-media moment that has no type 1 media.
            List<String> paths = new ArrayList<>();
            Iterator<ImageData> iterator = tmpTotalMoment.iterator();
            while (iterator.hasNext()) {
                ImageData imageFromMoment = iterator.next();
                paths.add(imageFromMoment.getImagePath().replace("file://", ""));
            }

            result.addAll(paths);
        }

        return result;

    }

    /**
     * Returns true when both lists hold the same set of ids in any order: old {a,b} against new
     * {b,a} gives true, while old {a} against new {a,c} passes the first loop and fails the
     * second, giving false.
     */
    private boolean checkForEquals(List<CachedMoment> oldMoments, List<CachedMoment> cachedMoments) {
        boolean isEqual = true;
        for (CachedMoment oldMoment : oldMoments) {
            CachedMoment isInBothLists = null;
            for (CachedMoment newMoment : cachedMoments) {
                if (oldMoment.getId().equals(newMoment.getId())) {
                    isInBothLists = newMoment;
                    break;
                }
            }

            if (isInBothLists == null) {
                isEqual = false;
                break;
            }
        }

        // The first loop proves only that each old id is among the new ones; this pass checks the
        // reverse, so added moments are also detected.
        if (isEqual) {
            // check other side
            for (CachedMoment newMoment : cachedMoments) {
                CachedMoment isInBothLists = null;
                for (CachedMoment oldMoment : oldMoments) {
                    if (oldMoment.getId().equals(newMoment.getId())) {
                        isInBothLists = oldMoment;
                        break;
                    }
                }

                if (isInBothLists == null) {
                    isEqual = false;
                    break;
                }
            }
        }

        return isEqual;
    }

    /**
     * Submitted to the executor as a Runnable; each instance runs once and owns its own run flag.
     */
    private class InternalWorker extends Thread {

        /**
         * Cleared by updateAsync and cancel; run() checks it before reading, after reading, after
         * moment calculation and after smart select.
         */
        private AtomicBoolean runFlag = new AtomicBoolean(true);

        public void disableRunFlag() {
            runFlag.set(false);
        }

        @Override
        public void run() {
            long startTotal = System.currentTimeMillis();
            if (!runFlag.get()) {
                Logger.d(TAG, "run() canceled 1");
                // the operations were canceled, notify the listener
                if (imageOperationListener != null) {
                    // The posted callback checks the listener again, because it can be replaced or
                    // cleared before the Runnable runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageOperationListener != null)
                                imageOperationListener.onCancel();
                        }
                    });
                }
                return;
            }

            List<CachedInfoOnMedia> images = internalReadMediaFilesIfNeeded();
            Logger.d(TAG, "run().internalReadMediaFilesIfNeeded() AFTER: " + (System.currentTimeMillis() - startTotal) + ", images: " + images.size());

            if (!runFlag.get()) {
                Logger.d(TAG, "run() canceled 2");
                // the operations were canceled, notify the listener
                if (imageOperationListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageOperationListener != null)
                                imageOperationListener.onCancel();
                        }
                    });
                }
                return;
            }

            final List<CachedMoment> cachedMoments = internalCalculateMomentsWithLock(images);
            Logger.d(TAG, "run().internalCalculateMomentsWithLock() AFTER: " + (System.currentTimeMillis() - startTotal) + ", moments: " + cachedMoments.size());
            if (!runFlag.get()) {
                Logger.d(TAG, "run() canceled 3");
                // the operations were canceled, notify the listener
                if (imageOperationListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageOperationListener != null)
                                imageOperationListener.onCancel();
                        }
                    });
                }
                return;
            }

            // Posted before smart select starts, so the listener can show the moment while smart
            // select is still running.
            if (imageOperationListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // this means after the moments have been calculated
                        // the last moment on gallery should be the first moment in cachedMoments
                        if (imageOperationListener != null)
                            imageOperationListener.onStep1MomentsCalculated(cachedMoments.size() > 0 ? convertToArrayListOfImagePaths(cachedMoments.get(0)) : new ArrayList<String>());
                    }
                });
            }

            List<String> smartselect = new ArrayList<>();
            if (cachedMoments.size() > 0) {
                // The run flag is passed so that the smart select wait stops as soon as the worker
                // is cancelled.
                smartselect = internalPerformSmartSelectWithLock(cachedMoments.get(0), runFlag);

                Logger.d(TAG, "run().internalPerformSmartSelectWithLock() AFTER: "
                        + (System.currentTimeMillis() - startTotal) + ", last: "
                        + cachedMoments.get(0).getCachedInfoOnImageIds().size() + "-> " + "smartSelect: " + smartselect.size());
                if (!runFlag.get()) {
                    Logger.d(TAG, "run() canceled 4");
                    // the operations were canceled, notify the listener
                    if (imageOperationListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageOperationListener != null)
                                    imageOperationListener.onCancel();
                            }
                        });
                    }
                    return;
                }
            }

            ImageOperationResult imageOperationResult = new ImageOperationResult();
            // With no moments, both lists in the result are empty.
            imageOperationResult.lastMoment = cachedMoments.size() > 0 ? convertToArrayListOfImagePaths(cachedMoments.get(0)) : new ArrayList<String>();
            imageOperationResult.smartselect = smartselect;
            // Assigns the outer field, which setImageOperationListener and uiRunnable read, rather
            // than the local variable.
            ImageOperationManager.this.imageOperationResult = imageOperationResult;

            // The listener is not checked here, because uiRunnable delivers only when both the
            // result and a listener are present.
            checkAndNotifyListenerIfNeeded();

            Logger.d(TAG, "run() END TOTAL AFTER: " + (System.currentTimeMillis() - startTotal));
        }
    }

    /**
     * A single shared instance, so that removeCallbacks in checkAndNotifyListenerIfNeeded can find
     * and drop a pending delivery.
     */
    private Runnable uiRunnable = new Runnable() {
        @Override
        public void run() {
            if ((imageOperationResult != null) && (imageOperationListener != null))
                imageOperationListener.onOperationsDone(imageOperationResult);
        }
    };

    private List<String> convertToArrayListOfImagePaths(CachedMoment cachedMoment) {
        List<String> result = new ArrayList<>();
        Iterator<String> mediaIdIterator = cachedMoment.getCachedInfoOnImageIds().iterator();
        while (mediaIdIterator.hasNext()) {
            String id = mediaIdIterator.next();
            CachedInfoOnMedia cachedMedia = DaoFactory.get().getCachedMediaInfoDao().find(id);
            result.add(cachedMedia.getImagePath());
        }

        return result;
    }
}
