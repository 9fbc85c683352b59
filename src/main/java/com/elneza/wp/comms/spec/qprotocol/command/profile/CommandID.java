/*
 * Names every command the QProtocol code can refer to. Protocol classes pick from these names;
 * ProtocolDragon, for example, takes PI as its connect command and others for its data and
 * configuration lists.
 */
package com.elneza.wp.comms.spec.qprotocol.command.profile;

/**
 * Command IDs in QProtocol
 */
public enum CommandID {

    /**
     * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
     * shifts the ordinal of every later one. Lookups by text through valueOf break if a constant
     * is renamed.
     */
    PI,

    F,

    Q1,

    Q4,

    Q6,

    QP,

    QP_CASTLE,

    QF,

    QU,

    QOF,
    
    RT,

    WH,

    WH_3A3,

    WH01_3A3,

    WA,

    WA_3A3,

    WC,

    WM,

    BPS,

    BB_GET,

    BM_GET,

    BO_GET,

    SL_GET,

    CU_GET,
    
    TC_GET,

    TD_GET,

    SF_GET,

    LM_GET,

    BV_GET,

    BF_GET,

    SD_GET,
    
    BL_GET,
    
    BT_GET,
    
    Z_GET,
    
    BATS_GET,
    
    GR_GET,
    
    AR_GET,
    
    AT_GET,
    
    IP_GET,
    
    EB_GET,
    
    EF_GET,
    
    EV_GET,

    SASV07_GET,

    V_GET,
    
    LSOFF00_GET,
    
    LSOFF01_GET,
    
    LSOFF02_GET,
    
    LSON01_GET,
    
    LSON02_GET,
    
    LSARD01_GET,
    
    LSARD02_GET,
    
    LSASD01_GET,
    
    LSASD02_GET,
    
    QLSS01_GET,
    
    QLSS02_GET,

    QLSF_GET,
    
    FUNC_GET,

    BQSS_GET,

    /**
     * Unlike BQSS_GET just above it, this constant is in neither of ProtocolDragon's lists.
     */
    BQMS_GET,

    P_SET,

    Q_SET,

    P_SET_CASTLE,

    AR_SET,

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

    V_SET,

    CF_SET,

    T_SET,

    TL_SET,

    TXX_SET,

    CT_SET,

    S_SET,

    SR_SET,

    CS_SET,

    // Commands of the desktop service tool
    CON_SET,
    /**
     * From here the constants have no blank lines between them, but their order still sets their
     * ordinals as for the rest.
     */
    SON_SET,
    SOFF_SET,
    COFF_SET,
    PF_SET,
    SACL_SET,
    SAETCLR_SET,
    SAFTCRL_SET,
    CLRF_SET,
    SASU0100_SET,
    SASU0200_SET,
    SATE10_SET,
    SATE11_SET,
    SATE12_SET,
    SATE07_SET,
    SATE08_SET,
    SATE09_SET,
    SATE04_SET,
    SATE05_SET,
    SATE06_SET,
    SATE00_SET,
    SATE01_SET,
    SATE13_SET,
    SATE14_SET,
    SATE15_SET,
    SATE16_SET,
    SATE17_SET,
    SATE18_SET,
    SAFS1800750_SET,
    SAFS2000000_SET,
    SAFS2000001_SET,
    SAFS21_SET,
    SAFS22_SET,
    SATE07_GET,
    SATE08_GET,
    SATE09_GET,
    SAFS18_GET,
    SAFS19_GET,
    SAFS21_GET,
    SAFS22_GET,
    SAQL_SET,
    SAETQALL_SET,
    SAFTQALL_SET,
    SASV07D_SET,
    SASU08_SET,
    SASU101_SET,
    SASU102_SET,
    SASU103_SET,
    SASU104_SET,
    SASU105_SET,
    SASU08_GET,
    SASU10_GET,
    QXD_SET,
    QXD_GET,
    SASV19_SET,
    SASV19_GET,
    QXV_SET,
    QXG_SET,
    QXBV_SET,
    QXV6k_SET,
    QXV_GET,
    QXG_GET,
    /**
     * This is the last constant, so appending new ones after it leaves every existing ordinal
     * unchanged.
     */
    QXBV_GET
}
