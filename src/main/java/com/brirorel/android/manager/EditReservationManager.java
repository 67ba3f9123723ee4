/*
 * Gathers what is needed to reopen a visit for editing and then opens a confirmation screen. Each
 * constructor first takes the section and min-spend from the visit. checkPlaceSummaryAndPromo then
 * chains asynchronous Retrofit calls: place details when no place summary is held, promotion
 * details when the visit has a promotion id but no promotion summary is held, and finally
 * availability. Callbacks store placeSummary and promotionSummary for the next step, so each step
 * relies on the one before it. A successful availability response starts either the
 * prepaid-package or the item confirmation through AvailabilityManager.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.activities.DetailMyReservationActivity;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PromotionSummaryApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.MinSpendVisitResponse;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class EditReservationManager {

    private Context mContext;
    private Section mSection;
    private Visit mVisit;
    /**
     * Only one of the two min-spend fields is set, depending on the min-spend scope of the visit;
     * the other stays null.
     */
    private MinSpent mSectionMinSpend;
    private MinSpent mAreaMinSpend;
    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    /**
     * Set only by the second constructor; callGetAvailability uses these in place of the visit's
     * arrival and covers only when all three are non-empty.
     */
    private String mDate;
    private String mTime;
    private String mCovers;


    /**
     * Only this constructor shows the progress indicator. Both summaries are still null here, so
     * the chain always starts with a place details request.
     */
    public EditReservationManager(final Context context, final Visit visit) {
        mContext = context;
        mVisit = visit;
        setShowProgress();
        // Section and min-spend are extracted before any request starts, so they are set by the
        // time a confirmation screen is opened.
        getAreaSectionAndMinSpendFromVisitResponse();
        checkPlaceSummaryAndPromo(visit, placeSummary, promotionSummary);
    }

    /**
     * Like the first constructor, but with date, time and covers overrides and no progress shown;
     * place details are again fetched first because both summaries are null.
     */
    public EditReservationManager(final Context context, final Visit mVisit,
                                  final String mDate, final String mTime, final String mCovers) {
        mContext = context;
        this.mVisit = mVisit;
        this.mDate = mDate;
        this.mTime = mTime;
        this.mCovers = mCovers;
        getAreaSectionAndMinSpendFromVisitResponse();
        checkPlaceSummaryAndPromo(mVisit, placeSummary, promotionSummary);
    }

    /**
     * With a place summary supplied, the place request is skipped; the promotion request runs only
     * if the promotion summary is null and the visit has a promotion id.
     */
    public EditReservationManager(final Context context, final Visit visit, final PlaceSummary placeSummary,
                                  final PromotionSummary promotionSummary) {
        mContext = context;
        mVisit = visit;
        this.placeSummary = placeSummary;
        this.promotionSummary = promotionSummary;
        getAreaSectionAndMinSpendFromVisitResponse();
        checkPlaceSummaryAndPromo(visit, placeSummary, promotionSummary);
    }

    /**
     * If PlaceSummary is null, loads the place details first.
     * Otherwise, if PromotionSummary is null and the visit has a promotion id, loads the
     * promotion details.
     * Otherwise calls getAvailability directly.
     */
    private void checkPlaceSummaryAndPromo(final Visit visit, final PlaceSummary placeSummary,
                                           final PromotionSummary promotionSummary) {
        if (placeSummary == null)
            getPlaceDetails(visit.getPlaceId());
        else if (promotionSummary == null && visit.getPromotionId() != null)
            getPromotionDetails(mVisit.getPlaceId(), mVisit.
                    getPromotionId());
        else
            callGetAvailability();
    }

    private void getPlaceDetails(final String placeId) {
        // A new Retrofit instance and service are built for each request, with Gson converting the
        // JSON body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails(placeId);
        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(final Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    placeSummary = response.body().getResult();
                    // This reduces to "promotion id set and no promotion summary held". Example:
                    // id "7" with promotionSummary null fetches the promotion; with a summary
                    // already supplied it goes straight to availability.
                    if (mVisit.getPromotionId() != null &&
                            (mVisit.getPromotionId() == null || promotionSummary == null))
                        getPromotionDetails(mVisit.getPlaceId(), mVisit.getPromotionId());
                    else
                        callGetAvailability();
                } else {
                    // A null body ends the chain silently apart from hiding progress.
                    setHideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "EditManager_PlaceInfo");
            }
        });
    }


    private void getPromotionDetails(final String placeId, final String promotionId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionSummaryApiResponse> call = service.getPromotionSummary(placeId,
                promotionId);

        call.enqueue(new Callback<PromotionSummaryApiResponse>() {
            @Override
            public void onResponse(Response<PromotionSummaryApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    promotionSummary = response.body().getResult();
                    // The promotion summary is stored first because the confirmation screen reads
                    // it.
                    callGetAvailability();
                } else {
                    setHideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "EditManager_PromoInfo");
            }
        });
    }

    private void getAvailability(final String date, final String time, final String covers, final String promotionId) {
        // An empty stored token is passed as null rather than as an empty string.
        String token = PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN").equals("") ? null : PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // placeSummary must be non-null here; the visit id and the visit's promotion id are sent
        // with the request.
        Call<AvailabilityApiResponse> call = service.getAvailability(token, String.valueOf(placeSummary.getPlaceId()),
                covers, date, time, promotionId, mVisit.getVisitId(), true, true, 3);

        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(final Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                System.out.println("request  " + response.raw().request().urlString());
                if (response.body() != null) {
                    // An unsuccessful result shows the server's error text as a toast instead of
                    // opening a screen.
                    if (response.body().getSuccess()) {
                        List<GroupItem> mListGroupItems = null;
                        if (mVisit.getSelectedItemsGroup() != null) {
                            mListGroupItems = mVisit.getSelectedItemsGroup().getUserItems();
                        }
                        PackageUserSelection mPackageUserSelection = null;
                        if (mVisit.getPrePaidPromotionDetails() != null) {
                            mPackageUserSelection = mVisit.getPrePaidPromotionDetails();
                        }

                        // A prepaid package selection takes priority, so when a visit has both
                        // packages and item groups, only the packages go forward.
                        if (mPackageUserSelection != null) {
                            StartReservationActivityWithPrepaidPromotion(response, mPackageUserSelection);
                            setHideProgress();
                        } else {
                            startConfirmationActivityWithItems(response, mListGroupItems);
                            setHideProgress();
                        }
                    } else {
                        // The toast needs mContext to be able to show UI, as the activity contexts
                        // used here are.
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        setHideProgress();
                    }
                } else {
                    setHideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "EditManager_Available");
            }
        });
    }


    /**
     * Start confirmation Activity for Normal Promotions and Items.
     */
    public void startConfirmationActivityWithItems(final Response<AvailabilityApiResponse> response,
                                                   final List<GroupItem> mListGroupItems) {
        // Items are converted to a set with their values set to the selected quantities; the
        // currency comes from the selected items group, or "" when there is none.
        AvailabilityManager.
                startConfirmationActivity(placeSummary, mContext, getReservationResultElement(response.body().getResult()), response.body().getResult(),
                        promotionSummary, mVisit, "", "",
                        mSection, mSectionMinSpend, mAreaMinSpend, getGroupItem(mListGroupItems), mVisit.getSelectedItemsGroup() != null ?
                                mVisit.getSelectedItemsGroup().getCurrency() : "");
    }

    /**
     * Start confirmation Activity for Prepaid Promotions and Packages.
     */
    public void StartReservationActivityWithPrepaidPromotion(final Response<AvailabilityApiResponse> response,
                                                             final PackageUserSelection packageUserSelection) {
        // Package quantities are overwritten with the selected quantities before the selection is
        // passed on.
        AvailabilityManager.
                startReservationConfirmationActivityForPrePaidPromotionWithPackages
                        (setPackageUserSelectionQuantity(packageUserSelection), placeSummary,
                                mContext, getReservationResultElement(response.body().getResult()), response.body().getResult(),
                                promotionSummary, mVisit, "", "");
    }


    public void StartReservationActivityDefault(final Response<AvailabilityApiResponse> response) {
        // Same as the item path but passes null items, so only section and min-spend data go with
        // the visit.
        AvailabilityManager.
                startConfirmationActivity(placeSummary, mContext, getReservationResultElement(response.body().getResult()), response.body().getResult(),
                        promotionSummary, mVisit, "", "",
                        mSection, mSectionMinSpend, mAreaMinSpend, null, mVisit.getSelectedItemsGroup() != null ?
                                mVisit.getSelectedItemsGroup().getCurrency() : "");
    }

    /**
     * Get the reservation result element of the visit's area from the result.
     */
    private ReservationResultElement getReservationResultElement(final CapacityReservationQueryResult result) {
        // Matches areas by comparing the area id as a string with the visit's area id, and returns
        // the current element of the first match.
        for (ReservationResultArea reservationResultArea : result
                .getResults()) {
            if (String.valueOf(reservationResultArea.getAreaId()).equals(mVisit.getAreaId())) {
                return reservationResultArea.getCurrent();
            }
        }
        // When no area matches, null is passed to the confirmation screen.
        return null;
    }

    private void onFailureApiCall(final Throwable t, final String title) {
        // Unknown-host, timeout and matching socket messages are told apart from other failures,
        // but every branch only logs at info level under the title tag; progress is hidden
        // afterwards in each case.
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).
                equalsIgnoreCase(t.getMessage()))) {
            Log.i(title, t.getMessage());

        } else if ((t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).
                equalsIgnoreCase(t.getMessage()))) {
            Log.i(title, t.getMessage());
        } else {
            Log.i(title, String.valueOf(t.getMessage()));
        }
        setHideProgress();
    }

    private void callGetAvailability() {
        // Date, time and covers default to the visit's arrival and covers, formatted with the API
        // formats.
        DateTime finalDate = DateTimeUtil.getDateTime(mVisit.getArrival());
        String date = finalDate.toString(DateTimeUtil.dateApiFormat);
        String covers = String.valueOf(mVisit.getCovers());
        String time = finalDate.toString(DateTimeUtil.timeApiFormat);
        // All three overrides must be non-empty. Example: mDate set but mTime empty keeps all
        // three values from the visit.
        if (!TextUtils.isEmpty(mDate) && !TextUtils.isEmpty(mTime) && !TextUtils.isEmpty(mCovers)) {
            date = DateTimeUtil.getDate(mDate).toString(DateTimeUtil.dateApiFormat);
            // The override time is reformatted using the API time format as both input and output
            // format.
            time = DateTimeUtil.formatTime(mTime, DateTimeUtil.timeApiFormat, DateTimeUtil.timeApiFormat);
            covers = mCovers;
        }
        getAvailability(date, time, covers, mVisit.getPromotionId());
    }

    /**
     * Sets each item's value to its selected quantity and returns the items as a set.
     */
    private Set<GroupItem> getGroupItem(final List<GroupItem> mListGroupItems) {
        // A null list gives a null set, which the confirmation treats as no items.
        if (mListGroupItems == null) {
            return null;
        } else {
            for (GroupItem groupItem : mListGroupItems) {
                // Changes the visit's own item objects in place, setting each value to its
                // selected quantity.
                groupItem.setValue(groupItem.getSelectedQty());
            }
            // Copying into a HashSet drops the list order and merges items that are equal by
            // equals.
            return new HashSet<>(mListGroupItems);
        }
    }


    /**
     * Sets each package's total quantity to its selected quantity.
     */
    private PackageUserSelection setPackageUserSelectionQuantity(final PackageUserSelection mPackageUserSelection) {
        if (mPackageUserSelection == null) {
            return null;
        } else {
            // Changes the packages on the visit's selection in place and returns the same object;
            // getUserPackages must be non-null.
            for (UserPackage userPackage : mPackageUserSelection.getUserPackages()) {
                userPackage.getPromotionPackage().setTotalQuantity(userPackage.getSelectedQty());
            }
            return mPackageUserSelection;
        }
    }


    /**
     * Get Section and MinSpendResponse from visit Response and then parse them into MinSpend
     * and Section Objects.
     */
    private void getAreaSectionAndMinSpendFromVisitResponse() {
        // Without a min-spend response only the section is taken, and no min spend is set. SECTION
        // scope fills mSectionMinSpend and AREA scope fills mAreaMinSpend, each marking the
        // section open; any other scope leaves mSection null. The scope must be non-null, since
        // equals is called on it.
        MinSpendVisitResponse minSpendVisitResponse = mVisit.getMinSpendVisitResponse();
        if (minSpendVisitResponse == null) {
            mSection = mVisit.getSelectedSection() != null ? mVisit.getSelectedSection() : null;
        } else {
            MinSpendInfo.MinSpendScope minSpendScope = minSpendVisitResponse.getMinSpendScope();
            if (minSpendScope.equals(MinSpendInfo.MinSpendScope.SECTION)) {
                mSection = mVisit.getSelectedSection() != null ? mVisit.getSelectedSection() : null;
                if (mSection != null) {
                    mSection.setOpen(true);
                }
                mSectionMinSpend = minSpendVisitResponse.getMinSpend();
            } else if (minSpendScope.equals(MinSpendInfo.MinSpendScope.AREA)) {
                mSection = mVisit.getSelectedSection() != null ? mVisit.getSelectedSection() : null;
                if (mSection != null) {
                    mSection.setOpen(true);
                }
                mAreaMinSpend = minSpendVisitResponse.getMinSpend();
            }
        }
    }

    /**
     * Show ProgressBar in Detail Reservation Activity or Main Activity.
     */
    private void setShowProgress() {
        // Only MainActivity and DetailMyReservationActivity get a progress indicator; any other
        // context is ignored. MainActivity is reached through MainActivityCommunicator, so it must
        // implement that interface.
        if (mContext instanceof MainActivity) {
            ((MainActivityCommunicator) mContext).showProgress();
        } else if (mContext instanceof DetailMyReservationActivity) {
            ((DetailMyReservationActivity) mContext).showProgress();
        }
    }

    /**
     * Hide ProgressBar in Detail Reservation Activity or Main Activity.
     */
    private void setHideProgress() {
        if (mContext instanceof MainActivity) {
            ((MainActivityCommunicator) mContext).hideProgress();
        } else if (mContext instanceof DetailMyReservationActivity) {
            ((DetailMyReservationActivity) mContext).hideProgress();
        }
    }
}
