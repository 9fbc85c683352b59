package brasanex.shut.hid;

import brasanex.shut.parser.Report;

/**
 * get copi data command: reads the COPI report (0xff) like any feature report
 */
public class HidGetCopi extends HidGetInt
{
  public HidGetCopi(Report r)
  {
    super(r);
  }
}
