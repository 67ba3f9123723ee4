package com.brirorel.android.classes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class BlurBuilder {

    /**
     * Blurring at one fifth of the size cuts pixel work 25-fold and widens the blur relative to
     * the original.
     */
    private final static float BITMAP_SCALE = 0.2f;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25; values outside that range throw.
     */
    private final static float BLUR_RADIUS = 20.5f;

    /**
     * Blur image using RenderScript
     *
     * @param context Context
     * @param image Input bitmap to blur
     * @return Return the blurred bitmap.
     */
    @SuppressLint("NewApi")
    public static Bitmap blur(Context context, Bitmap image){
        if (image == null) {
            return null;
        }

        // Calculate (new) size and resize bitmap
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The output matches the scaled input's size, so both allocations have the same
        // dimensions.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // Define RenderScript
        RenderScript rs = RenderScript.create(context);

        // Define Input and Output Allocation
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // Define the intrinsic script (set to Gaussian Blur)
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Set the radius of the blur --> Max possible: 25
        theIntrinsic.setRadius(BLUR_RADIUS);

        // Set input for Script
        theIntrinsic.setInput(tmpIn);

        // Start Script
        theIntrinsic.forEach(tmpOut);

        // Return new bitmap
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Function to set background image
     *
     * @param image Drawable background image
     * @param view View - Main layout without background
     */
    public static void setBackgroundImage(Drawable image, View view) {
        // View.setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(image, view);
            view.invalidate();
        } else {
            setBackground(image, view);
            view.invalidate();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackground(Drawable image, View view) {
        view.setBackground(image);
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundDrawable(Drawable image, View view) {
        view.setBackgroundDrawable(image);
    }

    /**
     * From Lollipop the drawable is resolved through ContextCompat; older versions use the
     * deprecated Resources.getDrawable(int).
     */
    public static Drawable getDrawable(Context context, int resource){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return ContextCompat.getDrawable(context, resource);
        }else{
            return context.getResources().getDrawable(resource);
        }
    }
}
