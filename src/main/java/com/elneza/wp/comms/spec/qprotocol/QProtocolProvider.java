/*
 * Maps integer protocol ids to Protocol objects built once at class load. Each call returns the
 * same shared object, so callers should change command lists only on the copies from the clone
 * methods.
 */
package com.elneza.wp.comms.spec.qprotocol;

import java.util.HashMap;
import java.util.Map;

public class QProtocolProvider {

    private static final Map<Integer, Protocol> protocolMap = new HashMap<>();

    static {
        protocolMap.put(13, new ProtocolCastle());
        protocolMap.put(4, new ProtocolBlazer());
        protocolMap.put(12, new ProtocolClaire());
        protocolMap.put(18, new ProtocolCastle6To20());
        protocolMap.put(17, new ProtocolGripower());
        protocolMap.put(15, new ProtocolDragon());

        // Ids 19 and 32 get separate ProtocolTitan objects, as do 15 and 33 for ProtocolDragon.
        protocolMap.put(19, new ProtocolTitan());
        protocolMap.put(32, new ProtocolTitan());
        protocolMap.put(33, new ProtocolDragon());
    }

    private QProtocolProvider() {

    }

    public static Protocol getProtocol(Integer protocolId) {
        // A null id and any id not put in the map both give null.
        if (protocolId == null) {
            return null;
        }
        return protocolMap.get(protocolId);
    }
}
