/*
 * Integer codes for battery states, starting at 1 for an unknown state.
 */
package data;

public interface BatteryStatusType {
    // Battery Status
    int Unknown = 1;
    int BatteryNormal = 2;
    int BatteryLow = 3;
    int BatteryDepleted = 4;
    int BatteryDischarging = 5;
    int BatteryFailure = 6;
}
