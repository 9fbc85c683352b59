/*
 * Reads the JVM's os.name, os.version, user.name and os.arch properties once at class load, then
 * maps name and architecture to one of the int codes below. Platform queries answer either from
 * that code or by parsing the version string again on each call. The code is written only by
 * initOs, which the static block runs after the property fields are filled, so it stays fixed for
 * the life of the class. Version helpers split os.version on dots and fall back to 0 or false when
 * the text has too few parts or is not numeric.
 */
package brasanex.tool;

public class OSystem {

	private OSystem() {
	}
	/**
	 * The codes are not contiguous, and 0 is the value left when initOs matches no known name.
	 */
	public static final int UNKNOWN = 0;
	public static final int NT = 1;
	public static final int WIN95 = 2;
	public static final int MAC = 6;
	public static final int LINUX = 8;
	public static final int SOLARIS_X86 = 9;
	public static final int WIN98 = 10;
	public static final int WIN2000 = 11;
	public static final int WIN_XP = 12;
	public static final int AIX = 13;
	public static final int HP_UX = 14;
	public static final int SCO = 15;
	public static final int TRU_64 = 16;
	public static final int BSD = 17;
	public static final int EPOC_X86 = 18;
	public static final int EPOC_ARM = 19;
	public static final int IRIX = 20;
	public static final int NETWARE = 21;
	public static final int OS2 = 22;
	public static final int WIN2003 = 23;
	public static final int LINUX_AMD64 = 24;
	public static final int SOLARIS_SPARC = 28;
	public static final int VISTA = 29;

	/**
	 * Holds one of the codes above; written only in initOs.
	 */
	private static int osMark;
	private static String osName = System.getProperty("os.name");
	private static String osVersion = System.getProperty("os.version");
	private static String userName = System.getProperty("user.name");
	private static String osArch = System.getProperty("os.arch"); // e.g. x86
																	// "amd64"
																	// "sparc"

	static {
		// Static initializers run in textual order, so the property fields above are already set
		// when initOs reads them here.
		initOs();
	}

	public static int getOsMark() {
		return osMark;
	}

	public static String getOsName() {
		return osName;
	}

	public static String getOsVersion() {
		return osVersion;
	}
	
	public static String getUserName() {
		return userName;
	}

	public static String getOsArch() {
		return osArch;
	}
	// if os == windows because 64bit os running 32bit java so return arch is different 
	public static String getWindowsOsArch(){
		// Each source is tried only while the value is still null: PROCESSOR_ARCHITEW6432 first,
		// then the command output for PROCESSOR_ARCHITECTURE, then os.arch. Exceptions are
		// swallowed so that the next source is still tried.
		String osarch=null;
		try{
			 osarch =System.getenv("PROCESSOR_ARCHITEW6432");
		} catch (Exception e) {
		}
		if (osarch == null) {
			try {
				osarch = CmdUtils.getCmdResult("echo %PROCESSOR_ARCHITECTURE%");
			} catch (Exception e) {
			}
		}
		if (osarch == null) {
			osarch=System.getProperty("os.arch");
		}
		return osarch;
	}
	public static boolean isWin() {
		if (osName.indexOf("Windows") != -1) {
			return true;
		}
		return false;
	}
	public static boolean isWin64() {
		if (osMark ==VISTA) {
			return true;
		}
		return false;
	}
	public static boolean isMac(){
		if (osMark==MAC){
			return true;
		}
		return false;
	}
	public static boolean isIntelArch() {
		// This is a substring test, so "x86_64" matches while "amd64" does not.
		if (osArch.contains("x86") || osArch.contains("i386")) {
			return true;
		}
		return false;
	}

	public static boolean isLinux64() {
		if (osMark == LINUX_AMD64) {
			return true;
		}
		return false;
	}

	public static boolean isLinux32() {
		if (osMark == LINUX) {
			return true;
		}
		return false;
	}

