package com.elneza.wp.comms.spec.qprotocol.command.profile;

/**
 * Constants carry no fields, so a command is identified only by its name and position. Renaming
 * one changes name() and valueOf(). Inserting or reordering constants changes ordinal() and the
 * order of values(), so new constants belong at the end unless nothing depends on ordinals.
 */
public enum CommandID {

    /**
     * PI - Protocol ID = 'QPI'
     */
    PI,
    /**
     * F - Set Device Rated Value = 'QF'
     */
    F,
    /**
     * Q1 - Ask for UPS Status
     */
    Q1,

    Q4,

    Q6,

    QP,

    /**
     * This is a separate constant from QP. A switch case or equality test on QP does not match it.
     */
    QP_CASTLE,

    QF,

    QU,

    QOF,

    RT,

    /**
     * WH - Write ULA Data to UPS
     */
    WH,
    /**
     * WH_3A3 - Write ULA Data to UPS in order for OnSite
     */
    WH_3A3,
    /**
     * WH01_3A3 - More than 8KVA Online model
     */
    WH01_3A3,
    /**
     * WA-Write ADT Data to UPS
     */
    WA,
    /**
     * WA_3A3 - Write cluster Data to UPS in order for OnSite
     */
    WA_3A3,
    /**
     * WC-Write CIR Data to UPS
     */
    WC,
    /**
     * WM-Write Maintenance Data to UPS
     */
    WM,

    /**
     * BPS - Bypass Parking Status
     */
    BPS,
    /**
     * A1 - Unit Information = 'BB'
     */
    BB_GET,
    /**
     * A12 - Unit Under Maintenance = 'BM'
     */
    BM_GET,
    /**
     * A11 - Get Output On/Off Status = 'BO'
     */
    BO_GET,

    SL_GET,
    /**
     * A6 - Return the UPS Hardware Setup' Dip-Switch Setting = 'CU'
     */
    CU_GET,

    TC_GET,

    UTC_GET,

    TD_GET,

    /**
     * A5 - UPS Service Factor = 'SF'
     */
    SF_GET,
    /**
     * A9 - Loads Per Module = 'LM'
     */
    LM_GET,
    /**
     * A13 - Set UPS in Bypass = 'BV'
     */
    BV_GET,
    /**
     * A16 - Backfeed Protection Status Report = 'BF'
     */
    BF_GET,

    SD_GET,
    /**
     * A20 - To Ask UPS to Shutdown = 'BL'
     */
    BL_GET,
    /**
     * A21 - To Adjust Battery Test Cycle Duration = 'BT'
     */
    BT_GET,
    /**
     * A22 - Initiate Battery Test = 'Z'
     */
    Z_GET,
    /**
     * A25 - Enable/Disable the auto Shutdown Subsequently after the UPS
     * Shutdown when Power Failure Happens
     */
    BATS_GET,
    /**
     * A31 - Get Grid Information
     */
    GR_GET,
    /**
     * A28 - UPS Configuration Number Report
     */
    AR_GET,
    /**
     * A27 - Data Logs Count Report
     */
    AT_GET,

    IP_GET,

    EB_GET,
    /**
     * A35 - Get UPS External Files Status Report = 'EF'
     */
    EF_GET,
    /**
     * A36 - Get UPS EEPROM Controller Exchanges Report= 'EV'
     */
    EV_GET,
    /**
     * A37 - Get UPS SASV07 External Files Status Report = 'SASV07'
     */

    SASV07_GET,
    /**
     * A38 - Get UPS 9172 Br PBA Firmware Status Report = 'V'.
     */
    V_GET,
    /**
     * CG2 - Get number of SmartSlot Cards plugged in = 'LSOFF00'.
     */
    LSOFF00_GET,

    /**
     * CG2 - Get UPS SmartSlot Card Data = 'LSOFF01'.
     */
    LSOFF01_GET,

    /**
     * CG2 - Get UPS SmartSlot Card Data = 'LSOFF02'.
     */
    LSOFF02_GET,
    /**
     * Get the status and number of Loads by 0x01 command which Powered by
     * UPS
     */
    LSON01_GET,

    /**
     * Get the status and number of Loads by 0x02 command which Powered by
     * UPS
     */
    LSON02_GET,

    /**
     * Get the status and number of Loads Powered by UPS
     */
    LSARD01_GET,

    LSARD02_GET,

    LSASD01_GET,

    LSASD02_GET,

    QLSS01_GET,

    QLSS02_GET,

    QLSF_GET,

    FUNC_GET,

    /**
     * A70 - Get Battery Qualification Status
     */
    BQSS_GET,
    /**
     * A72 - Get the status and number of Loads Powered by UPS
     */
    BQMS_GET,

    /**
     * Set commands start here. A _SET constant and the _GET constant with the same prefix are
     * unrelated values, so handling one never covers the other.
     */
    P_SET,
    /**
     * P_SET_CASTLE and AR_SET share this line but are separate constants, each with its own
     * ordinal.
     */
    Q_SET, P_SET_CASTLE,AR_SET,

    AT_SET,

    EB_SET,

    LM_SET,

    TD_SET,

    SL_SET,

    BV_SET,

    BF_SET,

    SF_SET,

    EF_SET,

    EV_SET,

    GR_SET,

    IP_SET,

    FUNCE_SET,

    FUNCD_SET,

    LSASD01_SET,

    LSASD02_SET,

    LSARD01_SET,

    LSARD02_SET,
    /**
     * Q5 to enable or disable Eco Mode Q6 for EAV Mode FOR USING Crest Factor
     * Command As set command
     */
    V_SET,

    CF_SET,
    /**
     * A73-<<Returning Default Threshold>>-<sending message, can not
     * understand--setting only>.
     */
    T_SET,
    /**
     * A48-<<Number of A48 Loads to Enable Individually ( 1 ~n[n=1~8]
     * Continuous)-<<ON, OFF, SL>>.
     */
    TL_SET,

    TXX_SET,
    /**
     * A5-Call for Country Table-<<Type>>.
     */
    CT_SET,

    /**
     * C2-Select the Active Settings-Poll S=1; Rx-Default
     * "(NAK???AckF5F6<CR>"
     */
    S_SET,
    /**
     * T5-set the battery Replacement Date-YYMMDD
     */
    SR_SET,

    /**
     * T6-Live if this is setting
     */
    CS_SET,

}
