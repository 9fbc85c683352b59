/*
 * Static string helpers for cutting text from either end, testing for null or empty, splitting
 * into trimmed parts, checking phone digits and e-mail format, and padding with hex digits or
 * zeros. Each method works only on its arguments and shares no state with the others.
 */
package brasanex.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Strtool {
  private Strtool() {
  }

  public static final String TOKEN = "#%";
  public static final String SMSCHAR = "`~@$^&_|\\";

  public static String right(String str, int number) {
    // A null string, or one no longer than number, is returned unchanged; right("abcdef",2) gives
    // "ef".
    if ( (str != null) && (str.length() > number)) {
      return str.substring(str.length() - number, str.length());
    }
    else {
      return str;
    }

  }

  public static String left(String str, int number) {
    if ( (str != null) && (str.length() > number)) {
      return str.substring(0, number);
    }
    else {
      return str;
    }
  }

  public static boolean isEmpty(String str){
	  if (str==null||str.length()==0){
		  return true;
	  }
	  return false;
  }
  
  /**
   * same as String.split, but each part is trimmed; empty input gives an empty array
   * @return String[]
   */
  public static String[] split(String str, String regex){
	  // Null or empty input or regex gives an empty array before String.split runs. Parts are
	  // trimmed after splitting, so "a , b" split on "," gives ["a","b"].
	  if (isEmpty(str)||isEmpty(regex)){
		  return new String[0];
	  }
	  String []splits = str.split(regex);
	  int i;
	  for (i=0;i<splits.length;i++){
		  splits[i] = splits[i].trim();
	  }
	  return splits;
	  
  }
  public static boolean validPhone(String phone) {
    // Null or empty counts as valid; otherwise every char must be an ASCII digit, so "+86" fails.
    if ( (phone != null) && !phone.equals("")) {
      char[] num = phone.toCharArray();
      for (int i = 0; i < num.length; i++) {
        if ( (num[i] > '9') || (num[i] < '0')) {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  public static boolean validEmailAddress(String email) {
    if ( (email != null) && !email.equals("")) {
      // The pattern is compiled on each call and must match the whole address; null or empty input
      // returns true below.
      String ps = "^([\\w-\\.]+)@[\\w-.]+(\\.?[a-zA-Z]{2,4}$)";
      Pattern p = Pattern.compile(ps);
      Matcher m = p.matcher(email);
      if (m.matches()){
    	  return true;
      }else{
    	  return false;
      }
    }
    return true;
  }

  // low byte as two uppercase hex digits
  public static String twoHexString(int value) {
	    // Masks to the low 8 bits, so 300 gives "2C" and -1 gives "FF"; a one-digit result gets a
	    // leading zero.
	    String slen = Integer.toHexString(value & 0xFF).toUpperCase();
	    if (slen.length() < 2) {
	      slen = "0" + slen;
	    }

	    return slen;

  }
  
	/**
	 * append char '0' before the String if the String length is less than
	 * number
	 * 
	 * @param str
	 *            String
	 * @param number
	 *            int
	 * @return String
	 */
	public static String zeroPrefixString(String str, int number) {
	    // Null, or a string already number long or longer, comes back unchanged;
	    // zeroPrefixString("7",3) builds "00" and returns "007".
	    if ( (str != null) && (str.length() < number)) {
	      int padLength = number - str.length();
	      if (padLength > 0) {
	        String zero = "";
	        for (int i = 0; i < padLength; i++) {
	          zero += "0";
	        }
	        str = zero + str;
	      } else {
	        return str;
	      }
	    } else {
	      return str;
	    }
	    return str;
	  }
}
