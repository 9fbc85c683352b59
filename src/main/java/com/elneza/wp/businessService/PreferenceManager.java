/*
 * Reads the stored preference settings to supply a date-time pattern, a temperature unit and its
 * display symbol, and converts Celsius to Fahrenheit.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.excel.converter.CreateTimeConverter;
import com.elneza.wp.bean.po.sysconfig.PreferenceSetting;
import com.elneza.wp.service.SysConfigService;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PreferenceManager {

    private final SysConfigService iSysConfigService;

    public void applyDateTimePattern() {

        // Writes a static field, so the pattern applies to every later CreateTimeConverter use
        // until this is called again.
        CreateTimeConverter.dateTimeFormat = getDateTimePattern();
    }


    public String getDateTimePattern() {

        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);

        String datetimePattern;

        // Only lowercase "mm/dd/yyyy" and "dd/mm/yyyy" are matched; any other value falls back to
        // the year-first pattern.
        switch (preferenceSetting.getDateFormat()) {
            case "mm/dd/yyyy":
                datetimePattern = "MM/dd/yyyy HH:mm:ss";
                break;
            case "dd/mm/yyyy":
                datetimePattern = "dd/MM/yyyy HH:mm:ss";
                break;
            default:
                datetimePattern = "yyyy/MM/dd HH:mm:ss";
                break;
        }

        return datetimePattern;
    }


    public String getTemperatureUnit() {

        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);

        return preferenceSetting.getTemperatureUnit();
    }


    public String getTemperatureUnitDisplay() {

        // Only an exact lowercase "f" selects Fahrenheit; any other value, including null, shows
        // Celsius.
        if ("f".equals(getTemperatureUnit())) {
            return "°F"; // Fahrenheit
        } else {
            return "°C"; // Celsius
        }
    }


    public Float celsiusToFahrenheit(Float celsius) {

        if (ObjectUtil.isEmpty(celsius)) {

            return null;
        }

        double fahrenheit = celsius * 9.0 / 5.0 + 32.0;

        // Rounds half up to one decimal: 36.6 gives about 97.88, which returns as 97.9.
        return new BigDecimal(fahrenheit).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

}
