package com.melvaren.app.helper;

/**
 * 打包版本配置工具，通过设置不同的版本名称，返回版本名称对应关系。
 */
public class BuildFlavorConfig {

    /**
     * 版本名称
     */
    private static String flavor;

    /**
     * 模式
     */
    private static int mode;

    /**
     * 设置版本名称
     *
     * @param flavor 版本名称
     * @param mode   模式
     */
    public static void setConfig(String flavor, int mode) {
        // Must run before any isXxxFlavor check other than isPrivateFlavor. Those call
        // flavor.contains and throw NullPointerException while flavor is still null.
        BuildFlavorConfig.flavor = flavor;
        BuildFlavorConfig.mode = mode;
    }

    /**
     * 私有类型版本
     *
     * @return boolean
     */
    public static boolean isPrivateFlavor() {
        boolean flag = false;

        // Putting the literal first makes a null flavor return false instead of throwing. This
        // match ignores case, while the contains checks below are case-sensitive substring tests.
        if ("melvaren_private".equalsIgnoreCase(flavor)) {
            flag = true;
        }

        return flag;
    }

    /**
     * 平板类型版本
     *
     * @return boolean
     */
    public static boolean isPadFlavor() {
        // This is a substring match, so one flavor can pass several checks at once, for example
        // one containing both "pad" and "dev".
        return flavor.contains("pad");
    }

    /**
     * 收银机类型版本
     *
     * @return boolean
     */
    public static boolean isCashRegisterFlavor() {
        return flavor.contains("cashRegister");
    }

    /**
     * 云pos类型版本
     *
     * @return boolean
     */
    public static boolean isCloudPosFlavor() {
        return flavor.contains("cloudPos");
    }

    /**
     * 模式一
     *
     * @return boolean
     */
    public static boolean isModeOne() {
        boolean flag = false;
        // mode stays 0 until setConfig is called, so isModeOne and isModeTwo both return false.
        if (mode == 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * 模式二
     *
     * @return boolean
     */
    public static boolean isModeTwo() {
        boolean flag = false;
        if (mode == 2) {
            flag = true;
        }
        return flag;
    }

    /**
     * dev 版本
     *
     * @return boolean
     */
    public static boolean isDevFlavor() {
        return flavor.contains("dev");
    }

    /**
     * newland 版本
     *
     * @return boolean
     */
    public static boolean isNewlandFlavor() {
        return flavor.contains("newland");
    }

    /**
     * efs 版本
     *
     * @return boolean
     */
    public static boolean isEfsFlavor() {
        return flavor.contains("efs");
    }
    /**
     * 餐饮版（模式一）
     *
     * @return boolean
     */
    public static boolean isCatering() {
        return isModeOne();
    }

    /**
     * 可切换公有云/私有云的版本
     *
     * @return boolean
     */
    public static boolean isServerSwitchable() {
        return isPrivateFlavor();
    }

    /**
     * 隐藏关于页信息的版本（定制机）
     *
     * @return boolean
     */
    public static boolean isAboutInfoHidden() {
        return isNewlandFlavor() || isEfsFlavor();
    }
}
