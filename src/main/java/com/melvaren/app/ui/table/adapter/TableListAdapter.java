/*
 * Flattens tables grouped by region into one list for a swipe-menu ListView. Each region yields a
 * header row (view type 0, whose item is the region name) followed by its table rows (view type 1,
 * whose item is a TableItem). Every position lookup walks regionTables in insertion order, so the
 * map order is the on-screen region order; setTables and setRegionNames rebuild or reorder that
 * map. In edit mode rows show a checkbox and drag/top handles, and moveItem reorders a table
 * inside its region, assigns it a new sortIndex and passes the changed tables to the SortListener.
 * For a header, getItem must run before currentRegionCount is read, which is the order getView
 * follows.
 */
package com.melvaren.app.ui.table.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.ICanSwipeController;
import com.melvaren.app.ui.table.DiningTableListActivity.TableItem;
import com.melvaren.lib.modcore.model.DiningTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 餐桌列表Adapter
 */

public class TableListAdapter extends BaseAdapter implements ICanSwipeController {

    private SortListener sortListener;
    private LayoutInflater inflater;
    /**
     * Displayed data, keyed by regionID; its iteration order is the order of headers on screen.
     */
    private LinkedHashMap<Long, List<TableItem>> regionTables;
    /**
     * Unfiltered data keyed the same way; moveItem uses it to place the moved table among all
     * tables of its region, not only the visible ones.
     */
    private LinkedHashMap<Long, List<TableItem>> originalTables;
    /**
     * Header texts by regionID; its key order also decides region order in reorderByRegion. While
     * it is null, headers are shown empty.
     */
    private LinkedHashMap<Long, String> regionNames;
    private boolean editMode;
    // 当前遍历到的区域餐桌数量
    private int currentRegionCount;
    private Context context;


