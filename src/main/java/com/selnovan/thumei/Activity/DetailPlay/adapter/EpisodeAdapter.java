/*
 * Shows episode entries in a grid and reports clicks by position. The adapter is the only click
 * listener: createHolder sets it on each inflated view, bindHolder stores the position as the
 * view's tag, and onClick reads that tag back for ItemClickListener. setItems copies the given
 * list into the adapter's own list. selectItem moves the highlight using positions the caller
 * tracks.
 */
package com.selnovan.thumei.Activity.DetailPlay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.Bean.XJBean;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<XJBean> items;
    private ItemClickListener listener;

    public EpisodeAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EpisodeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EpisodeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_xj_item, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(EpisodeViewHolder holder, int position) {
        holder.bind(position);
        // Setting the tag on each bind makes a recycled view report its current position; the
        // Integer cast in onClick relies on it.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<XJBean> videoList) {
        // Clearing then adding all means later changes to the caller's list do not reach the
        // adapter.
        this.items.clear();
        this.items.addAll(videoList);
        notifyDataSetChanged();
    }


    /**
     * oldPosition -1 means nothing was selected; selectItem(-1, 3) only marks 3, while
     * selectItem(3, 5) clears 3, marks 5 and redraws both.
     */
    public void selectItem(int oldPosition, final int position) {

        if (oldPosition != -1){
            items.get(oldPosition).isCheck = false;
            notifyItemChanged(oldPosition);
        }
        items.get(position).isCheck = true;
        notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick((Integer) v.getTag());
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.grid_item_txt);
        }

        public void bind(int position) {
            text.setText(items.get(position).jishu);
            // Both branches set the same text color; only the background changes with isCheck.
            if (items.get(position).isCheck) {
                text.setTextColor(context.getResources().getColor(R.color.basewhite));
                text.setBackgroundResource(R.drawable.radiushape);
            } else {
                text.setTextColor(context.getResources().getColor(R.color.basewhite));
                text.setBackgroundResource(R.drawable.txtshape1);
            }
        }

    }

}
