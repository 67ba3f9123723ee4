/*
 * Binds a list of lounge sections into selectable cards, each showing the section name, an
 * optional minimum-spend choice and an info link, and reports taps and spend choices through
 * CallBack. onBindViewHolder runs the work for each row in a fixed order: title colour, then the
 * spend widget, then card styling, then restoring the preselected spend. The section and spend
 * passed to the constructor mark the initial selection, while mPosClicked records the last row
 * tapped. When an open section has a single spend option, that option is reported to the callback
 * during binding; sections with several options report through the spinner listener this adapter
 * implements.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;

import java.util.ArrayList;
import java.util.List;

public class SelectLoungesAdapter extends RecyclerView.Adapter<SelectLoungesAdapter.MyViewHolder> implements AdapterView.OnItemSelectedListener {
    /**
     * Adapter position of the most recent tap, set in MyViewHolder.onClick before the callback
     * runs.
     */
    private int mCurrentPos;
    /**
     * Last row clicked. It stays -1 until a row tap or setSelectedSection sets it, and
     * getPreviousPositionClicked returns it.
     */
    private int mPosClicked = -1;
    protected Context mContext;
    private List<Section> mAreaSections;
    private CallBack mCallBack;
    /**
     * The initially selected section is matched by id and the initially selected spend by value.
     * Either may be null, and then no spinner preselection happens.
     */
    private Section mSelectedSection;
    private MinSpent mSelectedMinSpend;


    public SelectLoungesAdapter(Context context, List<Section> areaSections, Section selectedSection, MinSpent selectedMinSpend, CallBack callBack) {
        this.mContext = context;
        this.mAreaSections = areaSections;
        this.mCallBack = callBack;
        this.mSelectedSection = selectedSection;
        this.mSelectedMinSpend = selectedMinSpend;
        getSelectedItemPosition();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_select_lounges, parent, false);
        return new MyViewHolder(itemView, mCallBack);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Section section = mAreaSections.get(position);
        holder.mTitle.setText(section.getName());
        // Reset to black first because a recycled holder may still carry white or section-coloured
        // text from an earlier row.
        holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black_text));
        // An unparseable colour code is blanked here by setAreaSectionColor, so setDesignCardView
        // later takes the no-colour branch instead of passing that code to Color.parseColor, which
        // throws on invalid input.
        if (!TextUtils.isEmpty(section.getColorCode())) {
            setAreaSectionColor(holder, section);
        }
        List<MinSpent> spentList = section.getMinSpendOptions();
        setSpinnerAdapter(holder, spentList);
        setDesignCardView(holder, section);
        // Runs last so the spinner already has this section's adapter when the saved selection is
        // applied.
        setSelectedMinSpend(holder, section);
    }

    /**
     * Restores the preselected spend only on the row whose section id equals mSelectedSection's
     * id, and the first option whose value equals mSelectedMinSpend's value wins. For example,
     * options valued 100, 200 and 300 with a saved 200 select index 1; if nothing matches, the
     * spinner stays where it was.
     */
    private void setSelectedMinSpend(MyViewHolder holder, Section section) {
        if (mSelectedSection != null && mSelectedSection.getId().equals(section.getId()) && mSelectedMinSpend != null && section.getMinSpendOptions() != null && section.getMinSpendOptions().size() > 0) {
            for (int item = 0; item < section.getMinSpendOptions().size(); item++) {
                if (mSelectedMinSpend.getValue().equals(section.getMinSpendOptions().get(item).getValue())) {
                    holder.mSpinner.setSelection(item);
                    break;
                }
            }
        }
    }

    /**
     * Applies only below API 21, where it swaps the card background drawable:
     * gradianet_border_balck for closed sections (showBackground true) and gradianet_border_white
     * for open ones. On API 21 and above it does nothing.
     */
    private void checkAndroidVersion(MyViewHolder holder, boolean showBackground) {
        if (Build.VERSION.SDK_INT < 21) {
            if (showBackground) {
                holder.mCardView.setBackgroundResource(R.drawable.gradianet_border_balck);
            } else {
                holder.mCardView.setBackgroundResource(R.drawable.gradianet_border_white);
            }
        }
    }

    /**
     * Chooses by option count. A null list hides the whole spend area, and exactly one option
     * shows as fixed text; for example, value 500 and currency X give "<minimum spend text> : 500
     * X" with the spinner hidden. Any other size, including an empty list, gives the spinner a
     * fresh adapter.
     */
    private void setSpinnerAdapter(MyViewHolder holder, List<MinSpent> spentList) {
        if (spentList == null) {
            holder.mFrameLayout.setVisibility(View.GONE);
        } else if (spentList.size() == 1) {
            holder.mFrameLayout.setVisibility(View.VISIBLE);
            holder.mMinSpendDirect.setVisibility(View.VISIBLE);
            String fullText = mContext.getString(R.string.text_minimum_spend) + " : " + spentList.get(0).getValue() + " " + spentList.get(0).getCurrency();
            holder.mMinSpendDirect.setText(fullText);
            holder.mSpinner.setVisibility(View.GONE);
            // The listener is detached before setSelection so the hidden spinner cannot report
            // this selection. For open sections, the single option is reported from
            // setDesignCardView instead.
            holder.mSpinner.setOnItemSelectedListener(null);
            holder.mSpinner.setSelection(0, true);
        } else {
            holder.mFrameLayout.setVisibility(View.VISIBLE);
            holder.mMinSpendDirect.setVisibility(View.GONE);
            holder.mSpinner.setVisibility(View.VISIBLE);
            // The cast requires the section to supply an ArrayList; any other List implementation
            // fails here with a ClassCastException.
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext, R.layout.custom_spinner_adapter, (ArrayList) spentList, true);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.mSpinner.setAdapter(adapter);
            // The adapter itself listens, so each pick arrives in onItemSelected and is forwarded
            // to the callback.
            holder.mSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * An open section shows the info link when it has a description or a description image. It
     * then gets either a neutral grey style, when there is no colour code, or the section colour
     * as the card background with white text. A closed section is shown on white with both the
     * spend area and the info link hidden.
     */
    private void setDesignCardView(MyViewHolder holder, Section section) {
        if (section.isOpen()) {
            if (section.getDesc() != null || section.getDescImg() != null) {
                holder.mLoungeInfo.setVisibility(View.VISIBLE);
            } else {
                holder.mLoungeInfo.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(section.getColorCode()) || section.getColorCode().equals("")) {
                holder.mLoungeInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_question_mark_gray, 0);
                holder.mLoungeInfo.setTextColor(ContextCompat.getColor(this.mContext, R.color.black_text));
                holder.mMinSpendDirect.setBackgroundColor(Color.TRANSPARENT);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.gray_23));
                holder.mFrameLayout.setBackgroundResource(R.drawable.gradianet_border_balck);
            } else {
                // Depends on onBindViewHolder having already blanked any code that failed to
                // parse.
                holder.itemView.setBackgroundColor(Color.parseColor(section.getColorCode()));
                holder.mMinSpendDirect.setBackgroundColor(Color.parseColor(section.getColorCode()));
                holder.mTitle.setTextColor(Color.WHITE);
                holder.mLoungeInfo.setTextColor(Color.WHITE);
                holder.mFrameLayout.setBackgroundColor(Color.WHITE);
            }
            // A single option needs no user choice, so it is reported as chosen at bind time with
            // a null view and isFirstSelected set to true. This repeats every time the row is
            // rebound.
            if (section.getMinSpendOptions() != null && !section.getMinSpendOptions().isEmpty() && section.getMinSpendOptions().size() == 1) {
                mCallBack.onItemSpinnerSelected(null, 0, section.getMinSpendOptions().get(0), true);
            }
            checkAndroidVersion(holder, false);
        } else {
            if (!TextUtils.isEmpty(section.getColorCode())) {
                setAreaSectionColor(holder, section);
            }
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.mFrameLayout.setVisibility(View.GONE);
            holder.mLoungeInfo.setVisibility(View.GONE);
            checkAndroidVersion(holder, true);
        }
    }

    /**
     * Tints the title with the section colour. If parsing fails, the section's code is cleared to
     * an empty string; this changes the shared Section object, so later binds treat the section as
     * uncoloured.
     */
    private void setAreaSectionColor(MyViewHolder holder, Section section) {
        try {
            holder.mTitle.setTextColor(Color.parseColor(section.getColorCode()));
        } catch (Exception e) {
            section.setColorCode("");
        }
    }

    public int getPreviousPositionClicked() {
        return mPosClicked;
    }


    public Section getItem(int pos) {
        return mAreaSections.get(pos);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // isFirstSelected is true only for index 0, so the callback can treat the spinner's first
        // entry differently.
        MinSpent minSpent = (MinSpent) parent.getItemAtPosition(position);
        mCallBack.onItemSpinnerSelected(parent, position, minSpent, position == 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the index of the first section whose id equals mSelectedSection's id. It returns 0
     * when nothing is preselected or no id matches, so 0 can mean either no match or a match in
     * the first row.
     */
    public int getSelectedItemPosition() {
        int position = 0;
        if (mSelectedSection != null) {
            for (int pos = 0; pos < mAreaSections.size(); pos++) {
                if (mSelectedSection.getId().equals(mAreaSections.get(pos).getId())) {
                    position = pos;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Selects a row from code. It fires the same onItemClicked callback as a tap and records pos
     * as the last clicked position, without rebinding any rows.
     */
    public void setSelectedSection(int pos, Section item) {
        mCallBack.onItemClicked(pos, item);
        mPosClicked = pos;
    }

    @Override
    public int getItemCount() {
        return mAreaSections.size();
    }

    /**
     * Holds the views of one card. Both the whole row and the info text are click targets, and
     * both route through onClick.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CallBack mCallback;
        private LinearLayout mCardView;
        private TextView mTitle, mLoungeInfo, mMinSpendDirect;
        private Spinner mSpinner;
        private FrameLayout mFrameLayout;

        MyViewHolder(View view, CallBack callBack) {
            super(view);
            mCallback = callBack;
            mCardView = (LinearLayout) view.findViewById(R.id.cardView_select_lounges);
            mTitle = (TextView) view.findViewById(R.id.tv_title_lounges);
            mLoungeInfo = (TextView) view.findViewById(R.id.tv_title_description);
            mMinSpendDirect = (TextView) view.findViewById(R.id.tv_min_spend_direct);
            mSpinner = (Spinner) view.findViewById(R.id.spinner_min_spend);
            mFrameLayout = (FrameLayout) view.findViewById(R.id.fl_show_spinner);
            view.setOnClickListener(this);
            mLoungeInfo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind time, because the
            // holder may have been rebound to a different row since.
            mCurrentPos = getAdapterPosition();
            Section areaSection = mAreaSections.get(getAdapterPosition());
            // A tap on the info text goes only to onDescriptionClicked and leaves mPosClicked
            // unchanged; any other tap counts as a row selection.
            switch (v.getId()) {
                case R.id.tv_title_description:
                    mCallback.onDescriptionClicked(mCurrentPos, areaSection);
                    break;
                default:
                    mCallback.onItemClicked(mCurrentPos, areaSection);
                    mPosClicked = getAdapterPosition();
                    break;
            }
        }
    }

    /**
     * Implemented by the host screen. onItemSpinnerSelected receives a null adapterView when a
     * single option is reported during binding.
     */
    public interface CallBack {
        void onItemClicked(int position, Section item);

        void onItemSpinnerSelected(AdapterView<?> adapterView, int position, MinSpent minSpent, boolean isFirstSelected);

        void onDescriptionClicked(int position, Section item);
    }
}
