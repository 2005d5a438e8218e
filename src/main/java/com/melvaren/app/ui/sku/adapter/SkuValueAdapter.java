/*
 * Backs a list of editable SKU value rows. Each row binds an EditText to one SKUValue, so typing
 * writes straight into that object, and a delete button hands the object to an OnDeleteListener.
 * The adapter keeps its own list, filled by the constructor and refilled by replaceSkuValues.
 * getSkuValues returns that same list, so edits made through the rows show up in it. Rows are
 * recycled through a ViewHolder, and each EditText keeps its current TextWatcher in its tag so a
 * recycled row can drop the watcher of the value it showed before.
 */
package com.melvaren.app.ui.sku.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：SKU适配器
 */
public class SkuValueAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<SKUValue> skuValues;

    private InputMethodManager inputMethodManager;

    private OnDeleteListener deleteListener;

    public interface OnDeleteListener {
        void onDelete(SKUValue skuValue);
    }

    public SkuValueAdapter(Context context, List<SKUValue> skuValues) {
        inflater = LayoutInflater.from(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This field is always an ArrayList, which is what lets getSkuValues cast it; copying also
        // keeps later changes to the caller's list out of the adapter.
        this.skuValues = new ArrayList<>();
        this.skuValues.addAll(skuValues);
    }

    public ArrayList<SKUValue> getSkuValues() {
        return (ArrayList<SKUValue>) skuValues;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Clears and refills the same list object instead of swapping it, so a list already returned
     * by getSkuValues stays in step with the rows.
     */
    public void replaceSkuValues(List<SKUValue> data) {
        this.skuValues.clear();
        this.skuValues.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skuValues.size();
    }

    @Override
    public Object getItem(int position) {
        return skuValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not follow a value across replaceSkuValues.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sku_value, parent, false);
            holder = new ViewHolder();
            holder.editText = (EditText) convertView.findViewById(R.id.item_name_et);
            holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.sku_value_item_delete_btn);
            convertView.setBackgroundResource(R.color.white);
            holder.editText.setHint(R.string.property_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still carries the watcher bound to the value it showed before. Unless
            // it is removed here, the setText below would fire it and copy the new row's text into
            // the old SKUValue.
            TextWatcher watcher = (TextWatcher) holder.editText.getTag();//获取上次设置的监听器
            holder.editText.removeTextChangedListener(watcher);//清除上次设置的监听器
        }
        final SKUValue skuValue = skuValues.get(position);
        holder.editText.setText(skuValue.getSkuValue());
        TextWatcher myWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                skuValue.setSkuValue(s.toString());
            }
        };
        // Added only after setText, so binding the stored text does not trigger a write-back; the
        // tag keeps it for removal on the next recycle.
        holder.editText.addTextChangedListener(myWatcher);
        holder.editText.setTag(myWatcher);//关联监听器
        // Captured at bind time, so the focus listener restores the text the row had when it was
        // last bound, not any later edit.
        final String originalValue = skuValue.getSkuValue();
        final ViewHolder capturedHolder = holder;
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //在老的属性值失去焦点后判断内容，如果为空要恢复以前的值
                if (!hasFocus
                        && !TextUtils.isEmpty(skuValue.getSkuValueUUID())
                        && TextUtils.isEmpty(skuValue.getSkuValue())) {
                    // The UUID check limits the restore to values that already have one; a value
                    // without a UUID keeps its empty text.
                    skuValue.setSkuValue(originalValue);
                    capturedHolder.editText.setText(originalValue);
                }
            }
        });
        // For example, with three rows where the third has empty text, position 2 equals
        // getCount() - 1, so that row takes focus and the keyboard is requested 200 ms later
        // rather than at once.
        if (position == getCount() - 1 && TextUtils.isEmpty(holder.editText.getText().toString())) {
            holder.editText.requestFocus();
            holder.editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(capturedHolder.editText, 0);
                }
            }, 200);
        }
        // Nothing is removed here; the row only changes if the list is altered and the adapter
        // notified, for example through replaceSkuValues.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(skuValue);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        EditText editText;
        ImageButton deleteBtn;
    }
}
