/*
 * Builds each screen of the UPS monitor window when asked. Every public load method follows the
 * same steps: it calls subMenuPanel.repaintPanel(), builds fresh GridBagPanel containers, fills
 * them with widgets that belong to the sub-panel objects the constructor fetched from
 * SubMenuPanel, adds the result to subMenuPanel.panel, and ends with
 * subMenuPanel.frame.validate(). The containers are new on each call, but the widgets are the same
 * long-lived objects, so their contents carry over from one visit to the next. Captions come from
 * GUITools.getResourceMsg on every load. Several screens read UPSConfigData, Tools or the
 * BattaryPack to choose which rows appear and whether buttons are disabled.
 */
package gui.panel;

import com.elneza.wp.common.core.constant.ups.data.DataTag;

import data.UPSCommMeters;
import data.UPSConfigData;

import gui.ConfigGet;
import gui.GUITools;
import gui.language.I18nKeys;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import monitor1.BattaryPack;
import monitor1.Tools;

/**
 * Load items to container
 */
public class LoadPanel implements I18nKeys {
    /**
     * Every load method writes into subMenuPanel.panel and validates subMenuPanel.frame through
     * this reference. loadLanguagePanel also writes its displayLanguage field.
     */
    SubMenuPanel subMenuPanel;   //父窗口
    /**
     * This BattaryPack is created for each LoadPanel rather than taken from subMenuPanel.
     * loadGlobalMetersPanel asks it for the nine batNExist tags and for showBatteryPack() each
     * time it builds the battery group section.
     */
    BattaryPack batteryPack = new BattaryPack();
    /**
     * These sub-panel references are filled once by the constructor. Each one owns the labels,
     * text fields, combos and buttons that a load method arranges. Some widgets appear on more
     * than one screen: bypassPanel's voltage rows are used by both the input screen and the bypass
     * screen, and the output current unit labels are used by both the output screen and the bypass
     * screen.
     */
    GlobalMetersPanel globalMetersPanel;
    UPSinfoPanel upsInfoPanel;
    InputMetersPanel inputMetersPanel;
    OutputMetersPanel outputMetersPanel;
    BypassPanel bypassPanel;
    SetMetersPanel setMetersPanel;
    SetControlPanel setControlPanel;
    SetAdvanceMetersPanel setAdvanceMetersPanel;
    EventLogPanel eventLogPanel;
    LanguagePanel languagePanel;
    /**
     * Only loadAutoSeachPanel reads this field.
     */
    AutoSearchPanel autoSeachPanel;

    /**
     * 构造函数
     */
    public LoadPanel(SubMenuPanel subMenuPanel) {
        // The constructor reads all eleven sub-panel references here, once, so subMenuPanel must
        // already have created them. If a getter returns null, the matching load method throws a
        // NullPointerException at its first widget access. Because the fields keep the references
        // taken here, a later change to what a getter returns is not seen by this instance.
        this.subMenuPanel = subMenuPanel;
        setMetersPanel = subMenuPanel.getMetersPanel();
        setControlPanel = subMenuPanel.getControlPanel();
        setAdvanceMetersPanel = subMenuPanel.getAdvanceMetersPanel();
        upsInfoPanel = subMenuPanel.getUPSinfoPanel();
        inputMetersPanel = subMenuPanel.getInputMetersPanel();
        outputMetersPanel = subMenuPanel.getOutputMetersPanel();
        bypassPanel = subMenuPanel.getBypassPanel();
        eventLogPanel = subMenuPanel.getEventLogPanel();
        languagePanel = subMenuPanel.getLanguagePanel();
        globalMetersPanel = subMenuPanel.getGlobalMetersPanel();
        autoSeachPanel = subMenuPanel.getAutoSearchPanel();
    }

//加载searchPanel
    /**
     * 在panel上显示文字
     */
    public void loadSearchPanel(String deviceInfo) {
        // Unlike the other screens, this one creates its text area on every call instead of taking
        // it from a sub-panel. Nothing typed into it or set on it survives the next rebuild.
        subMenuPanel.repaintPanel();

        // The white background matches the white text area, so the whole centre region looks like
        // one surface.
        GridBagPanel panel = new GridBagPanel();
        panel.setBackground(Color.white);

        JTextArea jTextAreaSearchInfo = new JTextArea();
        jTextAreaSearchInfo.setBackground(Color.WHITE);
        // deviceInfo is shown exactly as passed. Newline characters in it start new lines in the
        // area, because JTextArea renders them that way.
        jTextAreaSearchInfo.setText(deviceInfo);
        // The 20-point font makes this the largest text built in this class. The search option
        // labels use 16 points and the receive area uses 12 points.
        jTextAreaSearchInfo.setFont(new Font("Serif", Font.PLAIN, 20));   //设置字体
        jTextAreaSearchInfo.setForeground(Color.red);    //红色
        panel.addObjectNewRow(jTextAreaSearchInfo);

        // A new BorderLayout is installed on each call before the content is added. This screen
        // uses CENTER, so the text area fills all the remaining space. Most other screens anchor
        // their content to NORTH.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panel, BorderLayout.CENTER);
        // validate() lays out the frame again after the container's children have changed. Without
        // it, the new panel may not appear until some later layout pass.
        subMenuPanel.frame.validate();
    }

