package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品的 SKU: 按 SKU 类型 UUID 分组的 SKU 值
 */
public class SkuBean implements Parcelable {

    /**
     * SKU 类型 UUID -> 该类型的 SKU 值, 保持加入的顺序
     */
    private LinkedHashMap<String, List<SKUValue>> skuMap = new LinkedHashMap<>();

    public SkuBean() {
    }

    protected SkuBean(Parcel in) {
        int typeCount = in.readInt();
        for (int i = 0; i < typeCount; i++) {
            String typeUUID = in.readString();
            List<SKUValue> values = in.createTypedArrayList(SKUValue.CREATOR);
            skuMap.put(typeUUID, values);
        }
    }

    /**
     * 按 SKU 值的类型分组生成
     */
    public static SkuBean newSkuBean(List<SKUValue> skuValues) {
        SkuBean bean = new SkuBean();
        if (skuValues != null) {
            for (SKUValue value : skuValues) {
                if (value != null) {
                    bean.add(value.getSkuTypeUUID(), value);
                }
            }
        }
        return bean;
    }

    /**
     * null 或没有任何 SKU 值
     */
    public static boolean isEmpty(SkuBean skuBean) {
        return skuBean == null || skuBean.getSkuValueCount() == 0;
    }

    public HashMap<String, List<SKUValue>> getSkuMap() {
        return skuMap;
    }

    public void put(String skuTypeUUID, List<SKUValue> skuValues) {
        skuMap.put(skuTypeUUID, skuValues);
    }

    public void add(String skuTypeUUID, SKUValue skuValue) {
        List<SKUValue> values = skuMap.get(skuTypeUUID);
        if (values == null) {
            values = new ArrayList<>();
            skuMap.put(skuTypeUUID, values);
        }
        if (!values.contains(skuValue)) {
            values.add(skuValue);
        }
    }

    /**
     * 移除一个值, 类型下没有值时同时移除该类型
     */
    public void remove(String skuTypeUUID, SKUValue skuValue) {
        List<SKUValue> values = skuMap.get(skuTypeUUID);
        if (values != null) {
            values.remove(skuValue);
            if (values.isEmpty()) {
                skuMap.remove(skuTypeUUID);
            }
        }
    }

    public void clear() {
        skuMap.clear();
    }

    public boolean contains(String skuTypeUUID, SKUValue skuValue) {
        List<SKUValue> values = skuMap.get(skuTypeUUID);
        return values != null && values.contains(skuValue);
    }

    public boolean contains(SKUValue skuValue) {
        return skuValue != null && contains(skuValue.getSkuTypeUUID(), skuValue);
    }

    public int getSkuTypeCount() {
        return skuMap.size();
    }

    public int getSkuValueCount() {
        int count = 0;
        for (List<SKUValue> values : skuMap.values()) {
            count += values == null ? 0 : values.size();
        }
        return count;
    }

    public List<String> getSkuTypeUUIDList() {
        return new ArrayList<>(skuMap.keySet());
    }

    public List<SKUValue> getSkuValueList(String skuTypeUUID) {
        List<SKUValue> values = skuMap.get(skuTypeUUID);
        return values == null ? new ArrayList<SKUValue>() : values;
    }

    /**
     * 根据 SKU 值的 UUID 找到它的类型 UUID, 找不到时返回 null
     */
    public String getSkuTypeUuidByValueUUID(String skuValueUUID) {
        SKUValue value = getSkuValueByValueUUID(skuValueUUID);
        return value == null ? null : value.getSkuTypeUUID();
    }

    /**
     * 根据 SKU 值的 UUID 找到 SKU 值, 找不到时返回 null
     */
    public SKUValue getSkuValueByValueUUID(String skuValueUUID) {
        for (List<SKUValue> values : skuMap.values()) {
            if (values == null) {
                continue;
            }
            for (SKUValue value : values) {
                if (value.getSkuValueUUID().equals(skuValueUUID)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * 对 filter 的每个 SKU 类型, 本对象都至少含有该类型中的一个值
     */
    public boolean containAtLeastOneCombo(SkuBean filter) {
        if (isEmpty(filter)) {
            return true;
        }
        for (Map.Entry<String, List<SKUValue>> entry : filter.skuMap.entrySet()) {
            List<SKUValue> wanted = entry.getValue();
            if (wanted == null || wanted.isEmpty()) {
                continue;
            }
            List<SKUValue> own = skuMap.get(entry.getKey());
            if (own == null) {
                return false;
            }
            boolean found = false;
            for (SKUValue value : wanted) {
                if (own.contains(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * 对本对象的每个 SKU 类型, 给出的 SKU 值名称中至少有一个属于该类型
     */
    public boolean containsAtLeastOneValueEachType(List<String> skuValueNames) {
        for (List<SKUValue> values : skuMap.values()) {
            if (values == null || values.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (SKUValue value : values) {
                if (skuValueNames.contains(value.getSkuValue())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(skuMap.size());
        for (Map.Entry<String, List<SKUValue>> entry : skuMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }

    public static final Creator<SkuBean> CREATOR = new Creator<SkuBean>() {
        @Override
        public SkuBean createFromParcel(Parcel in) {
            return new SkuBean(in);
        }

        @Override
        public SkuBean[] newArray(int size) {
            return new SkuBean[size];
        }
    };
}
