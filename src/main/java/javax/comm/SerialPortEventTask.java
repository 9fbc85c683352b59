/*
 * Polling thread that turns the state of a SerialPortLocal into SerialPortEvent callbacks for one
 * listener. After waiting for the port to open, run loops every period milliseconds: for each
 * event type whose notify flag is set, EventWatch.isEvent samples the port, and on a hit the
 * listener receives an event carrying the stored previous value and the new one, which then
 * becomes the previous value. A pause handshake lets another thread halt polling: begPause sets a
 * flag, the loop parks in doPause and reports paused, and endPause releases it. abort sets the
 * stop flag and interrupts the thread.
 */
package javax.comm;


import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialPortEventTask
  extends Thread
  implements SerialPortEventListener
{
  protected SerialPortEventListener speListener;
  protected SerialPortLocal jsp;
  protected SerialPort spx;
  private EventWatch evWatch;
  private boolean abortTask;
  private boolean done;
  private boolean paused;
  private boolean pauseTask;
  
  public SerialPortEventTask(SerialPort sp, SerialPortLocal jsp)
  {
    this.jsp = jsp;
    this.spx = sp;
    // jsp must already be set, because EventWatch's constructor queries it for supported events.
    this.evWatch = new EventWatch();
    this.abortTask = false;
    this.done = false;
    this.pauseTask = false;
    this.paused = false;
  }
  
  /**
   * Matches by event constant; an unsupported type prints a message and its notify flag stays off.
   */
  public void setWatchEvent(int eventType, boolean enable)
  {
    for (int i = 0; i < this.evWatch.length; i++) {
      if (this.evWatch.type[i] == eventType) {
        if (this.evWatch.isSupported[i]) {
          this.evWatch.notify[i] = enable;
        } else {
          System.out.println("Unsupported event type: " + 
            this.evWatch.evNames[i] + ": Some " + "notifyOnXXX" + 
            " methods SHOULD be defined to throw UnsupportedCommOperationException (this is a javax.comm design flaw)");
        }
      }
    }
  }
  
  public void addEventListener(SerialPortEventListener lsnr)
    throws TooManyListenersException
  {
    // Only one listener at a time; a second one is refused until removeEventListener clears the
    // slot.
    if (this.speListener != null) {
      throw new TooManyListenersException("Sun limits listeners to one");
    }
    this.speListener = lsnr;
  }
  
  public void removeEventListener()
  {
    this.speListener = null;
  }
  
  public void serialEvent(SerialPortEvent ev)
  {
    System.out.println("SerialPortEventTask: no registered listeners");
  }
  
  public void setCheckPeriod(int millis)
  {
    this.period = millis;
  }
  
  /**
   * Requests a pause and polls every 50 ms for the loop to report it; after timeout ms it throws,
   * but the request stays set, so the loop still parks later until endPause.
   */
  public void waitPause(int timeout)
    throws IOException
  {
    long timeStart = System.currentTimeMillis();
    long time = timeStart;long timeEnd = timeStart + timeout;
    int sleepVal = 50;
    begPause();
    while (time < timeEnd)
    {
      synchronized (this)
      {
        if (this.paused) {
          return;
        }
      }
      try
      {
        sleep(sleepVal);
      }
      catch (InterruptedException ie) {}
      time = System.currentTimeMillis();
    }
    throw new IOException(getClass().getName() + ": " + "Task not paused before timeout");
  }
  
  public void begPause()
  {
    this.pauseTask = true;
  }
  
  public synchronized boolean isPaused()
  {
    return this.paused;
  }
  
  public synchronized void endPause()
  {
    this.pauseTask = false;
    // Wakes the wait in doPause, which then sees pauseTask false and resumes.
    notify();
  }
  
  int period = 10;
  SerialPortEvent se;
  
  public void run()
  {
    // Checks every 100 ms until the port is open; an interrupt here skips straight to the main
    // loop.
    while (!this.jsp.isOpen()) {
      try
      {
        sleep(100L);
      }
      catch (InterruptedException ie)
      {
        break;
      }
    }
    while (!this.abortTask) {
      try
      {
        // With no listener nothing is sampled, so stored previous values are not updated.
        if (this.speListener != null) {
          try
          {
            int cnt = this.evWatch.length;
            
            int ndx = 0;
            // Any exception from a sample or the listener abandons the rest of this pass and is
            // ignored.
            for (ndx = 0; ndx < cnt; ndx++) {
              if ((this.evWatch.notify[ndx]) && 
                (this.evWatch.isEvent(ndx)))
              {
                this.se = new SerialPortEvent(this.spx, this.evWatch.type[ndx], this.evWatch.valPrev[ndx], this.evWatch.eVal);
                
                this.speListener.serialEvent(this.se);
                this.evWatch.valPrev[ndx] = this.evWatch.eVal;
              }
            }
          }
          catch (IOException ignored) {}catch (Exception ignored) {}
        }
        // Pausing is checked only after a whole pass, so the current pass always finishes first.
        if (this.pauseTask) {
          doPause();
        }
        // abort's interrupt lands in the catch below, and the loop then sees abortTask.
        sleep(this.period);
      }
      catch (InterruptedException ie) {}
    }
    // Wakes any thread waiting on this task's monitor.
    waitDone(true);
  }
  
  /**
   * paused is true only while parked; an interrupt, such as from abort, ends the pause early with
   * a stack trace.
   */
  private void doPause()
  {
    synchronized (this)
    {
      try
      {
        this.paused = true;
        while (this.pauseTask) {
          wait();
        }
      }
      catch (InterruptedException ie)
      {
        ie.printStackTrace();
      }
      this.paused = false;
    }
  }
  
  public void abort()
  {
    this.abortTask = true;
    interrupt();
  }
  
  public synchronized void waitDone(boolean done)
  {
    if (done) {
      notifyAll();
    }
  }
  
  /**
   * Parallel arrays, indexed in the order of type; isEvent's switch depends on these positions.
   */
  class EventWatch
  {
    protected int[] type = { SerialPortEvent.CD, SerialPortEvent.CTS, SerialPortEvent.DSR, SerialPortEvent.RI, SerialPortEvent.BI, SerialPortEvent.FE, 
      SerialPortEvent.OE, SerialPortEvent.PE, SerialPortEvent.DATA_AVAILABLE, SerialPortEvent.OUTPUT_BUFFER_EMPTY };
    protected boolean[] isSupported = new boolean[this.type.length];
    protected String[] evNames = { "sigCD", "sigCTS", "sigDSR", "sigRing", "sigBreak", "sigFrameErr", "sigOverrun", "sigParityErr", "rxReadyCount", "txBufCount" };
    protected int length = 10;
    protected boolean[] notify = new boolean[this.length];
    protected boolean[] valPrev = new boolean[this.length];
    boolean eVal;
    boolean sendSinceTxBufEmpty;
    boolean readSinceRxBufCheck;
    int cnt;
    int prevRxQue = 0;
    
    protected EventWatch()
    {
      for (int ndx = 0; ndx < this.length; ndx++)
      {
        this.notify[ndx] = false;
        this.isSupported[ndx] = true;
      }
    
      for (int i = 0; i < this.evNames.length; i++) {
        if (!SerialPortEventTask.this.jsp.isSupported(this.evNames[i])) {
          this.isSupported[i] = false;
        }
      }
    }
    
    /**
     * Indexes 4 to 7 report true whenever the condition is currently set, so they fire on every
     * pass while it lasts; 0 to 3 fire only on change, e.g. CD stored false and read true gives an
     * event from false to true.
     */
    protected boolean isEvent(int ndx)
      throws IOException
    {
      switch (ndx)
      {
      case 4: 
        return this.eVal = SerialPortEventTask.this.jsp.sigBreak();
      case 5: 
        return this.eVal = SerialPortEventTask.this.jsp.sigFrameErr();
      case 6: 
        return this.eVal = SerialPortEventTask.this.jsp.sigOverrun();
      case 7: 
        return this.eVal = SerialPortEventTask.this.jsp.sigParityErr();
      case 0: 
        this.eVal = SerialPortEventTask.this.jsp.sigCD();
        if (this.eVal != this.valPrev[ndx]) {
          return true;
        }
        return false;
      case 1: 
        this.eVal = SerialPortEventTask.this.jsp.sigCTS();
        if (this.eVal != this.valPrev[ndx]) {
          return true;
        }
        return false;
      case 2: 
        this.eVal = SerialPortEventTask.this.jsp.sigDSR();
        if (this.eVal != this.valPrev[ndx]) {
          return true;
        }
        return false;
      case 3: 
        this.eVal = SerialPortEventTask.this.jsp.sigRing();
        if (this.eVal != this.valPrev[ndx]) {
          return true;
        }
        return false;
      // Fires when the count changed or a read happened, and the count is above zero: 0 to 5
      // fires, 5 to 5 with no read does not, 5 to 0 updates prevRxQue without firing.
      case 8: 
        this.readSinceRxBufCheck = SerialPortEventTask.this.jsp.readSinceRxBufCheck();
        this.cnt = SerialPortEventTask.this.jsp.rxReadyCount();
        if ((this.cnt != this.prevRxQue) || (this.readSinceRxBufCheck))
        {
          this.prevRxQue = this.cnt;
          this.eVal = false;
          
          SerialPortEventTask.this.jsp.clearReadSinceRxBufCheck();
          this.readSinceRxBufCheck = false;
          if (this.cnt > 0) {
            return true;
          }
        }
        return false;
      case 9: 
        // The send flag accumulates across passes until the buffer count is 0, then fires once and
        // both flags are cleared.
        this.sendSinceTxBufEmpty |= SerialPortEventTask.this.jsp.sendSinceTxBufEmpty();
        this.cnt = SerialPortEventTask.this.jsp.txBufCount();
        if ((this.cnt == 0) && (this.sendSinceTxBufEmpty))
        {
          this.eVal = false;
          
          SerialPortEventTask.this.jsp.clearSendSinceTxBufEmpty();
          this.sendSinceTxBufEmpty = false;
          return true;
        }
        return false;
      }
      // Reached only for an index outside 0 to 9.
      throw new IOException("Invalid event");
    }
  }
}
