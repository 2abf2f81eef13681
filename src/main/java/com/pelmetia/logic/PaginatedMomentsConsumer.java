/*
 * Turns a list of images into cached moments page by page. Each page of up to PAGE_SIZE images
 * goes to PelmetiaCore's moment calculation, each resulting group becomes a CachedMoment with an
 * id, place and time, and the listener gets one call per page. After a full page, the next page is
 * started from inside the moment callback, so pages run one after another. The instance holds the
 * image list, the next start index and a cache of place names by coordinates. startConsuming must
 * run before any paging, and calling it again restarts from index 0.
 */
package com.pelmetia.logic;

import android.location.Address;
import android.location.Geocoder;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.core.bindings.ImageData;
import com.pelmetia.core.bindings.PelmetiaCore;
import com.pelmetia.data.entities.CachedMoment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Logger;
import utils.PlatformUtils;

/**
 * Logic for processing paginated moments
 */
public class PaginatedMomentsConsumer
{
    private static final String TAG = PaginatedMomentsConsumer.class.getSimpleName();
    /**
     * A page of exactly this many images is taken as a sign that more images may follow.
     */
    private static final int PAGE_SIZE = 1000;

    private List<ImageData> imageData;
    /**
     * Start of the next page in imageData; it moves forward only after a full page.
     */
    private int lastIdx = 0;
    /**
     * Keys are built as latitude + "_" + longitude from the float values.
     */
    private Map<String, String> cachedLocations = new HashMap<>(); //coordinates key and location name
    private Geocoder geocoder;

    public PaginatedMomentsConsumer()
    {
        geocoder = new Geocoder(InstantifyApplication.INSTANCE);
    }

    public void startConsuming(List<ImageData> imageData, IPageConsumedListener listener)
    {
        lastIdx = 0;
        // Pages are subList views of this very list, not copies.
        this.imageData = imageData;
        consumeNextPage(listener);
    }

