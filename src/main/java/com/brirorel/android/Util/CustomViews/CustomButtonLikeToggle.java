/*
 * A yes/no choice drawn as two buttons under a title, inflated from a layout into this
 * RelativeLayout. A tap or a call to setEnableBtnYes or setEnableBtnNo sets the two Boolean flags
 * to opposite values, then handleClickOneItem restyles the buttons and reports the choice. The
 * chosen button gets white text on the primary color and the other gets gray text on a bordered
 * drawable. The registered callback then receives the localized yes/no string, the current title
 * and true or false.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;

public class CustomButtonLikeToggle extends RelativeLayout implements  View.OnClickListener{

    private TextView mTitle ;
    private Button mBtnYes, mBtnNo ;
    /**
     * Both flags start null, meaning no choice yet; every selection path sets both before
     * handleClickOneItem unboxes them.
     */
    private Boolean isButtonClickYes =null;
    private Boolean isButtonClickNo =null;
    private CallBackButtonLikeToggle mCallBack;

    public CustomButtonLikeToggle(Context context) {
        super(context);
        inflate(context);
    }

    public CustomButtonLikeToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public CustomButtonLikeToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }


    /**
     * All three constructors run this, so the title, both buttons and their click listeners exist
     * before any public setter is used.
     */
    private void inflate(Context context) {
        inflate(context, R.layout.layout_custom_btn_like_toggle , this);

        mTitle = (TextView) findViewById(R.id.tv_title_custom_toggle) ;
        mBtnYes = (Button) findViewById(R.id.btn_custom_toggle_click_yes) ;
        mBtnNo = (Button) findViewById(R.id.btn_custom_toggle_click_no) ;

        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
    }

    public interface CallBackButtonLikeToggle {
        /**
         * answer is the localized yes or no string, name is the title text at that moment, and
         * selected is true only for yes.
         */
        void onCallBackButtonLikeToggle(String answer,String name, Boolean selected);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Behaves like a tap on yes: it restyles the buttons and also fires the callback, so setting
     * an initial value notifies the listener too.
     */
    public void setEnableBtnYes(){
        isButtonClickYes =true;
        isButtonClickNo =false;
        handleClickOneItem();
    }

    public void setEnableBtnNo(){
        isButtonClickNo =true;
        isButtonClickYes =false;
        handleClickOneItem();
    }

    public String getTitle(){
        return mTitle.getText().toString();
    }

    private void setClickBtnEnable(Button button){
         button.setTextColor(Color.WHITE);
         button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    private void setClickBtnDisable(Button button){
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_200));
        button.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.gradianet_border_balck));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_custom_toggle_click_yes:
                isButtonClickYes =true;
                isButtonClickNo =false;
                handleClickOneItem();
                break;
            case R.id.btn_custom_toggle_click_no:
                isButtonClickNo =true;
                isButtonClickYes =false;
                handleClickOneItem();
                break;
        }
    }

    /**
     * Yes is checked first, but the flags are always set opposite, so only one branch runs. For
     * example, a tap on no gives yes=false and no=true, so the no button turns primary and the
     * callback gets (no string, title, false).
     */
    private void handleClickOneItem(){
        if (isButtonClickYes) {
            setClickBtnEnable(mBtnYes);
            setClickBtnDisable(mBtnNo);
            mCallBack.onCallBackButtonLikeToggle(getContext().getString(R.string.yes),getTitle(),true);
        }else if (isButtonClickNo) {
            setClickBtnEnable(mBtnNo);
            setClickBtnDisable(mBtnYes);
            mCallBack.onCallBackButtonLikeToggle(getContext().getString(R.string.no), getTitle(), false);
        }
    }

    /**
     * Must be set before any tap or setEnableBtn call, because handleClickOneItem calls the
     * callback unconditionally.
     */
    public void setCallBackButtonLikeToggle(CallBackButtonLikeToggle call){
        this.mCallBack=call;
    }
}
