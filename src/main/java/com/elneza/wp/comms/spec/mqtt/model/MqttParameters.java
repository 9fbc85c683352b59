/*
 * Per-card MQTT session state: reconnect timing and counters, flags for the connection,
 * subscription and publish steps, and the REST comm info. The card type in that comm info chooses
 * between the M2 and standard variants, and disconnect clears the session flags.
 */
package com.elneza.wp.comms.spec.mqtt.model;

import com.elneza.wp.comms.spec.mqtt.model.rest.NmcG2CommInfo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper=false)
@ToString
public class MqttParameters {

    /**
     * Declared as a constant here; this class never compares reConnectTimes against it.
     */
    public static final int MAX_RECONNECT_TIME = 20;
    private long nextTimeToReConnect = 0;
    private int reConnectTimes = 0;
    private int clientConnectFailureCounter;
    private boolean isWinpowerInfoPublished = false;
    private boolean isSubscribed = false;
    private boolean isMqttConnectComplete = false;
    private boolean isgOneCyclePollingOnGoing = false;
    private NmcG2CommInfo commInfo;

    /**
     * Decides from the comm info type suffix, for example a type ending in m2 gives true, while a
     * null comm info, a null type or any other suffix gives false.
     */
    public boolean isM2Card() {
        if (commInfo == null)
            return false;
        String type = commInfo.getType();
        if (type != null && type.endsWith("m2"))
            return true;
        else
            return false;
    }

    /**
     * Clears the session flags and the comm info, so isM2Card returns false until new info is set,
     * while the reconnect time, the reconnect count and the failure counter are kept.
     */
    public void disconnect(){
        this.isSubscribed = false;
        this.isWinpowerInfoPublished = false;
        this.isMqttConnectComplete = false;
        this.commInfo = null;
    }
}