    /**
     * 加载搜索面板
     */
    public void loadAutoSeachPanel() {
        // Lays out three search choices: search all, search one serial port picked from
        // jcomboxSerial, and search USB. Each choice has its own confirm button, and all three
        // buttons get the same caption key.
        subMenuPanel.repaintPanel();
        GridBagPanel panel = new GridBagPanel();
        // The title border goes on the one panel that holds all three rows, so the three choices
        // share one frame.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.autosearch"), panel);
        // initJcomboxSerial is called before the combo is added and before the frame is validated,
        // so whatever it does to jcomboxSerial is already done when the combo first appears.
        autoSeachPanel.initJcomboxSerial();

        // The fonts are created again and assigned to the three labels on every load, so they end
        // up at 16-point Serif each time, whatever font they had before.
        autoSeachPanel.jlabelSearchAll.setText(GUITools.getResourceMsg("searchall"));
        autoSeachPanel.jlabelSearchAll.setFont(new Font("Serif", Font.PLAIN, 16));   //设置字体
        autoSeachPanel.jlabelSearchOneSerial.setText(GUITools.getResourceMsg("searchone"));
        autoSeachPanel.jlabelSearchOneSerial.setFont(new Font("Serif", Font.PLAIN, 16));   //设置字体
        autoSeachPanel.jlabelSearchUSB.setText(GUITools.getResourceMsg("searchusb"));
        autoSeachPanel.jlabelSearchUSB.setFont(new Font("Serif", Font.PLAIN, 16));
        // The three buttons share the submenupanel.confirm caption. Only their position on the
        // screen tells them apart.
        autoSeachPanel.btSearchAll.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        autoSeachPanel.btSearchOneSerial.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        autoSeachPanel.btSearchUSB.setText(GUITools.getResourceMsg("submenupanel.confirm"));

        // Each group starts with addObjectNewRow and continues with addObject. The serial group
        // adds three widgets (label, combo, button); the all and USB groups add two each.
        panel.addObjectNewRow(autoSeachPanel.jlabelSearchAll);
        panel.addObject(autoSeachPanel.btSearchAll);
        panel.addObjectNewRow(autoSeachPanel.jlabelSearchOneSerial);
        // The serial-port combo sits between its label and its button, so the user can choose a
        // port before confirming.
        panel.addObject(autoSeachPanel.jcomboxSerial);
        panel.addObject(autoSeachPanel.btSearchOneSerial);
        panel.addObjectNewRow(autoSeachPanel.jlabelSearchUSB);
        panel.addObject(autoSeachPanel.btSearchUSB);

        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panel, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * 加载UPSinfoPanel
     */
    public void loadUPSinfoPanel() {
        // Builds two titled groups, product information and rating information. Both go into one
        // outer panel: the product group is added first with addObjectNewRow, then the rating
        // group with addObject.
        subMenuPanel.repaintPanel();
        GridBagPanel panelProduct, panelRating, panel;

//productInfo部分
        panelProduct = new GridBagPanel();
        // Each product row is a caption label followed by a value field. Only the captions are set
        // here; the field contents come from elsewhere.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.productinfo"), panelProduct);
        upsInfoPanel.jlabelSerialNumber.setText(GUITools.getResourceMsg("submenupanel.serialnumber"));
        upsInfoPanel.jlabelModelName.setText(GUITools.getResourceMsg("submenupanel.modelname"));
        upsInfoPanel.jlabelFWVersion.setText(GUITools.getResourceMsg("submenupanel.firmwareversion"));
        upsInfoPanel.jlabelConnectType.setText(GUITools.getResourceMsg("submenupanel.connecttype"));
        // jlabelSerialNumber is also placed by loadSetMetersPanel. A Swing component can have only
        // one parent, so whichever of the two screens is built last holds this label.
        panelProduct.addObjectNewRow(upsInfoPanel.jlabelSerialNumber);
        panelProduct.addObject(upsInfoPanel.jtextFieldSerialNumber);
        panelProduct.addObjectNewRow(upsInfoPanel.jlabelModelName);
        panelProduct.addObject(upsInfoPanel.jtextModelName);
        panelProduct.addObjectNewRow(upsInfoPanel.jlabelFWVersion);
        panelProduct.addObject(upsInfoPanel.jtextFWVersion);
        panelProduct.addObjectNewRow(upsInfoPanel.jlabelConnectType);
        // jtextConnectType is reached through the class UPSinfoPanel, not through the instance, so
        // it is a static field shared by every UPSinfoPanel object.
        panelProduct.addObject(UPSinfoPanel.jtextConnectType);

//RatingInfo部分
        panelRating = new GridBagPanel();
        // Each rating row has three cells: caption, value field and unit label.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.ratinginfo"), panelRating);
        upsInfoPanel.jlabelOutputWRate.setText(GUITools.getResourceMsg("submenupanel.nominaloutputw"));
        panelRating.addObjectNewRow(upsInfoPanel.jlabelOutputWRate);
        panelRating.addObject(upsInfoPanel.jtextOutputWRate);
        // The W and VA unit labels are taken from outputMetersPanel, while the frequency and
        // voltage units use upsInfoPanel's own labels. Adding jlabelWUnit and jlabelVAUnit here
        // takes them out of any container they were in before.
        panelRating.addObject(outputMetersPanel.jlabelWUnit);
        upsInfoPanel.jlabelOutputVARate.setText(GUITools.getResourceMsg("submenupanel.nominaloutputva"));
        panelRating.addObjectNewRow(upsInfoPanel.jlabelOutputVARate);
        panelRating.addObject(upsInfoPanel.jtextOutputVARate);
        panelRating.addObject(outputMetersPanel.jlabelVAUnit);
        upsInfoPanel.jlabelOutputFreqRate.setText(GUITools.getResourceMsg("submenupanel.nominaloutputfreq"));
        panelRating.addObjectNewRow(upsInfoPanel.jlabelOutputFreqRate);
        panelRating.addObject(upsInfoPanel.jtextOutputFreqRate);
        // The frequency and voltage unit labels belong to upsInfoPanel, so this screen is the only
        // place that positions them.
        panelRating.addObject(upsInfoPanel.jlabelFreqUnit);
        upsInfoPanel.jlabelOutputVoltRate.setText(GUITools.getResourceMsg("submenupanel.nominaloutputvolt"));
        panelRating.addObjectNewRow(upsInfoPanel.jlabelOutputVoltRate);
        panelRating.addObject(upsInfoPanel.jtextOutputVoltRate);
        panelRating.addObject(upsInfoPanel.jlabelVoltUnit);

        // The outer panel gets no title border of its own; only its two children carry titles.
        panel = new GridBagPanel();
        panel.addObjectNewRow(panelProduct);
        panel.addObject(panelRating);

        // Anchoring at NORTH gives the content its preferred height at the top of the window,
        // stretched only across the width.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panel, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * Load GlobalMeters
     */
    public void loadGlobalMetersPanel() {
        // Builds three parts: general status rows, battery meter rows, and, when the pack reports
        // it should be shown, a battery group section listing up to nine groups.
        subMenuPanel.repaintPanel();
        GridBagPanel panel = new GridBagPanel();

        // The general status group gets its title border first. Its rows are then added in this
        // order: work mode, charger, temperature, DC bus, phase, input source.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.globalmeters"), panel);

        // Each caption is set just before its row is added, except for the DC bus row. That label
        // gets its text later, in the battery block. This still works because it is the same label
        // object already placed here, and its text changes before the frame is validated.
        globalMetersPanel.jlabelWorkMode.setText(GUITools.getResourceMsg("submenupanel.workmode"));
        panel.addObjectNewRow(globalMetersPanel.jlabelWorkMode);
        panel.addObject(globalMetersPanel.jtextWorkMode);

        globalMetersPanel.jlabelChargerStatus.setText(GUITools.getResourceMsg("submenupanel.chargerstatus"));
        panel.addObjectNewRow(globalMetersPanel.jlabelChargerStatus);
        panel.addObject(globalMetersPanel.jtextChargerStatus);

        globalMetersPanel.jlabelUPStemp.setText(GUITools.getResourceMsg("submenupanel.upstemperature"));
        // The temperature unit comes from a resource key rather than a fixed symbol, so it follows
        // the resource text like the other captions.
        globalMetersPanel.jlableTempUnit.setText(GUITools.getResourceMsg("submenupanel.temperatureUnit"));
        panel.addObjectNewRow(globalMetersPanel.jlabelUPStemp);
        panel.addObject(globalMetersPanel.jtextUPStemp);
        panel.addObject(globalMetersPanel.jlableTempUnit);

        // The DC bus row uses jlabelVoltUnitS and the battery voltage row uses jlabelVoltUnitR.
        // Using two separate unit labels lets both rows show a unit at the same time, since one
        // label can sit in only one container.
        panel.addObjectNewRow(globalMetersPanel.jlabelDCBUSVoltPN);
        panel.addObject(globalMetersPanel.jtextDCBUSVoltPN);
        panel.addObject(globalMetersPanel.jlabelVoltUnitS);

        globalMetersPanel.jlabelPhase.setText(GUITools.getResourceMsg("submenupanel.phasenumber"));
        panel.addObjectNewRow(globalMetersPanel.jlabelPhase);
        panel.addObject(globalMetersPanel.jtextPhase);

        globalMetersPanel.jlabelInputSource.setText(GUITools.getResourceMsg("submenupanel.inputsource"));
        panel.addObjectNewRow(globalMetersPanel.jlabelInputSource);
        panel.addObject(globalMetersPanel.jtextInputSource);

//battery meter
        GridBagPanel panelBattery = new GridBagPanel();
        // The battery meter group gets its own title border and sits next to the status group in
        // panelAll.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.batterymeter"), panelBattery);

        // All six battery captions are set together here, including the DC bus caption for the row
        // placed earlier in the status group.
        globalMetersPanel.jlabelBatteryVoltPN.setText(GUITools.getResourceMsg("submenupanel.pnbatteryvolt"));
        globalMetersPanel.jlabelDCBUSVoltPN.setText(GUITools.getResourceMsg("submenupanel.pndcbusyvolt"));
        globalMetersPanel.jlabelBatteryNumber.setText(GUITools.getResourceMsg("submenupanel.externalbatterynum"));
        globalMetersPanel.jlabelBatteryCapacity.setText(GUITools.getResourceMsg("submenupanel.batterycapacity"));
        globalMetersPanel.jlabelBatteryRemaintime.setText(GUITools.getResourceMsg("submenupanel.remainingtime"));
        globalMetersPanel.jlabelBatteryStatus.setText(GUITools.getResourceMsg("submenupanel.batterystatus"));

        // The battery voltage and capacity rows end with a unit label. The battery count and
        // remaining time rows do not.
        panelBattery.addObjectNewRow(globalMetersPanel.jlabelBatteryVoltPN);
        panelBattery.addObject(globalMetersPanel.jtextBatteryVoltPN);
        panelBattery.addObject(globalMetersPanel.jlabelVoltUnitR);
        panelBattery.addObjectNewRow(globalMetersPanel.jlabelBatteryNumber);
        panelBattery.addObject(globalMetersPanel.jtextBatteryNumber);

        // Capacity uses the dedicated jlabelBatteryCapacityUnit.
        panelBattery.addObjectNewRow(globalMetersPanel.jlabelBatteryCapacity);
        panelBattery.addObject(globalMetersPanel.jtextBatteryCapacity);
        panelBattery.addObject(globalMetersPanel.jlabelBatteryCapacityUnit);
        // Remaining time has only a caption and a value field, so this row has two cells, not
        // three.
        panelBattery.addObjectNewRow(globalMetersPanel.jlabelBatteryRemaintime);
        panelBattery.addObject(globalMetersPanel.jtextBatteryRemaintime);
        //battery group

        GridBagPanel panelBatteryGroup = new GridBagPanel();

        // Each of the nine blocks adds three rows (name, status, health) only when
        // BattaryPack.getTag returns true for that group's DataTag name. For example, with groups
        // 1 and 3 present the section holds six rows in group order, and absent groups leave no
        // gap. All groups use the same three caption keys; each group has its own widgets for the
        // values.
        if (batteryPack.getTag(DataTag.bat1Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName1.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus1.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth1.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName1);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName1);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus1);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus1);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth1);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth1);
        }
        // Each tag is checked on its own. Group 2 can appear even when group 1 is absent, in which
        // case its rows become the first ones in the section.
        if (batteryPack.getTag(DataTag.bat2Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName2.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus2.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth2.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName2);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName2);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus2);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus2);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth2);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth2);
        }
        if (batteryPack.getTag(DataTag.bat3Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName3.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus3.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth3.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName3);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName3);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus3);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus3);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth3);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth3);
        }
        // The groups follow the same pattern. Only the DataTag constant and the numbered widget
        // suffix change from block to block.
        if (batteryPack.getTag(DataTag.bat4Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName4.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus4.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth4.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName4);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName4);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus4);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus4);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth4);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth4);
        }
        if (batteryPack.getTag(DataTag.bat5Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName5.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus5.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth5.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName5);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName5);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus5);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus5);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth5);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth5);
        }
        if (batteryPack.getTag(DataTag.bat6Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName6.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus6.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth6.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName6);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName6);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus6);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus6);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth6);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth6);
        }
        if (batteryPack.getTag(DataTag.bat7Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName7.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus7.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth7.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName7);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName7);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus7);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus7);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth7);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth7);
        }
        if (batteryPack.getTag(DataTag.bat8Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName8.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus8.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth8.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName8);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName8);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus8);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus8);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth8);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth8);
        }
        // The checks stop at bat9Exist, so the section holds at most 27 rows (nine groups of
        // three).
        if (batteryPack.getTag(DataTag.bat9Exist.name())) {
            globalMetersPanel.jlabelBatteryGroupName9.setText(GUITools.getResourceMsg("submenupanel.batterygroupname"));
            globalMetersPanel.jlabelBatteryGroupStatus9.setText(GUITools.getResourceMsg("submenupanel.batterygroupstatus"));
            globalMetersPanel.jlabelBatteryGroupHealth9.setText(GUITools.getResourceMsg("submenupanel.batterygrouphealth"));
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupName9);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupName9);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupStatus9);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupStatus9);
            panelBatteryGroup.addObjectNewRow(globalMetersPanel.jlabelBatteryGroupHealth9);
            panelBatteryGroup.addObject(globalMetersPanel.jtextBatteryGroupHealth9);
        }

