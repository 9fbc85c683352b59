/*
 * Wraps one HID device, identified by vendor id and serial, and forwards open, close and integer
 * get and set calls to its own HidApiWrapper instance.
 */
package com.elneza.comm.usb.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import brasanex.hid.HidApi;
import brasanex.hid.HidApiWrapper;
import brasanex.serial.xcp.XCPData;

@Data
@EqualsAndHashCode
@ToString
@SuppressWarnings("deprecation")
public class HidDevice {
	
	private Integer vendorId;
	private String serialNumber;
	private HidApi hidApi = new HidApiWrapper();
	
	public HidDevice(Integer vendorId, String serialNumber) {
		super();
		this.vendorId = vendorId;
		this.serialNumber = serialNumber;
	}

	public boolean open(){
		// Product id is passed as 0, and the 50 delay is set after every attempt whether or not it
		// succeeded; a native result of 0 means success.
		int result = hidApi.openOneDevice(vendorId, 0, serialNumber);
		hidApi.setDelay(50);
		if(0 == result){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean close(){
		if(0 == hidApi.close()){
			return true;
		}else{
			return false;
		}
	}
	
	public int getData(int id, XCPData data){
		return hidApi.getIntValue(id, data);
	}
	
	public int setData(int id, int value){
		return hidApi.setIntValue(id, value);
	}
	
	public boolean expiredAllData(){
		return hidApi.expiredAllData();
	}
}
