/*
 * Declares a flat set of String constants, each giving a Java identifier for a fixed key string,
 * grouped by the part of the interface its name points to: sub-menu labels, border titles,
 * start-screen items, check boxes, prompts, events, states, license messages and buttons. The
 * interface has no methods, shared state or call order; callers only read a constant and use its
 * string value. Because the constant name and its value are separate, renaming a constant leaves
 * the key unchanged, while editing a value changes the key for every place that uses it.
 */
package gui.language;

/**
 * Interface fields are implicitly public, static and final, and these are compile-time constants,
 * so the Java compiler copies each value into the classes that read it; after changing a value,
 * recompile every user or they keep the old string. Classes that implement the interface can also
 * use the names without the I18nKeys prefix.
 */
public interface I18nKeys {
	 
	/**
	 * The keys from here on share the submenupanel. prefix; the dot-separated prefix keeps them
	 * apart from similarly named keys further down, such as SUBMENUPANEL_Language here versus
	 * TITLEBORDER_Language and STARTUI_Language later.
	 */
	String SUBMENUPANEL_RefreshAfterSet= "submenupanel.refreshAfterSet";
	String SUBMENUPANEL_Refresh = "submenupanel.refresh";
	String SUBMENUPANEL_SerialNumber= "submenupanel.serialnumber";
	String SUBMENUPANEL_ModelName= "submenupanel.modelname";
	String SUBMENUPANEL_FirmwareVersion= "submenupanel.firmwareversion";
	String SUBMENUPANEL_Language = "submenupanel.language";
	String SUBMENUPANEL_Confirm = "submenupanel.confirm";
	/**
	 * The four nominal output keys differ only by their last word, w, va, freq and volt, so each
	 * unit gets its own entry rather than one shared label with a unit appended.
	 */
	String SUBMENUPANEL_NominalOutputW = "submenupanel.nominaloutputw";
	String SUBMENUPANEL_NominalOutputVA = "submenupanel.nominaloutputva";
	String SUBMENUPANEL_NominalOutputFreq = "submenupanel.nominaloutputfreq";
	String SUBMENUPANEL_NominalOutputVolt = "submenupanel.nominaloutputvolt";
	String SUBMENUPANEL_WorkMode = "submenupanel.workmode";
	String SUBMENUPANEL_UPSTemperature = "submenupanel.upstemperature";
	String SUBMENUPANEL_PhaseNumber = "submenupanel.phasenumber";
	String SUBMENUPANEL_InputSource = "submenupanel.inputsource";
	/**
	 * Positive, negative and combined PN battery voltage are three separate keys, followed by a PN
	 * DC bus key; the value for SUBMENUPANEL_PNDCBUSVolt is spelled pndcbusyvolt and has to stay
	 * that way to match whatever reads it.
	 */
	String SUBMENUPANEL_PositiveBatteryVolt = "submenupanel.positivebatteryvolt";
	String SUBMENUPANEL_NegativeBatteryVolt = "submenupanel.negativebatteryvolt";
	String SUBMENUPANEL_PNBatteryVolt = "submenupanel.pnbatteryvolt";
	String SUBMENUPANEL_PNDCBUSVolt = "submenupanel.pndcbusyvolt";
	String SUBMENUPANEL_BatteryCapacity = "submenupanel.batterycapacity";
	String SUBMENUPANEL_RemainingTime = "submenupanel.remainingtime";
	String SUBMENUPANEL_BatteryStatus = "submenupanel.batterystatus";
	String SUBMENUPANEL_ChargerStatus = "submenupanel.chargerstatus";
	String SUBMENUPANEL_ExternalBatteryNum = "submenupanel.externalbatterynum";
	String SUBMENUPANEL_BatteryGroupName = "submenupanel.batterygroupname";
	String SUBMENUPANEL_BatteryGroupStatus = "submenupanel.batterygroupstatus";
	String SUBMENUPANEL_BatteryGroupHealth = "submenupanel.batterygrouphealth";
	/**
	 * Per-phase keys come in triplets whose last letter is the phase: InputVoltR, InputVoltS and
	 * InputVoltT become inputvoltr, inputvolts and inputvoltt, so the trailing s in inputvolts is
	 * the S phase, not a plural.
	 */
	String SUBMENUPANEL_InputVoltR = "submenupanel.inputvoltr";
	String SUBMENUPANEL_InputVoltS = "submenupanel.inputvolts";
	String SUBMENUPANEL_InputVoltT = "submenupanel.inputvoltt";
	String SUBMENUPANEL_InputFreq = "submenupanel.inputfreq";
	String SUBMENUPANEL_OutputVoltR = "submenupanel.outputvoltr";
	String SUBMENUPANEL_OutputVoltS = "submenupanel.outputvolts";
	String SUBMENUPANEL_OutputVoltT = "submenupanel.outputvoltt";
	String SUBMENUPANEL_OutputCurrentR = "submenupanel.outputcurrentr";
	String SUBMENUPANEL_OutputCurrentS = "submenupanel.outputcurrents";
	String SUBMENUPANEL_OutputCurrentT = "submenupanel.outputcurrentt";
	/**
	 * Same phase-letter rule for watts and VA: OutputWattS gives outputwatts and OutputVAR gives
	 * outputvar, where the r is the R phase after the letters va.
	 */
	String SUBMENUPANEL_OutputWattR = "submenupanel.outputwattr";
	String SUBMENUPANEL_OutputWattS = "submenupanel.outputwatts";
	String SUBMENUPANEL_OutputWattT = "submenupanel.outputwattt";
	String SUBMENUPANEL_OutputVAR = "submenupanel.outputvar";
	String SUBMENUPANEL_OutputVAS = "submenupanel.outputvas";
	String SUBMENUPANEL_OutputVAT = "submenupanel.outputvat";
	String SUBMENUPANEL_OutputLoadR = "submenupanel.outputloadr";
	String SUBMENUPANEL_OutputLoadS = "submenupanel.outputloads";
	String SUBMENUPANEL_OutputLoadT = "submenupanel.outputloadt";
	String SUBMENUPANEL_OutputFreq ="submenupanel.outputfreq";
	//submenupanel bypass meter
	String SUBMENUPANEL_BypassVoltR = "submenupanel.bypassvoltr";
	/**
	 * The bypass voltage and current keys follow the R, S, T pattern of the output keys, while
	 * bypass frequency has a single key with no phase letter.
	 */
	String SUBMENUPANEL_BypassVoltS = "submenupanel.bypassvolts";
	String SUBMENUPANEL_BypassVoltT = "submenupanel.bypassvoltt";
	String SUBMENUPANEL_BypassCurrentR = "submenupanel.bypasscurrentr";
	String SUBMENUPANEL_BypassCurrentS = "submenupanel.bypasscurrents";
	String SUBMENUPANEL_BypassCurrentT = "submenupanel.bypasscurrentt";
	String SUBMENUPANEL_BypassFreq = "submenupanel.bypassfreq";
	/**
	 * The value cannot be rebuilt by lowercasing the constant name: RateOutputVolt maps to
	 * rateoutput and RateOutputFreq to rateoutfreq, so always use the constant instead of
	 * composing the string.
	 */
	String SUBMENUPANEL_RateOutputVolt = "submenupanel.rateoutput";
	String SUBMENUPANEL_RateOutputFreq = "submenupanel.rateoutfreq";
	String SUBMENUPANEL_DesignBatteryCapacity = "submenupanel.designbatterycapacity";
	/**
	 * This value keeps the uppercase AH after the dot; Java String comparison and hashing are
	 * case-sensitive, so designbatterycapacityah would be a different key from this one.
	 */
	String SUBMENUPANEL_DesignBatteryCapacityAH = "submenupanel.designbatterycapacityAH";
	
