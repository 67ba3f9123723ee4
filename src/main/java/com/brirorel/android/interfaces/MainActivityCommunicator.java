/*
 * Host contract for the main activity, covering navigation to restaurants, filter, profile,
 * reservations, invite and browse pages, and applying promotion filters or search. It also covers
 * side-menu selection and header refresh, sign-in, progress display, and city changes.
 */
package com.brirorel.android.interfaces;

public interface MainActivityCommunicator {
    void getFilteredPromotions();

    void goToRestaurantsPage();

    /**
     * Receives the current size of the promotions filter list.
     */
    void goToFilterPage(int promotionsFilterPDTListSize);

    void homeClicked();

    void hideProgress();

    void selectMenuItem(int groupPosition);

    void signIn();

    void selectUserProfile();

    void selectReservationFromSideMenu();

    void selectInviteFriendsFromSideMenu();

    void updateSideMenuHeader();

    void selectBrowseFromSideMenu();

    void applyPromotionsFilters();

    void searchCleared();

    void applySearchFilter();

    void showProgress();

    void onCityChangedListner(String currentCity);
}
