/*
 * Shows the shop's QR code, or in the one-machine flavor a list of per-table QR codes, and lets
 * the user save, share, refresh or print them. onCreate starts a table query; showTables copies
 * the tables and asks the presenter for shop info, which ends in showTextPair on success or
 * showErrorMessage / showTextValue on failure. In the normal flavor showTextPair encodes one
 * bitmap into qrImageView, and save or share hand that view's drawing cache to QrShareTask, which
 * writes it to the gallery; share then sends the saved file. In the one-machine flavor the URL and
 * tables go to TableQrCodeAdapter and to the print menu instead.
 */
package com.melvaren.app.ui.shop;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.shop.TextPairView;
import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.smallshop.ISmallShopPresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.util.BarcodeEncoder;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:小麦铺
 */
public class SmallShopQrActivity extends BaseActivity implements View.OnClickListener, TextPairView, TableView {

    /*小麦铺*/
    protected ISmallShopPresenter smallShopPresenter;
    /*桌位查询*/
    protected ITableQueryPresenter tableQueryPresenter;
    /*店铺名称*/
    private TextView shopNameTv;
    /*加载失败提示*/
    private TextView failedTv;
    /*保存二维码*/
    private TextView saveQrTv;
    /*刷新二维码*/
    private TextView refreshTv;
    /*分享二维码*/
    private TextView shareTv;
    /*店铺二维码*/
    private ImageView qrImageView;
    /*二维码列表*/
    private ListView tableListView;

    /**
     * Holds the most recently created loading dialog; the result callbacks, QrShareTask and
     * onDestroy dismiss whichever one was stored last.
     */
    private Dialog loadingDialog;
    /**
     * Set in showTextPair and used as the key for the saved picture file, so save and share look
     * up the file under this name; it is null until showTextPair has run.
     */
    private String shopName;
    /*二维码地址*/
    private String qrUrl;
    /*桌位列表*/
    private List<DiningTable> tables = new ArrayList<>();

    /**
     * Kept so only one save/share task runs at a time and so onDestroy can cancel it.
     */
    private QrShareTask qrTask;

    @Override
    protected String getPageId() {
        return "小麦铺";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up across the table query and the shop-info load;
        // showTextPair, showErrorMessage or showTextValue dismisses it.
        setContentView(R.layout.activity_my_shop);
        findWidget();
        initWidget();
        setListener();
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
        // Starts the load chain: the table result reaches showTables, which then requests the shop
        // info.
        tableQueryPresenter.queryAllDiningTables();
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        if (qrTask != null) {
            // With cancel(false) the gallery write may still finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no toast or share is started for a
            // destroyed activity.
            qrTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("小麦铺");
    }

    @Override
    protected void setListener() {
        super.setListener();
        saveQrTv.setOnClickListener(this);
        refreshTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        shopNameTv = (TextView) findViewById(R.id.small_shop_name_tv);
        qrImageView = (ImageView) findViewById(R.id.small_shop_qr_dw);
        failedTv = (TextView) findViewById(R.id.small_shop_failed_tv);
        saveQrTv = (TextView) findViewById(R.id.small_shop_save_qr_code_tv);
        refreshTv = (TextView) findViewById(R.id.small_shop_refresh_tv);
        shareTv = (TextView) findViewById(R.id.small_shop_share_tv);
        tableListView = (ListView) findViewById(R.id.small_shop_qr_code_lv);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.small_shop_save_qr_code_tv) {
            startQrTask(QrShareTask.ACTION_SAVE);

        } else if (id == R.id.small_shop_refresh_tv) {//重新刷新
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
            // The result arrives in showLoading, which reloads only the shop info; the table
            // list keeps what onCreate queried.
            smallShopPresenter.syncData();

        } else if (id == R.id.small_shop_share_tv) {//分享
            //获取本地的图片
            File pictureFile = ImageUtils.getPictureFile(getApplicationContext(),shopName);
            //需要分享执行已经保存二维码，则直接分享
            if (!pictureFile.exists()) {
                //先保存图片，保存成功后再分享
                startQrTask(QrShareTask.ACTION_SHARE);
                return;
            }
            shareFile(pictureFile);

        }
    }

