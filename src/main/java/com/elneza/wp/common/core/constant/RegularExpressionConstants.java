package com.elneza.wp.common.core.constant;

/**
 * Q_INTEGER and Q_FLOAT accept '-' at any position, so "1-2" matches Q_INTEGER. V_UNIT splits
 * "10.5 kW" into "10.5" and "kW".
 */
public interface RegularExpressionConstants {

    /**
     * i18n parameter placeholder, such as {0}
     */
    String I18N_PARAMATERS = "(\\s)?\\{[0-9]+\\}";

    /**
     * macAddress
     */
    String MAC_ADDRESS = "^([0-9a-fA-F]{2}(:|-)){5}[0-9a-fA-F]{2}$";

    /**
     * Q_Integer = "^[0-9\\-]+$"
     */
    String Q_INTEGER = "^[0-9\\-]+$";
    
    /**
     * q_Float
     */
    String Q_FLOAT ="^[0-9\\-]+\\.[0-9\\-]+$";
    /**
     * hex
     */
    String Q_HEX = "^[0-9a-fA-F]+$";

    /**
     * measure unit, such as '10kW' (value & unit)
     */
    String V_UNIT = "(\\d+(\\.?\\d+)?)\\s*([a-zA-Z/]+)";
}
