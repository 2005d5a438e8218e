/*
 * Edits the shop's takeout business hours as up to three time ranges per day. onCreate asks the
 * shop presenter for the current hours, and showOrderResult parses the comma-separated HH:mm-HH:mm
 * string into TimeBeans held by a TimeAdapter. Tapping a range or the add button opens
 * TimeRangePicker; onTimeSet then updates the chosen range or inserts a new one in order of begin
 * time. The finish menu item checks that the ranges run forward and do not overlap, joins them
 * back into the same string format and sends it with setTime. setOrderState closes the screen on
 * success.
 */
package com.melvaren.app.ui.book;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.TimeBean;
import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.app.ui.book.adapter.TimeAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.picker.TimeRangePicker;
import com.melvaren.lib.common.strings.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description：营业时间设置界面
 * 点击添加，添加营业时间
 * 点击时间，修改营业时间
 *
 */
public class BookTimeActivity extends BaseActivity implements View.OnClickListener, OrderStateView, TimeAdapter.OnTimeActionListener, TimeRangePicker.Callback {

  /**
   * Inflated by hand in onCreate so that the time picker can be shown over it.
   */
  private View contentView;

  private RecyclerView timeList;
  private TimeAdapter adapter;

  private Button addButton;
  private Dialog dialog;

  /**
   * Index of the range being edited, or -1 when a new range is being added.
   */
  private int editIndex;
  private TimeBean editingTime;
  private TimeRangePicker timePicker;

  private IShopOperatePresenter presenter;

