/*
 * Turns a numeric control request into a sequence of XCP set commands on the shared device.
 * i_Control is the only public entry point: it dispatches by control code and reduces the
 * handler's result to 0, 49 or 50. Each outlet handler first calls validOutlets, which refreshes
 * the numberOutlets field that the later loops read. Within a handler the commands are issued in a
 * fixed order and the first failing command ends the sequence. The only exception is the
 * forced-reboot command, whose failure is only logged.
 */
package brasanex.shut.xcp;

import brasanex.log.Debug;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPException;
import brasanex.serial.xcp.XcpConstError;
import brasanex.serial.xcp.XcpConstInt;
import brasanex.tool.Tool;

/**
 * This class is used by the shut code to map control codes
 * into the appropriate XCP set commands.
 * Outlet controls use the number of outlets from the UPS nameplate.
 */
public class XcpControlItems implements XcpConstInt, XcpConstError{

    //delay in seconds between staggered outlet controls
    public static final int HID_OUTLET_STAGGER_TIME = 10;
    /**
     * Upper limit on the nameplate outlet count; validOutlets rejects a count above this, so no
     * outlet control is sent for such a unit.
     */
    public static final int HID_MAX_OUTLETS = 4;
  
    //battery test types
    public static final int PDC_NO_TEST = 0;
    public static final int PDC_QUICK_TEST = 1;
    public static final int PDC_DEEP_TEST = 2;
    public static final int PDC_ABORT_TEST = 3;
  

    private XcpShutDevice commDevice;
    //how many outlets this ups has
    private int numberOutlets;

    public XcpControlItems(XcpShutDevice commDevice){
        this.commDevice = commDevice;
    }

