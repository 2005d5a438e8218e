/*
 * Supplies list rows from parallel string and icon arrays loaded from resources. The constructor
 * reads every array once, and getView writes entry `position` of each array into a recycled row.
 * Any tag whose text is empty is hidden. The row count comes from the title array alone, so the
 * other arrays are expected to have at least as many entries.
 */
package com.melvaren.app.ui.professional.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.resource.professional.R;

/**
 * 专业功能适配器。
 */

public class ProfessionalAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * These arrays are read together by index. If one is shorter than titles, getView throws
     * ArrayIndexOutOfBoundsException for the positions it lacks.
     */
    private final String[] titles;
    private final String[] contents;
    private final String[] tags1;
    private final String[] tags2;
    private final String[] tags3;
    private final int[] contentIcons;


    public ProfessionalAdapter(Context context) {

        inflater = LayoutInflater.from(context);

        titles = context.getResources().getStringArray(R.array.professional_title_txt);
        contents = context.getResources().getStringArray(R.array.professional_content_txt);

        tags1 = context.getResources().getStringArray(R.array.professional_tag1_txt);
        tags2 = context.getResources().getStringArray(R.array.professional_tag2_txt);
        tags3 = context.getResources().getStringArray(R.array.professional_tag3_txt);

        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.professional_content_img);
        // The icon ids are copied into a plain int array so the TypedArray can be recycled right
        // after the loop.
        contentIcons = new int[typedArray.length()];

        for(int i = 0;i < typedArray.length();i++){
            // An entry that holds no resource reference falls back to professional_icon_1, so
            // every row gets a drawable.
            contentIcons[i] = typedArray.getResourceId(i,R.drawable.professional_icon_1);
        }

        typedArray.recycle();

    }

    @Override
    public int getCount() {
        // The row count is taken from titles only, which is why the other arrays must be at least
        // this long.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the row's title string, and the id is the position itself.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row gets its cached
        // holder back from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_upgrade_professional, parent, false);
            holder.title = ((TextView) convertView.findViewById(R.id.item_title_tv));
            holder.content = ((TextView) convertView.findViewById(R.id.item_content_tv));
            holder.tag1 = (TextView) convertView.findViewById(R.id.item_tag1_tv);
            holder.tag2 = (TextView) convertView.findViewById(R.id.item_tag2_tv);
            holder.tag3 = ((TextView) convertView.findViewById(R.id.item_tag3_tv));
            holder.icon =  ((ImageView) convertView.findViewById(R.id.item_content_iv));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind, so recycled rows keep bold titles as well.
        holder.title.getPaint().setFakeBoldText(true);


        holder.title.setText(titles[position]);
        holder.content.setText(contents[position]);
        holder.tag1.setText(tags1[position]);
        holder.tag2.setText(tags2[position]);
        holder.tag3.setText(tags3[position]);
        holder.icon.setImageResource(contentIcons[position]);

        // Visibility is set in both directions because rows are reused. For example, a row that
        // hid tag1 for an empty entry would stay hidden when reused for a row that has tag text.
        if(TextUtils.isEmpty(tags1[position])){
            holder.tag1.setVisibility(View.GONE);
        } else {
            holder.tag1.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(tags2[position])){
            holder.tag2.setVisibility(View.GONE);
        } else {
            holder.tag2.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(tags3[position])){
            holder.tag3.setVisibility(View.GONE);
        } else {
            holder.tag3.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    class ViewHolder {

        TextView title;
        TextView content;
        TextView tag1;
        TextView tag2;
        TextView tag3;

        ImageView icon;

    }


}