	/**
	 * The setting names from here to DCBUSRestore form a block of on/off style options, and
	 * SUBMENUPANEL_Yes and SUBMENUPANEL_No below give the two answer texts.
	 */
	String SUBMENUPANEL_LineReverse ="submenupanel.linereversedetection";
	String SUBMENUPANEL_AudibleAlarm = "submenupanel.audiblealarm";
	String SUBMENUPANEL_AutoRestart = "submenupanel.autorestart";
	String SUBMENUPANEL_ConverterMode = "submenupanel.convertermode";
	String SUBMENUPANEL_ECOMode = "submenupanel.ecomode";
	String SUBMENUPANEL_StandbyOnbypass = "submenupanel.standbyonbypass";
	String SUBMENUPANEL_StartOnBypass = "submenupanel.startonbypass";
	String SUBMENUPANEL_BypassTransfer="submenupanel.bypasstransfer";
	String SUBMENUPANEL_DCBUSRestore="submenupanel.dcbusrestore";
	String SUBMENUPANEL_Yes = "submenupanel.yes";
	String SUBMENUPANEL_No = "submenupanel.no";
	String SUBMENUPANEL_Calibration = "submenupanel.calibration";
	String SUBMENUPANEL_UPSControl = "submenupanel.upscontrol";
	String SUBMENUPANEL_UPSStatus = "submenupanel.upsstatus";
	String SUBMENUPANEL_BatteryTest = "submenupanel.batterytest";
	String SUBMENUPANEL_ResetFactory = "submenupanel.resetfactory";
	String SUBMENUPANEL_ClearLog = "submenupanel.clearlog";
	String SUBMENUPANEL_ClearFault = "submenupanel.clearfault";
	/**
	 * The constant is named HMIDPassword but its value is submenupanel.hmipassword; a search for
	 * the key text will not find the constant name.
	 */
	String SUBMENUPANEL_HMIDPassword ="submenupanel.hmipassword";
	String SUBMENUPANEL_BatteryAgeFactor = "submenupanel.batteryagefactor";
	
