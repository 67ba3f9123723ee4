/*
 * Shows a promotion's packages as a list of quantity pickers and reports every change to the
 * hosting activity. onCreateView reads the promotion summary, a covers limit and an earlier user
 * selection from the fragment arguments and hands them to DynamicNumberPickerAdapter. The adapter
 * calls back into onValueChangedDynamicPicker, which recomputes the price total over all packages.
 * It also rebuilds the list of packages with a non-zero quantity from packageMap, which keeps
 * selections for the fragment's lifetime, and passes both to the activity through updateTotal.
 */
package com.brirorel.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.adapter.DynamicNumberPickerAdapter;
import com.brirorel.android.api.objects.Package;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.interfaces.PromotionPackagesFragmentCommunicator;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@EFragment
public class PromotionPackageFragment extends Fragment implements DynamicNumberPickerAdapter.Callback {

    private RecyclerView mRecyclerView;
    private DynamicNumberPickerAdapter mAdapter;
    private List<Package> mPackageList = new ArrayList<>();
    private List<UserPackage> mPromotionPackage = new ArrayList<>();
    private int mMaxCovers;
    private PackageUserSelection mPackageUserSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions_packages, null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_package);
        mRecyclerView.setNestedScrollingEnabled(false);

        getData();

        return view;
    }

    private void getData() {

        // The arguments must hold PROMOTION_SUMMARY, COVERS and PackageUserSelection; a missing
        // COVERS reads as 0.
        PromotionSummary promotionSummary = (PromotionSummary) getArguments().getSerializable
                ("PROMOTION_SUMMARY");

        mMaxCovers = getArguments().getInt("COVERS");

        mPackageUserSelection = (PackageUserSelection)getArguments().getSerializable("PackageUserSelection");

        initPackagesRecyclerView(promotionSummary.getPackages(), mMaxCovers);

    }

    /***
     * Initialize Packages adapter
     */
    private void initPackagesRecyclerView(List<Package> packages, int maxCover) {
        mPackageList = packages;
        // The adapter gets this fragment as its callback, so picker changes arrive in
        // onValueChangedDynamicPicker.
        mAdapter = new DynamicNumberPickerAdapter(getActivity(), packages, maxCover, mPackageUserSelection, false, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onValueChangedDynamicPicker(int value, Package promoPkg, int quantity) {
        // Sums getTotalPrice over every package, not only the changed one, so the total reflects
        // all current quantities as the packages report them. The %.0f format rounds to whole
        // units; for example, totals of 120 and 45.5 give "AED 166".
        double total = 0;

        for (Package model : mPackageList) {
            total += model.getTotalPrice();
        }

        // Prepare universal formatter for NumberPicker Total
        String price = String.format(Locale.getDefault(), "%s %.0f",
                "AED", total);

        // If the host is not a communicator, the total is dropped and packageMap is not updated.
        if (getActivity() instanceof PromotionPackagesFragmentCommunicator) {
            // Get the selected promotion user package
            List<UserPackage> userPackage = getPromotionPackageUserSelections(promoPkg, quantity);
            ((PromotionPackagesFragmentCommunicator) getActivity()).updateTotal(price, userPackage);
        }

    }

    /**
     * Selections keyed by package id, holding only non-zero quantities. It starts empty and is not
     * seeded from mPackageUserSelection.
     */
    Map<String, UserPackage> packageMap = new HashMap<>();

    @NonNull
    private List<UserPackage> getPromotionPackageUserSelections(Package promoPkg, int quantity) {
        UserPackage userPackage = new UserPackage();
        userPackage.setPromotionPackage(promoPkg);
        userPackage.setSelectedQty(quantity);


        //Check if the existing promo package is in the map
        if(packageMap.containsKey(promoPkg.getId())) {
            // If quantity is 0, then remove the package
            if(quantity == 0) {
                packageMap.remove(promoPkg.getId());
            } else {
                //Update the quantity
                packageMap.get(promoPkg.getId()).setSelectedQty(quantity);
            }
        } else {
            if(quantity != 0) {
                // Otherwise, add the new package to the map
                packageMap.put(promoPkg.getId(), userPackage);
            }
        }

        // The list order follows HashMap iteration, not the order in which packages were selected.
        mPromotionPackage = new ArrayList<UserPackage>(packageMap.values());

        return mPromotionPackage;
    }

}
