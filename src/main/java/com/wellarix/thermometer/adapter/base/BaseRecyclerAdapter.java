package com.wellarix.thermometer.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellarix.thermometer.callback2.ToggleListener;
import com.wellarix.thermometer.utils.AppContext;
import com.wellarix.thermometer.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 对 {@link android.support.v7.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>}
 * 的封装整合
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*
     * Default data items type
     * */
    public static final int TYPE_DEFAULT = 100001;

    /*
     * Load more items for recycler view list
     * */
    public static final int TYPE_LOAD_MORE = 100002;

    /*
     * Recycler view list empty data
     * */
    public static final int TYPE_EMPTY = 100003;

    /*
     * Recycler view blank useless view
     * */
    public static final int TYPE_BLANK = 100004;

    /**
     * Shows the failed view when the list is empty
     */
    public static final int TYPE_FAILED = 100005;

    /**
     * Default context
     */
    protected Context context;

    /**
     * List of data items
     */
    protected List<T> items;

    /**
     * Determine load more enabled
     */
    private boolean loadMoreEnabled;

    /**
     * Determine the footer shown or not
     */
    private boolean footerShown;

    /**
     * Load more listener, which will set a load more toggle listener
     */
    private ToggleListener loadMoreListener;

    /**
     * Determine whether the recycler view has more items
     */
    private boolean hasMore = true;

    /* A container holding the loading, retry and header views */
    private RelativeLayout containerLayout;

    /**
     * Call {@link #setRetryView(int)} to init retry view
     */
    private View retryView;

    /**
     * Call {@link #setLoadingView(int)} to init loading view
     */
    private View loadingView;

    /**
     * Call {@link #setHeaderView(int)} to init header view
     */
    private View headerView;

    /**
     * Call {@link #setEmptyView(View)} to init empty view
     */
    private View emptyView;

    /**
     * Call {@link #setFailedView(View)} to init failed view
     */
    private View failedView;

    /**
     * A null list is replaced by an empty ArrayList. A non-null list is kept and mutated in place
     * by setItems, appendItems, removeItem and the other editors.
     */
    public BaseRecyclerAdapter(Context context, List<T> items, boolean loadMoreEnabled) {
        this.context = context;
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Judge whether is load more position
     *
     * @return false for none load more position
     */
    private boolean isLoadMorePosition(int position) {
        // The footer is the last adapter position. With 10 items and load more enabled,
        // getItemCount is 11 and position 10 is the footer.
        return loadMoreEnabled && (position >= getItemCount() - 1);
    }

    /**
     * set loading view by layout id
     */
    public void setLoadingView(int resId) {
        setLoadingView(AppContext.inflateView(context, resId));
    }

    /**
     * Get item instance at position
     */
    public T getItem(int position) {
        // An empty list gives null rather than an exception; an out-of-range position on a
        // non-empty list still throws.
        if (items.isEmpty()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // An empty list with an empty view takes exactly one row. Without an empty view it takes
        // none, since getLoadMoreCount is 0 when empty.
        if (items.isEmpty() && emptyView != null) {
            // empty
            return 1;
        }
        // 10 items plus the load-more row gives 11.
        return items.size() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Empty-state types are checked before the footer. The empty view is used only until a
        // footer is shown; after that the failed view, or a blank row.
        if (items.isEmpty()) {
            if (emptyView != null && !footerShown) {
                // Show empty view, then return TYPE_EMPTY type
                return TYPE_EMPTY;
            } else if (footerShown && failedView != null) {
                // Show failed view, then return TYPE_FAILED type
                return TYPE_FAILED;
            }
            // Default returns TYPE_BLANK type, hide all child view
            return TYPE_BLANK;
        } else if (isLoadMorePosition(position)) {
            // Swipe up recycler view will automatically trigger load more
            return TYPE_LOAD_MORE;
        } else {
            // Simply return types to decide view layouts by the child adapter
            return resolveViewType(position, items.get(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // handle the span size of the grid layout manager
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // In a grid, the footer spans the whole row and every other position takes one span.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isLoadMorePosition(position)) {
                        // Set the footer to one line
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

        // Callback load more method when recycler view stopped to scroll
        attachLoadMoreScroll(recyclerView, layoutManager);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Handle the span size when when staggered grid layout
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // StaggeredGridLayoutManager has no span lookup, so the footer is made full-span when
            // it is attached.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * Notify the listener when the loading view is shown in the container
     */
    private void triggerLoadMore() {
        // addToContainer keeps one child at a time. onToggle(false) fires only while the loading
        // view is that child, not while the retry or header view is shown.
        if (containerLayout.getChildAt(0) == loadingView
                && loadMoreListener != null) {
            loadMoreListener.onToggle(false);
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                // The container is a single shared view, created here if no set*View call has made
                // it yet.
                if (containerLayout == null) {
                    containerLayout = new RelativeLayout(context);
                }
                // The footer shows the container with the loading or retry view
                holder = CommonViewHolder.fromView(containerLayout);
                break;
            case TYPE_EMPTY:
                holder = CommonViewHolder.fromView(emptyView);
                break;
            case TYPE_BLANK:
                // Just a blank view, which is hiding all the child views
                // of recycler view
                holder = CommonViewHolder.fromView(new View(context));
                break;
            case TYPE_FAILED:
                holder = CommonViewHolder.fromView(failedView);
                break;
        }
        // Types not listed give null. ItemClickAdapter creates its own types before delegating
        // here.
        return holder;
    }

    /**
     * Resolve the view type for the child adapter
     */
    protected abstract int resolveViewType(int position, T item);

    /*
     * Adds a new items to list
     * */
    public void appendItems(List<T> _items) {
        // Inserted range starts at the old size. With 10 items and 5 appended, positions 10 to 14
        // are inserted.
        int lastIndex = items.size();
        items.addAll(_items);
        notifyItemRangeInserted(lastIndex, _items.size());
    }

    public int getLoadMoreCount() {
        // The footer row exists only when load more is enabled and there is at least one item.
        return (loadMoreEnabled && !items.isEmpty()) ? 1 : 0;
    }

    /**
     * Replace all items
     */
    public void setItems(List<T> items) {
        // The held list keeps its identity; its contents are replaced by a copy of the argument.
        List<T> copy = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(copy);
        notifyDataSetChanged();
    }

    /*
        * Remove the item at position
        * */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Set loading view by view instance
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        // Add loading view to container
        addToContainer(this.loadingView);
    }


    /**
     * Set a load more toggle listener for the class consumers
     */
    public void setLoadMoreListener(ToggleListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Whether the view type is one of the child adapter's own types
     * rather than a built-in type
     */
    protected boolean isFooterType(int types) {
        // Returns true for every type other than the built-in ones, meaning the child adapter's
        // own types.
        switch (types) {
            case TYPE_BLANK:
            case TYPE_EMPTY:
            case TYPE_LOAD_MORE:
            case TYPE_FAILED:
                return false;
            default:
                return true;
        }
    }

    /**
     * Automatically send a 'load more' callback when recycler view scroll stopped
     */
    private void attachLoadMoreScroll(RecyclerView recycler, final RecyclerView.LayoutManager manager) {
        // The scroll listener is added only if a load-more listener is already set when the
        // adapter attaches. Setting one later adds none.
        if (loadMoreEnabled && loadMoreListener != null) {
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once hasMore is false, load more fires only when scrolling settles with
                        // the last position visible.
                        if (!hasMore && (findLastVisiblePosition(manager) + 1) == getItemCount()) {
                            triggerLoadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // While hasMore is true, every scroll that reaches the end fires. The first
                    // scroll that does not reach the end clears hasMore, leaving only the idle
                    // check.
                    if (hasMore && (findLastVisiblePosition(manager) + 1) == getItemCount()) {
                        triggerLoadMore();
                    } else if (hasMore) {
                        hasMore = false;
                    }
                }
            });
        }
    }

    /**
     * Find last visible position of the recycler view
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager manager) {
        // GridLayoutManager is a LinearLayoutManager, so grids take the first branch. Other
        // managers give -1, which only matches an item count of 0.
        int lastVisiblePosition = -1;
        if (manager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] lastPos = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            lastVisiblePosition = AppContext.findMax(lastPos);
        }
        return lastVisiblePosition;
    }

    /**
     * set a failed view to show when load more failed
     */
    public void setFailedView(View failedView) {
        this.failedView = failedView;
        // Setting a failed view also marks the footer as shown, so an empty list then shows this
        // view instead of the empty view.
        this.footerShown = true;
        // notify a new change to the recycler view
        notifyDataSetChanged();
    }

    /**
     * Add a view to the container
     */
    private void addToContainer(View view) {
        if (view == null) {
            return;
        }
        if (containerLayout == null) {
            containerLayout = new RelativeLayout(context);
        }
        // first remove the container's children view
        clearContainer();
        // Each container child fills the width and wraps its height.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(view, l);
    }

    /**
     * Make a empty layout, and make the container layout display nothing
     */
    public void clearContainer() {
        // Needs the container to exist. addToContainer or creating a load-more holder makes it
        // first.
        containerLayout.removeAllViews();
    }

    /**
     * set retry view by layout id
     */
    public void setRetryView(int resId) {
        setRetryView(AppContext.inflateView(context, resId));
    }

    /**
     * Set retry view by view instance
     */
    public void setRetryView(View retryView) {
        // A null view is ignored, and any earlier retry view stays.
        if (retryView == null) {
            return;
        }
        this.retryView = retryView;
        // Add retry view to container
        addToContainer(this.retryView);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // first show the loading view, when click the retry layout, then
                // toggle the loading status
                addToContainer(loadingView);
                if (loadMoreListener != null) {
                    loadMoreListener.onToggle(true);
                }
            }
        });
    }

    /**
     * set header view by layout id
     */
    public void setHeaderView(int resId) {
        setHeaderView(AppContext.inflateView(context, resId));
    }

    /**
     * Set header view by view instance
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Add header view to container
        addToContainer(this.headerView);
    }

    /**
     * Show custom footers to recyclerView
     * */
    public void showFooter(){
        footerShown = true;
        notifyDataSetChanged();
    }

    /**
     * Set has more or not
     */
    public void setHasMore(boolean hasMore) {
        // The current items are kept.
        this.hasMore = hasMore;
    }

    /*
     * Insert a list of items to top
     * */
    public void prependItems(List<T> list) {
        // Items go at the front, so every position shifts and the whole list is refreshed.
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        // No notify here; the empty view appears on the next refresh.
        this.emptyView = emptyView;
    }
}