//自组合的panel
        GridBagPanel panelAll = new GridBagPanel();
        //将左右两部分加入到最终panel
        panelAll.addObjectNewRow(panel);
        // The battery meter group is added to the first row of panelAll, after the status group.
        panelAll.addObject(panelBattery);
        //将battery部分加入到总panel
        if (batteryPack.showBatteryPack()) {
            // The group section is added only when showBatteryPack() is true. It is wrapped by
            // GUITools.createScrollPane with its own title. When the flag is false, the group rows
            // are still built and captioned above but are never shown.
            panelAll.addObjectNewRow(GUITools.createScrollPane(panelBatteryGroup, GUITools.getResourceMsg("titleborder.batterygroup")));
        }
        // The layout is reset and everything is anchored at NORTH, the same way as on the other
        // meter screens.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelAll, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * Load InputMeters
     */
    public void loadInputMetersPanel() {
        // Builds the input voltage group (phases R, S and T) and the input frequency group.
        // Matching bypass voltage and frequency groups are added only when the input source equals
        // "2".
        subMenuPanel.repaintPanel();
        GridBagPanel panelInputVolt = new GridBagPanel();
        GridBagPanel panelInputFrequency = new GridBagPanel();
        // Both bypass panels are built and filled on every call, even when they are skipped below.
        // Their labels therefore get fresh captions either way.
        GridBagPanel panelBypassVolt = new GridBagPanel();
        GridBagPanel panelBypassFrequency = new GridBagPanel();

        GridBagPanel panelFinal = new GridBagPanel();
//Input volt inputVolt
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.inputvolt"), panelInputVolt);
        // Each phase row is caption, value field and that phase's own unit label, so the three
        // rows never compete for one unit label.
        inputMetersPanel.jlabelInputVoltR.setText(GUITools.getResourceMsg("submenupanel.inputvoltr"));
        panelInputVolt.addObjectNewRow(inputMetersPanel.jlabelInputVoltR);
        panelInputVolt.addObject(inputMetersPanel.jtextInputVoltR);
        panelInputVolt.addObject(inputMetersPanel.jlabelVoltUnitR);
        inputMetersPanel.jlabelInputVoltS.setText(GUITools.getResourceMsg("submenupanel.inputvolts"));
        panelInputVolt.addObjectNewRow(inputMetersPanel.jlabelInputVoltS);
        panelInputVolt.addObject(inputMetersPanel.jtextInputVoltS);
        panelInputVolt.addObject(inputMetersPanel.jlabelVoltUnitS);
        inputMetersPanel.jlabelInputVoltT.setText(GUITools.getResourceMsg("submenupanel.inputvoltt"));
        panelInputVolt.addObjectNewRow(inputMetersPanel.jlabelInputVoltT);
        panelInputVolt.addObject(inputMetersPanel.jtextInputVoltT);
        panelInputVolt.addObject(inputMetersPanel.jlabelVoltUnitT);
//frequency
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.inputfreq"), panelInputFrequency);
        inputMetersPanel.jlabelInputFreq.setText(GUITools.getResourceMsg("submenupanel.inputfreq"));
        panelInputFrequency.addObjectNewRow(inputMetersPanel.jlabelInputFreq);
        panelInputFrequency.addObject(inputMetersPanel.jtextInputFreq);
        panelInputFrequency.addObject(inputMetersPanel.jlabelInputFreqUnit);
//bypass volt
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypassvoltage"), panelBypassVolt);
        // These bypassPanel widgets are the same objects that loadBypassPanel places. Whichever
        // screen is built last holds them, because a Swing component has only one parent.
        bypassPanel.jlabelBypassVoltR.setText(GUITools.getResourceMsg("submenupanel.bypassvoltr"));
        panelBypassVolt.addObjectNewRow(bypassPanel.jlabelBypassVoltR);
        panelBypassVolt.addObject(bypassPanel.jtextBypassVoltR);
        panelBypassVolt.addObject(bypassPanel.jlabelVoltBypassUnitR);
        bypassPanel.jlabelBypassVoltS.setText(GUITools.getResourceMsg("submenupanel.bypassvolts"));
        panelBypassVolt.addObjectNewRow(bypassPanel.jlabelBypassVoltS);
        panelBypassVolt.addObject(bypassPanel.jtextBypassVoltS);
        panelBypassVolt.addObject(bypassPanel.jlabelVoltBypassUnitS);
        bypassPanel.jlabelBypassVoltT.setText(GUITools.getResourceMsg("submenupanel.bypassvoltt"));
        panelBypassVolt.addObjectNewRow(bypassPanel.jlabelBypassVoltT);
        panelBypassVolt.addObject(bypassPanel.jtextBypassVoltT);
        panelBypassVolt.addObject(bypassPanel.jlabelVoltBypassUnitT);
//bypass Frequency
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypassfreq"), panelBypassFrequency);
        // The bypass frequency row uses bypassPanel's own jlabelFreqUnit, separate from the input
        // frequency unit.
        bypassPanel.jlabelBypassFreq.setText(GUITools.getResourceMsg("submenupanel.bypassfreq"));
        panelBypassFrequency.addObjectNewRow(bypassPanel.jlabelBypassFreq);
        panelBypassFrequency.addObject(bypassPanel.jtextBypassFreq);
        panelBypassFrequency.addObject(bypassPanel.jlabelFreqUnit);

        // panelFinal pairs the groups by row: input voltage with input frequency, then bypass
        // voltage with bypass frequency.
        panelFinal.addObjectNewRow(panelInputVolt);
        panelFinal.addObject(panelInputFrequency);
        // The null check runs first, so a missing input source skips the bypass row instead of
        // throwing. For example, "1" or null gives two groups and "2" gives four. The comparison
        // is on the exact string, so " 2" does not match.
        if (UPSConfigData.getInputSource() != null && UPSConfigData.getInputSource().equals("2")) {  //双输入机型才加入旁路
            panelFinal.addObjectNewRow(panelBypassVolt);
            panelFinal.addObject(panelBypassFrequency);
        }
        // The layout is reset on each call, so this screen does not depend on the layout left by
        // the previous one.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelFinal, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * Load outputmeters
     */
    public void loadOutputMetersPanel() {
        //Before re-create panels, call repaintPanel function to clean existed results first
        subMenuPanel.repaintPanel();
        //Create panels and sub panels
        GridBagPanel panelOutputVoltage = new GridBagPanel();
        // Six titled groups are built: voltage, current, active power (W), apparent power (VA),
        // load and frequency. The first five each have R, S and T phase rows with one unit label
        // per phase.
        GridBagPanel panelOutputCurrent = new GridBagPanel();
        GridBagPanel panelOutputW = new GridBagPanel();
        GridBagPanel panelOutputVA = new GridBagPanel();
        GridBagPanel panelOutputLoad = new GridBagPanel();
        GridBagPanel panelOutputFrequency = new GridBagPanel();
        GridBagPanel panelFinal = new GridBagPanel();

//outputVolt
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputvolt"), panelOutputVoltage);
        // Each phase row follows the same order: caption, value field, unit label.
        outputMetersPanel.jlabelOutputVoltR.setText(GUITools.getResourceMsg("submenupanel.outputvoltr"));
        panelOutputVoltage.addObjectNewRow(outputMetersPanel.jlabelOutputVoltR);
        panelOutputVoltage.addObject(outputMetersPanel.jtextOutputVoltR);
        panelOutputVoltage.addObject(outputMetersPanel.jlabelVoltUnitR);
        outputMetersPanel.jlabelOutputVoltS.setText(GUITools.getResourceMsg("submenupanel.outputvolts"));
        panelOutputVoltage.addObjectNewRow(outputMetersPanel.jlabelOutputVoltS);
        panelOutputVoltage.addObject(outputMetersPanel.jtextOutputVoltS);
        panelOutputVoltage.addObject(outputMetersPanel.jlabelVoltUnitS);
        outputMetersPanel.jlabelOutputVoltT.setText(GUITools.getResourceMsg("submenupanel.outputvoltt"));
        panelOutputVoltage.addObjectNewRow(outputMetersPanel.jlabelOutputVoltT);
        panelOutputVoltage.addObject(outputMetersPanel.jtextOutputVoltT);
        panelOutputVoltage.addObject(outputMetersPanel.jlabelVoltUnitT);
//outputCurrent
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputcurrent"), panelOutputCurrent);
        // The per-phase current unit labels jlabelCurrentUnitR, S and T are also used by
        // loadBypassPanel, so building either screen moves them out of the other's container.
        outputMetersPanel.jlabelOutputCurrentR.setText(GUITools.getResourceMsg("submenupanel.outputcurrentr"));
        panelOutputCurrent.addObjectNewRow(outputMetersPanel.jlabelOutputCurrentR);
        panelOutputCurrent.addObject(outputMetersPanel.jtextOutputCurrentR);
        panelOutputCurrent.addObject(outputMetersPanel.jlabelCurrentUnitR);
        outputMetersPanel.jlabelOutputCurrentS.setText(GUITools.getResourceMsg("submenupanel.outputcurrents"));
        panelOutputCurrent.addObjectNewRow(outputMetersPanel.jlabelOutputCurrentS);
        panelOutputCurrent.addObject(outputMetersPanel.jtextOutputCurrentS);
        panelOutputCurrent.addObject(outputMetersPanel.jlabelCurrentUnitS);
        outputMetersPanel.jlabelOutputCurrentT.setText(GUITools.getResourceMsg("submenupanel.outputcurrentt"));
        panelOutputCurrent.addObjectNewRow(outputMetersPanel.jlabelOutputCurrentT);
        panelOutputCurrent.addObject(outputMetersPanel.jtextOutputCurrentT);
        panelOutputCurrent.addObject(outputMetersPanel.jlabelCurrentUnitT);
//outputW
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputw"), panelOutputW);
        // The W unit labels here are the per-phase ones (jlabelWUnitR, S and T), not the single
        // jlabelWUnit used on the UPS info screen.
        outputMetersPanel.jlabelOutputWR.setText(GUITools.getResourceMsg("submenupanel.outputwattr"));
        panelOutputW.addObjectNewRow(outputMetersPanel.jlabelOutputWR);
        panelOutputW.addObject(outputMetersPanel.jtextOutputWR);
        panelOutputW.addObject(outputMetersPanel.jlabelWUnitR);
        outputMetersPanel.jlabelOutputWS.setText(GUITools.getResourceMsg("submenupanel.outputwatts"));
        panelOutputW.addObjectNewRow(outputMetersPanel.jlabelOutputWS);
        panelOutputW.addObject(outputMetersPanel.jtextOutputWS);
        panelOutputW.addObject(outputMetersPanel.jlabelWUnitS);
        outputMetersPanel.jlabelOutputWT.setText(GUITools.getResourceMsg("submenupanel.outputwattt"));
        panelOutputW.addObjectNewRow(outputMetersPanel.jlabelOutputWT);
        panelOutputW.addObject(outputMetersPanel.jtextOutputWT);
        panelOutputW.addObject(outputMetersPanel.jlabelWUnitT);
//outputVA
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputva"), panelOutputVA);
        outputMetersPanel.jlabelOutputVAR.setText(GUITools.getResourceMsg("submenupanel.outputvar"));
        panelOutputVA.addObjectNewRow(outputMetersPanel.jlabelOutputVAR);
        panelOutputVA.addObject(outputMetersPanel.jtextOutputVAR);
        panelOutputVA.addObject(outputMetersPanel.jlabelVAUnitR);
        outputMetersPanel.jlabelOutputVAS.setText(GUITools.getResourceMsg("submenupanel.outputvas"));
        panelOutputVA.addObjectNewRow(outputMetersPanel.jlabelOutputVAS);
        panelOutputVA.addObject(outputMetersPanel.jtextOutputVAS);
        panelOutputVA.addObject(outputMetersPanel.jlabelVAUnitS);
        outputMetersPanel.jlabelOutputVAT.setText(GUITools.getResourceMsg("submenupanel.outputvat"));
        panelOutputVA.addObjectNewRow(outputMetersPanel.jlabelOutputVAT);
        panelOutputVA.addObject(outputMetersPanel.jtextOutputVAT);
        panelOutputVA.addObject(outputMetersPanel.jlabelVAUnitT);
//outputLoad
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputload"), panelOutputLoad);
        outputMetersPanel.jlabelOutputLoadR.setText(GUITools.getResourceMsg("submenupanel.outputloadr"));
        panelOutputLoad.addObjectNewRow(outputMetersPanel.jlabelOutputLoadR);
        panelOutputLoad.addObject(outputMetersPanel.jtextOutputLoadR);
        panelOutputLoad.addObject(outputMetersPanel.jlabelLoadUnitR);
        outputMetersPanel.jlabelOutputLoadS.setText(GUITools.getResourceMsg("submenupanel.outputloads"));
        panelOutputLoad.addObjectNewRow(outputMetersPanel.jlabelOutputLoadS);
        panelOutputLoad.addObject(outputMetersPanel.jtextOutputLoadS);
        panelOutputLoad.addObject(outputMetersPanel.jlabelLoadUnitS);
        outputMetersPanel.jlabelOutputLoadT.setText(GUITools.getResourceMsg("submenupanel.outputloadt"));
        panelOutputLoad.addObjectNewRow(outputMetersPanel.jlabelOutputLoadT);
        panelOutputLoad.addObject(outputMetersPanel.jtextOutputLoadT);
        panelOutputLoad.addObject(outputMetersPanel.jlabelLoadUnitT);
//OutputFrequency
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.outputfreq"), panelOutputFrequency);
        // Frequency has a single row with no phase split.
        outputMetersPanel.jlabelOutputFreq.setText(GUITools.getResourceMsg("submenupanel.outputfreq"));
        panelOutputFrequency.addObjectNewRow(outputMetersPanel.jlabelOutputFreq);
        panelOutputFrequency.addObject(outputMetersPanel.jtextOutputFreq);
        panelOutputFrequency.addObject(outputMetersPanel.jlabelFreqUnit);

        // The groups are added two per row in a fixed order, giving three rows: voltage and
        // current, W and VA, load and frequency.
        panelFinal.addObjectNewRow(panelOutputVoltage);
        panelFinal.addObject(panelOutputCurrent);
        panelFinal.addObjectNewRow(panelOutputW);
        panelFinal.addObject(panelOutputVA);
        panelFinal.addObjectNewRow(panelOutputLoad);
        panelFinal.addObject(panelOutputFrequency);
        // The result is anchored at NORTH like the input screen, so the grid keeps its preferred
        // height.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelFinal, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * Load loadBypassPanel
     */
    public void loadBypassPanel() {
        // Shows bypass voltage, current and frequency. Unlike loadInputMetersPanel, this method
        // does not check the input source, so the bypass groups appear whatever UPSConfigData
        // reports.
        subMenuPanel.repaintPanel();

        // Three titled groups and one outer panel are created fresh on every call.
        GridBagPanel panelVoltage = new GridBagPanel();
        GridBagPanel panelCurrent = new GridBagPanel();
        GridBagPanel panelFrequency = new GridBagPanel();
        GridBagPanel panelFinal = new GridBagPanel();
//bypass Volt
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypassvoltage"), panelVoltage);
        bypassPanel.jlabelBypassVoltR.setText(GUITools.getResourceMsg("submenupanel.bypassvoltr"));
        panelVoltage.addObjectNewRow(bypassPanel.jlabelBypassVoltR);
        panelVoltage.addObject(bypassPanel.jtextBypassVoltR);
        panelVoltage.addObject(bypassPanel.jlabelVoltBypassUnitR);
        bypassPanel.jlabelBypassVoltS.setText(GUITools.getResourceMsg("submenupanel.bypassvolts"));
        panelVoltage.addObjectNewRow(bypassPanel.jlabelBypassVoltS);
        panelVoltage.addObject(bypassPanel.jtextBypassVoltS);
        panelVoltage.addObject(bypassPanel.jlabelVoltBypassUnitS);
        bypassPanel.jlabelBypassVoltT.setText(GUITools.getResourceMsg("submenupanel.bypassvoltt"));
        panelVoltage.addObjectNewRow(bypassPanel.jlabelBypassVoltT);
        panelVoltage.addObject(bypassPanel.jtextBypassVoltT);
        panelVoltage.addObject(bypassPanel.jlabelVoltBypassUnitT);
//bypass Current
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypasscurrent"), panelCurrent);
        bypassPanel.jlabelBypassCurrentR.setText(GUITools.getResourceMsg("submenupanel.bypasscurrentr"));
        panelCurrent.addObjectNewRow(bypassPanel.jlabelBypassCurrentR);
        panelCurrent.addObject(bypassPanel.jtextBypassCurrentR);
        // The bypass current rows use the output screen's current unit labels, because bypassPanel
        // has no current unit labels of its own in the code shown.
        panelCurrent.addObject(outputMetersPanel.jlabelCurrentUnitR);
        bypassPanel.jlabelBypassCurrentS.setText(GUITools.getResourceMsg("submenupanel.bypasscurrents"));
        panelCurrent.addObjectNewRow(bypassPanel.jlabelBypassCurrentS);
        panelCurrent.addObject(bypassPanel.jtextBypassCurrentS);
        panelCurrent.addObject(outputMetersPanel.jlabelCurrentUnitS);
        bypassPanel.jlabelBypassCurrentT.setText(GUITools.getResourceMsg("submenupanel.bypasscurrentt"));
        panelCurrent.addObjectNewRow(bypassPanel.jlabelBypassCurrentT);
        panelCurrent.addObject(bypassPanel.jtextBypassCurrentT);
        panelCurrent.addObject(outputMetersPanel.jlabelCurrentUnitT);
//bypass Frequency
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypassfreq"), panelFrequency);
        bypassPanel.jlabelBypassFreq.setText(GUITools.getResourceMsg("submenupanel.bypassfreq"));
        panelFrequency.addObjectNewRow(bypassPanel.jlabelBypassFreq);
        panelFrequency.addObject(bypassPanel.jtextBypassFreq);
        panelFrequency.addObject(bypassPanel.jlabelFreqUnit);

        // Voltage and current share the first row, and frequency sits alone in the second.
        panelFinal.addObjectNewRow(panelVoltage);
        panelFinal.addObject(panelCurrent);
        panelFinal.addObjectNewRow(panelFrequency);
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelFinal, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

//加载setMeters
    /**
     * Load set meters
     */
    public void loadSetMetersPanel(boolean updateDataOrNot) {
        // Builds the settings screen: a refresh prompt, a left group of value settings with reset
        // buttons, a right group of yes/no options with confirm buttons, a calibration group and a
        // load-segment group. updateDataOrNot decides whether setMetersPanel.updateSettingData()
        // runs after the layout is done.
        subMenuPanel.repaintPanel();
        // initJCombox runs before any of the setting combos are placed, so whatever it does to
        // them is done before they appear.
        setMetersPanel.initJCombox();
        GridBagPanel panelUpdate = new GridBagPanel();

        // The prompt uses red and the title font. panelUpdate is added at CENTER below the NORTH
        // settings block, so it takes the space left under the settings.
        setMetersPanel.jlabelUpdateMeters.setForeground(Color.red);
        setMetersPanel.jlabelUpdateMeters.setFont(ConfigGet.fontTitle);
        // The refresh prompt and its button are the only widgets outside the titled groups on this
        // screen.
        setMetersPanel.jlabelUpdateMeters.setText(GUITools.getResourceMsg("submenupanel.refreshAfterSet"));
        setMetersPanel.btUpdate.setText(GUITools.getResourceMsg("submenupanel.refresh"));
        panelUpdate.addObjectNewRow(setMetersPanel.jlabelUpdateMeters);
        panelUpdate.addObject(setMetersPanel.btUpdate);

//左侧部分
        GridBagPanel panel = new GridBagPanel();
        // The left group holds six value settings. Each row is caption, input widget, reset
        // button.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.metersetting"), panel);

        // The caption label here is upsInfoPanel's, shared with the UPS info screen, and it sits
        // next to setMetersPanel's own editable field. Building this screen moves that label out
        // of the info screen's container.
        upsInfoPanel.jlabelSerialNumber.setText(GUITools.getResourceMsg("submenupanel.serialnumber"));
        setMetersPanel.btSetSerialNumber.setText(GUITools.getResourceMsg("submenupanel.reset"));
        setMetersPanel.jtextFieldSetSerialNumber.setFont(ConfigGet.font);
        panel.addObjectNewRow(upsInfoPanel.jlabelSerialNumber);
        panel.addObject(setMetersPanel.jtextFieldSetSerialNumber);
        panel.addObject(setMetersPanel.btSetSerialNumber);

        // Rated output voltage, output frequency and dry contact settings each use a combo for
        // input.
        setMetersPanel.jlabelSetRateVolt.setText(GUITools.getResourceMsg("submenupanel.rateoutput"));
        setMetersPanel.btSetRateVolt.setText(GUITools.getResourceMsg("submenupanel.reset"));
        panel.addObjectNewRow(setMetersPanel.jlabelSetRateVolt);
        panel.addObject(setMetersPanel.jcomboxSetRateVolt);
        panel.addObject(setMetersPanel.btSetRateVolt);

        setMetersPanel.jlabelSetOutputFreq.setText(GUITools.getResourceMsg("submenupanel.rateoutfreq"));
        setMetersPanel.btSetOutputFreq.setText(GUITools.getResourceMsg("submenupanel.reset"));
        panel.addObjectNewRow(setMetersPanel.jlabelSetOutputFreq);
        // The combo names use the jcomboxl prefix as they stand; they are fields of
        // setMetersPanel.
        panel.addObject(setMetersPanel.jcomboxlSetOutputFreq);
        panel.addObject(setMetersPanel.btSetOutputFreq);

        setMetersPanel.jlabelDryout.setText(GUITools.getResourceMsg("submenupanel.Dryout"));
        setMetersPanel.btSetDryout.setText(GUITools.getResourceMsg("submenupanel.reset"));
        panel.addObjectNewRow(setMetersPanel.jlabelDryout);
        panel.addObject(setMetersPanel.jcomboxlSetDryout);
        panel.addObject(setMetersPanel.btSetDryout);

        // If both flags are false, the caption with the AH key is used. If either isHID() or
        // isShut() is true, the plain capacity caption is used instead. For example, isHID()=false
        // and isShut()=true selects the plain caption.
        if (!Tools.isHID() && !Tools.isShut()) { //如果不是USB，单位换成AH
            setMetersPanel.jlabelSetBatteryCapacity.setText(GUITools.getResourceMsg("submenupanel.designbatterycapacityAH"));
        } else {
            setMetersPanel.jlabelSetBatteryCapacity.setText(GUITools.getResourceMsg("submenupanel.designbatterycapacity"));
        }
        // The capacity field gets the shared ConfigGet.font, as the serial number field does, so
        // the typed values look the same.
        setMetersPanel.jtextSetBatteryCapacity.setFont(ConfigGet.font);
        setMetersPanel.btSetBatteryCapacity.setText(GUITools.getResourceMsg("submenupanel.reset"));
        panel.addObjectNewRow(setMetersPanel.jlabelSetBatteryCapacity);
        panel.addObject(setMetersPanel.jtextSetBatteryCapacity);
        panel.addObject(setMetersPanel.btSetBatteryCapacity);

        // The reset caption is set before the branch because both variants use btConfigCurrent.
        // Only the input widget differs: a text field when getIs6KUPS() is true, a combo
        // otherwise.
        setMetersPanel.btConfigCurrent.setText(GUITools.getResourceMsg("submenupanel.reset"));
        if (UPSConfigData.getIs6KUPS()) {
            // The font is applied only to the text field variant; the combo keeps its own font.
            setMetersPanel.jtextConfigCurrent.setFont(ConfigGet.font);
            setMetersPanel.jlabelConfigCurrent.setText(GUITools.getResourceMsg("submenupanel.currentsetting6K"));
            panel.addObjectNewRow(setMetersPanel.jlabelConfigCurrent);
            panel.addObject(setMetersPanel.jtextConfigCurrent);
            panel.addObject(setMetersPanel.btConfigCurrent);
        } else {
            setMetersPanel.jlabelConfigCurrent.setText(GUITools.getResourceMsg("submenupanel.currentsetting"));
            panel.addObjectNewRow(setMetersPanel.jlabelConfigCurrent);
            // In the non-6K branch, jtextConfigCurrent is not added, so only one of the two input
            // widgets is shown at a time.
            panel.addObject(setMetersPanel.jcomboxlSetCurrentConfig);
            panel.addObject(setMetersPanel.btConfigCurrent);
        }

//右侧面板
        GridBagPanel panelRight = new GridBagPanel();
        // Each right-hand option follows one pattern: caption, Yes radio button, No radio button,
        // confirm button, all in one row. There are nine options in all.
        setMetersPanel.jlabelSetLN.setText(GUITools.getResourceMsg("submenupanel.linereversedetection"));
        setMetersPanel.btSetLN.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonSetLNYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonSetLNNo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelSetLN);
        panelRight.addObject(setMetersPanel.jRadioButtonSetLNYes);
        panelRight.addObject(setMetersPanel.jRadioButtonSetLNNo);
        panelRight.addObject(setMetersPanel.btSetLN);

        // Every option uses the shared yes, no and confirm keys, so only the caption key tells the
        // rows apart.
        setMetersPanel.jlabelSetAudible.setText(GUITools.getResourceMsg("submenupanel.audiblealarm"));
        setMetersPanel.btSetBuzerAlarm.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonBuzerAlarmYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonBuzerAlarmNo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelSetAudible);
        panelRight.addObject(setMetersPanel.jRadioButtonBuzerAlarmYes);
        panelRight.addObject(setMetersPanel.jRadioButtonBuzerAlarmNo);
        panelRight.addObject(setMetersPanel.btSetBuzerAlarm);

        setMetersPanel.jlabelAutoStart.setText(GUITools.getResourceMsg("submenupanel.autorestart"));
        setMetersPanel.btSetReboot.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonRebootOn.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonRebootOff.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelAutoStart);
        panelRight.addObject(setMetersPanel.jRadioButtonRebootOn);
        panelRight.addObject(setMetersPanel.jRadioButtonRebootOff);
        panelRight.addObject(setMetersPanel.btSetReboot);

        setMetersPanel.jlabelSetBypassAuto.setText(GUITools.getResourceMsg("submenupanel.standbyonbypass"));
        setMetersPanel.btSetBypass.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonBypassOn.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonBypassOff.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelSetBypassAuto);
        panelRight.addObject(setMetersPanel.jRadioButtonBypassOn);
        panelRight.addObject(setMetersPanel.jRadioButtonBypassOff);
        panelRight.addObject(setMetersPanel.btSetBypass);

        setMetersPanel.jlabelBypassTransfer.setText(GUITools.getResourceMsg("submenupanel.bypasstransfer"));
        setMetersPanel.btSetBypassTransfer.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonBypassTransferOn.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonBypassTransferOff.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelBypassTransfer);
        panelRight.addObject(setMetersPanel.jRadioButtonBypassTransferOn);
        panelRight.addObject(setMetersPanel.jRadioButtonBypassTransferOff);
        panelRight.addObject(setMetersPanel.btSetBypassTransfer);

        setMetersPanel.jlabelSetCoverter.setText(GUITools.getResourceMsg("submenupanel.convertermode"));
        setMetersPanel.btSetConverter.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonConverterYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonConverterNo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelSetCoverter);
        panelRight.addObject(setMetersPanel.jRadioButtonConverterYes);
        panelRight.addObject(setMetersPanel.jRadioButtonConverterNo);
        panelRight.addObject(setMetersPanel.btSetConverter);

        setMetersPanel.jlabelSetECO.setText(GUITools.getResourceMsg("submenupanel.ecomode"));
        setMetersPanel.btSetECO.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonECOYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonECONo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelSetECO);
        panelRight.addObject(setMetersPanel.jRadioButtonECOYes);
        panelRight.addObject(setMetersPanel.jRadioButtonECONo);
        panelRight.addObject(setMetersPanel.btSetECO);

        setMetersPanel.jlabelRPO.setText(GUITools.getResourceMsg("submenupanel.RPO"));
        setMetersPanel.btSetRPO.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonSetRPOYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        // Only this radio button is given a component name in this class. Code elsewhere can find
        // it by matching getName() against "jRadioButtonSetRPOYes".
        setMetersPanel.jRadioButtonSetRPOYes.setName("jRadioButtonSetRPOYes");
        setMetersPanel.jRadioButtonSetRPONo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelRPO);
        panelRight.addObject(setMetersPanel.jRadioButtonSetRPOYes);
        panelRight.addObject(setMetersPanel.jRadioButtonSetRPONo);
        panelRight.addObject(setMetersPanel.btSetRPO);

        setMetersPanel.jlabelROO.setText(GUITools.getResourceMsg("submenupanel.ROO"));
        setMetersPanel.btSetROO.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setMetersPanel.jRadioButtonSetROOYes.setText(GUITools.getResourceMsg("submenupanel.yes"));
        setMetersPanel.jRadioButtonSetROONo.setText(GUITools.getResourceMsg("submenupanel.no"));
        panelRight.addObjectNewRow(setMetersPanel.jlabelROO);
        panelRight.addObject(setMetersPanel.jRadioButtonSetROOYes);
        panelRight.addObject(setMetersPanel.jRadioButtonSetROONo);
        panelRight.addObject(setMetersPanel.btSetROO);

        // The calibration group uses the connect-string read and write captions for its get and
        // set buttons.
        setMetersPanel.btGetCalibration.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setMetersPanel.btSetCalibration.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        GridBagPanel panelMiddle = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.calibration"), panelMiddle);
        // The calibration row is combo, text field, set button, get button. The note label then
        // takes a row of its own below it.
        panelMiddle.addObjectNewRow(setMetersPanel.jcomboxlSetCalibration);
        panelMiddle.addObject(setMetersPanel.jtextCalibration);
        panelMiddle.addObject(setMetersPanel.btSetCalibration);
        panelMiddle.addObject(setMetersPanel.btGetCalibration);
        panelMiddle.addObjectNewRow(setMetersPanel.jlabelCalibrationNote);

