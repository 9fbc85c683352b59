/*
 * Checked exception for a port setting that cannot be applied.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
  public UnsupportedCommOperationException() {}

  public UnsupportedCommOperationException(String s)
  {
    super(s);
  }
}
