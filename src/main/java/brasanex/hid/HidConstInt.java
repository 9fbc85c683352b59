package brasanex.hid;

/**
 * Hid data constants: the ids that HidConst2XcpPath maps to xcp path keys.
 */
public interface HidConstInt
{
}
