/*
 * Holds the option lists the interface offers for ratings, UPS control, tests and calibration.
 * Ratings, DRYOUT, CurrentConfig, the battery lists and LanguageSet are fixed literals. The rest
 * are localized strings from GUITools.getResourceMsg, mostly added by the set methods. Static
 * blocks fill these lists once when the class initializes, and updataLanguage clears and refills
 * them. Every list is a public static, so all readers share the same list objects and see a refill
 * in place.
 */
package data;

import gui.GUITools;
import gui.language.I18nKeys;

import java.util.ArrayList;

public class UPSCommMeters implements I18nKeys {

    /**
     * Rating values 200 to 250, stored as strings in ascending order.
     */
    public static final ArrayList<String> RATINGHV = new ArrayList<>();

    static {
        RATINGHV.add("200");
        RATINGHV.add("208");
        RATINGHV.add("220");
        RATINGHV.add("230");
        RATINGHV.add("240");
        RATINGHV.add("250");
    }

    public static final ArrayList<String> RATINGLV = new ArrayList<>();

    static {
        RATINGLV.add("100");
        RATINGLV.add("110");
        RATINGLV.add("120");
        RATINGLV.add("125");
        RATINGLV.add("127");
    }

    public static final ArrayList<String> RATINGF = new ArrayList<>();

    static {
        RATINGF.add("50");
        RATINGF.add("60");
    }

    /**
     * The MetersData labels in digit order, so index n holds Dryout n; these are fixed English
     * text and updataLanguage leaves them untouched.
     */
    public static final ArrayList<String> DRYOUT = new ArrayList<>();

    static {
        DRYOUT.add(MetersData.Dryout0Str);
        DRYOUT.add(MetersData.Dryout1Str);
        DRYOUT.add(MetersData.Dryout2Str);
        DRYOUT.add(MetersData.Dryout3Str);
        DRYOUT.add(MetersData.Dryout4Str);
        DRYOUT.add(MetersData.Dryout5Str);
        DRYOUT.add(MetersData.Dryout6Str);
        DRYOUT.add(MetersData.Dryout7Str);
        DRYOUT.add(MetersData.Dryout8Str);
        DRYOUT.add(MetersData.Dryout9Str);
    }

    public static final ArrayList<String> CurrentConfig = new ArrayList<>();

    static {
        CurrentConfig.add("2");
        CurrentConfig.add("4");
        CurrentConfig.add("6");
        CurrentConfig.add("8");
    }

    public static final ArrayList<String> BATTERTBrand = new ArrayList<>();

    static {
        BATTERTBrand.add("CSB");
        BATTERTBrand.add("LEOCH");
    }

    /**
     * Cell-count choices; nothing from 11 to 15 is offered between 10 and 16.
     */
    public static final ArrayList<String> BATTERTCell = new ArrayList<>();

    static {
        BATTERTCell.add("8");
        BATTERTCell.add("9");
        BATTERTCell.add("10");
        BATTERTCell.add("16");
        BATTERTCell.add("17");
        BATTERTCell.add("18");
        BATTERTCell.add("19");
        BATTERTCell.add("20");
    }

    /**
     * Final, so it can only be cleared and refilled, never reassigned.
     */
    public static final ArrayList<String> BACKUPModel = new ArrayList<>();

    static {
        // Static blocks run in textual order, so each list already exists when its filler runs; a
        // filler touching a list declared further down would find it null and class initialization
        // would fail.
        setBackupModel();
    }

    /**
     * Not final, unlike the lists above, so another class could assign a new list; updataLanguage
     * still refills whatever object the field holds at that moment.
     */
    public static ArrayList<String> CalibrationQ = new ArrayList<>();

    static {
        setQCalirationArrayList();
    }

    /**
     * Input gets R, S and T entries, but bypass, inverter, output voltage and output current get R
     * only.
     */
    public static ArrayList<String> CalibrationQ3Phase1 = new ArrayList<>();

    static {
        setQ3Phase1CalirationArrayList();
    }

    /**
     * Input, bypass, inverter, output voltage and output current each get R, S and T entries.
     */
    public static ArrayList<String> CalibrationQ3Phase3 = new ArrayList<>();

    static {
        setQ3Phase3CalirationArrayList();
    }

    /**
     * The same items as CalibrationQ minus exitcalibrationcloserelay, so querychargerstatus sits
     * at index 10 here but at index 11 in CalibrationQ.
     */
    public static ArrayList<String> CalibrationShut = new ArrayList<>();

    static {
        setShutCalirationArrayList();
    }

    public static ArrayList<String> CalibrationShut3Phase1 = new ArrayList<>();

    static {
        setShut3Phase1CalirationArrayList();
    }

    public static ArrayList<String> CalibrationShut3Phase3 = new ArrayList<>();

    static {
        setShut3Phase3CalirationArrayList();
    }

    public static ArrayList<String> UPSControl = new ArrayList<>();

    static {
        setUPSOnOffArrayList();
    }

    /**
     * With specifictime included, canceltest sits at index 3; in notSupportTestDuration, which
     * omits specifictime, canceltest is at index 2.
     */
    public static ArrayList<String> supportTestDuration = new ArrayList<>();

    static {
        supportTestDurationArrayList();
    }

    public static ArrayList<String> notSupportTestDuration = new ArrayList<>();

    static {
        notSupportTestDurationArrayList();
    }

    /**
     * Single-entry list filled directly rather than by a set method; updataLanguage repeats the
     * same add after clearing it.
     */
    public static final ArrayList<String> UPSTestQuick = new ArrayList<>();

    static {
        UPSTestQuick.add(GUITools.getResourceMsg("jcheckbox.testquick"));

    }

