/*
 * Builds the tools screen as a four-column grid of twelve icon-and-name entries split by two
 * full-width section headers. setupRecyclerView installs the grid layout manager and populateTools
 * builds the item list and adapter, and onCreateView calls them in that order. The header
 * positions in populateTools and the full-width positions in the span lookup must match. Item
 * clicks are routed back to this fragment through ViewClickListener.
 */
package com.wellarix.thermometer.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.adapter.ToolsListAdapter;
import com.wellarix.thermometer.callback2.ViewClickListener;
import com.wellarix.thermometer.entity.ToolsListItem;
import com.wellarix.thermometer.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends BaseFragment implements ViewClickListener {

    private RecyclerView recyclerView;

    /**
     * toolNames and toolIcons are parallel arrays read with the same index. populateTools loops
     * over toolNames.length, so toolIcons must have at least as many entries; both hold twelve
     * now.
     */
    private String[] toolNames = {
            "胎儿发育", "胎动记录", "待产包", "产检表",
            "疫苗表", "成长曲线", "宝宝身高", "血型计算",
            "BMI计算", "生男生女", "色觉检测", "抑郁症自评"
    };

    private int[] toolIcons = {
            R.drawable.button_taierfayu, R.drawable.button_taidongjilu, R.drawable.button_daichanbao, R.drawable.button_chanjianbiao,
            R.drawable.button_yimiaobiao, R.drawable.button_chengzhangquxain, R.drawable.button_baobaoshengao,
            R.drawable.button_xuexingjs, R.drawable.button_bmijs, R.drawable.button_shengnansn, R.drawable.button_juesejc, R.drawable.button_yiyuzhengzp
    };

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Four spans per row, so each ordinary tool takes one quarter of the width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 5 are the two header rows added by populateTools, so they take
                // all four spans; moving where a header is inserted means changing these numbers
                // too.
                return position == 0 || position == 5 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void populateTools() {
        List<ToolsListItem> tools = new ArrayList<ToolsListItem>();

        // Header items get only a name and no icon.
        ToolsListItem headerProduction = new ToolsListItem();
        headerProduction.setName("孕期工具");
        tools.add(headerProduction);

        for (int i = 0; i < toolNames.length; i++) {
            ToolsListItem item = new ToolsListItem();
            item.setIcon(toolIcons[i]);
            item.setName(toolNames[i]);
            tools.add(item);

            // After the fourth tool (i == 3) the list holds the first header plus four tools, five
            // items, so this header lands at position 5, the full-width slot in the span lookup.
            if (i == 3) {
                ToolsListItem headerParenting = new ToolsListItem();
                headerParenting.setName("育儿工具");
                tools.add(headerParenting);
            }
        }

        // This uses the recyclerView field, which setupRecyclerView must already have assigned.
        ToolsListAdapter adapter = new ToolsListAdapter(activity, tools);
        recyclerView.setAdapter(adapter);
        // Clicks on items are reported to this fragment's onViewClick with the adapter position.
        adapter.setOnPositionClickListener(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the root's layout params are not applied; the
        // SuppressLint annotation silences the lint warning for that.
        View view = inflater.inflate(R.layout.fragment_tools, null);
        StatusBarUtils.setStatusBarColor2(activity, Color.parseColor("#ff94a3"), 0);
        // Must run before populateTools, which sets the adapter on the recyclerView assigned here.
        setupRecyclerView(view);
        populateTools();

        return view;
    }

    @Override
    public void onViewClick(View view, int position) {

    }
}
