/*
 * Names the two SSH login methods: password or public key.
 */
package com.elneza.wp.common.ssh.enums;

public enum SshLoginType {

    PASSWORD,
    PUBLIC_KEY;

}
