// Stand-in for the China Mobile positioning SDK receivers of differential corrections: a callback
// or, failing that, a consumer.
package com.cmcc.sy.hap.nav;

public class RtcmCallbacks {

    public interface Callback {
        void rtcmConsumer(byte[] message, int len, int type);
    }

    public interface Consumer {
        void accept(byte[] message, int len, int type);
    }

    private static volatile Callback callback;
    private static volatile Consumer consumer;

    public static Callback getCallback() {
        return callback;
    }

    public static void setCallback(Callback c) {
        callback = c;
    }

    public static Consumer getConsumer() {
        return consumer;
    }

    public static void setConsumer(Consumer c) {
        consumer = c;
    }
}
