package brasanex.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Tool {
	private Tool() {
	}

	public static String getWorkDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * 删除一目录下的文件
	 * @param strpath 欲删除的目录
	 */
	public static void deleteFiles(String strpath) {
		File path = new File(strpath);
		File[] files = path.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			file.delete();
		}
	}

	/**
	 * The target is overwritten if it exists. Both streams are closed in finally even when a read
	 * or write throws; errors from close are printed, not rethrown.
	 */
	public static void copyFile(String fileSource, String fileTarget)throws IOException{
		BufferedInputStream fi = null;
		BufferedOutputStream fo = null;
		try{
			final int bufferLen = 1024;
			fi = new BufferedInputStream(new FileInputStream(fileSource));
			fo = new BufferedOutputStream(new FileOutputStream(fileTarget));
			int readLen = 0;
			byte[] buffer = new byte[bufferLen];
			while ((readLen=fi.read(buffer))!=-1){
				fo.write(buffer, 0 , readLen);
			}
		}finally{
			closeStream(fi);
			closeStream(fo);
		}
		
	}
	
	public static String separator() {
		return File.separator;
	}

	public static DateFormat getDateFormat() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				Locale.CHINA);
	}

	public static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStream(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Date getDate(int year,
			int month,
			int day,
			int hour,
			int minute,
			int second) {
		return getCalendar(year, month, day, hour, minute, second).getTime();
	}

	/**
	 * 
	 * @param year
	 * @param month
	 *            1-12
	 * @param day
	 *            1-28/30/31
	 * @param hour
	 *            0-23
	 * @param minute
	 * @param second
	 * @return Calendar
	 */
	public static Calendar getCalendar(int year,
			int month,
			int day,
			int hour,
			int minute,
			int second) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1. The lenient default calendar rolls
		// out-of-range fields into the next unit, which getValidDay() relies on.
		c.set(year, month - 1, day, hour, minute, second);
		// Clears the millis left by getInstance() so equal arguments give equal Dates.
		c.set(c.MILLISECOND, 0);
		return c;
	}

	/**
	 * Limits day to the days of the given month:
	 * 2007-01,31 => 31; 2007-02,31 => 28; 2008-02,31 => 29; 2007-02,21 => 21
	 * 
	 * @return int
	 */
	public static int getValidDay(int year, int month, int day) {
		// Days of zero or below are raised to 1.
		if (day <= 0) {
			day = 1;
		}
		if (day > 28) {
			// day 0 of the next month is the last day of this month
			Calendar monthend = Tool.getCalendar(year, month + 1, 0, 0, 0, 0);
			int dateend = monthend.get(Calendar.DATE);
			day = Math.min(day, dateend);
		}
		return day;
	}

	public static String currentDate() {
		DateFormat d = getDateFormat();
		return d.format(Calendar.getInstance().getTime());
	}

	public static Point getScreenLocation(int width, int height) {
		Point p = new Point();

		Dimension d= Toolkit.getDefaultToolkit().getScreenSize();  
		// Centers the box on the primary screen; the result is negative when the box is larger
		// than the screen.
		p.x = (d.width - width) / 2;
		p.y = (d.height - height) / 2;
		return p;

	}

	/**
	 * if dir is empty return false; if it is a directory return true, else
	 * create it (the parent directory must exist)
	 * 
	 * @param dir
	 */
	public static boolean mkDirFromWorkdir(String dir) {

		if (Strtool.isEmpty(dir)) {
			return false;
		}
		// A relative dir resolves against the working directory (user.dir).
		File file = new File(dir);

		// Returns false if a regular file already has this name.
		if (file.isDirectory()){
			return true;
		}
		return file.mkdir();
	}

	/**
	 * valid ipv4 number
	 */
	public static boolean validIP(String ip) {
		if (Strtool.isEmpty(ip)) {
			return false;
		}
		// Strtool.split trims each part, so spaces around the numbers are accepted.
		String[] ipstr = Strtool.split(ip, "[.]");

		if (ipstr.length != 4) {
			return false;
		}
		for (int i = 0; i < ipstr.length; i++) {
			try {
				int net = Integer.parseInt(ipstr[i]);

				if (i == 0) {
					if ((net < 0) || (net > 255)) {
						return false;
					}

				} else {
					if ((net < 0) || (net > 255)) {
						return false;
					}
				}
			} catch (final NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Strips the scope id ("%...") from a scoped IPv6 address.
	 */
	public static String getIpv6FromScopeIPv6(String ip) {
		if (ip == null) {
			return "";
		}

		int pos = ip.indexOf("%");

		String ipv6 = ip;

		if (pos >= 0) {
			ipv6 = ip.substring(0, pos);
		}

		return ipv6;
	}

	/**
	 * Valid IPv6 Scope IPv6 Address. Format:
	 * [Standard IPv6 Address] % [Scope ID] Example: fe80::215:5dff:feea:100%4
	 */
	public static boolean validScopeIPv6(String ip) {

		if (ip == null) {
			return false;
		}

		int pos = ip.indexOf("%");

		String ipv6 = ip;
		String scope = "";

		int iScope = -1;

		if (pos >= 0) {
			ipv6 = ip.substring(0, pos);
			if (ip.length() > pos + 1) {
				scope = ip.substring(pos + 1, ip.length());
			}

			if (scope.length() <= 0) {
				return false;
			}

			// On a parse failure iScope stays -1, so the range check below rejects it.
			try {
				iScope = Integer.parseInt(scope);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (iScope < 0 || iScope > 255) {
				return false;
			}

		}

		return validIPv6(ipv6);

	}

	/**
	 * Checks an IPv6 address such as fe80::215:5dff:feea:100; the last field
	 * may carry an embedded IPv4 address.
	 */
	public static boolean validIPv6(String ip) {
		if (ip == null || ip.length() > 45) {
			return false;
		}

		for (int i = 0; i < ip.length(); i++) {
			// only allow meet range 0~9 A~F a~f : .
			char c = ip.charAt(i);
			if ((c < '0' || c > '9') && (c < 'A' || c > 'F')
					&& (c < 'a' || c > 'f') && (c != ':') && (c != '.')) {
				return false;
			}
		}

		
		// The bare "::" is accepted before the field count check.
		if ("::".equals(ip)){
			return true;
		}
		
		
		String[] fields = ip.split(":", -1);

		int len = fields.length;

		// A leading or trailing "::" adds one more empty field.
		int edgeCount = (ip.startsWith("::") ? 1 : 0) + (ip.endsWith("::") ? 1 : 0);

		if (len - edgeCount > 8 || len < 2) {
			return false;
		}

		int zeroCount = 0;

		String field;
		for (int i = 0; i < len; i++) {

			field = fields[i];

			// The first or last field is empty only for a leading or trailing "::"; it is not counted.
			if (field.length() == 0 && ((i == 0 && ip.startsWith("::")) || (i == len - 1 && ip.endsWith("::")))) {
				continue;
			}

			// Other empty fields are allowed only between the first and last field; they are counted,
			// and more than one empty field is rejected below.
			if (i > 0 && i < len - 1 && field.length() == 0) {
				zeroCount++;
				continue;
			}

			if (i < len - 1) {
				if (!validIPv6Field(field)) {
					return false;
				}
			} else {// Check's last field[, xxx.xxx.xxx.xxx]

				// The text before the first dot must be a hex field, and the whole field must pass
				// validIP().
				int posDot = field.indexOf('.');

				if (posDot < 0) {
					if (!validIPv6Field(field)) {
						return false;
					}
				} else {
					if (posDot == 0) {
						return false;
					} else if (posDot > 0) {
						String fieldv6 = field.substring(0, posDot);

						if (!validIPv6Field(fieldv6)) {
							return false;
						}

						return validIP(field);
					}
				}
			}
		}

		if (zeroCount > 1) {
			return false;
		}

		return true;
	}

	/**
	 * A field is 1 to 4 hex digits.
	 */
	private static boolean validIPv6Field(String field) {
		if (field == null) {
			return false;
		}
		int len = field.length();
		if (len == 0 || len > 4) {
			return false;
		}

		for (int i = 0; i < len; i++) {
			// only allow meet range 0~9 A~F a~f
			char c = field.charAt(i);
			if ((c < '0' || c > '9') && (c < 'A' || c > 'F')
					&& (c < 'a' || c > 'f')) {
				return false;
			}
		}

		return true;
	}

	public static String getHostAddress() {
		// Returned when the local host lookup fails.
		String ip = "127.0.0.1";

		InetAddress addr;

		try {
			addr = InetAddress.getLocalHost();

			ip = addr.getHostAddress();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * <P>
	 * 等待;时间单位为 millisecond; example: sleep(1000*60) wait one minute
	 * </p>
	 * 
	 * @param time
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
