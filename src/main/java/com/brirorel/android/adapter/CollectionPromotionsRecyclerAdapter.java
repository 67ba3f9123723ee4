/*
 * Shows a collection's promotions in a RecyclerView and loads more pages as the user reaches the
 * end. When the last row is bound while the list is shorter than placeListCount, that row turns
 * into a progress bar and its position goes to loaderPosition. loadMore then asks the API for the
 * next page of 20. The response is appended to the promotions list, and refreshList signals the
 * new rows and rebinds the loader row, which then shows its promotion. isFetchingData allows only
 * one request at a time.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.activities.PromotionActivity_;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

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

public class CollectionPromotionsRecyclerAdapter extends RecyclerView.Adapter<CollectionPromotionsRecyclerAdapter.MyViewHolder> {

    // **** Class instance variables. ****//
    private List<PromotionSummary> promotions = new ArrayList<>();
    /**
     * Used for preferences, resources, Toasts and starting the promotion screen; openPromotion
     * casts it to Activity.
     */
    private Context mContext;
    /**
     * Position of the row now showing the progress bar; refreshList rebinds it after a page
     * arrives.
     */
    private int loaderPosition;
    /**
     * Next page to request; starts at 1 and advances when each request is built, whether or not
     * that request succeeds.
     */
    private int pageNumber = 1;
    /**
     * Total number of promotions in the collection; paging stops once the list size equals it.
     */
    private final Integer placeListCount;
    private final String placeListId;
    private boolean isFetchingData; // Set while a page of promotions is being fetched.

    public CollectionPromotionsRecyclerAdapter(List<PromotionSummary> promotions, Context mContext,String placeListCount, String placeListId) {
        this.promotions = promotions;
        this.mContext = mContext;
        // Integer.valueOf throws NumberFormatException when the count text is null or not a
        // number.
        this.placeListCount = Integer.valueOf(placeListCount);
        this.placeListId = placeListId;
    }

    @Override
    public CollectionPromotionsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_list_item, parent, false);
        return new CollectionPromotionsRecyclerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CollectionPromotionsRecyclerAdapter.MyViewHolder holder, int position) {
        PromotionSummary promotion = promotions.get(position);
        bindData(holder, promotion);

    }
    private void bindData(final MyViewHolder viewHolder, final PromotionSummary promotion) {

        // True only for the row at the last index of the list, as reported by the holder's adapter
        // position at bind time.
        final boolean scrollCondition = (promotions.size() - 1) == viewHolder.getAdapterPosition();
        // Example: placeListCount 45 with 20 loaded, so binding position 19 shows the loader and
        // fetches page 2; at 40 loaded, position 39 does the same; at 45 the sizes match and the
        // last row shows its promotion. Until it is rebound, the loader row's own promotion stays
        // hidden.
        if ((promotions.size() != placeListCount) && scrollCondition) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.mainLayout.setVisibility(View.GONE);
            loaderPosition = viewHolder.getAdapterPosition();
            loadMore();
        } else if (promotion != null) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
            // Holders are recycled, so both badges are hidden first and shown again only when this
            // promotion calls for them; getType must not be null here.
            viewHolder.eventPadgeImg.setVisibility(View.GONE);
            viewHolder.execulsivePadgeImg.setVisibility(View.GONE);
            if (promotion.getType().equalsIgnoreCase("event")) {
                viewHolder.eventPadgeImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.eventPadgeImg.setVisibility(View.GONE);
            }

            viewHolder.promotionNameTxt.setText(promotion.getName());
            viewHolder.restaurantNameTxt.setText(promotion.getPlaceName());
            viewHolder.promotionDescriptionTxt.setText(promotion.getSummary());
            viewHolder.img_add_promotion.setVisibility(View.GONE);
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the right promotion opens even after
                    // rows were inserted.
                    openPromotion(viewHolder.getAdapterPosition());
                }
            });

            ViewTreeObserver vto = viewHolder.promotionImg.getViewTreeObserver();
            // Removing itself first makes the listener run once per bind; it needs the measured
            // size to request an image of that size, and returning true lets the draw go on.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    viewHolder.promotionImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = viewHolder.promotionImg.getMeasuredWidth();
                    int height = viewHolder.promotionImg.getMeasuredHeight();
                    if (mContext != null) {
                        ImageManager.loadImg(mContext, PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + promotion.getImageUrl(), viewHolder.promotionImg, width, height);
                    }
                    return true;
                }
            });
            if (promotion.isExclusive()) {
                viewHolder.execulsivePadgeImg.setVisibility(View.VISIBLE);
            }
        }

    }

    private void loadMore() {
        // A second bind of the loader row while a page is loading returns here, so the same page
        // is not requested twice.
        if (isFetchingData)
            return;
        isFetchingData = true;
        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create()).build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final String authToken = PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN");
        // Post-increment: the first request asks for page 1, the next for page 2, each for 20
        // promotions.
        Call<PromotionsApiResponse> call = service.getCollectionsPromotions(authToken, "" + placeListId, "" + pageNumber++, "20");
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                // Cleared before anything else, so a later bind of the loader row can start a new
                // request.
                isFetchingData = false;
                // Without a body or without new promotions the loader row is not rebound, so it
                // does not ask again at once; a later bind of it retries.
                if ((response.body() != null)) {
                    // Size before appending; only rows from here on are reported as inserted.
                    // Example: 20 before and 20 received gives an insert of positions 20 to 39.
                    int firstNew = promotions.size();
                    for (PromotionSummary promotionSummary : response.body().getResult().getPromotions()) {
                        promotions.add(promotionSummary);
                    }
                    if (promotions.size() > firstNew)
                        refreshList(firstNew);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Cleared first, as on a response, so the loader row can try again when it is
                // bound again.
                isFetchingData = false;
                // Unknown host, timeouts, and socket errors whose message equals the
                // socket_timeout text show the no-connectivity toast. A message equal to
                // socket_closed shows nothing, and any other failure shows the generic error.
                // As without a body, the loader row is not rebound.
                if ((t instanceof UnknownHostException) ||
                        (t instanceof SocketTimeoutException) ||
                        ((t instanceof SocketException) && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG);
                    toast.show();
                } else if ((t instanceof SocketException) && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // A closed socket shows no message
                } else {
                    Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView promotionNameTxt;
        RelativeLayout parentLayout;
        TextView restaurantNameTxt;
        ImageView img_add_promotion;
        TextView promotionDescriptionTxt;
        ImageView promotionImg;
        ImageView eventPadgeImg;
        ImageView execulsivePadgeImg;
        ProgressBar progressBar;
        LinearLayout mainLayout;

        public MyViewHolder(View view) {
            super(view);
            promotionNameTxt = (TextView) view.findViewById(R.id.promotionNameTxt);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
            restaurantNameTxt = (TextView) view.findViewById(R.id.restaurantNameTxt);
            img_add_promotion = (ImageView) view.findViewById(R.id.img_add_promotion);
            promotionDescriptionTxt = (TextView) view.findViewById(R.id.promotionDescriptionTxt);
            promotionImg = (ImageView) view.findViewById(R.id.promotionImg);
            eventPadgeImg = (ImageView) view.findViewById(R.id.eventPadgeImg);
            execulsivePadgeImg = (ImageView) view.findViewById(R.id.execulsivePadgeImg);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        }
    }


    /**
     * Signals the rows inserted from firstNew on. It then rebinds the row that showed the progress
     * bar, so that row shows its promotion once it is no longer last.
     */
    private void refreshList(int firstNew) {
        notifyItemRangeInserted(firstNew, getItemCount() - firstNew);
        notifyItemChanged(loaderPosition);
    }

    private void openPromotion(int position) {
        // The click is logged before the promotion screen opens.
        FacebookEventManager.logEvent(mContext, "click on a promotion");
        Intent auth = new Intent(mContext, PromotionActivity_.class);
        // The full summary, and its place and promotion ids as strings, go to PromotionActivity_
        // as extras.
        auth.putExtra("PROMOTION_SUMMARY", promotions.get(position));
        auth.putExtra("PLACE_ID", String.valueOf(promotions.get(position).getPlaceId()));
        auth.putExtra("PROMOTION_ID", String.valueOf(promotions.get(position).getId()));
        mContext.startActivity(auth);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * The loader is not an extra row: it takes the place of the last real promotion, so the count
     * is just the list size.
     */
    @Override
    public int getItemCount() {

        return promotions.size();
    }
}
