/*
 * Feeds a RecyclerView of tool entries where the rows at positions 0 and 5 are section headings
 * and the rest are clickable tools with an icon above the name. getItemViewType picks the kind for
 * each position and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills
 * in the text and, for tools, the icon and click handler. Clicks go to the listener set through
 * setOnPositionClickListener, if there is one.
 */
package com.wellarix.thermometer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.callback2.ViewClickListener;
import com.wellarix.thermometer.entity.ToolsListItem;
import com.wellarix.thermometer.utils.AppContext;

import java.util.List;

public class ToolsListAdapter extends RecyclerView.Adapter  {

    private Context context;
    private final List<ToolsListItem> items;
    private final LayoutInflater inflater;
    private ViewClickListener listener;

    public ToolsListAdapter(Context context, List<ToolsListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed positions, not the item data, decide the type: with the base default of 0, a list
        // of 8 items yields the types 1, 0, 0, 0, 0, 1, 0, 0.
        if (position == 0 || position == 5) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ToolsListItem item = items.get(position);

        if (holder instanceof DividerViewHolder) {
            ((DividerViewHolder) holder).titleView.setText(item.getName());
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).titleView.setText(item.getName());
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // first set to its intrinsic size; the icon goes in the top slot, above the name.
            Drawable drawable = AppContext.getResources().getDrawable(item.getIcon());
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, w, h);
            ((ContentViewHolder) holder).titleView.setCompoundDrawables(null, drawable, null, null);
            bindClickListener((ContentViewHolder) holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the heading layout, and every other type, including the default 0, gets the
        // tool layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_tools_divide, null);
            return new DividerViewHolder(view);
        }
        View view = inflater.inflate(R.layout.layout_tools_content, null);
        return new ContentViewHolder(view);
    }

    private void bindClickListener(ContentViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still gets clicks;
                // the position passed on is the one captured when the row was bound.
                if (listener != null) {
                    listener.onViewClick(view,position);
                }
            }
        });
    }

    public void setOnPositionClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_divide);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv);
        }
    }

}
