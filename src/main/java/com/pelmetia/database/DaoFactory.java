/*
 * Lazily creates one shared instance of each DAO and hands out that same object on every later
 * call, with all getters locking on the class object. InternalConfigDao, SongDao and WatermarkDao
 * read InstantifyDB's singleton once, when they are constructed. Their first getter call should
 * therefore come after InstantifyDB.init has succeeded, because the DAO keeps whatever instance
 * existed at that moment.
 */
package com.pelmetia.database;

public final class DaoFactory {

    /**
     * Created on the first get() and kept for the life of the process.
     */
    private static DaoFactory INSTANCE;
    private InternalConfigDao internalConfigDao;
    private CachedMediaInfoDao cachedMediaInfoDao;
    private CachedMomentDao cachedMomentDao;
    private SongDao songDao;
    private WatermarkDao watermarkDao;

    public static DaoFactory get() {
        // Because every getter locks DaoFactory.class, two threads racing on a first call still
        // receive the same object.
        synchronized (DaoFactory.class) {
            if (null == INSTANCE) {
                INSTANCE = new DaoFactory();
            }

            return INSTANCE;
        }
    }

    public InternalConfigDao getInternalConfigDao() {
        synchronized (DaoFactory.class) {
            if (null == internalConfigDao) {
                internalConfigDao = new InternalConfigDao();
            }

            return internalConfigDao;
        }
    }

    public CachedMediaInfoDao getCachedMediaInfoDao() {
        synchronized (DaoFactory.class) {
            if (null == cachedMediaInfoDao) {
                cachedMediaInfoDao = new CachedMediaInfoDao();
            }

            return cachedMediaInfoDao;
        }
    }

    public CachedMomentDao getCachedMomentDao() {
        synchronized (DaoFactory.class) {
            if (null == cachedMomentDao) {
                cachedMomentDao = new CachedMomentDao();
            }

            return cachedMomentDao;
        }
    }

    public SongDao getSongDao() {
        synchronized (DaoFactory.class) {
            if (null == songDao) {
                songDao = new SongDao();
            }

            return songDao;
        }
    }

    public WatermarkDao getWatermarkDao() {
        synchronized (DaoFactory.class) {
            if (null == watermarkDao) {
                watermarkDao = new WatermarkDao();
            }

            return watermarkDao;
        }
    }
}
