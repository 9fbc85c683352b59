package brasanex.shut.xcp;

/**
 * Xcp path key constants; the keys are mapped to HID paths by XcpPath2HidPath.
 */
public interface ConstXcpPath {
}
