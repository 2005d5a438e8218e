package com.melvaren.app.bean;

/**
 * 打印模板类型: 模板ID和名称
 */
public class TemplateBean {

    public int id;

    public String name;
}
