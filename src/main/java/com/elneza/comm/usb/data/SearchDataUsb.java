/*
 * Carries the outcome of a USB search as two lists, one of UsbDevice and one of HidDevice entries,
 * both starting as empty ArrayLists. Getters return the stored lists themselves and setters store
 * the given reference, so this object shares its lists with callers. equals, hashCode and toString
 * follow the Lombok pattern, with canEqual guarding equality across subclasses.
 */
package com.elneza.comm.usb.data;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.comm.usb.bean.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * USB 搜索数据
 *
 */
public class SearchDataUsb {

    /**
     * UsbDevice 的数据
     */
    private List<UsbDevice> usbDeviceList = new ArrayList<>();

    /**
     * HidDevice 的数据
     */
    private List<HidDevice> hidDeviceList = new ArrayList<>();


    public List<UsbDevice> getUsbDeviceList() {
        return usbDeviceList;
    }


    public List<HidDevice> getHidDeviceList() {
        return hidDeviceList;
    }


    /**
     * Keeps the given reference as is; null is allowed, and equals and hashCode handle a null
     * list.
     */
    public void setUsbDeviceList(List<UsbDevice> usbDeviceList) {
        this.usbDeviceList = usbDeviceList;
    }


    public void setHidDeviceList(List<HidDevice> hidDeviceList) {
        this.hidDeviceList = hidDeviceList;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SearchDataUsb)) {
            return false;
        }
        final SearchDataUsb other = (SearchDataUsb) o;
        // A subclass that overrides canEqual can refuse a plain SearchDataUsb here, which keeps
        // equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$usbDeviceList = this.getUsbDeviceList();
        final Object other$usbDeviceList = other.getUsbDeviceList();
        // List.equals compares element by element in order, so the same devices in another order
        // are unequal.
        if (this$usbDeviceList == null ? other$usbDeviceList != null : !this$usbDeviceList.equals(other$usbDeviceList)) {
            return false;
        }
        final Object this$hidDeviceList = this.getHidDeviceList();
        final Object other$hidDeviceList = other.getHidDeviceList();
        if (this$hidDeviceList == null ? other$hidDeviceList != null : !this$hidDeviceList.equals(other$hidDeviceList)) {
            return false;
        }
        return true;
    }


    protected boolean canEqual(final Object other) {
        return other instanceof SearchDataUsb;
    }


    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        final Object $usbDeviceList = this.getUsbDeviceList();
        // A null list counts as 43; with both lists empty (hash 1 each) the result goes 1*59+1=60,
        // then 60*59+1=3541.
        result = result * prime + ($usbDeviceList == null ? 43 : $usbDeviceList.hashCode());
        final Object $hidDeviceList = this.getHidDeviceList();
        result = result * prime + ($hidDeviceList == null ? 43 : $hidDeviceList.hashCode());
        return result;
    }


    @Override
    public String toString() {
        return "SearchDataUsb(usbDeviceList=" + this.getUsbDeviceList() + ", hidDeviceList=" + this.getHidDeviceList() + ")";
    }
}
