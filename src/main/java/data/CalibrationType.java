/*
 * Integer codes 0 to 23 for calibration targets, then relay and charger commands; R, S and T
 * suffixes mark the three phases of one quantity.
 */
package data;

public interface CalibrationType {
    //Calibration
    int InputVoltR = 0;
    int InputVoltS = 1;
    int InputVoltT = 2;
    int InverterVoltR = 3;
    int InverterVoltS = 4;
    int InverterVoltT = 5;
    int BYP_VOLTR = 6;
    int BYP_VOLTS = 7;
    int BYP_VOLTT = 8;
    int BAT_VOLT = 9;
    int BAT_VOLT_N = 10;

    int OutputVoltR = 11;
    int OutputVoltS = 12;
    int OutputVoltT = 13;

    int OutputCurrentR = 14;
    int OutputCurrentS = 15;
    int OutputCurrentT = 16;
    /**
     * Codes from 17 on name relay, exit and charger actions rather than measured quantities.
     */
    int CLOSE_ABM_RELAY = 17;
    int OPEN_ABM_RELAY = 18;
    int CLOSE_ABM_RELAY_CHARNORMAL = 19;
    int EXIT_CALIBRATION = 20;
    int QUERY_CHARGER_STATUS = 21;
    int QUERY_CHARGER_VOLT = 22;
    int Charger_VOLT = 23;
}
