/*
 * Shows one promotion's details in a title-less Holo light AlertDialog. The constructor stores the
 * promotion and place summaries, onCreate inflates the layout and binds the views, and
 * initializeDialog fills them. Texts come straight from the PromotionSummary, and the cuisine name
 * is looked up in the cached init response using the place's first cuisine id. The image is
 * fetched only once its view has been measured, and the Done button dismisses the dialog.
 */
package com.brirorel.android.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

public class DetailPromotionDialog extends AlertDialog implements View.OnClickListener {

    private PromotionSummary promotionSummary;
    private PlaceSummary placeSummary;
    private ImageView mPromotionImage;
    private TextView mPromotionName;
    private TextView mDescriptionPromotion;
    private TextView mRestaurantsName;
    private TextView mCuisineName;
    private TextView mTypeName;
    private TextView mLocation;
    private TextView mAboutPromotion;
    public Context mContext;
    private Button mBtnDone;

    public DetailPromotionDialog(Context context, PromotionSummary promotionSummary, PlaceSummary placeSummary) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        // Must run before any content is set. That holds here because setContentView only happens
        // later in onCreate, and requesting a feature afterwards makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        this.promotionSummary = promotionSummary;
        this.placeSummary = placeSummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_detail_available_promotion);

        // Sizes the window to its content in both directions instead of using the theme's default
        // dialog size.
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPromotionImage = (ImageView) findViewById(R.id.img_promotion_detail);
        mPromotionName = (TextView) findViewById(R.id.promotionNameTxt);
        mDescriptionPromotion = (TextView) findViewById(R.id.descriptionTxt);
        mRestaurantsName = (TextView) findViewById(R.id.restaurantTxt);
        mCuisineName = (TextView) findViewById(R.id.cuisineTxt);
        mTypeName = (TextView) findViewById(R.id.typeTxt);
        mLocation = (TextView) findViewById(R.id.locationTxt);
        mAboutPromotion = (TextView) findViewById(R.id.aboutTxt);
        mBtnDone = (Button) findViewById(R.id.btn_promotion_done);
        mBtnDone.setOnClickListener(this);
        initializeDialog();
    }

    public void initializeDialog() {
        // With a null promotion every view keeps its layout default. When a promotion is present,
        // placeSummary must also be non-null, since getCuisine dereferences it.
        if (promotionSummary != null) {
            mCuisineName.setText(getCuisine());
            mTypeName.setText(promotionSummary.getTypeTitle());
            mLocation.setText(promotionSummary.getPlaceNeighborhood());
            mDescriptionPromotion.setText(promotionSummary.getTemporaRule());
            mRestaurantsName.setText(promotionSummary.getPlaceName());
            // The description is HTML, so it is parsed into styled text rather than shown with its
            // tags.
            mAboutPromotion.setText(Html.fromHtml(promotionSummary.getDescription()));
            mPromotionName.setText(promotionSummary.getName());


            ViewTreeObserver vto = mPromotionImage.getViewTreeObserver();
            // By the first draw the view has been measured, so it reports real pixel sizes instead
            // of zero. The listener removes itself so the image loads only once, and returning
            // true lets the draw go ahead.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mPromotionImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    int finalHeight = mPromotionImage.getMeasuredHeight();
                    int finalWidth = mPromotionImage.getMeasuredWidth();
                    ImageManager.loadImg(mContext, PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(finalWidth, finalHeight)
                            + promotionSummary.getImageUrl(), mPromotionImage, R.drawable.wide_placeholder, finalWidth, finalHeight);
                    return true;
                }
            });

        }
    }

    /**
     * Returns "" when the place lists no cuisines. Otherwise the first cuisine id is turned into
     * its string form (id 7 becomes key "7") and looked up in the cached cuisine map.
     */
    private String getCuisine() {
        String cuisine = "";
        if (placeSummary.getCuisines().size() > 0) {
            cuisine = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + String.valueOf(placeSummary.getCuisines().get(0)));
        }
        return cuisine;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_promotion_done:
                dismiss();
                break;
        }
    }

    private void killActivity() {
        onBackPressed();
    }
}
