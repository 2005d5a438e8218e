/*
 * Shows a grid of service windows loaded by a presenter and opens the tapped one in a web view.
 * Presenters are bound before super.onCreate, and addPresenter keeps the one this screen needs.
 * initWidget shows a loading dialog and asks for the list. showServerWindows closes the dialog and
 * either shows a toast or swaps in the new list. The adapter reads the serviceWindows field
 * directly, so a swapped reference followed by notifyDataSetChanged redraws the grid.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ServerWindowView;
import com.melvaren.app.presenter.IMMRSrvWindowPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.resources.main.R;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LineGridView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;
import java.util.List;

public class MMRSrvWindowActivity extends BaseActivity implements AdapterView.OnItemClickListener, ServerWindowView {

    private LineGridView serviceGridView;

    private IMMRSrvWindowPresenter presenter;
    /**
     * Starts empty, so the adapter reports 0 items before data arrives. A successful load replaces
     * the whole reference.
     */
    private List<MMRSrvWindow> serviceWindows = new ArrayList<>();
    private ServiceWindowAdapter adapter;
    private Dialog loadingDialog;

    public static void start(Context context) {

        Intent intent = new Intent(context, MMRSrvWindowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {

        return "服务窗";
    }

    @Override
    protected void setListener() {

        super.setListener();
        serviceGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Done before super.onCreate, because initWidget calls presenter.listServiceWindow during
        // onCreate. The presenter field is only assigned in addPresenter.
        PresenterBinder.createPresenters(this, IMMRSrvWindowPresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_window);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        serviceGridView = (LineGridView) findViewById(R.id.service_window_gv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle("服务窗");

        adapter = new ServiceWindowAdapter(this);
        serviceGridView.setAdapter(adapter);

        // Shown before the request is sent. showServerWindows dismisses it on both outcomes.
        loadingDialog = LoadingDialogs.createDialog(this, "正在加载");
        presenter.listServiceWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the same list the adapter draws from, so the tapped cell matches
        // the item.
        MMRSrvWindow serviceWindow = serviceWindows.get(position);

        // An image URL containing "loan" opens the page with the finance theme. Every other URL
        // uses the other start overload with the true flag.
        if (serviceWindow.imageUrl.contains("loan")) {

            WebViewActivity.start(mContext, R.style.AppTheme_Finance, serviceWindow.serverHref, serviceWindow.windowName);
        } else {

            WebViewActivity.start(mContext, serviceWindow.serverHref, serviceWindow.windowName, true);
        }
    }

    @Override
    public void showServerWindows(boolean enable, String message, ArrayList<MMRSrvWindow> serverWindows) {

        DialogUtils.dismissDialog(loadingDialog);

        if (!enable) {

            // Only an exact empty string is replaced by the default text; a null message is shown
            // as it is.
            if ("".equals(message)) {

                message = "服务器连接失败";
            }

            ToastUtils.showToast(MMRSrvWindowActivity.this, message);
            return;
        }

        // The list is taken by reference, not copied, and the adapter reads it from now on.
        this.serviceWindows = serverWindows;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Only an IMMRSrvWindowPresenter is kept here. Other presenters go only to the superclass.
        if (presenter instanceof IMMRSrvWindowPresenter) {
            this.presenter = (IMMRSrvWindowPresenter) presenter;
        }

    }

    private class ServiceWindowAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ServiceWindowAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        /**
         * The checks run in order and the first matching substring wins. For example, a URL with
         * both "card" and "loan" gets the card icon, and a URL matching none gets the loan icon.
         */
        private int getIconResource(String url) {
            int resource;
            if (url.contains("card")) {

                resource = R.drawable.icon_service_window_card;
            } else if (url.contains("express")) {

                resource = R.drawable.icon_service_window_express;
            } else if (url.contains("loan")) {

                resource = R.drawable.icon_service_window_loan;
            } else if (url.contains("insurance")) {

                resource = R.drawable.icon_service_window_insurance;
            } else {
                resource = R.drawable.icon_service_window_loan;
            }
            return resource;
        }
        @Override
        public int getCount() {
            return serviceWindows.size();
        }

        @Override
        public Object getItem(int position) {

            return getWindow(position);
        }

        public MMRSrvWindow getWindow(int position) {

            return serviceWindows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View holder pattern: child views are looked up once when a cell is inflated and
            // cached in its tag, so recycled cells only get new text and an icon.
            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_service_window_view, parent, false);

                holder = new ViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.item_service_name_tv);
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.item_service_icon_iv);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            MMRSrvWindow serviceWindow = serviceWindows.get(position);

            holder.nameTextView.setText(serviceWindow.windowName);
            holder.iconImageView.setImageResource(getIconResource(serviceWindow.imageUrl));

            return convertView;
        }

        private class ViewHolder {

            TextView nameTextView;
            ImageView iconImageView;
        }
    }
}
