/*
 * A filter summary bar that reads the saved place filters through PlacesFiltersManager when it is
 * built. The clear icon is shown when a filter is active, and an HTML-styled summary is shown when
 * any of four filter groups holds a value. A tap on the summary or on the clear icon goes to the
 * registered callback. Clearing hides the summary here before the callback is told.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.manager.PlacesFiltersManager;

public class CustomFilterFlag extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mContentFilterTag;
    private ImageView mImgClearFilters;
    private TextView mTvFilterTag;
    private CallBackFilterTag mCallBack;

    public CustomFilterFlag(Context context) {
        super(context);
        inflate(context);
        // setView has to run after inflate because it uses the views that inflate looks up.
        setView(context);
    }

    public CustomFilterFlag(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        setView(context);
    }

    public CustomFilterFlag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        setView(context);
    }

    private void inflate(Context context) {
        inflate(context, R.layout.layout_custom_filter_flag, this);
        mImgClearFilters =(ImageView) findViewById(R.id.img_clear_all_filter);
        mContentFilterTag = (RelativeLayout) findViewById(R.id.rl_content_filter_tag);
        mTvFilterTag = (TextView) findViewById(R.id.tv_filter_tag);

        mImgClearFilters.setOnClickListener(this);
        mContentFilterTag.setOnClickListener(this);
    }

    /**
     * Public so a caller can refresh the bar after filters change. This method only ever makes the
     * clear icon visible, so its hidden state comes from the layout.
     */
    public void setView(Context context){
        if (PlacesFiltersManager.hasActiveFilter(context)){
            mImgClearFilters.setVisibility(View.VISIBLE);
        }

        // The summary is hidden only when all four groups are empty; a value in any one of them
        // shows it.
        if (PlacesFiltersManager.isEmptyFilter(context, "PREF_FILTER_NEIBORHOOD") && PlacesFiltersManager.isEmptyFilter(context, "PREF_FILTER_CUISINE")
                && PlacesFiltersManager.isEmptyFilter(context, "PREF_FILTER_FEATURES") && PlacesFiltersManager.isEmptyFilter(context, "PREF_FILTER_STYLES")) {
            mContentFilterTag.setVisibility(View.GONE);
        }else{
            mContentFilterTag.setVisibility(View.VISIBLE);
            String styledFilter = PlacesFiltersManager.getFilterString(context);
            mTvFilterTag.setText(Html.fromHtml(styledFilter));
        }


    }

    public interface CallBackFilterTag {
        void onClickContentFilterTag();
        void onClearAllFilter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_clear_all_filter:
                // Hidden first so the bar empties at once, whatever the callback does; the clear
                // icon itself stays visible.
                mContentFilterTag.setVisibility(View.GONE);
                mCallBack.onClearAllFilter();
                break;
            case R.id.rl_content_filter_tag:
                mCallBack.onClickContentFilterTag();
                break;
        }
    }

    /**
     * Must be set before the first tap, since onClick calls it without checking.
     */
    public void setCallBack(CallBackFilterTag call){
        this.mCallBack=call;
    }
}
