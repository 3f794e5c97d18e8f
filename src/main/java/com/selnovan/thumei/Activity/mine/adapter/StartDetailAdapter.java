/*
 * Adapter for StartDetailInfo entries that reuses the new_person_star_item row layout. Each row
 * shows the title and a cover loaded through Glide into a RoundedImageTarget. setStartDetails
 * appends rather than replaces, so the list grows with each call, and nothing in this adapter
 * empties it. A row tap reports the entry's title and id to an optional StartDetailClickListener.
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
import com.selnovan.thumei.Activity.mine.bean.StartDetailInfo;
import com.selnovan.thumei.Activity.newhomepage.image.RoundedImageTarget;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class StartDetailAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and only grows: setStartDetails is the sole writer, and it adds entries without
     * removing any.
     */
    private List<StartDetailInfo> startDetails;
    private Context context;
    private RequestOptions options;
    private StartDetailClickListener listener;

    public interface StartDetailClickListener{
        void onStartDetailClick(String title,int id);
    }

    public StartDetailAdapter(Context context){
        this.context = context;

        startDetails = new ArrayList<>();
        // Shared Glide options: center crop, the nopicture placeholder, normal priority and
        // automatic disk caching, the same as the star list.
        options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public void setOnStartDetailClickListener(StartDetailClickListener listener){
        this.listener = listener;
    }

    /**
     * This appends the entries (one search page) and notifies the adapter itself, so callers need
     * no extra notify.
     */
    public void setStartDetails(List<StartDetailInfo> startDetails){
        this.startDetails.addAll(startDetails);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStartDetailViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only StartDetailViewHolder instances.
        bindStartDetailItem((StartDetailViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return startDetails.size();
    }

    public StartDetailViewHolder createStartDetailViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.new_person_star_item, parent,false);
        return new StartDetailViewHolder(itemView);
    }

    public void bindStartDetailItem(StartDetailViewHolder holder, final int position){
        // The listener is replaced on every bind; the captured position is read from startDetails
        // only when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartDetailInfo info = startDetails.get(position);
                if(listener != null){
                    // The id comes from getId here, whereas StarInfo entries expose theirs through
                    // get_id.
                    listener.onStartDetailClick(info.getTitle(),info.getId());
                }
            }
        });

        holder.bind(position);
    }

    public class StartDetailViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        ImageView imageView;

        public StartDetailViewHolder(View itemView) {
            super(itemView);

            // The view ids are the star row's ids, because both adapters inflate the same
            // new_person_star_item layout.
            titleText = (TextView) itemView.findViewById(R.id.star_item_txt);
            imageView = (ImageView) itemView.findViewById(R.id.star_item_img);
        }

        public void bind(int position){
            StartDetailInfo startDetail = startDetails.get(position);

            titleText.setText(startDetail.getTitle());

            // The cover value is loaded as a bitmap with the shared options into a
            // RoundedImageTarget built with 10f, as in the star rows.
            Glide.with(context).asBitmap()
                    .apply(options)
                    .load(startDetail.getCover())
                    .into(new RoundedImageTarget(context,imageView,10f));

        }
    }

}
