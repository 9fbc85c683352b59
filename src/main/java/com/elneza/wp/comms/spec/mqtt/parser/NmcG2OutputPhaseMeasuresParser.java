/*
 * Stores per-phase output power, current and load readings from one MQTT payload. The topic alone
 * picks the phase, and the same phase tags are used for the 1.0 and 2.0 topic versions. Each of
 * the four fields is optional. A field missing from the payload leaves its tag unchanged.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.DataParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2OutputPhaseMeasuresParser {
    public static void parse(String topic, JsonNode data, DeviceData deviceData) {
       // Any topic other than the listed phase 2 and 3 topics, including a phase 1 topic, is
       // treated as phase 1.
       int phase = 1;
        switch (topic) {
            case "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/2/measures":
            case "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/2/measures":
                phase = 2;
                break;
            case "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/3/measures":
            case "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/3/measures":
                phase = 3;
                break;
            default:
              break;
        }
        // The same pattern repeats for each field. A present value goes to the tag whose suffix
        // matches the phase; for example, activePower on a phase 3 topic is stored as loadWatt3.
        JsonNode node = data.get("activePower");
        if(Objects.nonNull(node)){
           DataTag tag = DataTag.loadWatt1;
           if(phase==3){
             tag = DataTag.loadWatt3;
           }else if(phase==2){
             tag = DataTag.loadWatt2;
           }
          DataParser.parseValue(node.asText(), tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
        }
        node = data.get("apparentPower");
        if(Objects.nonNull(node)){
            DataTag tag = DataTag.loadVa1;
            if(phase==3){
              tag = DataTag.loadVa3;
            }else if(phase==2){
              tag = DataTag.loadVa2;
            }
            DataParser.parseValue(node.asText(), tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
        }
        node = data.get("current");
        if(Objects.nonNull(node)){
            DataTag tag = DataTag.outputCurrent1;
            if(phase==3){
              tag = DataTag.outputCurrent3;
            }else if(phase==2){
              tag = DataTag.outputCurrent2;
            }
            DataParser.parseValue(node.asText(), tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
          }
          node = data.get("percentLoad");
        if(Objects.nonNull(node)){
            DataTag tag = DataTag.loadPercent1;
            if(phase==3){
              tag = DataTag.loadPercent3;
            }else if(phase==2){
              tag = DataTag.loadPercent2;
            }
            DataParser.parseValue(node.asText(), tag.name(), tag.getCategory(), tag.getDataType(), 1, deviceData);
          }
    }

}
