/*
 * Holds one image URL string for a gallery photo, read and written through getImage and setImage.
 */
package com.brirorel.android.objects.PhotosResturants;

public class GalleryPhotos {

    private String mImageUrl;

    public String getImage() {
        return mImageUrl;
    }

    public void setImage(String image) {
        mImageUrl = image;
    }

}
