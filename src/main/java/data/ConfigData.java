/*
 * Fixed application constants: the version string, the product label, and which of three logo
 * codes is active.
 */
package data;

public class ConfigData {

    /**
     * APP version.
     */
    public static final String VERSION = "1.4.3";

    /**
     * Product name
     */
    public static final String PRODUCTION = "Service Tool";

    public static final int LOGO_Brasanex = 1;
    public static final int LOGO_CPQ = 2;
    public static final int LOGO_Salicru = 3;

    public static final int LOGO = LOGO_CPQ;

    /**
     * Maps LOGO to a display name; with LOGO set to LOGO_CPQ this returns "CPQ", and any code
     * outside the three cases also falls back to "CPQ".
     */
    public static String getProductName() {
        switch (ConfigData.LOGO) {
            case LOGO_Brasanex:
                return "Brasanex";
            case LOGO_CPQ:
                return "CPQ";
            case LOGO_Salicru:
                return "Salicru";
            default:
                return "CPQ";
        }
    }
}
