/*
 * Exposes a USB device as one CDC ACM serial port for the usb-serial-for-android library, choosing
 * which of the device's USB configurations to use. The constructor scans the configurations for
 * one holding both a communication-class and a CDC-data interface and stores its index. The single
 * CdcAcmPort later opens that configuration, claims both interfaces and picks the bulk endpoints.
 * Control-line, line-coding and break changes are sent as class requests on the control interface,
 * so they need a successful open first.
 */
package com.lanlanix.device;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.hoho.android.usbserial.driver.CommonUsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

// CDC支持多个配置的模块
public class CdcAcmMultipleConfigSerialDriver implements UsbSerialDriver {

    public final UsbDevice device;
    public final ArrayList<UsbSerialPort> ports;

    /**
     * Index of the configuration the port opens; 0 when no configuration has both interface
     * classes.
     */
    public final int configIndex;

    public CdcAcmMultipleConfigSerialDriver(UsbDevice device) {
        this.device = device;
        this.ports = new ArrayList();

        // Defaults to 0 so a device without a matching configuration still opens its first one,
        // where openInt throws if that configuration has no control interface.
        int configIndex = 0;
        int configCount = device.getConfigurationCount();
        for (int iConfigIndex = 0; iConfigIndex < configCount; iConfigIndex++) {
            final UsbConfiguration config = device.getConfiguration(iConfigIndex);
            int interfaceCount = config.getInterfaceCount();
            boolean found1 = false;
            boolean found2 = false;
            for (int iInterfaceIndex = 0; iInterfaceIndex < interfaceCount; iInterfaceIndex++) {
                final UsbInterface iface = config.getInterface(iInterfaceIndex);
                switch(iface.getInterfaceClass()) {
                    case UsbConstants.USB_CLASS_COMM:
                        found1=true;
                        break;
                    case UsbConstants.USB_CLASS_CDC_DATA:
                        found2=true;
                        break;
                }
            }
            // Only a configuration with both classes qualifies, and the first one wins, e.g.
            // configurations [COMM only, COMM+DATA, COMM+DATA] give index 1.
            if(found1 && found2) {
                configIndex = iConfigIndex;
                break;
            }
        }
        this.configIndex = configIndex;
        // Always exactly one port, created after configIndex is set because openInt reads it.
        this.ports.add(new CdcAcmPort(this.device));
    }

    @Override
    public UsbDevice getDevice() {
        return this.device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // Returns the driver's own list, not a copy.
        return this.ports;
    }

    /**
     * Port bound to the enclosing driver's configIndex; CommonUsbSerialPort's open supplies
     * mConnection before calling openInt, and the base read and write use the endpoints chosen
     * there.
     */
    public final class CdcAcmPort extends CommonUsbSerialPort {

        public UsbInterface controlInterface;
        public UsbInterface dataInterface;

        /**
         * Cached output line states; the device is never queried, so they hold only what this port
         * last sent.
         */
        public boolean rts = false;
        public boolean dtr = false;

        public CdcAcmPort(UsbDevice usbDevice) {
            // Port number 0, the only port of this driver.
            super(usbDevice, 0);
        }

        @Override
        public final UsbSerialDriver getDriver() {
            return CdcAcmMultipleConfigSerialDriver.this;
        }