//Load-segment panel
        GridBagPanel panel4Button = new GridBagPanel();
        // panel4Button wraps btSetLoadSegment, so the button is added as one cell next to
        // panelSetLS.
        GridBagPanel panelLoadSegment = new GridBagPanel();
        GridBagPanel panelSetLS = new GridBagPanel();

        // The load-segment group gets its title whatever the segment count, so the titled frame is
        // shown even when the group holds no rows.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.loadsegment"), panelLoadSegment);
        // The not-supported caption is set on every call, even when a supported branch follows and
        // the label is not placed.
        setMetersPanel.jlabelNOLS.setText(GUITools.getResourceMsg("submenupanel.lsnotexist"));
        panel4Button.addObjectNewRow(setMetersPanel.btSetLoadSegment);

        // The value is compared only as a string below; it is never parsed into a number.
        String noOfLS = UPSConfigData.getLSnumber(); //no-of-load-segment

        // The null test must come first, because calling equals on null would throw. Values such
        // as "3" or "abc" pass this test but match neither inner branch, which leaves
        // panelLoadSegment with its title border and no rows.
        if (noOfLS == null || noOfLS.equals("-1") || noOfLS.equals("0")) {
            panelSetLS.addObjectNewRow(setMetersPanel.jlabelNOLS);
            panelLoadSegment.addObjectNewRow(panelSetLS);
            //若LSnumber为空、-1或者0，那么就显示不支持
        } else {   //正常的只显示1或者2的
            setMetersPanel.jlabelLS1shutdown.setText(GUITools.getResourceMsg("submenupanel.ls1shutdown"));
            setMetersPanel.jlabelLS2shutdown.setText(GUITools.getResourceMsg("submenupanel.ls2shutdown"));
            setMetersPanel.jlabelLS1startup.setText(GUITools.getResourceMsg("submenupanel.ls1startup"));
            setMetersPanel.jlabelLS2startup.setText(GUITools.getResourceMsg("submenupanel.ls2startup"));
            // btSetLoadSegment gets its text only on the supported path. It is added to
            // panel4Button regardless, but panel4Button is only placed in panelLoadSegment by the "1" and
            // "2" branches.
            setMetersPanel.btSetLoadSegment.setText(GUITools.getResourceMsg("submenupanel.confirm"));

            // "1" gives two rows, shutdown and startup for segment 1, each with its own specific
            // caption, followed by the button cell.
            if (noOfLS.equals("1")) {
                panelSetLS.addObjectNewRow(setMetersPanel.jlabelLS1shutdown);
                panelSetLS.addObject(setMetersPanel.jtextLS1shutdown);
                panelSetLS.addObjectNewRow(setMetersPanel.jlabelLS1startup);
                panelSetLS.addObject(setMetersPanel.jtextLS1startup);
                panelLoadSegment.addObjectNewRow(panelSetLS);
                panelLoadSegment.addObject(panel4Button);
            } else if (noOfLS.equals("2")) {
                // With two segments, the segment-specific startup captions set just above are
                // replaced by the generic startup caption. Each row now holds one segment's
                // shutdown label, shutdown field, startup label and startup field, and the
                // shutdown label names the segment.
                setMetersPanel.jlabelLS1startup.setText(GUITools.getResourceMsg("submenupanel.startup"));
                setMetersPanel.jlabelLS2startup.setText(GUITools.getResourceMsg("submenupanel.startup"));
                panelSetLS.addObjectNewRow(setMetersPanel.jlabelLS1shutdown);
                panelSetLS.addObject(setMetersPanel.jtextLS1shutdown);
                panelSetLS.addObject(setMetersPanel.jlabelLS1startup);
                panelSetLS.addObject(setMetersPanel.jtextLS1startup);
                panelSetLS.addObjectNewRow(setMetersPanel.jlabelLS2shutdown);
                panelSetLS.addObject(setMetersPanel.jtextLS2shutdown);
                panelSetLS.addObject(setMetersPanel.jlabelLS2startup);
                panelSetLS.addObject(setMetersPanel.jtextLS2startup);
                panelLoadSegment.addObjectNewRow(panelSetLS);
                panelLoadSegment.addObject(panel4Button);
            }
        }

        // panelSecond holds four cells: the value settings and the titled option list on the first
        // row, calibration and load segments on the second.
        GridBagPanel panelSecond = new GridBagPanel();
        panelSecond.addObjectNewRow(panel);
        // The right option group gets its title from createScrollPane rather than from
        // setTitleBorder.
        panelSecond.addObject(GUITools.createScrollPane(panelRight, GUITools.getResourceMsg("titleborder.operationoption")));
        panelSecond.addObjectNewRow(panelMiddle);
        panelSecond.addObject(panelLoadSegment);


        // The layout is reset before the settings block goes to NORTH and the refresh prompt to
        // CENTER.
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelSecond, BorderLayout.NORTH);
        subMenuPanel.panel.add(panelUpdate, BorderLayout.CENTER);
        subMenuPanel.frame.validate();
        //begin update all value
        if (updateDataOrNot) {
            // updateSettingData runs only after validate, so it works on widgets that are already
            // placed. Passing false rebuilds the layout and skips this call.
            setMetersPanel.updateSettingData();
        }
        // With a device count of 0, disableButton runs last, after any updateSettingData call. Any
        // other count leaves the buttons in whatever state they already had.
        if (UPSConfigData.getDeviceNumber() == 0) {
            setMetersPanel.disableButton();
        }
    }

    /**
     * Load control panel
     */
    public void loadControlPanel() {
        //Before re-create panels, call repaintPanel function to clean existed results first
        subMenuPanel.repaintPanel();
        // The control screen has six titled groups: UPS on/off, battery test, meter control,
        // bypass control, connect string, and raw command send and receive. initJCombox runs
        // before the on/off and test combos are placed.
        setControlPanel.initJCombox();
        GridBagPanel panelBatteryTest, panelUPSControl;

        //Load UPS Control panel
        panelUPSControl = new GridBagPanel();
        // The on/off row is caption, combo, confirm button. The output status label then takes its
        // own row.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.upsonoff"), panelUPSControl);
        setControlPanel.jlabelUPScontrol.setText(GUITools.getResourceMsg("submenupanel.upscontrol"));
        setControlPanel.btUPScontrol.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        panelUPSControl.addObjectNewRow(setControlPanel.jlabelUPScontrol);
        panelUPSControl.addObject(setControlPanel.jcomboxUPScontrol);
        panelUPSControl.addObject(setControlPanel.btUPScontrol);
        // jlabelOutputStatus gets no caption here, so it shows whatever text was last set on it.
        panelUPSControl.addObjectNewRow(setControlPanel.jlabelOutputStatus);

//Load Battery Test panel
        panelBatteryTest = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.batterytest"), panelBatteryTest);
        setControlPanel.jlabelBatteryTest.setText(GUITools.getResourceMsg("submenupanel.batterytest"));
        setControlPanel.btBatteryTest.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        panelBatteryTest.addObjectNewRow(setControlPanel.jlabelBatteryTest);
        panelBatteryTest.addObject(setControlPanel.jcomboxBatteryTest);
        // The minutes field and its unit sit between the combo and the button only when
        // Tools.isSupportTestDuration() is true. Otherwise the row is caption, combo, button.
        if (Tools.isSupportTestDuration()) {
            panelBatteryTest.addObject(setControlPanel.jtextTestMunite);
            panelBatteryTest.addObject(setControlPanel.jlabelTestMuniteUnit);
        }
        // The confirm button is added after the optional minutes widgets, so it always ends the
        // row.
        panelBatteryTest.addObject(setControlPanel.btBatteryTest);
        // The test result label gets its own row under the controls. Its text is not set in this
        // method.
        panelBatteryTest.addObjectNewRow(setControlPanel.jlabelTestResult);
//Load Meter Control panel
        GridBagPanel panelMeterControl = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.metercontrol"), panelMeterControl);
        // The meter control group has six caption and button rows. Some buttons use the reset key
        // and others use the confirm key.
        setControlPanel.jlabelResetFactory.setText(GUITools.getResourceMsg("submenupanel.resetfactory"));
        setControlPanel.jlabelClearLog.setText(GUITools.getResourceMsg("submenupanel.clearlog"));
        setControlPanel.jlabelClearFault.setText(GUITools.getResourceMsg("submenupanel.clearfault"));
        setControlPanel.jlabelHMI.setText(GUITools.getResourceMsg("submenupanel.hmipassword"));
        setControlPanel.jlabelBatteryAge.setText(GUITools.getResourceMsg("submenupanel.batteryagefactor"));
        // jlabelTransferBypass is captioned here but placed in the bypass control group below.
        setControlPanel.jlabelTransferBypass.setText(GUITools.getResourceMsg("submenupanel.manualbypass"));
        setControlPanel.btResetFactory.setText(GUITools.getResourceMsg("submenupanel.reset"));
        setControlPanel.btClearLog.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setControlPanel.btClearFault.setText(GUITools.getResourceMsg("submenupanel.confirm"));
        setControlPanel.btHMI.setText(GUITools.getResourceMsg("submenupanel.reset"));
        setControlPanel.btBatteryAge.setText(GUITools.getResourceMsg("submenupanel.reset"));
        setControlPanel.jlabelSetRTUTime.setText(GUITools.getResourceMsg("submenupanel.setrtutime"));
        setControlPanel.btSetRTUTime.setText(GUITools.getResourceMsg("submenupanel.reset"));

        // Rows are added in this order: factory reset, clear log, clear fault, HMI, real-time
        // clock, battery age. The order does not follow the order in which the captions were set.
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelResetFactory);
        panelMeterControl.addObject(setControlPanel.btResetFactory);
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelClearLog);
        panelMeterControl.addObject(setControlPanel.btClearLog);
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelClearFault);
        panelMeterControl.addObject(setControlPanel.btClearFault);
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelHMI);
        panelMeterControl.addObject(setControlPanel.btHMI);
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelSetRTUTime);
        panelMeterControl.addObject(setControlPanel.btSetRTUTime);
        panelMeterControl.addObjectNewRow(setControlPanel.jlabelBatteryAge);
        panelMeterControl.addObject(setControlPanel.btBatteryAge);