	/**
	 * Short action words kept as separate keys under the same prefix, beside the longer
	 * ResetFactory, ClearLog and ClearFault keys above.
	 */
	String SUBMENUPANEL_Reset = "submenupanel.reset";
	String SUBMENUPANEL_Clear = "submenupanel.clear";
	
	String SUBMENUPANEL_ManualBypass = "submenupanel.manualbypass";
	String SUBMENUPANEL_ExportEvents = "submenupanel.exportevents";
	String SUBMENUPANEL_HistoryEvents = "submenupanel.historyevents";
	String SUBMENUPANEL_ExportFaults = "submenupanel.exportfaults";
	/**
	 * HistoryFault maps to upshistoryfault, with an extra ups that HistoryEvents does not have, so
	 * the two log keys are not symmetrical in their values.
	 */
	String SUBMENUPANEL_HistoryFault = "submenupanel.upshistoryfault";
	String SUBMENUPANEL_EventInfo = "submenupanel.eventinfo";
	String SUBMENUPANEL_FaultInfo = "submenupanel.faultinfo";
	
	/**
	 * Load segment actions: each of the two segments has its own shutdown and startup key, plus
	 * one general startup key and, below, a key for a segment that does not exist.
	 */
	String SUBMENUPANEL_LS1Shutdown = "submenupanel.ls1shutdown";
	String SUBMENUPANEL_LS2Shutdown = "submenupanel.ls2shutdown";
	String SUBMENUPANEL_LS1Startup = "submenupanel.ls1startup";
	String SUBMENUPANEL_LS2Startup = "submenupanel.ls2startup";
	String SUBMENUPANEL_Startup = "submenupanel.startup";
	
	String SUBMENUPANEL_LSNotExist ="submenupanel.lsnotexist";
	String SUBMENUPANEL_ConnectType = "submenupanel.connecttype";
	String SUBMENUPANEL_SN = "submenupanel.sn";
	String SUBMENUPANEL_UUID ="submenupanel.uuid";
	/**
	 * The connect-string keys: Read and Write map to readconnectstring and writeconnectstring, so
	 * the short constant names stand for longer values.
	 */
	String SUBMENUPANEL_ConnectString = "submenupanel.connectstring";
	String SUBMENUPANEL_ImportConnectString = "submenupanel.importconnectstring";
	String SUBMENUPANEL_Read = "submenupanel.readconnectstring";
	String SUBMENUPANEL_Write = "submenupanel.writeconnectstring";
	
	/**
	 * The uppercase Q in sendQbutton, and later in sendQ and promptQcommand, is part of the key
	 * and must keep its case.
	 */
	String SUBMENUPANEL_SendQButton = "submenupanel.sendQbutton";
	String SUBMENUPANEL_LabelReceive = "submenupanel.labelreceive";
	
	String SUBMENUPANEL_BoostChargeTime = "submenupanel.boostchargetime";
	String SUBMENUPANEL_BatteryTempCompensation = "submenupanel.batterytempcompensation";
	String SUBMENUPANEL_FloatingVolt = "submenupanel.floatingvolt";
	String SUBMENUPANEL_DeepDischargeBackVolt = "submenupanel.deepdischargebackvolt";
	String SUBMENUPANEL_BatteryDeepDischargeProtect = "submenupanel.batterydeepdischargeprotect";
	String SUBMENUPANEL_DisableBatteryDisconnect = "submenupanel.disablebatterydisconnect";
	String SUBMENUPANEL_Enable = "submenupanel.enable";
	String SUBMENUPANEL_Disable = "submenupanel.disable";
	String SUBMENUPANEL_SetBackupModel = "submenupanel.setbackupmodel";
	String SUBMENUPANEL_SetBatteryBrand = "submenupanel.setbatterybrand";
	String SUBMENUPANEL_SetBatteryNumberCell = "submenupanel.setbatterynumbercell";
	String SUBMENUPANEL_SetRTUTime = "submenupanel.setrtutime";
	String SUBMENUPANEL_TemperatureUnit = "submenupanel.temperatureUnit";
	
