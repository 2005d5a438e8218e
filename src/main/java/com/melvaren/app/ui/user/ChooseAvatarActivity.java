package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAvatarActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView avatarGv;

    private List<String> avatarUrls;
    /**
     * A value of -1 means no match was found, so no cell shows the check icon.
     */
    private int selectedIndex = -1;

    /**
     * The result comes back to the caller's onActivityResult with this requestCode; the same extra
     * carries the current avatar in and the chosen one out.
     */
    public static void start(Activity activity, int requestCode, String avatarUrl) {
        Intent intent = new Intent(activity, ChooseAvatarActivity.class);
        intent.putExtra("extra.avatarUrl", avatarUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        avatarGv = (GridView) findViewById(R.id.activity_choose_head_pic_gv);
    }

    @Override
    protected String getPageId() {
        return ChooseAvatarActivity.class.getSimpleName();
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("请选择头像");

        String avatarUrl = getIntent().getStringExtra("extra.avatarUrl");

        // Matching uses exact string equality, so an avatar passed in any other form leaves
        // selectedIndex at -1.
        if (!TextUtils.isEmpty(avatarUrl)) {
            for (int i = 0; i < avatarUrls.size(); i++) {
                if (avatarUrl.equals(avatarUrls.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // initWidget reads avatarUrls, so onCreate must fill that list before calling it.
        AvatarAdapter adapter = new AvatarAdapter();

        avatarGv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_avatar);

        // The list is built before findWidget and initWidget, because initWidget searches it.
        avatarUrls = new ArrayList<>();
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_1));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_2));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_3));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_4));
        avatarUrls.add("file://" + getResources().getResourceEntryName(R.drawable.avatar_5));

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();

        avatarGv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int parentId = parent.getId();

        if (parentId == R.id.activity_choose_head_pic_gv) {
            String avatarUrl = avatarUrls.get(position);
            // Reuses the launching intent, so its other extras are returned with the result as
            // well.
            Intent intent = getIntent();
            intent.putExtra("extra.avatarUrl", avatarUrl);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class AvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return avatarUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return avatarUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                // Inflated with a null parent, so the layout attributes on the item's root element
                // in the XML are not applied.
                convertView = View.inflate(mContext, R.layout.item_choose_head_pic_view, null);
                holder = new ViewHolder();
                holder.avatarIv = (ImageView) convertView.findViewById(R.id.item_choose_head_pic_iv);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.item_choose_icon_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imagePath = avatarUrls.get(position);
            // The tag is set to imagePath just before the comparison below, so the comparison
            // holds for every row.
            holder.avatarIv.setTag(imagePath);

            if (holder.avatarIv.getTag() != null && holder.avatarIv.getTag().equals(imagePath)) {

                int resId = ImageUtils.getDrawableResId(mContext, imagePath);
                holder.avatarIv.setImageResource(resId);

                // Example: with selectedIndex 2, only the third cell shows iconIv. Recycled views
                // get their visibility set either way, so no stale check mark remains.
                if (position != selectedIndex) {
                    holder.iconIv.setVisibility(View.GONE);
                } else {
                    holder.iconIv.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    class ViewHolder {
        ImageView avatarIv;
        ImageView iconIv;
    }
}
