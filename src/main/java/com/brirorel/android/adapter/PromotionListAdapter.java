/*
 * Backs a scrolling list of promotions and fetches further pages as the last row is drawn. getView
 * binds each row and, when the final loaded row is reached with fewer items than the known total,
 * calls getPromotionsPage. That method picks a city request or a collection request, depending on
 * whether a place list was given. Both requests run asynchronously through Retrofit, append the
 * returned promotions to the shared list and call notifyDataSetChanged, while the loadingPage flag
 * keeps a second request from starting before the first answers. Tapping a row either opens the
 * promotion details screen or hands the promotion back to the hosting activity.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.activities.PromotionActivity_;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.interfaces.AvailablePromotionAndAdapterCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Adapter for the promotions list, with paging
 */
public class PromotionListAdapter extends ArrayAdapter<PromotionSummary> {
    private Context context;
    private List<PromotionSummary> promotions = new ArrayList<>();
    /**
     * When true, no further pages are requested and the last row is never swapped for the spinner.
     */
    private boolean noPaging;
    private PlaceSummary placeSummary;
    /**
     * Null selects the city promotions endpoint; otherwise its id selects the collection whose
     * promotions are paged.
     */
    private PlaceList placeList;
    /**
     * Page number for collection requests; it is sent and then incremented, so the first
     * collection request asks for page 1 and the next for page 2.
     */
    private int collectionPageNumber = 1;
    private boolean fromAvailablePromotionActivity;
    /**
     * Upper bound on rows: paging stops once the list size reaches it, and reaching it exactly
     * hides the spinner on the last row.
     */
    private int totalPromotionsCount;
    /**
     * True from the moment a page request is sent until either callback runs, so drawing the last
     * row again does not start a duplicate request.
     */
    private boolean loadingPage;

    /**
     * The given list is kept by reference and also handed to the ArrayAdapter superclass, so pages
     * appended later by the callbacks are what the superclass counts and returns. The context is
     * later cast to Activity, and to AvailablePromotionAndAdapterCommunicator when
     * fromAvailablePromotionActivity is set.
     */
    public PromotionListAdapter(Context context, List<PromotionSummary> promotions, boolean noPaging,
                                PlaceSummary placeSummary, PlaceList placeList, int total, boolean fromAvailablePromotionActivity) {
        super(context, R.layout.fragment_promotions,
                promotions);
        System.gc();
        this.promotions = promotions;
        this.context = context;
        this.noPaging = noPaging;
        this.placeSummary = placeSummary;
        this.placeList = placeList;
        this.fromAvailablePromotionActivity = fromAvailablePromotionActivity;
        this.totalPromotionsCount = total;

    }

    /**
     * Lets the owner update the total after a fresh count, which changes the point where paging
     * stops.
     */
    public void setTotalPromotionsCount(int totalPromotionsCount) {
        this.totalPromotionsCount = totalPromotionsCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        // A new row is inflated and its views cached in a ViewHolderItem tag so later binds skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.promotion_list_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.promotionNameTxt = (TextView) convertView.findViewById(R.id.promotionNameTxt);
            viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
            viewHolder.restaurantNameTxt = (TextView) convertView.findViewById(R.id.restaurantNameTxt);
            viewHolder.img_add_promotion = (ImageView) convertView.findViewById(R.id.img_add_promotion);
            viewHolder.promotionDescriptionTxt = (TextView) convertView.findViewById(R.id.promotionDescriptionTxt);
            viewHolder.promotionImg = (ImageView) convertView.findViewById(R.id.promotionImg);
            viewHolder.eventPadgeImg = (ImageView) convertView.findViewById(R.id.eventPadgeImg);
            viewHolder.execulsivePadgeImg = (ImageView) convertView.findViewById(R.id.execulsivePadgeImg);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);


