/*
 * Builds the function bit mask from the ECO and converter flags whose value is "1".
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

public class FuncESetCommandParser extends FuncSetCommandParser {


    public FuncESetCommandParser() {
        super("1");
    }
    
}
