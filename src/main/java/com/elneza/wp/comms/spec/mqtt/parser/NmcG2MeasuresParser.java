/*
 * Walks a fixed measure profile over one MQTT payload and writes each value it finds into the
 * device data. Each profile item can list several alternative keys. The first key present in the
 * payload is used, and the rest of that item is skipped. Most tags are stored as text. Converter
 * type, input phase number, charger status and model are first converted by the private helpers or
 * combined with a second field.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.DataParser;
import com.elneza.wp.comms.spec.hid.HidCommandParser;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.MqttMeasureItem;
import com.elneza.wp.comms.spec.mqtt.profile.NmcG2MeasuresProfile;
import com.elneza.wp.comms.util.DataUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2MeasuresParser {
    public static void parse(JsonNode data, DeviceData deviceData) {

        List<MqttMeasureItem> mqttMeasureItemProfile = NmcG2MeasuresProfile.getMqttMeasureItems();
        // only the first path present in the data is used for each item
        l1:
        for (MqttMeasureItem itemProfile : mqttMeasureItemProfile) {
            // Alternative keys are separated by '|'. For a path "A|B", B is read only when A is
            // absent.
            String[] paths = itemProfile.getPath().split("[|]");
            for (String path : paths) {
                JsonNode node = data.get(path);
                if (Objects.nonNull(node)) {
                    DataTag tag = itemProfile.getTag();
                    switch (tag) {
                        case upsType:
                          parseConverterType(node.asInt(), deviceData);
                          // continue l1 moves to the next profile item, so a later alternative key
                          // never overwrites a value already taken.
                          continue l1;
                        case inputPhaseNumber:
                          parsePhaseNumber(node.asInt(),deviceData);
                          continue l1;
                        case chargerStatus:
                            parseChargeStatus(node.asInt(),deviceData);
                            continue l1;
                        case model:
                            String iProduct = "";
                            try {
                                // JsonNode.get returns null for a missing field, so asText throws
                                // here and iProduct stays blank.
                                iProduct = data.get("UPS.PowerSummary.iProduct").asText();
                            }catch (Exception e) {}
                            // The product name is prefixed only when it is not blank and does not
                            // already contain "UPS". For example, iProduct "X" and node "Y" give
                            // "X Y", while iProduct "My UPS" gives just "Y".
                            String model = iProduct.isBlank() || iProduct.contains("UPS") ? node.asText(): iProduct + " "+ node.asText();
                            DataParser.parseValue(model, tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
                            continue l1;
                        default:
                            DataParser.parseValue(node.asText(), tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
                            continue l1;
                    }
                }
            }
        }
    }

    /**
     * Maps the reported value to the stored type: 3 becomes 2, 1 or 2 becomes 1, and any other
     * value becomes 0.
     */
    private static void parseConverterType(int value, DeviceData deviceData){
        int type = 0;
        if(value==3){
            type=2;
        }else if(value==1||value ==2){
            type = 1;
        }
        DataParser.parseValue(String.valueOf(type), DataTag.upsType,1, deviceData);
    }

    /**
     * The HID parser does the saving, and any exception it throws is swallowed so the remaining
     * measures still parse.
     */
    private static void parsePhaseNumber(int value, DeviceData deviceData) {
        try {

            HidCommandParser.savePhaseNumber(value,deviceData);
        } catch (Exception e) {
        }
    }

    /**
     * Only the converted ABM status is saved, and only when the HID conversion returns non-null.
     * Exceptions are ignored.
     */
    private static void parseChargeStatus(int value, DeviceData deviceData) {
        try {
            Integer abmStatus = value - 1;
            abmStatus = HidCommandParser.convertChargerStatusToAbmStatus(value);
            if (Objects.nonNull(abmStatus) ) {
              DataUtils.saveData(DataTag.abmStatus,abmStatus,deviceData);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    
}
