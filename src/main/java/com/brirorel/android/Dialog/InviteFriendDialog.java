/*
 * Full-screen invitation card for a Visit that can be shared as an image. onCreate binds the views
 * and fills them from the visit. Tapping share only notifies the registered CallBackClickInvite,
 * while showInviteFriend does the sharing work: it hides the controls, screenshots the window to a
 * JPEG, opens a share chooser, closes the dialog and, if enabled, sets
 * SuccessActivity.isPopUpShow. sendDetails and setupFacebookShareIntent are alternate share paths
 * that need an Activity context.
 */
package com.brirorel.android.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.SuccessActivity;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.manager.ImageManager;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.DateTime;

public class InviteFriendDialog extends Dialog implements View.OnClickListener {
    private TextView mGuestName;
    private TextView mRestaurantsName;
    private TextView mDate;
    private TextView mTime;
    private TextView mCover;
    private TextView mPromotionName;
    private ImageView mRestaurantsImage;
    private TextView mRefCode;
    private ImageView closeImg;
    private Button btnShareData;
    private Visit mVisit;
    /**
     * mSetTime, mSetDate and mSetRestaurantsName are kept as fields because the share text is
     * built from them after initializeSelection. They stay null until it runs with a non-null
     * visit.
     */
    protected String mSetTime;
    protected String mSetDate;
    private LinearLayout mLayoutButtons;
    public Context mContext;
    private LinearLayout mLayoutShowPromotionName;
    /**
     * When true, closing the dialog or finishing a share raises SuccessActivity.isPopUpShow. It is
     * false by default and set through setPopUpShow.
     */
    private boolean isPopUpShow;
    private CallBackClickInvite mCallBackClickInvite;

    public InviteFriendDialog(Context context, Visit visit) {
        super(context, android.R.style.Theme_Light);
        mContext = context;
        mVisit = visit;
    }

    protected String mSetRestaurantsName;

