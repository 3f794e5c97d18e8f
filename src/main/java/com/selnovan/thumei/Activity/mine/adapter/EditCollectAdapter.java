/*
 * Adapter for the editable collection list. Each row shows title, actors, a rounded Glide image
 * and a checkbox that is visible only in edit mode. Selection is kept in two places: each
 * Collect's check flag, which drives the checkbox on rebind, and the selectedCollects list, which
 * deleteSelected and getSelectedIds read. Outside edit mode a row tap goes to
 * EditListener.onCollectClick. In edit mode taps are ignored, and checkbox changes update the
 * selection and report onSelectionChanged. setEditMode, selectAll and deleteSelected each refresh
 * the whole list with notifyDataSetChanged.
 */
package com.selnovan.thumei.Activity.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.Activity.newhomepage.image.RoundedImageTarget;
import com.selnovan.thumei.R;

import java.util.ArrayList;
import java.util.List;

public class EditCollectAdapter extends RecyclerView.Adapter {

    /**
     * Shared Glide options for every row: center crop, the nopicture placeholder while loading,
     * normal priority and automatic disk caching.
     */
    private RequestOptions options;
    private List<Collect> collects;
    private Context context;

    /**
     * Holds the checked Collect objects themselves, not ids; getSelectedIds converts them when
     * asked.
     */
    private List<Collect> selectedCollects;

    private EditListener listener;

    /**
     * Controls two things: whether checkboxes are visible in bind, and whether row taps reach
     * onCollectClick.
     */
    private boolean editMode = false;

    public interface EditListener{
        void onCollectClick(Collect collect);

        void onSelectionChanged(String collectId);
    }

    public EditCollectAdapter(Context context){
        this.context = context;
        collects = new ArrayList<>();
        selectedCollects = new ArrayList<>();
        options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public void setCollects(List<Collect> collects){
        this.collects.clear();
        this.collects.addAll(collects);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEditViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEditItem((EditCollectViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return collects.size();
    }

    public void deleteSelected(){
        // Removes every entry present in selectedCollects. The selection is then cleared, so a
        // second call removes nothing.
        collects.removeAll(selectedCollects);
        notifyDataSetChanged();

        selectedCollects.clear();
    }

    /**
     * Leaving edit mode clears every item's check flag before the rebind, so the checkboxes come
     * back unchecked; entering it starts with nothing selected.
     */
    public void setEditMode(boolean mode){
        editMode = mode;
        if(!editMode){
            setAllChecked(false);
        }else{
            selectedCollects.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * With all true, the selection becomes every current entry and every flag is set; with false,
     * both are cleared.
     */
    public void selectAll(boolean all){
        selectedCollects.clear();
        if(all){
            selectedCollects.addAll(collects);
        }

        setAllChecked(all);
        notifyDataSetChanged();
    }

    private void setAllChecked(boolean isChecked){
        for(int i=0;i<collects.size();i++){
            collects.get(i).setCheck(isChecked);
        }
    }

    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
        private int position;
        public CheckChangeListener(int p){
            position = p;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without an EditListener neither the check flag nor selectedCollects is updated, so
            // setListener has to be called before the checkboxes are used.
            if(listener != null){

                Log.i("xxxx","全选的时候");
                Collect collect = collects.get(position);
                collect.setCheck(isChecked);
                if(isChecked){
                    // The contains guards matter because rebinding calls setChecked, which
                    // re-fires this listener. After selectAll(true), for example, each rebound row
                    // reports checked again for an item already in the list, and the guard keeps
                    // it from being added twice.
                    if(!selectedCollects.contains(collect)) {
                        selectedCollects.add(collect);
                    }
                }else{
                    if(selectedCollects.contains(collect)){
                        selectedCollects.remove(collect);
                    }
                }

                // Only the id of the row that changed is reported; callers needing the whole
                // selection use getSelectedIds.
                listener.onSelectionChanged(String.valueOf(collect.get_id()));
            }
        }
    }

    public EditCollectViewHolder createEditViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.collect_item1,parent,false);
        return new EditCollectViewHolder(itemView);
    }

    public void bindEditItem(EditCollectViewHolder viewHolder, final int position){
        // The listener is attached before bind calls setChecked, so the programmatic check reports
        // against this row's position, not the position the recycled holder showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap on the row does not open the item; only the checkbox reacts.
                if(editMode){
                    return;
                }
                if(listener != null){
                    Collect collect = collects.get(position);
                    listener.onCollectClick(collect);
                }
            }
        });

        viewHolder.bind(position);
    }

    public class EditCollectViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        TextView actorText;
        ImageView iconView;
        CheckBox checkBox;

        public EditCollectViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.coll_item_nametxt);
            actorText = (TextView)itemView.findViewById(R.id.coll_item_txt2);
            iconView = (ImageView)itemView.findViewById(R.id.coll_item_icon);
            checkBox = (CheckBox)itemView.findViewById(R.id.coll_item_check);
        }

        public void bind(int position){
            Collect collect = collects.get(position);

            titleText.setText(collect.getTitle());
            actorText.setText(collect.getActors());

            // The image is loaded as a bitmap with the shared options into a RoundedImageTarget
            // built with 10f.
            Glide.with(context).asBitmap()
                    .apply(options)
                    .load(collect.getImgurl())
                    .into(new RoundedImageTarget(context,iconView,10f));

            // The checkbox state is restored from the item's flag on every bind, because holders
            // are recycled across rows.
            checkBox.setChecked(collect.isCheck());
            if(editMode){
                checkBox.setVisibility(View.VISIBLE);
            }else{
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ids are returned as strings in the order the items entered the selection: check order, or
     * list order after selectAll(true).
     */
    public List<String> getSelectedIds(){
        List<String> ids = new ArrayList<>();
        for(Collect collect : selectedCollects){
            ids.add(String.valueOf(collect.get_id()));
        }
        return ids;
    }

    public void setListener(EditListener editListener) {
        this.listener = editListener;
    }
}
