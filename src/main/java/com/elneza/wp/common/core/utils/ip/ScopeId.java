/*
 * Builds a shared table that maps local interface addresses to an IPv6 zone suffix such as "%3",
 * and records whether IPv4 and IPv6 are present. init walks every network interface. On each
 * accepted interface, a link-local, site-local or ff02 IPv6 address sets the suffix. All IPv4
 * addresses and qualifying IPv6 addresses of that interface are then mapped to that suffix.
 * getScopeId reads the table and caches the last lookup. getLocalScopeId applies it to the local
 * host address and, on Linux, falls back to the first suffix found.
 */
package com.elneza.wp.common.core.utils.ip;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * ScopeId 获取网络接口的ScopeId值，用于ping IPv6链路本地地址
 *
 */
public class ScopeId {

    /**
     * ipv6链路本地地址网络前缀
     */
    public static final String IPV6_LOCAL_PREFIX = "fe80";
    /**
     * ipv6站点本地地址网络前缀
     */
    public static final String IPV6_LOCALSUB_PREFIX = "fec0";
    /**
     * ipv6多点广播地址网络前缀
     */
    public static final String IPV6_MULTICAST_PREFIX = "ff02";

    // 用于保存IP地址与ScopeId的映射关系
    private Map map = new HashMap();
    // 第一个使用ScopeId的值
    private String firstScopeId = "";

    // 最近一次查询的IP
    private String curIp = "";
    // 最近一次查询的ScopeId
    private String curScopeId = "";

    // 支持IPv4
    private boolean supportIpv4;
    // 支持IPv6
    private boolean supportIpv6;
    // 操作系统Linux
    private boolean osLinux;

    /**
     * Created eagerly, so init runs once when the class is loaded.
     */
    private static ScopeId instance = new ScopeId();


    private ScopeId() {
        init();
    }

    public static ScopeId getInstance() {
        return instance;
    }

    /**
     * 本机IP是否支持IPv4
     *
     * @return boolean
     */
    public boolean getSupportIpv4() {
        return supportIpv4;
    }

    /**
     * 本机IP是否支持IPv6
     *
     * @return boolean
     */
    public boolean getSupportIpv6() {
        return supportIpv6;
    }

    /**
     * 操作系统是不是Linux
     *
     * @return boolean
     */
    public boolean getOsLinux() {
        return osLinux;
    }

    /**
     * 本地主机的ScopeId值，用于ping本地链路IPv6地址
     *
     * @return String
     */
    public String getLocalScopeId() {
        String ip;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            ip = addr.getHostAddress();
        } catch (Exception e) {
            ip = "127.0.0.1";
        }
        String scopeId = getScopeId(ip);
        // An empty result on Linux means the host address is on no mapped interface, so the first
        // suffix seen during init is used instead.
        if (scopeId.length() == 0 && osLinux) {
            // 返回第一个网络的ScopeId值
            return firstScopeId;
        }
        // 返回本机IP需要的ScopeId
        return scopeId;
    }

    /**
     * 获取指定IP的需要的ScopeId值
     *
     * @param localIp 本地IP
     * @return String
     */
    public synchronized String getScopeId(String localIp) {
        if (localIp == null) {
            return "";
        }
        // A repeat of the previous IP skips the map; synchronization keeps curIp and curScopeId
        // changing together.
        if (localIp.equals(curIp)) {
            return curScopeId;
        }
        curIp = localIp;
        // Unknown addresses cache an empty string, so later repeats also return "".
        curScopeId = (String) map.get(curIp);
        if (curScopeId == null) {
            curScopeId = "";
        }

        return curScopeId;
    }

    /**
     * 读取系统当前网卡信息，初始化map，程序启动执行一次即可
     */
    public void init() {
        try {
            // Only the map is cleared here; firstScopeId, supportIpv4 and supportIpv6 keep any
            // values set by an earlier call.
            map.clear();
            String osname = System.getProperty("os.name");
            if (osname == null) {
                osname = "";
            }
            osLinux = osname.equalsIgnoreCase("Linux");

            String strScopeId = "";

            ArrayList ips = new ArrayList();
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface net = (NetworkInterface) e.nextElement();
                boolean scopeNetcard = false;

                String displayName = net.getDisplayName();
                if (displayName == null) displayName = "";
                // On Linux every interface may supply a suffix; elsewhere, interfaces whose
                // display name contains "Pseudo-Interface" or "Loopback" are not used.
                if (osLinux) {
                    scopeNetcard = true;
                } else {
                    // 伪接口和回环网卡不使用ScopeId
                    if (displayName.indexOf("Pseudo-Interface") >= 0 || displayName.indexOf("Loopback") >= 0) {
                        scopeNetcard = false;
                    } else {
                        scopeNetcard = true;
                    }
                }

                Enumeration en = net.getInetAddresses();
                // Reset per interface, so a suffix is applied only to addresses of the interface
                // it came from.
                strScopeId = "";
                ips.clear();
                while (en.hasMoreElements()) {
                    InetAddress addr = (InetAddress) en.nextElement();
                    if (addr instanceof Inet4Address) {
                        String ip = addr.getHostAddress();
                        // The IPv4 loopback still goes into ips but does not count as IPv4
                        // support.
                        if (!"127.0.0.1".equals(ip)) {
                            supportIpv4 = true;
                        }
                        ips.add(addr.getHostAddress());
                    } else if (addr instanceof Inet6Address) {
                        // Outside Linux the IPv6 loopback is skipped entirely and does not count
                        // as IPv6 support.
                        if (!osLinux && "0:0:0:0:0:0:0:1".equals(addr.getHostAddress())) {
                            continue;
                        }
                        supportIpv6 = true;
                        String ipv6 = ((Inet6Address) addr).getHostAddress();
                        if (needScopeId(ipv6) && scopeNetcard) {
                            int scopeId = ((Inet6Address) addr).getScopeId();
                            // When one interface has several qualifying addresses, the scope id of
                            // the last one becomes the suffix for all its addresses.
                            strScopeId = "%" + scopeId;
                            if (firstScopeId.length() == 0) {
                                firstScopeId = strScopeId;
                            }
                            ips.add(addr.getHostAddress());
                        }
                    }
                }
                // Interfaces with no qualifying IPv6 address add nothing, so their IPv4 addresses
                // stay unmapped.
                if (strScopeId.length() > 0) {
                    for (int i = 0; i < ips.size(); i++) {
                        map.put(ips.get(i), strScopeId);
                    }
                }
            }
        } catch (Exception e) {
        }

        // If no IPv6 address was seen, including when an exception ended the scan early, IPv4
        // support is assumed.
        if (!supportIpv6) {
            supportIpv4 = true;
        }
    }

    public boolean needScopeId(String ip) {
        // These are plain prefix tests on lowercase text as getHostAddress yields it, for example
        // "fe80:0:0:0:..."; an uppercase "FE80" would return false.
        if (ip.startsWith(ScopeId.IPV6_LOCAL_PREFIX) || ip.startsWith(ScopeId.IPV6_LOCALSUB_PREFIX) || ip.startsWith(ScopeId.IPV6_MULTICAST_PREFIX)) {
            return true;
        }
        return false;
    }
}
