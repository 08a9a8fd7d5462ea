/*
 * Extends the base adapter so subclasses only supply an item layout and a bindItem step, while
 * this class wires clicks for whole rows, for chosen child views and for views inside a holder's
 * extra view. Listeners are registered by resource id through addChildListener and
 * addGroupChildListener, which store ids and listeners in two parallel lists each. They are
 * attached to a row each time it is bound. The built-in empty, blank, failed and load-more rows
 * are left to the base class for creation, and are not bound here.
 */
package com.wellarix.thermometer.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.thermometer.callback2.ItemChildClickListener;
import com.wellarix.thermometer.callback2.ItemClickListener;
import com.wellarix.thermometer.callback2.ItemLongClickListener;
import com.wellarix.thermometer.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemClickAdapter<T> extends BaseRecyclerAdapter<T> {
    /**
     * Set by setOnItemLongClickListener and called from the row's plain click handler.
     */
    protected ItemLongClickListener<T> itemClickListener;
    /**
     * Index i here pairs with index i in groupChildListeners, because addGroupChildListener
     * appends to both together.
     */
    protected ArrayList<Integer> groupChildIds = new ArrayList<>();
    protected ArrayList<ItemChildClickListener<T>> groupChildListeners = new ArrayList<>();

    private ArrayList<Integer> childIds = new ArrayList<>();
    protected ArrayList<ItemClickListener<T>> childListeners = new ArrayList<>();

    public ItemClickAdapter(Context context, List<T> items, boolean loadMoreEnabled) {
        super(context, items, loadMoreEnabled);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // isFooterType returns true only for types other than the built-in ones, so only item rows
        // are bound and given click handlers.
        if (isFooterType(holder.getItemViewType())) {
            bindClicks(holder, position);
        }
    }

    /**
     * onBindViewHolder中实现view的绑定功能
     */
    protected abstract void bindItem(CommonViewHolder viewHolder, T tem);

    /**
     * bindClicks:
     * 1、item点击事件，
     * 2、item中多个子控件点击事件
     * 3、如果item中有类似listview功能，这里可以有子控件的点击事件
     */
    private void bindClicks(final RecyclerView.ViewHolder holder, final int position) {
        final CommonViewHolder viewHolder = (CommonViewHolder) holder;

        // Binding uses the position passed in, but each click handler below rereads
        // getAdapterPosition, so a click made after items move still reports the current item.
        bindItem(viewHolder, items.get(position));

        viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position and the item are both read at click time, so both refer to the
                    // list as it is then.
                    int currentPosition = viewHolder.getAdapterPosition();
                    // NO_POSITION means the row is no longer tied to the adapter's data, for
                    // example while it is being removed, so the click is dropped.
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemLongClick(viewHolder, items.get(currentPosition), currentPosition);
                    }
                }
            }
        });

        for (int i = 0; i < childIds.size(); i++) {
            final int childPosition = i;

            // Ids missing from this row's layout are skipped, so one list of child ids can serve
            // rows that lack some of those views.
            if(viewHolder.getRootView().findViewById(childIds.get(i)) != null){
                viewHolder.getRootView().findViewById(childIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int currentPosition = viewHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            childListeners.get(childPosition).onItemClick(viewHolder, items.get(currentPosition), currentPosition);
                        }
                    }
                });
            }

        }

        // Runs only when both lists are non-empty and the holder has an extra view; that view is
        // cast to ViewGroup, and each group id is expected to be found inside it.
        if (groupChildIds.size() > 0 && groupChildListeners.size() > 0
                && viewHolder.getExtraView() != null) {
            ViewGroup extraView = (ViewGroup) viewHolder.getExtraView();
            for (int i = 0; i < groupChildIds.size(); i++) {
                final int listenerPostion = i;
                extraView.findViewById(groupChildIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int currentPosition = viewHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            groupChildListeners.get(listenerPostion).onItemChildClick(viewHolder, items.get(currentPosition), currentPosition);
                        }
                    }
                });
            }
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item types get the subclass layout from getItemLayoutId, while built-in types fall
        // through to the base class, which builds the load-more, empty, blank or failed holders.
        if (isFooterType(viewType)) {
            // the child adapter's item layout is inflated here
            return CommonViewHolder.inflate2(context, getItemLayoutId(), parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Provide the item layout id
     */
    protected abstract int getItemLayoutId();

    /**
     * 当前信息总是默认的,使用{@link #resolveViewType(int, T)} 来决定需要的视图类型
     */
    @Override
    protected int resolveViewType(int position, T tem) {
        // Every item reports TYPE_DEFAULT, so all item rows share one layout unless a subclass
        // overrides this.
        return TYPE_DEFAULT;
    }

    /**
     * setOnItemLongClickListener: listview的点击事件.
     */
    public void setOnItemLongClickListener(ItemLongClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * addChildListener: 添加item内部子控件点击事件.
     */
    public void addChildListener(int resId, ItemClickListener<T> listener) {
        this.childIds.add(resId);
        this.childListeners.add(listener);
    }

    /**
     * addGroupChildListener: 如果item中有类似listview的子控件时，加入子控件的监听器.
     */
    public void addGroupChildListener(int resId, ItemChildClickListener<T> listener) {
        this.groupChildIds.add(resId);
        this.groupChildListeners.add(listener);
    }
}
