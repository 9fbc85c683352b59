/*
 * Builds debug strings only: getMes names a call by type number and code, and getGetMes reports a
 * get code with its first option.
 */
package brasanex.shut.xcp;

/**
 * Debug text naming an XCP api call: type 1 get, 2 is, 3 set, 4 control.
 */
public class XcpApiMessage {

    private XcpApiMessage() {}

    public static String getGetMes(int getCode, int option1) {
        return "get code=" + getCode + ", option1=" + option1;
    }

    public static String getMes(int type, int code) {
        String name;
        switch (type) {
            case 1: name = "get"; break;
            case 2: name = "is"; break;
            case 3: name = "set"; break;
            case 4: name = "control"; break;
            // Unknown types keep their number, e.g. type 7 with code 5 gives "type 7 code=5".
            default: name = "type " + type; break;
        }
        return name + " code=" + code;
    }
}
