/*
 * Builds a license context with a free value that sets only the device limit, leaving the function
 * and user limits null.
 */
package com.elneza.wp.common.license.util;

import com.elneza.wp.common.license.entity.LicenseContextDao;
import com.elneza.wp.common.license.entity.LicenseFreeValueDao;

public class LicenseHelper {

    /**
     * The primitive count is boxed to a Long, so the device limit set here is never null.
     */
    public static LicenseContextDao createFreeLicenseContextDao(long freeDevicesCount) {
        LicenseContextDao dao = new LicenseContextDao();
        LicenseFreeValueDao licenseFreeValueDao =new LicenseFreeValueDao();
        licenseFreeValueDao.setLimitDevicesNumber(freeDevicesCount);
        dao.setFreeValue(licenseFreeValueDao);
        return dao;
    }
}
