package com.elneza.wp.common.sms.constant;

/**
 * Each command ends with a carriage return, which tells the modem to execute it.
 */
public interface SmsConstants {

  //手机号码格式
  int PHONE_FORMAT_NATIONAL = 0;//国内号码格式
  int PHONE_FORMAT_INTERNATIONAL = 1;//国际号码格式

  //AT命令
  String COMMAND_AT = "AT\r";
  String REPLY_OK = "OK";
  String REPLY_ERROR = "ERROR";

  //查询SIM卡状态。（返回SIM PIN或READY）
  String COMMAND_CPIN = "AT+CPIN?\r";
  String REPLY_CPIN_READY = "+CPIN: READY";
  String REPLY_CPIN_SIM_PIN = "+CPIN: SIM PIN";

  //发送SIM PIN值   (Ex.)AT+CPIN=1234(PIN number)
  String COMMAND_CPIN_SEND = "AT+CPIN=?\r";

  //选择PDU模式
  String COMMAND_SELECT_PDU_MODE = "AT+CMGF=0\r";

  //选择TEXT模式
  String COMMAND_SELECT_TEXT_MODE = "AT+CMGF=1\r";

  String COMMAND_CMGS = "AT+CMGS=?\r";

  //CDMA选择Unicode模式
  String COMMAND_CDMA_SELECT_UNICODE_MODE = "AT+WSCL=6,4\r";

  //send command to modem.
  char COMMAND_END_CHAR = 0x1A;

  //短信内容最大长度
  //根据适配的Modem最大长度不同进行调整
  int MAX_CONTENT_LEN = 68;

}
