package javax.comm;

/**
 * A driver that lists its ports at initialize and opens them by name and type.
 */
public interface CommDriver
{
  void initialize();

  CommPort getCommPort(String portName, int portType);

  String getLastErrMsg();
}