    private File mAlbumStorageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_guest);
        setTitle("Share ...");
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayoutButtons = (LinearLayout) findViewById(R.id.ly_view_button);
        mGuestName = (TextView) findViewById(R.id.tv_user_name);
        mRestaurantsName = (TextView) findViewById(R.id.tv_restaurant_name);
        mDate = (TextView) findViewById(R.id.tv_set_date);
        mTime = (TextView) findViewById(R.id.tv_set_time);
        mCover = (TextView) findViewById(R.id.tv_set_covers);
        mRefCode = (TextView) findViewById(R.id.tv_ref_code);
        mPromotionName = (TextView) findViewById(R.id.tv_promotion_name);
        mRestaurantsImage = (ImageView) findViewById(R.id.img_restaurant_background);
        closeImg = (ImageView) findViewById(R.id.closeImg);
        btnShareData = (Button) findViewById(R.id.btn_share);
        mLayoutShowPromotionName = (LinearLayout) findViewById(R.id.ly_promotion_view);
        closeImg.setOnClickListener(this);
        btnShareData.setOnClickListener(this);
        initializeSelection(mVisit);
    }

    /**
     * A null visit leaves every view at its layout default. For example, covers 4 and code AB1
     * give "4 People" and "Ref. code #AB1". The time goes through DateTimeUtil's local conversion,
     * while the date is formatted straight from the parsed arrival.
     */
    public void initializeSelection(final Visit visit) {

        if (visit != null) {
            String mSetCovers;
            String mSetRefCode;
            String mSetGuestName;
            DateTime arrival = DateTimeUtil.getDateTime(visit.getArrival());
            mSetTime = DateTimeUtil.getLocalDateOfDateTime(arrival, DateTimeUtil.timeViewFormat);
            mSetDate = arrival.toString(DateTimeUtil.dateViewFormat);
            mSetCovers = visit.getCovers() + " People";
            mSetRefCode = "Ref. code #" + visit.getCode();
            mSetGuestName = "Join " + visit.getGuestName() + " at";
            mSetRestaurantsName = visit.getPlaceName();
            mDate.setText(mSetDate);
            mTime.setText(mSetTime);
            mCover.setText(mSetCovers);
            mGuestName.setText(mSetGuestName);
            mRestaurantsName.setText(mSetRestaurantsName);
            mRefCode.setText(mSetRefCode);
            // The promotion row is only ever made visible here, never hidden, so with no title it
            // keeps whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(visit.getPromotionTitle())) {
                mLayoutShowPromotionName.setVisibility(View.VISIBLE);
                mPromotionName.setText(visit.getPromotionTitle());
            }

        }
        if (visit != null) {
            // The thumbnail is requested at 71 dp converted to pixels. If dpToPx returns 142, the
            // URL ends in crop/142x142/webp// followed by the image URL.
            int widthImg = UIUtils.dpToPx(mContext, 71);
            int heightImg = UIUtils.dpToPx(mContext, 71);
            String urlImg = "https://images.booking.example/crop/" + widthImg + "x" + heightImg + "/webp/"
                    + "/" + visit.getImageUrl();
            ImageManager.loadImg(mContext, urlImg, mRestaurantsImage);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Dismisses first and then raises the rating flag if enabled, so closing without
            // sharing still sets it.
            case R.id.closeImg:
                InviteFriendDialog.this.dismiss();
                showPopUpRate();
                break;

            case R.id.btn_share:
                // Share only reports the tap; without a registered callback nothing happens.
                if (mCallBackClickInvite != null) {
                    mCallBackClickInvite.onClickInvite();
                }
                break;
        }
    }

    /**
     * Controls are hidden before the screenshot so that only the card is captured. The screenshot
     * step also opens the chooser, after which the dialog closes through onBackPressed.
     */
    public void showInviteFriend() {
        mLayoutButtons.setVisibility(View.GONE);
        closeImg.setVisibility(View.GONE);
        btnShareData.setVisibility(View.GONE);
        takeScreenShotActivity(this);
        killActivity();
        showPopUpRate();

    }

    private void showPopUpRate(){
        // Only ever sets the static flag to true; nothing here resets it.
        if(isPopUpShow){
            SuccessActivity.isPopUpShow = true;
        }
    }
    public void setPopUpShow(boolean popUpShow) {
        isPopUpShow = popUpShow;
    }

    /**
     * Draws the dialog's root view from its drawing cache and writes it as share_image.jpg at JPEG
     * quality 100, replacing any earlier file, then opens the share chooser. Any Throwable is
     * printed and swallowed. The result is null if the failure came before the File was built, and
     * otherwise the File even if writing it failed.
     */
    public File takeScreenShotActivity(InviteFriendDialog mInviteFriendDialog) {
        String imageFileName = "";
        File albumF;
        File imageF = null;
        final String dir = "BriroRelScreenShot";
        try {
            imageFileName = "/share_image.jpg";
            albumF = getAlbumStorageDir(mContext, dir);
            View v1 = mInviteFriendDialog.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            imageF = new File(albumF, imageFileName);
            mAlbumStorageName = imageF;
            if (imageF.exists()) {
                imageF.delete();
            }
            FileOutputStream fos = new FileOutputStream(imageF);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            shareImage(imageF, mSetRestaurantsName, mSetDate, mSetTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imageF;
    }

    public File getAlbumStorageDir(Context context, String albumName) {

        // Album directory inside the app-specific external pictures directory.
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the folder already exists, so this log appears on every
        // call after the first; the File is returned either way.
        if (!file.mkdirs()) {
            Log.e("Save File Picture", "Directory not created");
        }
        return file;
    }

    public void shareImage(File i, String mSetRestaurantsName, String mSetDate, String mSetTime) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file:///" + i.toString());
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invitation to " + mSetRestaurantsName);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please join me at " + mSetRestaurantsName + " on " + mSetDate + " at " + mSetTime);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public void sendDetails(File i, String mSetRestaurantsName, String mSetDate, String mSetTime) {
        Uri uri = Uri.parse("file:///" + i.toString());
        // The cast throws ClassCastException unless the dialog was built with an Activity context.
        // The intent carries read and write URI grants and is started directly, with no chooser.
        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) mContext)
                .setText("Please join me at " + mSetRestaurantsName + " on " + mSetDate + " at " + mSetTime)
                .setType("image/jpg")
                .setStream(uri)
                .getIntent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mContext.startActivity(shareIntent);
    }

    public void setupFacebookShareIntent(File imageFile, String mSetRestaurantsName, String mSetDate, String mSetTime) {
        Uri uri = Uri.parse("file:///" + imageFile.toString());
        // The SDK is initialized before the ShareDialog is built, and the local file URI is sent
        // as the link's content URL.
        FacebookSdk.sdkInitialize(mContext);
        ShareDialog shareDialog = new ShareDialog((Activity) mContext);
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle("Please join me")
                .setContentDescription("Please join me at " + mSetRestaurantsName + " on " + mSetDate + " at " + mSetTime)
                .setContentUrl(uri)
                .build();
        shareDialog.show(linkContent);
    }

    private void killActivity() {
        // Dialog.onBackPressed cancels the dialog when it is cancelable; showInviteFriend relies
        // on this to close it.
        onBackPressed();
    }

    /**
     * Implemented by the host to react to the share button, which does nothing else.
     */
    public interface CallBackClickInvite {
        public void onClickInvite();
    }

    public void setCallBackClickInvite(CallBackClickInvite mCallBackClickInvite) {
        this.mCallBackClickInvite = mCallBackClickInvite;
    }
}
