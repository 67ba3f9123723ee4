/*
 * Shows the footer of a reservation's success screen and wires its actions. onCreateView copies
 * the visit, place, promotion, payment messages and flags out of the arguments, and onResume fills
 * the views through initialize. The visit's payment component (prepaid promotion, items group or
 * min spend) decides whether a payment info fragment and a refund-policy note appear, and the
 * note's text comes from comparing payment history amounts with the current totals. Adding to the
 * calendar and inviting friends need runtime permissions, and two pending-action flags let the
 * permission callbacks resume whichever action the user started.
 */
package com.brirorel.android.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.Dialog.InviteFriendDialog;
import com.brirorel.android.Dialog.RefundPolicyDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomPaymentRulesView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.GetCalendarEvent;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.activities.EditReservationActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.activities.SuccessActivity;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PaymentComponentsInfo;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CalenderManager;
import com.brirorel.android.manager.CareemManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.MinSpendVisitResponse;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.enumClass.PaymentTextStatus;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Implements PermissionCallBack so the permission helper built in setRequestPermissionResult can
 * call onPermissionGranted back on this fragment; EFragment marks the class for AndroidAnnotations
 * processing.
 */
@EFragment
public class FragmentSuccessFooter extends Fragment implements PermissionCallBack {

    private Visit visit;
    /**
     * isEdit switches the calendar call from add to modify and selects the history-based refund
     * text; isGuaranteedPaymentRequired shows the payment rules only together with a non-empty
     * mPaymentMessages.
     */
    private boolean isEdit, isGuaranteedPaymentRequired;
    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    /**
     * Raw list read from the "PAYMENT_MASSAGE" argument and handed unchanged to
     * CustomPaymentRulesView.
     */
    private List mPaymentMessages;
    private Context mContext;
    /**
     * Set just before a permission check and cleared once the action runs, so onPermissionGranted
     * resumes only the action the user actually tapped.
     */
    private boolean mIsAddEventClick, mIsInviteFriendClick;
    /**
     * Replaced on every share tap; the invite callback, onActivityResult and onPermissionGranted
     * all use whichever dialog was created last.
     */
    private InviteFriendDialog mInviteFriendDialog;
    /**
     * Assigned in setComponentsAndPaymentPercentage; addPaymentTextOnUI and
     * setStatusRefundPolicyText read it only on the path where it was found non-null.
     */
    private PaymentComponentsInfo mPaymentComponentsInfo;
    /**
     * Computed once in onCreateView, so the refund text reflects the payment history as it was
     * when the view was created.
     */
    private boolean mIsHavePaymentHistory;
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must carry these keys, because each value is read without a
        // fallback and visit is dereferenced throughout.
        visit = (Visit) getArguments().getSerializable("VISIT");
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) getArguments().getSerializable("PROMOTION_SUMMARY");
        isEdit = getArguments().getBoolean("IS_EDIT");
        mPaymentMessages = (List) getArguments().getSerializable("PAYMENT_MASSAGE");
        isGuaranteedPaymentRequired = getArguments().getBoolean("IS_GUARANTEED_PAYMENT_REQUIRED");
        // Must come after visit is assigned, because isPaymentHistory reads the visit's payment
        // history.
        mIsHavePaymentHistory = isPaymentHistory();
        View view = inflater.inflate(R.layout.fragment_success_footer, null);
        // The context is taken from the inflated view and later used by dialogs, calendar lookups
        // and the permission helpers.
        mContext = view.getContext();

        // Only on an edit is an existing calendar entry realigned with the new arrival time;
        // mContext must already be set because the lookup uses it.
        if (isEdit)
            checkIfHaveEventOnCalendar();

        // Needs an attached activity, since the tracker comes from the activity's
        // GlobalApplication.
        sharedTrackerInstance();

        return view;
    }

    public void sharedTrackerInstance(){
        //Initiate Google Analytics

        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        // The tracker is read only by the ride-launch tap, which sends a screen event through
        // GoogleAnalyticsManager.
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Views are filled on every resume rather than once, so texts and listeners are rebuilt
        // when the user returns from the edit screen or the permission settings.
        View view = getView();
        initialize(view);
    }

    /**
     * Shows the area row only when the visit has a selected section or a min spend response.
     * Example: area "Terrace", section "Window" and a min spend of 200 AED that is not an area or
     * section payment give "Terrace - Window - 200 AED".
     */
    private void initAreaView(View view) {
        //if there is visit selected section or MinSpendVisitResponse, show Area item
        if (visit != null && (visit.getSelectedSection() != null || visit.getMinSpendVisitResponse() != null)) {
            // The area looked up by the visit's area id must exist, because its name is read
            // without a null check.
            Pair<Area, List<Section>> areaAndListOfAreaSections = UIUtils.getAreaAndListOfAreaSections(placeSummary, visit.getAreaId());
            Area area = areaAndListOfAreaSections.first;
            LinearLayout areaView = (LinearLayout) view.findViewById(R.id.areaView);
            TextView areaTxt = (TextView) view.findViewById(R.id.areatxt);
            Section visitSection = null;
            MinSpendVisitResponse minSpendVisitResponse = null;
            if (visit.getSelectedSection() != null)
                visitSection = visit.getSelectedSection();
            if (visit.getMinSpendVisitResponse() != null)
                minSpendVisitResponse = visit.getMinSpendVisitResponse();
            // With no section, the suffix is empty and only the area name (plus any min spend) is
            // shown.
            String sectionName = (visitSection == null) ? "" : " - " + visitSection.getName();
            String minSpend = "";
            // The min spend amount is appended only when it is not a required area or section
            // payment, since that case is shown through the payment info fragment instead.
            if (minSpendVisitResponse != null && !isAreaOrSectionPayment(minSpendVisitResponse))
                minSpend = " - " + minSpendVisitResponse.getMinSpend().getValue() + " " + minSpendVisitResponse.getMinSpend().getCurrency();
            areaTxt.setText(area.getName() + sectionName +
                    minSpend);
            areaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for a non-null response whose scope is AREA or SECTION and which requires payment;
     * a null response or null scope gives false.
     */
    private boolean isAreaOrSectionPayment(MinSpendVisitResponse minSpendVisitResponse) {
        return (minSpendVisitResponse != null && minSpendVisitResponse.getMinSpendScope() != null && minSpendVisitResponse.getMinSpendScope() != null
                && (minSpendVisitResponse.getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA) || minSpendVisitResponse.getMinSpendScope().equals(MinSpendInfo.MinSpendScope.SECTION))
                && minSpendVisitResponse.isPaymentRequired());
    }

    /**
     * Binds every footer view from the current fields, then delegates the payment area to
     * setComponentsAndPaymentPercentage; visit and placeSummary must be non-null here.
     */
    private void initialize(final View view) {
        TextView restaurantNameTxt = (TextView) view.findViewById(R.id.restaurantNameTxt);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        TextView txtCovers = (TextView) view.findViewById(R.id.txtCovers);
        TextView refCodeTxt = (TextView) view.findViewById(R.id.refCodeTxt);
        TextView editTxt = (TextView) view.findViewById(R.id.editTxt);
        TextView homeTxt = (TextView) view.findViewById(R.id.homeTxt);
        LinearLayout shareView = (LinearLayout) view.findViewById(R.id.shareView);
        LinearLayout addToCalView = (LinearLayout) view.findViewById(R.id.addToCallView);
        LinearLayout promotionView = (LinearLayout) view.findViewById(R.id.promotionView);
        LinearLayout ly_view_get_direction = (LinearLayout) view.findViewById(R.id.ly_view_get_direction);
        LinearLayout ly_view_go_to_careem = (LinearLayout) view.findViewById(R.id.ly_view_go_to_careem);
        LinearLayout guaranteedPaymentView = (LinearLayout) view.findViewById(R.id.guaranteedPaymentView);

        initAreaView(view);

        // The guaranteed payment block needs both the flag and at least one message; an empty list
        // keeps it hidden even when payment is required.
        if (isGuaranteedPaymentRequired) {
            if (mPaymentMessages != null && !mPaymentMessages.isEmpty()) {
                guaranteedPaymentView.setVisibility(View.VISIBLE);
                CustomPaymentRulesView.initializePaymentRules(getActivity(), view, R.id.ly_guaranteed_payment_rules, mPaymentMessages);
            }
        }

        restaurantNameTxt.setText(visit.getPlaceName());

        // The arrival is parsed once into a Joda DateTime, then formatted twice with the view
        // formats for the date and time texts.
        DateTime arrival = DateTimeUtil.getDateTime(visit.getArrival());

        txtDate.setText(arrival.toString(DateTimeUtil.dateViewFormat));
        txtTime.setText(arrival.toString(DateTimeUtil.timeViewFormat));
        // Appends a fixed English suffix, so 4 covers display as "4 People".
        txtCovers.setText(visit.getCovers() + " People");
        refCodeTxt.setText(visit.getCode());
        // Opening the editor goes through startEditReservation, which may instead route to the
        // confirmation page.
        editTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditReservation(placeSummary, visit);

            }
        });

        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static popup flag on SuccessActivity before opening the invite
                // dialog.
                SuccessActivity.isPopUpShow = false;
                // open dialog ----- > start share
                mInviteFriendDialog = new InviteFriendDialog(mContext,visit);
                mInviteFriendDialog.setPopUpShow(true);
                // The invite step is not shown directly; it goes through showInviteGuest so
                // storage permission is checked first.
                mInviteFriendDialog.setCallBackClickInvite(new InviteFriendDialog.CallBackClickInvite() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClickInvite() {
                        showInviteGuest();
                    }
                });
                mInviteFriendDialog.show();
            }
        });

        // Runs addEventToCalendar, which may first ask for calendar permission.
        addToCalView.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                addEventToCalendar();
            }
        });
        ly_view_get_direction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String uriParam = "http://maps.google.com/maps?&daddr=".concat(placeSummary.getLatitude() + "," + placeSummary.getLongitude());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriParam));
                startActivity(intent);
            }
        });
        ly_view_go_to_careem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before the ride app is launched with the visit.
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "careem_success");
                CareemManager.launchCareem(getActivity(), visit);
            }
        });
        homeTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the success flow entirely; see goToMainMenu.
                goToMainMenu();
            }
        });

        // The promotion row stays hidden unless a promotion summary was passed in the arguments.
        if (promotionSummary != null) {
            promotionView.setVisibility(View.VISIBLE);

            TextView promotionNameTxt = (TextView) view.findViewById(R.id.promotionNameTxt);
            promotionNameTxt.setText(promotionSummary.getName());

        }

        // Check payment percentage
        setComponentsAndPaymentPercentage(view);
    }

    /**
     * The flag is raised before the permission check so that, if a request is made,
     * onPermissionGranted knows to call this method again; it is lowered as soon as the calendar
     * write runs. Only READ_CALENDAR is checked.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void addEventToCalendar() {
        mIsAddEventClick = true;
        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR)){
            addPermissionUserCalendar();
        } else {
            mIsAddEventClick = false;
            // An edited reservation updates its existing event; a new one creates an event.
            if (isEdit)
                CalenderManager.modifyEvent(getActivity(), visit);
            else
                CalenderManager.addEvent(getActivity(), visit);

            // The toast is shown after either calendar call.
            Toast.makeText(getActivity(), R.string.added_to_calender, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides whether the payment info fragment and refund note appear. A prepaid promotion or
     * items group always qualifies; a min spend qualifies only as a required area or section
     * payment; with no component nothing is added.
     */
    private void setComponentsAndPaymentPercentage(final View view) {
        mPaymentComponentsInfo = getPaymentComponentsInfo(visit);

        boolean isAreaOrSectionPayment = false;

        // return value if is area or section payment
        if (mPaymentComponentsInfo instanceof MinSpendVisitResponse) {
            // For a min spend component, the area or section test is applied to the visit's own
            // min spend response.
            isAreaOrSectionPayment = isAreaOrSectionPayment(visit.getMinSpendVisitResponse());
        }

        // min spend only counts when it is an area or section payment
        if ((mPaymentComponentsInfo instanceof MinSpendVisitResponse &&
                isAreaOrSectionPayment) || !(mPaymentComponentsInfo instanceof MinSpendVisitResponse)) {
            // Needed because a null component also passes the outer test (null is never an
            // instance of MinSpendVisitResponse), and the code below dereferences it.
            if (mPaymentComponentsInfo != null) {

                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.successInfoFragmentContainer);
                frameLayout.setVisibility(View.VISIBLE);

                // The info fragment is placed in the container shown just above and receives the
                // visit.
                ApplicationFragmentManager.addInfoPrePaidAndGroupsItemFragment(getFragmentManager(), R.id.successInfoFragmentContainer, visit, false);

                //Show Payment Text On UI According To Status
                addPaymentTextOnUI(view);
            }
        }
    }

    /**
     * Picks one note status. A new reservation always gets the first-time text. For an edit:
     * before capture with refund 0, an authorized amount equal to the total and no old
     * authorization means no change; an old authorization above the current one means decreased;
     * anything else means increased. After capture with refund 0, a total equal to the captured
     * amount means confirmed, a larger total means increased, and a smaller one means decreased. A
     * positive refund means decreased after capture, and any other case leaves the note hidden.
     */
    private void addPaymentTextOnUI(View view) {
        if (!isEdit) {
            setStatusRefundPolicyText(PaymentTextStatus.FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN,view);
        } else {
            // mIsHavePaymentHistory is tested before getPaymentHistory is dereferenced, so
            // short-circuit evaluation keeps a null history out of the later calls; the amount
            // strings must parse as doubles.
            if (!visit.isCaptured() && mIsHavePaymentHistory && TextUtils.isEmpty(visit.getPaymentHistory().getCapturedAmount()) &&
                    mPaymentComponentsInfo.getRefundAmount() == 0) {
                // Compares the double total with ==, so 200.0 matches an authorized "200.00", but
                // any rounding gap sends the case to the decreased or increased branches.
                if (!TextUtils.isEmpty(visit.getPaymentHistory().getAuthorizedAmount()) &&
                        mPaymentComponentsInfo.getTotalCoastItem() == Double.parseDouble(visit.getPaymentHistory().getAuthorizedAmount())
                        && TextUtils.isEmpty(visit.getPaymentHistory().getOldAuthorizedAmount())) {
                    // E.g. total 200.0, authorized "200" and no old authorization give this
                    // status.
                    setStatusRefundPolicyText(PaymentTextStatus.NO_DECREASED_AND_INCREASED,view);
                } else if (!TextUtils.isEmpty(visit.getPaymentHistory().getOldAuthorizedAmount()) &&
                        (Double.parseDouble(visit.getPaymentHistory().getOldAuthorizedAmount()) >
                                Double.parseDouble(visit.getPaymentHistory().getAuthorizedAmount()))) {
                    // E.g. old authorized "300" and authorized "200" give this status.
                    setStatusRefundPolicyText(PaymentTextStatus.AMOUNT_DECREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE,view);
                } else {
                    setStatusRefundPolicyText(PaymentTextStatus.AMOUNT_INCREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE,view);
                }
            } else if (visit.isCaptured() && mIsHavePaymentHistory && !TextUtils.isEmpty(visit.getPaymentHistory().getCapturedAmount()) &&
                    mPaymentComponentsInfo.getRefundAmount() == 0) {
                // E.g. total 250.0 with captured "200" skips this branch and yields the
                // increased-after-capture status below.
                if (mPaymentComponentsInfo.getTotalCoastItem() ==
                        Double.parseDouble(visit.getPaymentHistory().getCapturedAmount())) {
                    setStatusRefundPolicyText(PaymentTextStatus.CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE,view);
                } else if ((!TextUtils.isEmpty(visit.getPaymentHistory().getCapturedAmount())) &&
                        (mPaymentComponentsInfo.getTotalCoastItem() > Double.parseDouble(visit.getPaymentHistory().getCapturedAmount()))) {
                    setStatusRefundPolicyText(PaymentTextStatus.AMOUNT_INCREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE,view);
                } else {
                    setStatusRefundPolicyText(PaymentTextStatus.AMOUNT_DECREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE,view);
                }
            } else if (mPaymentComponentsInfo.getRefundAmount() > 0) {
                // A positive refund takes this status whether or not the visit was captured.
                setStatusRefundPolicyText(PaymentTextStatus.AMOUNT_DECREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE,view);
            }
        }
    }

    /**
     * Returns the prePaid promotion, the selected items group or the min spend of the visit, in that order.
     */
    private PaymentComponentsInfo getPaymentComponentsInfo(Visit visit) {
        // Null is returned when none of the three components exists, and
        // setComponentsAndPaymentPercentage then shows nothing.
        PaymentComponentsInfo paymentComponentsInfo = null;
        if (visit.getPrePaidPromotionDetails() != null) {
            paymentComponentsInfo = visit.getPrePaidPromotionDetails();
        } else if (visit.getSelectedItemsGroup() != null) {
            paymentComponentsInfo = visit.getSelectedItemsGroup();
        } else if (visit.getMinSpendVisitResponse() != null) {
            paymentComponentsInfo = visit.getMinSpendVisitResponse();
        }
        return paymentComponentsInfo;
    }

    /**
     * True only when a payment history exists and at least one of its authorized, captured, old
     * authorized, refund or total invoice fields is non-null.
     */
    private boolean isPaymentHistory() {
        return visit.getPaymentHistory() != null &&
                (visit.getPaymentHistory() == null || visit.getPaymentHistory().getAuthorizedAmount() != null ||
                        visit.getPaymentHistory().getCapturedAmount() != null || visit.getPaymentHistory().getOldAuthorizedAmount() != null ||
                        visit.getPaymentHistory().getRefundAmount() != null || visit.getPaymentHistory().getTotalInvoice() != null);

    }

    /**
     * Does nothing without payment history, so even the first-time status shows no note then.
     * Otherwise it builds the message from string resources and amounts, renders it as HTML in the
     * note view, shows both refund views and makes the refund label open the policy dialog.
     */
    private void setStatusRefundPolicyText(PaymentTextStatus paymentTextStatus, View view) {
        if (mIsHavePaymentHistory) {
            String finalMsg = "";
            // Doubles are rendered with String.valueOf, so a total of 150 appears as "150.0".
            String totalNewItemSelected = String.valueOf(mPaymentComponentsInfo.getTotalCoastItem());
            String totalPaid = String.valueOf(mPaymentComponentsInfo.getTotalPaid());
            // The captured amount is used only in the two after-capture texts, which
            // addPaymentTextOnUI chooses only when the captured amount is non-empty.
            String capturedAmount = (visit.getPaymentHistory().getCapturedAmount() != null) ? visit.getPaymentHistory().getCapturedAmount() : null;
            String authorizedAmount = (visit.getPaymentHistory().getAuthorizedAmount() != null) ? visit.getPaymentHistory().getAuthorizedAmount() : null;
            String currency = mPaymentComponentsInfo.getCurrency();
            // There is no default case, so a status not listed leaves finalMsg empty and the note
            // is shown blank.
            switch (paymentTextStatus) {
                case FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN:
                    /**
                     * For first time reservation.
                     */
                    finalMsg = currency + " " + totalPaid + getString(R.string.text_note_before_capturing_part_two);
                    break;
                case NO_DECREASED_AND_INCREASED:
                    /**
                     *
                     * When you boot reservation in the confirmed or not captured, and
                     * Not Did any Update, Like increase Or decrease.
                     *
                     * Condition : is captured == false && authorizedAmount != null  &&
                     * (authorizedAmount == totalNewItemSelected) && oldAuthorizedAmount = null.
                     */
                    finalMsg = currency + " " + totalPaid + getString(R.string.text_note_before_capturing_part_two);
                    break;
                // This case has no break and falls through, so increased and decreased before
                // capture share the same two-part text, e.g. part one + "AED 150.0" + part two.
                case AMOUNT_INCREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE:
                    /**
                     * Condition :   is captured == false && authorizedAmount != null &&
                     * (totalNewItemSelected > or < authorizedAmount  ||  oldAuthorizedAmount != null)
                     */

                case AMOUNT_DECREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE:
                    finalMsg = getString(R.string.text_note_before_capturing_part_one) + currency + " " + totalPaid +
                            getString(R.string.text_note_before_capturing_part_two);
                    break;

                case AMOUNT_INCREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE:
                    /**
                     *  When you boot reservation and make captured and
                     *  Increase in Costs In Items:
                     *  Condition :
                     *    is captured == true && capturedAmount!= null && totalNewItemSelected > capturedAmount
                     **/
                    finalMsg = getString(R.string.text_you_have_paid) + currency + " " + capturedAmount + " " + getString(R.string.test_out_of_the)
                            + currency + " " + totalNewItemSelected + getString(R.string.text_upcoming_without_refund);
                    break;
                case AMOUNT_DECREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE:
                    /**
                     *
                     * When you boot reservation and make captured and Decrease in costs.
                     * Condition :
                     *  1) is captured == true &&
                     *  mPaymentComponentsInfo.getTotalCoastItem() < visit.getPaymentHistory().getCapturedAmount() && capturedAmount!= null
                     * 2) mPaymentComponentsInfo.getRefundAmount() > 0
                     **/
                    String refundPolicy = "<a href='mailto:Support@contact.example'>contact us.</a><font color='#eb1a22'/>";
                    String note = "<br/><br/><b> NOTE: </b>" + getString(R.string.text_after_cancel_with_refund_2);
                    finalMsg = getString(R.string.text_after_cancel_with_refund) + refundPolicy + note;
                    break;
                case CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE:
                    /**
                     * When you boot reservation and make captured without any change in costs.
                     * Condition :
                     * is captured == true && capturedAmount!= null && totalNewItemSelected = capturedAmount.
                     */
                    finalMsg = getString(R.string.text_you_have_paid) + currency + " " + capturedAmount + getString(R.string.text_upcoming_without_refund);
                    break;
            }

            // Set Status Refund on UI
            final TextView mTvRefundPolicy = (TextView) view.findViewById(R.id.tv_success_refund_policy);
            final TextView mTvNoteRefundPolicy = (TextView) view.findViewById(R.id.tv_note_success_refund_policy);
            mTvRefundPolicy.setVisibility(View.VISIBLE);
            mTvNoteRefundPolicy.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod, the anchor in the message would render as text but not
            // respond to taps.
            mTvNoteRefundPolicy.setText(Html.fromHtml(finalMsg));
            mTvNoteRefundPolicy.setMovementMethod(LinkMovementMethod.getInstance());

            mTvRefundPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the place's own refund policy under a fixed title.
                    RefundPolicyDialog dialog = new RefundPolicyDialog(mContext, placeSummary.getRefundPolicy(), getString(R.string.text_refund_policy), null);
                    dialog.show();
                }
            });

        }
    }

    /**
     * The static tab is set before the main activity starts so the home screen opens on the
     * discover page.
     */
    private void goToMainMenu() {
        HomeFragment.selectedTab = Constants.DISCOVER_PAGE_NUMBER;
        Intent intent = new Intent(getActivity(), MainActivity_.class);
        intent.putExtra("SELECTED_MENU_ITEM", 0);
        // CLEAR_TOP removes activities above an existing main activity instance, and finish then
        // closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * When UIUtils.goToReservationConfirmationPage returns true, that helper handles navigation
     * and the editor is not opened.
     */
    private void startEditReservation(PlaceSummary place, Visit visit) {
        if (!UIUtils.goToReservationConfirmationPage(mContext, visit)) {
            Intent intent = new Intent(getActivity(), EditReservationActivity.class);
            intent.putExtra("VISIT", visit);
            intent.putExtra("PLACE_SUMMARY", place);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The result is requested through the hosting activity with request code 0, so it is
            // delivered to that activity.
            getActivity().startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        }
    }

    /**
     * Add Permission Calendar
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserCalendar() {
        // The preference key, the request code PERMISSION_CALLBACK_CONSTANT and the fragment set
        // below tie the request to the calendar case in onRequestPermissionsResult.
        PreferenceManager.readPreference(getContext(), "PERMISSION_STATUS_ACCESS_CALENDAR");
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_CALENDAR")
                .setNameManifestPermission(Manifest.permission.READ_CALENDAR)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_calendar) + " " + getString(R.string.text_permission_title_permission))
                .setMessageBodyDialog(getString(R.string.text_permission_calendar))
                .setFragment(this)
                .addSinglePermission();
    }

    /**
     * Add Permission Write External Storage
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionWriteExternalStorage() {
        // Uses PERMISSION_CALLBACK_STORAGE so the result lands in the storage case of
        // onRequestPermissionsResult and onActivityResult.
        PreferenceManager.readPreference(mContext, "PERMISSION_WRITE_EXTERNAL_STORAGE");
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_WRITE_EXTERNAL_STORAGE")
                .setNameManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_STORAGE)
                .setTitleDialog(getString(R.string.text_permission_title_storage))
                .setMessageBodyDialog(getString(R.string.text_permission_desc_storage))
                .setFragment(this)
                .addSinglePermission();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showInviteGuest() {
        // Marks the invite as pending so onPermissionGranted shows it once storage access is
        // granted.
        mIsInviteFriendClick = true;
        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addPermissionWriteExternalStorage();
        } else {
            // With permission already present, the invite step opens at once on the dialog created
            // by the share tap.
            mInviteFriendDialog.showInviteFriend();

        }
    }

    /**
     * Handles the return from the permission settings screen: the calendar uses
     * PERMISSION_REQUEST_SETTING, while storage uses its request code, which
     * setRequestPermissionResult also passes as its settings code.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the permission settings screen
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING && UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR))
            addEventToCalendar();
        // Relies on the dialog from the latest share tap, because this request code is only issued
        // from the invite path.
        if (requestCode == Constants.PERMISSION_CALLBACK_STORAGE && UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            mInviteFriendDialog.showInviteFriend();
    }

    /**
     * Maps each request code to its permission, dialog texts and settings request code, and hands
     * them to setRequestPermissionResult; codes that are not listed are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PERMISSION_CALLBACK_STORAGE:
                setRequestPermissionResult(requestCode, grantResults, Constants.PERMISSION_CALLBACK_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.text_permission_title_attention, R.string.text_permission_title_storage_desc, R.string.text_storage,
                        Constants.PERMISSION_CALLBACK_STORAGE);
                break;

            case Constants.PERMISSION_CALLBACK_CONSTANT:
                setRequestPermissionResult(requestCode, grantResults, Constants.PERMISSION_CALLBACK_CONSTANT, Manifest.permission.READ_CALENDAR,
                        R.string.text_permission_title_calendar, R.string.text_permission_calendar, R.string.text_calendar,
                        Constants.PERMISSION_REQUEST_SETTING);
                break;
        }
    }

    /**
     * Builds a one-off helper carrying the grant results and texts, and registers this fragment
     * both as the requesting fragment and as the PermissionCallBack.
     */
    private void setRequestPermissionResult(final int requestCode, final int[] grantResults, final int customRequestCode, final String manifestPermissionName,
                                            final int sTitleDialog, final int sMessageBody, final int sPermissionName,
                                            final int customRequestCodeSetting) {
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(customRequestCode)
                .setNameManifestPermission(manifestPermissionName)
                .setTitleDialog(getString(sTitleDialog))
                .setMessageBodyDialog(getString(sMessageBody))
                .setPermissionName(getString(sPermissionName))
                .setCustomRequestPermissionSetting(customRequestCodeSetting)
                .setFragment(this)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPermissionGranted() {
        // Both checks run independently, so if both permissions are granted and both actions are
        // pending, both actions resume; each flag is cleared before its action runs.
        if (UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.READ_CALENDAR) && mIsAddEventClick) {
            mIsAddEventClick = false;
            addEventToCalendar();
        }
        if (UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && mIsInviteFriendClick) {
            mIsInviteFriendClick = false;
            mInviteFriendDialog.showInviteFriend();
        }

    }

    /**
     * If a calendar event already carries the place name but none matches the arrival time, that
     * event is rewritten for the visit. Any exception from the lookup is caught, so onCreateView
     * still returns its view.
     */
    private void checkIfHaveEventOnCalendar() {
        try {
            if (GetCalendarEvent.isExistingReservationName(mContext, visit.getPlaceName())) {
                if (!GetCalendarEvent.isExistingReservationDateTime(mContext, visit.getArrival())) {
                    CalenderManager.modifyEvent(mContext, visit);
                }

            }
        } catch (Exception e) {
            e.getCause();
        }
    }
}
