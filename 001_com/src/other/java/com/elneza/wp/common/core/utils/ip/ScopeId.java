/*
 * Probes the host's network interfaces once, when the class loads, through the singleton's
 * constructor. It records whether IPv4 and IPv6 are present and which IPv6 scope suffix, such as
 * "%4", belongs to each interface's addresses. init fills the address-to-suffix map, firstScopeId
 * and the two support flags. getScopeId answers lookups from that map, with a one-entry cache of
 * the last address asked for. getLocalScopeId applies the lookup to the local host address, and on
 * Linux falls back to the first suffix found when the address has none.
 */
package com.elneza.wp.common.core.utils.ip;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import brasanex.log.Debug;

public class ScopeId
{
  public static final String IPV6_LOCAL_PREFIX = "fe80";
  public static final String IPV6_LOCALSUB_PREFIX = "fec0";
  public static final String IPV6_MULTICAST_PREFIX = "ff02";
  private boolean supportIpv4;
  private boolean supportIpv6;
  private boolean osLinux;
  /**
   * Raw map from address string to "%n" suffix; only interfaces that carried an fe80, fec0 or ff02
   * IPv6 address add entries.
   */
  private Map map = new HashMap();

  /**
   * Suffix of the first qualifying IPv6 address across all interfaces, kept for the Linux
   * fallback.
   */
  private String firstScopeId = "";

  /**
   * curIp and curScopeId form a one-entry cache; a repeated address returns the stored suffix
   * without a map lookup or a log line.
   */
  private String curIp = "";
  private String curScopeId = "";
  private static ScopeId instance = new ScopeId();

  private ScopeId() { init(); }

  public static ScopeId getInstance()
  {
    return instance;
  }

  public boolean getSupportIpv4() {
    return this.supportIpv4;
  }

  public boolean getSupportIpv6() {
    return this.supportIpv6;
  }

  public boolean getOsLinux() {
    return this.osLinux;
  }

  public String getLocalScopeId()
  {
    String ip;
    try {
      InetAddress addr = InetAddress.getLocalHost();
      ip = addr.getHostAddress();
    }
    catch (Exception e)
    {
      // If the local host cannot be resolved, the IPv4 loopback is looked up instead.
      ip = "127.0.0.1";
    }
    String scopeId = getScopeId(ip);
    if ((scopeId.length() == 0) && (this.osLinux)) {
      return this.firstScopeId;
    }
    return scopeId;
  }

  public String getScopeId(String localIp) {
    if (localIp == null)
      return "";
    if (localIp.equals(this.curIp)) {
      return this.curScopeId;
    }
    this.curIp = localIp;
    this.curScopeId = ((String)this.map.get(this.curIp));
    // An address that is not in the map yields "" rather than null, so callers can test its
    // length.
    if (this.curScopeId == null) {
      this.curScopeId = "";
    }
    Debug.out.println("!!!change current ip=" + this.curIp + ", curScopeId=" + this.curScopeId);

    return this.curScopeId;
  }

  @SuppressWarnings("unused")
public void init()
  {
    try
    {
      this.map.clear();

      String osname = System.getProperty("os.name");
      if (osname == null)
        osname = "";
      this.osLinux = osname.equalsIgnoreCase("Linux");

      String strScopeId = "";
      ArrayList ips = new ArrayList();

      Enumeration e = NetworkInterface.getNetworkInterfaces();

      while (e.hasMoreElements()) {
        NetworkInterface net = (NetworkInterface)e.nextElement();

        boolean scopeNetcard = false;

        String displayName = net.getDisplayName();
        if (displayName == null)
          displayName = "";
        // On Linux every interface qualifies. Elsewhere, display names containing "Loopback", or
        // "Pseudo-Interface" after the first character, are kept out of scope mapping.
        if (this.osLinux)
        {
          scopeNetcard = true;
        }
        else if ((displayName.indexOf("Pseudo-Interface") > 0) || (displayName.indexOf("Loopback") >= 0))
        {
          scopeNetcard = false;
        }
        else
        {
          scopeNetcard = true;
        }

        Debug.out.println("CCCCCCCCard getDisplayName=" + displayName + ",getName=" + net.getName());

        Enumeration en = net.getInetAddresses();
        // Reset for each interface, so one interface's suffix and address list never carry over to
        // the next.
        strScopeId = "";
        ips.clear();

        while (en.hasMoreElements()) {
          InetAddress addr = (InetAddress)en.nextElement();

          if ((addr instanceof Inet4Address))
          {
            String ip = addr.getHostAddress();
            if (!"127.0.0.1".equals(ip))
              this.supportIpv4 = true;
            ips.add(addr.getHostAddress());
            Debug.out.println("ipv4=" + addr.getHostAddress());

          }
          else if ((addr instanceof Inet6Address))
          {
            // Outside Linux the IPv6 loopback is skipped entirely, so it alone never sets
            // supportIpv6.
            if ((!this.osLinux) && ("0:0:0:0:0:0:0:1".equals(addr.getHostAddress())))
            {
              continue;
            }

            this.supportIpv6 = true;

            String ipv6 = ((Inet6Address)addr).getHostAddress();

            Debug.out.println("ipv6=" + addr.getHostAddress());
            // Any other IPv6 address sets supportIpv6, but only scoped prefixes on qualifying
            // interfaces are recorded and give a suffix.
            if ((!needScopeId(ipv6)) || 
              (!scopeNetcard)) continue;
            int scopeId = ((Inet6Address)addr).getScopeId();
            // If an interface has several qualifying addresses, the last one's scope wins for the
            // whole interface.
            strScopeId = "%" + scopeId;
            if (this.firstScopeId.length() == 0)
              this.firstScopeId = strScopeId;
            ips.add(addr.getHostAddress());
          }

        }

        if (strScopeId.length() > 0)
          for (int i = 0; i < ips.size(); i++)
            this.map.put(ips.get(i), strScopeId);
      }
      if (Debug.isDebug()) {
        Debug.out.println("********************");

        Set set = this.map.keySet();

        Iterator it = set.iterator();

        while (it.hasNext()) {
          String ip = (String)it.next();

          System.out.println("log ip=" + ip + ", scopid=" + this.map.get(ip));
        }

        if (this.supportIpv4)
        {
          System.out.println("log supportIpv4");
        }
        if (this.supportIpv6)
        {
          System.out.println("log supportIpv6");
        }
      }
    }
    catch (Exception e)
    {
      Debug.out.println(e.toString());
    }
    // Runs after any exception too, so when no IPv6 was seen, IPv4 is reported as supported and at
    // least one flag is always true.
    if (!this.supportIpv6)
    {
      this.supportIpv4 = true;
    }
  }

  public boolean needScopeId(String ip)
  {
    // The test is a case-sensitive check of the leading characters of the address string.
    if ((ip.startsWith("fe80")) || (ip.startsWith("fec0")) || (ip.startsWith("ff02")))
    {
      return true;
    }

    return false;
  }
}
