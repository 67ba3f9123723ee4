/*
 * Dialog showing refund policy text under a title, with an optional image. onCreate only binds the
 * views, and the content is filled in onStart, so it is reapplied each time the dialog is shown.
 * Nothing is filled when the policy text is null or empty, including the title and the image.
 */
package com.brirorel.android.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

public class RefundPolicyDialog extends AlertDialog {

    private String mRefundPolicy;
    private TextView mRefundDetail;
    private TextView mRefundTitle;
    private String mTitle;
    public Context mContext;
    private String descImage;

    public RefundPolicyDialog(Context context, String refundPolicyText, String title, String descImage) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        mContext = context;
        mRefundPolicy = refundPolicyText;
        mTitle = title;
        this.descImage = descImage;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialog_refund_policy);
        // Full width, with the height fitted to the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mRefundDetail = (TextView) findViewById(R.id.tv_refund_policy);
        mRefundTitle = (TextView) findViewById(R.id.tv_refund_police_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializeDialog();
    }

    private void initializeDialog() {
        if (!TextUtils.isEmpty(mRefundPolicy)) {
            // Joining the parsed HTML with a String keeps only its plain text, so "<b>No
            // refunds</b>" becomes "- No refunds".
            String mResult = "- " + Html.fromHtml(mRefundPolicy);
            mRefundDetail.setText(mResult);
            mRefundTitle.setText(mTitle);
            final ImageView img = (ImageView) findViewById(R.id.img);
            // A null image name hides the view. Any other value, even an empty one, shows the view
            // and loads an image.
            if (descImage == null) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                ViewTreeObserver vto = img.getViewTreeObserver();
                // Waits for measurement so that the URL carries the real pixel size. The listener
                // removes itself, so each start loads the image once. The URL is the stored
                // prefix, then the size segment, then the image name, then ".jpg".
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        img.getViewTreeObserver().removeOnPreDrawListener(this);
                        int finalHeight = img.getMeasuredHeight();
                        int finalWidth = img.getMeasuredWidth();

                        ImageManager.loadImg(mContext, PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") +
                                        ImageManager.urlPrefix(finalWidth, finalHeight) + descImage + ".jpg", img, R.drawable.wide_placeholder, finalWidth, finalHeight
                        );
                        return true;
                    }
                });
            }

        }
    }

}