    private void consumeNextPage(final IPageConsumedListener listener)
    {
        int tmpLastIdx;
        // With 2500 images the pages end at 1000, 2000 and then 2500, and the last page holds the
        // remaining 500.
        if (imageData.size() - lastIdx > PAGE_SIZE)
        {
            tmpLastIdx = lastIdx + PAGE_SIZE;
        }
        else
        {
            tmpLastIdx = imageData.size();
        }
        final List<ImageData> page = imageData.subList(lastIdx, tmpLastIdx);

        // Reached with no images, or when the image count is an exact multiple of PAGE_SIZE. With
        // 2000 images the next start index is 2000, so the page is empty and the listener gets zero
        // images with allPagesConsumed true.
        if (page.size() == 0)
        {
            listener.onPageConsumed(new ArrayList<CachedMoment>()
                    , 0, true);
            return;
        }

        try
        {
            // A new PelmetiaCore is built for each page; an exception from building it or from
            // starting the calculation lands in the outer catch.
            PelmetiaCore pelmetiaCore = new PelmetiaCore(InstantifyApplication.INSTANCE);
            pelmetiaCore.calculateMomentsOnBigSets(page, false, new PelmetiaCore.IMomentsListener()
            {
                @Override
                public void onMomentsAvailable(List<List<ImageData>> allGroupsList)
                {
                    try
                    {
                        List<CachedMoment> cachedMomentList = new ArrayList<CachedMoment>();

                        // adding all moments to cachedMomentList

                        // Creating one CachedMoment entity for each moment
                        for (List<ImageData> singleGroup : allGroupsList)
                        {
                            // Sorting by date puts the earliest image first, which the timestamp
                            // below relies on, and it also fixes the order of the id parts.
                            Collections.sort(singleGroup, new Comparator<ImageData>()
                            {
                                @Override
                                public int compare(ImageData lhs, ImageData rhs)
                                {
                                    return lhs.getDate().compareTo(rhs.getDate());
                                }
                            });

                            CachedMoment cachedMoment = new CachedMoment();

                            cachedMoment.setCachedInfoOnImageIds(new ArrayList<String>());

                            StringBuilder idBuilder = new StringBuilder();
                            for (ImageData singleImage : singleGroup)
                            {
                                String realPath = singleImage.getImagePath().replace("file://", "");
                                String cachedInfoOnImageId = String.valueOf(realPath.hashCode());
                                cachedMoment.getCachedInfoOnImageIds().add(cachedInfoOnImageId);

                                idBuilder.append(cachedInfoOnImageId);
                            }
                            cachedMoment.setId(idBuilder.toString());
                            float[] locations = new float[]{0, 0};

                            // retrieving images location
                            for (int i = 0; i < singleGroup.size(); i++)
                            {
                                // The first image in date order with either coordinate non-zero
                                // gives the place; an exact 0,0 counts as no location.
                                if (singleGroup.get(i).getLat() != 0 || singleGroup.get(i).getLongi() != 0)
                                {
                                    locations = new float[]{singleGroup.get(i).getLat(),
                                            singleGroup.get(i).getLongi()};
                                    break;
                                }
                            }

                            // getLocation can still return null, when the lookup finds neither a
                            // city nor a country.
                            String location =
                                    Arrays.equals(locations, new float[]{0, 0}) ? PlatformUtils.getString(R.string.unknown_location) :
                                            getLocation(locations[0], locations[1]);
                            cachedMoment.setLocation(location);

                            // retrieving images creation time
                            if (singleGroup.size() > 0)
                            {
                                long timestamp = singleGroup.get(0).getDate().getTime();

                                cachedMoment.setTimestampInMillis(timestamp);
                            }


                            cachedMomentList.add(cachedMoment);
                        }
                        // True only for a short page. With 2500 images, the two pages of 1000
                        // report false and the page of 500 reports true. With 2000 images, both
                        // full pages report false and the final empty page reports true.
                        boolean allPagesConsumed = page.size() >= PAGE_SIZE ? false : true;
                        listener.onPageConsumed(cachedMomentList, page.size(), allPagesConsumed);
                        // The next page starts only after the listener call has returned, from
                        // within this callback.
                        if (page.size() == PAGE_SIZE)
                        {
                            lastIdx += page.size();
                            consumeNextPage(listener);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.ec(TAG, "onMomentsAvailable()", e);
                        // The page is reported with no moments and the later pages still follow.
                        listener.onPageConsumed(new ArrayList<CachedMoment>(), page.size(), page.size() < PAGE_SIZE);
                        if (page.size() == PAGE_SIZE)
                        {
                            lastIdx += page.size();
                            consumeNextPage(listener);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The page is reported with no moments and the later pages still follow.
            listener.onPageConsumed(new ArrayList<CachedMoment>(), page.size(), page.size() < PAGE_SIZE);
            if (page.size() == PAGE_SIZE)
            {
                lastIdx += page.size();
                consumeNextPage(listener);
            }
        }
    }

    /**
     * Cached names are returned first. Next, 0,0 and a missing network give the unknown-location
     * string, which is not cached, so the lookup is tried again on a later call. A found address
     * gives "City, Country", or the city or the country alone, and only a non-null name is cached.
     */
    private String getLocation(float latitude, float longitude)
    {
        String location = null;
        String locationKey = latitude + "_" + longitude;

        //checking cache for cachedLocations, if we already know the city name to these coordinates we can return it immediately
        if (cachedLocations.containsKey(locationKey))
        {
            return cachedLocations.get(locationKey);
        }

        if ((latitude == 0 && longitude == 0))
        {
            return PlatformUtils.getString(R.string.unknown_location);
        }

        if (!PlatformUtils.isOnline())
        {
            return PlatformUtils.getString(R.string.unknown_location);
        }

        List<Address> addresses = null;
        try
        {
            // At most one address is requested; an IOException leaves addresses null, so the
            // method returns null.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0)
        {
            Address address = addresses.get(0);

            String cityName = address.getLocality();
            String countryName = address.getCountryName();
            if (cityName != null)
            {
                location = cityName;
            }
            if (countryName != null)
            {
                if (cityName != null)
                {
                    location += ", " + countryName;
                }
                else
                {
                    location = countryName;
                }
            }
        }

        //saving result to cachedLocations
        if (location != null)
        {
            cachedLocations.put(locationKey, location);
        }
        return location;
    }


    public interface IPageConsumedListener
    {
        /**
         * processedImages is the number of images in the page, not the number of moments.
         */
        void onPageConsumed(List<CachedMoment> cachedMoments, int processedImages, boolean allPagesConsumed);
    }
}
