package com.melvaren.useragent.bean;

import java.util.List;

/**
 * 服务器上某个版本的打印模版
 */
public class VersionPrintTemplate {

    public int version;
    public List<PrintTemplate> printTemplates;
}
