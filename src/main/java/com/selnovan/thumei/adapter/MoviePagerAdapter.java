/*
 * Builds one ViewPager page per Movie, and notifyDataSetChanged rebuilds every page. Each page
 * inflates layout_child, fills in title, actors and rating, and loads the movie's icon through
 * Glide with one shared set of request options. AdItem entries instead show their description and
 * a fixed rating and, when an AdProvider was given, get a native ad from it bound onto the page
 * view. Page taps reach the PageClickListener as the page's position.
 */
package com.selnovan.thumei.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.newhomepage.list.AdProvider;
import com.selnovan.thumei.R;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.List;

public class MoviePagerAdapter extends PagerAdapter {

    /**
     * Held as passed in, not copied, so getCount and instantiateItem read the caller's current
     * list.
     */
    private List<Movie> movies;
    private Context context;
    private PageClickListener listener;
    /**
     * Built once in the constructor and reused for every page: center-crop, the nopicture
     * placeholder while loading, normal priority and automatic disk caching.
     */
    RequestOptions requestOptions;
    AdProvider adProvider;

    public MoviePagerAdapter(Context context, List<Movie> movies, AdProvider adProvider) {
        this.movies = movies;
        this.context = context;
        this.requestOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        this.adProvider = adProvider;
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is built again after notifyDataSetChanged, so it shows the list as it is now.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key, so a view matches a key only
        // when they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_child, container, false);

        Movie movie = movies.get(position);
        TextView title = (TextView) layout.findViewById(R.id.pager_textview);
        title.setText(movie.title);
        TextView actor = (TextView) layout.findViewById(R.id.pager_actor);
        TextView pinfen = (TextView) layout.findViewById(R.id.pager_pinfen);
        layout.setId(R.id.item_id);


        final ImageView pic_img = (ImageView) layout.findViewById(R.id.pager_img);

        Glide.with(context).asBitmap().apply(requestOptions).load(movie.iconurl).into(pic_img);
        // The position is fixed when the page is built; since every page is rebuilt on
        // notifyDataSetChanged, it stays in step with the list.
        layout.setOnClickListener(new PageItemClickListener(position));

        // AdItem is checked before the plain Movie fields are used, because ad entries show their
        // des text where a movie shows its actors.
        if (movie instanceof AdItem){
            actor.setText(((AdItem) movie).des);
            pinfen.setText("10.0");
            if (adProvider != null){
                AdItem adItem = (AdItem) movie;
                WeakReference<InMobiNative> nativeAdRef = new WeakReference<InMobiNative>(adProvider.loadNativeAd(adItem));
                if (nativeAdRef != null){
                    Log.i("hot", "获取到了nativeAdRef");
                    // The ad is bound only if get returns it; a null result leaves the page
                    // without an ad.
                    InMobiNative nativeAd = nativeAdRef.get();
                    if (nativeAd != null){
                        Log.i("hot", "绑定广告");
                        nativeAd.bind(layout, nativeAd);
                    }
                }else {
                    InMobiNative.unbind(layout);
                }
            }

        }else {
            actor.setText(movie.actors);
            pinfen.setText(movie.pingfen);
        }
        // The page is attached to the container here, before it is returned, because the pager
        // expects instantiateItem to add the view itself.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout)object);
    }

    public void setOnPageClickListener(PageClickListener listener){
        this.listener = listener;
    }

    class PageItemClickListener implements View.OnClickListener {

        private int position;


        public PageItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                listener.onPageClick(position);
            }
        }
    }

    public interface PageClickListener{
        void onPageClick(int position);
    }
}
