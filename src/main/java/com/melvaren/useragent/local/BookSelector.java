package com.melvaren.useragent.local;

/**
 * 最近打开的账本 (见 util.BookSelector)
 */
public class BookSelector extends com.melvaren.useragent.util.BookSelector {
}
