package com.melvaren.useragent.bean;

/**
 * 打印模版 (id: 0 前台, 1 厨房, 2 外卖, 3 零售, 4 标签)
 */
public class PrintTemplate {

    public int id;
    public int bookId;
    public int copyCount;
    public boolean isDivided;
    public String typeName;
    public String name;
    public PrintDetail[] details;

    /**
     * 模版的一行
     */
    public static class PrintDetail {

        public int formatType;
        public int position;
        public String dataKey;
        public String dataKeyName;
        public String defaultValue;
    }
}