//load bypass control panel
        GridBagPanel panelBypass = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.bypasscontrol"), panelBypass);
        // btTransferBypass gets no caption in this method, and the status label below it also
        // keeps its existing text.
        panelBypass.addObjectNewRow(setControlPanel.jlabelTransferBypass);
        panelBypass.addObject(setControlPanel.btTransferBypass);
        panelBypass.addObjectNewRow(setControlPanel.jlableTransferBypassStatus);
//Load Connect String
        GridBagPanel panelConnectString = new GridBagPanel();
        // The connect-string group uses both captions for reading and writing, plus a separate
        // import caption for btReadConnectString.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.connectstring"), panelConnectString);
        setControlPanel.jlabelSN.setText(GUITools.getResourceMsg("submenupanel.sn"));
        setControlPanel.jlabelUUID.setText(GUITools.getResourceMsg("submenupanel.uuid"));
        setControlPanel.jlabelConnectString.setText(GUITools.getResourceMsg("submenupanel.connectstring"));
        setControlPanel.btSetConnectString.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setControlPanel.btGetConnectString.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setControlPanel.btReadConnectString.setText(GUITools.getResourceMsg("submenupanel.importconnectstring"));

        // The three fields get a fixed 300 by 30 preferred size, and jtextConnectString also wraps
        // long lines because line wrapping is turned on.
        setControlPanel.jtextSN.setPreferredSize(new Dimension(300, 30));
        setControlPanel.jtextUUID.setPreferredSize(new Dimension(300, 30));
        setControlPanel.jtextConnectString.setPreferredSize(new Dimension(300, 30));
        setControlPanel.jtextConnectString.setLineWrap(true);
        //clear the content
        setControlPanel.jtextSN.setText("");
        // The three connect-string fields are emptied on every load, so values from an earlier
        // visit do not carry over to this one.
        setControlPanel.jtextUUID.setText("");
        setControlPanel.jtextConnectString.setText("");
        // A new scroll pane is created on each call and takes the text area as its view, which
        // removes it from the scroll pane built on the previous call.
        JScrollPane scrollPaneConnectString = new JScrollPane();
        scrollPaneConnectString.setViewportView(setControlPanel.jtextConnectString);
        // The import button takes the first row by itself. SN, UUID and connect string each follow
        // as caption and field, and the get and set buttons share the last row.
        panelConnectString.addObjectNewRow(setControlPanel.btReadConnectString);
        panelConnectString.addObjectNewRow(setControlPanel.jlabelSN);
        panelConnectString.addObject(setControlPanel.jtextSN);
        panelConnectString.addObjectNewRow(setControlPanel.jlabelUUID);
        panelConnectString.addObject(setControlPanel.jtextUUID);
        panelConnectString.addObjectNewRow(setControlPanel.jlabelConnectString);
        panelConnectString.addObject(scrollPaneConnectString);
        panelConnectString.addObjectNewRow(setControlPanel.btGetConnectString);
        panelConnectString.addObject(setControlPanel.btSetConnectString);
