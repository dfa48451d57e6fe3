package com.pelvaro.smokepay.app;

import com.cydavio.library.app.BaseApplication;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.config.AppFlags;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.dao.MyDatabase;
import com.pelvaro.smokepay.netty.client.NettyClientManager;

/**
 * The application: the image loader and the log come from BaseApplication, the local database
 * and the chat's user names from here; the exit ends the push link, which the next start opens again.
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
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                HXUser hxUser = HxUserDao.getInstance().findByUsername(username);
                EaseUser user = new EaseUser(username);
                if (hxUser != null) {
                    user.setNick(hxUser.getNick());
                }
                return user;
            }
        });
    }

    @Override
    protected void onAppExit() {
        NettyClientManager.getInstance().closeChannel();
    }
}
