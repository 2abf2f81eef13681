/*
 * Callback contract that receives a single error message as text.
 */
package com.pelmetia.logic.slideshow;

public interface ErrorHandler {
    void onError(String errorMessage);
}
