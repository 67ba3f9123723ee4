package com.brirorel.android.activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Base of screens that react to the soft keyboard. After setContentView a subclass calls
 * attachKeyboardListeners(); onShowKeyboard(height) and onHideKeyboard() then run each time the
 * keyboard opens or closes. mContext is this activity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A window shrunk by more than this (in dp) counts as covered by the keyboard; smaller
     * changes are the status or navigation bar.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 150;

    protected Context mContext;

    private View mRootView;
    private boolean mKeyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Watches the content view's layouts and compares the visible part of the window with the
     * whole root view.
     */
    protected void attachKeyboardListeners() {
        if (mKeyboardLayoutListener != null) {
            return;
        }
        mRootView = findViewById(android.R.id.content);
        if (mRootView == null) {
            return;
        }
        final int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KEYBOARD_MIN_HEIGHT_DP, getResources().getDisplayMetrics());
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = mRootView.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > minHeight) {
                    if (!mKeyboardShown) {
                        mKeyboardShown = true;
                        onShowKeyboard(keyboardHeight);
                    }
                } else if (mKeyboardShown) {
                    mKeyboardShown = false;
                    onHideKeyboard();
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    /**
     * The keyboard opened; keyboardHeight is the part of the window it covers, in pixels.
     */
    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKeyboardLayoutListener != null && mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
            mKeyboardLayoutListener = null;
        }
    }
}
