/*
 * Keeps a static registry of port identifiers, one per name, filled at class load by a JSPDriver
 * whose initialize call registers each serial port name through addPortName. Lookup by name
 * returns a stored identifier, and open on it asks that identifier's driver for a CommPort, stamps
 * the port with this identifier and name, and records the owner. When the port is already owned,
 * open sends an ownership request to the registered listeners and polls for release until its
 * timeout. closeNotifcation clears ownership and tells listeners the port is unowned. Ownership
 * state and the listener list are guarded by each identifier's own monitor.
 */
package javax.comm;

import java.io.FileDescriptor;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier
{
  public static final int PORT_SERIAL = 1;
  public static final int PORT_PARALLEL = 2;
  
  private String cpoAppName;
  private CommPort cp;
  private boolean isOpen;
  private Vector cpoListenerList;
  /**
   * True only while open is calling listeners with PORT_OWNERSHIP_REQUESTED; closeNotifcation
   * reads it so that a close made from inside that callback clears ownership without sending
   * PORT_UNOWNED.
   */
  private boolean inCallback = false;
  
  protected String cpName;
  protected int cpType;
  protected CommDriver cpDriver;
  protected static Vector portList;
  protected static CommDriver jspDriver;
  /**
   * The list must exist before initialize runs, because the driver registers its ports by calling
   * back into addPortName.
   */
  static
  {
    portList = new Vector();
    jspDriver = new JSPDriver();
    jspDriver.initialize();
  }
  
  private CommPortIdentifier(String portName, int portType, CommDriver driver)
  {
    this.cpName = portName;
    this.cpType = portType;
    this.cpDriver = driver;
    this.cpoListenerList = new Vector();
  }
  
  /**
   * Drops every registered identifier, with its owner and listeners, and rebuilds the list from a
   * fresh driver; identifiers fetched earlier are no longer in the list.
   */
  public static void initAgain()
  {
    portList = new Vector();
    jspDriver = new JSPDriver();
    jspDriver.initialize();
  }
  
  /**
   * A null driver falls back to the built-in driver, and any entry with the same name ignoring
   * case is removed first, so adding "com1" replaces "COM1"; the new identifier starts unowned
   * with no listeners.
   */
  public static void addPortName(String s, int type, CommDriver driver)
  {
    if (driver == null) {
      driver = jspDriver;
    }
    for (Enumeration e = portList.elements(); e.hasMoreElements();)
    {
      CommPortIdentifier existingCPI = (CommPortIdentifier)e.nextElement();
      if (existingCPI.getName().equalsIgnoreCase(s)) {
        portList.removeElement(existingCPI);
      }
    }
    CommPortIdentifier cpi = new CommPortIdentifier(s, type, driver);
    portList.addElement(cpi);
  }
  
  public static CommPortIdentifier getPortIdentifier(CommPort port)
    throws NoSuchPortException
  {
    System.out.println("CommPortIdentifier.getPortIdentifier(CommPort port)");
    System.out.println("Not currently implemented");
    throw new NoSuchPortException("Not currently implemented");
  }
  
  public static CommPortIdentifier getPortIdentifier(String portName)
    throws NoSuchPortException
  {
    // Entries are scanned in insertion order and the first match wins; unlike addPortName, the
    // exact comparison is case-sensitive.
    for (int i = 0; i < portList.size(); i++)
    {
      CommPortIdentifier cp = (CommPortIdentifier)portList.elementAt(i);
      String storedName = cp.getName();
      if (storedName.equals(portName)) {
        return cp;
      }
      // Also match a stored name twice as long whose first half equals portName
      if (storedName.length() == portName.length() * 2)
      {
        // For example, with portName "COM1" the stored name "COM1COM1" has length 8 = 4 * 2 and
        // all four leading chars match, so sameCount reaches 4 and it is returned.
        int sameCount = 0;
        char[] wantedChars = portName.toCharArray();
        char[] storedChars = storedName.toCharArray();
        for (; sameCount < portName.length(); sameCount++) {
          if (wantedChars[sameCount] != storedChars[sameCount]) {
            break;
          }
        }
        if (sameCount == portName.length()) {
          return cp;
        }
      }
    }
    throw new NoSuchPortException(portName + ": not found in port list.");
  }
  
  public CommPort open(FileDescriptor fd)
    throws UnsupportedCommOperationException
  {
    System.out.println("CommPortIdentifier.open(FileDescriptor fd)");
    System.out.println("Not currently implemented");
    throw new UnsupportedCommOperationException("Not currently implemented");
  }
  
  /**
   * Timeout is in milliseconds and only matters when the port is already owned.
   */
  public synchronized CommPort open(String appName, int timeout)
    throws PortInUseException
  {
    int PollTime = 100;
    if (this.isOpen)
    {
      long timeoutTime = System.currentTimeMillis() + timeout;
      // With no listeners nobody can be asked to give the port up, so this fails at once without
      // waiting.
      if (this.cpoListenerList.size() == 0) {
        throw new PortInUseException(this.cpName + " is owned by " + 
          this.cpoAppName, this.cpoAppName);
      }
      for (int i = 0; i < this.cpoListenerList.size(); i++)
      {
        CommPortOwnershipListener cpol = (CommPortOwnershipListener)this.cpoListenerList.elementAt(i);
        this.inCallback = true;
        cpol.ownershipChange(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
        this.inCallback = false;
      }
      // wait releases the monitor so another thread's close can run closeNotifcation; polling is
      // every 100 ms, and an interrupt restores the thread's flag and stops waiting early.
      do
      {
        try
        {
          wait(PollTime);
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          break;
        }
      } while ((this.cp.name != null) && (System.currentTimeMillis() < timeoutTime));
      // Success depends only on isOpen, not on why the wait loop ended.
      if (this.isOpen) {
        throw new PortInUseException(this.cpName + " is owned by " + 
          this.cpoAppName, this.cpoAppName);
      }
    }
    // Owner is the app name plus the calling thread's name, e.g. "App" on thread "main" gives
    // "App:main".
    this.cpoAppName = (appName + ":" + Thread.currentThread().getName());
    this.cp = this.cpDriver.getCommPort(this.cpName, this.cpType);
    if (this.cp == null)
    {
      String msg = "Could not open " + this.cpName + " " + 
        this.cpDriver.getLastErrMsg();
      throw new PortInUseException(msg);
    }
    // The back reference lets the port reach this identifier again.
    this.cp.id = this;
    this.cp.name = this.cpName;
    this.isOpen = true;
    for (int i = 0; i < this.cpoListenerList.size(); i++)
    {
      CommPortOwnershipListener cpol = (CommPortOwnershipListener)this.cpoListenerList.elementAt(i);
      cpol.ownershipChange(CommPortOwnershipListener.PORT_OWNED);
    }
    return this.cp;
  }
  
  /**
   * When called during a request callback, open is about to give the port to the new owner and
   * will send PORT_OWNED, so PORT_UNOWNED is not sent.
   */
  protected synchronized void closeNotifcation()
  {
    if (this.inCallback)
    {
      this.isOpen = false;
    }
    else
    {
      this.isOpen = false;
      for (int i = 0; i < this.cpoListenerList.size(); i++)
      {
        CommPortOwnershipListener cpol = (CommPortOwnershipListener)this.cpoListenerList.elementAt(i);
        cpol.ownershipChange(CommPortOwnershipListener.PORT_UNOWNED);
      }
    }
  }
  
  public synchronized String getName()
  {
    return this.cpName;
  }
  
  public int getPortType()
  {
    return this.cpType;
  }
  
  public static Enumeration getPortIdentifiers()
  {
    return portList.elements();
  }
  
  /**
   * Returns null whenever the port is not owned.
   */
  public synchronized String getCurrentOwner()
  {
    if (this.isOpen) {
      return this.cpoAppName;
    }
    return null;
  }
  
  public synchronized boolean isCurrentlyOwned()
  {
    return this.isOpen;
  }
  
  /**
   * Each listener is kept at most once; a duplicate is ignored with a console message.
   */
  public synchronized void addPortOwnershipListener(CommPortOwnershipListener lsnr)
  {
    if (this.cpoListenerList.contains(lsnr))
    {
      System.out.println("addPortOwnershipListener: lsnr already in list");
      return;
    }
    this.cpoListenerList.addElement(lsnr);
  }
  
  public synchronized void removePortOwnershipListener(CommPortOwnershipListener lsnr)
  {
    if (!this.cpoListenerList.removeElement(lsnr)) {
      System.out.println("removePortOwnershipListener: lsnr not found");
    }
  }
}
