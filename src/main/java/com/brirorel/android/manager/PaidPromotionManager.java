/*
 * Holds the booking state for a paid promotion package purchase in one static instance and turns
 * it into reservation requests. getInstance must run first: it creates the instance once, and on
 * every call it reloads the selection, summaries, visit and area section, resets the payment
 * fields and coupon, and sets the shared percentage to 100. The amount helpers convert the package
 * cost to hundredths and apply that percentage, and saveAuthData and setCoupon then fill in the
 * payment fields. callReserve and callEditReservation send all of this through the reserve API
 * and, on success, open the success screen from mContext.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.R;
import com.brirorel.android.activities.SuccessActivity_;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.interfaces.PaymentCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

//BriroRel New Paid Promotions ======================>
public class PaidPromotionManager extends ReservationEngine implements Serializable {
	
	/**
	 * Transient, so it is not written when this Serializable object is serialized. It is the
	 * Activity used for preferences, toasts and navigation, and each getInstance call replaces it.
	 */
	private transient Context mContext;
	private PackageUserSelection packageUserSelection;
	private PromotionSummary promotionSummary;
	private PlaceSummary placeSummary;
	private Visit visit;
	private boolean mShowVoucherSuccessPage;
	private boolean isWaiting;
	private String areaSectionId;
	/**
	 * The single shared instance; the helpers that read through it return null until getInstance
	 * has run.
	 */
	private static PaidPromotionManager paidPromotionManager = null;
	/**
	 * Static, so every caller shares it and it outlives any one booking. getInstance resets it to
	 * 100, and the paid-amount calculation treats 0 as paying the full cost.
	 */
	private static Integer selectedPromotionPercentage;
	/**
	 * These five payment fields stay null or false until saveAuthData records an authorization,
	 * and all are sent with the reservation.
	 */
	private String paymentOperation=null;
	private String paymentMerchantRef=null;
	private boolean paymentStatus;
	private String paymentCurrency =null;
	private String fortId=null;
	/**
	 * Coupon code sent with the reservation; getInstance clears it and setCoupon sets it.
	 */
	private String coupon ;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private PaidPromotionManager()
	{
		
	}
	
	/**
	 * Returns the single shared instance and overwrites its booking state on every call. Payment
	 * fields and the coupon are reset here, so values from an earlier saveAuthData or setCoupon
	 * do not carry over.
	 */
	public static PaidPromotionManager getInstance(Context context, PackageUserSelection paidPromotion,PromotionSummary promotionSummary,Visit visit,boolean mShowVoucherSuccessPage,boolean isWaiting,PlaceSummary placeSummary,String selectedAreaSectionId)
	{

		if(paidPromotionManager == null) {
			paidPromotionManager = new PaidPromotionManager();
        }

		selectedPromotionPercentage=100;
		paidPromotionManager.promotionSummary = promotionSummary;
		paidPromotionManager.packageUserSelection = paidPromotion;
		paidPromotionManager.visit=visit;
		paidPromotionManager.isWaiting=isWaiting;
		paidPromotionManager.mShowVoucherSuccessPage=mShowVoucherSuccessPage;
		// The callbacks read this field when they run, so they use whichever Activity last called
		// getInstance.
		paidPromotionManager.mContext = context;
		paidPromotionManager.placeSummary=placeSummary;
       	paidPromotionManager.areaSectionId=selectedAreaSectionId;
		paidPromotionManager.paymentOperation=null;
		paidPromotionManager.paymentMerchantRef=null;
		paidPromotionManager.paymentStatus=false;
		paidPromotionManager.paymentCurrency=null;
		paidPromotionManager.fortId=null;
		paidPromotionManager.coupon=null;
		
		return paidPromotionManager;
	}
	
	public Integer getSelectedPromotionPercentage() {
		return selectedPromotionPercentage;
	}
	@Override
	public void setSelectedPercentage(Integer selectedPromotionPercentage) {
		// Writes the static field, so the change is seen through every reference to the shared
		// instance.
		paidPromotionManager.selectedPromotionPercentage = selectedPromotionPercentage;
	}
	
	public PackageUserSelection getPackageUserSelection() {
		return packageUserSelection;
	}
	public void setPackageUserSelection(PackageUserSelection packageUserSelection) {
		this.packageUserSelection = packageUserSelection;
	}
	public String getPaymentOperation() {
		return paymentOperation;
	}
	public void setPaymentOperation(String paymentOperation) {
		this.paymentOperation = paymentOperation;
	}
	
	public String getPaymentMerchantRef() {
		return paymentMerchantRef;
	}
	public void setPaymentMerchantRef(String paymentMerchantRef) {
		this.paymentMerchantRef = paymentMerchantRef;
	}
	
	public boolean isPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(boolean paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	
	public String getPaymentCurrency() {
		return paymentCurrency;
	}
	public void setPaymentCurrency(String paymentCurrency) {
		this.paymentCurrency = paymentCurrency;
	}

	public String getFortId() {
		return fortId;
	}
	public void setFortId(String fortId) {
		this.fortId = fortId;
	}
	
	private Integer getSelectedPaymentPercentage()
	{
		Integer promotionPercentage = null;
		// Returns null unless a package selection exists and a percentage is set.
		if (packageUserSelection != null && paidPromotionManager.selectedPromotionPercentage!= null) {

			promotionPercentage = paidPromotionManager.selectedPromotionPercentage;
		}
		return promotionPercentage;
	}

    /**
     * Builds one "packageId-quantity" string per selected package; for example, package 7 with
     * quantity 2 gives "7-2". Returns null when there is no selection or no package list, and an
     * empty list when that list is empty.
     */
    public List<String> getRequestPackages() {
           List<String>packageArray=null;
        
		if (packageUserSelection != null && packageUserSelection.getUserPackages() != null) {

            packageArray=new ArrayList<String>();
            String strPkg;
            for (UserPackage packView : packageUserSelection.getUserPackages()) {
                
            	strPkg = packView.getPromotionPackage().getId()+"-"+packView.getSelectedQty();
                packageArray.add(strPkg);
            }
         
        } 
		return packageArray;
    }

	public Integer getPromotionPaidAmount() {
		Integer promotionPaidAmount = null;
		
		// Stays null unless both a package selection and a promotion summary are loaded.
		if (packageUserSelection != null && promotionSummary!= null) {

		// A percentage of 0 is treated as 100. Otherwise integer division truncates, so a cost of
		// 2575 at 50 percent gives 128750 / 100 = 1287.
		if(paidPromotionManager.selectedPromotionPercentage.intValue()!=0){
			promotionPaidAmount = (totalCost()*paidPromotionManager.selectedPromotionPercentage)/100;	
		}
       else
    	   promotionPaidAmount = totalCost();
		}
		
		return promotionPaidAmount;
	}

	public boolean isPromotionPaid() {
		boolean isPromotionPaid = false;
		
		// Without both a selection and a summary the answer is false; otherwise the summary
		// decides.
		if (packageUserSelection != null && promotionSummary!= null) {

			isPromotionPaid = promotionSummary.isPaymentRequired();
			
		}
		return isPromotionPaid;
	}

	public Integer totalCost() {

		Integer totalCost = 0;
		// Multiplies by 100.0 and rounds, so a cost of 25.75 gives 2575 and 1.13 gives 113.
		totalCost = (int) Math.round(paidPromotionManager.packageUserSelection.totalPackageCost()*100.0);

		return totalCost;
	}

	@Override
	public Fragment addRelatedViews() {
		// Paid promotions add no related view, so callers get null.
		return null;
	}


	@Override
	public int getAuthPaymentAmount() {
		// Both this and getCurrency read the promotion summary given to getInstance.
		return promotionSummary.getAuthPaymentAmount();
	}

	@Override
	public String getCurrency() {
		return  promotionSummary.getPaymentCurrency();
	}

	@Override
	public String getItemsPaidAmount() {
		// The paid amount in hundredths as a whole-number string; for example, 1287 gives "1287".
		return paidPromotionManager.getPromotionPaidAmount().intValue()+"";
	}

	@Override
	public void saveAuthData(Map<String, String> fortResponseMap) {
		// Records the authorization from the payment response map, and a key the map lacks stores
		// null. paymentStatus becomes true whatever the map holds.
		paidPromotionManager.setPaymentOperation("AUTHORIZATION");
		paidPromotionManager.setPaymentMerchantRef(fortResponseMap.get("merchant_reference"));
		paidPromotionManager.setPaymentStatus(true);
		paidPromotionManager.setPaymentCurrency(fortResponseMap.get("currency"));
		paidPromotionManager.setFortId(fortResponseMap.get("fort_id"));
	}

	@Override
	public boolean showPaymentFragment() {
		// This reduces to three cases: with no visit it is true; with an uncaptured visit it is
		// paymentAmountChanged(); with a captured visit it is false.
		return (visit == null || !visit.isCaptured()) && (visit==null || paymentAmountChanged()|| visit.isCaptured());
	}

	private boolean paymentAmountChanged() {
		// Dividing by 100.0 keeps the fraction: 2500 gives 25.0, which matches an authorized
		// amount of "25", and 2550 gives 25.5.
		double paymentValue = (totalCost()/100.0);
		// A visit with no payment history or no authorized amount counts as changed, so payment is
		// asked for again.
		return visit.getPaymentHistory()==null||visit.getPaymentHistory().getAuthorizedAmount()==null||Double.valueOf(visit.getPaymentHistory().getAuthorizedAmount())!=paymentValue;
	}



	/**
	 * These helpers turn the shared instance's values into the text the reserve call sends, and
	 * give null when getInstance has never run.
	 */
	private String getPrePaidPromotionTotalCost() {
		return paidPromotionManager == null ? null : (String.valueOf(paidPromotionManager.totalCost()));
	}

	private String getPrePaidPromotionTotalPaidAmount() {
		return paidPromotionManager == null ? null : (String.valueOf(paidPromotionManager.getPromotionPaidAmount()));
	}

	private List<String> getPrePaidPromotionPackages() {
		return paidPromotionManager == null ? null : paidPromotionManager.getRequestPackages();
	}

	/**
	 * The status sent with a reservation is whether payment is still required, not the
	 * paymentStatus field that saveAuthData sets.
	 */
	private boolean getPaymentStatus() {
		return isPromotionPaymentRequired();
	}

	private boolean isPromotionPaymentRequired() {
		// Both conditions must hold: availability rules must demand payment for this promotion,
		// and showPaymentFragment must say a payment step is needed.
		return AvailabilityStatusManager.isPromotionPaymentRequired(mContext, promotionSummary)&& showPaymentFragment() ;
	}

	private String getAreaSectionId() {
		return areaSectionId;
	}

	private String getSelectedPaidPromotionsPaymentPercentage() {
		return paidPromotionManager == null ? null : (String.valueOf(paidPromotionManager.getSelectedPromotionPercentage()));
	}


	public String getCoupon() {
		return coupon;
	}

	@Override
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	@Override
	public void deletePromotion() {

	}

	@Override
	public void setSelectedAreaSectionMinSpent(MinSpent selectedAreaSectionMinSpend) {

	}

	@Override
	public void setSelectedAreaSection(String selectedPromotionAreaSectionId) {
		// Replaces the area section given to getInstance; getAreaSectionId sends this value with
		// the reservation.
		areaSectionId=selectedPromotionAreaSectionId;
	}

	/**
	 * mContext must be an Activity implementing PaymentCommunicator, since it is cast to both. The
	 * reserve arguments are positional and must keep the order BrirorelAPIV2.reserve declares.
	 */
	@Override
	public void callReserve(String placeId,
							String covers,
							String date,
							String time,
							String comment,
							String areaId,
							String smokingArea,
							String promotionId,
							String cityId,
							String countryId,
							String name,
							String email,
							String phone,
							String waitingList,
							String pointRedemptionAmount,
							List<String>paymentMessages,
							boolean guaranteedPaymentRequired){

		((PaymentCommunicator)mContext).showProgress();

		// The auth token stored at login is passed with each request.
		String authToken = PreferenceManager.readPreference(mContext,"RO_PREF_AUTH_TOKEN");
		// A Retrofit instance is built per call on the shared OkHttp client, so the one-minute
		// timeouts apply.
		Retrofit retrofit1 =   new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpManager.getOkHttpClient()).build();
		BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);

		// Package list, paid amount, percentage, total cost, payment fields, payment-required
		// status, area section and coupon all come from state loaded by getInstance, saveAuthData
		// and setCoupon.
		Call<VisitApiResponse> call = service.reserve(authToken,placeId,covers, date, time,comment,areaId, smokingArea,promotionId,cityId,countryId,name,email,phone,waitingList,pointRedemptionAmount,"ANDROID",true,getPrePaidPromotionPackages(),getPrePaidPromotionTotalPaidAmount(),getSelectedPaidPromotionsPaymentPercentage(),getPrePaidPromotionTotalCost(),getPaymentOperation(),getPaymentMerchantRef(),getPaymentStatus(),getPaymentCurrency(),getFortId(),getAreaSectionId(),null,null,false,null,null,null,null,true,getCoupon(),null,null,null,3);

		((PaymentCommunicator) mContext).addToApiCalls(call);

		// enqueue runs asynchronously, so this method returns before the response arrives, and
		// progress stays visible until a callback hides it or the screen finishes.
		call.enqueue(new Callback<VisitApiResponse>(){
			@Override
			public void onResponse(Response<VisitApiResponse> response , Retrofit retrofit) {
				// Prints the request URL to standard output.
				System.out.println("response   " + response.raw().request().urlString());
				// A null body only hides progress and shows no message.
				if(response.body() != null) {

					if(response.body().getSuccess()) {
						// On success the success screen receives the place, promotion, returned
						// visit and flags. This Activity then finishes, so back navigation does
						// not return to the booking screen.
						Intent mIntent = new Intent(mContext,SuccessActivity_.class);
						mIntent.putExtra("PLACE_SUMMARY", placeSummary);
						mIntent.putExtra("PROMOTION_SUMMARY", promotionSummary);
						mIntent.putExtra("VISIT", response.body().getResult());
						mIntent.putExtra("IS_WAITNING", isWaiting);
						mIntent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
						mIntent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED",guaranteedPaymentRequired);
						mContext.startActivity(mIntent);
						((Activity) mContext).overridePendingTransition( R.animator.push_left_in, R.animator.push_left_out );
						((Activity) mContext).finish();

					} else {
						// The server's error text is shown, and progress is hidden so the user can
						// retry.
						Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
						((PaymentCommunicator) mContext).hideProgress();
					}
				}else {
					((PaymentCommunicator) mContext).hideProgress();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// An unknown host, a timeout, or a socket error whose message matches the
				// socket_timeout text counts as no connectivity.
				if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				} else if(!(t instanceof SocketException && mContext.getResources()
						.getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
					// A socket error matching the socket_closed text shows no toast, and any other
					// failure shows the generic error; either way progress is hidden afterward.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				((PaymentCommunicator) mContext).hideProgress();
			}
		});

	}

	/**
	 * Follows the same flow as callReserve for an existing visit. The visit id is sent as well, so
	 * visit must be non-null, and the success screen is told that this is an edit and whether to
	 * show the loyalty voucher.
	 */
	@Override
	public void callEditReservation(String placeId,
									String covers,
									String date,
									String time,
									String comment,
									String areaId,
									String smokingArea,
									String promotionId,
									String cityId,
									String countryId,
									String name,
									String email,
									String phone,
									String waitingList,
									String pointRedemptionAmount,
									List<String>paymentMessages,
									boolean guaranteedPaymentRequired){

		((PaymentCommunicator)mContext).showProgress();

		String authToken = PreferenceManager.readPreference(mContext,"RO_PREF_AUTH_TOKEN");
		Retrofit retrofit1 =   new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT)
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpManager.getOkHttpClient()).build();
		BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);

		// The visit id is passed as text right after countryId, and the remaining arguments match
		// callReserve.
		Call<VisitApiResponse> call = service.reserve(authToken,placeId,covers, date, time,comment,areaId, smokingArea,promotionId,cityId,countryId,""+visit.getVisitId(),name,email,phone,waitingList,pointRedemptionAmount,"ANDROID",true,getPrePaidPromotionPackages(),getPrePaidPromotionTotalPaidAmount(),getSelectedPaidPromotionsPaymentPercentage(),getPrePaidPromotionTotalCost(),getPaymentOperation(),getPaymentMerchantRef(),getPaymentStatus(),getPaymentCurrency(),getFortId(),getAreaSectionId(),null,null,false,null,null,null,null,true,getCoupon(),null,null,null,3);

		((PaymentCommunicator) mContext).addToApiCalls(call);


			call.enqueue(new Callback<VisitApiResponse>(){
			@Override
			public void onResponse(Response<VisitApiResponse> response , Retrofit retrofit) {
				System.out.println("response   " + response.raw().request().urlString());
				if(response.body() != null) {

					if(response.body().getSuccess()) {
						Intent mIntent = new Intent(mContext,SuccessActivity_.class);
						mIntent.putExtra("PLACE_SUMMARY", placeSummary);
						mIntent.putExtra("PROMOTION_SUMMARY", promotionSummary);
						mIntent.putExtra("VISIT", response.body().getResult());
						mIntent.putExtra("IS_WAITNING", isWaiting);
						// IS_EDIT and LOYALTY_HAVE_VOUCHER are the only extras that callReserve
						// does not send.
						mIntent.putExtra("IS_EDIT", true);
						mIntent.putExtra("LOYALTY_HAVE_VOUCHER", mShowVoucherSuccessPage);
						mIntent.putExtra("PAYMENT_MASSAGE", (Serializable) paymentMessages);
						mIntent.putExtra("IS_GUARANTEED_PAYMENT_REQUIRED",guaranteedPaymentRequired);
						mContext.startActivity(mIntent);
						((Activity) mContext).overridePendingTransition( R.animator.push_left_in, R.animator.push_left_out );
						((Activity) mContext).finish();

					} else {
						// As in callReserve, the server's error is shown and progress is hidden.
						Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
						((PaymentCommunicator) mContext).hideProgress();
					}
				}else {
					((PaymentCommunicator) mContext).hideProgress();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Failure handling matches callReserve: connectivity errors show the
				// no_connectivity toast, a closed socket stays silent, anything else shows the
				// generic error, and progress is always hidden.
				if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				} else if(!(t instanceof SocketException && mContext.getResources()
						.getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
				((PaymentCommunicator) mContext).hideProgress();
			}
		});

	}

}
