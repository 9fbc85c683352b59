/*
 * Single-bit int masks for testing or combining flags, where BITn equals 1 << n; for example, BIT0
 * | BIT3 is 9.
 */
package com.elneza.wp.comms.constant;

public interface Bit {
    int BIT0 = 1;
    int BIT1 = 2;
    int BIT2 = 4;
    int BIT3 = 8;
    int BIT4 = 16;
    int BIT5 = 32;
    int BIT6 = 64;
    int BIT7 = 128;
    int BIT8 = 256;
    int BIT9 = 512;
    int BIT10 = 1024;
    int BIT11 = 2048;
    int BIT12 = 4096;
    int BIT13 = 8192;
    int BIT14 = 16384;
    int BIT15 = 32768;
    int BIT16 = 65536;
    int BIT17 = 131072;
    int BIT18 = 262144;
    int BIT19 = 524288;
    int BIT20 = 1048576;
    int BIT21 = 2097152;
    int BIT22 = 4194304;
    int BIT23 = 8388608;
    int BIT24 = 16777216;
    int BIT25 = 33554432;
    int BIT26 = 67108864;
    int BIT27 = 134217728;
    int BIT28 = 268435456;
    int BIT29 = 536870912;
    int BIT30 = 1073741824;
    /**
     * Bit 31 is the int sign bit, so this value is negative; test it with (flags & BIT31) != 0.
     */
    int BIT31 = -2147483648;

}
