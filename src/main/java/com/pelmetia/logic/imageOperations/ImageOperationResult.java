package com.pelmetia.logic.imageOperations;

import java.util.List;

/**
 * Represents the result of all image operations
 */

public class ImageOperationResult {
    /**
     * Paths of the first calculated moment; empty when there are no moments.
     */
    public List<String> lastMoment;
    /**
     * Smart select paths, or all moment paths when no media of type 1 exist.
     */
    public List<String> smartselect;
}
