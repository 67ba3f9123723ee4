/*
 * Binds a list of gallery photos to a RecyclerView of image tiles and reports taps on a tile to
 * the listener along with its adapter position. Each bind loads the photo at a 150 dp square size
 * into the tile's image view.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.PhotosResturants.GalleryPhotos;

import java.util.List;

public class GalleryPhotosAdapter extends RecyclerView.Adapter<GalleryPhotosAdapter.MyViewHolder> {

    private List<GalleryPhotos> mPhotosList;
    private Context mContext;
    private RecyclerViewClickListener mListener;

    public GalleryPhotosAdapter(Context context, List<GalleryPhotos> photosList, RecyclerViewClickListener listener) {

        mContext = context;
        mPhotosList = photosList;
        mListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_recycle_view_photo, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GalleryPhotos photos = mPhotosList.get(position);
        // Both sides are converted from 150 dp to pixels so the requested image size follows
        // screen density. The URL joins the image prefix preference, ImageManager's size prefix,
        // the photo's image name and a .jpg suffix.
        int width = UIUtils.dpToPx(mContext, 150);
        int height = UIUtils.dpToPx(mContext, 150);

        ImageManager.loadImg(
                mContext,
                PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + photos.getImage() + ".jpg",
                holder.mImage
        );
    }

    @Override
    public int getItemCount() {
        return mPhotosList.size();
    }


    /**
     * Declared as an inner class, not a static one, so its click listener can reach the adapter's
     * mListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;

        public MyViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.img_recycle_view);
            // The listener is set once per holder and reads getAdapterPosition at tap time, so a
            // recycled holder reports its current row. During layout changes RecyclerView can
            // return NO_POSITION (-1).
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRecycleViewClicked(v, getAdapterPosition());
                }
            });
        }
    }

}
