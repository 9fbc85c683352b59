package com.elneza.wp.common.core.enums.shutdown;

/**
 * @comment remote connection state
 */
public enum RemoteConnectionState {
    /**
     * Lowercase constants; valueOf() matches only these exact camelCase spellings.
     */
    connected,
    disconnected,
    notResponding,
    connecting,
    inaccessible
}
