/*
 * Declares static native methods for shutting down or suspending the OS and related calls, whose
 * library is loaded only on macOS.
 */
package monitor1;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;


@Slf4j
public class ShareMemFuns
{


	//usrname:用户名
	//waitTimeMill:等待时间
	public static native void ShutdownOS(String usrname, int waitTimeMill );
	public static native void ShutdownOS();
	//挂起OS
	public static native void SuspendOS();
	public static native void SaveAndQuit (int usrname );
	public static native String getDomainName(int iRet);

	static {
        // 只在 mac 中才加载动态库
	    if( SystemUtils.IS_OS_MAC ) {
            // Runs once when the class initializes; the platform file name comes from
            // System.mapLibraryName.
            System.loadLibrary("smemoryx86");
        }
    }

}
