/*
 * Shows a fixed list of fifteen store types in a RecyclerView and keeps track of one selected row.
 * The constructor loads icons and names from resources into two parallel arrays, indexed by
 * adapter position. getItemCount uses the names array, so the icon array must be at least as long.
 * A row click moves selectedPosition and asks the adapter to rebind the old and new rows.
 * onBindViewHolder then shows the check mark only on the row that matches selectedPosition, and
 * getSelectedName reads the current choice.
 */
package com.melvaren.app.ui.guidepage.storetype;

import com.melvaren.app.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * 店铺类型adapter
 */
public class StoreTypeAdapter extends RecyclerView.Adapter<StoreTypeAdapter.StoreTypeViewHolder> {

    /**
     * Non-static inner class, so the click listener can read and write the adapter's
     * selectedPosition and call notifyItemChanged on it.
     */
    class StoreTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        ImageView checkView;
        TextView nameView;

        public StoreTypeViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.item_guide_choose_type_store_icon_iv);
            checkView = (ImageView) itemView.findViewById(R.id.item_guide_choose_type_choose_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_guide_choose_type_store_name_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicking the row that is already selected does nothing.
                    int position = getLayoutPosition();
                    if (selectedPosition != position) {
                        // Both rows are rebound. For example, with row 0 selected, a click on row
                        // 3 sets selectedPosition to 3 and rebinds rows 0 and 3: row 0 hides its
                        // check mark and row 3 shows it, while the other rows are left as they
                        // are.
                        int oldPosition = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(selectedPosition);
                    }
                }
            });
        }
    }

    private String[] storeTypeNames;
    private BitmapDrawable[] storeIcons;

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Shared index into storeTypeNames and storeIcons; starting at 0 means the first type is
     * chosen before any click.
     */
    private int selectedPosition = 0; //默认选中第一项

    public StoreTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Both arrays are filled here, before getItemCount or onBindViewHolder can index into
        // them.
        loadStoreIcons();
        loadStoreTypeNames();
    }

    private void loadStoreTypeNames() {

        Resources resources = context.getResources();

        // Each entry takes one index of the store_type_name resource array, so that array must
        // hold at least fifteen items or an ArrayIndexOutOfBoundsException is thrown; items past
        // index 14 are not shown.
        this.storeTypeNames = new String[]{
                resources.getStringArray(R.array.store_type_name)[0],
                resources.getStringArray(R.array.store_type_name)[1],
                resources.getStringArray(R.array.store_type_name)[2],
                resources.getStringArray(R.array.store_type_name)[3],
                resources.getStringArray(R.array.store_type_name)[4],
                resources.getStringArray(R.array.store_type_name)[5],
                resources.getStringArray(R.array.store_type_name)[6],
                resources.getStringArray(R.array.store_type_name)[7],
                resources.getStringArray(R.array.store_type_name)[8],
                resources.getStringArray(R.array.store_type_name)[9],
                resources.getStringArray(R.array.store_type_name)[10],
                resources.getStringArray(R.array.store_type_name)[11],
                resources.getStringArray(R.array.store_type_name)[12],
                resources.getStringArray(R.array.store_type_name)[13],
                resources.getStringArray(R.array.store_type_name)[14]
        };
    }

    private void loadStoreIcons() {

        Resources resources = context.getResources();

        // Icons are in the same order as the names, so index i pairs icon i with name i; each cast
        // needs the drawable to be a bitmap, or a ClassCastException is thrown.
        this.storeIcons = new BitmapDrawable[]{
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype1),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype2),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype3),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype4),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype5),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype6),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype7),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype8),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype9),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype10),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype11),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype12),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype13),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype14),
                (BitmapDrawable) resources.getDrawable(R.drawable.ic_guidepage_storetype15)

        };
    }

    @Override
    public StoreTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is not used, since every row shares one layout.
        final View view = inflater.inflate(R.layout.item_guide_choose_type, null);
        return new StoreTypeViewHolder(view);
    }

    public String getSelectedName() {
        // Returns null for any index outside the names array, such as -1; otherwise returns the
        // name of the selected row.
        if (selectedPosition < 0 || selectedPosition >= storeTypeNames.length) {return null;}
        return storeTypeNames[selectedPosition];
    }

    @Override
    public void onBindViewHolder(StoreTypeViewHolder holder, int position) {

        BitmapDrawable iconBitmap = storeIcons[position];
        holder.iconView.setImageDrawable(iconBitmap);

        String storeName = storeTypeNames[position];
        holder.nameView.setText(storeName);

        // Visibility is set in both branches because holders are reused. A holder that showed the
        // check for row 0 and is rebound for row 5 must hide it again.
        if (selectedPosition != position) {
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return storeTypeNames.length;
    }
}
