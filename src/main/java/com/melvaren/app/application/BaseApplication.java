package com.melvaren.app.application;

import android.app.Application;

/**
 * 应用的基础 Application
 */
public class BaseApplication extends Application {
}
