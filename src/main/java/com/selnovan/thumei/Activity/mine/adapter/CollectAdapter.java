/*
 * RecyclerView adapter for the compact collection strip. It keeps its own copy of the collect
 * list, inflates collect_item0 rows, binds title, actors and a Glide-loaded image, and forwards
 * row taps to an optional CollectClickListener. updateCollects replaces the contents but does not
 * notify the RecyclerView, so a caller must fill it before the first layout or notify afterwards.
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
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned list, created empty in the constructor and never replaced, so getItemCount is 0 until
     * updateCollects runs.
     */
    private List<Collect> collects;

    private CollectClickListener clickListener;

    public interface CollectClickListener{
        void onCollectClick(Collect collect);
    }

    public CollectAdapter(Context context){
        this.context = context;
        collects = new ArrayList<>();
    }

    public void updateCollects(List<Collect> collects){
        // Clearing and then copying leaves this adapter independent of later changes to the
        // caller's list.
        this.collects.clear();
        this.collects.addAll(collects);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollectViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only CollectViewHolder instances.
        bindItem((CollectViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return collects.size();
    }

    public void setOnCollectClickListener(CollectClickListener clickListener){
        this.clickListener = clickListener;
    }

    public CollectViewHolder createCollectViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.collect_item0,parent,false);
        return new CollectViewHolder(itemView);
    }

    public void bindItem(CollectViewHolder viewHolder, final int position){
        // A fresh listener is set on every bind, replacing the one from the holder's previous row;
        // position is captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if(clickListener != null){
                    clickListener.onCollectClick(collects.get(position));
                }
            }
        });

        viewHolder.bind(position);
    }

    public class CollectViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        TextView actorText;
        ImageView iconView;

        public CollectViewHolder(View itemView) {
            super(itemView);

            actorText = (TextView) itemView.findViewById(R.id.collect_item0_actor);
            titleText = (TextView)itemView.findViewById(R.id.collect_item0_title);
            iconView = (ImageView) itemView.findViewById(R.id.collect_item0_icon);
        }

        public void bind(int position){
            Collect collect = collects.get(position);

            // Glide loads the image for the activity context held by the adapter; a recycled
            // holder gets a new load for its new row.
            Glide.with(context).load(collect.getImgurl()).into(iconView);

            titleText.setText(collect.getTitle());
            actorText.setText(collect.getActors());
        }
    }

}
