/*
 * Keeps, for each relative path, the children found under each explored directory, so a listing
 * can be shown again without reading it anew. One lock guards the two-level map. Reads report keys
 * that were never added as empty or false. Updates append to the stored list, and clear drops a
 * whole relative path at once.
 */
package com.pelmetia.logic;

import com.pelmetia.data.entities.OnlineFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caching for fast re-access to explored online files
 */
public final class ExploredOnlineFiles
{
    /**
     * String(relative directory) => Map<String,List<OnlineFile>>
     *                                  String (directory in relative directory)
     */
    private Map<String, Map<String, List<OnlineFile>>> exploredFiles = new HashMap<>();
    private Object lock = new Object();

    ExploredOnlineFiles()
    {
    }


    /**
     * Returns the stored list itself rather than a copy, or an immutable empty list when either
     * key was never added.
     */
    public List<OnlineFile> getExploredOnlineFiles(String relativePath, String directoryToSearch)
    {
        synchronized (lock)
        {
            if (!exploredFiles.containsKey(relativePath))
            {
                //we never explored this directory
                return Collections.emptyList();
            }
            if (!exploredFiles.get(relativePath).containsKey(directoryToSearch))
            {
                //we never explored subdirectory
                return Collections.emptyList();
            }
            return exploredFiles.get(relativePath).get(directoryToSearch);
        }
    }

    public boolean wasDirectoryExplored(String relativePath, String directoryToSearch)
    {
        synchronized (lock)
        {
            if (!exploredFiles.containsKey(relativePath))
            {
                return false;
            }

            return exploredFiles.get(relativePath).containsKey(directoryToSearch);
        }
    }

    /**
     * Unlike wasDirectoryExplored, this is false for a directory that was recorded with an empty
     * child list.
     */
    public boolean hasChildsOfAnyTypeExplored(String relativePath, String directoryToSearch)
    {
        synchronized (lock)
        {
            if (!exploredFiles.containsKey(relativePath))
            {
                return false;
            }

            if (!exploredFiles.get(relativePath).containsKey(directoryToSearch))
            {
                return false;
            }
            return !exploredFiles.get(relativePath).get(directoryToSearch).isEmpty();
        }
    }

    /**
     * Drops every directory recorded under this relative path; other relative paths stay.
     */
    public void clear(String relativePath)
    {
        synchronized (lock)
        {
            exploredFiles.remove(relativePath);
        }
    }

    public void clearAll()
    {
        synchronized (lock)
        {
            exploredFiles.clear();
        }
    }

    /**
     * Appends rather than replaces, so recording the same two children twice for one key leaves
     * four entries. The inner map and list are created first if missing, so an empty children list
     * still marks the directory as explored.
     */
    public void updateExploredOnlineFiles(String relativePath, String explored, List<OnlineFile> children)
    {
        synchronized (lock)
        {
            if (!exploredFiles.containsKey(relativePath))
            {
                exploredFiles.put(relativePath, new HashMap<String, List<OnlineFile>>());
            }
            if (!exploredFiles.get(relativePath).containsKey(explored))
            {
                exploredFiles.get(relativePath).put(explored, new ArrayList<OnlineFile>());
            }

            exploredFiles.get(relativePath).get(explored).addAll(children);
        }
    }
}