//send Q and receive message gui
        GridBagPanel panelSendQ = new GridBagPanel();
        // The raw command group holds the send button and its input field on one row, and the
        // receive caption and output area on the next.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.sendQ"), panelSendQ);

        setControlPanel.jlabelReceive.setText(GUITools.getResourceMsg("submenupanel.labelreceive"));
        setControlPanel.btSendQ.setText(GUITools.getResourceMsg("submenupanel.sendQbutton"));
        // The command field is made editable and cleared, so each visit starts with an empty
        // command.
        setControlPanel.jtextSendQ.setEditable(true);
        setControlPanel.jtextSendQ.setText("");
        // The send button gets a fixed 60 by 30 preferred size, which sets its size in the row.
        setControlPanel.btSendQ.setPreferredSize(new Dimension(60, 30));
        setControlPanel.jTextAreaReceive.setBackground(Color.WHITE);
        setControlPanel.jTextAreaReceive.setText("");
        setControlPanel.jTextAreaReceive.setFont(new Font("Serif", Font.PLAIN, 12));   //设置字体
        setControlPanel.jTextAreaReceive.setLineWrap(true);
        // The receive area is cleared and made non-editable, so the user cannot type into the
        // reply area. The gray line border outlines it against the white background.
        setControlPanel.jTextAreaReceive.setEditable(false);
        setControlPanel.jTextAreaReceive.setBorder(BorderFactory.createLineBorder(Color.gray));  //set border
        // Raw sending is disabled when either Tools.isShut() or Tools.isHID() is true, before the
        // button is placed. Nothing in this method enables it again, so for other connections it
        // keeps whatever enabled state it already had.
        if (Tools.isShut() || Tools.isHID()) {
            GUITools.disableButton(setControlPanel.btSendQ);
        }

        // The send button comes first in its row, ahead of the field it sends from.
        panelSendQ.addObjectNewRow(setControlPanel.btSendQ);
        panelSendQ.addObject(setControlPanel.jtextSendQ);
        panelSendQ.addObjectNewRow(setControlPanel.jlabelReceive);
        panelSendQ.addObject(setControlPanel.jTextAreaReceive);

