/*
 * Background loop that, unless paused, takes the first device in DataBuffer, publishes it to
 * UPSConfigData and pushes its realtime values to the panel. A status of "4" clears and disables
 * the panel. The next other status re-enables the panel and fully refreshes it once. The loop ends
 * when the static running flag is cleared, which applies to every instance.
 */
package monitor1;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.data.DataBuffer;

import data.UPSConfigData;

import gui.panel.SubMenuPanel;

import java.util.Map;

public class UPSdatathread extends Thread{
    /**
     * Set by SearchAllDevice while the buffer is rebuilt. It is volatile so the change is seen
     * across threads.
     */
    public volatile boolean searching = false;
    public boolean communicationLost = false;
    /**
     * Checked once per pass, so stopThread lets the current pass finish before the loop exits.
     */
    public static volatile boolean running = true;
    public SubMenuPanel subMenupanel;
    DeviceData deviceData;


    public UPSdatathread(SubMenuPanel subMenupanel){
        this.subMenupanel = subMenupanel;
    }
    public static void stopThread(){
        running=false;
    }
    @Override
    public void run(){
        while (running) {
            if (!searching) {
                // Relies on the buffer holding at least one device whenever searching is false.
                deviceData = DataBuffer.getAll().get(0);
                UPSConfigData.setDeviceData(deviceData);
                Map<String, String> realtime = deviceData.getRealtime();
                // With no data yet, retries after 100 ms instead of the usual second.
                if (realtime.size() == 0){
                    ThreadUtil.sleep(100);
                    continue;
                }
                if (realtime.get("status") != null && !realtime.get("status").isEmpty()) {
                    // status "4": communication with the UPS is lost
                    if (realtime.get("status").equals("4")) {
                        // Repeats on every pass (about once a second) while the status stays "4".
                        subMenupanel.initTextfield();
                        subMenupanel.disableAllButton();
                        subMenupanel.getMetersPanel().resetRadioButton();
                        communicationLost = true;
                    } else {
                        subMenupanel.updateRealTimeData(deviceData);
                        // The flag turns only the first good status after a loss into a full
                        // refresh of buttons, components and settings.
                        if (communicationLost) {
                            subMenupanel.enableAllButton();
                            subMenupanel.updateAllComponetsAfterSearch(deviceData);
                            subMenupanel.updateSettingData();
                            communicationLost = false;
                        }
                    }
                } else {
                    ThreadUtil.sleep(100);
                    continue;
                }
            }
            // Normal pace is one pass per second, and the same wait applies while paused.
            ThreadUtil.sleep(1000);
        }
    }
}
