/*
 * A labeled field: a title TextView above a value TextView, inflated from a layout into this
 * LinearLayout. Most setters pass text, size, padding, hint color or visibility straight to one of
 * those two views. An integer tag identifies the field. Once setClickListener has been called, a
 * tap on the value view hands that tag to the registered callback, so one listener can tell
 * several fields apart.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorel.android.R;

public class CustomFieldWithTextView extends LinearLayout {

    /**
     * Caller-chosen identifier, 0 until setmTag is called.
     */
    private int mTag ;
    private TextView mTitle , mOptionItemSelected ;
    private CallBackCustomFieldWithTextView mCallBackCustomTextView ;

    public CustomFieldWithTextView(Context context) {
        super(context);
        inflate(context);
    }

    public CustomFieldWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public CustomFieldWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        inflate(context, R.layout.layout_custom_text_view, this);

        mTitle = (TextView) findViewById(R.id.tv_title_option);
        mOptionItemSelected = (TextView) findViewById(R.id.tv_option_item_selected);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Returns the given string as is; the title view is not read.
     */
    public String getTitle(String title){
        return title;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisibleTitle(int visible){
        mTitle.setVisibility(visible);
    }

    public void setTextOptionItemSelected(String optionItemSelected){
        mOptionItemSelected.setText(optionItemSelected);
    }

    /**
     * The string is parsed as HTML first, so tags become styled spans, and bufferType sets the
     * kind of buffer the TextView keeps.
     */
    public void setTextOptionItemSelected(String optionItemSelected, TextView.BufferType bufferType){
        mOptionItemSelected.setText(Html.fromHtml(optionItemSelected), bufferType);
    }

    public void setTextOptionItemSelected(Spanned spanned){
        mOptionItemSelected.setText(spanned);
    }

    public void setTextSizeOptionItem(float value){
        mOptionItemSelected.setTextSize(value);
    }

    public void setHintTextColor(int hintTextColor){
        mOptionItemSelected.setHintTextColor(hintTextColor);
    }

    public void setPaddingOptionItem(int left, int top, int right, int bottom){
        mOptionItemSelected.setPadding(left, top, right, bottom);
    }

    public void setVisibleDescriptionItem(int visible){
        mOptionItemSelected.setVisibility(visible);
    }

    /**
     * Taps do nothing until this is called. Both the callback and the tag are read at click time,
     * so later setmTag calls take effect, but a callback must be set before the first tap.
     */
    public void setClickListener(){
        mOptionItemSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBackCustomTextView.onItemClickCustomFieldWithText(getmTag());
            }
        });
    }

    public interface CallBackCustomFieldWithTextView{
        void onItemClickCustomFieldWithText(int tag);
    }

    public void setCallBackCustomTextView(CallBackCustomFieldWithTextView callBackCustomTextView){
        this.mCallBackCustomTextView=callBackCustomTextView;
    }

    public int getmTag() {
        return mTag;
    }

    public void setmTag(int mTag) {
        this.mTag = mTag;
    }
}
