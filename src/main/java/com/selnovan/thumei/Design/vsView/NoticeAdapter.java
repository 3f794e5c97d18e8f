/*
 * Supplies JDAdverView with the item count, the items and their views. createView inflates the
 * notice_item layout, and bindView writes an item's title into its ad_title text.
 */
package com.selnovan.thumei.Design.vsView;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnovan.thumei.R;

import java.util.List;

/**
 * @program: THUMEI
 * @description: 通知项目适配器
 **/
public class NoticeAdapter {
    private List<NoticeItem> items;
    public NoticeAdapter(List<NoticeItem> items){
        this.items=items;
    }
    public int getCount(){
        // A null list counts as empty, so JDAdverView shows no children and never starts
        // scrolling.
        return items==null?0:items.size();
    }

    public NoticeItem getItem(int position) {
        // Positions outside the list throw. JDAdverView only passes 0, 1 or a value wrapped by the
        // count.
        return items.get(position);
    }

    public View createView(JDAdverView parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item,null);
        return view;
    }

    public void bindView(View notice_item, NoticeItem item) {
        TextView textTitle=(TextView) notice_item.findViewById(R.id.ad_title);
        textTitle.setText(item.getTitle());
        notice_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
