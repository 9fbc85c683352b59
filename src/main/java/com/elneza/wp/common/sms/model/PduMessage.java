package com.elneza.wp.common.sms.model;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.sms.constant.SmsConstants;

import lombok.Data;

@Data
public class PduMessage {

  private String phoneFormatted;

  private String contentFormatted;

  private int totalLen;

  private String contentToSend;

  /**
   * Builds PDU-mode fields: the phone as swapped semi-octets and the content as UCS2 hex. With more
   * than one segment the content is one part of a long message, led by a user data header that
   * carries the reference number, the segment count and this segment's index.
   */
  public PduMessage(Integer phoneNumberFormat, String phone, String content, Integer refNum, int segmentCount, int segmentIndex) {
    this.phoneFormatted = toGsmPhoneFormat(phone);
    this.contentFormatted = toGsmMessageU(content);
    String userDataHeader = toUserDataHeader(refNum, segmentCount, segmentIndex);
    // Octet count without the leading SMSC byte, as AT+CMGS expects. The 16 covers the fixed
    // header hex. Phone "12345" plus "Hi" gives (16+6+8)/2=15.
    this.totalLen = (16 + phoneFormatted.length() + userDataHeader.length() + contentFormatted.length()) / 2;
    this.contentToSend = getContentToSend(phoneNumberFormat, phone, content, phoneFormatted, userDataHeader, contentFormatted);
  }

  private String toUserDataHeader(Integer refNum, int segmentCount, int segmentIndex) {
    if (ObjectUtil.isNull(refNum) || segmentCount <= 1) {
      return "";
    }
    // Concatenated SMS with an 8-bit reference number: IEI 00, IE length 03.
    return "050003" + StrUtils.toTwoHexString(refNum) + StrUtils.toTwoHexString(segmentCount) + StrUtils.toTwoHexString(segmentIndex);
  }

  private String toGsmPhoneFormat(String number) {
    // An odd digit count is padded with F so pairs can swap: "12345" becomes "2143F5".
    if (Math.abs(number.length()) % 2 == 1) {
      number = number + "F";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < number.length(); i += 2) {
      sb.append(number.charAt(i + 1));
      sb.append(number.charAt(i));
    }
    return sb.toString();
  }

  private String toGsmMessageU(String Content) {
    try {
      StringBuffer sb = new StringBuffer(500);
      sb.setLength(0);
      for (int i = 0; i < Content.length(); i++) {
        char c = Content.charAt(i);
        // Every char becomes four hex digits, high byte first, so 'A' becomes "0041".
        if (c > 255) {
          // 取高位字节
          String tmp = Integer.toHexString(c >>> 8);
          if (tmp.length() == 1) {
            sb.append("0");
          }
          sb.append(tmp);
          // 取低位字节
          // 16进制转为2进制表示, 0x00FF为2进制的00000000 11111111，进行按位与运算。
          // 因此结果是高位补8个0，第9到第16个0取原来的值不变（是16进制c的低8位），最终得到16进制形式的低8位。
          tmp = Integer.toHexString(c & 0x00FF);
          if (tmp.length() == 1) {
            sb.append("0");
          }
          sb.append(tmp);

        } else {
          //ISO8859，补齐为4位HEX
          if (c >= 16) {
            sb.append("00" + Integer.toHexString((int) c));
          } else {
            sb.append("000" + Integer.toHexString((int) c));
          }
        }
      }
      return new String(sb).toUpperCase();
    } catch (Exception e) {
      return "";
    }
  }

  private String getContentToSend(Integer phoneNumberFormat, String phone, String content, String phoneFormatted, String userDataHeader, String contentFormatted) {
    StringBuffer sb = new StringBuffer();
    // SMSC length 0 uses the SIM default. This is followed by the SMS-SUBMIT first octet (with the
    // user data header flag when a header is present) and message reference 0.
    sb.append(userDataHeader.isEmpty() ? "001100" : "005100");
    // The address length counts digits, not octets.
    sb.append(StrUtils.toTwoHexString(phone.length()));

    if (ObjectUtil.isNotEmpty(phoneNumberFormat) && phoneNumberFormat == SmsConstants.PHONE_FORMAT_INTERNATIONAL) {
      sb.append("91");
    } else {
      sb.append("81");
    }

    sb.append(phoneFormatted);
    // Protocol id 00, UCS2 coding 08, and relative validity period A7.
    sb.append("0008A7");
    // User data length in octets, two per UTF-16 char, plus the header octets.
    sb.append(StrUtils.toTwoHexString(content.length() * 2 + userDataHeader.length() / 2));

    sb.append(userDataHeader);
    sb.append(contentFormatted);
    return sb.toString();
  }

}