        @Override
        public final void openInt() throws IOException {
            // If several interfaces share a class, the last one found is kept.
            UsbConfiguration config = this.mDevice.getConfiguration(configIndex);
            int interfaceCount = config.getInterfaceCount();
            for(int i = 0; i < interfaceCount; i++) {
                UsbInterface iface = config.getInterface(i);
                switch(iface.getInterfaceClass()) {
                    case UsbConstants.USB_CLASS_COMM:
                        this.controlInterface = iface;
                        break;
                    case UsbConstants.USB_CLASS_CDC_DATA:
                        this.dataInterface = iface;
                        break;
                }
            }
            if(this.controlInterface == null) {
                throw new IOException("No control interface");
            }
            // The configuration is selected before claiming because the interfaces belong to it;
            // force=true detaches a kernel driver if one holds the interface.
            this.mConnection.setConfiguration(config);
            if(!this.mConnection.claimInterface(this.controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            // The first control endpoint must be an interrupt IN endpoint, as CDC notifications
            // use; otherwise open fails.
            UsbEndpoint readEndpoint = this.controlInterface.getEndpoint(0);
            if(readEndpoint.getDirection() != UsbConstants.USB_DIR_IN || readEndpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
                throw new IOException("Invalid control endpoint");
            }
            if(this.dataInterface == null) {
                throw new IOException("No data interface");
            }
            if(!this.mConnection.claimInterface(this.dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            // Scans every data endpoint; with several bulk endpoints in one direction the last one
            // wins.
            for(int i = 0; i < this.dataInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = this.dataInterface.getEndpoint(i);
                if((ep.getDirection() == UsbConstants.USB_DIR_IN) && (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                    this.mReadEndpoint = ep;
                }
                if((ep.getDirection() == UsbConstants.USB_DIR_OUT) && (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                    this.mWriteEndpoint = ep;
                }
            }
        }

        @Override
        public final void closeInt() {
            // Any exception is swallowed, so a failure releasing the control interface also skips
            // releasing the data interface.
            try {
                this.mConnection.releaseInterface(this.controlInterface);
                this.mConnection.releaseInterface(this.dataInterface);
            } catch (Exception ignored) {
            }
        }

        @Override
        public final EnumSet<ControlLine> getControlLines() {
            EnumSet<ControlLine> set = EnumSet.noneOf(ControlLine.class);
            if(this.rts) {
                set.add(ControlLine.RTS);
            }
            if(this.dtr) {
                set.add(ControlLine.DTR);
            }

            return set;
        }

        @Override
        public final EnumSet<ControlLine> getSupportedControlLines() {
            return EnumSet.of(ControlLine.RTS, ControlLine.DTR);
        }

        @Override
        public final boolean getRTS() {
            return this.rts;
        }

        @Override
        public final boolean getDTR() {
            return this.dtr;
        }

        @Override
        public final void setDTR(boolean value) throws IOException {
            // The field changes before the transfer, so it keeps the new value even when the
            // transfer fails.
            this.dtr = value;
            // Bit 0 carries DTR and bit 1 RTS, as in the CDC line-state value; e.g. rts=true,
            // dtr=false gives 2.
            int lines = (this.rts ? 2 : 0) | (this.dtr ? 1 : 0);
            // Request type 33 with request 34 is the CDC SET_CONTROL_LINE_STATE class request to
            // the control interface, with a 5000 ms timeout; a negative status means the transfer
            // failed.
            int status = this.mConnection.controlTransfer(33, 34, lines, this.controlInterface.getId(), null, 0, 5000);
            if(status < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        @Override
        public final void setRTS(boolean value) throws IOException {
            this.rts = value;
            // Same encoding and request as setDTR; both lines are always sent together, so the
            // other line keeps its cached state.
            int lines = (this.rts ? 2 : 0) | (this.dtr ? 1 : 0);
            int status = this.mConnection.controlTransfer(33, 34, lines, this.controlInterface.getId(), null, 0, 5000);
            if(status < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        @Override
        public final void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if(baudRate <= 0) {
                throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            }
            // Only 5 to 8 data bits are accepted; stop bits and parity are checked inside that
            // case.
            switch(dataBits) {
                case 5:
                case 6:
                case 7:
                case 8:
                    // Maps the library's stop-bit codes to the CDC bCharFormat value: 1 becomes 0,
                    // 3 (1.5 bits) becomes 1, 2 stays 2.
                    switch(stopBits) {
                        case 1:
                            stopBits = 0;
                            break;
                        case 2:
                            stopBits = 2;
                            break;
                        case 3:
                            stopBits = 1;
                            break;
                        default:
                            throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
                    }
                    // Parity codes 0 to 4 pass through unchanged; the switch only rejects other
                    // values.
                    switch(parity) {
                        case 0:
                            parity = 0;
                            break;
                        case 1:
                            parity = 1;
                            break;
                        case 2:
                            parity = 2;
                            break;
                        case 3:
                            parity = 3;
                            break;
                        case 4:
                            parity = 4;
                            break;
                        default:
                            throw new IllegalArgumentException("Invalid parity: " + parity);
                    }
                    // Builds the 7-byte CDC line coding: baud rate little-endian, then stop bits,
                    // parity and data bits; e.g. 9600 (0x2580) at 8N1 gives 0x80, 0x25, 0x00,
                    // 0x00, 0, 0, 8.
                    byte[] msg = new byte[]{((byte) (baudRate & 255)), ((byte) ((baudRate >> 8) & 255)), ((byte) ((baudRate >> 16) & 255)), ((byte) ((baudRate >> 24) & 255)), ((byte) stopBits), ((byte) parity), ((byte) dataBits)};
                    // Request 32 is SET_LINE_CODING, carrying the 7 bytes as its data stage.
                    int status = this.mConnection.controlTransfer(33, 32, 0, this.controlInterface.getId(), msg, msg.length, 5000);
                    if(status < 0) {
                        throw new IOException("controlTransfer failed");
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid data bits: " + dataBits);
            }
        }

        @Override
        public final void setBreak(boolean value) throws IOException {
            // Request 35 is SEND_BREAK; 65535 starts the break and 0 ends it.
            int status = this.mConnection.controlTransfer(33, 35, value ? 65535 : 0, this.controlInterface.getId(), null, 0, 5000);
            if(status < 0) {
                throw new IOException("controlTransfer failed");
            }
        }
    }
}
