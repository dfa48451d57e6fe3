/*
 * Handles packets and idle events on the client's Netty channel. Each inbound object is cast to
 * TcpPacket and answered according to its frame type. It is then routed by its proto URL:
 * orderConsumerPush and login bodies are posted on the default EventBus as EventBusEntity objects,
 * and other URLs are only logged. On writer idle the handler sends a ping and counts idles in the
 * shared static NettyConfig.pendingCount. Once that count reaches 5, it closes the channel and
 * calls the ReconnectListener after the close completes.
 */
package com.pelvaro.smokepay.netty;

import android.content.Context;
import android.util.Log;

import de.greenrobot.event.EventBus;
import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.bean.EventBusEntity;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 处理服务端通过Netty通道发送过来的信息
 */
public class NettyClientHandler extends SimpleChannelInboundHandler {
	private Context context;
	private NettyClient.ReconnectListener listener;

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		// The cast assumes earlier pipeline handlers deliver TcpPacket objects. Any other type
		// throws ClassCastException, which Netty passes to exceptionCaught.
		handlePacket(ctx, (TcpPacket) msg);
	}

	public NettyClientHandler(Context context, NettyClient.ReconnectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	protected void handlePacket(ChannelHandlerContext ctx, TcpPacket msg) throws Exception {
		// The reply is written and any event posted before the packet is logged.
		dispatchPacket(ctx, (TcpPacket) msg);
		LogUtils.info(NettyClientHandler.class, msg.toString());
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("Client active");
		super.channelActive(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("Client close ");
		super.channelInactive(ctx);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			// Example: at count 4 a writer idle raises it to 5 and pings. The next writer idle
			// sees 5, does not increment, and closes the channel so onReconnect runs after the
			// close.
			int count = NettyConfig.pendingCount;
			switch (e.state()) {
			case READER_IDLE:
				Log.e("userEventTriggered", "READER_IDLE");
				break;
			case WRITER_IDLE:
				Log.e("userEventTriggered", "WRITER_IDLE");
				if (count >= 5) {
					ctx.close().addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) {
							listener.onReconnect();
						}
					});
				} else {
					count++;
					NettyConfig.pendingCount = count;
				}
				ctx.writeAndFlush(TcpPacket.newPing());
				break;
			case ALL_IDLE:
				Log.e("userEventTriggered", "ALL_IDLE");
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// The error is only printed. The channel is not closed here and pendingCount is left as it
		// is.
		cause.printStackTrace();
		System.out.println(cause.toString());
	}

	protected void dispatchPacket(ChannelHandlerContext ctx, TcpPacket msg) throws Exception {
		replyToPacket(ctx, (TcpPacket) msg);
		Log.e("messageReceived", msg.getProto().getUrl());
		// Matching is exact and case-sensitive, and the URL itself becomes the event name so
		// subscribers can tell the two kinds apart.
		if(msg.getProto().getUrl().equals("orderConsumerPush")) {
            postEvent(msg.getProto().getBody(), "orderConsumerPush");
        } else if(msg.getProto().getUrl().equals("login")){
            postEvent(msg.getProto().getBody(), "login");
        }
	}

	private void postEvent(String json, String type){
		EventBusEntity event = new EventBusEntity();
        event.setName(type);
        event.setJsonMsg(json);
		EventBus.getDefault().post(event);
	}

	// Sends the reply that matches the frame type of the received packet
	private void replyToPacket(ChannelHandlerContext ctx, TcpPacket msg) {
		// Frame types 0 and 3 get the type-one reply and type 2 gets the type-three reply. Type 1
		// and any other type are not answered.
		switch (msg.getFrame().getType()) {
		case 0:
			ctx.writeAndFlush(TcpPacket.newTypeOneReply(msg));
			break;
		case 2:
			ctx.writeAndFlush(TcpPacket.newTypeThreeReply(msg));
			break;
		case 3:
			ctx.writeAndFlush(TcpPacket.newTypeOneReply(msg));
			break;

		default:
			break;
		}
	}
}
