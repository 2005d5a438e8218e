/*
 * Manages product categories in one database by passing Category objects and the validated path
 * directly to native methods. The alias methods at the end call the same natives, relying on
 * overload resolution by parameter types.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Category;

/**
 * 类别管理
 */
public class CategoryService {
    private String databasePath;

    public CategoryService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int addCategory(String databasePath, Category category);

    /**
     * Array overload of addCategory, used by insertCategories. Java selects it by the Category[]
     * parameter type.
     */
    private native int addCategory(String databasePath, Category[] categories);

    private native int updateCategory(String databasePath, Category category);

    /**
     * Reached from removeCategory, which passes a category name, and from deleteCategory(String),
     * which passes a uuid. Whatever key the native side matches on applies to both callers.
     */
    private native int deleteCategory(String databasePath, String name);

    private native Category[] queryCategory(String databasePath);

    /**
     * 新增类别{@link Category}信息
     *
     * @param category 需要新增的类别
     * @return 返回结果code
     */
    public int insertCategory(Category category) {
        return addCategory(databasePath, category);
    }

    /**
     * 删除类别
     *
     * @param categoryName 类别名称
     * @return 返回结果code
     */
    public int removeCategory(String categoryName) {
        return deleteCategory(databasePath, categoryName);
    }

    /**
     * 批量新增商品类别{@link Category}
     *
     * @param categories 需要新增的类别列表
     * @return 返回结果code
     */
    public int insertCategories(Category[] categories) {
        return addCategory(databasePath, categories);
    }

    /**
     * 查询所有商品类别
     *
     * @return 所有的类别列表
     */
    public Category[] queryAllCategories() {
        return queryCategory(databasePath);
    }

    /**
     * 更新类别
     *
     * @param category 需要更新的类别
     * @return 返回结果code
     */
    public int modifyCategory(Category category) {
        return updateCategory(databasePath, category);
    }

    // 以下为调用方使用的名称；addCategory 后 category 的 id 和 uuid 已写回
    public int addCategory(Category category) {
        // Calls the private native addCategory(String, Category), which is chosen by its two
        // parameters, so this is not a recursive call. The same holds for the updateCategory and
        // deleteCategory aliases below.
        return addCategory(databasePath, category);
    }

    public int updateCategory(Category category) {
        return updateCategory(databasePath, category);
    }

    public int deleteCategory(String uuid) {
        return deleteCategory(databasePath, uuid);
    }

    public Category[] findAllCategories() {
        return queryCategory(databasePath);
    }
}
