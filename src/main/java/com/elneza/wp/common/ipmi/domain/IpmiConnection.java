/*
 * Bundles the connector, connection handle and chosen cipher suite that IpmiHelper sets up and
 * every later command reuses.
 */
package com.elneza.wp.common.ipmi.domain;

import lombok.Data;

import org.sentrysoftware.ipmi.core.api.async.ConnectionHandle;
import org.sentrysoftware.ipmi.core.api.sync.IpmiConnector;
import org.sentrysoftware.ipmi.core.coding.security.CipherSuite;

@Data
public class IpmiConnection {
    private IpmiConnector connector;
    private ConnectionHandle handle;
    private CipherSuite cs;
}