    /**
     * Index 0 holds the enable text and index 1 the disable text.
     */
    public static final ArrayList<String> Enable = new ArrayList<>();

    static {
        setEnable();
    }

    /**
     * Literal names, not resource strings, so they read the same in every language and are never
     * refreshed.
     */
    public static final ArrayList<String> LanguageSet = new ArrayList<>();

    static {
        LanguageSet.add("English");
        LanguageSet.add("Chinese");
    }

    /**
     * Appends rather than replaces, so calling it again without first clearing CalibrationShut
     * doubles every entry. That is why updataLanguage clears before each call. The result has
     * eleven entries: R-phase quantities, then battery and charger voltage, the three relay items,
     * and querychargerstatus.
     */
    public static void setShutCalirationArrayList() {
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationShut.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    /**
     * Thirteen entries: CalibrationShut with input S and T inserted after input R, which shifts
     * every later index by two.
     */
    public static void setShut3Phase1CalirationArrayList() {
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationShut3Phase1.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    /**
     * Twenty-one entries; each voltage and the output current get R, S and T in that order,
     * followed by the same six tail items as CalibrationShut, ending with querychargerstatus at
     * index 20.
     */
    public static void setShut3Phase3CalirationArrayList() {
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvoltscalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvolttcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervoltscalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervolttcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvoltscalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvolttcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrentscalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrenttcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationShut3Phase3.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    /**
     * Twelve entries; exitcalibrationcloserelay comes just before querychargerstatus and is the
     * one item the Shut lists leave out.
     */
    public static void setQCalirationArrayList() {
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"));
        CalibrationQ.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    /**
     * Fourteen entries: CalibrationShut3Phase1 plus exitcalibrationcloserelay in the
     * second-to-last slot.
     */
    public static void setQ3Phase1CalirationArrayList() {
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"));
        CalibrationQ3Phase1.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    /**
     * Twenty-two entries: CalibrationShut3Phase3 plus exitcalibrationcloserelay at index 20, which
     * pushes querychargerstatus to 21.
     */
    public static void setQ3Phase3CalirationArrayList() {
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvoltrcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvoltscalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.intputvolttcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvoltrcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvoltscalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.bypassvolttcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervoltrcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervoltscalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.invertervolttcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvoltrcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvoltscalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputvolttcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrentrcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrentscalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.outputcurrenttcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.batteryvoltcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.chargervoltcalibration"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeroff"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.closerelaychargeron"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.openrelayturnoncharger"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.exitcalibrationcloserelay"));
        CalibrationQ3Phase3.add(GUITools.getResourceMsg("jcheckbox.querychargerstatus"));
    }

    public static void supportTestDurationArrayList() {
        supportTestDuration.add(GUITools.getResourceMsg("jcheckbox.testquick"));
        supportTestDuration.add(GUITools.getResourceMsg("jcheckbox.testbatterylow"));
        supportTestDuration.add(GUITools.getResourceMsg("jcheckbox.testspecifictime"));
        supportTestDuration.add(GUITools.getResourceMsg("jcheckbox.canceltest"));
    }

    public static void notSupportTestDurationArrayList() {
        notSupportTestDuration.add(GUITools.getResourceMsg("jcheckbox.testquick"));
        notSupportTestDuration.add(GUITools.getResourceMsg("jcheckbox.testbatterylow"));
        notSupportTestDuration.add(GUITools.getResourceMsg("jcheckbox.canceltest"));
    }

    /**
     * Index 0 holds the turnon text and index 1 the turnoff text.
     */
    public static void setUPSOnOffArrayList() {
        UPSControl.add(GUITools.getResourceMsg("jcheckbox.turnon"));
        UPSControl.add(GUITools.getResourceMsg("jcheckbox.turnoff"));
    }

    public static void setEnable() {
        Enable.add(GUITools.getResourceMsg("submenupanel.enable"));
        Enable.add(GUITools.getResourceMsg("submenupanel.disable"));
    }

    /**
     * Index 0 holds the longbackupmodel text and index 1 the standardmodel text.
     */
    public static void setBackupModel() {
        BACKUPModel.add(GUITools.getResourceMsg("jcheckbox.longbackupmodel"));
        BACKUPModel.add(GUITools.getResourceMsg("jcheckbox.standardmodel"));
    }

    /**
     * Rebuilds every localized list by clearing it and calling GUITools.getResourceMsg again.
     * Clearing keeps the same list objects, so a component already holding one reads the new
     * entries without rebinding. The literal lists (ratings, DRYOUT, CurrentConfig, battery lists,
     * LanguageSet) are not touched. Skipping a clear would leave old and new text side by side and
     * double that list.
     */
    public static void updataLanguage() {
        UPSControl.clear();
        setUPSOnOffArrayList();
        supportTestDuration.clear();
        supportTestDurationArrayList();
        notSupportTestDuration.clear();
        notSupportTestDurationArrayList();
        UPSTestQuick.clear();
        UPSTestQuick.add(GUITools.getResourceMsg("jcheckbox.testquick"));
        Enable.clear();
        setEnable();
        BACKUPModel.clear();
        setBackupModel();
        CalibrationQ.clear();
        setQCalirationArrayList();
        CalibrationShut.clear();
        setShutCalirationArrayList();
        CalibrationQ3Phase1.clear();
        setQ3Phase1CalirationArrayList();
        CalibrationQ3Phase3.clear();
        setQ3Phase3CalirationArrayList();
        CalibrationShut3Phase1.clear();
        setShut3Phase1CalirationArrayList();
        CalibrationShut3Phase3.clear();
        setShut3Phase3CalirationArrayList();

    }
}