//将各部分加入最终panel
        GridBagPanel panelSecond = new GridBagPanel();
        // panelSecond has three rows of two groups: connect string and meter control, on/off and
        // bypass, battery test and raw command.
        panelSecond.addObjectNewRow(panelConnectString);
        panelSecond.addObject(panelMeterControl);
        panelSecond.addObjectNewRow(panelUPSControl);
        panelSecond.addObject(panelBypass);
        panelSecond.addObjectNewRow(panelBatteryTest);
        panelSecond.addObject(panelSendQ);
        subMenuPanel.panel.setLayout(new BorderLayout());
        subMenuPanel.panel.add(panelSecond, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
        // With no device, disableButton runs after validate, so the layout is already complete
        // when the buttons are turned off.
        if (UPSConfigData.getDeviceNumber() == 0) {
            setControlPanel.disableButton();
        }
    }

    /**
     * Load eventLogPanel
     */
    public void loadEventLogPanel() {
        // Shows active alarms at the top and history export controls below. Unlike most screens,
        // it adds with BorderLayout.NORTH without setting a layout on subMenuPanel.panel first, so
        // the placement depends on the layout already installed there.
        subMenuPanel.repaintPanel();

        // The two groups are stacked, each on a new row of panelAll, not side by side.
        GridBagPanel panelLeft = new GridBagPanel();//active event
        GridBagPanel panelRight = new GridBagPanel();//history event
//active event
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.activealarms"), panelLeft);
        // Only the colour and the font of the alarm area are set here; its text comes from
        // elsewhere.
        eventLogPanel.jTextAreaEvents.setForeground(Color.red);
        eventLogPanel.jTextAreaEvents.setFont(ConfigGet.fontTitle);
        panelLeft.addObjectNewRow(eventLogPanel.jTextAreaEvents);
//history event
        eventLogPanel.jlabelEvent.setText(GUITools.getResourceMsg("submenupanel.historyevents"));
        eventLogPanel.jlabelFault.setText(GUITools.getResourceMsg("submenupanel.upshistoryfault"));
        eventLogPanel.btEvents.setText(GUITools.getResourceMsg("submenupanel.exportevents"));
        eventLogPanel.btFault.setText(GUITools.getResourceMsg("submenupanel.exportfaults"));
        // The history group has four rows: event caption and export button, event path label,
        // fault caption and export button, fault path label.
        panelRight.addObjectNewRow(eventLogPanel.jlabelEvent);
        panelRight.addObject(eventLogPanel.btEvents);
        //set jlabeleventPath variable
        eventLogPanel.jlabeleventPath.setText(GUITools.getResourceMsg("submenupanel.eventinfo"));
        // Setting the path labels back to their default info text on each load replaces whatever
        // text they held before. Red makes them stand out from the captions.
        eventLogPanel.jlabeleventPath.setForeground(Color.red);
        panelRight.addObjectNewRow(eventLogPanel.jlabeleventPath);
        panelRight.addObjectNewRow(eventLogPanel.jlabelFault);
        panelRight.addObject(eventLogPanel.btFault);
        //set jlabelfaultPath variable
        eventLogPanel.jlabelfaultPath.setText(GUITools.getResourceMsg("submenupanel.faultinfo"));
        eventLogPanel.jlabelfaultPath.setForeground(Color.red);
        panelRight.addObjectNewRow(eventLogPanel.jlabelfaultPath);

        GridBagPanel panelAll = new GridBagPanel();
        // Each group starts a new row, so the history controls appear under the alarm area.
        panelAll.addObjectNewRow(panelLeft);
        panelAll.addObjectNewRow(panelRight);

        subMenuPanel.panel.add(panelAll, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
        // With a device count of 0, the event log buttons are disabled after the layout is
        // validated.
        if (UPSConfigData.getDeviceNumber() == 0) {
            eventLogPanel.disableButton();
        }
    }

    /**
     * set advance settings, load battery panel, test panel
     */
    public void loadSetAdvanceMetersPanel(boolean update) {
        // Builds three groups of advanced battery settings. Each setting row is caption, input
        // (text field or combo), write button, read button, and a row holding its read-result
        // label follows it. update=false resets the inputs and result labels; update=true keeps
        // what they already show.
        subMenuPanel.repaintPanel();
        // initJCombox runs before any of the setting combos are placed on this screen.
        setAdvanceMetersPanel.initJCombox();
        GridBagPanel battery, batteryDefine, panelFinal;

//battery
        battery = new GridBagPanel();
        // The first group is titled and holds the three settings typed into text fields: boost
        // charge time, floating voltage and deep discharge return voltage.
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.advancedmeterset"), battery);
        setAdvanceMetersPanel.jlabelBoostChargeTime.setText(GUITools.getResourceMsg("submenupanel.boostchargetime"));
        setAdvanceMetersPanel.jlabelFloatingVolt.setText(GUITools.getResourceMsg("submenupanel.floatingvolt"));
        setAdvanceMetersPanel.jlabelDeepDischargeBackVolt.setText(GUITools.getResourceMsg("submenupanel.deepdischargebackvolt"));
        // The write and read buttons use the connect-string write and read captions throughout
        // this screen.
        setAdvanceMetersPanel.btSetBoostChargeTime.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetBoostChargeTime.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetFloatingVolt.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetFloatingVolt.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetDeepDischargeBackVolt.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetDeepDischargeBackVolt.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));

        // The DC bus restore captions are set here, but its row is placed in batteryDefine further
        // down.
        setAdvanceMetersPanel.jlabelBUSDCAutoRetore.setText(GUITools.getResourceMsg("submenupanel.dcbusrestore"));
        setAdvanceMetersPanel.btSetDCBUSAutoRestore.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetDCBUSAutoRestore.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));


        // Only the three text fields are emptied; combo selections are not touched here. The read
        // labels of all ten settings get the example-result text.
        if (!update) {
            setAdvanceMetersPanel.jtextBoostChargeTime.setText("");
            setAdvanceMetersPanel.jtextFloatingVolt.setText("");
            setAdvanceMetersPanel.jtextDeepDischargeBackVolt.setText("");
            // setComponet is given each read label with the same resource text, so all ten result
            // rows start from the same text.
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBoostChargeTime, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadFloatingVolt, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadDeepDischargeBackVolt, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBatteryTempCompensation, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBatteryDeepDischargeProtect, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadDisableBatteryDisconnect, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadLongbackupmodel, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBatteryBrand, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBatteryNumberCell, GUITools.getResourceMsg("stringexampleresult"));
            GUITools.setComponet(setAdvanceMetersPanel.jlabelReadBUSDCAutoRetore, GUITools.getResourceMsg("stringexampleresult"));
        }

        // Each setting takes four cells in one row and puts its result label on the next row, so
        // every setting uses two rows.
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelBoostChargeTime);
        battery.addObject(setAdvanceMetersPanel.jtextBoostChargeTime);
        battery.addObject(setAdvanceMetersPanel.btSetBoostChargeTime);
        battery.addObject(setAdvanceMetersPanel.btGetBoostChargeTime);
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBoostChargeTime);
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelFloatingVolt);
        battery.addObject(setAdvanceMetersPanel.jtextFloatingVolt);
        battery.addObject(setAdvanceMetersPanel.btSetFloatingVolt);
        battery.addObject(setAdvanceMetersPanel.btGetFloatingVolt);
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelReadFloatingVolt);
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelDeepDischargeBackVolt);
        battery.addObject(setAdvanceMetersPanel.jtextDeepDischargeBackVolt);
        battery.addObject(setAdvanceMetersPanel.btSetDeepDischargeBackVolt);
        battery.addObject(setAdvanceMetersPanel.btGetDeepDischargeBackVolt);
        battery.addObjectNewRow(setAdvanceMetersPanel.jlabelReadDeepDischargeBackVolt);