	/**
	 * These three values keep uppercase letters after the dot, RPO, ROO and Dryout, and
	 * SUBMENUPANEL_PRO maps to RPO, so look keys up by value, not by constant name.
	 */
	String SUBMENUPANEL_PRO = "submenupanel.RPO";
	String SUBMENUPANEL_ROO = "submenupanel.ROO";
	String SUBMENUPANEL_DRYOUT = "submenupanel.Dryout";
	
	String SUBMENUPANEL_CurrentSetting ="submenupanel.currentsetting";
	/**
	 * The 6K variant ends in an uppercase K and is a separate key from plain currentsetting; the
	 * two note keys go with this current-setting group.
	 */
	String SUBMENUPANEL_CurrentSetting6K ="submenupanel.currentsetting6K";
	String SUBMENUPANEL_CurrentSettingNote1 ="submenupanel.currentsettingnote1";
	String SUBMENUPANEL_CurrentSettingNote2 ="submenupanel.currentsettingnote2";
	
	//TitleBorder
	String TITLEBORDER_ProductInfo = "titleborder.productinfo";
	/**
	 * The border-title group uses the titleborder. prefix. It covers many of the same topics as
	 * the sub-menu keys, but as separate keys, so a border title and a field label on the same
	 * subject can carry different text.
	 */
	String TITLEBORDER_RatingInfo ="titleborder.ratinginfo"; 
	String TITLEBORDER_GlobalMeters = "titleborder.globalmeters";
	/**
	 * BatteryMeters maps to the singular batterymeter, and AdvanceMeterSetting below maps to
	 * advancedmeterset; copy values from the constants rather than deriving them from names.
	 */
	String TITLEBORDER_BatteryMeters = "titleborder.batterymeter";
	String TITLEBORDER_BatteryGroup = "titleborder.batterygroup";
	String TITLEBORDER_InputVolt = "titleborder.inputvolt";
	String TITLEBORDER_InputFreq = "titleborder.inputfreq";
	String TITLEBORDER_BypassVolt = "titleborder.bypassvoltage";
	String TITLEBORDER_BypassCurrent = "titleborder.bypasscurrent";
	String TITLEBORDER_BypassFreq = "titleborder.bypassfreq";
	String TITLEBORDER_OutputVolt = "titleborder.outputvolt";
	String TITLEBORDER_OutputCurrent = "titleborder.outputcurrent";
	String TITLEBORDER_OutputW = "titleborder.outputw";
	String TITLEBORDER_OutputVA = "titleborder.outputva";
	String TITLEBORDER_OutputLoad = "titleborder.outputload";
	String TITLEBORDER_OutputFreq = "titleborder.outputfreq";
	String TITLEBORDER_MetersSetting ="titleborder.metersetting";
	String TITLEBORDER_OperationOption ="titleborder.operationoption";
	String TITLEBORDER_Calibration ="titleborder.calibration"; 
	String TITLEBORDER_UpsONOFF ="titleborder.upsonoff";
	String TITLEBORDER_BatteryTest ="titleborder.batterytest"; 

	String TITLEBORDER_MeterControl = "titleborder.metercontrol";
	String TITLEBORDER_BypassControl = "titleborder.bypasscontrol";
	
	String TITLEBORDER_ActiveAlarms ="titleborder.activealarms";
	String TITLEBORDER_Language = "titleborder.language";
	String TITLEBORDER_ActiveFault = "titleborder.activefault";
	
	String TITLEBORDER_LoadSegment = "titleborder.loadsegment";
	String TITLEBORDER_ConnectString="titleborder.connectstring";
	String TITLEBORDER_SendQ = "titleborder.sendQ";
	String TITLEBORDER_AdvanceMeterSetting = "titleborder.advancedmeterset";
	String TITLEBORDER_AdvanceMeterEnable = "titleborder.advancedmeterenable";
	String TITLEBORDER_BatteryMetersSetting = "titleborder.setbatterymeters";
	String TITLEBORDER_AutoSearch = "titleborder.autosearch";
	
	//Start UI
	
