/*
 * Shows a list of customer-statistics index names, each row able to expand and show its
 * description. The names and details come from two string-array resources that are matched by
 * position. A boolean array of the same length records which rows are open. The adapter reads that
 * array whenever it binds a row, and the item click listener flips it and updates the clicked
 * row's views directly. onCreate sets the layout before findWidget and initWidget, because
 * initWidget uses the ListView that findWidget looks up.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;

/**
 * 客户统计指标说明的界面
 */
public class AnalysisCustomIndexDetailActivity extends BaseActivity {
    private ListView listView;

    /**
     * Matched by position: getCount uses only the name array's length, but getView reads both
     * arrays with the same position, so the detail array needs at least as many entries as the
     * name array.
     */
    private String[] indexNames, indexDetails;
    /**
     * One flag per name row; a new Java boolean array is all false, so every row starts collapsed.
     */
    private boolean[] expandedFlags;
    private IndexAdapter adapter;

    /**
     * No extras are passed, since all of this screen's content comes from resources.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AnalysisCustomIndexDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (ListView) findViewById(R.id.custom_index_detail_lv);
    }

    @Override
    protected String getPageId() {
        return "指标说明";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle("客户指标说明");

        indexNames = getResources().getStringArray(R.array.custom_index_name);
        indexDetails = getResources().getStringArray(R.array.custom_index_detail);

        // Sized from the names so the flags line up with the adapter's row positions.
        expandedFlags = new boolean[indexNames.length];
        for (boolean expandedFlag : expandedFlags) {
        }

        adapter = new IndexAdapter(this);
        listView.setAdapter(new IndexAdapter(this));
        listView.setDivider(null);

        // Tapping a row flips its flag, then shows or hides that row's views at once without a
        // data refresh. For example, the first tap on row 2 sets expandedFlags[2] to true, hides
        // the down arrow and shows the up arrow and the detail text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandedFlags[position] = !expandedFlags[position];
                // The row's tag is the ViewHolder that getView stores on every view it inflates.
                ViewHolder holder = (ViewHolder) view.getTag();

                if (expandedFlags[position]) {
                    holder.arrowDownIv.setVisibility(View.GONE);
                    holder.arrowUpIv.setVisibility(View.VISIBLE);
                    holder.detailTv.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowUpIv.setVisibility(View.GONE);
                    holder.arrowDownIv.setVisibility(View.VISIBLE);
                    holder.detailTv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_custom_index_detail);
        findWidget();
        initWidget();
    }

    /**
     * 描述：容器类
     */
    private class ViewHolder {
        TextView nameTv;
        ImageView arrowUpIv;
        ImageView arrowDownIv;
        TextView detailTv;
    }

    /**
     * Inner class, so it reads the activity's name, detail and flag arrays directly rather than
     * holding its own copies.
     */
    private class IndexAdapter extends BaseAdapter {
        private Context context;

        public IndexAdapter(Context context) {
            this.context = context;
        }

        public String getName(int position) {
            return indexNames[position];
        }

        @Override
        public int getCount() {
            return indexNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getName(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the positions, since the rows come from a fixed resource array.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled view already carries its ViewHolder in its tag, so the four findViewById
            // lookups only happen when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_index_group, null);

                holder.nameTv = (TextView) convertView.findViewById(R.id.analysis_index_name_tv);
                holder.arrowUpIv = (ImageView) convertView.findViewById(R.id.analysis_arrow_up);
                holder.arrowDownIv = (ImageView) convertView.findViewById(R.id.analysis_arrow_down);
                holder.detailTv = (TextView) convertView.findViewById(R.id.analysis_index_detail_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameTv.setText(indexNames[position]);
            holder.detailTv.setText(indexDetails[position]);

            // The visibility is set again on every bind because a recycled view may still show the
            // open or closed state of the row it showed before.
            if (expandedFlags[position]) {
                holder.arrowDownIv.setVisibility(View.GONE);
                holder.arrowUpIv.setVisibility(View.VISIBLE);
                holder.detailTv.setVisibility(View.VISIBLE);
            } else {
                holder.arrowUpIv.setVisibility(View.GONE);
                holder.arrowDownIv.setVisibility(View.VISIBLE);
                holder.detailTv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
