// Stand-in for the usb-serial-for-android driver of CH340/CH341 USB serial chips. Its port takes
// the device's bulk endpoints and keeps the line settings and control lines it is given; it sends
// no chip-specific control requests.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Builds a single port on device port number 0. The port claims every interface and reads and
 * writes through the bulk endpoints of the last interface.
 */
public class Ch34xSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public Ch34xSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new Ch340SerialPort(device);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    public class Ch340SerialPort extends CommonUsbSerialPort {

        private boolean dtr = false;
        private boolean rts = false;

        public Ch340SerialPort(UsbDevice device) {
            super(device, 0);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return Ch34xSerialDriver.this;
        }

        @Override
        protected void openInt() throws IOException {
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface usbIface = mDevice.getInterface(i);
                if (!mConnection.claimInterface(usbIface, true)) {
                    throw new IOException("Could not claim interface " + i);
                }
            }
            // the bulk endpoints of the last interface
            UsbInterface dataIface = mDevice.getInterface(mDevice.getInterfaceCount() - 1);
            for (int i = 0; i < dataIface.getEndpointCount(); i++) {
                UsbEndpoint ep = dataIface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = ep;
                    } else {
                        mWriteEndpoint = ep;
                    }
                }
            }
        }

        @Override
        protected void closeInt() {
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                mConnection.releaseInterface(mDevice.getInterface(i));
            }
        }

        /**
         * Only a baud rate of zero or less is refused. The settings are neither stored nor sent to
         * the chip, whereas the library's CH34x port programs them with USB control requests.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
            if (baudRate <= 0) {
                throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            }
        }

        @Override
        public boolean getDTR() {
            return dtr;
        }

        /**
         * Only the field changes, unlike the library's port, which also sends the new line state
         * to the chip.
         */
        @Override
        public void setDTR(boolean value) {
            dtr = value;
        }

        @Override
        public boolean getRTS() {
            return rts;
        }

        @Override
        public void setRTS(boolean value) {
            rts = value;
        }

        @Override
        public EnumSet<ControlLine> getControlLines() {
            EnumSet<ControlLine> set = EnumSet.noneOf(ControlLine.class);
            if (rts) {
                set.add(ControlLine.RTS);
            }
            if (dtr) {
                set.add(ControlLine.DTR);
            }
            return set;
        }

        @Override
        public EnumSet<ControlLine> getSupportedControlLines() {
            return EnumSet.of(ControlLine.RTS, ControlLine.DTR);
        }

        @Override
        public void setBreak(boolean value) {
        }
    }
}
