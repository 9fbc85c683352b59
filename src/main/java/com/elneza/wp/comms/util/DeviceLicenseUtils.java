/*
 * Holds one shared license record in a static field and answers how many more devices it lets be
 * activated. updateLicenseDao copies incoming values into that record under a lock, creating it on
 * the first call, and the check methods read it. Remaining capacity is the license limit minus the
 * buffered devices flagged active, and the list check spends that capacity one device at a time.
 * Until a license is set, getRemainingDevicesNumber returns 0 and both canBeActivated overloads
 * return false.
 */
package com.elneza.wp.comms.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.license.LicenseType;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.data.DataBuffer;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DeviceLicenseUtils {
    private static LicenseDao licenseDao;

    /**
     * Lock for the create-and-copy in updateLicenseDao; the readers do not take it.
     */
    private static Object obj = new Object();

    public static LicenseDao getLicenseDao() {
        return licenseDao;
    }

    public static void updateLicenseDao(LicenseDao newLicenseDao) {
        synchronized (obj) {
            if (licenseDao == null) {
                licenseDao = new LicenseDao();
            }
            // Copies into the existing instance instead of swapping the reference, so a caller
            // already holding the object from getLicenseDao sees the new values.
            BeanUtil.copyProperties(newLicenseDao, licenseDao);
        }
    }

    /**
     * 获取剩余的设备数量
     * 
     * @return 如果返回0，表示没有配置license、没有剩余数量或获取失败
     */
    public static int getRemainingDevicesNumber() {
        try {
            if (licenseDao == null || licenseDao.getLimitDevicesNumber() == null) {
                return 0;
            }
            List<DeviceData> deviceDataList = DataBuffer.getAll();
            if (ObjectUtil.isEmpty(deviceDataList)) {
                // With no buffered devices the whole limit counts as free.
                return licenseDao.getLimitDevicesNumber().intValue();
            }
            int usedCount = 0;
            for (DeviceData deviceData : deviceDataList) {
                if (deviceData != null && deviceData.getAssetDeviceDao() != null && deviceData.getAssetDeviceDao().getIsActive()) {
                    usedCount++;
                }
            }

            // Clamped at zero: a limit of 10 with 12 active devices gives 0, not -2.
            return (int) Math.max(0, licenseDao.getLimitDevicesNumber() - usedCount);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 根据license类型判断设备是否允许激活
     * 
     * @param protocolId 设备协议ID
     * @return 是否允许激活
     */
    public static boolean isDeviceAllowByLicense(Integer protocolId) {
        // Only a FREE license combined with protocol ID 253 is refused; any other license type or
        // a null protocolId is allowed.
        if (LicenseType.FREE.equals(licenseDao.getLicenseType()) && protocolId != null && protocolId.intValue() == 253) {
            return false;
        }
        return true;
    }

    /**
     * 判断设备是否能被激活
     * 
     * @param dao 设备记录
     * @return 是否能被激活
     */
    public static boolean canBeActivated(AssetDeviceDao dao) {
        if (licenseDao == null) {
            return false;
        }
        return isDeviceAllowByLicense(dao.getProtocolId());
    }

    /**
     * 判断设备是否能被激活
     * 
     * @param daos 设备记录
     * @return 是否全部能被激活
     */
    public static boolean canBeActivated(List<AssetDeviceDao> daos) {
        if (licenseDao == null) {
            return false;
        }
        int remainingNumber = getRemainingDevicesNumber();
        for (AssetDeviceDao dao : daos) {
            // Each device must pass the single-device check and find capacity left; with 2
            // remaining, a list of 3 fails on the third. An empty list returns true.
            if (canBeActivated(dao) && remainingNumber > 0)
                remainingNumber--;
            else
                return false;
        }
        return true;
    }
}
