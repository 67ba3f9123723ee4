package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.Map;

/**
 * The search box. Its suggestions come from a SimpleAdapter whose rows are maps (see
 * SearchManager), so a picked row is written into the box as its "titleTxt" value. Typing and the
 * keyboard's back key are reported to the callback.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private callBackSearchBarAutoComplete mCallBackSearchBar;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCallBackSearchBar != null) {
                    mCallBackSearchBar.onSearchBarInputCharacters(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setCallBackSearchBar(callBackSearchBarAutoComplete callBackSearchBar) {
        this.mCallBackSearchBar = callBackSearchBar;
    }

    /**
     * A suggestion row is a map; its "titleTxt" is the text put into the box.
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof Map) {
            Object title = ((Map<?, ?>) selectedItem).get("titleTxt");
            return title != null ? title.toString() : "";
        }
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * The back key that closes the keyboard is reported before the box handles it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mCallBackSearchBar != null) {
            mCallBackSearchBar.onSearchBarBackPressFromKeyBoard();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface callBackSearchBarAutoComplete {
        /**
         * The box's whole text after each change.
         */
        void onSearchBarInputCharacters(String text);

        void onSearchBarBackPressFromKeyBoard();
    }
}
