/*
 * Abstract base for an open communication port: subclasses supply the streams, buffer sizes and
 * receive settings, and this class keeps only the name and the link used for the close notice.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open port. CommPortIdentifier.open sets id and name; close clears name and tells the
 * identifier.
 */
public abstract class CommPort
{
  protected String name;
  /**
   * Package-private, so only classes in javax.comm can set it.
   */
  CommPortIdentifier id;

  public String getName()
  {
    return this.name;
  }

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  public abstract int getInputBufferSize();

  public abstract int getOutputBufferSize();

  public abstract boolean isReceiveFramingEnabled();

  public abstract int getReceiveFramingByte();

  public abstract boolean isReceiveThresholdEnabled();

  public abstract int getReceiveThreshold();

  public abstract boolean isReceiveTimeoutEnabled();

  public abstract int getReceiveTimeout();

  public void close()
  {
    this.name = null;
    // When id was never set, close only clears the name.
    if (this.id != null) {
      this.id.closeNotifcation();
    }
  }
}
