/*
 * Contract for picker tabs: take preselected image paths, report the current selection, and clear
 * it.
 */
package com.pelmetia.ui.pickPhotos;

import java.util.List;

public interface IPickPhotoFragment {
    public void setInputSelectedImages(List<String> selectedImagePaths);
    public List<String> getOutputSelectedImages();

    void clearSelectedImages();
}
