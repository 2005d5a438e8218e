package com.melvaren.app.config;

/**
 * 构建配置
 */
public class AppConfig {

    /**
     * 服务器环境，1 = ServerConfig.ENV_LOCAL：本机的服务 (stubs/server)，地址取系统属性 mmr.server.host / mmr.server.port
     */
    public static final int ENVIRONMENT = 1;

    /**
     * 官方版本（ServerConfig 的 organize 为 "melvaren"）
     */
    public static final boolean MELVAREN_TYPE = true;

    /**
     * 产品类型码：发给服务器的 bookType/appType，账本的 dbType，也是 BuildFlavorConfig 的模式（1 = 模式一）
     */
    public static final int VERSION_CODE = 1;
}
