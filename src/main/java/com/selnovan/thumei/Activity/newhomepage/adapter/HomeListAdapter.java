/*
 * Binds a mixed list of movie entries and AdItem ad entries to a RecyclerView. getItemViewType
 * returns 1 for AdItem entries and 0 otherwise, onCreateViewHolder turns that into an AdViewHolder
 * or a MovieViewHolder, and onBindViewHolder picks its branch by holder class, so these three must
 * stay in step. Both holders read the shared movies list by position and load images with one
 * shared set of Glide options. For ad rows an AdProvider supplies the InMobi native object bound
 * to the view. Clicks go to one OnItemClickListener, and updateData and insertAd both redraw every
 * row after changing the list.
 */
package com.selnovan.thumei.Activity.newhomepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.newhomepage.list.AdProvider;
import com.selnovan.thumei.Activity.newhomepage.image.RoundedImageTarget;
import com.selnovan.thumei.R;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Movie> movies;
    private RequestOptions imageOptions;
    private AdProvider adProvider;
    private OnItemClickListener listener;
    /**
     * Maps an insert position to the ad that insertAd last put there, so that a later insert at
     * the same position first takes the earlier ad out of movies.
     */
    private Map<Integer,Movie> adMap = new HashMap<>();


    /**
     * Movie rows report the entry's title and id; ad rows report the AdItem and the position
     * captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onMovieClick(String title,int id);
        void onAdClick(AdItem item,int pos);
    }

    /**
     * May be left unset; both click handlers check for null and then do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public HomeListAdapter(Context context, AdProvider adProvider) {
        this.context = context;
        this.adProvider = adProvider;
        movies = new ArrayList<>();
        // Shared by both holders: images are center-cropped, show the nopicture drawable until
        // loaded, and use Glide's automatic disk caching.
        imageOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        //根据不同视图类型 返回不同的ViewHolder
        View adView = LayoutInflater.from(context).inflate(R.layout.new_person_ad_item, parent, false);
        // viewType comes from getItemViewType: 0 builds a movie row, and any other value builds an
        // ad row from new_person_ad_item.
        if(viewType == 0) {
            View movieView = LayoutInflater.from(context).inflate(R.layout.humei_normalfrg_item, parent, false);
            holder = new MovieViewHolder(movieView);
        } else {
            holder = new AdViewHolder(adView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read for both branches; the ad branch passes it to the provider as the AdItem key.
        final Movie movie = movies.get(position);
        //判断对应的视图 进行相应的数据绑定
        if(holder instanceof MovieViewHolder) {
            // The listener reads the list again at the position captured here, so it stays correct
            // only while rows are rebound after each list change, which updateData and insertAd
            // do.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        Movie movie = movies .get(position);
                        listener.onMovieClick(movie.title,movie._id);
                    }
                }
            });
            ((MovieViewHolder) holder).bind(position);
        } else {
            // An AdViewHolder is only created for AdItem entries, so this cast holds while
            // getItemViewType and the list agree.
            final AdItem item = (AdItem) movies.get(position);
            AdViewHolder adHolder = (AdViewHolder) holder;
            if(this.adProvider !=null){
                // The provider returns the native object registered for this AdItem, or null if
                // none is registered; binding only happens when one is found, else the view is
                // unbound from an ad it showed before.
                WeakReference<InMobiNative> nativeAdRef = new WeakReference<>(adProvider.loadNativeAd(((AdItem) movie)));
                if (nativeAdRef.get() != null) {
                    Log.i("guangg","获取到了nativeAdRef");
                    InMobiNative nativeAd =nativeAdRef.get();
                    if(nativeAd!=null) {
                        Log.i("guangg","绑定广告");
                        InMobiNative.bind(adHolder.itemView, nativeAd);
                    }
                } else {
                    InMobiNative.unbind(adHolder.itemView);
                }
            }
            // The title, description and icon are set whether or not a native ad was found.
            adHolder.bind(position);
            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClick(item,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        //判断对应的条目类型 返回相应的类型值
        Movie m = movies.get(position);
        // Any AdItem, including one added by insertAd, gets type 1; every other entry gets 0.
        return (m instanceof AdItem) ? 1 : 0;
    }

    /**
     * With replace true, the list is replaced; with false, the new entries are appended. Both
     * redraw the whole list. Only the entries are copied in, and the caller's list object is not
     * kept.
     */
    public void updateData(List<Movie> list,boolean replace) {
        if(replace){
            movies.clear();
            movies.addAll(list);
        }else {
            movies.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Fills a humei_normalfrg_item row with the entry's poster, then its pingfen, title and actors
     * as the score, title and description.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView scoreText,titleText,descText;

        public MovieViewHolder(View itemView) {
            super(itemView);
            icon=(ImageView) itemView.findViewById(R.id.hmnor_item_icon);
            scoreText=(TextView) itemView.findViewById(R.id.hmnor_item_pinfen);
            titleText=(TextView) itemView.findViewById(R.id.hmnor_item_title);
            descText=(TextView) itemView.findViewById(R.id.hmnor_item_des);
        }

        public void bind(int position) {
            Movie movie = movies.get(position);
            Glide.with(context).asBitmap().apply(imageOptions).load(movie.iconurl).into(icon);
            scoreText.setText(movie.pingfen);
            titleText.setText(movie.title);
            descText.setText(movie.actors);
        }
    }

    /**
     * Uses the same view ids as MovieViewHolder, but bind leaves the score text untouched and
     * draws the icon through RoundedImageTarget with a corner value of 10.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView scoreText,titleText,descText;

        public AdViewHolder(View itemView) {
            super(itemView);
            icon=(ImageView) itemView.findViewById(R.id.hmnor_item_icon);
            scoreText=(TextView) itemView.findViewById(R.id.hmnor_item_pinfen);
            titleText=(TextView) itemView.findViewById(R.id.hmnor_item_title);
            descText=(TextView) itemView.findViewById(R.id.hmnor_item_des);
        }

        public void bind(int position) {
            AdItem item = (AdItem)movies.get(position);
            Glide.with(context).asBitmap().apply(imageOptions).load(item.iconurl).into(new RoundedImageTarget(context, icon, 10f));
            titleText.setText(item.title);
            descText.setText(item.des);
        }
    }


    /**
     * Inserts the ad at position and shifts later entries down, but returns without change unless
     * at least one entry comes after position. For example, with 5 entries, position 3 gives 3 + 1
     * = 4 < 5, so the ad goes in at index 3; position 4 gives 5 >= 5, so nothing happens.
     */
    public void insertAd(int position,Movie ad){
        Log.i("guangg","addAds");
        if(position + 1 >= movies.size()) {
            return;
        }
        // An ad inserted earlier at this position is taken out of the list first, so repeated
        // inserts at one position don't stack ads there.
        Movie previousAd = adMap.get(position);
        if(previousAd != null) {
            movies.remove(previousAd);
            adMap.remove(previousAd);
        }

        movies.add(position, ad);
        adMap.put(position, ad);
        // Every cell from here on moves, and each binds its click to its position: all rebind.
        notifyDataSetChanged();
    }
}