    /**
     * 启动Task保存图片
     * @param action 保存或分享
     */
    private void startQrTask(int action) {
        //获取二维图片
        qrImageView.setDrawingCacheEnabled(true);
        // The drawing cache is the view as rendered on screen, so the saved image has the view's
        // size rather than the size the bitmap was encoded at.
        Bitmap bitmapDw = qrImageView.getDrawingCache();
        // A tap while a task is RUNNING is ignored; a finished or pending task is replaced,
        // because an AsyncTask instance can be executed only once.
        if(qrTask == null || qrTask.getStatus() != AsyncTask.Status.RUNNING) {
            qrTask = new QrShareTask(bitmapDw,shopName,action);
            qrTask.execute();
        }
    }

    public static void launch(Context context){
        // Entry point for other screens; no extras are needed because everything is loaded after
        // onCreate.
        context.startActivity(new Intent(context,SmallShopQrActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_batch_print,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The QR URL is only stored in the single-machine branch of showTextPair, so it
        // stays empty until that branch has run.
        if(item.getItemId() == R.id.menu_batch_print){
            //打印
            if(TextUtils.isEmpty(qrUrl)){
                ToastUtils.showToast(mContext,"二维码信息错误");
                return true;
            }
            //打印二维码
            if(smallShopPresenter.printTableQrCode(qrUrl,tables) == false){
                ToastUtils.showToast(mContext,"没有连接的打印机");
            }
        }
        // The super call runs even after the print item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-run by invalidateOptionsMenu in showTextPair and showErrorMessage, so the print item
        // appears only in the one-machine flavor.
        if(BuildFlavorConfig.isModeOne() == false){
            menu.findItem(R.id.menu_batch_print).setVisible(false);
        }else{
            menu.findItem(R.id.menu_batch_print).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private class QrShareTask extends AsyncTask<Void,Void,Boolean> {
        //保存二维码
        public static final int ACTION_SAVE = 1;
        //分享二维码
        public static final int ACTION_SHARE = 2;
        /**
         * The shop name is captured when the task is created; onPostExecute looks up the shared
         * file with the activity's current shopName instead.
         */
        private Bitmap qrBitmap;
        private String shopName;
        private int action;
        QrShareTask(Bitmap bitmap,String shopName,int action){
            this.qrBitmap = bitmap;
            this.shopName = shopName;
            this.action = action;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the activity's loadingDialog field, so onPostExecute and onDestroy dismiss
            // this dialog.
            loadingDialog = LoadingDialogs.createDialog(mContext,"正在处理");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the Boolean from saveToGallery decides which toast appears
            // and whether sharing goes ahead.
            return ImageUtils.saveToGallery(mContext, qrBitmap, shopName);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtils.dismissDialog(loadingDialog);
            if(action == ACTION_SAVE){
                if (result) {
                    ToastUtils.showToast(mContext, "保存成功");
                } else {
                    ToastUtils.showToast(mContext, "保存失败");
                }
                // Turns the drawing cache off again once a save finishes; the share path leaves it
                // on.
                qrImageView.setDrawingCacheEnabled(false);

            }else if(action == ACTION_SHARE){
                if (!result) {
                    ToastUtils.showToast(mContext, "保存失败");
                    return;
                }
                //获取本地的图片
                File pictureFile = ImageUtils.getPictureFile(getApplicationContext(),SmallShopQrActivity.this.shopName);
                shareFile(pictureFile);
            }
        }

    }

    /**
     * 分享图片
     */
    private void shareFile(File file){
        // A null file ends here with a toast, so no share intent is built.
        if (file == null) {
            ToastUtils.showToast(mContext, "图片错误");
            return;
        }
        //执行分享动作
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Asks the receiving app for read access to the stream URI; the extra is a plain file URI
        // built from the saved picture's path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Checks that some activity can take the intent before startActivity, which would
        // otherwise throw when no app handles image sharing.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            startActivity(intent);
        } else {
            ToastUtils.showToast(mContext, "没有可分享的应用");
        }
    }

    // --------------------------------桌位二维码----------------------------------
    /***
     * 刷新数据
     */
    @Override
    public void showLoading(){
        // Only the shop info is requested again; the tables from the first query stay as they are.
        smallShopPresenter.getSmallShopInfo();
    }

    @Override
    public void showTables(List<DiningTable> tables) {
        // Copies the elements into this activity's own list, so the fast-food branch's later clear
        // does not touch the caller's list.
        this.tables.clear();
        this.tables.addAll(tables);
        smallShopPresenter.getSmallShopInfo();
    }

    @Override
    public void showTextPair(String qrUrl, String shopName) {

        DialogUtils.dismissDialog(loadingDialog);
        // Makes onPrepareOptionsMenu run again so the print item matches the flavor.
        invalidateOptionsMenu();
        failedTv.setVisibility(View.GONE);
        refreshTv.setVisibility(View.GONE);
        this.shopName = shopName;
        shopNameTv.setText(shopName);
        if(BuildFlavorConfig.isModeOne() == false){//普通模式
            //显示二维码图片
            tableListView.setVisibility(View.GONE);
            shopNameTv.setVisibility(View.VISIBLE);
            qrImageView.setVisibility(View.VISIBLE);
            saveQrTv.setVisibility(View.VISIBLE);
            shareTv.setVisibility(View.VISIBLE);
            //显示二维码信息
            int length = DensityUtils.dpToPx(mContext, 200.0F);
            Bitmap bitmap = null;
            try {
                // If encoding throws, the image view keeps whatever it showed before and only a
                // toast is shown.
                bitmap = BarcodeEncoder.encodeBitmap(qrUrl, length, length);
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                ToastUtils.showToast(mContext, "二维码生成失败");
            }
        }else{//一机版
            // Stored only in this branch, which is what enables the print menu item.
            this.qrUrl = qrUrl;
            tableListView.setVisibility(View.VISIBLE);
            shopNameTv.setVisibility(View.GONE);
            qrImageView.setVisibility(View.GONE);
            saveQrTv.setVisibility(View.GONE);
            shareTv.setVisibility(View.GONE);

            // Fast-food mode throws away the queried tables and builds 15 tables with tableID and
            // tableName running from 1 to 15.
            if(AppPreferences.isFastFoodMode()) {
                //快餐模式，生成15个桌位
                tables.clear();
                for (int i = 0;i < 15; i++){
                    DiningTable table = new DiningTable();
                    table.tableName = String.valueOf(i+1);
                    table.tableID = i+1;
                    tables.add(table);
                }
                tableListView.setAdapter(new TableQrCodeAdapter(SmallShopQrActivity.this,qrUrl,tables));
            }else{
                // With no tables a toast is shown, and no adapter is set on the list.
                if(tables.size() > 0){
                    tableListView.setAdapter(new TableQrCodeAdapter(SmallShopQrActivity.this,qrUrl,tables));
                }else{
                    ToastUtils.showToast(mContext,"暂无桌台，请添加桌台");
                }
            }
        }
    }

    @Override
    public void showTextValue(String errMsg) {//发生错误
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, errMsg);
        //跳转到小麦铺开通界面
        EnableSmallShopActivity.start(mContext);
        finish();
    }

    @Override
    public void showErrorMessage(String errMsg) {//发生错误
        DialogUtils.dismissDialog(loadingDialog);
        invalidateOptionsMenu();
        ToastUtils.showToast(mContext, errMsg);

        // Resets the image to the default store picture and shows the retry button, whose click
        // starts syncData.
        qrImageView.setImageResource(R.drawable.default_store);
        failedTv.setVisibility(View.VISIBLE);
        refreshTv.setVisibility(View.VISIBLE);
        tableListView.setVisibility(View.GONE);
        saveQrTv.setVisibility(View.GONE);
        shareTv.setVisibility(View.GONE);
    }

    @Override
    public void showTableRegions(List<TableRegion> regions) {
        //区域回调
    }

    @Override
    public void showTableTypes(List<TableType> types) {
        //桌位类型回调
    }
}
