package com.elneza.wp.common.ldap.service;

/**
 * Interface for LDAP service
 *
 */
public interface LdapService {
    /**
     * LdapServiceImpl returns false on any error rather than throwing.
     */
    boolean authenticate(String userName, String password);
}
