/*
 * Shared topic names, plus the integer status codes that an SseInfo moves through while SseSender
 * sends to it.
 */
package com.elneza.wp.common.sse.constants;

public interface SseConstants {


    String TOPIC_ALL_DEVICE_DATA = "allDeviceData";

    String TOPIC_SINGLE_DEVICE_DATA = "singleDeviceData";

    String TOPIC_AREA_TREE = "areaTree";

    String TOPIC_AREA_PERMISSION = "areaPermission";

    String TOPIC_AREA_AND_DEVICES = "areaAndDevices";

    String TOPIC_DEVICE_EVENT = "deviceEvent";


    String TOPIC_NEED_REFRESH = "needRefresh";

    String TOPIC_ADMIN_LANG = "lang";

    String TOPIC_EXE_SCRIPT = "exeScript";

    String TOPIC_SHUTDOWN_WARN = "shutdownWarning";


    /**
     * DONE means idle. SseSender skips emitters that are PENDING or SENDING.
     */
    int SSE_EMITTER_STATUS_DONE = 0;

    int SSE_EMITTER_STATUS_PENDING = 1;

    int SSE_EMITTER_STATUS_SENDING = 2;


}
