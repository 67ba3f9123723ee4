package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.PlaceImagesPagerActivity;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of a place. A tap opens the full-screen pager at that photo. With
 * showImageDirect "TRUE" (the place page's header photo was tapped) the pager opens at the first
 * photo right away, over the grid.
 */
public class PlaceImagesAdapter extends BaseAdapter {

    /**
     * Side of a grid cell, in dp.
     */
    private static final int CELL_SIZE_DP = 120;

    private Activity mActivity;
    private List<String> mImages;

    public PlaceImagesAdapter(Activity activity, String showImageDirect, List<String> images) {
        this.mActivity = activity;
        this.mImages = images != null ? images : new ArrayList<String>();
        if ("TRUE".equals(showImageDirect) && !mImages.isEmpty()) {
            openPager(0);
        }
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        int size = UIUtils.dpToPx(mActivity, CELL_SIZE_DP);
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mActivity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Same URL form as the place's other photos: prefix, size segment, image name, ".jpg".
        ImageManager.loadImg(mActivity,
                PreferenceManager.readPreference(mActivity, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(size, size)
                        + mImages.get(position) + ".jpg",
                imageView, R.drawable.place_holder);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPager(position);
            }
        });
        return imageView;
    }

    private void openPager(int position) {
        Intent intent = new Intent(mActivity, PlaceImagesPagerActivity.class);
        intent.putExtra("IMAGES", (Serializable) new ArrayList<>(mImages));
        intent.putExtra("SELECTED_IMAGE_POSITION", position);
        mActivity.startActivity(intent);
    }
}
