/*
 * Checked exception for a requested port that does not exist.
 */
package javax.comm;

public class NoSuchPortException extends Exception
{
  public NoSuchPortException() {}

  public NoSuchPortException(String s)
  {
    super(s);
  }
}
