/*
 * Feeds a RecyclerView with NewType entries, one inflated test_fab_item row each, showing the
 * entry's type text and its url image loaded through Glide. setItems replaces the whole list and
 * redraws every row. A row tap hands the entry's type and position to the listener registered with
 * setOnItemClickListener, and taps before one is set do nothing.
 */
package com.selnovan.thumei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.thumei.Activity.newhomepage.bean.NewType;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class FabAdapter extends RecyclerView.Adapter<FabAdapter.FabViewHolder> {

    /**
     * Owned by the adapter: setItems copies the entries in, so later changes to the caller's list
     * do not reach the rows.
     */
    private List<NewType> items;
    private Context context;
    private ItemClickListener listener;


    public FabAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }


    @Override
    public FabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.test_fab_item, parent, false);
        return new FabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FabViewHolder holder, final int position) {
        // A new listener is attached on each bind, replacing the one from the row's earlier
        // position. The listener field is read at tap time, so a listener set later still receives
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    NewType newType = items.get(position);
                    listener.onItemClick(newType.type, position);
                }
            }
        });
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clearing before adding leaves no earlier entries; an empty list gives zero rows.
     */
    public void setItems(List<NewType> types){
        items.clear();
        items.addAll(types);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    public class FabViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView typeView;

        public FabViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.fab_item_type);
            imageView = (ImageView) itemView.findViewById(R.id.fab_item_img);
        }

        public void bind(int position){
            NewType newType = items.get(position);
            typeView.setText(newType.type);
            Glide.with(context).load(newType.url).into(imageView);
        }
    }

    public interface ItemClickListener{
        void onItemClick(String type, int position);
    }
}
