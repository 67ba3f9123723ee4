/*
 * Static helpers that load an image URL into an ImageView through Picasso, with a placeholder
 * drawable. Most variants decode to RGB_565 and neither read nor fill the memory cache. One
 * variant crops the image to a circle, and one resizes it into a fixed box.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.Util.CircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ImageManager {

    public static void loadImg(Context context, String url, ImageView imgView) {
        Picasso picasso = Picasso.with(context);
        // RGB_565 uses two bytes per pixel instead of four and drops alpha. NO_CACHE and NO_STORE
        // make Picasso decode the image again on every load.
        picasso.load(url).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.place_holder).into(imgView);


    }

    // Builds the crop path prefix for the given image size
    public static String urlPrefix(int width, int height) {
        int h = height;
        int w = width;
        String retVal;
        // E.g. width 300 and height 200 give "crop/300x200/webp/".
        retVal = "crop/" + w + "x" + h + "/webp/";
        return retVal;
    }

    public static void loadImg(Context context, String url, ImageView imgView, int width, int height) {

        Picasso picasso = Picasso.with(context);
        picasso.load(url).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.place_holder).into(imgView);
    }

    public static void loadImgCircle(Context context, String url, ImageView imgView) {
        System.out.println(url);
        // Keeps Picasso's default config and memory caching, and prints the URL to standard
        // output.
        Picasso.with(context).load(url).placeholder(R.drawable.place_holder).transform(new CircleTransform()).into(imgView);
    }


    public static void loadImg(Context context, String url, ImageView imgView,int placeHolderResourceId){
        // A null context or view skips the load silently.
        if (context != null && imgView != null){
            Picasso.with(context).load(url).placeholder(placeHolderResourceId).into(imgView);
        }
    }

    public static void loadImg(Context context, String url, ImageView imgView,int placeHolderResourceId,int width, int height) {

        if (context != null && imgView != null){
            Picasso picasso = Picasso.with(context);
            picasso.load(url).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(placeHolderResourceId).into(imgView);
        }


    }

    public static void loadImoLoungeArea(Context context, String url, ImageView imgView,int imageResourceId, int width, int height) {

        if (context != null && imgView != null){
            Picasso picasso = Picasso.with(context);
            // resize sets the target box, and centerInside scales the image to fit inside it with
            // its aspect ratio kept; Picasso needs resize before centerInside.
            picasso.load(url).config(Bitmap.Config.RGB_565).resize(width, height).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(imageResourceId).centerInside().into(imgView);
        }
    }
}
