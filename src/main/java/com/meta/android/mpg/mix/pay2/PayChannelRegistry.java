/*
 * Maps integer channel types to the singleton payment channels, filled once in a static block.
 */
package com.meta.android.mpg.mix.pay2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayChannelRegistry {

    // 按支付渠道类型注册
    private static Map<Integer, PayChannel> channels = new ConcurrentHashMap<>();

    public static PayChannel getChannel(int channelType) {
        // An unknown type gets a fresh NoopPayChannel and never null, so the caller can still call
        // pay, but that payment never reports a result.
        if (channels.containsKey(channelType)) {
            return channels.get(channelType);
        }
        return new NoopPayChannel();
    }

    static {
        // Types 2, 1, 16 and 32 map to the web, Alipay, mock and coin channels.
        channels.put(2, WebPayChannel.getInstance());
        channels.put(1, AlipayChannel.getInstance());
        channels.put(16, MockPayChannel.getInstance());
        channels.put(32, CoinPayChannel.getInstance());
    }
}
