package com.melvaren.app.constant;

/**
 * 项目常量
 */
@SuppressWarnings("WeakerAccess")
public final class Constants {

    /**
     * 数值0
     */
    public static final Integer ZERO = 0;

    /**
     * 数值2
     */
    public static final Integer TWO = 2;

    /**
     * Boolean 关闭状态 false
     */
    public static final Boolean FLAG_OFF = false;

}