            convertView.setTag(viewHolder);
        } else {
            // A recycled row may still show badges or the spinner from its previous position, so
            // they are reset before binding.
            viewHolder = (ViewHolderItem) convertView.getTag();
            viewHolder.eventPadgeImg.setVisibility(View.GONE);
            viewHolder.execulsivePadgeImg.setVisibility(View.GONE);
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // load the next page when the last item is reached
        if (!noPaging && !loadingPage && position == promotions.size() - 1 && promotions.size() < totalPromotionsCount) {
            getPromotionsPage();
        }

        // While paging is on, the last loaded row shows the spinner instead of its content,
        // whether or not a request was just sent.
        if (!noPaging && position == promotions.size() - 1) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.mainLayout.setVisibility(View.GONE);
        }


        final PromotionSummary promotionSummary = promotions.get(position);

        if (promotionSummary != null) {

            // hide the progress bar once all promotions are loaded
            if (promotions.size() == totalPromotionsCount) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
            }

            // Only a type equal to "event", ignoring case, shows the event badge.
            if (promotions.get(position).getType().equalsIgnoreCase("event"))
                viewHolder.eventPadgeImg.setVisibility(View.VISIBLE);
            else
                viewHolder.eventPadgeImg.setVisibility(View.GONE);

            viewHolder.promotionNameTxt.setText(promotionSummary.getName());
            viewHolder.restaurantNameTxt.setText(promotionSummary.getPlaceName());
            viewHolder.promotionDescriptionTxt.setText(promotionSummary.getSummary());

            // In the picking flow a tap returns the promotion to the host activity; otherwise it
            // opens the details screen for this position.
            if (fromAvailablePromotionActivity) {
                viewHolder.img_add_promotion.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((AvailablePromotionAndAdapterCommunicator) context).continueToConfirmActivity(promotionSummary);
                    }
                });
            } else {
                viewHolder.img_add_promotion.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openPromotion(position);
                    }
                });
            }

            // The image size is only known after layout, so the load waits for the next pre-draw
            // pass.
            ViewTreeObserver vto = viewHolder.promotionImg.getViewTreeObserver();
            final ViewHolderItem finalViewHolder = viewHolder;
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the image is requested once per bind
                    // rather than on every frame.
                    finalViewHolder.promotionImg.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = finalViewHolder.promotionImg.getMeasuredWidth();
                    int height = finalViewHolder.promotionImg.getMeasuredHeight();

                    // The URL is the stored image prefix, then a size segment from
                    // ImageManager.urlPrefix for the measured width and height, then the
                    // promotion's own image path.
                    if (PromotionListAdapter.this.context != null)
                        ImageManager.loadImg(context, PreferenceManager.readPreference(context, "PREF_IMAGES_PREFIX")
                                        + ImageManager.urlPrefix(width, height) + promotionSummary.getImageUrl(),
                                finalViewHolder.promotionImg, width, height);

                    return true;
                }
            });
            convertView.setEnabled(true);

            // setting promotion exculsive pagde visibility
            if (promotionSummary.isExclusive())
                viewHolder.execulsivePadgeImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cache of a row's child views, stored as that row's tag.
     */
    static class ViewHolderItem {
        TextView promotionNameTxt;
        TextView restaurantNameTxt;
        ImageView img_add_promotion;
        TextView promotionDescriptionTxt;
        ImageView promotionImg;
        ImageView eventPadgeImg;
        ImageView execulsivePadgeImg;
        ProgressBar progressBar;
        RelativeLayout parentLayout;
        LinearLayout mainLayout;
    }

    // Opening the promotion details activity
    private void openPromotion(int position) {
        // Logs the tap, then starts the details activity with the place summary, the promotion
        // itself, and its place and promotion ids converted to strings.
        FacebookEventManager.logEvent(context, "click on a promotion");
        Intent promotionIntent = new Intent(context, PromotionActivity_.class);
        promotionIntent.putExtra("PLACE_SUMMARY", placeSummary);
        promotionIntent.putExtra("PROMOTION_SUMMARY", promotions.get(position));
        promotionIntent.putExtra("PLACE_ID", String.valueOf(promotions.get(position).getPlaceId()));
        promotionIntent.putExtra("PROMOTION_ID", String.valueOf(promotions.get(position).getId()));
        context.startActivity(promotionIntent);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    // pagination for promotions
    private void getPromotionsPage() {
        // Set before branching, so both request kinds are covered by the same guard.
        loadingPage = true;
        if (placeList == null) {
            // city promotions
            getCityPromotionsPage();
        } else {
            // inspirations promotions
            getInspirationsPromotionsPage();
        }
    }

    // retrofit request for city promotions
    private void getCityPromotionsPage() {
        // A new Retrofit client is built for each page request, using Gson to parse the response.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The page counter is a static field on PromotionsFilterManager that is incremented before
        // it is sent, so its value is shared across adapters. The page size is fixed at 20, and
        // the active filters are read from the context on each call.
        Call<PromotionsApiResponse> call =
                service.getPromotionsOfSelectedCity(
                        PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"),
                        "" + ++PromotionsFilterManager.promotionPageNumber,
                        "20",
                        PromotionsFilterManager.getDateFilter(context),
                        PromotionsFilterManager.getCuisineFilter(context),
                        PromotionsFilterManager.getNeighborhoodFilter(context),
                        PromotionsFilterManager.getFeaturesFilter(context),
                        PromotionsFilterManager.getStylesFilter(context),
                        PromotionsFilterManager.getPriceRangeFilter(context),
                        PromotionsFilterManager.getTypeFilter(context),
                        PromotionsFilterManager.getPromotionTypesFilter(context));

        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                // The flag is cleared before the null check, so an empty response body leaves the
                // list unchanged but still lets the next scroll to the end retry.
                loadingPage = false;
                if (response.body() == null)
                    return;

                // New promotions are appended after the existing ones, growing the list that
                // paging compares with the total.
                for (PromotionSummary promotionSummary : response.body().getResult().getPromotions()) {
                    promotions.add(promotionSummary);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                loadingPage = false;
                // Unknown host, timeouts and socket errors whose message matches the
                // socket_timeout string report no connectivity. A socket error matching
                // socket_closed is dropped silently, and anything else shows a generic error.
                if ((t instanceof UnknownHostException) || (t instanceof SocketTimeoutException) ||
                        ((t instanceof SocketException) && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!((t instanceof SocketException) && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // retrofit request for inspirations promotions
    private void getInspirationsPromotionsPage() {
        // Same flow as the city request, but authenticated with the stored token and addressed by
        // the place list id.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        String authToken = PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN");

        Call<PromotionsApiResponse> call = service.getCollectionsPromotions(authToken,"" + placeList.getId(), "" + collectionPageNumber++, "20");
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                // Same handling as the city callback: clear the flag, skip an empty body, append
                // and refresh.
                loadingPage = false;
                if (response.body() == null)
                    return;

                for (PromotionSummary promotionSummary : response.body().getResult().getPromotions()) {
                    promotions.add(promotionSummary);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                loadingPage = false;
                // Errors are sorted into the same three outcomes as in the city request.
                if ((t instanceof UnknownHostException) || (t instanceof SocketTimeoutException) ||
                        ((t instanceof SocketException) && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!((t instanceof SocketException) && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
