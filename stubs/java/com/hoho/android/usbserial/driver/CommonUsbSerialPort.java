// Stand-in for the usb-serial-for-android base port: opens the connection through the driver's
// openInt, reads the bulk IN endpoint with one UsbRequest kept for the life of the connection and
// writes with bulk transfers on the OUT endpoint.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class CommonUsbSerialPort implements UsbSerialPort {

    protected final UsbDevice mDevice;
    protected final int mPortNumber;
    protected UsbDeviceConnection mConnection;
    protected UsbEndpoint mReadEndpoint;
    protected UsbEndpoint mWriteEndpoint;
    private UsbRequest mReadRequest;

    public CommonUsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    /**
     * Claims the interfaces and sets mReadEndpoint and mWriteEndpoint; mConnection is set.
     */
    protected abstract void openInt() throws IOException;

    protected abstract void closeInt();

    @Override
    public UsbEndpoint getReadEndpoint() {
        return mReadEndpoint;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null");
        }
        mConnection = connection;
        try {
            openInt();
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("Could not get read and write endpoints");
            }
            mReadRequest = new UsbRequest();
            if (!mReadRequest.initialize(mConnection, mReadEndpoint)) {
                throw new IOException("Could not start reading");
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Closing a port that is not open does nothing.
     */
    @Override
    public synchronized void close() {
        if (mConnection == null) {
            return;
        }
        if (mReadRequest != null) {
            mReadRequest.close();
            mReadRequest = null;
        }
        closeInt();
        mConnection.close();
        mConnection = null;
    }

    /**
     * The timeout is not used: the read waits until the device sends a packet.
     */
    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        UsbRequest request = mReadRequest;
        if (mConnection == null || request == null) {
            throw new IOException("Connection closed");
        }
        ByteBuffer buffer = ByteBuffer.wrap(dest);
        if (!request.queue(buffer, dest.length)) {
            throw new IOException("Read failed");
        }
        if (mConnection == null || mConnection.requestWait() == null) {
            throw new IOException("Connection closed");
        }
        return buffer.position();
    }

    @Override
    public void write(byte[] src, int timeout) throws IOException {
        if (mConnection == null) {
            throw new IOException("Connection closed");
        }
        int offset = 0;
        while (offset < src.length) {
            int length = Math.min(src.length - offset, Math.max(mWriteEndpoint.getMaxPacketSize(), 1));
            int written = mConnection.bulkTransfer(mWriteEndpoint, src, offset, length, timeout);
            if (written <= 0) {
                throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
            }
            offset += written;
        }
    }
}
