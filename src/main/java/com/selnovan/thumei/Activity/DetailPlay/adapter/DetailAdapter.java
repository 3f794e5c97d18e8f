/*
 * Binds a mixed Movie list into a detail-page RecyclerView and forwards row clicks to one
 * DetailListener. getItemViewType returns each Movie's type field, onCreateViewHolder maps it to
 * one of four holders, and onBindViewHolder fills the holder from the same list position. Click
 * handlers check listener for null when clicked, so setListener can come after binding.
 * Related-item rows holding an AdItem ask the AdProvider for an InMobiNative ad and bind or unbind
 * it on the row view. The movies list is used as passed, not copied.
 */
package com.selnovan.thumei.Activity.DetailPlay.adapter;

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
import com.selnovan.thumei.Activity.newhomepage.image.RoundedImageTarget;
import com.selnovan.thumei.Activity.newhomepage.list.AdProvider;
import com.selnovan.thumei.R;
import com.selnovan.thumei.likebtn.LikeButton;
import com.selnovan.thumei.likebtn.LikeListener;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RequestOptions options;
    private DetailListener listener;
    private List<Movie> movies;
    private AdProvider adLoader;

    public DetailAdapter(Context context, AdProvider adLoader, List<Movie> movies) {
        this.context = context;
        this.adLoader = adLoader;
        this.movies = movies;
        // Built once and shared by every image load in AboutViewHolder.bind: center crop, the
        // nopicture placeholder until the bitmap arrives, automatic disk caching.
        options = new RequestOptions().centerCrop().placeholder(R.drawable.nopicture).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 36985: title, 36986: description, 36987: episodes; anything else is a related item
        if (viewType == 36985) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_item_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 36986) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_item_des, parent, false);
            return new DescriptionViewHolder(view);
        } else if (viewType == 36987) {
            View view = LayoutInflater.from(context).inflate(R.layout.detail_item_xuanji, parent, false);
            return new EpisodeMoreViewHolder(view);
        }
        // Any type value other than the three header codes lands here, and onBindViewHolder's
        // final else casts to AboutViewHolder on that basis.
        View v = LayoutInflater.from(context).inflate(R.layout.new_about_view, parent, false);
        return new AboutViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are set again on every bind because holders are recycled; each bind replaces
        // the previous anonymous listener.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(position);

            ((TitleViewHolder) holder).likeButton.setOnLikeListener(new LikeListener() {
                @Override
                public void onLiked(LikeButton likeButton) {
                    if (listener != null) {
                        listener.onLikeChanged(likeButton, true);
                    }
                }

                @Override
                public void onUnliked(LikeButton likeButton) {
                    if (listener != null) {
                        listener.onLikeChanged(likeButton, false);
                    }
                }
            });
        } else if (holder instanceof DescriptionViewHolder) {

            ((DescriptionViewHolder) holder).bind(position);

            ((DescriptionViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onDescriptionMoreClick();
                    }

                }
            });

        } else if (holder instanceof EpisodeMoreViewHolder) {
            ((EpisodeMoreViewHolder) holder).bind(position);
            ((EpisodeMoreViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onEpisodeMoreClick();
                    }

                }
            });
        } else {


            ((AboutViewHolder) holder).bind(position);
            // Items other than AdItem click through onMovieClick. AdItem rows click through
            // onAdClick, and only when adLoader is set; without it they do nothing.
            final Movie movie = movies.get(position);
            if (movie instanceof AdItem) {
                if ((movie instanceof AdItem) && adLoader != null) {
                    final AdItem adItem = (AdItem) movie;
                    WeakReference<InMobiNative> nativeAdRef = new WeakReference<>(adLoader.loadNativeAd(adItem));
                    if (nativeAdRef != null) {
                        Log.i("hot", "获取到了nativeAdRef");
                        final InMobiNative nativeAd = nativeAdRef.get();
                        // When loadNativeAd gives null, the row still shows its text and gets the
                        // click listener, but no ad is bound to it.
                        if (nativeAd != null) {
                            Log.i("hot", "绑定广告");
                            // Attaches the native ad to the row view; unbind in the other branch
                            // clears an ad a recycled row may still carry.
                            InMobiNative.bind(holder.itemView, nativeAd);
                        } else {
                            InMobiNative.unbind(holder.itemView);
                        }
                        // The click reports the AdItem row, not the InMobiNative object.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onAdClick(adItem);
                                }
                            }
                        });
                    } else {
                        InMobiNative.unbind(holder.itemView);
                    }
                } else {
                    // Clearing is needed because a recycled view may still hold a listener from an
                    // earlier movie row.
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // movie is captured per bind, so a click reports the item bound at that time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMovieClick(movie);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The title, description and episode rows are entries in the same list, so they count here
        // too.
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: type 36986 gives a DescriptionViewHolder showing the fixed prefix followed by
        // that Movie's title.
        return movies.get(position).type;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the title row; its like button gets a fresh LikeListener on each bind.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private LikeButton likeButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            likeButton = (LikeButton) itemView.findViewById(R.id.new_detail_likebtn);
            titleText = (TextView) itemView.findViewById(R.id.new_detail_title);
        }

        public void bind(int position) {
            Movie movie = movies.get(position);
            titleText.setText((movie).title);
        }
    }

    public class DescriptionViewHolder extends RecyclerView.ViewHolder {

        private TextView descText;
        private TextView moreText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);

            descText = (TextView) itemView.findViewById(R.id.new_detail_des);
            moreText = (TextView) itemView.findViewById(R.id.new_detail_desmore);
        }

        public void bind(int position) {
            Movie movie = movies.get(position);
            // The text is built from the title field after a fixed prefix.
            descText.setText("剧情:  " + movie.title);
        }
    }

    /**
     * Row with a single button whose click goes to onEpisodeMoreClick.
     */
    public class EpisodeMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView moreButton;

        public EpisodeMoreViewHolder(View itemView) {
            super(itemView);
            moreButton = (TextView) itemView.findViewById(R.id.new_detail_xjmore);
        }

        public void bind(int position) {
        }
    }

    public class AboutViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView actor;
        ImageView image;

        public AboutViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.about_img);
            title = (TextView) itemView.findViewById(R.id.about_title);
            actor = (TextView) itemView.findViewById(R.id.about_actor);
        }

        public void bind(int position) {
            Movie movie = movies.get(position);
            title.setText(movie.title);
            // The second line shows des for ad rows and actors for movie rows.
            if (movie instanceof AdItem) {
                AdItem item = (AdItem) movie;
                actor.setText(item.des);
            } else {
                actor.setText(movie.actors);
            }
            // Loads iconurl as a bitmap with the shared options into a RoundedImageTarget with
            // radius 10.
            Glide.with(context)
                    .asBitmap()
                    .apply(options)
                    .load(movie.iconurl)
                    .into(new RoundedImageTarget(context, image, 10.0F));
        }


    }

    /**
     * Each callback fires only from a click, and only while a listener is set.
     */
    public interface DetailListener {

        void onDescriptionMoreClick();

        void onEpisodeMoreClick();

        /**
         * isFavorite is true when onLiked fires and false when onUnliked fires.
         */
        void onLikeChanged(LikeButton likeButton, boolean isFavorite);

        void onMovieClick(Movie movie);

        void onAdClick(AdItem adItem);
    }

}
