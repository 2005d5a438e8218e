/*
 * Lists five fixed background drawables, puts a check mark on the current one and lets the user
 * pick a new store background. onCreate asks storeBgPresenter for the current background. The
 * first setIconResource call builds the adapter around that background, and each later call
 * updates the selection and closes the screen. A click marks the chosen drawable at once and
 * passes its resource id to the presenter.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.IconView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IStoreBgPresenter;
import com.melvaren.app.presenter.PresenterBinder;

/**
 * Description:店铺背景界面
 */
public class ChangeStoreBgActivity extends BaseActivity implements AdapterView.OnItemClickListener, IconView {

    private ListView storeBgLv;

    /**
     * Filled only in addPresenter, and it must be set before onCreate and onItemClick call it.
     */
    private IStoreBgPresenter storeBgPresenter;
    /**
     * Null until the first setIconResource call; whether it is null tells that method if the call
     * is the initial load or an answer to a change.
     */
    private StoreBgAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeStoreBgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        storeBgLv = (ListView) findViewById(R.id.change_store_bg_lv);
    }

    @Override
    protected String getPageId() {
        return "修改店铺背景";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle("选择封面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IStoreBgPresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_store_bg);

        findWidget();
        initWidget();
        setListener();

        storeBgPresenter.queryStoreBg();
    }

    @Override
    public void setIconResource(@DrawableRes int iconRes) {
        // On the first call the list is built around the current background; on any later call the
        // new one is marked and the screen finishes.
        if (adapter == null) {
            adapter = new StoreBgAdapter(mContext, iconRes);
            storeBgLv.setAdapter(adapter);
        } else {
            adapter.setSelectedBg(iconRes);
            finish();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        storeBgLv.setOnItemClickListener(this);
    }

    private class StoreBgAdapter extends BaseAdapter {

        /**
         * Selection is matched by resource id rather than by position, so these ids also serve as
         * item values and item ids.
         */
        private int[] bgResIds = new int[]{
                R.drawable.bg_manage_01,
                R.drawable.bg_manage_02,
                R.drawable.bg_manage_03,
                R.drawable.bg_manage_04,
                R.drawable.bg_manage_05,
        };
        private LayoutInflater inflater;
        private int selectedBg;

        public StoreBgAdapter(Context context, int selectedBg) {
            inflater = LayoutInflater.from(context);
            this.selectedBg = selectedBg;
        }

        /**
         * notifyDataSetChanged redraws the visible rows so that only the matching row shows the
         * checked icon.
         */
        public void setSelectedBg(int selectedBg) {
            this.selectedBg = selectedBg;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return bgResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return bgResIds[position];
        }

        @Override
        public long getItemId(int position) {
            // The drawable id itself is used as the item id.
            return bgResIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_store_bg, parent, false);
                holder = new ViewHolder();

                holder.bgIv = (ImageView) convertView.findViewById(R.id.item_store_bg_iv);
                holder.checkboxIv = (ImageView) convertView.findViewById(R.id.item_store_bg_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bgIv.setImageResource(bgResIds[position]);

            // Example: if selectedBg is R.drawable.bg_manage_03, only position 2 gets the checked
            // icon.
            if (bgResIds[position] == selectedBg) {
                holder.checkboxIv.setImageResource(R.drawable.checkbox_circle_red_checked);
            } else {
                holder.checkboxIv.setImageResource(R.drawable.checkbox_circle_red_unchecked);
                // The unchecked icon is tinted white with SRC_IN, which keeps its shape but
                // replaces its colour.
                holder.checkboxIv.getDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView bgIv;
            ImageView checkboxIv;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the adapter from parent rather than from the field; both point to the adapter set
        // in setIconResource.
        StoreBgAdapter adapter = (StoreBgAdapter) parent.getAdapter();
        // The check mark moves at once, before the presenter has answered.
        adapter.setSelectedBg((Integer) adapter.getItem(position));

        storeBgPresenter.changeStoreBg((Integer) adapter.getItem(position));
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        if (presenter instanceof IStoreBgPresenter) {
            storeBgPresenter = (IStoreBgPresenter) presenter;
        }
    }
}