    /**
     * 构造函数<br>
     *
     * @param context 上下文
     * @param tables  餐桌列表数据集合
     */
    public TableListAdapter(Context context, LinkedHashMap<Long, List<TableItem>> tables) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Both fields start as the same map, so the displayed and unfiltered data are identical
        // until setOriginalTables or setTables replaces one of them.
        regionTables = tables;
        this.originalTables = tables;
    }

    /**
     * 重新按区域排列数据
     */
    private void reorderByRegion(LinkedHashMap<Long, List<TableItem>> tables) {
        // Removing and re-putting a key moves it to the end of the LinkedHashMap. Regions missing
        // from regionNames therefore stay first in their old order, and named regions follow in
        // regionNames order. Example: tables {3,1,2} with names {1,3} become {3,2,1} after key 1,
        // then {2,1,3} after key 3.
        if (regionNames != null) {
            Set<Long> regionIds = regionNames.keySet();
            for (Long regionId : regionIds) {
                if (tables.containsKey(regionId)) {
                    List<TableItem> tableItems = tables.get(regionId);
                    tables.remove(regionId);
                    // 移除后重新插入到末尾,使区域顺序与regionNames一致
                    tables.put(regionId, tableItems);
                }
            }
        }
    }

    /**
     * Moves the table at flat position draggedId to targetPosition within the same region, or to
     * the region's first slot when on is true. Both positions are flat list positions and become
     * in-region indices by subtracting the header position plus one.
     */
    public void moveItem(int draggedId, int targetPosition, boolean on) {
        if (draggedId == targetPosition) {
            return;
        }

        // 获取所在区域的范围
        int[] dragedPos = getRegionRange(draggedId);
        int dragedId = draggedId;
        int position = targetPosition;

        // Example: region A has 3 tables and region B has 2, so headers sit at 0 and 4; draggedId
        // 6 gets range [4, -1] and in-region index 6 - 5 = 1.
        dragedId = dragedId - (dragedPos[0] + 1); // 项目的在它所在区域中所处的位置
        // 如果是移动到区域头部,则设置为0,否则以偏移量计算
        if (on) {
            position = 0;
        } else {
            position = position - (dragedPos[0] + 1);
        }

        if (dragedId == position) { // 若还在原位置
            return;
        }

        List<TableItem> currentTables = getRegionTables(draggedId);
        TableItem item = currentTables.get(dragedId);
        // The table currently at the target slot is read before the list changes, so its tableID
        // can find the target again in the unfiltered list.
        TableItem targetItem = currentTables.get(position);
        currentTables.remove(dragedId);
        currentTables.add(position, item);

        List<TableItem> tableItems = originalTables.get(item.table.regionID);

        // Differing sizes mean the shown region is filtered. Both indices are found again by
        // tableID in the unfiltered list and the move is repeated there, so the sortIndex
        // neighbours are taken from the full region.
        if (tableItems.size() != currentTables.size()) {
            // 列表经过筛选,换算为原始列表中的位置
            int itemIndex = 0;
            // 从原始列表获取目标项目和拖动项目位置
            for (TableItem tableItem : tableItems) {
                if (tableItem.table.tableID == targetItem.table.tableID) {
                    position = itemIndex;
                } else if (tableItem.table.tableID == item.table.tableID) {
                    dragedId = itemIndex;
                }
                itemIndex = itemIndex + 1;
            }
            // originalList中的原始拖动项,和拖动的目标位置
            tableItems.remove(dragedId);
            tableItems.add(position, item);
        } else {
            // Sizes match, so the reordered displayed list itself supplies the neighbours.
            tableItems = currentTables;
        }
        // 在原始列表中计算排序
        List<DiningTable> tables = new ArrayList<>();
        int previousSortIndex;
        int nextSortIndex;
        // The new sortIndex is the midpoint of the neighbours: 0 stands in for a missing previous
        // neighbour, and at the end of the list next equals previous. Example: neighbours 1024 and
        // 2048 give 1536, and only the moved table changes.
        if (position == 0) {
            previousSortIndex = 0;
        } else {
            previousSortIndex = tableItems.get(position - 1).table.sortIndex;
        }
        if (position == tableItems.size() - 1) {
            nextSortIndex = previousSortIndex;
        } else {
            nextSortIndex = tableItems.get(position + 1).table.sortIndex;
        }
        int newSortIndex = (previousSortIndex + nextSortIndex) / 2;
        // No integer fits between the neighbours, as with 1024 and 1025, and this always happens
        // when the table is last. The moved table and every later one then get previous plus 1024,
        // plus 2048 and so on, e.g. 2048, 3072, 4096 after a neighbour of 1024.
        if (newSortIndex == previousSortIndex || newSortIndex == nextSortIndex) { // 全部重新编号
            for (int i = position; i < tableItems.size(); i++) {
                previousSortIndex = previousSortIndex + 1024;
                TableItem tableItem = tableItems.get(i);
                tableItem.table.sortIndex = previousSortIndex;
                tables.add(tableItem.table);
            }
        } else {
            TableItem tableItem = tableItems.get(position);
            tableItem.table.sortIndex = newSortIndex;
            tables.add(tableItem.table);
        }

        if (sortListener != null) {
            // Receives only the tables whose sortIndex was just set, already changed in place,
            // plus whether this was a move to the top.
            sortListener.onSortChanged(tables, on);
        }
        // Redraws from regionTables, whose region list was reordered above.
        notifyDataSetChanged();
    }

    /**
     * 设置拖动排序的事件监听
     */
    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    /**
     * 保存未经过筛选前的tables
     *
     * @param tables
     */
    public void setOriginalTables(LinkedHashMap<Long, List<TableItem>> tables) {
        if (tables == null) {
            originalTables = null;
        } else {
            originalTables = tables;
        }
    }

    /**
     * 设置餐桌列表数据
     *
     * @param list 餐桌列表数据集合
     */
    public void setTables(List<TableItem> list) {
        if (list == null) {
            regionTables = new LinkedHashMap<>();
            // 标记数据失效
            notifyDataSetInvalidated();
        } else {
            // Regions are created in the order their first table appears in list, and tables keep
            // their relative order inside each region.
            LinkedHashMap<Long, List<TableItem>> tables = new LinkedHashMap<>(); // 重新按区域分布的tablitem列表
            // 按section分布
            for (TableItem item : list) {
                long regionId = item.table.regionID;
                if (!tables.containsKey(regionId)) {
                    List<TableItem> regionItems = new ArrayList<>();
                    tables.put(regionId, regionItems);
                    tables.get(regionId).add(item);
                } else {
                    tables.get(regionId).add(item);
                }
            }
            // Regions named in regionNames are then moved behind the rest, in regionNames order;
            // originalTables is not touched here.
            reorderByRegion(tables);
            regionTables = tables;
            notifyDataSetChanged();
        }
    }

    /**
     * 点击编辑,设置选择模式
     *
     * @param edit true:进入编辑状态;false:非编辑状态
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    /**
     * 是否处于编辑状态
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 获取item所在区域的范围
     *
     * @param position item索引
     * @return [区域头部位置, 区域结束位置(最后一个区域为-1)],不在任何区域内时为-1
     */
    public int[] getRegionRange(int position) {
        // Each region spans from its header at from up to to, the next header position. A position
        // on a header fails the strict test and leaves -1. Example with headers at 0 and 4 and 7
        // rows: position 2 gives [0, 4], position 5 gives [4, -1] because to equals getCount, and
        // position 4 gives [-1, -1].
        int[] pos = {-1, -1};
        int from = 0;
        // 遍历区域,查找position所在的range
        for (Long regionId : regionTables.keySet()) {
            // 区域头部计算在item里面
            int to = from + regionTables.get(regionId).size() + 1; // 区域的范围是from到to,包含区域头部

            if (position > from && position < to) { // position在该区域范围内
                pos[0] = from;
                pos[1] = to;
                if (to == getCount()) {
                    pos[1] = -1; // 最后一个,不需要设置
                }
            }
            // 更新头部到尾部之间的偏移量
            from = to;
        }
        return pos;
    }

    /**
     * Tables of all regions concatenated in display order, without headers.
     */
    public List<TableItem> getAllTables() {
        List<TableItem> data = new ArrayList<TableItem>();
        // 合并所有区域的餐桌
        for (List<TableItem> list : regionTables.values()) {
            data.addAll(list);
        }
        return data;
    }

    /**
     * 获取列表项所在区域的餐桌列表
     *
     * @param position item索引
     * @return 所在区域的餐桌列表,区域头部时为null
     */
    public List<TableItem> getRegionTables(int position) {
        // Works through getItem, so a header or an out-of-range position yields null.
        Object object = getItem(position);
        if (object instanceof TableItem) {
            TableItem item = (TableItem) object;
            return regionTables.get(item.table.regionID);
        }
        return null;
    }

    /**
     * Only the displayed map is reordered now; later setTables calls apply the same order.
     */
    public void setRegionNames(LinkedHashMap<Long, String> names) {
        regionNames = names;
        reorderByRegion(regionTables);
        notifyDataSetChanged();
    }

    @Override
    public boolean canSwipe(int position) {
        // 区域头部的位置没有swipe
        if (getItemViewType(position) == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCount() {
        // 区域名称(+1)+每个区域的桌数
        int count = 0;
        for (Long i : regionTables.keySet()) {
            // One header row per region plus its tables; a region with no tables still counts its
            // header.
            count = count + 1 + regionTables.get(i).size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int count = 0;
        // 区域头部是String类型
        for (Long regionId : regionTables.keySet()) { // 按区域遍历
            if (position == count) { // 遇到区域头部
                // Side effect: the region's table count is stored here for getView to put into the
                // header text.
                currentRegionCount = regionTables.get(regionId).size(); // 更新要显示的区域信息
                if (regionNames != null) {
                    // Null when the region has no entry in regionNames.
                    return regionNames.get(regionId);
                } else {
                    return null;
                }
            } else if (position <= count + regionTables.get(regionId).size()) { // 如果区域中的item
                // [(count+1)~(count+tables.size)]都是tableitem,如果计算的item在这个范围内
                return regionTables.get(regionId).get(position - count - 1); // "-count-1"是为了去掉区域头标题
            } else {
                // Skip this region's header and tables to reach the next header position.
                count = count + 1 + regionTables.get(regionId).size(); // 更新偏移量
            }
        }
        // Positions at or past getCount return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so it changes whenever rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 when the position lies past every region.
        int type = 0;
        int count = 0;
        // 先判断类型,按区域的头item实现一个自定义View
        for (Long regionId : regionTables.keySet()) { // 按区域遍历
            if (position == count) { // 遇到区域头部
                type = 0; // 区域头部标记为0
                break;
            } else if (position < count + 1 + regionTables.get(regionId).size()) { // 还在某一个区域
                type = 1; // 移动内部标记为1
                break;
            } else {
                count = count + 1 + regionTables.get(regionId).size(); // 更新到下一个区域的偏移量
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // 区域头,区域内item
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 用position拿到type
        int type = getItemViewType(position);
        if (type == 0) { // 区域item
            TitleHolder holder;
            if (convertView == null) {
                holder = new TitleHolder();
                // convertView is recycled per view type, so a view reaching this branch carries a
                // TitleHolder tag.
                convertView = inflater.inflate(R.layout.item_title, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_title_tv);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            // getItem must come before currentRegionCount is read, because that call sets the
            // count for this header.
            Object object = getItem(position);
            if (object instanceof String) {
                String titleString = (String) object;
                holder.titleText.setText(titleString + "(" + currentRegionCount + "桌)");
            } else {
                holder.titleText.setText("");
            }
        } else if (type == 1) { // 区域内item
            TableViewHolder holder;
            if (convertView == null) {
                holder = new TableViewHolder();
                convertView = inflater.inflate(R.layout.item_table_list, parent, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.table_select_cb);
                holder.numberText = (TextView) convertView.findViewById(R.id.table_num_tv);
                holder.typeText = (TextView) convertView.findViewById(R.id.table_type_tv);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.type_arrow_iv);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.type_handle_drag_iv);
                holder.topHandle = (ImageView) convertView.findViewById(R.id.type_handle_top_iv);
                convertView.setTag(holder);
            } else {
                holder = (TableViewHolder) convertView.getTag();
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.topHandle.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so a recycled view moves the table now
                // at this position; moveItem with on true makes it the first table of its region.
                holder.topHandle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveItem(position, 0, true);
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.topHandle.setVisibility(View.GONE);
            }
            Object object = getItem(position);
            if (object instanceof TableItem) {
                TableItem tableItem = (TableItem) object;
                holder.numberText.setText(String.valueOf(tableItem.table.tableName));
                holder.typeText.setText(tableItem.table.typeName);
                // Checkbox state comes from the item, so a recycled row does not keep another
                // table's check.
                holder.checkBox.setChecked(tableItem.selected);
            }
        }
        return convertView;
    }

    public static class TitleHolder {
        TextView titleText;
    }

    /**
     * 餐桌item的holder
     */
    public static class TableViewHolder {
        CheckBox checkBox;
        TextView typeText;
        TextView numberText;
        ImageView arrowIcon;
        ImageView dragHandle;
        ImageView topHandle;
    }

    public interface SortListener {
        /**
         * Called after a move that changes order, if a listener is set, with the tables whose
         * sortIndex changed and fromTop true for a move made through the top handle.
         */
        void onSortChanged(List<DiningTable> tables, boolean fromTop);
    }
}
