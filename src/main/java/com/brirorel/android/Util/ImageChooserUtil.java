package com.brirorel.android.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.brirorel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery for a fragment and hands back a reduced copy of
 * it as a JPEG file. Use: newInstance(fragment).setCallBack(callback).init(requestCode), then
 * choose(); forward the fragment's onActivityResult when isImageChooserRequest(requestCode).
 */
public class ImageChooserUtil {

    /**
     * Request code of a gallery pick.
     */
    public static final int REQUEST_PICK_PICTURE = 291;

    /**
     * Longest side, in pixels, of the copy handed to the callback.
     */
    private static final int MAX_SIDE_PX = 1024;

    private Fragment mFragment;
    private ImageChooserUtilCallBack mCallBack;
    private int mRequestCode = REQUEST_PICK_PICTURE;

    private ImageChooserUtil(Fragment fragment) {
        this.mFragment = fragment;
    }

    public static ImageChooserUtil newInstance(Fragment fragment) {
        return new ImageChooserUtil(fragment);
    }

    public ImageChooserUtil setCallBack(ImageChooserUtilCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    /**
     * typeChooser is the request code the pick is started with and answered to.
     */
    public ImageChooserUtil init(int typeChooser) {
        this.mRequestCode = typeChooser;
        return this;
    }

    /**
     * Opens the system picker for one image.
     */
    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Context context = mFragment.getContext();
        mFragment.startActivityForResult(Intent.createChooser(intent,
                context != null ? context.getString(R.string.core_choose_picture) : null), mRequestCode);
    }

    public boolean isImageChooserRequest(int requestCode) {
        return requestCode == mRequestCode;
    }

    /**
     * A cancelled pick does nothing. A picked image is scaled down to MAX_SIDE_PX, written to the
     * app's cache folder and its path passed to onImageChosen; a pick that cannot be read ends in
     * onImageChosenError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || resultCode != Activity.RESULT_OK || mCallBack == null) {
            return;
        }
        Context context = mFragment.getContext();
        Uri uri = data != null ? data.getData() : null;
        if (context == null || uri == null) {
            mCallBack.onImageChosenError("No image was returned");
            return;
        }
        try {
            Bitmap bitmap = decodeScaled(context, uri);
            if (bitmap == null) {
                mCallBack.onImageChosenError("The image could not be read: " + uri);
                return;
            }
            File file = new File(context.getCacheDir(), "chosen_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            mCallBack.onImageChosen(file.getAbsolutePath());
        } catch (IOException | SecurityException e) {
            mCallBack.onImageChosenError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Reads the bounds first, then decodes with the power-of-two sample size that brings the
     * longest side to MAX_SIDE_PX or less.
     */
    private static Bitmap decodeScaled(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE_PX) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public interface ImageChooserUtilCallBack {
        /**
         * Path of the chosen picture's copy; may arrive on any thread.
         */
        void onImageChosen(String thumbnailFilePath);

        void onImageChosenError(String error);
    }
}
