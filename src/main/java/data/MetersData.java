/*
 * Ten display labels indexed 0 to 9; UPSCommMeters.DRYOUT adds them in that order, so list index n
 * holds Dryout n.
 */
package data;

public interface MetersData {

    String Dryout0Str = "On Battery";
    String Dryout1Str = "Low Battery";
    String Dryout2Str = "Battery Fault";
    String Dryout3Str = "On Bypass";
    String Dryout4Str = "UPS OK";
    String Dryout5Str = "Load Protected";
    String Dryout6Str = "Load Powered";
    String Dryout7Str = "General Alarm";
    String Dryout8Str = "Over Load";
    String Dryout9Str = "Battery Disconnected";
}
