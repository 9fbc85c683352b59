/*
 * Walks an inclusive range of dotted IPv4 addresses one at a time. The constructor splits both
 * ends into four numeric octets. The start array then serves as a moving cursor: nextIP formats it
 * and advances it by one. Because of that, getIpCount reports how many addresses remain from the
 * cursor to the end, not the size of the original range.
 */
package com.elneza.wp.common.core.utils.ip;

import brasanex.tool.Strtool;

public class RangeIP
{
  private long[] startip = new long[4];
  private long[] endip = new long[4];

  public RangeIP(String startIP, String endIP) {
    String[] startstr = Strtool.split(startIP, "[.]");
    String[] endstr = Strtool.split(endIP, "[.]");

    for (int i = 0; i < 4; i++) {
      // Each address must split into at least four parts that parse as whole numbers, or the
      // constructor throws.
      this.startip[i] = Long.valueOf(startstr[i]).longValue();
      this.endip[i] = Long.valueOf(endstr[i]).longValue();
    }
  }

  public String nextIP()
  {
    if (!haveNext())
      return null;
    String ip = String.valueOf(this.startip[0]);
    ip = ip + "." + String.valueOf(this.startip[1]);
    ip = ip + "." + String.valueOf(this.startip[2]);
    ip = ip + "." + String.valueOf(this.startip[3]);
    addOne();
    return ip;
  }

  public long getIpCount()
  {
    long l = (this.endip[0] - this.startip[0]) * 256L * 256L * 256L + (this.endip[1] - this.startip[1]) * 256L * 256L + (this.endip[2] - this.startip[2]) * 256L + (this.endip[3] - this.startip[3]) + 1L;

    if (l < 0L) {
      l = 0L;
    }
    return l;
  }

  private long getLong(long[] ip)
  {
    long l = ip[0] * 256L * 256L * 256L + ip[1] * 256L * 256L + ip[2] * 256L + ip[3];

    return l;
  }

  private boolean haveNext()
  {
    if (getLong(this.startip) <= getLong(this.endip))
      return true;
    return false;
  }

  private void addOne() {
    this.startip[3] += 1L;
    if (this.startip[3] > 255L) {
      this.startip[3] = 0L;
      this.startip[2] += 1L;
      if (this.startip[2] > 255L) {
        this.startip[2] = 0L;
        this.startip[1] += 1L;
        if (this.startip[1] > 255L) {
          this.startip[1] = 0L;
          this.startip[0] += 1L;
        }
      }
    }
  }
}