	String STARTUI_Product = "startui.product";
	/**
	 * Start-screen keys carry the startui. prefix; AdvanceMeters maps to advancedmeters, spelled
	 * with a d.
	 */
	String STARTUI_AutoSearch = "startui.autosearch";
	String STARTUI_UPSInfo = "startui.upsinfo";
	String STARTUI_Language = "startui.language";
	String STARTUI_Status = "startui.status";
	String STARTUI_InputMeters = "startui.inputmeters";
	String STARTUI_GlobalMeters = "startui.globalmeters";
	String STARTUI_OutputMeters = "startui.outputmeters";
	String STARTUI_SetControl = "startui.setcontrol";
	String STARTUI_SetMeters = "startui.setmeters";
	String STARTUI_Control = "startui.control";
	String STARTUI_Logs = "startui.logs";
	String STARTUI_EventFault = "startui.eventfault";
	String STARTUI_AdvanceMeters = "startui.advancedmeters";
	
	//JCheckBox Sub Menu Panel
	String JCHECKBOX_TurnOn = "jcheckbox.turnon";
	/**
	 * Check-box keys use the jcheckbox. prefix: two output switches, three battery test kinds and
	 * a cancel option.
	 */
	String JCHECKBOX_TurnOff = "jcheckbox.turnoff";
	String JCHECKBOX_TestQuick = "jcheckbox.testquick";
	String JCHECKBOX_TestBatteryLow = "jcheckbox.testbatterylow";
	String JCHECKBOX_TestSpecificTime = "jcheckbox.testspecifictime";
	String JCHECKBOX_CancelTest = "jcheckbox.canceltest";
	
	// Calibration
	String JCHECKBOX_InputVRCalibration = "jcheckbox.intputvoltrcalibration";
	/**
	 * Calibration check boxes: each phase-based reading has R, S and T keys. The R-phase ones were
	 * declared first and the S and T ones later in the list, so a full phase set has to be
	 * collected from both places.
	 */
	String JCHECKBOX_OutputVRCalibration = "jcheckbox.outputvoltrcalibration";
	String JCHECKBOX_InverterVRCalibration = "jcheckbox.invertervoltrcalibration";
	String JCHECKBOX_BypassVoltCalibration = "jcheckbox.bypassvoltrcalibration";
	String JCHECKBOX_BatteryVoltCalibration = "jcheckbox.batteryvoltcalibration";
	String JCHECKBOX_ChargerVoltCalibration = "jcheckbox.chargervoltcalibration";
	String JCHECKBOX_OutputCurrentCalibration = "jcheckbox.outputcurrentrcalibration";
	String JCHECKBOX_CloseRelayChargerOff = "jcheckbox.closerelaychargeroff";
	String JCHECKBOX_CloseRelayChargerON = "jcheckbox.closerelaychargeron";
	String JCHECKBOX_OpenRelayTurnOnCharger = "jcheckbox.openrelayturnoncharger";
	String JCHECKBOX_ExitCalibrationCloseRelay = "jcheckbox.exitcalibrationcloserelay";
	String JCHECKBOX_QueryChargerStatus = "jcheckbox.querychargerstatus";
	String JCHECKBOX_QueryChargerVolt = "jcheckbox.querycharervolt";
	String JCHECKBOX_InputVSCalibration = "jcheckbox.intputvoltscalibration";
	String JCHECKBOX_InputVTCalibration = "jcheckbox.intputvolttcalibration";
	String JCHECKBOX_InverterVSCalibration = "jcheckbox.invertervoltscalibration";
	String JCHECKBOX_InverterVTCalibration = "jcheckbox.invertervolttcalibration";
	String JCHECKBOX_BypassVoltSCalibration = "jcheckbox.bypassvoltscalibration";
	String JCHECKBOX_BypassVoltTCalibration = "jcheckbox.bypassvolttcalibration";
	String JCHECKBOX_OutputCurrentSCalibration = "jcheckbox.outputcurrentscalibration";
	String JCHECKBOX_OutputCurrentTCalibration = "jcheckbox.outputcurrenttcalibration";
	String JCHECKBOX_OutputVSCalibration = "jcheckbox.outputvoltscalibration";
	String JCHECKBOX_OutputVTCalibration = "jcheckbox.outputvolttcalibration";
	
	/**
	 * Backup model choices; StandarModel maps to standardmodel, so the constant name and the value
	 * are spelled differently.
	 */
	String JCHECKBOX_LongBackupModel = "jcheckbox.longbackupmodel";
	String JCHECKBOX_StandarModel = "jcheckbox.standardmodel";
	
	//Set Connect String
	
