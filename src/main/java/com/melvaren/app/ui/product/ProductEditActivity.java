/*
 * Adds or edits one product, either a dish or a raw material, whose data lives in the shared
 * cuisine object. onCreate creates the presenters, then findWidget, initWidget and setListener
 * must run in that order. In edit mode the product arrives later through onCuisineLoaded and is
 * bound to the views. The user picks one of three spec modes (none, multi-spec, main/assist unit),
 * and each mode shows its own block of rows. Rows that open sub-screens get their results in
 * onActivityResult, which often replaces the whole cuisine object. The finish menu item checks the
 * input, then SaveProductTask uploads any new photos and inserts or updates the product through a
 * ContentResolver.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.FileOperationView;
import com.melvaren.app.callback.product.BeginningInventoryView;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.sku.SkuValueView;
import com.melvaren.app.presenter.IPhotoPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IBeginningInventoryPresenter;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.sku.IProductSkuPresenter;
import com.melvaren.app.ui.product.adapter.ProductPhotoAdapter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.ui.type.CategoryListActivity;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ImageUtils;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.callback.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description:添加或编辑菜品页面
 */
public class ProductEditActivity extends BaseActivity implements View.OnClickListener, FileOperationView,
        BeginningInventoryView, ProductView, SkuValueView, ProductPhotoAdapter.PhotoClickListener {

    /**
     * The product being edited. Several sub-screen results replace this reference with a returned
     * copy, so nothing should keep an older reference to it. In edit mode it stays null until
     * onCuisineLoaded runs.
     */
    private Cuisine cuisine;

    /**
     * Set only when adding: initWidget generates it. In edit mode initWidget reads the intent
     * extra into a local variable of the same name, so this field stays null.
     */
    private String productUuid;
    /**
     * Type label, dish or raw material, used in titles, hints, toasts and the page id.
     */
    private String productTypeName;

    /**
     * 是否是编辑模式
     */
    private boolean isEditMode;

    //----------------- UI ---------------
    private View rootView;

    private EditText nameEdit;
    private RecyclerView photoList;
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private LinearLayout unitLayout;
    private TextView unitText;
    private EditText merchantCodeEdit;

    private LinearLayout attributeLayout;
    private TextView attributeText;

    // 无规格
    private LinearLayout noSkuInfoLayout;
    private EditText noSkuPriceEdit;
    private TextView noSkuInventoryText;
    private EditText noSkuBarCodeEdit;
    private ImageButton scanBarCodeButton;

    // 多规格
    private LinearLayout skuInfoLayout;
    private LinearLayout skuNameLayout;
    private TextView skuNameText;
    private LinearLayout skuPriceLayout;
    private TextView skuPriceText;
    private LinearLayout skuInventoryLayout;
    private TextView skuInventoryText;
    private LinearLayout skuBarCodeLayout;
    private TextView skuBarCodeText;

    // 主辅单位
    private LinearLayout multiUnitInfoLayout;
    private LinearLayout mainAssistUnitLayout;
    private TextView majorUnitNameText;
    private LinearLayout priceMainAssistLayout;
    private TextView mainAssistPriceText;
    private LinearLayout mainAssistInventoryLayout;
    private TextView majorInventoryText;
    private LinearLayout mainAssistBarCodeLayout;
    private TextView mainAssistBarCodeText;
    // 特殊要求
    private LinearLayout specialCuisineLayout;
    private LinearLayout infoCuisineLayout;

    private EditText remarkEdit;
    private CheckBox statusCheckBox;

    /**
     * popup for pick photos
     */
    private PopupWindow photoPopup;

    private WheelSelectView attributeWheelView;

    // override for farming
    private TextView mainAssistBarCodeDesText;
    private TextView statusText;
    private TextView merchantCodeLabelText;

    // hideOrShow for catering and farming
    private LinearLayout sellPriceLayout;
    private View sellPriceView;
    private LinearLayout noSkuInventoryLayout;

    //----------------- key states --------------
    private int productType;
    /**
     * The index matches the spec mode constant. It has entries only for modes 0 and 1, so the
     * wheel can never pick main/assist mode.
     */
    private String[] specNames;
    private int specMode; // 0 没规格  1多规格  2 主辅单位
    private int originalSpecMode; // 原规格状态
    /**
     * Photo slots 0 to 4. Each holds null for an empty slot, a String for an image name already
     * stored, or a File for a new local picture that still has to be uploaded. initWidget fills
     * all five keys with null, and the upload loop depends on that because it walks indices 0 to
     * size-1.
     */
    private Map<Integer, Object> photoMap = new HashMap<>(5);
    /**
     * Copy of the item array as loaded, restored when the user switches back to the original spec
     * mode. An array clone is shallow, so the ProductItem objects themselves are shared.
     */
    private ProductItem[] originalProductItems;
    /**
     * Display width in pixels, used as the target size when cropping and compressing photos.
     */
    private int screenWidth;
    /**
     * Slot the user tapped. It is set before the permission and popup flow and read by
     * showExportedFile to know where the new picture goes.
     */
    private int currentPhotoIndex;

    //----------------- key data ------------------
    private List<SKUValue> skuValues = new ArrayList<>();
    /**
     * SKU values grouped by their sku type. If it is empty, checkSkuSelected treats the specs as
     * not chosen yet.
     */
    private Map<String, List<SKUValue>> skuValueMap = new HashMap<>();
    /**
     * Beginning inventory entries. For a new product they are saved as JSON together with the
     * insert. For an existing product this screen only shows them and hands them to
     * BeginInventoryActivity.
     */
    private List<BeginningInventoryInfo> inventoryInfos = new ArrayList<>();

    //----------------- adapter ------------------
    private ProductPhotoAdapter photoAdapter;

    //----------------- presenter ---------------
    private IProductPresenter productPresenter;
    private IProductSkuPresenter skuPresenter;
    private IBeginningInventoryPresenter inventoryPresenter;
    private IPhotoPresenter photoPresenter;


    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    private static final int REQUEST_CODE_CHOOSE_UNIT = 2;
    private static final int REQUEST_CODE_CHOOSE_CATEGORY = 3;
    private static final int REQUEST_CODE_SKU_PRICE = 4;
    private static final int REQUEST_CODE_SKU_BARCODE = 5;

    private static final int REQUEST_MULTI_UNIT = 6;
    private static final int REQUEST_CODE_MAIN_SELL_PRICE = 7;
    private static final int REQUEST_CODE_MAIN_BARCODE = 8;
    private static final int REQUEST_CODE_SKU_INVENTORY = 9;
    private static final int REQUEST_CODE_MAIN_BEGIN_INVENTORY = 10;
    private static final int REQUEST_CODE_NO_SKU_INVENTORY = 11;
    private static final int REQUEST_CODE_CHOOSE_SKU = 12;

    private static final int REQUEST_CODE_SAVE = 13;
    private static final int REQUEST_CODE_SPECIAL_CUISINE = 14;

    /**
     * Permission request codes come back through onRequestPermissionsResult, not onActivityResult.
     * They can therefore share numeric values with REQUEST_CODE_SAVE and
     * REQUEST_CODE_SPECIAL_CUISINE without being mixed up.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 13;
    private static final int REQUEST_CODE_PERMISSION_STORAGE_WRITE = 14;

    /**
     * initWidget falls back to RAW when the intent carries no type extra.
     */
    private static final int PRODUCT_TYPE_RAW = 1;
    private static final int PRODUCT_TYPE_FOOD = 2;

    /**
     * These values are also wheel positions: setCurrentItem(specMode) and the wheel's complete
     * callback compare positions with them directly.
     */
    private static final int SPEC_MODE_NO = 0;
    private static final int SPEC_MODE_SKU = 1;
    private static final int SPEC_MODE_MAIN_ASSIST = 2;

    private static final String EXTRA_PRODUCT = "extra.product";
    private static final String EXTRA_PRODUCT_TYPE = "extra.productType";
    /**
     * Boolean result from ProductSkuActivity. When true, the sku values changed and the existing
     * item data must be dropped.
     */
    private static final String EXTRA_KEY_SKU_VALUE_CHANGED = "extra.clearProductData";

    // -------------- background task object --------------
    private SaveProductTask saveTask;

    /**
     * Saves in three stages. onPreExecute runs on the UI thread, copies the form fields into
     * cuisine and counts new photos. The background stage uploads those photos, waits for the
     * uploads to finish, then writes through the content provider. onPostExecute reports the
     * result and closes the screen on success.
     */
    private class SaveProductTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Progress dialog created in onPreExecute and dismissed in onSaveFinished.
         */
        private Dialog progressDialog = null;
        /**
         * Number of uploads not finished yet. onPreExecute adds one for each File in photoMap.
         * Each upload callback, or a failed ImageManager.create, takes one away. The background
         * thread waits until it reaches zero.
         */
        private int pendingUploadCount = 0;

        /**
         * Reading the views is done here because this stage runs on the UI thread, before
         * doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String typeName = categoryText.getText().toString();
            String name = nameEdit.getText().toString();
            String unitName = unitText.getText().toString();
            String merchantCode = merchantCodeEdit.getText().toString();
            String memo = remarkEdit.getText().toString();
            // An unchecked status box means the product is hidden.
            boolean isHide = !statusCheckBox.isChecked();

            cuisine.setType(typeName);
            cuisine.setName(name);
            cuisine.setUnit(unitName);
            cuisine.setProductMerchantCode(merchantCode);
            cuisine.setMemo(memo);
            cuisine.setIsGoodsHiden(isHide);


            // Only File entries still need uploading. String entries are names already stored and
            // null entries are empty slots.
            for (Object photo : photoMap.values()) {
                if (photo instanceof File) {
                    pendingUploadCount++;
                }
            }
            // The dialog text depends on whether any photo must be uploaded first.
            if (pendingUploadCount > 0)
                progressDialog = LoadingDialogs.createDialog(mContext, "正在上传" + productTypeName + "图片");
            else
                progressDialog = LoadingDialogs.createDialog(mContext, "正在保存..");
        }

        /**
         * The whole save runs off the UI thread in uploadAndSave.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return uploadAndSave(params);
        }

        /**
         * 上传图片并保存数据
         * @param params no use
         * @return true if saving is okay
         */
        protected Boolean uploadAndSave(Void... params) {
            // Example: a File in slot 2 is uploaded under the name currently in imageName3, and
            // the callback writes the returned name back into imageName3.
            for (int i = 0; i < photoMap.size(); ++i) {
                Object photo = photoMap.get(i);
                if (!(photo instanceof File))
                    continue;

                // 上传图片
                String fileName = getImageNameAt(i);
                // If no ImageManager can be created, the slot still counts as done, so the wait
                // loop below can finish.
                ImageManager imageManager = ImageManager.create(mContext);
                if (imageManager != null) {
                    final int fileIndex = i;
                    imageManager.uploadImage(fileName, (File) photo, new UploadCallback() {
                        @Override
                        public boolean onUploadFinished(boolean isOk, String fileName) {
                            // The returned file name replaces the slot's image name field before
                            // cuisine is turned into ContentValues below.
                            setImageNameAt(fileIndex, fileName);
                            pendingUploadCount--;
                            return isOk;
                        }
                    });
                } else
                    pendingUploadCount--;
            }

            // Polls once a second and writes only after every counted upload has reported back.
            while (pendingUploadCount > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            ContentResolver resolver = getContentResolver();

            Uri uri;
            // Dishes and raw materials are stored under different provider URIs.
            if (productType == PRODUCT_TYPE_FOOD) {
                uri = ProviderContract.ProductUriProvider.cuisineUri(getPackageName());// 菜品
            } else {
                uri = ProviderContract.ProductUriProvider.productUri(getPackageName());// 原料
            }

            boolean isOK;
            // An empty uuid means a new product. It takes the generated productUuid and is
            // inserted together with its beginning inventory. Otherwise the row is updated with no
            // selection arguments.
            if (TextUtils.isEmpty(cuisine.uuid)) {
                cuisine.uuid = productUuid;
                // 新商品连同录入的期初库存一起保存
                ContentValues values = ContentValuesConverter.cuisineToValues(cuisine);
                // The inventory list is serialized with fastjson and stored under its own key next
                // to the cuisine columns.
                values.put("beginningInventoryInfoList", JSON.toJSONString(inventoryInfos));
                Uri insertUri = resolver.insert(uri, values);
                isOK = insertUri != null;
            } else {
                int rows = resolver.update(uri, ContentValuesConverter.cuisineToValues(cuisine), null, null);
                // An update counts as successful only if exactly one row changed. Zero or several
                // rows count as a failure.
                isOK = rows == 1;
            }
            return isOK;
        }

        /**
         * onSaveFinished does the work, including the super call.
         */
        @Override
        protected void onPostExecute(Boolean saveResult) {
            onSaveFinished(saveResult);
        }

        /**
         * The dialog is dismissed on both outcomes. On success the activity finishes. On failure
         * it stays open with the data entered, so the user can tap finish again.
         */
        protected void onSaveFinished(Boolean saveResult) {
            super.onPostExecute(saveResult);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (saveResult) {
                ToastUtils.show(mContext, "保存成功");
                finish();
            } else {
                ToastUtils.show(mContext, "保存失败");
            }
        }

        /**
         * Maps slots 0 to 4 to the five image name fields. Any other index gives null.
         */
        private String getImageNameAt(int index) {
            String imageName = null;
            if (index == 0) imageName = cuisine.getImageName();
            else if (index == 1) imageName = cuisine.imageName2;
            else if (index == 2) imageName = cuisine.imageName3;
            else if (index == 3) imageName = cuisine.imageName4;
            else if (index == 4) imageName = cuisine.imageName5;
            return imageName;
        }

        /**
         * Writes into the image name field for slots 0 to 4. Other indices are ignored.
         */
        private void setImageNameAt(int index, String imageName) {
            if (index == 0) cuisine.imageName = imageName;
            else if (index == 1) cuisine.imageName2 = imageName;
            else if (index == 2) cuisine.imageName3 = imageName;
            else if (index == 3) cuisine.imageName4 = imageName;
            else if (index == 4) cuisine.imageName5 = imageName;
        }

    }

    /**
     * edit a cuisine
     * @param activity where to start
     * @param productUuid which cuisine to edit, null for a new one
     */
    public static void start(Context activity, String productUuid) {
        // Opens the editor as a dish. Pass a null or empty uuid to add a new product.
        start(activity, productUuid, PRODUCT_TYPE_FOOD);
    }

    /**
     * productUuid selects add mode (null or empty) or edit mode. productType should be
     * PRODUCT_TYPE_RAW or PRODUCT_TYPE_FOOD, and any value other than FOOD is handled like RAW.
     * The screen is started without expecting a result.
     */
    public static void start(Context activity, String productUuid, int productType) {
        final Intent editIntent = new Intent(activity, ProductEditActivity.class);
        editIntent.putExtra(EXTRA_PRODUCT, productUuid);
        editIntent.putExtra(EXTRA_PRODUCT_TYPE, productType);
        activity.startActivity(editIntent);
    }

    // -------------------------- UI operation ---------------------

    /**
     * 返回键捕捉,只有规格切换栏显示的时候,才会被拦截
     */
    @Override
    public void onBackPressed() {
        // The first back press only hides the wheel. The activity closes on the next one.
        if (attributeWheelView.isShown()) {
            attributeWheelView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the adapter list from the non-empty image names in field order. Empty fields are
     * skipped, so the list is packed: if only imageName and imageName3 are set, the list has two
     * entries. Each filled slot also gets a String in photoMap, which marks it as already stored.
     */
    private void initPhotoList() {
        ArrayList<String> photos = new ArrayList<>();
        if (!TextUtils.isEmpty(cuisine.imageName)) {
            photos.add(cuisine.imageName);
            photoMap.put(0,cuisine.imageName);
        }
        if (!TextUtils.isEmpty(cuisine.imageName2)) {
            photos.add(cuisine.imageName2);
            photoMap.put(1,cuisine.imageName);
        }
        if (!TextUtils.isEmpty(cuisine.imageName3)) {
            photos.add(cuisine.imageName3);
            photoMap.put(2,cuisine.imageName);
        }
        if (!TextUtils.isEmpty(cuisine.imageName4)) {
            photos.add(cuisine.imageName4);
            photoMap.put(3,cuisine.imageName);
        }
        if (!TextUtils.isEmpty(cuisine.imageName5)) {
            photos.add(cuisine.imageName5);
            photoMap.put(4,cuisine.imageName);
        }
        // Horizontal strip. Clicks on photos come back through onPhotoClick.
        LinearLayoutManager layout = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(layout);
        photoAdapter = new ProductPhotoAdapter(mContext, photos);
        photoAdapter.setClickListener(this);
        photoList.setAdapter(photoAdapter);
    }

    /**
     * detect photo activity permissions
     */
    private void checkPhotoPermissions() {
        // Asks for one permission at a time: camera first, then storage. Each request returns
        // here, and onRequestPermissionsResult calls this method again after a grant. The popup
        // appears only once both permissions are held.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSION_CAMERA);
            return ;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION_STORAGE_WRITE);
            return ;
        }
        showPhotoPopup();
    }

    /**
     * Takes specMode from the two cuisine flags, with isMultiUnitEnable winning over isSKUHidden.
     * It shows the block for that mode and blanks the text of the other two blocks, so hidden
     * values do not come back if the mode changes again. A new product has isSKUHidden true and
     * multi-unit false, so it starts in no-spec mode.
     */
    private void applySpecLayout() {
        // 设置显示，根据规格模式
        if (cuisine.isMultiUnitEnable) {
            // Main/assist unit mode: the no-spec and multi-spec fields are cleared.
            specMode = SPEC_MODE_MAIN_ASSIST;
            attributeText.setText("主辅单位");
            multiUnitInfoLayout.setVisibility(View.VISIBLE);
            skuInfoLayout.setVisibility(View.GONE);
            noSkuInfoLayout.setVisibility(View.GONE);

            noSkuPriceEdit.setText("");
            noSkuBarCodeEdit.setText("");
            noSkuInventoryText.setText("");

            skuNameText.setText("");
            skuPriceText.setText("");
            skuBarCodeText.setText("");
            skuInventoryText.setText("");
        } else  if (cuisine.isSKUHidden) {
            // No-spec mode: the multi-spec and main/assist labels are cleared.
            specMode = SPEC_MODE_NO;
            attributeText.setText("无规格");
            multiUnitInfoLayout.setVisibility(View.GONE);
            skuInfoLayout.setVisibility(View.GONE);
            noSkuInfoLayout.setVisibility(View.VISIBLE);

            skuNameText.setText("");
            skuPriceText.setText("");
            skuBarCodeText.setText("");
            skuInventoryText.setText("");

            majorUnitNameText.setText("");
            mainAssistPriceText.setText("");
            mainAssistBarCodeText.setText("");
            majorInventoryText.setText("");
        } else {
            // Multi-spec mode: the no-spec inputs and main/assist labels are cleared.
            specMode = SPEC_MODE_SKU;
            attributeText.setText("多规格");
            multiUnitInfoLayout.setVisibility(View.GONE);
            skuInfoLayout.setVisibility(View.VISIBLE);
            noSkuInfoLayout.setVisibility(View.GONE);

            noSkuPriceEdit.setText("");
            noSkuBarCodeEdit.setText("");
            noSkuInventoryText.setText("");

            majorUnitNameText.setText("");
            mainAssistPriceText.setText("");
            mainAssistBarCodeText.setText("");
            majorInventoryText.setText("");
        }
    }

    /**
     * 显示照片获取弹窗
     */
    private void showPhotoPopup() {
        // A new PopupWindow is built on every call. Its three buttons send their clicks to this
        // activity's onClick, which dismisses the popup and starts the chosen action.
        final View contentView = View.inflate(mContext, R.layout.dialog_choose_photo, null);
        Button takePhotoButton = (Button) contentView.findViewById(R.id.take_photo_bt);
        Button pickPhotoButton = (Button) contentView.findViewById(R.id.pick_photo_bt);
        Button cancelButton = (Button) contentView.findViewById(R.id.choose_photo_cancel_bt);

        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        photoPopup = new PopupWindow(mContext);
        photoPopup.setContentView(contentView);
        photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPopup.setFocusable(true);
        photoPopup.setAnimationStyle(R.style.choose_photo_style);
        ColorDrawable dw = new ColorDrawable(0x33112233);
        photoPopup.setBackgroundDrawable(dw);
        //窗口背景变透明
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Dims the activity window to half alpha while the popup is shown. The dismiss listener
        // sets it back to 1.
        wl.alpha = 0.5f;
        getWindow().setAttributes(wl);
        //设置触屏事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            // A touch released above the top edge of the content view dismisses the popup.
            // Returning false lets the buttons still receive their clicks.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int popupHeight = contentView.getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    if (y < popupHeight) {
                        photoPopup.dismiss();
                    }
                }
                return false;
            }
        });
        // Restores the window alpha however the popup is closed: a button, an outside tap or back.
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
        // Anchored to the bottom of the activity's root view.
        photoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }


    //---------------------- photo callback ---------------------
    @Override
    public void onPhotoClick(int index) {
        // The slot is remembered first, because the permission flow may go through callbacks
        // before the new picture arrives.
        KeyboardUtils.hideKeyboard(mContext, rootView);
        currentPhotoIndex = index;
        checkPhotoPermissions();
    }

    /**
     * Entry point for edit mode. It stores the loaded product, keeps a copy of its items, and
     * records the starting spec mode with the same precedence as applySpecLayout.
     * confirmSpecSwitch uses that mode to decide whether the original items can be restored.
     */
    @Override
    public void onCuisineLoaded(Cuisine c) {
        cuisine = c;
        originalProductItems = cuisine.productItems.clone();

        // 找出原来的规格信息
        if (cuisine.isMultiUnitEnable) {
            originalSpecMode = SPEC_MODE_MAIN_ASSIST;
        } else if (cuisine.isSKUHidden) {
            originalSpecMode = SPEC_MODE_NO;
        } else {
            originalSpecMode = SPEC_MODE_SKU;
        }

        // Binding must wait until the product is loaded, because it reads every field of cuisine.
        bindCuisineToViews();
    }

    /**
     * Required by an implemented callback interface and unused on this screen. The same applies to
     * the other empty callbacks.
     */
    @Override
    public void onProductsLoaded(List<Product> list) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> list) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> units) {}

    @Override
    public void showSkuValue(@Nullable SKUValue value) {

    }

    /**
     * Sends the imported picture to the photo presenter to be cropped at screen width.
     */
    @Override
    public void showImportedFile(File file) {
        if (photoPresenter != null) {
            photoPresenter.cutPhoto(file, screenWidth);
        }
    }

    @Override
    public void onBooleanResult(Boolean success) {

    }

    /**
     * Joins the value names with slashes: values Small and Large give "Small/Large". An empty list
     * leaves the previous label as it is. The values are then regrouped by type for the price,
     * barcode and inventory screens.
     */
    @Override
    public void showSkuValues(List<SKUValue> values) {
        skuValues = values;
        StringBuilder sb = new StringBuilder();
        for (SKUValue v : skuValues) {
            sb.append(v.getSkuValue()).append("/");
        }
        // Drops the trailing slash added after the last value.
        if (sb.length() > 0) {
            String name = sb.substring(0, sb.length()-1);
            skuNameText.setText(name);
        }
        groupSkuValues(skuValues);
    }

    @Override
    public void setSkuEnabled(boolean isEnabled) {
    }


    //-------------------- presenter callback ----------------------
    @Override
    public void addPresenter(IPresenter presenter) {
        // Stores each presenter in its typed field. Only the first matching branch applies, so a
        // presenter implementing several of these interfaces is stored once.
        super.addPresenter(presenter);
        if (presenter instanceof IProductSkuPresenter)
            skuPresenter = (IProductSkuPresenter) presenter;
        else if (presenter instanceof IBeginningInventoryPresenter)
            inventoryPresenter = (IBeginningInventoryPresenter) presenter;
        else if (presenter instanceof IPhotoPresenter)
            photoPresenter = (IPhotoPresenter) presenter;
        else if (presenter instanceof IProductPresenter)
            productPresenter = (IProductPresenter) presenter;
    }

    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void showExportedFile(File file) {
        // Storing a File in the slot marks it for upload when saving.
        photoMap.put(currentPhotoIndex, file);
        // 缩放到200k后显示出来
        ImageUtils.compressImage(file.getAbsolutePath(), screenWidth, 200 * 1024L, file);
        // The file is compressed in place to about 200 KB at screen width before the adapter shows
        // it at the tapped slot.
        photoAdapter.setPhoto(currentPhotoIndex, file);
        photoList.smoothScrollToPosition(currentPhotoIndex);
    }

    /**
     * Replaces the inventory list and refreshes the "entered" label of the visible mode only. The
     * result handlers and confirmSpecSwitch also call it to redraw that label.
     */
    @Override
    public void onInventoryLoaded(@NonNull List<BeginningInventoryInfo> inventoryInfos) {
        this.inventoryInfos = inventoryInfos;
        if (specMode == SPEC_MODE_NO) {
            showInventoryState(noSkuInventoryText);
        } else if (specMode == SPEC_MODE_SKU) {
            showInventoryState(skuInventoryText);
        } else if (specMode == SPEC_MODE_MAIN_ASSIST) {
            showInventoryState(majorInventoryText);
        }
    }

    @Override
    public void onLoadingChanged(boolean isEnable) {

    }

    @Override
    public void showSharedFile(File file) {
        // 图片选取回调来的画，将图片完成到指定目录
        if (photoPresenter != null) {
            // A picture shared into the app is cropped the same way as an imported one.
            photoPresenter.cutPhoto(file, screenWidth);
        }
    }

    @Override
    public void showFilePath(String path) {
        // Shows the file path as a toast.
        ToastUtils.show(mContext, path);
    }

    /**
     * Asks before changing the spec mode, since the old mode's data is dropped. The message names
     * the current mode and the chosen mode. Nothing changes unless the user confirms, and the
     * negative button has no listener.
     */
    private void confirmSpecSwitch(final int checkSpecMode, String newSpecName) {
        // 规格切换——确认框
        String oldSpecName = "";
        switch (specMode) {
            case SPEC_MODE_NO:
                oldSpecName = "无规格";
                break;
            case SPEC_MODE_SKU:
                oldSpecName = "多规格";
                break;
            case SPEC_MODE_MAIN_ASSIST:
                oldSpecName = "主辅单位";
                break;
            default:
                break;
        }
        String message = "是否切换到【" + newSpecName+ "】" + productTypeName + ",一经修改,【" + oldSpecName + "】数据将全部清除";

        DialogUtils.showConfirmDialog(mContext, "请确定" + productTypeName + "信息修改", message, "是", "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Switching to a mode other than the loaded one empties the items. Switching back
                // to the loaded mode restores the original items. Example: a product loaded as
                // multi-spec is set to no-spec and then back to multi-spec, and gets its items
                // again, but with the price and barcode cleared below.
                specMode = checkSpecMode;
                if (specMode != originalSpecMode) {
                    // 规格模式改变
                    cuisine.productItems = null;
                } else {
                    cuisine.productItems = originalProductItems;
                }


                // 清除售价条码信息
                cuisine.sellPrice = 0;
                // The unit-level price and barcode are cleared in every mode change.
                cuisine.productBarCode = "";

                attributeText.setText(specNames[checkSpecMode]);
                // Sets the two flags that applySpecLayout reads. Main/assist mode sets both to
                // true.
                if (checkSpecMode == SPEC_MODE_NO) {

                    // 设为无规格
                    cuisine.isMultiUnitEnable = false;
                    cuisine.isSKUHidden = true;
                } else if (checkSpecMode == SPEC_MODE_SKU) {

                    // 设为多规格
                    cuisine.isMultiUnitEnable = false;
                    cuisine.isSKUHidden = false;

                    // Reloads the sku values so the spec name label fills again when the product
                    // already has a sku uuid.
                    if (!TextUtils.isEmpty(cuisine.getSkuUUID())) {
                        skuPresenter.loadProductSku(cuisine.getSkuUUID());
                    }
                } else if (checkSpecMode == SPEC_MODE_MAIN_ASSIST) {
                    // 设为主辅单位
                    cuisine.isMultiUnitEnable = true;
                    cuisine.isSKUHidden = true;
                }
                // Redraws the blocks from the new flags and recomputes specMode.
                applySpecLayout();

                // 清除期初库存
                inventoryInfos.clear();
                // Beginning inventory is cleared in place and its label redrawn, since inventory
                // entered for one mode does not fit another.
                onInventoryLoaded(inventoryInfos);
            }
        },null);
    }

    /**
     * Fills the common fields, then applySpecLayout sets specMode, which decides what else is
     * loaded. Inventory and sku values arrive later through presenter callbacks. The price and
     * barcode labels are computed here from the loaded items.
     */
    private void bindCuisineToViews() {
        nameEdit.setText(cuisine.getName());
        categoryText.setText(cuisine.getType());
        unitText.setText(cuisine.getUnit());
        remarkEdit.setText(cuisine.getMemo());
        merchantCodeEdit.setText(cuisine.getProductMerchantCode());
        statusCheckBox.setChecked(!cuisine.isGoodsHidden());

        //规格情况
        applySpecLayout();

        if (specMode == SPEC_MODE_NO) {

            noSkuBarCodeEdit.setText(cuisine.productBarCode);
            // Shows the stored price as a double: 12.5 becomes "12.5" and 0 becomes "0.0".
            noSkuPriceEdit.setText(String.valueOf(cuisine.sellPrice));
            inventoryPresenter.loadBeginningInventory(cuisine.getUuid());

        } else if (SPEC_MODE_SKU == specMode) {

            skuPresenter.loadProductSku(cuisine.getSkuUUID());
            inventoryPresenter.loadBeginningInventory(cuisine.getUuid());
            showSkuBarCodeState(skuPriceText, cuisine.productItems);
            showBarCodeState(skuBarCodeText, cuisine.productItems);
        } else if (SPEC_MODE_MAIN_ASSIST == specMode) {

            inventoryPresenter.loadBeginningInventory(cuisine.getUuid());
            showUnitNames(cuisine.productItems);
            showSkuBarCodeState(mainAssistPriceText, cuisine.productItems);
            showBarCodeState(mainAssistBarCodeText, cuisine.productItems);
        }

        // Photos are set up last, from the image names of the loaded product.
        initPhotoList();
    }

    // ------------------ plugins ------------------
    @Override
    protected String getPageId() {
        // Example: a dish gives its type label followed by the add-or-edit suffix.
        return productTypeName+"添加或编辑";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        Intent editIntent = getIntent();
        // product type---- 1: 原料   2: 菜品
        productType = editIntent.getIntExtra(EXTRA_PRODUCT_TYPE, PRODUCT_TYPE_RAW);
        if (productType == PRODUCT_TYPE_FOOD) {
            sellPriceLayout.setVisibility(View.VISIBLE);
            skuPriceLayout.setVisibility(View.VISIBLE);
            priceMainAssistLayout.setVisibility(View.VISIBLE);
            sellPriceView.setVisibility(View.GONE);
            noSkuInventoryLayout.setVisibility(View.GONE);
            skuInventoryLayout.setVisibility(View.GONE);
            mainAssistInventoryLayout.setVisibility(View.GONE);
            productTypeName = "菜品";
        } else {

            nameEdit.setHint("请输入原料名称");
            merchantCodeLabelText.setText("供应商");
            merchantCodeEdit.setHint("请输入供应商信息");
            mainAssistBarCodeDesText.setText("● " + "主辅原料条码");
            statusText.setText("原料启用");

            sellPriceLayout.setVisibility(View.GONE);
            skuPriceLayout.setVisibility(View.GONE);
            priceMainAssistLayout.setVisibility(View.GONE);
            sellPriceView.setVisibility(View.GONE);
            noSkuInventoryLayout.setVisibility(View.VISIBLE);
            skuInventoryLayout.setVisibility(View.VISIBLE);
            mainAssistInventoryLayout.setVisibility(View.VISIBLE);

            productTypeName = "原料";
        }

        mTitleTv.setTextColor(Color.WHITE);

        // Only two options are offered. Main/assist mode appears only when a loaded product
        // already uses it.
        specNames = new String[] {"无规格", "多规格"};
        attributeWheelView.setData("请选择" + productTypeName + "属性", specNames);

        // Screen width in pixels, used later to size cropped and compressed photos.
        WindowManager wm = (WindowManager)(mContext.getSystemService(Context.WINDOW_SERVICE));
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        // Five empty slots, one for each image name field on the product.
        for (int i = 0; i < 5; ++i) {
            photoMap.put(i, null);
        }

        // 初始化 cuisine
        String productUuid = editIntent.getStringExtra(EXTRA_PRODUCT);
        // An empty extra means add mode: a new product with a generated uuid, shown as enabled and
        // with no specs.
        if (TextUtils.isEmpty(productUuid)) {

            cuisine = new Cuisine();
            mTitleTv.setText("添加" + productTypeName);
            statusCheckBox.setChecked(true);
            this.productUuid = BusinessUtils.generateUUID();
            cuisine.isSKUHidden = true;
            cuisine.isMultiUnitEnable = false;
            initPhotoList();
            isEditMode = false;
        } else {
            isEditMode = true;
            mTitleTv.setText("修改" + productTypeName);
            // Edit mode: the form stays empty until onCuisineLoaded runs.
            productPresenter.queryOneCuisine(productUuid);
        }
    }

    // 检测期初库存是否已录入
    private void showInventoryState(TextView inventoryText) {

        // 查看是否有期初库存
        boolean hasInventory = false;
        // "Entered" if any entry has a nonzero beginning count. Counts 0 and 3 give "entered". An
        // empty list or all zeros blank the label.
        for (BeginningInventoryInfo i : inventoryInfos) {
            if (i.beginningCount != 0) {
                hasInventory = true;
                break;
            }
        }
        if (hasInventory) {
            inventoryText.setText("已录入");
        } else {
            inventoryText.setText("");
        }
    }

    // 检测主辅单位、多规格信息是否输入完善
    private void showBarCodeState(TextView barCodeText, ProductItem[] items) {
        // "Entered" if the product-level barcode or any item barcode is non-empty. A null item
        // array checks the product barcode only.
        boolean barCodeInput = false;

        if (!TextUtils.isEmpty(cuisine.productBarCode)) {
            barCodeInput = true;
        }

        if (!barCodeInput && items != null) {
            for (ProductItem item : items) {
                if (!TextUtils.isEmpty(item.itemBarCode)) {
                    barCodeInput = true;
                    break;
                }
            }
        }

        if (barCodeInput) {
            barCodeText.setText("已录入");
        } else {
            barCodeText.setText("");
        }
    }

    // 检测主辅单位、多规格售价是否输入完善
    private void showSkuBarCodeState(TextView skuPriceText, ProductItem[] items) {
        // Despite the name, this checks prices: "entered" if any item price or the product's sell
        // price is nonzero. A null item array checks the sell price only.
        boolean priceInput = false;

        if (items != null) {
            for (ProductItem item : items) {
                if (item.itemPrice != 0) {
                    priceInput = true;
                    break;
                }
            }
        }

        if (cuisine.sellPrice != 0) {
            priceInput = true;
        }

        if (priceInput) {
            skuPriceText.setText("已录入");
        } else {
            skuPriceText.setText("");
        }
    }

    /**
     * Joins the item unit names with slashes, for example box and bottle give "box/bottle". A null
     * or empty array blanks the label.
     */
    private void showUnitNames(ProductItem[] productItems) {
        StringBuilder sb = new StringBuilder();
        if (productItems != null) {
            for (ProductItem item : productItems)
                sb.append(item.unitName).append("/");
        }
        if (sb.length() > 0) {
            String name = sb.substring(0, sb.length()-1);
            majorUnitNameText.setText(name);
        } else {
            majorUnitNameText.setText("");
        }
    }

    /**
     * Returns true when the caller must stop, after showing a toast. This applies to all three
     * check methods.
     */
    private boolean checkSkuSelected() {
        if (skuValueMap == null || skuValueMap.isEmpty()) {
            ToastUtils.show(mContext, "请先选择规格");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads cuisine.unit, which the unit result handler sets together with the label.
     */
    private boolean checkMainUnitSelected() {
        if (TextUtils.isEmpty(cuisine.unit)) {
            ToastUtils.show(mContext, "请先选择主单位");
            return true;
        } else {
            return false;
        }
    }

    /**
     * An aux unit counts as chosen once the product has at least one item.
     */
    private boolean checkAuxUnitSelected() {
        if (cuisine.productItems == null || cuisine.productItems.length == 0) {
            ToastUtils.show(mContext, "请先选择辅单位");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按照type分组sku数据
     * @param skuValues sku list
     */
    private void groupSkuValues(List<SKUValue> skuValues) {
        // Rebuilds the map from scratch, keeping the order within each type. Red(color),
        // Small(size), Blue(color) become color=[Red, Blue] and size=[Small].
        skuValueMap.clear();
        for (SKUValue v :skuValues) {
            String type = v.getSkuType();
            if (skuValueMap.containsKey(type)) {
                skuValueMap.get(type).add(v);
            } else {
                List<SKUValue> valueList = new ArrayList<>();
                valueList.add(v);
                skuValueMap.put(type, valueList);
            }
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        // Must run after setContentView and before initWidget and setListener, which use these
        // references.
        nameEdit = (EditText) findViewById(R.id.name_product_et);
        photoList = (RecyclerView) findViewById(R.id.photos_product_rv);
        categoryLayout = (LinearLayout) findViewById(R.id.category_product_ly);
        categoryText = (TextView) findViewById(R.id.category_product_tv);
        unitLayout = (LinearLayout) findViewById(R.id.unit_product_ly);
        unitText = (TextView) findViewById(R.id.unit_product_tv);
        merchantCodeEdit = (EditText) findViewById(R.id.merchant_code_product_et);


        //规格名称
        attributeLayout = (LinearLayout) findViewById(R.id.attribute_name_product_ly);
        attributeText = (TextView) findViewById(R.id.attribute_name_product_tv);


        //无规格信息
        noSkuInfoLayout = (LinearLayout) findViewById(R.id.no_sku_info_ly);
        noSkuPriceEdit = (EditText) findViewById(R.id.price_no_sku_et);
        noSkuInventoryText = (TextView) findViewById(R.id.begin_inventory_no_sku_tv);
        noSkuBarCodeEdit = (EditText) findViewById(R.id.bar_code_no_sku_et);
        scanBarCodeButton = (ImageButton) findViewById(R.id.scan_bar_code_no_sku_ib);

        //多规格信息
        skuInfoLayout = (LinearLayout) findViewById(R.id.sku_info_ly);
        skuNameLayout = (LinearLayout) findViewById(R.id.sku_name_ly);
        skuNameText = (TextView) findViewById(R.id.sku_name_tv);
        skuPriceLayout = (LinearLayout) findViewById(R.id.price_sku_ly);
        skuPriceText = (TextView) findViewById(R.id.price_sku_tv);
        skuInventoryLayout = (LinearLayout) findViewById(R.id.begin_inventory_sku_ly);
        skuInventoryText = (TextView) findViewById(R.id.begin_inventory_sku_tv);
        skuBarCodeLayout = (LinearLayout) findViewById(R.id.bar_code_sku_ly);
        skuBarCodeText = (TextView) findViewById(R.id.bar_code_sku_tv);

        // 主辅单位信息
        multiUnitInfoLayout = (LinearLayout) findViewById(R.id.major_auxiliary_unit_info_ly);
        mainAssistUnitLayout = (LinearLayout) findViewById(R.id.main_assist_unit_info_ly);
        majorUnitNameText = (TextView) findViewById(R.id.name_major_auxiliary_unit_tv);
        priceMainAssistLayout = (LinearLayout) findViewById(R.id.price_main_assist_ly);
        mainAssistPriceText = (TextView) findViewById(R.id.price_main_assist_tv);
        mainAssistInventoryLayout = (LinearLayout) findViewById(R.id.begin_inventory_main_assist_ly);
        majorInventoryText = (TextView) findViewById(R.id.begin_inventory_major_auxiliary_tv);
        mainAssistBarCodeLayout = (LinearLayout) findViewById(R.id.bar_code_main_assist_ly);
        mainAssistBarCodeText = (TextView) findViewById(R.id.bar_code_main_assist_tv);

        remarkEdit = (EditText) findViewById(R.id.remark_product_et);

        statusCheckBox = (CheckBox) findViewById(R.id.status_product_cb);

        attributeWheelView = (WheelSelectView) findViewById(R.id.attribute_product_wsv);

        noSkuInventoryLayout = (LinearLayout) findViewById(R.id.begin_inventory_no_sku_ly);

        specialCuisineLayout = (LinearLayout) findViewById(R.id.special_cuisine_ly);

        infoCuisineLayout = (LinearLayout) findViewById(R.id.info_cuisine_ly);

        mainAssistBarCodeDesText = (TextView) findViewById(R.id.bar_code_main_assist_des_tv);

        statusText = (TextView)findViewById(R.id.status_product_tv);

        merchantCodeLabelText = (TextView) findViewById(R.id.merchant_code_product_tv);

        sellPriceLayout = (LinearLayout) findViewById(R.id.sell_price_ly);
        sellPriceView = findViewById(R.id.sell_price_view);

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Every row and button sends its click to onClick, which tells them apart by view id.
        categoryLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        attributeLayout.setOnClickListener(this);
        scanBarCodeButton.setOnClickListener(this);
        skuNameLayout.setOnClickListener(this);
        mainAssistUnitLayout.setOnClickListener(this);
        priceMainAssistLayout.setOnClickListener(this);
        skuPriceLayout.setOnClickListener(this);
        mainAssistBarCodeLayout.setOnClickListener(this);
        skuBarCodeLayout.setOnClickListener(this);
        mainAssistInventoryLayout.setOnClickListener(this);
        skuInventoryLayout.setOnClickListener(this);
        noSkuInventoryLayout.setOnClickListener(this);
        specialCuisineLayout.setOnClickListener(this);
        infoCuisineLayout.setOnClickListener(this);
        // The BOM entry has no field and is only wired up here.
        findViewById(R.id.bom_cuisine_tv).setOnClickListener(this);
        attributeWheelView.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(int position, String str) {
                // Picking the mode already active does nothing. Any other choice goes through the
                // confirmation dialog.
                if (position == specMode) {
                    return ;
                } else {
                    confirmSpecSwitch(position, str);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate. photoPresenter is used on the next line,
        // so it must already be set when createPresenters returns.
        PresenterBinder.createPresenters(this, IProductSkuPresenter.class, IBeginningInventoryPresenter.class,
                IPhotoPresenter.class, IProductPresenter.class);
        photoPresenter.onCreate(savedInstanceState);
        // The base class sets up mContext and the title view, both used by the calls after this
        // one.
        super.onCreate(savedInstanceState);
        // rootView is kept as the popup anchor and for hiding the keyboard.
        rootView = View.inflate(mContext, R.layout.activity_edit_product, null);
        setContentView(rootView);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result first hides the keyboard, then is routed by request code.
        KeyboardUtils.hideKeyboard(mContext, rootView);

        switch (requestCode) {

            // 条码扫描回调
            case REQUEST_CODE_SCAN:
                // Puts the scanned code into the no-spec barcode field.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String barCode = data.getStringExtra("extra.qrCode");
                    noSkuBarCodeEdit.setText(barCode);
                }
                break;

            // 主单位信息
            case REQUEST_CODE_CHOOSE_UNIT:
                // The unit label, unit uuid and unit name change together. checkMainUnitSelected
                // reads the name.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String unitName = data.getStringExtra("extra_key_select_unit_name");
                    String unitUuid = data.getStringExtra("extra_key_select_unit_uuid");
                    unitText.setText(unitName);
                    cuisine.setUnitUUID(unitUuid);
                    cuisine.unit = unitName;
                }
                break;

            // 分类
            case REQUEST_CODE_CHOOSE_CATEGORY:
                // Both the label and the product's category uuid and type name are updated.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String name = data.getStringExtra("extra_key_select_category_name");
                    String uuid = data.getStringExtra("extra_key_select_category_uuid");
                    categoryText.setText(name);
                    cuisine.setCategoryUUID(uuid);
                    cuisine.setType(name);
                }
                break;

            // 多规格售价
            case REQUEST_CODE_SKU_PRICE:
                // The sub-screen returns a full product copy that replaces the current one. This
                // applies to every case below that reads EXTRA_PRODUCT.
                if (Activity.RESULT_OK == resultCode) {
                    cuisine = data.getParcelableExtra(EXTRA_PRODUCT);
                    showSkuBarCodeState(skuPriceText, cuisine.productItems);
                }
                break;

            // 多规格时 产品条码
            case REQUEST_CODE_SKU_BARCODE:
                if (Activity.RESULT_OK == resultCode) {
                    cuisine = data.getParcelableExtra(EXTRA_PRODUCT);
                    showBarCodeState(skuBarCodeText, cuisine.productItems);
                }
                break;

            // 主辅单位进入
            case REQUEST_MULTI_UNIT:
                if (Activity.RESULT_OK == resultCode) {
                    cuisine = data.getParcelableExtra(EXTRA_PRODUCT);
                    showUnitNames(cuisine.productItems);
                }
                break;

            // 主辅单位售价
            case REQUEST_CODE_MAIN_SELL_PRICE:
                if (Activity.RESULT_OK == resultCode) {
                    cuisine = data.getParcelableExtra(EXTRA_PRODUCT);
                    showSkuBarCodeState(mainAssistPriceText, cuisine.productItems);
                }
                break;

            // 主辅单位条码
            case REQUEST_CODE_MAIN_BARCODE:
                if (Activity.RESULT_OK == resultCode) {
                    cuisine = data.getParcelableExtra(EXTRA_PRODUCT);
                    showBarCodeState(mainAssistBarCodeText, cuisine.productItems);
                }
                break;

            // 主辅单位期初
            case REQUEST_CODE_MAIN_BEGIN_INVENTORY:
                // All three inventory results replace the list and redraw the label of the current
                // mode.
                if (Activity.RESULT_OK == resultCode) {
                    inventoryInfos = data.getParcelableArrayListExtra("extra.beginInventoryInfo");
                    onInventoryLoaded(inventoryInfos);
                }
                break;

            // 多规格期初
            case REQUEST_CODE_SKU_INVENTORY:
                if (Activity.RESULT_OK == resultCode) {
                    inventoryInfos = data.getParcelableArrayListExtra("extra.beginInventoryInfo");
                    onInventoryLoaded(inventoryInfos);
                }
                break;

            // 无规格期初
            case REQUEST_CODE_NO_SKU_INVENTORY:
                if (Activity.RESULT_OK == resultCode) {
                    inventoryInfos = data.getParcelableArrayListExtra("extra.beginInventoryInfo");
                    onInventoryLoaded(inventoryInfos);
                }
                break;

            // 多规格
            case REQUEST_CODE_CHOOSE_SKU:
                // If the sku values changed, the items, their labels and the original items are
                // all dropped, so a later switch back cannot restore items built for the old
                // values. The values are then reloaded either way.
                if (resultCode == Activity.RESULT_OK) {
                    boolean clearData = data.getBooleanExtra(EXTRA_KEY_SKU_VALUE_CHANGED, false);
                    if (clearData) {
                        cuisine.productItems = null;
                        skuBarCodeText.setText("");
                        skuInventoryText.setText("");
                        skuPriceText.setText("");

                        originalProductItems = null;
                    }
                    skuPresenter.loadProductSku(cuisine.getSkuUUID());
                }
                break;

            // 菜品信息回调
            case REQUEST_CODE_SAVE:
                if (Activity.RESULT_OK == resultCode) {
                    // The takeout info screen returns the full product under its own key.
                    cuisine = data.getParcelableExtra("extra.cuisine");
                }
                break;

            // 特色要求
            case REQUEST_CODE_SPECIAL_CUISINE:
                if (Activity.RESULT_OK == resultCode) {
                    // Stores the special requirement text returned by the property screen.
                    cuisine.cuisineProperty = data.getStringExtra("extra_property");
                }
                break;

            // 拍照、选图与裁剪的回调
            case 1001:
            // These request codes come from the photo presenter's capture, pick and crop flows, so
            // they are passed back to it.
            case 1003:
            case 1004:
            case 1006:
            case 6709:
                if (photoPresenter != null)
                    photoPresenter.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Hides the keyboard before any row opens a picker, popup or sub-screen.
        KeyboardUtils.hideKeyboard(mContext, rootView);

        final int viewId = view.getId();


        if (viewId == R.id.attribute_name_product_ly) {
            // Opens the wheel on the current mode so "no change" is preselected.
            attributeWheelView.show();
            attributeWheelView.setCurrentItem(specMode);
        } else if (viewId == R.id.category_product_ly) {
            String curCategory = categoryText.getText().toString();
            CategoryListActivity.startForResult(this, REQUEST_CODE_CHOOSE_CATEGORY, curCategory);
        } else if (viewId == R.id.unit_product_ly) {
            String unitName = unitText.getText().toString();
            UnitListActivity.launchForSelect(this, REQUEST_CODE_CHOOSE_UNIT, unitName);

            // 拍照
        } else if (viewId == R.id.take_photo_bt) {
            // Dismisses the popup before handing capture to the presenter.
            if (photoPopup != null && photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
            if (photoPresenter != null) {
                photoPresenter.capturePhoto();
            }
            // 从相册中选取
        } else if (viewId == R.id.pick_photo_bt) {
            if (photoPopup != null && photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
            if (photoPresenter != null) {
                photoPresenter.pickPhoto();
            }
            // 取消选择图片
        } else if (viewId == R.id.choose_photo_cancel_bt) {
            if (photoPopup != null && photoPopup.isShowing()) {
                photoPopup.dismiss();
            }

            // 规格
        } else if (viewId == R.id.sku_name_ly) {

            // A product without a sku uuid gets a new one before the selector opens, so its values
            // have a key to be saved under.
            String skuUuid = cuisine.getSkuUUID();
            if (TextUtils.isEmpty(skuUuid)) {
                cuisine.setSkuUUID(BusinessUtils.generateUUID());
                skuPresenter.loadProductSku(cuisine.getSkuUUID());
            }

            // A resource flag chooses which of ProductSkuActivity's two entry points is used.
            if (getResources().getBoolean(R.bool.is_forbid_add_sku_type)) {
                ProductSkuActivity.startAllowAdd(this, REQUEST_CODE_CHOOSE_SKU, cuisine, (ArrayList) skuValues, true);
            } else {
                ProductSkuActivity.start(this, REQUEST_CODE_CHOOSE_SKU, cuisine, (ArrayList) skuValues);
            }
        } else if (viewId == R.id.scan_bar_code_no_sku_ib) {
            ScanQRCodeActivity.startScan(this, REQUEST_CODE_SCAN);

            // 主辅单位
        } else if (viewId == R.id.main_assist_unit_info_ly) {
            // Main/assist units need a main unit to build on.
            if (checkMainUnitSelected()) {
                return;
            }
            MainAssistUnitActivity.start(this, REQUEST_MULTI_UNIT, cuisine, productUuid);

        } else if (viewId == R.id.price_sku_ly) {
            if (checkSkuSelected()) {
                return;
            }
            // The SKU screens get a copy of the map, so the grouping kept here is not shared with
            // them.
            HashMap<String, List<SKUValue>> map = new HashMap<String, List<SKUValue>>(skuValueMap);
            SellPriceBarcodeActivity.startSellPriceSkuForResult(this, REQUEST_CODE_SKU_PRICE, cuisine, map);

        } else if (viewId == R.id.price_main_assist_ly) {
            // Price, barcode and inventory for main/assist mode need both the main unit and at
            // least one aux unit.
            if (checkMainUnitSelected() || checkAuxUnitSelected()) {
                return;
            }
            SellPriceBarcodeActivity.startSellPriceForResult(this, REQUEST_CODE_MAIN_SELL_PRICE, cuisine);
        } else if (viewId == R.id.bar_code_main_assist_ly) {
            if (checkMainUnitSelected() || checkAuxUnitSelected()) {
                return;
            }
            SellPriceBarcodeActivity.startBarcodeForResult(this, REQUEST_CODE_MAIN_BARCODE, cuisine);

        } else if (viewId == R.id.bar_code_sku_ly) {
            if (checkSkuSelected()) {
                return;
            }
            HashMap<String, List<SKUValue>> map = new HashMap<>(skuValueMap);
            SellPriceBarcodeActivity.startBarcodeSkuForResult(this, REQUEST_CODE_SKU_BARCODE, cuisine, map);

            // 录入期初
        } else if (viewId == R.id.begin_inventory_sku_ly) {
            if (checkSkuSelected()) {
                return;
            }
            HashMap<String, List<SKUValue>> map = new HashMap<>(skuValueMap);
            ArrayList<BeginningInventoryInfo> list = new ArrayList<>(inventoryInfos);
            // The two calls differ only in the edit-mode flag, and the same holds for the two
            // inventory rows below.
            if (isEditMode ) {
                BeginInventoryActivity.startWithSkuMap(this, REQUEST_CODE_SKU_INVENTORY, map, list, true);
            } else {
                BeginInventoryActivity.startWithSkuMap(this, REQUEST_CODE_SKU_INVENTORY, map, list, false);
            }
        } else if (viewId == R.id.begin_inventory_main_assist_ly) {
            if (checkMainUnitSelected() || checkAuxUnitSelected()) {
                return;
            }
            ArrayList<BeginningInventoryInfo> list = new ArrayList<>(inventoryInfos);
            if (isEditMode) {
                BeginInventoryActivity.startWithProduct(this, REQUEST_CODE_MAIN_BEGIN_INVENTORY, cuisine, list, true);
            } else {
                BeginInventoryActivity.startWithProduct(this, REQUEST_CODE_MAIN_BEGIN_INVENTORY, cuisine, list, false);
            }

        } else if (viewId == R.id.begin_inventory_no_sku_ly) {
            ArrayList<BeginningInventoryInfo> list = new ArrayList<>(inventoryInfos);
            if (isEditMode) {
                BeginInventoryActivity.startWithInfoList(this, REQUEST_CODE_NO_SKU_INVENTORY, list, true);
            } else {
                BeginInventoryActivity.startWithInfoList(this, REQUEST_CODE_NO_SKU_INVENTORY, list, false);
            }


            //特色要求
        } else if (viewId == R.id.bom_cuisine_tv) {
            // The BOM screen gets the first item's itemId, or 0 when there are no items, plus the
            // product uuid. No result is expected.
            ProductBomActivity.start(mContext, cuisine.productItems == null || cuisine.productItems.length == 0 ? 0 : cuisine.productItems[0].itemId, cuisine.uuid);
        } else if (viewId == R.id.special_cuisine_ly) {
            CuisinePropertyActivity.start(this, cuisine.cuisineProperty, REQUEST_CODE_SPECIAL_CUISINE);

            // 菜品信息弹窗
        } else if (viewId == R.id.info_cuisine_ly) {

            // Blocked only when the product is multi-spec and has no items yet. No-spec and
            // main/assist both set isSKUHidden, so they always pass.
            if (!(cuisine.isSKUHidden || (cuisine.productItems != null && cuisine.productItems.length != 0))) {
                ToastUtils.show(mContext, "请先对多规格菜品选择规格");
            } else {
                TakeoutInfoActivity.start(this, cuisine, REQUEST_CODE_SAVE);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The finish item checks name, category and unit in that order and stops at the first
        // missing one. Other menu items go to the base class.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_finished) {

            String category = categoryText.getText().toString();
            String name = nameEdit.getText().toString();
            String unit = unitText.getText().toString();

            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(mContext, "请输入" + productTypeName + "名称");
                return true;
            } else if (TextUtils.isEmpty(category)) {
                ToastUtils.show(mContext, "请选择" + productTypeName + "类型");
                return true;
            } else if (TextUtils.isEmpty(unit)) {
                ToastUtils.show(mContext, "请选择" + productTypeName + "单位");
                return true;
            }

            // 检测是否录入单价
            if (specMode == SPEC_MODE_NO) {
                // The price check applies only when the price row is on screen. Raw materials hide
                // the price rows, so they skip it.
                if (TextUtils.isEmpty(noSkuPriceEdit.getText().toString().trim())
                        && noSkuPriceEdit.isShown()) {
                    ToastUtils.show(mContext, "请输入出售价");
                    return  true;
                }
            } else if (SPEC_MODE_SKU == specMode) {
                // Multi-spec passes with a nonzero unified price, or when every item has a price.
                // With sell price 0 and item prices 5 and 0, the save is refused.
                if (cuisine.sellPrice == 0 && skuPriceLayout.isShown()) {
                    if (cuisine.productItems == null) {
                        ToastUtils.show(mContext, "请输入统一售价或所有单品售价");
                        return true;
                    }
                    for (ProductItem productItem : cuisine.productItems) {
                        if (productItem.itemPrice == 0) {
                            ToastUtils.show(mContext, "请输入统一售价或所有单品售价");
                            return true;
                        }
                    }
                }
            } else if (SPEC_MODE_MAIN_ASSIST == specMode) {
                if (cuisine.sellPrice == 0 && priceMainAssistLayout.isShown()) {
                    ToastUtils.show(mContext, "请在售价一栏中输入主单位的售价");
                    return  true;
                }
            }


            if (specMode == SPEC_MODE_NO) {
                // The text is formatted and parsed into the sell price. If parsing fails, the
                // previous sell price is kept and the save goes on.
                String priceString = MoneyUtils.formatMoney(noSkuPriceEdit.getText().toString());
                cuisine.productBarCode = noSkuBarCodeEdit.getText().toString().trim();
                try {
                    cuisine.sellPrice = Double.parseDouble(priceString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 选择有意义的item
            if (cuisine.productItems != null) {
                // Outside main/assist mode, items with neither a price nor a barcode are dropped.
                // With items (5, "") and (0, ""), only the first is kept. In main/assist mode
                // every unit item is kept.
                if (specMode != SPEC_MODE_MAIN_ASSIST) {
                    List<ProductItem> items = new ArrayList<>();
                    Collections.addAll(items, cuisine.productItems);
                    Iterator<ProductItem> it = items.iterator();
                    while (it.hasNext()) {
                        ProductItem i = it.next();
                        if (i.itemPrice == 0 && TextUtils.isEmpty(i.itemBarCode)) {
                            it.remove();
                        }
                    }
                    cuisine.productItems = items.toArray(new ProductItem[items.size()]);
                }

                // 给项目添加产品ID
                for (ProductItem i : cuisine.productItems) {
                    // Items without a product uuid get the same uuid the save task will use: the
                    // existing one, or the generated one for a new product.
                    if (TextUtils.isEmpty(i.goodsUUID)) {
                        if (!TextUtils.isEmpty(cuisine.uuid))
                            i.goodsUUID = cuisine.uuid;
                        else
                            i.goodsUUID = productUuid;
                    }
                }
            }

            // 首图仍是原有图片名时，换成缓存目录中的对应文件
            if (photoMap.get(0) instanceof String) {
                // 先取原来图片的文件名
                String oldPhotoName = cuisine.getImageName();
                // 判断名称是否使用了默认的图片名称规则
                if (oldPhotoName.startsWith("product_")) {
                    // 在缓存目录中定位这个文件
                    File directory = ImageUtils.getCacheDir(mContext);
                    // If the first slot still holds a stored name using the default prefix, the
                    // cached file of that name is put in the slot so it is uploaded again. With no
                    // cache directory, nothing is saved and the event still counts as handled.
                    if (directory == null)
                        return true;
                    File oldPhotoFile = new File(directory, oldPhotoName);
                    photoMap.put(0, oldPhotoFile);
                }
            }

            // 保存数据项
            if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
                // Only one save runs at a time. A tap on finish while a save is running is
                // ignored.
                saveTask = new SaveProductTask();
                saveTask.execute();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //------------------------- permissions --------------------
    @Override
    protected void onPermissionGranted(String[] permissions) {
        // Nothing is added to the base behaviour here.
        super.onPermissionGranted(permissions);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Camera and storage results call checkPhotoPermissions again after a grant, which moves
        // on to the next permission or the popup. A denial shows a hint toast. Any other code
        // belongs to the photo presenter.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 照相权限
        if (REQUEST_CODE_PERMISSION_CAMERA == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(mContext, "请您授权允许示例掌柜使用相机");
            } else {
                checkPhotoPermissions();
            }

            // 存储权限
        } else if (REQUEST_CODE_PERMISSION_STORAGE_WRITE == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(mContext, "请您在应用管理或权限管理中授权读写外部存储空间的权限");
            } else {
                checkPhotoPermissions();
            }
        } else {
            photoPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The photo presenter saves its state before the base class. It gets that state back in
        // onCreate.
        photoPresenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


}
