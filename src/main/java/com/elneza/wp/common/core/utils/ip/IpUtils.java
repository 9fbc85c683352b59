/*
 * Resolves IP addresses from two sources: the client of an HTTP request, judged from proxy headers
 * and then the socket address, and the local host, read from the JVM's network interface
 * enumeration. Textual IPv4 helpers parse dotted strings into bytes or a long, validate them, test
 * the 10/8, 172.16/12 and 192.168/16 blocks, and expand ranges into sorted address lists. The
 * local lookups re-enumerate interfaces on every call and share no state; they filter by interface
 * name, up state or address form, and catch enumeration failures so they return whatever was
 * gathered or null.
 */
package com.elneza.wp.common.core.utils.ip;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

/**
 * All helpers are static except getHostname, which needs an instance; the Lombok log field is
 * written by getWinpowerIpv4, getWinpowerIpList and getRealIP.
 */
@Slf4j
public class IpUtils {
    /**
     * 获取客户端IP
     *
     * @param request 请求对象
     * @return IP地址
     */
    public static String getClientIp(HttpServletRequest request) {
        // A null request yields the literal "unknown" without reading any header.
        if (request == null) {
            return "unknown";
        }

        String ip = request.getHeader("x-forwarded-for");
        if (StringUtil.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (StringUtil.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("X-Forwarded-For");
        }
        if (StringUtil.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtil.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("X-Real-IP");
        }
        if (StringUtil.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }

        ip = "0:0:0:0:0:0:0:1".equals(ip) ? "127.0.0.1" : firstValidIp(ip);
        return ip;
    }

    /**
     * 检查是否为内部IP地址
     *
     * @param ip IP地址
     * @return 结果
     */
    public static boolean isInnerIp(String ip) {
        byte[] addr = parseIpBytes(ip);
        return isPrivateAddress(addr) || "127.0.0.1".equals(ip);
    }

    /**
     * 是否为私有地址
     */
    private static boolean isPrivateAddress(byte[] addr) {
        // Null or one-byte input is reported as private; otherwise only the first two bytes decide
        // the result.
        if (Objects.isNull(addr) || addr.length < 2) {
            return true;
        }
        final byte b0 = addr[0];
        final byte b1 = addr[1];
        // 10.x.x.x
        final byte section1 = 0x0A;
        // 172.16.x.x - 172.31.x.x
        final byte section2 = (byte) 0xAC;
        final byte section3 = 0x10;
        final byte section4 = 0x1F;
        // 192.168.x.x
        final byte section5 = (byte) 0xC0;
        final byte section6 = (byte) 0xA8;
        // Java bytes are signed, so 172 and 192 are held as (byte) casts and the switch compares
        // the same negative values; the second-byte bounds 16..31 are positive, so plain
        // comparisons work. Example: 172.20.x.x has b0 == (byte) 0xAC and b1 == 20, inside 16..31,
        // so true; 172.32.x.x gives false.
        switch (b0) {
            case section1:
                return true;
            case section2:
                return b1 >= section3 && b1 <= section4;
            case section5:
                return b1 == section6;
            default:
                return false;
        }
    }

    /**
     * 解析 IP 地址字节数组
     */
    public static byte[] parseIpBytes(String text) {
        // Empty text returns null; otherwise the number of dot-separated pieces decides how the
        // last piece fills the remaining bytes.
        if (text.isEmpty()) {
            return null;
        }
        byte[] bs = new byte[4];
        // The -1 limit keeps trailing empty pieces, so "1.2.3." has four elements and its empty
        // last piece fails parsing, giving null.
        String[] elements = text.split("\\.", -1);
        try {
            long i;
            switch (elements.length) {
                // One piece is a whole 32-bit value split big-endian: 3232235777 becomes 192, 168,
                // 1, 1.
                case 1:
                    i = Long.parseLong(elements[0]);
                    if ((i < 0) || (i > 4294967295L)) {
                        return null;
                    }
                    bs[0] = (byte) ((i >> 24) & 0xff);
                    bs[1] = (byte) ((i & 0xffffff) >> 16 & 0xff);
                    bs[2] = (byte) ((i & 0xffff) >> 8 & 0xff);
                    bs[3] = (byte) (i & 0xff);
                    break;
                // Two pieces: one byte, then a 24-bit value spread over bytes 1 to 3; "10.65536"
                // becomes 10.1.0.0.
                case 2:
                    i = Integer.parseInt(elements[0]);
                    if (i < 0 || i > 255) {
                        return null;
                    }
                    bs[0] = (byte) (i & 0xff);
                    i = Integer.parseInt(elements[1]);
                    if (i < 0 || i > 16777215L) {
                        return null;
                    }
                    bs[1] = (byte) ((i >> 16) & 0xff);
                    bs[2] = (byte) (((i & 0xffff) >> 8) & 0xff);
                    bs[3] = (byte) (i & 0xff);
                    break;
                // Three pieces: two single bytes, then a 16-bit value for bytes 2 and 3; "1.2.3"
                // becomes 1.2.0.3.
                case 3:
                    for (int index = 0; index < 2; ++index) {
                        i = Integer.parseInt(elements[index]);
                        if (i < 0 || i > 255) {
                            return null;
                        }
                        bs[index] = (byte) (i & 0xff);
                    }
                    i = Integer.parseInt(elements[2]);
                    if (i < 0 || i > 65535L) {
                        return null;
                    }
                    bs[2] = (byte) ((i >> 8) & 0xff);
                    bs[3] = (byte) (i & 0xff);
                    break;
                // Four pieces must each be 0..255; five or more pieces fall to the default and
                // give null.
                case 4:
                    for (int ii = 0; ii < 4; ++ii) {
                        i = Integer.parseInt(elements[ii]);
                        if ((i < 0) || (i > 255)) {
                            return null;
                        }
                        bs[ii] = (byte) (i & 0xff);
                    }
                    break;
                default:
                    bs = null;
                    break;
            }
        } catch (NumberFormatException e) {
            bs = null;
        }
        return bs;
    }

    /**
     * 检查是否为多IP情况下的第一个有效IP
     *
     * @param ip IP地址
     * @return 结果
     */
    public static String firstValidIp(String ip) {
        // Splitting happens only when a comma appears after the first character; null, comma-free
        // values or ones starting with a comma come back unchanged. The first entry that is not
        // blank or "unknown" wins, untrimmed; if every entry is unknown, the whole original string
        // is returned.
        if (ip != null && ip.indexOf(",") > 0) {
            final String[] ips = ip.trim().split(",");
            for (String subIp : ips) {
                if (!isUnknownValue(subIp)) {
                    ip = subIp;
                    break;
                }
            }
        }
        return ip;
    }

    /**
     * 检查一个IP字段是否为空或者为unknown.
     */
    public static boolean isUnknownValue(String checkString) {
        return StringUtil.isBlank(checkString)
                || "unknown".equalsIgnoreCase(checkString);
    }

    /**
     * 获得本机Ipv4
     */
    public static InetAddress getLocalIpv4() throws Exception {
        // The first address from getLocalIpAddrList, a non-loopback IPv4 on an interface not
        // filtered by name, is preferred, so the result follows interface enumeration order. Only
        // when that list is empty does InetAddress.getLocalHost decide, with null if it throws.
        List<InetAddress> localIps = getLocalIpAddrList();
        if (ObjectUtil.isNotEmpty(localIps)) {
            return localIps.getFirst();
        } else {
            try {
                return InetAddress.getLocalHost();
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
    }

    /**
     * 获得本机Ipv4
     */
    public static String getWinpowerIpv4() {
        // getRealIP's value is kept unless null or blank, which includes the empty string it
        // returns on meeting a non-site-local address. requireNonNull turns a null from
        // getLocalIpv4 into an exception that is logged, leaving ipAddress as getRealIP gave it.
        String ipAddress = getRealIP();
        if (StringUtil.isBlank(ipAddress)) {
            try {
                ipAddress = Objects.requireNonNull(getLocalIpv4()).getHostAddress();
            } catch (Exception ex) {
                log.error("get ip failed : " + ex.getMessage());
            }
        }
        return ipAddress;
    }

    /**
     * 获得本机所有已启用网卡的非回环 IPv4 地址
     */
    public static List<String> getWinpowerIpList() {
        // Unlike getLocalIpAddrList, interfaces of any name are kept but down ones are skipped,
        // and text is returned rather than InetAddress objects; an address counts as IPv4 when its
        // text has no colon. An enumeration failure is logged and the addresses gathered so far
        // are returned.
        List<String> ipList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

            while (nets.hasMoreElements()) {
                NetworkInterface nif = nets.nextElement();

                if (!nif.isUp()) {
                    continue;
                }

                Enumeration<InetAddress> inets = nif.getInetAddresses();
                while (inets.hasMoreElements()) {
                    InetAddress ip = inets.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        ipList.add(ip.getHostAddress());
                    }
                }
            }

        } catch (Exception e) {
            log.error("getWinpowerIpList error:{}", e.getMessage());
        }

        return ipList;
    }


    /**
     * 获取所有非虚拟网卡（过滤 docker、vir 开头及名称含 virtual 的接口）上的非回环 IPv4 地址列表
     *
     * @return 本地 IPv4 地址对象列表
     */
    public static ArrayList<InetAddress> getLocalIpAddrList() {
        ArrayList<InetAddress> iplist = new ArrayList<InetAddress>();
        String virtualkeyword = "docker";
        String virtualkeyword1 = "vir";
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                // An interface is dropped when it is a sub-interface, its name contains "docker"
                // or, in any case, "virtual", or starts with "vir"; up state is not checked here.
                if (netI.isVirtual() || netI.getName().contains(virtualkeyword) || netI.getName().startsWith(virtualkeyword1) || netI.getName().toLowerCase().contains("virtual")) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress() || inetAddress.getHostAddress().contains(":")) {
                        continue;
                    }
                    iplist.add(inetAddress);
                }
            }

        } catch (Exception e) {
            // The stack trace is printed and the partial list is still returned.
            e.printStackTrace();
        }

        return iplist;
    }

    /**
     * 获取本地有效的网络接口列表（过滤虚拟网卡与 Docker 等）
     *
     * @return 有效的 NetworkInterface 列表
     */
    public static ArrayList<NetworkInterface> getNetworkInterfaceList() {
        ArrayList<NetworkInterface> iplist = new ArrayList<NetworkInterface>();
        String virtualkeyword = "docker";
        String virtualkeyword1 = "vir";
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                // Same name filter as getLocalIpAddrList minus the case-insensitive "virtual"
                // check.
                if (netI.isVirtual() || netI.getName().contains(virtualkeyword) || netI.getName().startsWith(virtualkeyword1)) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress() || inetAddress.getHostAddress().contains(":")) {
                        continue;
                    }
                    // An interface is kept only if it carries at least one non-loopback IPv4
                    // address, and this check keeps one with several such addresses from being
                    // added twice.
                    if (!iplist.contains(netI)) {
                        iplist.add(netI);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return iplist;
    }

    /**
     * 获取所有非回环网卡所在网段的地址范围映射
     *
     * @return Map 中 key 为该网段的起始地址（.1），value 为该网段的结束地址（.254）
     */
    public static Map<String, String> getLocalBroadcastAddrList() {
        Map<String, String> broadcastAddrs = new HashMap<>(1);
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                // Only loopback interfaces are skipped; down and virtual ones still contribute
                // ranges.
                if (networkInterface.isLoopback()) {
                    continue;
                }
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                    String hostAddress = interfaceAddress.getAddress().getHostAddress();
                    if (hostAddress.contains(":")) {
                        continue;
                    }
                    String prefix = hostAddress.substring(0, hostAddress.lastIndexOf('.'));
                    String postfix1 = "1";
                    String postfix2 = "254";
                    // Addresses on the same /24 map to the same key, so the map holds one entry
                    // per network.
                    broadcastAddrs.put(prefix + "." + postfix1, prefix + "." + postfix2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return broadcastAddrs;
    }

    /**
     * 获取本地需要搜索的地址列表（基于本机网段生成候选 IP 列表）
     *
     * @return 候选 IP 列表
     */
    public static List<String> getAddrListLocalSearchNeeded() {
        List<String> addrsLocal = new ArrayList<>();
        // Each start and end pair drives a RangeIP drained until nextIP returns null; ranges are
        // concatenated in HashMap iteration order, which is not fixed.
        Map<String, String> broadcastAddrList = getLocalBroadcastAddrList();

        for (String start : broadcastAddrList.keySet()) {
            RangeIP ipRangeIterator = new RangeIP(start,
                    broadcastAddrList.get(start));
            String curAddr;
            while ((curAddr = ipRangeIterator.nextIP()) != null) {
                addrsLocal.add(curAddr);
            }

        }
        return addrsLocal;
    }

    /**
     * 为需要的 ipv6 地址追加本地 scope id. ipv4 或未开启 ipv6 支持时原样返回.
     *
     * @param host ip / hostname.
     * @return 处理后的 host
     */
    public static String appendScopeId(final String host) {

        // The host is returned unchanged when null, when ScopeId reports IPv6 unsupported, or when
        // it has no colon, which is how IPv4 text and plain host names are told apart.
        if (host == null) {
            return host;
        }
        //未开启ipv6支持, 直接返回.
        if (!ScopeId.getInstance().getSupportIpv6()) {
            return host;
        }
        if (!host.contains(":")) {
            return host;
        }


        // The lowercased copy only feeds the needScopeId check; the suffix from getLocalScopeId is
        // appended to the original host text with its case kept.
        String ipv6 = host.toLowerCase();

        if (ScopeId.getInstance().needScopeId(ipv6)) {
            return host + ScopeId.getInstance().getLocalScopeId();
        }

        return host;
    }

    /**
     * 是否是ipv6地址.
     *
     * @param ip ip hostname
     */
    public static boolean isIpv6(final String ip) {
        // Any colon counts, so this is a text test, not a parse; "host:8080" also returns true.
        if (ip == null) {
            return false;
        }
        int value = ip.indexOf(":");
        return value >= 0;
    }

    /**
     * 将 ipv4 地址转换为 long 值.
     *
     * @param ip xxx.xxx.xxx.xxx 校验ip是否合法.
     * @return 转换后的值; ip为空或不合法时返回 -1.
     */
    public static long convertIpv4ToLong(String ip) {
        // Invalid text gives -1, which never collides with a result since valid values lie in
        // 0..4294967295.
        if (!isValidIpv4(ip)) {
            return -1;
        }
        List<String> sublist = StringUtil.split(ip, ".");
        return Long.parseLong(sublist.get(0)) * 256 * 256 * 256 + Long.parseLong(sublist.get(1)) * 256 * 256 + Long.parseLong(sublist.get(2)) * 256 + Long.parseLong(sublist.get(3));
    }

    /**
     * ip排序. 用在展开后的ip list排序. 每段先比较长度再按字符串比较, 使 34 排在 102 之前.
     */
    public static final Comparator<String> IP_SORTOR = (s1, s2) -> {
        // Comparing lengths first gives numeric order for sections without leading zeros: "34"
        // sorts before "102", and equal-length digit strings compare lexically in numeric order.
        // The loop runs over s1's sections, so s2 needs at least as many; if all are equal, 0 is
        // returned.
        String[] sections1 = s1.split("\\.");
        String[] sections2 = s2.split("\\.");
        int ret = 0;
        for (int i = 0; i < sections1.length; i++) {
            if (sections1[i].length() < sections2[i].length()) {
                return -1;
            } else if (sections1[i].length() > sections2[i].length()) {
                return 1;
            } else {
                ret = sections1[i].compareTo(sections2[i]);
                if (ret != 0) {
                    return ret;
                }
            }
        }
        return ret;
    };

    public static final Pattern SUBNET_PATTERN = Pattern.compile("^(\\d+\\.\\d+\\.\\d+)");

    /**
     * 扩展ip: 将单个ip、网段前缀或范围描述展开为ip列表.
     */
    public static Iterator<String> expandIpRange(String ipPart) {
        List<String> ipList = Collections.emptyList();
        // Comma-separated input is expanded piece by piece through recursion, merged, and sorted
        // once at the end.
        if (ipPart.contains(",")) {
            ipList = new ArrayList<>();
            for (String part : StringUtil.split(ipPart, ",")) {
                Iterator<String> items = expandIpRange(part);
                while (items.hasNext()) {
                    ipList.add(items.next());
                }
            }
        } else if (StringUtil.containsAny(ipPart, ",-")) {
            List<String> ipRanges = StringUtil.split(ipPart, "-,");
            int start = 1;
            String ipSegment = null;
            ipList = new ArrayList<>();
            if (CollectionUtils2.isNotEmpty(ipRanges)) {
                for (int i = 0; i < ipRanges.size(); i++) {
                    Matcher matcher = SUBNET_PATTERN.matcher(ipRanges.get(i));
                    // Pieces that do not start with three number groups are skipped silently.
                    if (!matcher.find()) {
                        continue;
                    }
                    // A piece equal to its prefix, such as "10.0.0", is a bare subnet and expands
                    // through the recursion to .2 to .254.
                    if (matcher.group(1).equals(ipRanges.get(i))) {
                        //只有一段
                        Iterator<String> items = expandIpRange(ipRanges.get(i));
                        while (items.hasNext()) {
                            ipList.add(items.next());
                        }
                    } else {
                        if (ipSegment == null) {
                            //是第一段
                            ipSegment = matcher.group(1);
                            start = Integer.parseInt(ipRanges.get(i).substring(
                                    matcher.end(1) + 1));
                        } else if (StringUtil.equals(ipSegment,
                                matcher.group(1))) {
                            ipSegment = matcher.group(1);
                            int end = Integer.parseInt(ipRanges.get(i).substring(
                                    matcher.end(1) + 1));
                            for (int j = start + 1; j < end; j++) {
                                ipList.add(String.format("%s.%d", ipSegment, j));
                            }
                            start = end;
                        }
                        ipList.add(ipRanges.get(i));
                    }
                }
            }
        } else {
            Matcher matcher = SUBNET_PATTERN.matcher(ipPart);
            // A bare prefix becomes .2 through .254, 253 addresses; a longer string starting with
            // a prefix is kept as one element; anything else leaves the empty list.
            if (matcher.find()) {
                //是个subnet prefix
                if (ipPart.equals(matcher.group(1))) {
                    ipList = new ArrayList<String>();
                    for (int k = 2; k < 255; k++) {
                        ipList.add(String.format("%s.%d", ipPart, k));
                    }
                } else {
                    ipList = List.of(ipPart);
                }
            }
        }
        // Only the ArrayList instances built above can exceed one element, so the immutable empty
        // list and the List.of result are never sorted.
        if (ipList.size() > 1) {
            ipList.sort(IpUtils.IP_SORTOR);
        }
        return ipList.iterator();
    }

    /**
     * 判断是否是本地 IP，包括 127.0.0.1 和本机的非回环 IPv4 地址
     */
    public static boolean isLocalIp(String ip) {
        ArrayList<InetAddress> iplist = getLocalIpAddrList();
        try {
            if ("127.0.0.1".equals(ip)) {
                return true;
            }
            for (InetAddress ia : iplist) {
                if (ia.getHostAddress().equals(ip)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Returns the first site-local IPv4 on an up, non-loopback, non-sub-interface whose display
     * name is absent or contains one of four vendor words. Because ifs stays null, the first
     * address on such an interface that is not site-local, IPv6 link-local included, ends the
     * search with "" instead; site-local IPv6 is passed over. null means nothing matched or
     * enumeration failed, which is logged.
     */
    public static String getRealIP() {
        try {
            NetworkInterface ifs = null;
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            while (intfs.hasMoreElements()) {
                NetworkInterface intf = intfs.nextElement();
                // 排除 Loopback 回环接口、虚拟接口和未启用的接口
                if (!intf.isLoopback() && !intf.isVirtual() && intf.isUp()) {
                    // 通过接口描述判断是否为常见厂商的网卡, 无描述时同样处理
                    String displayName = intf.getDisplayName();
                    if (displayName == null || displayName.contains("Intel") || displayName.contains("Realtek")
                            || displayName.contains("Atheros") || displayName.contains("Broadcom")) {

                        Enumeration<InetAddress> addrs = intf.getInetAddresses();
                        // 找到第一个私有 IPv4 地址
                        while (addrs.hasMoreElements()) {
                            InetAddress addr = addrs.nextElement();
                            if (addr.isSiteLocalAddress()) {
                                // private address
                                if (addr instanceof Inet4Address) {
                                    return addr.getHostAddress();
                                }
                            } else {
                                // public address
                                if (ifs == null) {
                                    return "";
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            log.error("get realip failed:" + ex.getMessage());
        }
        return null;
    }
    /**
     * Falls back to getWinpowerIpv4 when the host name lookup throws, so an address text, possibly
     * null or empty, is returned instead of an exception.
     */
    public static String getHostName(){
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception uhe) {
            return getWinpowerIpv4();
        }
    }
    /**
     * Instance counterpart that returns "" only when the local host cannot be resolved.
     */
    public String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }
    /**
     * isValidIpv4. 校验ip 的合法性.
     *
     * @param ip 校验ip
     * @return 是否合法.
     */
    public static boolean isValidIpv4(String ip) {
        if (StringUtil.isEmpty(ip)) {
            return false;
        }
        List<String> sublist = StringUtil.split(ip, ".");
        //必须全是数字, 且合法.
        if (sublist.size() != 4) {
            return false;
        }
        for (int i = 0; i < sublist.size(); i++) {
            try {
                int value = Integer.parseInt(sublist.get(i));
                if (i == 0) {
                    //值必须是[0, 255]
                    if (!(value >= 0 && value <= 255)) {
                        return false;
                    }
                } else {
                    //值必须是[0, 255]
                    if (!(value >= 0 && value <= 255)) {
                        return false;
                    }
                }

            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }
}