	String StringExample1 = "stringexample1";
	/**
	 * The connect-string example keys have no prefix and are named in mixed case, while their
	 * values are all lowercase.
	 */
	String StringExample2 = "stringexample2";
	String StringExample3 = "stringexample3";
	String StringExampleResult = "stringexampleresult";
	
	String StringExampleNoWrite = "stringexamplenowrite";
	
	//Prompt information
	
	String EnterValidValuesInfo = "entervalidvalues";
	/**
	 * Prompt keys from here are bare lowercase words with no group prefix, so each must differ
	 * from every other key in full, not only within a group.
	 */
	String CommunicationLostInfo = "communicationlost";
	String ExecuteCommandInfo = "executecommand";
	String StartSearchInfo = "startsearch";
	String NoDeviceFoundInfo = "nodevicefound";
	String CommunicateFirstDeviceInfo = "communicatewithfirst";
	String SearchNotLaunchInfo = "searchnotlaunch";
	String SearchAgainInfo = "searchagain";
	String SearchAgainAfterSerialNumberInfo = "searchagainafterserialnumber";
	String DeviceNameInfo = "devicename";
	String DeviceFoundInfo = "devicefound";
	String PromptOutputOffBypass = "promptoutputoffbypass";

	String PromptOutputOff = "promptoutputoff";
	String PromptOutputOn = "promptoutputon";
	
	/**
	 * Support and error prompts; some values are shorter than their names, such as
	 * PromptSerialQNotSupport to promptqnotsupport and PromptSerialNumberError to promptsnerror.
	 */
	String PromptUSBNotSupport="promptusbnotsupport";
	String PromptSerialQNotSupport="promptqnotsupport";
	String PromptUnitySupport="promptunitysupport";
	String PromptUSBandShutNotSupport="promptusbandshutnotsupport";
	String PromptLSSettingValue="promptLSsetting";
	String PromptTestDuration="prompttestduration";
	String PromptExportJsonError="promptexportjsonerror";
	String PromptSerialNumberError="promptsnerror";

	String PromptUUIDError="promptuuiderror";
	String PromptConnectStringError="promptconnectstringerror";
	String PromptExportWaitTime="promptexportwaittime";
	
	/**
	 * The value is spelled promptouputonandnotbypass, without a t after ou, and must keep that
	 * spelling to match its existing entry.
	 */
	String PromptOutputOnAndNotBypass="promptouputonandnotbypass";
	String PromptExportNotSupport="promptexportnotsupport";
	
	String PromptExportEnd="promptexportend";
	String PromptOnBypass="promptonbypass";
	
	String PromptError="prompterror";
	String PromptReadValue="promptreadvalue";
	String PromptChargerStatus="promptchargerstatus";
	String PromptConverterMode="promptconvertermode";
	/**
	 * promptQcommand keeps an uppercase Q, unlike the all-lowercase prompt keys around it.
	 */
	String PromptQCommand="promptQcommand";
	String PromptNotNull="promptnotnull";
	String PromptCorrectValue="promptcorrectvalue";
	String PromptDisableBatteryDeepProtect="promptdisablebatterydeepprotect";
	
	String PromptTurnOffFailOnBypass="promptturnofffailonbypass";
	 
	String PromptBatteryNumber="promptbatterynumber";

	String PromptBatteryCapacity="promptbatterycapacity";
	
	String PromptSetConfigCurrent="promptsetconfigcurrent";
	String PromptConfigCurrentValueError="promptconfigcurrentvalueerror";
	
	//Event Fault
	//Fault
	String EVENT_UPSFail = "eventupsfail";
	/**
	 * Event keys start with the bare word event and no dot. Several values are shortened or
	 * spelled differently from their names, for example CommunicationLost to eventcommunicationlos
	 * and BatteryTestFail to eventtestfail.
	 */
	String EVENT_ModuleFail = "eventmodulefail";
	String EVENT_CommunicationLost ="eventcommunicationlos";
	String EVENT_BatteryLow="eventbatterylow";
	String EVENT_OverLoad = "eventoverload";
	String EVENT_ShortCircuit="eventshortcircuit";
	String EVENT_OutputOff="eventoutputoff";
	String EVENT_BatteryTestFail = "eventtestfail";
	String EVENT_BatteryNeedToReplace="eventbatteryneedtoreplace";
	String EVENT_FanLock="eventfanlock";
	String EVENT_OverCharge="eventovercharge";
	String EVENT_ChargerFail="eventchargerfail";
	String EVENT_BatteryReverse="eventbatteryreverse";
	String EVENT_BatteryNotEngaged="eventbatterynotengaed";
	String EVENT_BypassAbnormal="eventbypassabnormal";
	String EVENT_RectifierFail="eventrectifierfail";
	String EVENT_InverterFail ="eventinverterfail";
	String EVENT_ACFail="eventacfail";
	String EVENT_Onbypass = "eventonbypass";
	String EVENT_BypassNoOutput="eventbypassnooutput";
	String EVENT_InverterOverVoltage="eventinverterovervolt";
	String EVENT_InverterUnderVoltage="eventinverterundervolt";
	String EVENT_TemperatureLow="eventtemperaturelow";
	String EVENT_TemperatureHigh="eventtemperaturehigh";
	String EVENT_OverTemperature="eventupsovertemperature";
	String EVENT_EPOActive="eventepoactive";
	String EVENT_LoadHigh="eventloadhigh";
	String EVENT_BypassPhaseWrong="eventbypassphasewrong";
	String EVENT_InputWiringBad="eventinputwiringbad";
	
