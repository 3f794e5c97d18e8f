/*
 * Adapter showing StarInfo entries. Each row, inflated from new_person_star_item, shows the word
 * text and the image value loaded by Glide as a bitmap into a RoundedImageTarget. setStars
 * replaces the contents with a copy and notifies the RecyclerView. A row tap passes the entry's
 * word, image value and id to an optional StarClickListener.
 */
package com.selnovan.thumei.Activity.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnovan.thumei.Activity.mine.bean.StarInfo;
import com.selnovan.thumei.Activity.newhomepage.image.RoundedImageTarget;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class StarAdapter extends RecyclerView.Adapter {

    /**
     * Owned list, created empty in the constructor; setStars copies into it rather than keeping
     * the caller's list.
     */
    private List<StarInfo> stars;
    private Context context;
    private RequestOptions options;
    private StarClickListener listener;

    public interface StarClickListener{
        void onStarClick(String word,String img,int id);
    }

    public StarAdapter(Context context){
        this.context = context;

        stars = new ArrayList<>();
        // Shared Glide options: center crop, the nopicture placeholder until the image arrives,
        // normal priority and automatic disk caching.
        options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public void setOnStarClickListener(StarClickListener listener){
        this.listener = listener;
    }

    /**
     * Replace semantics: the old entries are dropped before the new ones are copied in, and the
     * notify rebinds every visible row.
     */
    public void setStars(List<StarInfo> stars){
        this.stars.clear();
        this.stars.addAll(stars);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStarViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only StarViewHolder instances.
        bindStarItem((StarViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    public StarViewHolder createStarViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.new_person_star_item, parent,false);
        return new StarViewHolder(itemView);
    }

    public void bindStarItem(StarViewHolder holder, final int position){
        // A new listener replaces the previous one on each bind; the position captured here is
        // looked up in stars only when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarInfo info = stars.get(position);
                // With no listener set, the entry is still read but the tap has no effect.
                if(listener != null){
                    listener.onStarClick(info.getWord(),info.getImg(),info.get_id());
                }
            }
        });

        holder.bind(position);
    }

    public class StarViewHolder extends RecyclerView.ViewHolder{
        TextView wordText;
        ImageView imageView;

        public StarViewHolder(View itemView) {
            super(itemView);

            wordText = (TextView) itemView.findViewById(R.id.star_item_txt);
            imageView = (ImageView) itemView.findViewById(R.id.star_item_img);
        }

        public void bind(int position){
            StarInfo starInfo = stars.get(position);

            // The word is used twice: shown here as the row text, and passed as the first argument
            // of onStarClick.
            wordText.setText(starInfo.getWord());
            Glide.with(context).asBitmap()
                    .apply(options)
                    .load(starInfo.getImg())
                    .into(new RoundedImageTarget(context,imageView,10f));

        }
    }

}
