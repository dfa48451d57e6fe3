package com.pelvaro.smokepay.api;

import android.text.TextUtils;

import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.activity.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 接口工具类
 */
public final class ApiUrls {
    public static String baseUrl = "https://www.app-server.example/yyfAppClient/app/";
    // 域名
    public static String serverHost = "www.app-server-cn.example";
    public static String serverIp = "";
    /**
     * Waits for the lookup that runs on a new thread, so callers get the address, not "".
     * Each call made while the value is empty starts another lookup, and a failed lookup leaves it
     * empty.
     */
    public static String getServerIp() {
        if (TextUtils.isEmpty(serverIp)) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        InetAddress address = InetAddress.getByName(serverHost);
                        String ip = address.getHostAddress();
                        serverIp = ip;
                        LogUtils.log(MainActivity.class, "NettyIP地址为：" + ip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        LogUtils.log(MainActivity.class, "域名解析出错");
                    }
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return serverIp;
    }

    //消耗节烟量
    public static final String consumeCountUrl = baseUrl+"consume_count/html/index.html";
    // 辨认香烟
    public static final String identifyCigarettesUrl = baseUrl+"identify_cigarettes/html/go.html";
    // 即将上市
    public static final String comingSoonUrl = baseUrl+"comingSoon/index.html";
    // 幸运抽奖
    public static final String pointDrawUrl = baseUrl+"point_draw/html/go.html";
    public static final String showContentUrl = baseUrl+"c/sys/system/showContent.do?id=6&type=4";
}
