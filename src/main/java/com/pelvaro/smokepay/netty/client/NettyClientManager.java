/*
 * Owns the single NettyRemotingClient for the command channel. The lazily built singleton creates
 * it with a ConnectionListener, registers PushEventHandler for the push and heartbeat codes, and
 * starts it, all from the constructor. Later calls make a blocking login check, close the channel
 * to the server's port 9090, or replace the idle handler in a channel's pipeline.
 * NettyConfig.connected follows only start, stop and closeChannel calls, not the real link state.
 */
package com.pelvaro.smokepay.netty.client;

import android.text.TextUtils;

import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.bean.LoginHeader;
import com.pelvaro.smokepay.netty.NettyConfig;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingConnectException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingSendRequestException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingTimeoutException;
import com.pelvaro.smokepay.netty.remoting.netty.NettyClientConfig;
import com.pelvaro.smokepay.netty.remoting.netty.NettyRemotingClient;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;
import com.pelvaro.smokepay.netty.remoting.common.RemotingUtil;
import com.pelvaro.smokepay.session.AppPrefs;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

public class NettyClientManager {
    private NettyClientConfig nettyClient;
    private static NettyRemotingClient remotingClient;
    private static NettyClientManager instance;

    /**
     * The first call builds and starts the client; later calls return the same instance.
     */
    public static NettyClientManager getInstance() {
        if (instance == null) {
            instance = new NettyClientManager();
        }
        return instance;
    }

    private NettyClientManager() {
        init();
    }

    private void init() {
        nettyClient = new NettyClientConfig();
        remotingClient = new NettyRemotingClient(nettyClient, new ConnectionListener(this));
        registerHandlers();
        start();
    }

    /**
     * 注册命令处理类
     */
    public void registerHandlers() {
        PushEventHandler pushEventHandler = new PushEventHandler();
        // One handler instance serves both code 302 and code 500, and it tells them apart by
        // request code.
        remotingClient.registerProcessor(PushEventHandler.CONSUMER_PUSH_EVENT, pushEventHandler, null);
        //心跳包
        remotingClient.registerProcessor(PushEventHandler.CHANNEL_HEART_BEAT, pushEventHandler, null);
    }

    /**
     * 连接服务端
     */
    public void start() {
        if (remotingClient != null) {
            remotingClient.start();
            // Set as soon as start returns, whether or not a channel is connected yet.
            NettyConfig.connected = true;
        }
    }

    public void stop() {
        if (remotingClient != null) {
            remotingClient.shutdown();
            NettyConfig.connected = false;
        }
    }

    public RemotingCommand sendSync(String addr, RemotingCommand remotingCommand,
                                    long timeoutMillis) throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException, RemotingConnectException {
        return remotingClient.invokeSync(addr, remotingCommand, timeoutMillis);
    }

    /**
     * Returns true only when a stored token exists and the server answers request code 100 with
     * code 0; an empty token, a timeout or any exception gives false. Blocks the caller for up to
     * 1000 ms.
     */
    public boolean checkLogin() {
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            LoginHeader loginHeader = new LoginHeader();
            loginHeader.setToken(AppPrefs.getInstance().getToken());
            loginHeader.setType("MEMBER");
            RemotingCommand remotingCommand = RemotingCommand.createRequestCommand(
                    100, loginHeader);
            try {
                // The target is the configured server address on port 9090, the same address
                // closeChannel uses.
                RemotingCommand response = sendSync(ApiUrls.getServerIp() + ":9090", remotingCommand, 1000);
                LogUtils.debug(getClass(), response.toString());
                return response.getCode() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void addHeartbeat(String remoteAddr, int seconds) {
        try {
            // An InterruptedException from getOrCreateChannel is printed and swallowed, and the
            // pipeline stays as it was.
            installHeartbeat(remotingClient.getOrCreateChannel(remoteAddr), seconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void closeChannel() {
        try {
            RemotingUtil.closeChannel(remotingClient.getOrCreateChannel(ApiUrls.getServerIp() + ":9090"));
            NettyConfig.connected = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装心跳
     *
     * @param channel
     */
    private void installHeartbeat(Channel channel, int secends) {
        // The pipeline must already hold handlers named "heart" and "SSL":
        // ChannelPipeline.remove(String) throws NoSuchElementException for a missing name,
        // addAfter fails the same way, and addHeartbeat catches neither.
        if (channel != null) {
            ChannelPipeline pipeline = channel.pipeline();
            //先移除旧的
            pipeline.remove("heart");
            //添加新的
            pipeline.addAfter("SSL", "heart", new io.netty.handler.timeout.IdleStateHandler(secends, secends, secends));
        }
    }
}
