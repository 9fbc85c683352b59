package brasanex.lib;

/**
 * Access to an opened USB power device: ids, descriptors and reports.
 */
public interface PowerDeviceId {

    public short getVendorId();

    public short getProductId();

    public int getHidDesc(byte[] buffer, int bufLen);

    public int getReportDesc(byte[] buffer, int bufLen);

    public int getReport(int type, int reportId, byte[] buffer, int bufLen);

    public int setReport(int type, int reportId, byte[] buffer, int bufLen);
}
