package com.pelvaro.smokepay.utils;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.storage.Configuration;

/**
 * 用于创建七牛云上传所需要的上传配置
 */
public class UploadConfigFactory {

    public static Configuration createUploadConfig() {
        return new Configuration.Builder()
                .chunkSize(256 * 1024)        // 分片上传时，every chunk size
                .putThreshhold(512 * 1024)    // the threshhold of when start chunk uload
                .connectTimeout(10)           // connect timeout in second
                .responseTimeout(60)          // response timeout in second
                .recorder(null)           	  // 不记录上传进度
                .zone(AutoZone.autoZone)      // 自动选择区域
                .build();
    }

}
