package com.melvaren.useragent.bean.takeout;

import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;

import java.util.List;
import java.util.Map;

/**
 * 从外卖平台同步来的分类、单位、规格和菜品 (及菜品的图片地址)
 */
public class TakeSyncBean {

    public SKUType skuType;
    public List<SKUValue> skuValueList;
    public List<Category> categoryList;
    public List<Unit> unitList;
    public List<Cuisine> cuisineList;
    public Map<Cuisine, String> imageMap;
}
