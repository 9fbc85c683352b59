/*
 * Integer codes 1 to 4 for the charger's state.
 */
package data;

public interface ChargerType {
    int Charging = 1;
    int Discharging = 2;
    int Floating = 3;
    int NotCharging = 4;
}
