/*
 * Displays the current account book's name, address and type, the membership expiry, and either
 * the background row (for the owner) or a quit button (for everyone else). onCreate creates four
 * presenters, which addPresenter stores by interface type. It then shows a loading dialog and
 * requests the book info and member config, and the answers arrive through showBookInfo and
 * showMemberConfig. Owner edits of the name and address go through editPresenter. showNotice
 * applies an edited value by the same mode number and asks for the book to be updated. Quitting
 * disables the button until showSaveResult reports the outcome.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.callback.NoticeView;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.callback.SaveResultView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.IEditPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IQuitStorePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.useragent.bean.MMRMemberConfig;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description:查看店铺的基本信息
 */
public class BookInfoActivity extends BaseActivity implements View.OnClickListener,
        SaveResultView, BookInfoView, MemberConfigView, NoticeView {

    private View storeBgDivider;
    private LinearLayout storeBgLy;

    private RelativeLayout iconRl;
    private RoundedImageView iconRiv;

    private LinearLayout nameLl;
    private TextView nameTv;

    private LinearLayout addressLl;
    private TextView addressTv;

    private LinearLayout typeLl;
    private TextView typeTv;

    private RelativeLayout professionalRl;
    private TextView timeTv;
    private TextView lessTimeTv;

    private Button quitBtn;
    private Dialog loadingDialog;

    private IBookInfoPresenter bookInfoPresenter;
    private IMemberConfigPresenter memberConfigPresenter;
    private IQuitStorePresenter quitStorePresenter;
    private IEditPresenter editPresenter;

    /**
     * Starts as a default-constructed BookInfo so that the first initWidget call has something to
     * read; showBookInfo replaces it with the loaded one.
     */
    private BookInfo bookInfo = new BookInfo();

    public static void start(Context context) {
        Intent intent = new Intent(context, BookInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        storeBgDivider = findViewById(R.id.basic_info_store_bg_divider);

        storeBgLy = (LinearLayout) findViewById(R.id.basic_info_store_bg_ly);

        iconRl = (RelativeLayout) findViewById(R.id.basic_info_icon_rl);
        iconRiv = (RoundedImageView) findViewById(R.id.basic_info_icon_riv);

        nameLl = (LinearLayout) findViewById(R.id.basic_info_name_ll);
        nameTv = (TextView) findViewById(R.id.basic_info_name_tv);

        addressLl = (LinearLayout) findViewById(R.id.basic_info_address_ll);
        addressTv = (TextView) findViewById(R.id.basic_info_address_tv);

        typeLl = (LinearLayout) findViewById(R.id.basic_info_type_ll);
        typeTv = (TextView) findViewById(R.id.basic_info_type_tv);

        timeTv = (TextView) findViewById(R.id.basic_info_time_tv);
        lessTimeTv = (TextView) findViewById(R.id.basic_info_less_time_tv);
        professionalRl = (RelativeLayout)findViewById(R.id.basic_info_professional_rl);

        quitBtn = (Button) findViewById(R.id.basic_info_quit_btn);
    }

    @Override
    protected String getPageId() {
        return "基本信息";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("店铺信息");

        nameTv.setText(bookInfo.getBookName());
        addressTv.setText(bookInfo.getBookAddress());
        typeTv.setText(bookInfo.getBookType());

        // Requires bookInfoPresenter to be non-null whenever initWidget runs. initWidget runs once
        // in onCreate and again from showBookInfo, so the visibility is recomputed for each loaded
        // book.
        if (bookInfoPresenter.isOwner()) {
            quitBtn.setVisibility(View.GONE);
            storeBgLy.setVisibility(View.VISIBLE);
            storeBgDivider.setVisibility(View.VISIBLE);
        } else {
            quitBtn.setVisibility(View.VISIBLE);
            storeBgLy.setVisibility(View.GONE);
            storeBgDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to editPresenter; nothing else in this class reads
        // results.
        editPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.basic_info_store_bg_ly) {

            // Each edit entry point checks ownership first, so for a non-owner the name, address
            // and type rows do nothing on click.
            if (bookInfoPresenter != null && bookInfoPresenter.isOwner()) {
                ChangeStoreBgActivity.start(mContext);
            }
        } else if (id == R.id.basic_info_name_ll) {

            if (bookInfoPresenter != null && bookInfoPresenter.isOwner()) {
                // Mode 0 means the name and mode 1 means the address; showNotice uses the same
                // numbers to decide which field to write.
                editPresenter.edit(0, bookInfo.getBookName(),
                        getString(R.string.store_name));
            }
        } else if (id == R.id.basic_info_address_ll) {

            if (bookInfoPresenter != null && bookInfoPresenter.isOwner()) {
                editPresenter.edit(1, bookInfo.getBookAddress(),
                        getString(R.string.store_address));
            }
        } else if (id == R.id.basic_info_type_ll) {

            if (bookInfoPresenter != null && bookInfoPresenter.isOwner()) {
                ChooseStoreTypeActivity.startSelectMode(mContext);
            }
        } else if (id == R.id.basic_info_quit_btn) {
            // 退店
            DialogUtils.dismissDialog(loadingDialog);
            // Any dialog still showing is dismissed first, so loadingDialog only ever tracks one
            // dialog.
            loadingDialog = LoadingDialogs.createDialog(mContext, "处理中..");

            // Disabled to block repeated quit requests; showSaveResult re-enables it only on
            // failure.
            quitBtn.setEnabled(false);
            quitStorePresenter.quitThisAccountBook();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters are created before super.onCreate. The fields that hold them are filled
        // only by addPresenter, according to interface type.
        PresenterBinder.createPresenters(this, IBookInfoPresenter.class);
        PresenterBinder.createPresenters(this, IMemberConfigPresenter.class);
        PresenterBinder.createPresenters(this, IQuitStorePresenter.class, IEditPresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic_info);

        findWidget();
        initWidget();
        setListener();

        if (bookInfoPresenter != null) {
            // The loading dialog created here is dismissed in showBookInfo.
            loadingDialog = LoadingDialogs.createDialog(mContext, mContext.getString(R.string.loading));
            bookInfoPresenter.loadBookInfo();
        }

        if (memberConfigPresenter != null) {
            memberConfigPresenter.startGetMemberConfig(true);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        storeBgLy.setOnClickListener(this);
        iconRiv.setOnClickListener(this);
        nameLl.setOnClickListener(this);
        addressLl.setOnClickListener(this);
        typeLl.setOnClickListener(this);
        quitBtn.setOnClickListener(this);
    }

    @Override
    public void showNotice(int mode, String value, String tag) {

        // Modes other than 0 and 1 change nothing locally but still trigger the update below.
        switch (mode) {
            case 0:
                nameTv.setText(value);
                bookInfo.setBookName(value);
                break;
            case 1:
                addressTv.setText(value);
                bookInfo.setBookAddress(value);
                break;
        }

        // 更新
        bookInfoPresenter.updateBookInfo(bookInfo);
    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {

        // The dialog is dismissed before the null check, so it also closes when the screen
        // finishes because no book was found.
        DialogUtils.dismissDialog(loadingDialog);

        if (bookInfo == null) {
            Log.d("BookInfoActivity", "showBookInfo: 查询的bookInfo为null");
            finish();
            return;
        }

        this.bookInfo = bookInfo;

        // Re-runs initWidget to refresh the texts and the owner-dependent visibility from the
        // loaded book.
        this.initWidget();
    }

    @Override
    public void showMemberConfig(boolean isOwner, MMRMemberConfig memberConfig) {

        // Only an unexpired membership is shown; a null config or an end time that has already
        // passed hides the row.
        if (memberConfig != null && memberConfig.endTime > System.currentTimeMillis()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            // Counts whole days left, rounded down by integer division. For example, 36 hours
            // remaining is 129,600,000 ms, which gives 1 day.
            long day = (memberConfig.endTime - System.currentTimeMillis()) / 1000 / 60 / 60 / 24;
            lessTimeTv.setText(String.format("剩余%d天", day));
            // Shows only the date part of the end time, formatted with the yyyy-MM-dd pattern.
            timeTv.setText(df2.format(new Date(memberConfig.endTime)).toString());
            professionalRl.setVisibility(View.VISIBLE);
        }else {
            professionalRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // The if-chain stores a presenter in the field of the first interface it matches, so a
        // presenter that implements more than one of these interfaces lands in only one field.
        if (presenter instanceof IBookInfoPresenter) {
            bookInfoPresenter = (IBookInfoPresenter) presenter;
        } else if (presenter instanceof IMemberConfigPresenter) {
            memberConfigPresenter = (IMemberConfigPresenter) presenter;
        } else if (presenter instanceof IQuitStorePresenter) {
            quitStorePresenter = (IQuitStorePresenter) presenter;
        } else if (presenter instanceof IEditPresenter) {
            editPresenter = (IEditPresenter) presenter;
        }
    }

    @Override
    public void showSaveResult(boolean success, String reason) {
        DialogUtils.dismissDialog(loadingDialog);

        if (success) {
            // On success the dialog's button is the only way forward, and it asks
            // quitStorePresenter to restart the app.
            DialogUtils.showMessageWithButtonAndListener(mContext, "", "退店成功,请重新打开应用", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitStorePresenter.restartApp();
                }
            });
        } else {
            // On failure the quit button becomes usable again and the reason is shown as a toast.
            quitBtn.setEnabled(true);
            ToastUtils.show(mContext, reason);
        }
    }
}
