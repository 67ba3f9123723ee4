/*
 * Lists cities by name, each with an optional checkmark at the end of its title, and reports taps
 * through UserProfileDetailCallBack. Each Cities item is used as a GenericObject, whose isSelected
 * flag decides the checkmark. A tap, or a call to setSelectedItem, hands the position and item to
 * the callback first and only then stores the position in mPosClicked. getPreviousPositionClicked
 * returns that stored position.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.Cities;
import com.brirorel.android.api.objects.GenericObject;

import java.util.List;

public class UserProfileAddDetailAdapter extends RecyclerView.Adapter<UserProfileAddDetailAdapter.MyViewHolder> {

    private List<Cities> mList;
    private Context mContext;
    private UserProfileDetailCallBack mCallback;
    /**
     * -1 means nothing has been clicked yet, and it stays -1 until a tap or setSelectedItem runs.
     */
    private int mPosClicked =-1;
    /**
     * When true, every row shows a checkmark if it is selected. When false, only the row named
     * "Other" can show one.
     */
    private boolean mShowSpecificIcon;

    public UserProfileAddDetailAdapter(Context context, List<Cities> list, boolean showSpecificIcon, UserProfileDetailCallBack callback) {

        this.mList = list;
        this.mContext = context;
        this.mCallback = callback;
        this.mShowSpecificIcon = showSpecificIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_profile_add_detail_adapter, parent, false);
        return new MyViewHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GenericObject genericObject = mList.get(position);
        holder.mTitleCard.setText(genericObject.getName());

        // With the flag set, addIconMark runs for each row and again for "Other", and both calls
        // give the same result. With the flag off, for example, a selected "Other" gets the
        // checkmark while a selected "Paris" shows no icon.
        if (mShowSpecificIcon) {
            addIconMark(holder, genericObject);
        }
        if (genericObject.getName().equalsIgnoreCase("Other")){
            addIconMark(holder, genericObject);
        } else if (!mShowSpecificIcon) {
            // An explicit null is needed because recycled holders may still carry a checkmark from
            // an earlier row.
            showIconWithTextTitle(holder, null);
        }
    }

    /**
     * Every path sets the end drawable, either the checkmark or null, so a reused row never keeps
     * a stale icon.
     */
    private void addIconMark(MyViewHolder holder, GenericObject itemSelected){
        if (itemSelected.isSelected()){
            Drawable image = ContextCompat.getDrawable(mContext, R.drawable.checkmark);
            showIconWithTextTitle(holder, image);
        } else {
            showIconWithTextTitle(holder, null);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void showIconWithTextTitle(MyViewHolder holder, Drawable drawable){
        // The arguments are left, top, right and bottom, so the drawable sits after the text at
        // its own intrinsic size.
        holder.mTitleCard.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public int getPreviousPositionClicked() {
        return mPosClicked;
    }

    public void setPreviousPositionClicked(int pos) {
        mPosClicked = pos;
    }

    public GenericObject getItemSelected(int position) {
        return mList.get(position);
    }

    /**
     * The callback runs before mPosClicked is updated, so inside the callback
     * getPreviousPositionClicked still returns the earlier position.
     */
    public void setSelectedItem(int pos, GenericObject object){
        mCallback.OnClickListener(pos, object);
        mPosClicked = pos;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitleCard;
        /**
         * This holds the same callback the adapter passed in when the holder was created.
         */
        UserProfileDetailCallBack mCallback;

        MyViewHolder(View itemView, final UserProfileDetailCallBack callback) {
            super(itemView);
            mCallback = callback;
            mTitleCard = (TextView) itemView.findViewById(R.id.tv_title_card);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so a tap anywhere on the row view takes this
            // path.
            switch (v.getId()) {
                default:
                    // As an inner class, the holder reads the adapter's mList and writes its
                    // mPosClicked, and the callback is called before the position is stored, as in
                    // setSelectedItem.
                    mCallback.OnClickListener(getAdapterPosition(), mList.get(getAdapterPosition()));
                    mPosClicked = getAdapterPosition();
                    break;
            }
        }

    }

    public interface UserProfileDetailCallBack {
        void OnClickListener(int position, GenericObject item);
    }
}
