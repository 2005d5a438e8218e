/*
 * Shows whether the takeout shop is open and lets the user switch it. initWidget asks the shop
 * presenter for the state. showOrderResult stores it in operating and fills in the status,
 * description and button text. A button tap sends the opposite state through the book presenter,
 * and setSubmitEnabled closes the loading dialog and, on success, the screen.
 */
package com.melvaren.app.ui.book;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * Description：营业状态
 *
 */
public class BookOperateActivity extends BaseActivity implements View.OnClickListener, OptionView, OrderStateView {

  private Button changeButton;
  private TextView statusView;
  private TextView descView;

  private IBookPresenter bookPresenter;
  private IShopOperatePresenter shopPresenter;

  private Dialog dialog;
  /**
   * Last open state reported by showOrderResult; it stays false until then, so a tap before the
   * first result asks to open.
   */
  private boolean operating;

  public static void start(Context context) {
    Intent intent = new Intent(context, BookOperateActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void setEmptyState(boolean result) {

  }

  @Override
  public void setRefreshing(boolean result) {
  }

  @Override
  public void setOrderState(boolean result) {

  }

  @Override
  public void setSubmitEnabled(boolean result) {
    // Result of the operate request; on failure the screen stays open so the user can try again.
    DialogUtils.dismissDialog(dialog);
    if (result) {
      ToastUtils.show(mContext, "设置成功");
      finish();
    } else {
      ToastUtils.show(mContext, "设置失败");
    }
  }

  @Override
  public void setCancelEnabled(boolean result) {

  }

  @Override
  public void addPresenter(IPresenter presenter) {
    super.addPresenter(presenter);
    // Because of the else branch, a presenter that implements both interfaces is stored only as
    // bookPresenter.
    if (presenter instanceof IBookPresenter) {
      bookPresenter = (IBookPresenter) presenter;
    } else if (presenter instanceof IShopOperatePresenter) {
      shopPresenter = (IShopOperatePresenter) presenter;
    }
  }

  @Override
  public void showOrderResult(boolean result, boolean open, String times) {
    if (!result) {
      ToastUtils.show(mContext, "数据查询失败");
    } else {
      // Only a successful query updates operating; on failure the views and the flag keep their
      // previous values.
      operating = open;
      if (operating) {
        statusView.setText("营业中");
        statusView.setTextColor(ContextCompat.getColor(mContext, R.color.font_orange));
        descView.setText("当前餐厅处于设置的营业时间内,正常接受新订单");
        changeButton.setText("停止营业");
      } else {
        statusView.setText("已停止营业");
        statusView.setTextColor(ContextCompat.getColor(mContext, R.color.font_main));
        descView.setText("当前餐厅停止提供服务,不接受任何订单,手动恢复营业后可正常接受新订单");
        changeButton.setText("恢复营业");
      }
    }
  }

  @Override
  protected void findWidget() {
    super.findWidget();
    statusView = (TextView) findViewById(R.id.status_title_tv);
    descView = (TextView) findViewById(R.id.desc1_tv);
    changeButton = (Button) findViewById(R.id.change_bt);
  }

  @Override
  protected String getPageId() {
    return "外卖店铺 营业/停业";
  }

  @Override
  protected void initWidget() {
    super.initWidget();
    setTitle("营业状态");
    shopPresenter.queryOperateState();
  }

  @Override
  public void onClick(View v) {
    int btnId = v.getId();
    if (btnId == R.id.change_bt) {
      dialog = LoadingDialogs.createDialog(mContext, "更新中");
      // Sends the opposite of the current state: an open shop is asked to stop and a stopped shop
      // to reopen.
      if (operating) {
        bookPresenter.operate(false);
      } else {
        bookPresenter.operate(true);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // findWidget runs before initWidget because the query started there fills statusView, descView
    // and changeButton when it answers.
    PresenterBinder.createPresenters(this, IBookPresenter.class, IShopOperatePresenter.class);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_operate);
    findWidget();
    initWidget();
    setListener();
  }

  @Override
  protected void setListener() {
    super.setListener();
    // Clicks on the change button are handled by this activity's onClick.
    changeButton.setOnClickListener(this);
  }
}
