/*
 * Translates a HID constant into a numeric XCP constant through a static map that is filled once
 * when the class is initialized; only five codes are mapped.
 */
package brasanex.hid;

import java.util.HashMap;
import java.util.Map;

import brasanex.shut.xcp.ConstXcpPath;

public class HidConst2XcpConst
  implements HidConstInt, ConstXcpPath
{
  private static Map constData;

  public static int getXcpConst(int hidConst)
  {
    Object r = constData.get(new Integer(hidConst));
    if (r != null) {
      return ((Integer)r).intValue();
    }
    // Any code absent from the static block below gives -1.
    return -1;
  }

  private static void addItem(int hidConst, int xcpConst)
  {
    constData.put(new Integer(hidConst), new Integer(xcpConst));
  }

  static
  {
    constData = new HashMap();

    addItem(135, 12);

    addItem(62, 45);
    addItem(63, 43);
    addItem(60, 69);
    addItem(61, 94);
  }
}
