/*
 * Event carrying one LicenseDao, set by the constructor and read back through its generated
 * getter.
 */
package com.elneza.wp.bean.event.license;

import com.elneza.wp.bean.dto.license.LicenseDao;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LicenseChangeEvent {

    private LicenseDao licenseDao;

}