	public static boolean isLinux() {
		if ((osMark == LINUX) || (osMark == LINUX_AMD64)) {
			return true;
		}
		return false;
	}

	public static boolean isLinuxVersion26AndUpper() {

		if (!isLinux()) {
			return false;
		}

		try {

			// Only the first two parts are parsed. For example, "5.4.0-42" splits to
			// ["5","4","0-42"] and gives true, while "3.10-rc1" throws on "10-rc1" and gives
			// false.
			String[] versionArray = osVersion.split("[.]"); // java.util.regex

			if (versionArray.length < 2) {
				return false;
			}

			int major = Integer.parseInt(versionArray[0]);
			int minor = Integer.parseInt(versionArray[1]);

			// Any major above 2 passes whatever the minor is; major 2 needs minor 6 or more.
			if (major > 2) {
				return true;
			} else if (major != 2) {
				return false;
			}

			if (minor >= 6) {
				return true;
			}

		} catch (final NumberFormatException e) {
			e.printStackTrace();
			return false;
		}

		return false;

	}

	// Linux 2.4 and later
	public static boolean isLinuxVersion24() {

		// Uses the private overload, which scores 2.x as x and later majors as 10*(major-2)+minor.
		// Any 3.x or later therefore scores at least 10 and passes the >= 4 test, while 2.0 to 2.3
		// score 0.
		if (((osMark == LINUX) || (osMark == LINUX_AMD64))
				&& getLinuxOSversion(osVersion) >= 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Linux:
	 * 2.4.21=>4;2.6.15.1=>6;3.1=>301;4.1=>401;5.1.2.6.1=>501
	 */
	public static int getLinuxOSversion() {

		int ret = 0;

		String[] array = osVersion.split("\\.");

		if (array == null || array.length < 2) {
			ret = 0;
		} else {

			try {
				int mainVersion = Integer.parseInt(array[0]);
				int subVersion = Integer.parseInt(array[1]);

				if (mainVersion < 2 || (mainVersion == 2 && subVersion < 4)) {
					ret = 0;
				} else if (mainVersion == 2) {
					ret = subVersion;
				} else if (mainVersion > 2) {
					ret = 100 * mainVersion + subVersion;
				}

			} catch (Exception e) {
				ret = 0;
			}

		}

		return ret;
	}

	/**
	 * Linux: 2.4 => 4;2.6.15 => 6; 3.1 => 11; 4.1 => 21;5.4.1 => 34
	 */
	private static int getLinuxOSversion(String osversion) {

		int ret = 0;

		String[] array = osversion.split("\\.");

		if (array == null || array.length < 2) {
			ret = 0;
		} else {

			try {
				int mainVersion = Integer.parseInt(array[0]);
				int subVersion = Integer.parseInt(array[1]);

				if (mainVersion < 2 || (mainVersion == 2 && subVersion < 4)) {
					ret = 0;
				} else if (mainVersion == 2) {
					ret = subVersion;
				} else if (mainVersion > 2) {
					// Values from different majors can coincide here: 3.11 gives 21, the same as
					// 4.1.
					ret = 10 * (mainVersion - 2) + subVersion;
				}

			} catch (Exception e) {
				ret = 0;
			}

		}

		return ret;
	}

	private static void initOs() {

		// Tests run in order and the first match wins, so the exact Windows names must stay before
		// the catch-all "Windows" substring branch. Some tests ignore case; others, such as HP-UX
		// and Mac OS, are case-sensitive.
		if (osName.equalsIgnoreCase("Windows XP"))
			osMark = WIN_XP;
		else if (osName.equalsIgnoreCase("Windows NT")) {
			// Only the first character of os.version is compared: "4.0" gives NT and "5.0" gives
			// WIN2000.
			if (OSystem.osVersion.charAt(0) < '5')
				osMark = NT;
			else
				osMark = WIN2000;
		} else if (osName.equalsIgnoreCase("Windows 2000"))
			osMark = WIN2000;
		else if (osName.equalsIgnoreCase("Windows 2003"))
			osMark = WIN2003;
		else if (osName.equalsIgnoreCase("Windows 98")
				|| osName.equalsIgnoreCase("Windows me"))
			osMark = WIN98;
		else if (osName.equalsIgnoreCase("Windows Vista"))
			osMark = VISTA;
		else if (osName.equalsIgnoreCase("Windows 95")) {
			if (OSystem.osVersion.charAt(0) < '4')
				osMark = WIN95;
			else
				osMark = WIN98;
		} else if (osName.indexOf("Windows") != -1) {
			osMark = VISTA; // win 7 etc:
		} else if (osName.equalsIgnoreCase("Linux")) {
			// Only an exact "amd64" selects LINUX_AMD64; any other arch string gives LINUX.
			if (osArch.equals("amd64"))
				osMark = LINUX_AMD64;
			else
				osMark = LINUX;
		} else if (osName.equalsIgnoreCase("Solaris")
				|| osName.equalsIgnoreCase("SunOS")) {
			// Any arch other than an exact "x86" gives SOLARIS_SPARC.
			if (osArch.equals("x86")) {
				osMark = SOLARIS_X86;
			}  
			else
				osMark = SOLARIS_SPARC;
		} else if (osName.equalsIgnoreCase("AIX"))
			osMark = AIX;
		else if (osName.equals("HP-UX"))
			osMark = HP_UX;
		else if (osName.equals("UnixWare") || osName.equals("OpenUNIX")
				|| osName.equals("OpenServer"))
			osMark = SCO;
		else if (osName.equals("Mac OS") || osName.equals("Mac OS X")) {
			osMark = MAC;
		} else if (osName.equals("OSF1") && osArch.equals("alpha"))
			osMark = TRU_64;
		else if (osName.equals("FreeBSD")
				&& (osArch.equals("i386") || osArch.equals("x86")))
			osMark = BSD;
		else if (osName.equalsIgnoreCase("EPOC")) {
			if (osArch.equals("x86"))
				osMark = EPOC_X86;
			else
				osMark = EPOC_ARM;
		} else if (osName.equals("Irix") && osArch.equals("mips"))
			osMark = IRIX;
		else if (osName.toLowerCase().indexOf("netware") != -1)
			osMark = NETWARE;
		else if (osName.equalsIgnoreCase("OS/2"))
			osMark = OS2;
		else
			osMark = UNKNOWN;

	}

	/**
	 * Major part of the "os.version" property, 0 if it cannot be parsed.
	 */
	public static int getMajorVersion() {
		int ret = 0;

		// Only the parse decides the result: "6.1.7601" gives 6 and "10.0" gives 10. A non-numeric
		// first part, including an empty version, gives 0.
		String[] array = osVersion.split("\\."); // java.util.regex

		if (array == null || array.length < 1) {
			ret = 0;
		} else {
			try {
				ret = Integer.parseInt(array[0]);
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}

	public static int getMinorVersion() {
		int ret = 0;

		String[] array = osVersion.split("\\."); // java.util.regex

		// "6.1" gives 1, while a single-part version such as "10" gives 0.
		if (array == null || array.length < 2) {
			ret = 0;
		} else {

			try {
				ret = Integer.parseInt(array[1]);
			} catch (Exception e) {
				ret = 0;
			}

		}
		return ret;
	}

	
	/**
	 * example: determine windows version upper or equal xp  : system.getproperty("os.version")
	 * exam: winxp : 5.1 xp 64bit 5.2 vista :6.0 win 7: 6.1
	 */
	public static boolean isUpperOrEqualVersion(int major, int minor) {
		// The version is parsed again on each call. With os.version "6.1", (5,1) is true through
		// the major test and (6,2) is false because 1 < 2.
		if (getMajorVersion() > major) {
			return true;
		} else if (getMajorVersion() == major) {
			if (getMinorVersion() >= minor) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
