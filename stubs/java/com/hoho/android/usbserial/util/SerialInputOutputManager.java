// Stand-in for the usb-serial-for-android reader: a thread that reads the port and hands each
// packet to the listener until the port fails or is closed.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {

        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private final Listener mListener;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void start() {
        Thread thread = new Thread(this, SerialInputOutputManager.class.getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[Math.max(mPort.getReadEndpoint().getMaxPacketSize(), 1)];
        try {
            while (true) {
                int len = mPort.read(buffer, 0);
                if (len > 0) {
                    mListener.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (Exception e) {
            mListener.onRunError(e);
        }
    }
}