	//Warning
	String EVENT_InternalWarn="eventinternalwarn";
	/**
	 * Warning keys continue the same event naming; InputNeutralLoss maps to eventinputneturalloss,
	 * spelled as shown.
	 */
	String EVENT_CoverOpen="eventcoveropen";
	String EVENT_ModuleUnLock="eventmoduleunlock";
	String EVENT_InputNeutralLoss="eventinputneturalloss";
	
	
	String  EVENT_ErrorLocation="eventerrorlocation";
	String EVENT_TurnOnAbnormal="eventturnonabnormal";
	/**
	 * The keys up to NoModuleExist cover module, capacity, redundancy and maintenance notices, and
	 * TestProhibit maps to eventtestinhibited.
	 */
	String EVENT_ModulePluginComp="eventmoduleplugincomp";
	String EVENT_SystemOverCapacity="eventsystemovercapacity";
	String EVENT_RedundantLoss="eventredundantloss";
	
	String EVENT_BatteryMaintenance="eventbatterymaintenance";
	String EVENT_BusCapMaintenanceInform="eventbuscapmaintenance";
	String EVENT_GuaranteeInfom="eventguaranteeinfom";
	String EVENT_InspectionInform="eventinspectioninform";
	String EVENT_FanMaintenance="eventfanmaintenance";
	String EVENT_LoadOverLimit="eventloadoverlimit";
	String EVENT_TemperatureOverLimit="eventtemperatureoverlimit";
	String EVENT_TestProhibit="eventtestinhibited";
	String EVENT_NoModuleExist="eventnomoduleexist";
	
	String EVENT_CurrentOverLimit="eventcurrentoverlimit";
	String EVENT_OverLoadPreAlarm="eventoverloadprealarm";
	String EVENT_InputPhaseRotationError="eventinputphaserotationerror";
	String EVENT_ChargeVoltageHigh="eventchargervoltagehigh";
	String EVENT_ChargerVoltageLow="eventchargervoltagelow";
	String EVENT_DCBusUnbalanced="eventdcbusunbalanced";
	String EVENT_OnBattery="eventonbattery";
	/**
	 * This value ends in uppercase UPS; case counts when the key is compared.
	 */
	String EVENT_CardCommunicationLost="eventcardcommunicationlostwithUPS";
	
	String EVENT_UPSGoingShutdown="eventupsgoingshutdown";
	String EVENT_BatteryTimeBelowSetting="eventbatterytimebelowsetting";
	String EVENT_BatteryCapacityBelowSet="eventbatterycapacitybelowset";
	/**
	 * Load segment events: two shutdown keys and two off keys, one per segment, matching the LS1
	 * and LS2 action keys above.
	 */
	String EVENT_LS1Shutdown="eventls1shutdown";
	String EVENT_LS2Shutdown="eventls2shutdown";
	String EVENT_LS1Off="eventls1off";
	String EVENT_LS2Off="eventls2off";
	String EVENT_BatteryVoltBelowSetting="eventbatteryvoltbelowsetting";
	String EVENT_InputVoltExceedSetting="eventinputvoltexceedsetting";
	String EVENT_BatteryReplaceAlertByCard="eventbatteryreplacealert";
	
	/**
	 * DC bus, BMS, rectifier and input balance events; InputUnbalanced maps to
	 * eventinputunbalance, without the d.
	 */
	String EVENT_DCBusHigh="eventdcbushigh";
	String EVENT_DCBusLow="eventdcbuslow"; 
	String EVENT_BMSCommunicationLost="eventbmscommunicationlost"; 
	String EVENT_RectifierShortCircuit="eventrectifiershortcircuit"; 
	String EVENT_InputUnbalanced="eventinputunbalance"; 
	String EVENT_BMSInternalFailure="eventbmsinternalfailure"; 
	
