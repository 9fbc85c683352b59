/*
 * Checked exception for a port that is already in use.
 */
package javax.comm;

public class PortInUseException extends Exception
{
  /**
   * Stays null unless the two-argument constructor set it.
   */
  public String currentOwner;

  public PortInUseException(String s)
  {
    super(s);
  }

  public PortInUseException(String s, String currentOwner)
  {
    super(s);
    this.currentOwner = currentOwner;
  }
}
