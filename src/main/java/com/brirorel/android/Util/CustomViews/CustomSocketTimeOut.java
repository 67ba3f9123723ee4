/*
 * Panel for timed-out requests. It inflates layout_custom_socket_timeout, hides its main content
 * until setEnableMainLayout shows it, and wraps a SwipeRefreshLayout whose spinner is red by
 * default. Try again taps and the start and stop of a swipe refresh are forwarded to an optional
 * CallBackSocketTimeOut set through setCallBackSocketTimeOut. Other setters change the logo (from
 * a path, a Drawable or a vector resource), the description text and the refresh colours.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.interfaces.CallBackSocketTimeOut;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

public class CustomSocketTimeOut extends RelativeLayout implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout mLinearLayoutRoot;
    private ImageView mImgLogo;
    private TextView mDescription;
    private Button mBtnTryAgain;
    private Context mContext;
    private CallBackSocketTimeOut mCallBackSocketTimeOut;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public CustomSocketTimeOut(Context context) {
        super(context);
        inflate(context);
    }

    public CustomSocketTimeOut(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    /**
     * Keeps the context for image loading, binds the children, and registers this view as both the
     * button's click listener and the refresh listener. The main content starts GONE.
     */
    private void inflate(Context context) {
        mContext = context;
        inflate(context, R.layout.layout_custom_socket_timeout, this);
        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.ly_main_content_socket);
        mImgLogo = (ImageView) findViewById(R.id.img_logo_socket_timeout);
        mDescription = (TextView) findViewById(R.id.tv_desc_socket_timeout);
        mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLinearLayoutRoot.setVisibility(View.GONE);
        mBtnTryAgain.setOnClickListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE; getStatusMainLayout reads it
     * back.
     */
    public void setEnableMainLayout(int status) {
        mLinearLayoutRoot.setVisibility(status);
    }

    public int getStatusMainLayout() {
        return mLinearLayoutRoot.getVisibility();
    }

    /**
     * Prepends the PREF_IMAGES_PREFIX preference to the path and passes the result to ImageManager
     * together with R.drawable.icon_wrong.
     */
    public void setLogoUsingPicasso(String pathImage) {
        ImageManager.loadImg(mContext, PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") +
                pathImage, mImgLogo, R.drawable.icon_wrong);
    }

    /**
     * The drawable becomes the logo's background, whereas the resource overload sets the image
     * itself.
     */
    public void setLogoUsingDrawable(Drawable drawable) {
        mImgLogo.setBackground(drawable);
    }

    /**
     * Builds a vector drawable from the resource and wraps it with DrawableCompat for tint
     * support. If anything throws, the current logo is left in place.
     */
    public void setLogoUsingDrawable(Context context, int drawable) {
        VectorDrawableCompat vectorDrawableCompat;
        try {
            vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                    drawable, null);
            Drawable wrapDrawable = DrawableCompat.wrap(vectorDrawableCompat);
            mImgLogo.setImageDrawable(wrapDrawable);
        } catch (Exception e) {
            e.getCause();
        }
    }

    /**
     * Null or empty text keeps the previous description.
     */
    public void setTextDescription(String textDescription) {
        if (!TextUtils.isEmpty(textDescription))
            mDescription.setText(textDescription);
    }

    public String getDescription() {
        return mDescription.getText().toString();
    }

    public void setCallBackSocketTimeOut(CallBackSocketTimeOut callBackSocketTimeOut) {
        mCallBackSocketTimeOut = callBackSocketTimeOut;
    }

    public void setCustomColorIntSwipeRefresh(@ColorInt int... colors) {
        mSwipeRefreshLayout.setColorSchemeColors(colors);
    }

    public void setCustomColorResSwipeRefresh(@ColorRes int... colors) {
        mSwipeRefreshLayout.setColorSchemeResources(colors);
    }

    public void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        mSwipeRefreshLayout.setEnabled(enableSwipeRefresh);
    }

    /**
     * Only the Try again button is handled, and without a callback the tap does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_try_again:
                if (mCallBackSocketTimeOut != null)
                    mCallBackSocketTimeOut.onClickTryAgainIfSocketTimeOut();
                break;
        }
    }

    /**
     * Stops the spinner and notifies the callback, but only when a callback is set; without one
     * the spinner keeps running.
     */
    public void setStopSwipeRefresh(){
        if (mCallBackSocketTimeOut != null){
            mSwipeRefreshLayout.setRefreshing(false);
            mCallBackSocketTimeOut.onStopSwipeRefresh();
        }
    }

    /**
     * SwipeRefreshLayout calls this on a pull. With a callback set, it keeps the spinner on and
     * calls onStartSwipeRefresh, and setStopSwipeRefresh later ends the refresh.
     */
    @Override
    public void onRefresh() {
        if (mCallBackSocketTimeOut != null){
            mSwipeRefreshLayout.setRefreshing(true);
            mCallBackSocketTimeOut.onStartSwipeRefresh();
        }
    }
}
