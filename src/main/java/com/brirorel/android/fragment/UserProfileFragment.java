/*
 * Shows and edits the signed-in user's profile: a header with picture, name, loyalty points and a
 * completion bar sits above a two-tab ViewPager. The child fragments in those tabs push field
 * values back through the public setters into one UserProfileData. Most setters then re-run
 * setPercentageToProgressBar, which counts 16 filled items and writes the rounded percentage to
 * the bar, the label and the data object. On save, the personal-info child is validated and a
 * UserProfileManager is built from the data and image path; onLoyaltyPointsUpdate may then show
 * the completion popup. Header values and the picture URL are read from PreferenceManager string
 * keys. mUserProfileData is created in setData during onCreateView, so setters may only be called
 * after the view exists.
 */
package com.brirorel.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomProgressBarWithText;
import com.brirorel.android.Util.ImageChooserUtil;
import com.brirorel.android.Util.ToolTipUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.adapter.UserProfileFragmentAdapter;
import com.brirorel.android.api.objects.Cities;
import com.brirorel.android.api.objects.GenericObject;
import com.brirorel.android.api.objects.UserProfileData;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.classes.BlurBuilder;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.UpdateLoyaltyPoints;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.UserProfileManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tomergoldst.tooltips.ToolTipsManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler, the pager listener, the image-chooser callback, the loyalty-update
 * callback and the permission callback, so each of those flows comes back into this one fragment.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, ImageChooserUtil.ImageChooserUtilCallBack, UpdateLoyaltyPoints, PermissionCallBack {

    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    private ImageChooserUtil mImageChooserUtil;
    /**
     * Path of the most recently chosen or captured picture. It stays null until a picture is
     * picked and is handed to UserProfileManager on save.
     */
    private String imgPath;
    /**
     * Child fragments are appended here on each save and tooltip pass; addToolTipToCompleteProfile
     * reads it by index 0 and 1.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ToolTipsManager mToolTipsManager;
    private CircleImageView mImageProfilePicture;
    private TextView mTvPointsAvailable, mTvCompleteProfilePercentage, mTvPointsCompleteProfile, mTvUserName;
    private Space spaceTooltipForImage;
    private View mViewGeneral;
    protected Context mContext;
    private LinearLayout mLyGoToMyRewards, mLayoutCompleteProgressBar;
    private ImageView mImageBlurEffect, mImagePlusSign;
    private boolean isValMandatoryParameter;
    /**
     * Snapshot of the stored completed-profile flag taken just before a save, so isCompleteProfile
     * can tell a fresh completion from an old one.
     */
    private boolean isAlreadyCompletedProfile;
    private View mViewSizeCollapsed;
    private RelativeLayout mRootLayout;
    /**
     * The one object every child fragment writes into; it is replaced with a new empty instance
     * each time setData runs.
     */
    private UserProfileData mUserProfileData;
    private Tracker    mTracker;
    /**
     * Lookup data from the fragment arguments, handed to the pager adapter; it is null if the
     * argument is missing.
     */
    private UserProfileResponse mUserProfileLookupDate;
    private CustomProgressBarWithText mProgressBar;
    private Button mBtnSaveData;
    private UserProfileFragmentAdapter mAdapter;

    /**
     * Runs before onCreateView, so the work-location city list is ready when setupViewPager hands
     * the lookup data to the adapter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        getExtraData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext is assigned right after inflation because nearly every later step reads
        // preferences or resources through it.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
            mContext = view.getContext ();

        addGoogleAnalytic();

        // The pager must have its adapter before createTabLayout links the tabs to it, or the tabs
        // would have no titles.
        createViewPage(view);

        createTabLayout(view);

        // initView creates mUserProfileData through setData, which must happen before
        // createProgressBar calls setPercentageToProgressBar.
        initView(view);

        createProgressBar();

        onBackPressed(view);

        addPhotoUserProfile();

        // Collapses the header again when the stored percentage is 100 and the profile is already
        // flagged complete.
        hideProgressBarIfCompleteProfile ();

        mViewGeneral = view;

        mToolTipsManager = new ToolTipsManager();

        return view;
    }

    private void addGoogleAnalytic() {
        // Casts the Application to GlobalApplication; the tracker is later used for a screen view
        // and passed to UserProfileManager.
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    }

    /**
     * set tool bar connected with main activity
     */
    private void createToolBar(View view) {
        ((MainActivity)getActivity()).setToolbar();
    }

    /**
     * Reads the lookup response from the arguments and, when it has cities, stores a list of new
     * Cities objects as the work-location cities, separate from the list used for home.
     */
    private void getExtraData() {

        // Any failure, such as a missing argument bundle, is printed and leaves
        // mUserProfileLookupDate as it was, null if nothing was read.
        try {
            // Get data object from arguments
            mUserProfileLookupDate = getArguments().getParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE");

            /**
             * this is region for Work location
             */
            if (mUserProfileLookupDate != null && mUserProfileLookupDate.getResult().getUserProfileLookupData().getCities
                        () != null && mUserProfileLookupDate.getResult().getUserProfileLookupData()
                        .getCities().size() > 0) {

                //for reset cities to work location
                ArrayList<Cities> citiesList = new ArrayList<>();
                Cities citiesNew;
                GenericObject object;
                for (Cities cities : mUserProfileLookupDate.getResult().getUserProfileLookupData().getCities()) {
                    for (GenericObject objectNeighborhoods : cities.getNeighborhoods()) {
                        object = new GenericObject(objectNeighborhoods);
                    }

                    // Each lookup city is wrapped in a newly constructed Cities before being added
                    // to the work-location list.
                    citiesNew = new Cities(cities);
                    citiesList.add(citiesNew);
                }

                // Written back into the same lookup object, which the adapter receives later in
                // setupViewPager.
                mUserProfileLookupDate.getResult().getUserProfileLookupData().setCitiesOfWorkLocation(citiesList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createViewPage(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_user_profile);
        // The adapter is set only when the pager exists in the layout.
        if (mViewPager != null) {
            setupViewPager();
        }
    }

    private void createTabLayout(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs_user_profile);
        // Tab labels come from the titles the adapter was given in setupViewPager.
        mTabLayout.setupWithViewPager (mViewPager);
    }

    private void initView(View view) {
        mImageProfilePicture = (CircleImageView) view.findViewById(R.id.userImg);
        mImagePlusSign = (ImageView) view.findViewById(R.id.imgPlusSign);
        mImageBlurEffect = (ImageView) view.findViewById (R.id.img_blur_effect);
        mLyGoToMyRewards = (LinearLayout) view.findViewById (R.id.ly_content_points_click_on_profile_page);
        mTvPointsAvailable = (TextView) view.findViewById (R.id.tv_points_on_profile_page);
        mTvUserName = (TextView) view.findViewById (R.id.tv_user_name);
        mTvPointsCompleteProfile = (TextView) view.findViewById (R.id.tv_complete_profile_points);
        mProgressBar = (CustomProgressBarWithText) view.findViewById (R.id.progress_bar_complete_profile_page);
        mTvCompleteProfilePercentage = (TextView) view.findViewById (R.id.tv_number_of_points_to_complete_profile_page);
        mBtnSaveData = (Button) view.findViewById (R.id.btn_save_user_profile_data);
        mLayoutCompleteProgressBar = (LinearLayout) view.findViewById (R.id.ly_content_complete_progress_bar);
        mViewSizeCollapsed = view.findViewById (R.id.view_toolbar_in_collapsed);
        spaceTooltipForImage = (Space) view.findViewById (R.id.tooltip_user_image);
        mRootLayout = (RelativeLayout) view.findViewById (R.id.ly_user_profile_image);

        // Called last because it writes text into the views found above.
        setData();
    }

    private void setData() {
        // Starts from an empty object. The header text comes from preferences, so the computed
        // percentage reflects only what the child fragments push in afterwards.
        mUserProfileData = new UserProfileData();
        String valueOfPercentage = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR");
        // With a stored value of "75" this renders as "My profile - 75% complete", with the number
        // in bold.
        mTvCompleteProfilePercentage.setText (Html.fromHtml("My profile - <b>" + valueOfPercentage + "%</b>  complete"));
        mTvPointsCompleteProfile.setText(Html.fromHtml("<b>" + String.valueOf
                (PreferenceManager.readPreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE")) +
                "</b> " + getString(R.string.points)));
        // First and last name are read from two separate preference keys and joined with a space.
        mTvUserName.setText(PreferenceManager.readPreference(mContext, "RO_PREF_LOGGED_IN_USERNAME") + " " +
                PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_USER_LAST_NAME"));
        mTvPointsAvailable.setText(PreferenceManager.readPreference(mContext, "USER_AVAILABLE_LOYALTY_POINT"));

        // All three clickable views go to this fragment's onClick, which switches on the view id.
        mLyGoToMyRewards.setOnClickListener (this);
        mImageProfilePicture.setOnClickListener (this);
        mBtnSaveData.setOnClickListener (this);
    }

    private void createProgressBar() {
        // Boolean.valueOf is true only for the string "true", ignoring case; any other stored
        // value, including null, takes the progress-bar branch.
        if (Boolean.valueOf(PreferenceManager.readPreference (mContext,
                "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE"))) {
            setHeightContentInsideCollapsed();
        } else {
            if (mProgressBar != null) {
                // A maximum of 100 matches the whole-number percentage that
                // setPercentageToProgressBar writes.
                mProgressBar.setMax (100);
                // Sets the first value from the current data before the bar is styled.
                setPercentageToProgressBar();
                mProgressBar.setReachedBarHeightDP (1, 35);
                mProgressBar.setProgressTextSizeSP (2, 10);
                mProgressBar.setShowPercentageWithProgress (true);
                mProgressBar.setProgressTextColor (Color.WHITE);
                mProgressBar.setReachedBarColor (ContextCompat.getColor (mContext, R.color
                        .green_35));
                mProgressBar.setProgressTextVisibility (CustomProgressBarWithText.ProgressTextVisibility.Visible);
            }
        }
    }

    /**
     * Blurs the given bitmap through BlurBuilder and sets the result as the background of the blur
     * image view behind the header.
     */
    public void setBlurEffectToImage(Bitmap addBlurred){
        Bitmap blurredBitmap = BlurBuilder.blur(getActivity(), addBlurred);
        BlurBuilder.setBackgroundImage (new BitmapDrawable (getResources (), blurredBitmap), mImageBlurEffect);
    }

    /**
     * add photo to image view
     */
    private void addPhotoUserProfile(){
        // The requested image size is 180 by 250 dp, converted to pixels for the current screen
        // density.
        int screenHeightByPixel = UIUtils.dpToPx (mContext, 250);
        int screenWidthByPixel = UIUtils.dpToPx (mContext, 180);
        // The base URL is the stored images prefix plus the size segment from ImageManager, with
        // "webp/" removed from that segment.
        String URL_PREFIX = PreferenceManager.readPreference (mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix (screenWidthByPixel, screenHeightByPixel).replace ("webp/", "");
        String fullPathPhoto = "";
        String pathImage = PreferenceManager.readPreference (mContext, "PREF_LOGGED_IN_IMAGE_URL");

        if (!TextUtils.isEmpty (pathImage)) {
            // Drops one leading slash so the relative path joins the prefix without a doubled
            // slash, for example "/u/a.jpg" becomes "u/a.jpg".
            if(pathImage.substring (0, 1).equals ("/")) {
                pathImage = pathImage.replaceFirst ("/", "");
            }
        }

        // A stored URL containing "facebook" is used as it is, without the prefix; any other
        // non-empty path is appended to the prefix.
        if (PreferenceManager.readPreference (mContext, "PREF_LOGGED_IN_IMAGE_URL").contains ("facebook")) {
            fullPathPhoto = pathImage;

            ImageManager.loadImgCircle (mContext, fullPathPhoto, mImageProfilePicture);
        } else if (!TextUtils.isEmpty (pathImage) && !pathImage.equals ("")){
            fullPathPhoto = URL_PREFIX + pathImage;
            ImageManager.loadImgCircle (mContext, fullPathPhoto, mImageProfilePicture);
        }

        // Runs even when no path is stored, with an empty URI. Because isRotate is false, only the
        // blurred background is updated here, not the circle image.
        setBackgroundBlurEffectFromPicasso (Uri.parse (fullPathPhoto), false);

        System.out.println("image url " + fullPathPhoto);
    }

    /**
     * The API level M requirement comes from the permission calls reached through goToSelectPhoto.
     */
    @RequiresApi (api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.ly_content_points_click_on_profile_page:
                ((MainActivity)getActivity()).selectItem(MainActivity.LOYALTY_LANDING_USER); //index of loyalty page in navigation bar
                GoogleAnalyticsManager.sendScreenView(getContext(), mTracker, "profile_link_rewards");
                break;
            case R.id.userImg:
                goToSelectPhoto();
                break;
            case R.id.btn_save_user_profile_data:
                UIUtils.hideVirtualKeyboard (getActivity ());

                // collect child fragments until the settings fragment is reached
                Fragment fragmentProfileInfo = null;
                // Walks the child fragments in manager order, appending each to mFragmentList, and
                // stops at the first ProfilePersonalInfoFragment_.
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    mFragmentList.add(fragment);

                    if (fragment instanceof ProfilePersonalInfoFragment_) {
                        fragmentProfileInfo = fragment;
                        break;
                    }
                }

                // Without a personal-info fragment the save does nothing.
                if (fragmentProfileInfo == null) {
                    return;
                }

                // Only a valid personal-info form goes on to the save; otherwise the pager returns
                // to the first tab.
                if (((ProfilePersonalInfoFragment) fragmentProfileInfo).isValid()) {
                    // Taken before UserProfileManager runs, so isCompleteProfile later compares
                    // against the value from before this save.
                    isAlreadyCompletedProfile = Boolean.valueOf(PreferenceManager.readPreference(mContext, "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE"));

                    // The work is done by the constructor alone. It receives the collected data,
                    // the tracker, the image path and this fragment, which implements
                    // UpdateLoyaltyPoints.
                    new UserProfileManager(mContext, mUserProfileData, true, mTracker, imgPath, false, this);
                    // The header name is refreshed at once from the local data, not from any
                    // server reply.
                    mTvUserName.setText (mUserProfileData.getFirstName () + " " + mUserProfileData.getLastName ());
                    hideProgressBarIfCompleteProfile ();
                    addToolTipToCompleteProfile();
                } else {
                    mViewPager.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * add tooltips to the fields and the image when the profile is nearly or fully complete
     */
    private void addToolTipToCompleteProfile(){
        // Appends every current child fragment before indexes 0 and 1 are read below.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            mFragmentList.add(fragment);
        }

        // With 16 counted items these are the rounded values for 14, 15 and 16 filled items
        // (87.5→88, 93.75→94, 100), so tooltips appear only when at most two items are missing.
        if (mUserProfileData.getProgressPercent() == 88 || mUserProfileData.getProgressPercent() == 94 ||
                mUserProfileData.getProgressPercent() == 100) {
            // The instanceof checks skip the call when the fragment at that index is of another
            // type.
            if (mFragmentList.get(1) instanceof ProfilePersonalInfoFragment_) {
                ((ProfilePersonalInfoFragment_)mFragmentList.get (1)).addToolTipToFields(mUserProfileData);
            }

            if (mFragmentList.get(0) instanceof ProfilePreferencesFragment) {
                ((ProfilePreferencesFragment)mFragmentList.get (0)).addToolTipToFields(mUserProfileData);
            }

            String pathImage = PreferenceManager.readPreference (mContext, "PREF_LOGGED_IN_IMAGE_URL");

            // Clears any tooltip already anchored to the image space before one may be added
            // again.
            mToolTipsManager.dismiss(spaceTooltipForImage.getId());

            // The image tooltip is added only when no picture URL is stored.
            if (TextUtils.isEmpty(pathImage)) {
                //set tooltip for profile image
                ToolTipUtil.setCustomToolTip(mContext, mToolTipsManager, spaceTooltipForImage, mRootLayout);
            }
        }
    }

    /**
     * set height for content complete profile such as progress bar, textview , imageview
     */
    private void setHeightContentInsideCollapsed() {
        //hide content progress bar
        mLayoutCompleteProgressBar.setVisibility (View.GONE);

        ViewGroup.LayoutParams layoutParams = mViewSizeCollapsed.getLayoutParams ();
        ViewGroup.LayoutParams layoutParamsHeight = mViewSizeCollapsed.getLayoutParams ();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsHeight.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The changed layout params take effect only after a new layout pass is requested.
        mViewSizeCollapsed.requestLayout ();
    }

    /**
     * hide progress bar if user already complete his profile
     */
    private void hideProgressBarIfCompleteProfile() {
        String valueOfPercentage = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR");
        // The stored percentage must parse as an integer, or Integer.valueOf throws
        // NumberFormatException; the collapse needs both 100 and the stored completed flag.
        if (Integer.valueOf(valueOfPercentage) == 100) {
            if (Boolean.valueOf(PreferenceManager.readPreference (mContext, "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE"))) {
                setHeightContentInsideCollapsed();
            }
        }
    }

    /**
     * set boolean isProfileCompleted to true
     */
    private void setProfileComplete() {
        String valueOfPercentage = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR");
        // Marks the data object complete only when the stored percentage string equals 100.
        if (Integer.valueOf(valueOfPercentage) == 100) {
            mUserProfileData.setProfileCompleted(true);
        }
    }

    /**
     * show popup and collapse the progress bar when the profile has just been completed
     */
    private void isCompleteProfile() {
        String valueOfPercentage = PreferenceManager.readPreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR");

        // The popup shows only on a fresh completion: stored 100, data marked complete, and the
        // flag snapshot from before the save still false.
        if (Integer.valueOf(valueOfPercentage) == 100 && mUserProfileData.isProfileCompleted() && !isAlreadyCompletedProfile) {
            // Re-reads the stored flag, so once preferences say complete, later loyalty updates
            // skip the popup.
            isAlreadyCompletedProfile = Boolean.valueOf(PreferenceManager.readPreference (mContext, "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE"));

            showPopUpAfterCompleteProfile();
            setHeightContentInsideCollapsed();
        }
    }

    /**
     * popup will be appear after success complete profile
     */
    private void showPopUpAfterCompleteProfile() {
        // Reuses the loyalty redeem popup layout, replacing its title with the completion text and
        // its number with the profile-completion points.
        View completeProfile = LayoutInflater.from(mContext).inflate(R.layout.loyalty_custom_popup_redeem, null);
        TextView title = (TextView) completeProfile.findViewById(R.id.tv_convert_your_points);
        TextView points = (TextView) completeProfile.findViewById(R.id.tv_current_points);
        title.setText(getString (R.string.text_complete_profile));
        points.setText(PreferenceManager.readPreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE"));
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setView(completeProfile);
        // The close icon in the custom view cancels the dialog.
        completeProfile.findViewById(R.id.img_close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the chooser with this fragment as host and callback. The instance is kept so
     * onActivityResult can forward its results.
     */
    private void chooseTypeToTakeImage(int typeChooser) {
        mImageChooserUtil = ImageChooserUtil
                .newInstance (this)
                .setCallBack(this)
                .init(typeChooser);

        mImageChooserUtil.choose();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void goToSelectPhoto() {
        /**
         * Android 6.0 permission
         */

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without storage permission the request flow starts; with it, the chooser opens at once
        // with type 291, the same type used after every permission path.
        if (!UtilSinglePermission.checkPermissionGranted(getContext(), permission)) {
            addPermissionExternalStorage();
        } else {
            chooseTypeToTakeImage(291);
        }
    }

    /**
     * permission for internal and external storage
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionExternalStorage() {
        String permissionExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String keyPrefsExternalStorage = "PERMISSION_WRITE_EXTERNAL_STORAGE";
        String titleDialogExternalStorage = getString(R.string.text_permission_title_photo);
        String msgDialogExternalStorage = getString(R.string.text_permission_title_gallery_desc);

        PreferenceManager.readPreference(getContext(), keyPrefsExternalStorage);

        // Configures the single-permission helper with the preference key, the manifest
        // permission, the callback request code, the dialog texts and this fragment as host.
        new UtilSinglePermission(getContext())
                .setKeySharedPref(keyPrefsExternalStorage)
                .setNameManifestPermission(permissionExternalStorage)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(titleDialogExternalStorage)
                .setMessageBodyDialog(msgDialogExternalStorage)
                .setFragment(this)
                .addSinglePermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results the chooser recognises as its own are forwarded to it.
        if (mImageChooserUtil != null && mImageChooserUtil.isImageChooserRequest(requestCode)) {
            mImageChooserUtil.onActivityResult(requestCode, resultCode, data);
        }

        // Only a result carrying a bitmap in the "data" extra is
        // handled, and any failure while storing it is swallowed.
        if (requestCode == 150 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            try {
                // The captured bitmap is read from the "data" extra; the URI is made from it and
                // the file path from that URI.
                Bitmap thePic = data.getExtras().getParcelable("data");
                Uri uri = UIUtils.getImageUri (mContext, thePic);

                imgPath = UIUtils.getImagePath(uri, mContext);

                // Passing true also sets the circle picture, not just the blurred background.
                setBackgroundBlurEffectFromPicasso(UIUtils.getImageUri (mContext, thePic), true);

                // Storing the new URI path makes the image count as filled when the percentage is
                // recomputed right after.
                PreferenceManager.savePreference (mContext, "PREF_LOGGED_IN_IMAGE_URL", UIUtils.getImageUri (mContext, thePic).getPath ());
                setPercentageToProgressBar();
            } catch (Exception e) {
                e.getMessage();
            }

        }

        //set external storage permission if permission already active go to chooser gallery
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING) {
            // On return from the permission settings screen, the chooser opens only if storage
            // permission is now granted.
            if (UtilSinglePermission.checkPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                chooseTypeToTakeImage(291);
            }
        }
    }

    @Override
    public void onImageChosen(final String thumbnailFilePath) {
        // Kept for the next save, where it is passed to UserProfileManager.
        imgPath = thumbnailFilePath;

        // View updates are posted to the UI thread because this callback is not assumed to arrive
        // on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageProfilePicture.setImageBitmap(BitmapFactory.decodeFile(thumbnailFilePath));
                Uri imageUri = UIUtils.getImageUri (mContext, BitmapFactory.decodeFile(thumbnailFilePath));
                // The preference is updated only when a URI could be made from the decoded file.
                if (imageUri != null) {
                    PreferenceManager.savePreference (mContext, "PREF_LOGGED_IN_IMAGE_URL", imageUri.getPath ());
                }
                setBlurEffectToImage (BitmapFactory.decodeFile(thumbnailFilePath));
                // Recomputed after the URL is stored, so the image now counts as one of the 16
                // items.
                setPercentageToProgressBar();
            }
        });
    }

    /**
     * Loads the image at the same 180 by 250 dp pixel size used for the header URL and hands the
     * bitmap to a Picasso Target.
     */
    private void setBackgroundBlurEffectFromPicasso(Uri uri, final boolean isRotate) {
         int screenHeightByPixel = UIUtils.dpToPx (mContext, 250);
        int screenWidthByPixel = UIUtils.dpToPx (mContext, 180);

        Picasso.with(mContext)
                .load(uri)
                .resize(screenWidthByPixel, screenHeightByPixel)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Only new local pictures set the circle image here; the startup load
                        // leaves that to ImageManager.
                        if (isRotate) {
                            mImageProfilePicture.setImageBitmap(bitmap);
                        }

                        setBlurEffectToImage(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure the blur view shows the error drawable Picasso supplies, and
                        // the same goes for the placeholder while loading.
                        mImageBlurEffect.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mImageBlurEffect.setImageDrawable(placeHolderDrawable);
                    }
                });
    }

    @Override
    public void onImageChosenError(String error) {
        // Chooser errors are only logged under the "ImageChooser" tag.
        Log.d("ImageChooser", error);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds all the Fragments to the ViewPager with a title
     */
    private void setupViewPager() {
        // The adapter uses the child fragment manager, so its pages are the fragments
        // getChildFragmentManager later returns.
        mAdapter  = new UserProfileFragmentAdapter(getChildFragmentManager(), mContext, mUserProfileLookupDate);

        // Titles are added in tab order: "Personal info" first, then "Preference".
        mAdapter.addTitleOnFragment("Personal info");
        mAdapter.addTitleOnFragment("Preference");

        mViewPager.setAdapter(mAdapter);
        // Registers this fragment so onPageSelected can show or hide validation in the
        // personal-info page.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Click On Button Back on mobile , it will return to Fragment { HomeFragment }
     */
    private void onBackPressed(View view) {
        // The root view must be focusable and focused to receive key events through the listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean clickOnBtnBack = false;

                // Back is consumed on both press and release, but home is opened only on release,
                // so the navigation happens once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction () == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment (getActivity ());
                    }
                    clickOnBtnBack = true;
                }

                return clickOnBtnBack;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void checkParameterOfMandatory(boolean isValidParameterOfMandatory) {
        // Stores the flag a child fragment reports about the mandatory fields.
        isValMandatoryParameter = isValidParameterOfMandatory;
    }

    public void setMandatoryDataToUserProfileObject(String frName, String laName, String eAddress, String phoneNum) {
        // The city is taken from the selected-city preference, not from the arguments.
        mUserProfileData.setCity (PreferenceManager.readPreference (mContext, "PREF_SELECTED_CITY_ID"));

        // Null or empty input becomes "", and anything else is trimmed, so the empty check in
        // setPercentageToProgressBar treats blanks consistently.
        mUserProfileData.setFirstName(TextUtils.isEmpty(frName) ? "" : frName.trim());
        mUserProfileData.setLastName(TextUtils.isEmpty(laName) ? "" : laName.trim());
        mUserProfileData.setEmailAddress (TextUtils.isEmpty (eAddress) ? "" : eAddress.trim ());
        mUserProfileData.setPhoneNumber(TextUtils.isEmpty(phoneNum) ? "" : phoneNum.trim());

        setPercentageToProgressBar();
    }

    public void setPhoneCountry (String phoneCountry){
        // Not one of the 16 counted items, so the percentage is not recomputed.
        mUserProfileData.setPhoneCountry (phoneCountry);
    }

    public void setGender(String getGender, String getDob) {

        if (getGender != null) {
            // A null gender keeps the previous value, and the placeholder text is stored as "" so
            // it does not count as filled.
            if (getGender.equalsIgnoreCase(getString(R.string.text_select_your_gender))) {
                mUserProfileData.setGender("");
            } else {
                mUserProfileData.setGender(getGender);
            }
        }

        List<Long> getListDob = new ArrayList<> ();

        // Expects "yyyy-MM-dd": "1990-04-21" gives [1990, 4, 21]. A shorter string or non-digits
        // throws, and an empty date gives an empty list that counts as unfilled.
        if (!TextUtils.isEmpty (getDob)) {
            //set year
            getListDob.add (Long.parseLong (getDob.substring (0, 4)));
            //set month
            getListDob.add (Long.parseLong (getDob.substring (5, 7)));
            //set day
            getListDob.add (Long.parseLong (getDob.substring (8, 10)));
        }

        mUserProfileData.setDob (getListDob);

        setPercentageToProgressBar();
    }

    public void setTitleJob(String getTitle) {
        // getTitle must not be null. The placeholder text is stored as "".
        if (getTitle.equalsIgnoreCase(getString(R.string.text_select_your_title))) {
            mUserProfileData.setTitle("");
        } else {
            mUserProfileData.setTitle(getTitle);
        }

        setPercentageToProgressBar();
    }

    /**
     * @param getTitlePart
     *      if user want preferred home location or work location
     * @param listSelectedItem
     *      list of data from list view selected from user
     */
    public void setDataProfileInfoList(String getTitlePart, List<GenericObject> listSelectedItem, String getCityId) {
        List<Long> getJob = new ArrayList<> ();

        // Each selected id must parse as a long, or Long.parseLong throws NumberFormatException.
        for (GenericObject object : listSelectedItem) {
            getJob.add(Long.parseLong (object.getId()));
        }

        //set preferred job
        if (getTitlePart.equalsIgnoreCase(getString (R.string.text_select_job))) {
            // The job role takes the first selected id, so this branch expects at least one item.
            mUserProfileData.setJobRole (getJob.get (0));
        }

        //set preferred home location
        if (getTitlePart.equalsIgnoreCase(getString (R.string.text_home_location))) {
            // With selections, getCityId becomes the city and the first selected id the
            // neighborhood.
            if (!listSelectedItem.isEmpty () && listSelectedItem.size() != 0) {
                mUserProfileData.setHomeCityId (Integer.parseInt (getCityId));
                mUserProfileData.setHomeNeigborhoodId (getJob.get (0).intValue ());
            } else {
                // With nothing selected, getCityId is written into country, city and neighborhood,
                // and the method returns without recomputing the percentage.
                mUserProfileData.setHomeCountryId (Integer.parseInt (getCityId));
                mUserProfileData.setHomeCityId(Integer.parseInt (getCityId));
                mUserProfileData.setHomeNeigborhoodId(Integer.parseInt (getCityId));
                return;
            }
        }

        //set preferred work location
        if (getTitlePart.equalsIgnoreCase(getString (R.string.text_work_location))) {
            // Mirrors the home branch for the work location, with the same early return when
            // nothing is selected.
            if (!listSelectedItem.isEmpty () && listSelectedItem.size() != 0) {
                mUserProfileData.setWorkCityId (Integer.parseInt (getCityId));
                mUserProfileData.setWorkNeigborhoodId (getJob.get (0).intValue ());
            } else {
                mUserProfileData.setWorkCountryId (Integer.parseInt (getCityId));
                mUserProfileData.setWorkCityId(Integer.parseInt (getCityId));
                mUserProfileData.setWorkNeigborhoodId(Integer.parseInt (getCityId));
                return;
            }
        }

        // Reached after a job selection, a non-empty location selection, or an unmatched title.
        setPercentageToProgressBar();
    }

    /**
     * set data list view cuisine, allergies, features
     * @param getTitlePart
     *      if user choose on preferred cuisine or allergies or favourite features
     * @param listSelectedItem
     *      list of data from list view selected from user
     */
    public void setDataFromProfilePreferenceToUserProfileObjectToUserProfileObject(String getTitlePart, List<GenericObject> listSelectedItem) {
        // An empty selection changes nothing: earlier values stay and the percentage is not
        // recomputed.
        if (listSelectedItem.size() != 0  && !listSelectedItem.isEmpty()) {
            List<Long> getItemList = new ArrayList<> ();

            for (GenericObject object : listSelectedItem) {
                getItemList.add(Long.parseLong (object.getId()));
            }

            //set preferred cuisine
            if (getTitlePart.equalsIgnoreCase(getString (R.string.text_select_cuisine))) {
                // The title text decides the target, so a title matching no resource string stores
                // nothing but still recomputes.
                mUserProfileData.setPreferedCuisines(getItemList);
            }

            //set preferred favourite features
            if (getTitlePart.equalsIgnoreCase(getString (R.string.text_select_features))) {
                mUserProfileData.setPreferedFeatures(getItemList);
            }

            //set preferred allergies
            if (getTitlePart.equalsIgnoreCase(getString (R.string.text_select_allergies))) {
                mUserProfileData.setAllergies(getItemList);
            }

            setPercentageToProgressBar();
        }
    }

    /**
     * dta from notification toggles button switch will set in user profile object
     * @param getLocationBasedNot
     *          switch of location based is on and off
     * @param getPromotionsOffersNot
     *          switch of promotion offers is on and off
     * @param setNewlyAddedRest
     *          switch of newly added restaurant is on and off
     * @param setDontRecieveNot
     *          switch of don't receive notification is on and off
     */
    public void setDataToggleBooleanToUserProfileObject(boolean getLocationBasedNot, boolean getPromotionsOffersNot,
                                                        boolean setNewlyAddedRest, boolean setDontRecieveNot, boolean
                                                            getIsBackgroundLocation) {

        // Notification switches are not among the 16 counted items, so no recomputation follows.
        mUserProfileData.setLocationBasedNotification(getLocationBasedNot);
        mUserProfileData.setPromotionsOffersNotifications(getPromotionsOffersNot);
        mUserProfileData.setNewlyAddedRestaurants(setNewlyAddedRest);
        mUserProfileData.setDontRecieveNotification(setDontRecieveNot);
        mUserProfileData.setBackgroundLocation (getIsBackgroundLocation);
    }

    /**
     * @param getSmoker
     *          true if smoker
     * @param getAlcohol
     *          true if alcohol
     */
    public void setDataBooleanToUserProfileObject(Boolean getSmoker, Boolean getAlcohol) {
        // Either Boolean may be null, and setPercentageToProgressBar counts null as not filled.
        mUserProfileData.setSmoker (getSmoker);
        mUserProfileData.setAlcohol(getAlcohol);

        setPercentageToProgressBar();
    }

    private void setPercentageToProgressBar() {
        // Each of the 16 items scores 1 when filled and 0 otherwise; the percentage is the share
        // of filled items.
        int firstName = !TextUtils.isEmpty(mUserProfileData.getFirstName()) ? 1 : 0;
        int lastName = !TextUtils.isEmpty(mUserProfileData.getLastName()) ? 1 : 0 ;
        int emailAdd = !TextUtils.isEmpty(mUserProfileData.getEmailAddress()) ? 1 : 0;
        // The phone counts only when it is longer than 7 characters, so a 7-digit number scores 0.
        int phoneNum = !TextUtils.isEmpty(mUserProfileData.getPhoneNumber()) && mUserProfileData.getPhoneNumber().length() > 7 ? 1 : 0;
        int gender = !TextUtils.isEmpty(mUserProfileData.getGender()) && !mUserProfileData.getGender().equalsIgnoreCase(getString (R.string
                .text_select_your_gender )) ? 1 : 0;
        int dob = mUserProfileData.getDob() != null && mUserProfileData.getDob().size() != 0 ? 1 : 0;
        int title = !TextUtils.isEmpty(mUserProfileData.getTitle()) && !mUserProfileData.getTitle().equalsIgnoreCase(getString (R.string
                .text_select_your_title )) ? 1 : 0;
        int job = mUserProfileData.getJobRole() != null && !TextUtils.isEmpty(String.valueOf
                (mUserProfileData.getJobRole()))  ? 1 : 0;
        // Counts unless the city id is 0 and the country id is something other than -1. City 0
        // with country -1 still scores 1.
        int homeLocation = mUserProfileData.getHomeCityId() == 0 && mUserProfileData.getHomeCountryId() != -1 ? 0 : 1;
        int workLocation = mUserProfileData.getWorkCityId() == 0 && mUserProfileData.getWorkCountryId() != -1 ? 0 : 1;
        // String.valueOf of a non-null list is never empty (an empty list gives "[]"), so any
        // non-null list counts.
        int cuisine = mUserProfileData.getPreferedCuisines() != null && !TextUtils.isEmpty(String.valueOf
                (mUserProfileData.getPreferedCuisines()))  ? 1 : 0;
        int features = mUserProfileData.getPreferedFeatures() != null && !TextUtils.isEmpty(String.valueOf
                (mUserProfileData.getPreferedFeatures()))  ? 1 : 0;
        int allergies = mUserProfileData.getAllergies() != null && !TextUtils.isEmpty(String.valueOf
                (mUserProfileData.getAllergies()))  ? 1 : 0;
        // String.valueOf of a null Boolean is "null", so null scores 0 and both true and false
        // score 1.
        int smoker = !TextUtils.isEmpty(String.valueOf(mUserProfileData.isSmoker())) && !String.valueOf(mUserProfileData
                .isSmoker()).equals("null") ? 1 : 0;
        int alcohol = !TextUtils.isEmpty(String.valueOf(mUserProfileData.isAlcohol())) && !String.valueOf(mUserProfileData
                .isAlcohol()).equals("null") ? 1 : 0;

        // The picture counts when any image URL is stored in preferences.
        int image = !TextUtils.isEmpty(PreferenceManager.readPreference (mContext, "PREF_LOGGED_IN_IMAGE_URL")) ?
                    1 : 0;

        double progressCount = (firstName + lastName + emailAdd + phoneNum + gender + dob + title + job + homeLocation + workLocation
                + cuisine + features + allergies + smoker + alcohol + image);

        // For 13 filled items: 13 / 16 * 100 = 81.25, which rounds to 81.
        double percentage = (progressCount / 16) * 100;

        // Math.round rounds half up, so 3 items (18.75) give 19 and 1 item (6.25) gives 6.
        double valueCount = Math.round (percentage);

        mProgressBar.setProgress((int)valueCount);

        // Stored on the data object, where addToolTipToCompleteProfile reads it on save.
        mUserProfileData.setProgressPercent((int)valueCount);

        mTvCompleteProfilePercentage.setText (Html.fromHtml("My profile - <b>" + String.valueOf((int)valueCount) + "%</b>  complete"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Always inspects the child fragment at index 1, so the manager must hold at least two
        // fragments when a page is selected.
        Fragment newFragment = getChildFragmentManager().getFragments().get(1);

        // Arriving at page 1 hides the personal-info validation; selecting any other page re-runs
        // isValid on that fragment.
        if (newFragment != null && position == 1) {
            if (newFragment instanceof ProfilePersonalInfoFragment) {
                ((ProfilePersonalInfoFragment) newFragment).hideValidation();
            }
        } else {
            if (newFragment instanceof ProfilePersonalInfoFragment) {
                ((ProfilePersonalInfoFragment) newFragment).isValid();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Show the completion popup if the profile was just completed, then refresh the loyalty points
    @Override
    public void onLoyaltyPointsUpdate() {
        // Runs first so the popup check uses the snapshot taken at save time; the header points
        // are then refreshed from preferences.
        isCompleteProfile ();

        mTvPointsAvailable.setText(PreferenceManager.readPreference(mContext, "USER_AVAILABLE_LOYALTY_POINT"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the grant results to the helper with the same permission and dialog texts, plus
        // the settings request code used later in onActivityResult and this fragment as the
        // callback.
        new UtilSinglePermission(getContext())
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setTitleDialog(getString(R.string.text_permission_title_photo))
                .setMessageBodyDialog(getString(R.string.text_permission_title_gallery_desc))
                .setPermissionName(getString(R.string.text_storage))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setFragment(this)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    public void onPermissionGranted() {
        // Opens the chooser with the same type 291 used when permission was already granted.
        chooseTypeToTakeImage(291);
    }
}
