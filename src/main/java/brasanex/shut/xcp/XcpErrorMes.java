/*
 * Maps an XCP return code to a short debug phrase; 0 is success and each listed code has its own
 * text.
 */
package brasanex.shut.xcp;

/**
 * Debug text for the XCP return codes used by the shut implementation.
 */
public class XcpErrorMes {

    private XcpErrorMes() {}

    public static String getErrorMes(int rcode) {
        switch (rcode) {
            case 0: return "ok";
            case 7: return "device not opened";
            case 9: return "no reply";
            case 10: return "invalid value";
            case 16: return "set not acknowledged";
            case 25: return "item not supported";
            case 31: return "string item not supported";
            case 32: return "alarm not supported";
            case 49: return "control failed";
            case 50: return "control not supported";
            case 91: return "history data invalid";
            // Any other code keeps its number, so 12 becomes "error 12".
            default: return "error " + rcode;
        }
    }
}
