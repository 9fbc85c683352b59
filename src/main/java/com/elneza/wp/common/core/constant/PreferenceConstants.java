package com.elneza.wp.common.core.constant;

/**
 * These are lowercase format names, not SimpleDateFormat patterns. As patterns, "mm" would mean
 * minutes.
 */
public interface PreferenceConstants {

    /**
     * The date format: yyyy/mm/dd
     */
    String DATE_FORMAT_YYYYMMDD = "yyyy/mm/dd";

    /**
     * The date format: dd/mm/yyyy
     */
    String DATE_FORMAT_DDMMYYYY = "dd/mm/yyyy";

    /**
     * The date format: mm/dd/yyyy
     */
    String DATE_FORMAT_MMDDYYYY = "mm/dd/yyyy";

    /**
     * The temperature format: C
     */
    String TEMPERATURE_FORMAT_C = "c";

    /**
     * The temperature format: F
     */
    String TEMPERATURE_FORMAT_F = "f";
}
