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
  CommPortIdentifier id;

  public String getName()
  {
    return this.name;
  }

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  public void close()
  {
    this.name = null;
    if (this.id != null) {
      this.id.closeNotifcation();
    }
  }
}
