/*
 * Models one reservation visit at a place as a Serializable bean, with place, guest, promotion,
 * payment and loyalty details. Most members are plain accessors. The ones that compute are
 * getStatus, which turns the stored status string into a StatusNameReservation on every call;
 * getDateTime, which derives the time from the arrival list; and getMinSpendVisitResponse, which
 * copies covers and any refund amount onto the stored minimum spend object before returning it.
 * compareTo builds on getDateTime, so sorting visits orders them by arrival.
 */
package com.brirorel.android.api.objects;

import android.text.TextUtils;

import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.objects.MinSpendVisitResponse;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.enumClass.StatusNameReservation;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Visit implements Serializable, Comparable<Visit> {

    /**
     * Fixed at 1 so serialized visits stay readable while the class changes compatibly; every
     * non-transient field type must itself be Serializable, or writing a visit with that field set
     * fails with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;
    private String visitId;
    private String placeId;
    private String areaId;
    private String code;
    private String placeName;
    private String placeLatitude;
    private String placeLongitude;
    /**
     * Kept as the raw string; callers see it only through getStatus, which converts it on each
     * call, so setStatus accepts any text as given.
     */
    private String status;
    /**
     * Boxed Long, so it may be null, and getMinSpendVisitResponse passes that null on unchanged.
     */
    private Long covers;
    private DateTime dateTime;
    /**
     * Arrival time in the list form DateTimeUtil.getDateTime expects; getDateTime and compareTo
     * both read this list.
     */
    private List<Long> arrival;
    private List<Long> createTimestamp;
    private String image;
    private String imageUrl;
    private boolean reviewed;
    private String guestName;
    private String guestPhoneNumber;
    private List<VisitComment> comments;

    private String promotionId;
    private String promotionTitle;
    private String refundPolicy;
    /**
     * Exposed two ways: getMinSpendVisitResponse updates it from covers and paymentHistory first,
     * while getSelectedMinSpend returns it untouched.
     */
    private MinSpendVisitResponse selectedMinSpend;
    private SelectedItemsGroup selectedItemsGroup;
    private PaymentHistory paymentHistory;
    private Section selectedSection;
    private boolean venueHasTerminal;
    private Badges venueBadges;

    private PackageUserSelection prePaidPromotionDetails;
    private boolean cancelReasonSubmited;
    private String dicountPercentage;
    private String cityId;
    private boolean activePlace;
    private String coupon;
    private boolean captured;

    //loyalty points
    private int loyaltyPoints;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * Declared after its accessors; field order has no effect on how the class behaves.
     */
    private String promoCode;

    public Badges getVenueBadges() {
        return venueBadges;
    }

    public void setVenueBadges(Badges venueBadges) {
        this.venueBadges = venueBadges;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public boolean isCaptured() {
        return captured;
    }

    public void setCaptured(boolean captured) {
        this.captured = captured;
    }

    public PackageUserSelection getPrePaidPromotionDetails() {
        return prePaidPromotionDetails;
    }

    public void setPrePaidPromotionDetails(PackageUserSelection prePaidPromotionDetails) {
        this.prePaidPromotionDetails = prePaidPromotionDetails;
    }

    public boolean isActivePlace() {
        return activePlace;
    }

    public void setActivePlace(boolean activePlace) {
        this.activePlace = activePlace;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public List<Long> getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(List<Long> createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestPhoneNumber() {
        return guestPhoneNumber;
    }

    public void setGuestPhoneNumber(String guestPhoneNumber) {
        this.guestPhoneNumber = guestPhoneNumber;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Looks the enum up from the raw status on each call, so a status changed with setStatus shows
     * on the next read.
     */
    public StatusNameReservation getStatus() {
        return StatusNameReservation.get(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCovers() {
        return covers;
    }

    public void setCovers(Long covers) {
        this.covers = covers;
    }

    public List<Long> getArrival() {
        return arrival;
    }

    public void setArrival(List<Long> arrival) {
        this.arrival = arrival;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<VisitComment> getComments() {
        return comments;
    }

    public void setComments(List<VisitComment> comments) {
        this.comments = comments;
    }

    @Override
    public int compareTo(Visit visit) {
        // Orders visits by the time getDateTime derives from arrival, so a visit arriving earlier
        // compares as negative against a later one and a sort puts it first; the result rests
        // entirely on what DateTimeUtil returns for each arrival list.
        return this.getDateTime().compareTo(visit.getDateTime());
    }

    public DateTime getDateTime() {
        // Recomputes the value from arrival on every call, so setting a new arrival list changes
        // both this result and the order compareTo gives.
        return DateTimeUtil.getDateTime(this.arrival);
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public String getPlaceLatitude() {
        return placeLatitude;
    }

    public void setPlaceLatitude(String placeLatitude) {
        this.placeLatitude = placeLatitude;
    }

    public String getPlaceLongitude() {
        return placeLongitude;
    }

    public void setPlaceLongitude(String placeLongitude) {
        this.placeLongitude = placeLongitude;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(String refundPolicy) {
        this.refundPolicy = refundPolicy;
    }

    public SelectedItemsGroup getSelectedItemsGroup() {
        return selectedItemsGroup;
    }

    public void setSelectedItemsGroup(SelectedItemsGroup selectedItemsGroup) {
        this.selectedItemsGroup = selectedItemsGroup;
    }

    public PaymentHistory getPaymentHistory() {
        return paymentHistory;
    }

    public void setPaymentHistory(PaymentHistory paymentHistory) {
        this.paymentHistory = paymentHistory;
    }

    public MinSpendVisitResponse getMinSpendVisitResponse() {
        // Nothing is filled in when no minimum spend was selected; null is returned as is.
        if (selectedMinSpend != null) {
            // Copies the visit's covers, null included, onto the minimum spend object each time,
            // so it reflects the latest setCovers value; the change is made on the same instance
            // that getSelectedMinSpend returns.
            selectedMinSpend.setCovers(covers);

            // TextUtils.isEmpty treats null and zero length alike, so the refund is applied only
            // when the payment history carries a non-empty amount; for example a refundAmount of
            // "25.5" sets 25.5, while a non-numeric string makes Double.parseDouble throw
            // NumberFormatException out of this getter.
            if (paymentHistory != null && !TextUtils.isEmpty(paymentHistory.getRefundAmount())) {
                selectedMinSpend.setRefundAmount(Double.parseDouble(paymentHistory.getRefundAmount()));
            }
        }
        return selectedMinSpend;
    }

    public void setMinSpendVisitResponse(MinSpendVisitResponse selectedMinSpend) {
        this.selectedMinSpend = selectedMinSpend;
    }

    /**
     * Returns the stored object without the covers and refund sync done by
     * getMinSpendVisitResponse.
     */
    public MinSpendVisitResponse getSelectedMinSpend() {
        return selectedMinSpend;
    }

    public Section getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSection(Section selectedSection) {
        this.selectedSection = selectedSection;
    }

    public boolean isVenueHasTerminal() {
        return venueHasTerminal;
    }

    public void setVenueHasTerminal(boolean venueHasTerminal) {
        this.venueHasTerminal = venueHasTerminal;
    }

    public boolean isCancelReasonSubmited() {
        return cancelReasonSubmited;
    }

    public void setCancelReasonSubmited(boolean cancelReasonSubmited) {
        this.cancelReasonSubmited = cancelReasonSubmited;
    }

    public String getDicountPercentage() {
        return dicountPercentage;
    }

    public void setDicountPercentage(String dicountPercentage) {
        this.dicountPercentage = dicountPercentage;
    }
}
