/*
 * Feeds a RecyclerView home list from one list of Movie items. Position 0 always shows a banner
 * carousel built from a separate bannerMovies list, and every other position takes its layout from
 * the item's type field. Binding fills the matching view holder, then, for rows other than the
 * banner, either binds an InMobi native ad from the AdProvider (for AdItem entries) or sets a
 * click handler that reports the movie. Clicks from list rows and from banner pages go to the one
 * ItemClickListener, which stays null until setItemClickListener is called, so earlier clicks are
 * ignored. If the list uses a GridLayoutManager, attaching also installs a span lookup that gives
 * type 42587 cells 3 spans instead of 6.
 */
package com.selnovan.thumei.Activity.newhomepage.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selnovan.thumei.adapter.MoviePagerAdapter;
import com.inmobi.ads.InMobiNative;
import com.tmall.ultraviewpager.UltraViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoviePagerAdapter.PageClickListener {
    private   Context context;
    private List<Movie> movies = new ArrayList<>();
    /**
     * Banner pages come from this list, not from movies; both the pager adapter and onPageClick
     * index into it.
     */
    private List<Movie> bannerMovies;
    private ItemClickListener listener;
    private AdProvider nativeAdProvider;
    /**
     * Shared Glide options: center crop, the nopicture drawable as placeholder while loading, and
     * automatic disk caching.
     */
    private RequestOptions requestOptions;

    public MovieAdapter(Context context,List<Movie> items,List<Movie> bannerMovies, AdProvider provider){
        super();
        this.context = context;
        movies = items;
        nativeAdProvider = provider;
        requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        this.bannerMovies = bannerMovies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 12589 is the banner type that getItemViewType returns for position 0, and 12588 selects
        // the type1 layout. Any other value, including 42587, inflates the normal item layout.
        if (viewType == 12589){
            View bannerView = LayoutInflater.from(context).inflate(R.layout.new_banner_view, parent, false);
            holder = new BannerViewHolder(bannerView);
        }else if (viewType == 12588){
            View type1View = LayoutInflater.from(context).inflate(R.layout.hm_item_type1_view, parent, false);
            holder = new Type1ViewHolder(type1View);
        }
        else {
            View normalFrgItem = LayoutInflater.from(context).inflate(R.layout.humei_normalfrg_item, parent, false);
            holder = new NormalViewHolder(normalFrgItem);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item at position 0 is read here too, even though the banner row shows bannerMovies
        // and not this item.
        final Movie movie = movies.get(position);
        // startBanner builds a fresh pager adapter and page listener each time the banner row is
        // bound.
        if (holder instanceof BannerViewHolder){
            ((BannerViewHolder)holder).startBanner();
        }else if (holder instanceof Type1ViewHolder){
            ((Type1ViewHolder)holder).bind(position);
        }else {
            ((NormalViewHolder)holder).bind(position);
        }
        // Banner rows skip the click setup below; their clicks arrive through onPageClick instead.
        if (!(holder instanceof BannerViewHolder)) {
            if (movie instanceof AdItem) {
                if (nativeAdProvider != null) {
                    final AdItem adItem = (AdItem)movie;
                    // Only a weak reference is held. When get() returns null the view is unbound
                    // from an ad it showed before, but the ad click listener is still set.
                    WeakReference<InMobiNative> nativeAdRef = new WeakReference<InMobiNative>(nativeAdProvider.loadNativeAd(adItem));
                    if (nativeAdRef != null) {
                        Log.i("hot","获取到了nativeAdRef");
                        final InMobiNative inMobiNative = nativeAdRef.get();
                        if (inMobiNative != null) {
                            Log.i("hot","绑定广告");
                            InMobiNative.bind(holder.itemView, inMobiNative);
                        } else {
                            InMobiNative.unbind(holder.itemView);
                        }
                        // The click reports the AdItem captured at bind time rather than looking
                        // the item up by position.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    Log.i("mnh","点击了广告");
                                    listener.onAdClick(adItem);
                                }
                            }
                        });
                    }else {
                        InMobiNative.unbind(holder.itemView);
                    }
                }
            }else {
                // This handler reads movies at click time, using the position captured when the
                // row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view){
                        if (listener != null){
                            Log.i("mnh","点击了正常页面:"+position);
                            listener.onMovieClick(movies.get(position));
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            // Positions inside the list whose type is 42587 take 3 spans; every other type, and
            // any position past the end of the list, takes 6. With a 6-span grid, two 42587 cells
            // share a row and the other rows fill the full width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < movies.size()){
                        switch (getItemViewType(position)){
                            case 42587:
                                return 3;
                            default:
                                return 6;
                        }
                    }
                    return 6;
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
        Movie movie = movies.get(position);
        // Position 0 is the banner whatever the item's own type is, so that item's type field is
        // ignored.
        if (position == 0){
            return 12589;
        }else {
            return movie.type;
        }

    }

    /**
     * position indexes bannerMovies. Ads go to onAdClick, and other movies go to onMovieSelected
     * with their id and title.
     */
    @Override
    public void onPageClick(int position) {
        Movie movie = bannerMovies.get(position);
        if (listener != null){
            if (movie instanceof AdItem){
                listener.onAdClick((AdItem)movie);
            }else {
                listener.onMovieSelected(movie._id,movie.title);
            }
        }
    }

    /**
     * Banner pages report through onMovieSelected, list rows through onMovieClick, and ads from
     * either place through onAdClick.
     */
    public interface ItemClickListener{
        void onMovieSelected(int mid,String title);
        void onAdClick(AdItem ad);
        void onMovieClick(Movie movie);
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    /**
     * For AdItem rows the description is the ad's des and the score is fixed at "10.0"; for movies
     * they are actors and pingfen.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView score;
        TextView title;
        TextView description;
        public NormalViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.hmnor_item_icon);
            score = (TextView)itemView.findViewById(R.id.hmnor_item_pinfen);
            title = (TextView)itemView.findViewById(R.id.hmnor_item_title);
            description = (TextView)itemView.findViewById(R.id.hmnor_item_des);
        }
        public void bind(int position){
            Movie movie = movies.get(position);
            Glide.with(context).load(movie.iconurl).apply(requestOptions).into(icon);
            title.setText(movie.title);
            if (movie instanceof AdItem){
                description.setText(((AdItem) movie).des);
                score.setText("10.0");
            }else {
                description.setText(movie.actors);
                score.setText(movie.pingfen);
            }

        }


    }
    /**
     * Five dot layouts serve as page indicators. currentIndex is the dot shown, and lastPosition
     * is the last pager position seen, where 0 means none has been seen yet.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder{
        UltraViewPager pager;
        MoviePagerAdapter pagerAdapter;
        LinearLayout dot0;
        LinearLayout dot1;
        LinearLayout dot2;
        LinearLayout dot3;
        LinearLayout dot4;
        int currentIndex = 0;
        int lastPosition = 0;
        List<LinearLayout> indicators = new ArrayList<>();
        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = (UltraViewPager)itemView.findViewById(R.id.new_banner_viewpager);
            pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            dot0 = (LinearLayout)itemView.findViewById(R.id.view0);
            dot1 = (LinearLayout)itemView.findViewById(R.id.view1);
            dot2 = (LinearLayout) itemView.findViewById(R.id.view2);
            dot3 = (LinearLayout)itemView.findViewById(R.id.view3);
            dot4 = (LinearLayout) itemView.findViewById(R.id.view4);
            indicators.add(dot0);
            indicators.add(dot1);
            indicators.add(dot2);
            indicators.add(dot3);
            indicators.add(dot4);
        }

        /**
         * Auto-scrolls every 5000 ms in an infinite loop; the ratio of 100 is handed to
         * UltraViewPager as is.
         */
        public void startBanner(){
            pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            pager.setInfiniteRatio(100);
            pager.setAutoScroll(5000);
            pager.setInfiniteLoop(true);
            pagerAdapter = new MoviePagerAdapter(context,bannerMovies,nativeAdProvider);
            pagerAdapter.setOnPageClickListener(MovieAdapter.this);
            pager.setAdapter(pagerAdapter);
            setupPageListener();
        }

        private void setupPageListener() {
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While no position has been recorded, the first scroll seeds lastPosition and
                    // resets the dot index to 0.
                    if (lastPosition == 0) {
                        currentIndex = 0;
                        lastPosition = position;
                    }
                }
                @Override
                public void onPageSelected(int position) {
                    // currentIndex follows the direction of travel, not the raw pager position,
                    // which in looping mode lies outside 0 to size-1. Example with 3 banner
                    // movies: last 300, selected 301 gives index 1, then 302 gives 2, 303 wraps to
                    // 0, and going back to 302 goes to -1, which wraps to 2.
                    if (lastPosition == 0) {
                        currentIndex = 0;
                        lastPosition = position;
                    } else {
                        if (lastPosition != position) {
                            if (lastPosition > position) {
                                currentIndex--;
                                if (currentIndex < 0) {
                                    currentIndex = bannerMovies.size() - 1;
                                }
                            } else {
                                currentIndex++;
                                if (currentIndex >= bannerMovies.size()) {
                                    currentIndex = 0;
                                }
                            }
                        }
                        lastPosition = position;
                    }
                    // Hides every dot, then shows the one at currentIndex, so currentIndex has to
                    // stay below the five indicators.
                    for (int i = 0; i < indicators.size(); i++) {
                        indicators.get(i).setVisibility(View.INVISIBLE);
                    }
                    indicators.get(currentIndex).setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
    /**
     * Ads load as a bitmap into a RoundedImageTarget created with 10.0F, while movies load
     * straight into the ImageView and use actors as the description.
     */
    public class Type1ViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;
        TextView description;

        public Type1ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.type1_img);
            title = (TextView)itemView.findViewById(R.id.type1_title);
            description = (TextView)itemView.findViewById(R.id.type1_des);
        }

        public void bind(int position) {
            Movie movie = movies.get(position);
            if (movie instanceof AdItem){
                AdItem ad = (AdItem)movie;
                Glide.with(context).asBitmap().apply(requestOptions).load(ad.iconurl).into(new RoundedImageTarget(context,icon,10.0F));
                title.setText(ad.title);
                description.setText(ad.des);
            }else {
                Glide.with(context).asBitmap().apply(requestOptions).load(movie.iconurl).into(icon);
                title.setText(movie.title);
                description.setText(movie.actors);
            }

        }
    }
}