    /**
     * loadSeg 255 is treated as 0, the whole device.
     */
   public int i_Control(int controlCode, int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException 
   {
       int rcode = 0;
       // For example, i_Control(4, 255, 20, 0) acts exactly like i_Control(4, 0, 20, 0), meaning
       // the whole device plus every outlet.
       if( loadSeg == 0xff ) loadSeg = 0;
       
       if(controlCode == 7) {
           rcode = controlShedLoadPower(loadSeg, powerOffDelay, powerOnDelay);
       } else if(controlCode == 4) {
           rcode = controlLoadPowerOff(loadSeg, powerOffDelay, powerOnDelay);
       } else if(controlCode == 5) {
           rcode = controlLoadPowerOn(loadSeg, powerOffDelay, powerOnDelay);
       } else if(controlCode == 12) {
           rcode = controlBatteryTest2(loadSeg, powerOffDelay, powerOnDelay);       
       }
       else if(controlCode == 6) {
           rcode = controlPowerSleep(loadSeg, powerOffDelay, powerOnDelay);
       } else {
           //unsupported control code
           return 50;
       }
       //check for control failure
       if (rcode != 0){
           // Every nonzero handler result, including 25 for a bad outlet count and any device
           // error code, collapses to 49, so callers cannot tell those causes apart.
           return 49;
       } else {
           return 0;
       }
   }
   
   private int controlBatteryTest2(int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException
   {
       int rcode = 0;

       // loadSeg is reused here as the test type. 0 (no test) sends nothing and returns 0, 1-3 are
       // passed as the value of set code 102, and anything else fails with 49.
       if(loadSeg != 0) {
           if((PDC_QUICK_TEST != loadSeg) &&
              (PDC_DEEP_TEST != loadSeg) &&
              (PDC_ABORT_TEST != loadSeg) ) {
                  return 49;
              }
          rcode = commDevice.setValue(102, loadSeg, 0);
       }       
       return rcode;
   }
   
   private boolean validOutlets(){
       // Reads the count fresh from the nameplate on every call and stores it in the field used by
       // the outlet loops, so those loops never use a stale count.
       numberOutlets = commDevice.getNamePlate().getNumOutlets();
       if (numberOutlets > 0 && numberOutlets <= HID_MAX_OUTLETS) return true;
       return false;
   }

   private int controlLoadPowerOn(int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException
   {
       int rcode = 25;  //bad outlet count
       if (!validOutlets()){
           return rcode;
       }
       Debug.out.println("start controlLoadPowerOn, loadSeg=" +loadSeg 
               +",powerOffDelay=" +powerOffDelay +",powerOnDelay=" +powerOnDelay
               +", numoutlets=" + numberOutlets);
              
       long delayTime = powerOnDelay;
       // Only a whole-device request touches the device itself. Its pending power-off is cancelled
       // before power-on is scheduled, so an earlier off timer cannot cut power after the on.
       if(loadSeg == 0)   //for all outlets
       {
           // cancel any pending power off (XCPSET_TIMEUNTILPOWEROFF)
           rcode = commDevice.setValue(103, 0, (long) -1);
           if (rcode != 0) return rcode;

           // power on UPS (XCPSET_TIMEUNTILPOWERON)
           rcode = commDevice.setValue(104, 0, delayTime);
           if (rcode != 0) {
               Debug.out.println("On XCPSET_TIMEUNTILPOWERON, 0, delayTime error=" + rcode);
               return rcode;
           }
       }
		
        //add in the stagger time for the following outlet controls
        delayTime += HID_OUTLET_STAGGER_TIME;

        // For example, powerOnDelay 30 with loadSeg 0 and 2 outlets: the device is set for 30 and
        // outlets 1 and 2 for 40. If loadSeg is larger than the outlet count, no outlet matches,
        // rcode keeps its initial 25, and i_Control reports 49.
        for(int nOutlet=1; nOutlet <= numberOutlets; nOutlet++) {
            if((0 == loadSeg) || (nOutlet == loadSeg)) {
                //cancel any pending power off of the outlet
                rcode = commDevice.setValue(103, nOutlet, (long) -1);
                if (rcode != 0) return rcode;

                rcode = commDevice.setValue(104, nOutlet, delayTime);
                if (rcode != 0) {
                    Debug.out.println("On XCPSET_TIMEUNTILPOWERON, nOutlet, delayTime error=" + rcode);
                    return rcode;
                }
            }
        }
        testlogOutputStatus();
        return rcode;       
    }

    
   private int controlLoadPowerOff(int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException 
   {
        int rcode = 25;  //bad outlet count
        if (!validOutlets()){
           return rcode;
        }
        Debug.out.println("start controlLoadPowerOff, loadSeg=" +loadSeg 
           +",powerOffDelay=" +powerOffDelay +",powerOnDelay=" +powerOnDelay
           +", numoutlets=" + numberOutlets);
        
        // Unlike power-on, a whole-device power-off uses the same delay for the device and every
        // outlet. Only a single-outlet request is staggered: powerOffDelay 20 with loadSeg 2 gives
        // outlet 2 a delay of 30.
        long delayTime = powerOffDelay;
        //for all outlets
        if(loadSeg == 0) {
            //ONLY power off the UPS when segment=0
            rcode = commDevice.setValue(104, 0, (long) -1);
            if((0 != rcode)) {
                Debug.out.println("Off XCPSET_TIMEUNTILPOWERON, 0, -1 error=" + rcode);
                return rcode;
            }
            //power off the UPS after the delay time
            rcode = commDevice.setValue(103, 0, delayTime);
            if((0 != rcode)) {
                Debug.out.println("Off XCPSET_TIMEUNTILPOWEROFF, 0, delayTime error=" + rcode);
                return rcode;
            }
        }
        //add in the stagger time for a single outlet control
        if(0 != loadSeg) delayTime += HID_OUTLET_STAGGER_TIME;
        
        // The pending power-on of each matching outlet is cancelled first, so it cannot switch the
        // outlet back on after this power-off.
        for(int nOutlet=1; nOutlet <= numberOutlets; nOutlet++) {
            if((0 == loadSeg) || (nOutlet == loadSeg)) {
                //cancel any pending power on of the outlet
                rcode = commDevice.setValue(104, nOutlet, (long) -1);
                if((0 != rcode)) {
                    Debug.out.println("Off XCPSET_TIMEUNTILPOWERON, nOutlet, -1 error=" + rcode);
                    return rcode;
                }
                rcode = commDevice.setValue(103, nOutlet, delayTime);
                if((0 != rcode)) {
                    Debug.out.println("Off XCPSET_TIMEUNTILPOWEROFF, nOutlet, delayTime error=" + rcode);
                    return rcode;
                }
            }
        }
        testlogOutputStatus();
        return rcode;    	
        
    }
    
   private int controlShedLoadPower(int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException 
   {
        int rcode = 25;  //bad outlet count
        if (!validOutlets()){
           return rcode;
        }
        Debug.out.println("controlShedLoadPower: loadSeg=" +loadSeg 
           +",powerOffDelay=" +powerOffDelay +",powerOnDelay=" +powerOnDelay
           +", numoutlets=" + numberOutlets);

        //XCPSET_FORCEDREBOOT
        rcode = commDevice.setValue(101, 1, 1);
            //Well, this failed.
            if((0 != rcode)) {
                // This failure is only logged. rcode is overwritten by the next command, so the
                // shed continues regardless.
                Debug.out.println("XCPSET_FORCEDREBOOT Error!!!!");
            }

        // Shedding a single outlet does not touch the device timer; shedding segment 0 sets only
        // the device timer and leaves the outlet timers alone.
        if(loadSeg != 0) {
            //for a particular outlet
            for(int nOutlet=1; nOutlet <= numberOutlets; nOutlet++) {
                if((0 == loadSeg) || (nOutlet == loadSeg)) {
                    rcode = commDevice.setValue(103, nOutlet, powerOffDelay);
                    if((0 != rcode)) {
                        Debug.out.println("controlShedLoadPower XCPSET_TIMEUNTILPOWEROFF, nOutlet, powerOffDelay error=" + rcode);
                        return rcode;
                    }
                }
            }
        } else {
            rcode = commDevice.setValue(103, 0, powerOffDelay);
            if((0 != rcode)) {
                Debug.out.println("controlShedLoadPower XCPSET_TIMEUNTILPOWEROFF, 0, powerOffDelay error=" + rcode);
                return rcode;
            }
        }

        // The restart delay is measured from now, so the off delay is added to it. For example,
        // off 60 and on 120 turn the load back on at 180.
        rcode = setPowerOnDelay(loadSeg, powerOffDelay + powerOnDelay);
        if((0 != rcode)) {
            Debug.out.println("controlShedLoadPower,setAutoPowerOnDelay error=" + rcode);
            return rcode;
        }
        testlogOutputStatus();
        return rcode;
    }

    private int setPowerOnDelay(int loadSeg, long powerOnDelay) throws XCPException
    { 
        // Stays 25 when loadSeg names no existing outlet. In that case shed-load reports a failure
        // even though the power-off branch sent nothing.
        int rcode = 25;
        
        Debug.out.println("!!!!!!test setPowerOnDelay,loadSeg=" +loadSeg +",ondelay="  +powerOnDelay);
        //  turn on power to the outlets after the shedload
        if(loadSeg != 0) {
            for(int nOutlet=1; nOutlet <= numberOutlets; nOutlet++) {
                if((0 == loadSeg) || (nOutlet == loadSeg)) {
                    rcode = commDevice.setValue(104, nOutlet, powerOnDelay);
                    if((0 != rcode)) return rcode;   
                } 
            }
        } else {
            rcode = commDevice.setValue(104, 0, powerOnDelay);
            if((0 != rcode)) return rcode;
        }        

        return rcode;
    }    
 
    //delays are given in minutes
    private int controlPowerSleep(int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException 
    {
    	int rcode = 25;  //bad outlet count
        if (!validOutlets()){
           return rcode;
        }
        Debug.out.println("controlPowerSleep: loadSeg=" +loadSeg 
           +",powerOffDelay=" +powerOffDelay +",powerOnDelay=" +powerOnDelay
           +", numoutlets=" + numberOutlets);
        
        // The minutes are converted to the units of the set commands, and the on time is then
        // counted from now. For example, off 2 and on 5 become 120 and 420.
        powerOffDelay *= 60;
        powerOnDelay *= 60;
        //add off sec to on sec
        powerOnDelay += powerOffDelay;
        Debug.out.println("powerOnDelay(+powerOffDelay) = " + powerOnDelay);
        
        testlogOutputStatus();
        
        if(loadSeg != 0) {
          for(int nOutlet=1; nOutlet <= numberOutlets; nOutlet++) {
              if((0 == loadSeg) || (nOutlet == loadSeg)) {
                rcode = commDevice.setValue(103, nOutlet, powerOffDelay);
                if((0 != rcode)) {
                    Debug.out.println("controlPowerSleep,XCPSET_TIMEUNTILPOWEROFF, nOutlet, powerOffDelay error=" + rcode);
                    return rcode;
                }   
                rcode = commDevice.setValue(104, nOutlet, powerOnDelay);
                if((0 != rcode)) {
                    Debug.out.println("controlPowerSleep,XCPSET_TIMEUNTILPOWERON, nOutlet, powerOnDelay error=" + rcode);
                    return rcode;
                }             
              }
            }   
        } else {
        	
        	//XCPSET_SCHEDULE
        	rcode = commDevice.setValue(105, 1, 0);
            if((0 != rcode)) {
                Debug.out.println("controlPowerSleep, XCPSET_SCHEDULE, 1, 0 error=" + rcode);
                return rcode;
            }   
        	
          //XCPSET_FORCEDREBOOT
          rcode = commDevice.setValue(101, 1, 1);
            //Well, this failed.
            if((0 != rcode)) {
                // As in shed-load, a failed forced reboot is logged but does not stop the off and
                // on timers that follow.
                Debug.out.println("XCPSET_FORCEDREBOOT Error!!!!");
            }            	
            
            rcode = commDevice.setValue(103, 0, powerOffDelay);
            if((0 != rcode)) {
                Debug.out.println("controlPowerSleep,XCPSET_TIMEUNTILPOWEROFF, 0, powerOffDelay error=" + rcode);
                return rcode;
            }
            rcode = commDevice.setValue(104, 0, powerOnDelay);
            if((0 != rcode)) {
                Debug.out.println("controlPowerSleep,XCPSET_TIMEUNTILPOWERON, 0, powerOnDelay error=" + rcode);
                return rcode;
            }             
            
          Tool.sleep(50);

        } 
        testlogOutputStatus();
     	return rcode;
    }
    
    /**
     * Only queries the device when debug output is on, so normal runs send no extra get requests
     * around a control.
     */
    private void testlogOutputStatus(){
        if( Debug.isDebug() ) {
            System.out.println("*****");
            /*
             * List current output data
             */
            log_One("MID_SCHEDULE", 23);
            log_One("XCPGET_AUTOPOWERONDELAY", 3);
            log_One("XCPGET_AUTOPOWEROFFDELAY", 2);
            
            log_One("XCPGET_TIMEUNTILPOWERON", 40);
            log_One("XCPGET_TIMEUNTILPOWEROFF", 39);
        }
    }
    
    private void log_One(String name, int getCode){
        try {
            XCPData data = new XCPData();
            String str = name;
            // Get code 23 is read once with option 500. Every other code is read for options 0, 1
            // and 2, and each option's value or error is appended to one line.
            if(getCode == 23 ){
                int rt = commDevice.getValue(getCode, 500, 0,0,data); 
                if(0 != rt) {
                    str += ": error=" +rt;
                } else {
                    str += ": value = " + data.getLongValue();
                }  
            } else {            
                // One XCPData object is reused for every option. Any exception is printed here and
                // never reaches the control method, so logging cannot change a control's result.
                for(int i=0; i <=2; i++){
                    int rt = commDevice.getValue(getCode, i, 0,0, data);                     
                    if(0 != rt) str += ", " +i +": error=" +rt;
                    else str += ", " +i +"=" +data.getLongValue();
                }
            }
            System.out.println(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    }