//Separate
        batteryDefine = new GridBagPanel();
        // batteryDefine gets no title border here. Its title comes from createScrollPane when it
        // is added to panelFinal.
        setAdvanceMetersPanel.jlabelBatteryTempCompensation.setText(GUITools.getResourceMsg("submenupanel.batterytempcompensation"));
        setAdvanceMetersPanel.jlabelBatteryDeepDischargeProtect.setText(GUITools.getResourceMsg("submenupanel.batterydeepdischargeprotect"));
        setAdvanceMetersPanel.jlabelDisableBatteryDisconnect.setText(GUITools.getResourceMsg("submenupanel.disablebatterydisconnect"));
        setAdvanceMetersPanel.btSetBatteryTempCompensation.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetBatteryTempCompensation.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetBatteryDeepDischargeProtect.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetBatteryDeepDischargeProtect.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetDisableBatteryDisconnect.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetDisableBatteryDisconnect.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));


//Battery Define
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelBatteryTempCompensation);
        // Each of these settings uses a combo rather than a text field.
        batteryDefine.addObject(setAdvanceMetersPanel.jcomboxBatteryTempCompensation);
        batteryDefine.addObject(setAdvanceMetersPanel.btSetBatteryTempCompensation);
        batteryDefine.addObject(setAdvanceMetersPanel.btGetBatteryTempCompensation);
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBatteryTempCompensation);
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelBatteryDeepDischargeProtect);
        batteryDefine.addObject(setAdvanceMetersPanel.jcomboxBatteryDeepDischargeProtect);
        batteryDefine.addObject(setAdvanceMetersPanel.btSetBatteryDeepDischargeProtect);
        batteryDefine.addObject(setAdvanceMetersPanel.btGetBatteryDeepDischargeProtect);
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBatteryDeepDischargeProtect);

        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelDisableBatteryDisconnect);
        batteryDefine.addObject(setAdvanceMetersPanel.jcomboxDisableBatteryDisconnect);
        batteryDefine.addObject(setAdvanceMetersPanel.btSetDisableBatteryDisconnect);
        batteryDefine.addObject(setAdvanceMetersPanel.btGetDisableBatteryDisconnect);
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadDisableBatteryDisconnect);
        // The DC bus restore row is the fourth and last setting in batteryDefine.
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelBUSDCAutoRetore);
        batteryDefine.addObject(setAdvanceMetersPanel.jcomboxDCBUSAutoRestore);
        batteryDefine.addObject(setAdvanceMetersPanel.btSetDCBUSAutoRestore);
        batteryDefine.addObject(setAdvanceMetersPanel.btGetDCBUSAutoRestore);
        batteryDefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBUSDCAutoRetore);
        //battery model

        setAdvanceMetersPanel.jlabelLongbackupmodel.setText(GUITools.getResourceMsg("submenupanel.setbackupmodel"));
        setAdvanceMetersPanel.jlabelBatteryBrand.setText(GUITools.getResourceMsg("submenupanel.setbatterybrand"));
        setAdvanceMetersPanel.jlabelBatteryNumberCell.setText(GUITools.getResourceMsg("submenupanel.setbatterynumbercell"));
        setAdvanceMetersPanel.btSetBatteryNumberCell.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetBatteryNumberCell.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetLongbackupmodel.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetLongbackupmodel.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));
        setAdvanceMetersPanel.btSetBatteryBrand.setText(GUITools.getResourceMsg("submenupanel.writeconnectstring"));
        setAdvanceMetersPanel.btGetBatteryBrand.setText(GUITools.getResourceMsg("submenupanel.readconnectstring"));

        // batterydefine, with a lower-case d, is a separate panel from batteryDefine. It has its
        // own title border and holds the backup model, battery brand and cell count settings.
        GridBagPanel batterydefine = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.setbatterymeters"), batterydefine);
        // Backup model, brand and cell count follow the same two-row pattern as the other
        // settings.
        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelLongbackupmodel);
        batterydefine.addObject(setAdvanceMetersPanel.jcomboxLongbackupmodel);
        batterydefine.addObject(setAdvanceMetersPanel.btSetLongbackupmodel);
        batterydefine.addObject(setAdvanceMetersPanel.btGetLongbackupmodel);
        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadLongbackupmodel);


        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelBatteryBrand);
        batterydefine.addObject(setAdvanceMetersPanel.jcomboxBatteryBrand);
        batterydefine.addObject(setAdvanceMetersPanel.btSetBatteryBrand);
        batterydefine.addObject(setAdvanceMetersPanel.btGetBatteryBrand);
        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBatteryBrand);

        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelBatteryNumberCell);
        batterydefine.addObject(setAdvanceMetersPanel.jcomboxBatteryNumberCell);
        batterydefine.addObject(setAdvanceMetersPanel.btSetBatteryNumberCell);
        batterydefine.addObject(setAdvanceMetersPanel.btGetBatteryNumberCell);
        batterydefine.addObjectNewRow(setAdvanceMetersPanel.jlabelReadBatteryNumberCell);
//battery settings
        panelFinal = new GridBagPanel();
        // The titled text-field group and the scroll-wrapped batteryDefine share the first row,
        // and batterydefine fills the second.
        panelFinal.addObjectNewRow(battery);
        panelFinal.addObject(GUITools.createScrollPane(batteryDefine, GUITools.getResourceMsg("titleborder.advancedmeterenable")));
        panelFinal.addObjectNewRow(batterydefine);

        // As on the event log screen, no layout is set on subMenuPanel.panel before the content is
        // added with BorderLayout.NORTH.
        subMenuPanel.panel.add(panelFinal, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
        // With no device, the advanced setting buttons are disabled after the screen is built.
        if (UPSConfigData.getDeviceNumber() == 0) {
            setAdvanceMetersPanel.disableButton();
        }
    }

    /**
     * 显示语言选项卡界面
     */
    public void loadLanguagePanel() {
        // Shows a language combo with a confirm button. The combo's selection is set from
        // subMenuPanel's current language.
        subMenuPanel.repaintPanel();

        GridBagPanel panelLanguage = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.language"), panelLanguage);

        // The items are removed before new ones are added, so repeated visits do not duplicate the
        // entries from UPSCommMeters.LanguageSet.
        languagePanel.jcomboxSetLanauge.removeAllItems();
        GUITools.addItemJCombox(UPSCommMeters.LanguageSet, languagePanel.jcomboxSetLanauge);

//设置下拉内容为当前语言
        subMenuPanel.displayLanguage = subMenuPanel.getLanguage().getDisplayName();
        // The display name is also stored in subMenuPanel.displayLanguage. Matching uses contains:
        // "English (United States)" selects index 0, "Chinese (China)" selects index 1, and any
        // other name leaves the selection unchanged. Indexes 0 and 1 must therefore follow the
        // order of LanguageSet.
        if (subMenuPanel.displayLanguage.contains("English")) {
            languagePanel.jcomboxSetLanauge.setSelectedIndex(0);
        } else if (subMenuPanel.displayLanguage.contains("Chinese")) {
            languagePanel.jcomboxSetLanauge.setSelectedIndex(1);
        }

        // The combo gets a 200 by 30 preferred size and the panel a fixed 100 by 150 one, so the
        // group stays 150 high when anchored at NORTH.
        languagePanel.jcomboxSetLanauge.setPreferredSize(new Dimension(200, 30));
        languagePanel.btSetLanguage.setText(GUITools.getResourceMsg("submenupanel.confirm"));

        panelLanguage.addObjectNewRow(languagePanel.jcomboxSetLanauge);
        panelLanguage.addObject(languagePanel.btSetLanguage);
        panelLanguage.setPreferredSize(new Dimension(100, 150));
        // No layout is set before this add, so the NORTH placement depends on the layout already
        // installed on subMenuPanel.panel.
        subMenuPanel.panel.add(panelLanguage, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }

    /**
     * add fault gui
     */
    public void loadFaultLogPanel() {
        // Shows an active-fault area filled with fixed text, followed by the fault export caption
        // and button.
        subMenuPanel.repaintPanel();
        GridBagPanel panelFault = new GridBagPanel();
        GUITools.setTitleBorder(GUITools.getResourceMsg("titleborder.activefault"), panelFault);
        // The fault line ends in a newline, so each copy appended below becomes its own line in
        // the text area.
        String faultLine = "UPS internal Fault\n";
        String alarm = "";
        // The loop runs for i from 1 through 20 inclusive, so the area receives exactly 20 lines
        // reading "UPS internal Fault". The text is the same on every call and does not come from
        // device data.
        for (int i = 1; i <= 20; i++) {
            alarm = alarm + faultLine;
        }
        // The text is set in red on jTextAreatFault, a different area from the jTextAreaEvents
        // used on the event log screen.
        eventLogPanel.jTextAreatFault.setForeground(Color.red);
        eventLogPanel.jTextAreatFault.setText(alarm);
        panelFault.addObjectNewRow(eventLogPanel.jTextAreatFault);

        GridBagPanel panel = new GridBagPanel();
        // jlabelFault and btFault are the same widgets that loadEventLogPanel places, so building
        // this screen moves them here. Their captions are not set in this method and keep whatever
        // text they last received.
        panel.addObjectNewRow(eventLogPanel.jlabelFault);
        panel.addObject(eventLogPanel.btFault);
        GridBagPanel panelF = new GridBagPanel();
        panelF.addObjectNewRow(panelFault);
        panelF.addObjectNewRow(panel);

        // The fault area and the export row are stacked in panelF and anchored at NORTH, again
        // without setting a layout first.
        subMenuPanel.panel.add(panelF, BorderLayout.NORTH);
        subMenuPanel.frame.validate();
    }
}