  public static void start(Context context) {
    Intent intent = new Intent(context, BookTimeActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void addPresenter(IPresenter presenter) {
    super.addPresenter(presenter);
    if (presenter instanceof IShopOperatePresenter) {
      this.presenter = (IShopOperatePresenter) presenter;
    }
  }

  @Override
  public void setOrderState(boolean result) {
    // Result of setTime; the screen closes only on success and otherwise stays open for another
    // try.
    DialogUtils.dismissDialog(dialog);
    if (result) {
      ToastUtils.show(mContext, "更新成功");
      finish();
    } else {
      ToastUtils.show(mContext, "更新失败");
    }
  }

  @Override
  public void showOrderResult(boolean result, boolean hasTime, String time) {
    DialogUtils.dismissDialog(dialog);
    List<TimeBean> timeBeanList = new ArrayList<>();
    if (!result) {
      ToastUtils.show(mContext, "店铺数据查询失败");
      // On failure an empty list is still installed, so ranges can be added and the finish item
      // has an adapter to read.
      adapter = new TimeAdapter(timeBeanList);
      adapter.setListener(this);
      timeList.setAdapter(adapter);
    } else {
      // A store with no hours yet opens with an empty list, so its first hours can be added.
      String[] strings = TextUtils.isEmpty(time) ? new String[0] : time.split(",");
      // Hour and minute are set and seconds cleared, so each bound falls on the current day and
      // values compare by time of day.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      for (String s : strings) {
        // Example: 09:00-14:00 splits into begin 09:00 and end 14:00, and each becomes today's
        // time in millis at that hour and minute.
        String[] item = s.split("-");
        TimeBean timeBean = new TimeBean();
        String[] begin = item[0].split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(begin[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(begin[1]));
        timeBean.beginTime = calendar.getTimeInMillis();
        String[] end = item[1].split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(end[1]));
        timeBean.endTime = calendar.getTimeInMillis();
        timeBeanList.add(timeBean);
      }
      adapter = new TimeAdapter(timeBeanList);
      adapter.setListener(this);
      timeList.setAdapter(adapter);
    }
  }

  @Override
  public void onTimeCountChanged(int count) {
    // Three ranges is the limit, so the add button hides at three or more.
    if (count < 3) {
      addButton.setVisibility(View.VISIBLE);
    } else {
      addButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTimeChanged(int index, TimeBean timeBean) {
    this.editIndex = index;
    this.editingTime = timeBean;

    // Index -1 with a fresh TimeBean means adding; otherwise the picker opens on the existing
    // range.
    timePicker.setTime(this.editingTime.beginTime, timeBean.endTime);
    timePicker.show(contentView);
  }

  @Override
  public void onTimeSet(int beginHour, int beginMin, int startHour, int startMin, int endHour, int endMin) {

    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // The start and end pairs set the range; both fall on today with seconds cleared, the same way
    // showOrderResult parses times.
    calendar.set(Calendar.HOUR_OF_DAY, startHour);
    calendar.set(Calendar.MINUTE, startMin);
    editingTime.beginTime = calendar.getTimeInMillis();
    calendar.set(Calendar.HOUR_OF_DAY, endHour);
    calendar.set(Calendar.MINUTE, endMin);
    editingTime.endTime = calendar.getTimeInMillis();

    // An edited range is updated in place at its index; its place in the list does not change.
    if (editIndex >= 0) {
      //修改
      adapter.updateTime(editIndex, editingTime);
    } else {
      //添加
      List<TimeBean> timeBeanList = adapter.getTimes();
      if (!timeBeanList.isEmpty()) {
        // Insertion keeps the list ordered by begin time: the new range goes before the first one
        // that begins later, or at the end. Example: with ranges at 09:00 and 17:00, a new 12:00
        // range lands at index 1, and a new 09:00 range also lands at index 1, after the existing
        // 09:00.
        for (int i = 0; i < timeBeanList.size(); i++) {
          TimeBean timeBean = timeBeanList.get(i);
          if (editingTime.beginTime < timeBean.beginTime) {
            //新添加的时间如果在中间
            timeBeanList.add(i, editingTime);
            break;
          } else {
            if (i == timeBeanList.size() - 1) {
              //新添加的时间如果在最后
              timeBeanList.add(editingTime);
              break;
            }
          }
        }
      } else {
        timeBeanList.add(editingTime);
      }

      // A new adapter is built on the grown list, and the add button follows the same three-range
      // limit as onTimeCountChanged.
      adapter = new TimeAdapter(timeBeanList);
      if (timeBeanList.size() >= 3) {
        addButton.setVisibility(View.GONE);
      } else {
        addButton.setVisibility(View.VISIBLE);
      }
      adapter.setListener(this);
      timeList.setAdapter(adapter);
    }
  }

  @Override
  protected void findWidget() {
    super.findWidget();
    timeList = (RecyclerView) findViewById(R.id.time_rv);
    addButton = (Button) findViewById(R.id.add_time_bt);
    // The picker reports the chosen range back through onTimeSet on this activity.
    timePicker = new TimeRangePicker(mContext, this);
  }

  @Override
  protected String getPageId() {
    return "营业时间修改";
  }

  @Override
  protected void initWidget() {
    super.initWidget();
    setTitle("营业时间修改");
  }

  @Override
  public void onClick(View v) {
    int btnId = v.getId();
    if (btnId == R.id.add_time_bt) {
      onTimeChanged(-1, new TimeBean());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    PresenterBinder.createPresenters(this, IShopOperatePresenter.class);
    super.onCreate(savedInstanceState);
    contentView = View.inflate(mContext, R.layout.activity_book_time, null);
    setContentView(contentView);
    findWidget();
    initWidget();
    setListener();
    // The loading dialog stays up until showOrderResult dismisses it.
    presenter.queryOperateState();
    showProgress();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_finished, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean isProcessed;
    int menuId = item.getItemId();
    //添加完成
    if (R.id.menu_item_finished == menuId) {
      List<TimeBean> timeBeanList = adapter.getTimes();
      if (timeBeanList == null || timeBeanList.isEmpty()) {
        ToastUtils.show(mContext, "请先输入时间");
        isProcessed = true;
      } else {
        boolean timeCorrect = true;
        // The checks rely on the list being ordered by begin time: a range may not end before it
        // begins, and may not begin before the previous range ends. Touching ranges such as
        // 09:00-12:00 and 12:00-18:00 pass, and so does a zero-length range.
        for (int i = 0; i < timeBeanList.size(); i++) {
          //检测这个时间包含的时间是否有错，比如23:00-3:00这就是一个错的时间
          TimeBean currentTime = timeBeanList.get(i);
          if (currentTime.beginTime > currentTime.endTime) {
            timeCorrect = false;
            break;
          }
          //检测时间段之间是否有重叠
          if (i >= 1) {
            TimeBean preTime = timeBeanList.get(i - 1);
            if (currentTime.beginTime < preTime.endTime) {
              timeCorrect = false;
              break;
            }
          }
        }
        if (timeCorrect) {
          StringBuilder builder = new StringBuilder();
          // Example: two ranges give 09:00-12:00,13:00-18:00 once the trailing comma is removed;
          // the list is non-empty here, so there is always a comma to remove.
          for (TimeBean time : timeBeanList) {
            long begin = time.beginTime;
            long end = time.endTime;
            String beginString = DateUtils.formatDateWithPattern(new Date(begin), "HH:mm");
            String endString = DateUtils.formatDateWithPattern(new Date(end), "HH:mm");
            builder.append(beginString).append("-").append(endString).append(",");
          }
          builder.deleteCharAt(builder.length() - 1);
          showProgress();
          presenter.setTime(builder.toString());
        } else {
          ToastUtils.show(mContext, "时间不合法");
        }
        isProcessed = true;
      }

    } else {
      // Items other than finish go to the base handling.
      isProcessed = super.onOptionsItemSelected(item);
    }

    return isProcessed;
  }

  /**
   * Stores the dialog in the shared field, so the next result callback closes it.
   */
  private void showProgress() {
    dialog = LoadingDialogs.createDialog(mContext);
  }

  @Override
  protected void setListener() {
    super.setListener();
    addButton.setOnClickListener(this);
    // The list's layout manager and dividers are set here; the adapter itself is attached later by
    // showOrderResult.
    final LinearLayoutManager manager = new LinearLayoutManager(mContext);
    timeList.setLayoutManager(manager);
    float dimen = getResources().getDimension(R.dimen.activity_horizontal_margin);
    DividerDecoration decoration = new DividerDecoration.Builder(mContext).drawable(R.drawable.divider_horizontal_shape).margin((int) dimen, 0).build();
    timeList.addItemDecoration(decoration);
  }
}
