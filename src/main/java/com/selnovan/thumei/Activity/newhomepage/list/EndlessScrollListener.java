package com.selnovan.thumei.Activity.newhomepage.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Calls loadMore with the next page number once the last item comes into view. A new load fires
 * only after the item count has grown since the previous one.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    //私有变量，标志着当前的item个数，很重要，因为如果新的item个数大于该值，说明刷新成功，否则失败。
    private int previousTotal = 0;//接下来的两个变量分别表示正在加载中和当前的页码数，加载中标志很重要，可以防止多次重复执行上拉加载
    //更多的操作。
    private boolean loading = true;
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super();
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        //前两个if判断有没有加载完毕
        if (loading) {
            // While loading, any rise in item count means the page arrived, so later scrolls may
            // trigger again.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        } else {
            // A drop in item count re-baselines previousTotal and the page number. A shorter list,
            // as after a reset to the first page, asks for page 2 again at its end; an emptied one
            // (or a layout manager no longer in use) blocks loading until it grows again.
            if (totalItemCount < previousTotal) {
                previousTotal = totalItemCount;
                currentPage = 1;
                loading = totalItemCount == 0;
            }
        }
        Log.i("load", "onScrolled,dx" + dx + ",dy" + dy + ",visible:" + visibleItemCount + ",total:" + totalItemCount + ",first:" + firstVisibleItem);

        //未在加载中且已滚动到末尾时，加载下一页
        if (!loading && ((totalItemCount - visibleItemCount)) <= (firstVisibleItem)) {
            // Fires when the last child is on screen: with total 20, visible 5 and first 15, 20 -
            // 5 <= 15. Page starts at 1, so the first request is page 2.
            currentPage++;
            loadMore(currentPage);
            // If a load adds no items, loading stays true and no further load fires.
            loading = true;
        }
    }

    //这是一个抽象方法，我们需要去定义关于load data的规则
    public abstract void loadMore(int page);
}
