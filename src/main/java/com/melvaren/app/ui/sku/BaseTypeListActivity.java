package com.melvaren.app.ui.sku;

import com.melvaren.app.R;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型列表(规格/类型/桌台区域/桌型)的基类: 列表, 新增, 点击编辑, 侧滑删除和上移排序.
 * 默认的新增/编辑弹出名称输入框, 结果交给onEditResult; 删除调用getItemName, 返回非空文字时提示.
 */
public abstract class BaseTypeListActivity extends BaseActivity {

    /** 一个类型: 名称, 编码(uuid或id), 是否勾选, 排序值 */
    public static class TypeItem {
        private String name;
        private String code;
        private boolean checked;
        private int position;

        public TypeItem(String name, String code, boolean checked, int position) {
            this.name = name;
            this.code = code;
            this.checked = checked;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public boolean isChecked() {
            return checked;
        }

        public int getPosition() {
            return position;
        }
    }

    private static final int MENU_DELETE = 0;
    private static final int MENU_MOVE_UP = 1;

    protected Context context = this;
    protected List<TypeItem> items = new ArrayList<>();
    protected SwipeMenuCreator menuCreator;
    protected TextView emptyView;
    protected View addButton;
    /** 选择模式下不可排序 */
    protected boolean sortDisabled;
    /** 调用方已选的名称 */
    protected String selectedName;
    /** 已选名称所在行, -1为无 */
    protected int selectedPosition = -1;

    private SwipeMenuListView listView;
    private TypeAdapter adapter = new TypeAdapter();

    /** 初始化标题等 */
    protected abstract void initData();

    /** 删除该项; 不能删除时返回原因, 否则返回空字符串 */
    protected abstract String getItemName(TypeItem item);

    /** 把from行移到to行, 成功返回true */
    protected abstract boolean canMove(int from, int to);

    /** 类型名称, 用于对话框标题 */
    protected abstract String getItemTypeName();

    /** 名称输入完成; oldName为空表示新增 */
    protected abstract void onEditResult(String oldName, String newName);

    /** 设置sortDisabled, selectedName */
    protected void initSortState() {
    }

    protected void addItem() {
        showNameDialog("新增" + getItemTypeName(), "");
    }

    protected void editItem(TypeItem item, int position) {
        showNameDialog("编辑" + getItemTypeName(), item.getName());
    }

    protected void createSwipeMenuCreator() {
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                int width = (int) (70 * getResources().getDisplayMetrics().density);
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(R.color.x_dark_gray);
                deleteItem.setWidth(width);
                deleteItem.setTitle("删除");
                deleteItem.setId(MENU_DELETE);
                menu.addMenuItem(deleteItem);
                if (!sortDisabled) {
                    SwipeMenuItem upItem = new SwipeMenuItem(context);
                    upItem.setBackground(R.color.x_dark_gray);
                    upItem.setWidth(width);
                    upItem.setTitle("上移");
                    upItem.setId(MENU_MOVE_UP);
                    menu.addMenuItem(upItem);
                }
            }
        };
    }

    protected void setItems(List<TypeItem> items) {
        this.items = items;
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    protected TypeItem findItemByName(String name) {
        for (TypeItem item : items) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_type_list);
        findWidget();
        initSortState();
        initWidget();
        initData();
        createSwipeMenuCreator();
        listView.setMenuCreator(menuCreator);
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (SwipeMenuListView) findViewById(R.id.type_list_lv);
        emptyView = (TextView) findViewById(R.id.type_list_empty_tv);
        addButton = findViewById(R.id.type_list_add_bt);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editItem(items.get(position), position);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                int menuId = menu.getMenuItem(index).getId();
                if (menuId == MENU_DELETE) {
                    String message = getItemName(items.get(position));
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(context, message);
                    }
                } else if (menuId == MENU_MOVE_UP && position > 0) {
                    if (canMove(position, position - 1)) {
                        items.add(position - 1, items.remove(position));
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(context, "排序失败");
                    }
                }
                listView.smoothCloseMenu();
                return true;
            }
        });
    }

    private void showNameDialog(String title, final String oldName) {
        final EditText nameEt = new EditText(context);
        nameEt.setSingleLine();
        nameEt.setHint("名称");
        nameEt.setText(oldName);
        nameEt.setSelection(nameEt.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(nameEt)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = nameEt.getText().toString().trim();
                        if (TextUtils.isEmpty(newName)) {
                            ToastUtils.show(context, "名称不能为空");
                        } else if (!newName.equals(oldName) && findItemByName(newName) != null) {
                            ToastUtils.show(context, "\"" + newName + "\"已存在");
                        } else {
                            onEditResult(oldName, newName);
                        }
                    }
                })
                .show();
    }

    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_type_list, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.type_item_name_tv);
            nameTv.setText(items.get(position).getName());
            convertView.setSelected(position == selectedPosition);
            return convertView;
        }
    }
}
