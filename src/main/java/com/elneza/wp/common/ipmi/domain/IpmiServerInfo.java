/*
 * Collects the board, product and chassis FRU records that IpmiHelper decodes; a field stays null
 * when that record type was absent.
 */
package com.elneza.wp.common.ipmi.domain;

import lombok.Data;

import org.sentrysoftware.ipmi.core.coding.commands.fru.record.BoardInfo;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.ChassisInfo;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.ProductInfo;

@Data
public class IpmiServerInfo {
    private BoardInfo boardInfo;
    private ProductInfo productInfo;
    private ChassisInfo chassisInfo;
}