	String EVENT_BatteryInProgress="eventbatterytestinprogress";
	
	
	/**
	 * Battery test result and status keys. TestPass maps to teststauspass and TestsCurrentResult
	 * to testcurrentstatus, so the names do not predict the values.
	 */
	String TestPass="teststauspass";
	String TestDoneWarning="testdonewarning";
	String TestDoneError="testdoneerror";
	String TestAbort="testabort";
	String TestInProgress="testinprogress";
	String TestNotImitated="testnotimitated";
	String Testschedule="testschedule";
	String TestsCurrentResult="testcurrentstatus";
	
	/**
	 * Bypass state and command keys; Enabled and Disabled map to bypassenable and bypassdisable.
	 */
	String BypassTransferActive="bypasstransferactive";
	String BypassNoActive="bypassnoactive";
	String BypassExit="bypassexit";
	String BypassGoTo="bypassgoto";
	String BypassEnabled="bypassenable";
	String BypassDisabled="bypassdisable";
	
	
	/**
	 * Work mode keys, each a workmode value for one mode name; three more batches follow, adding
	 * ECO, shutdown, boost and buck, and then ECO plus, ESS and line interactive.
	 */
	String WorkMode_PowerOn="workmodepoweron";
	String WorkMode_Standby="workmodestandby";
	String WorkMode_Bypass="workmodebypass";
	String WorkMode_Line="workmodeline";
	String WorkMode_Battery="workmodebattery";
	String WorkMode_BatteryTest="workmodebatterytest";
	String WorkMode_Fault="workmodefault";
	String WorkMode_Converter="workmodeconverter";
	
	String WorkMode_ECO="workmodeeco";
    String WorkMode_Shutdown="workmodeshutdown";
	String WorkMode_Boost="workmodeboost";
	String WorkMode_Buck="workmodebuck";
	
	String WorkMode_ECOPlus = "workmodeecoplus";
	String WorkMode_ESS = "workmodeess";
	String WorkMode_LineInteractive = "workmodelineinteractive";
	
	/**
	 * The three output states: on, off, and on bypass.
	 */
	String Output_ON="outputon";
	String Output_OFF="outputoff";
	String Output_ON_Bypass="outputonbypass";
	
	/**
	 * Battery pack condition keys; LostAndReplace is a combined state with its own key rather than
	 * two keys shown together.
	 */
	String BatteryPack_CommunicationLost="batterypackcommunicationlost";
	String BatteryPack_NeedToReplace="batterypackneedreplace";
    String BatteryPack_LostAndReplace="batterypacklostandreplace";
	String BatteryPack_State_Health="batterypackstatehealth";
	String BatteryPack_InternalBattery="batterypackinternalbattery";
	
	/**
	 * Battery charge states; Battery_NotCharing maps to batterynotcharging with the g included.
	 */
	String Battery_Charging="batterycharging";
	String Battery_Discharging="batterydischarging";
	String Battery_Floating="batteryfloating";
	String Battery_NotCharing="batterynotcharging";
	
	
	//jcheckbox
	String Search_All="searchall";
	/**
	 * Search mode choices: all, a single serial port, or USB.
	 */
	String Search_One_Serial="searchone";
	String Search_USB="searchusb";
	
	/**
	 * From here on the values use underscores instead of dots or joined words; the license keys
	 * cover evaluation and registration end times, expiry and an invalid file.
	 */
	String  License_Evaluation_Endtime="license_evaluation_endtime";
	String  License_Evaluation_Expired="license_evaluation_expired";
	String  License_Invalidfile="license_invalidfile";
	String  License_Register_Endtime="license_register_endtime";
	String  License_Register_Now="license_register_now";
	String  License_Register_Willbeexpired="license_register_willbeexpired";
	String  System_Date_Error="system_date_error";
	
	String  Identification_Code="identification_code";
	/**
	 * The values below mix styles: register_Code keeps an uppercase C, and regFail and regSuss are
	 * camel case with no underscore.
	 */
	String  Register_Code="register_Code";
	String  Reg_Fail="regFail";
	String Reg_Suss="regSuss";
	String Activation="activation";
	
	/**
	 * Button caption keys, with an underscore between button and the action word.
	 */
	String Button_Copy="button_copy";
	String Button_Cancel="button_cancel";
	String Button_OK="button_ok";
	
}
