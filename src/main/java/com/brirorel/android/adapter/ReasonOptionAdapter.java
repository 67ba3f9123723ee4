/*
 * Lists cancellation reasons as radio buttons where at most one is checked, tracked by a single
 * clicked position. A tap records the position, rebinds every row so only that one stays checked,
 * and reports the choice through CallBackReasonItem. A reason marked to include text also shows a
 * note field, and every edit to it is forwarded through the same callback. The callback given to
 * the constructor is passed into each holder when it is created.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.CancelReasonObject;

import java.util.List;

public class ReasonOptionAdapter extends RecyclerView.Adapter<ReasonOptionAdapter.MyViewHolder> {
    private List<CancelReasonObject> mListData;
    /**
     * Position of the checked reason; -1 means none, so no row is checked on first bind.
     */
    private int mPosClicked = -1;
    private CallBackReasonItem mCallBack;
    private Context mContext;
    private MyViewHolder myViewHolder;


    public ReasonOptionAdapter(Context context, List<CancelReasonObject> dataItemList, CallBackReasonItem callBackReasonItem) {
        this.mListData = dataItemList;
        this.mContext = context;
        this.mCallBack = callBackReasonItem;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_radio_button_reason, parent, false);
        return new MyViewHolder(v, mCallBack);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CancelReasonObject reasonsObject = mListData.get(position);
        // Checks only the row matching the stored position, clearing any check left on a recycled
        // holder.
        holder.mRadioButtonReason.setChecked((position == mPosClicked));
        holder.mRadioButtonReason.setText(reasonsObject.getReason());
        // The note field is hidden by default and reopened below only for the checked row.
        holder.mEditTextReasons.setVisibility(View.GONE);
        addReasonNote(holder, position);
        myViewHolder = holder;
    }

    private void addReasonNote(MyViewHolder holder, int position) {
        // The includeText flag is a string compared to "true", ignoring case. Clearing the text
        // here fires the holder's text watcher, so the callback receives an empty note each time
        // the checked row is rebound.
        if (holder.mRadioButtonReason.isChecked() && mListData.get(position).getIncludeText().equalsIgnoreCase("true")) {
            holder.mEditTextReasons.setVisibility(View.VISIBLE);
            holder.mEditTextReasons.setError(null);
            holder.mEditTextReasons.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public void setValidationToEditText() {
    }


    //Our interface that we will be using to notify the value and initialise it
    //whoever implements it must change the functionality
    public interface CallBackReasonItem {
        // Method that notifies the activity that the radio button has been changed for the Reasons
        void onRadioButtonChangedReason(int pos, CancelReasonObject itemReason);


        void onAddReasonTextNote(String reasonTextNote);

    }

    // The MyViewHolder class that extends the recyclerView.ViewHolder and perfoms the onClicks on the rows
    class MyViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        private RadioButton mRadioButtonReason;
        private EditText mEditTextReasons;
        CallBackReasonItem mCallBack;

        MyViewHolder(View itemView, CallBackReasonItem callBackReasonItem) {
            super(itemView);
            mCallBack = callBackReasonItem;

            mRadioButtonReason = (RadioButton) itemView.findViewById(R.id.radio_item);
            mEditTextReasons = (EditText) itemView.findViewById(R.id.edit_text_add_reasons_note);
                   View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and notifying every row makes binding uncheck all other
                    // rows, which keeps a single choice across the list.
                    mPosClicked = getAdapterPosition();
                    notifyItemRangeChanged(0, mListData.size());

                    // The field is shown right away for the tapped row; the rebind requested above
                    // shows it again and clears its text.
                    if (mRadioButtonReason.isChecked() && mListData.get(getAdapterPosition()).getIncludeText().equalsIgnoreCase("true")) {
                        mEditTextReasons.setVisibility(View.VISIBLE);
                        mEditTextReasons.setError(null);
                    }
                    // The host learns of the choice only after the adapter state is updated.
                    mCallBack.onRadioButtonChangedReason(getAdapterPosition(), mListData.get(getAdapterPosition()));

                }
            };
            mRadioButtonReason.setOnClickListener(clickListener);
            mEditTextReasons.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Forwards the whole current text on each change, so the host always holds the latest
            // note.
            mCallBack.onAddReasonTextNote(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
