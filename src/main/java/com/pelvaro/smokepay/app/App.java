package com.pelvaro.smokepay.app;

import com.cydavio.library.app.BaseApplication;
import com.pelvaro.smokepay.config.AppFlags;
import com.pelvaro.smokepay.dao.MyDatabase;

/**
 * The application: the image loader and the log come from BaseApplication, the local database
 * from here.
 */
public class App extends BaseApplication {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    @Override
    protected boolean isDebugMode() {
        return AppFlags.debugLog;
    }

    @Override
    protected void initViews() {
        MyDatabase.init(this);
    }

    @Override
    protected void onAppExit() {
    }
}
