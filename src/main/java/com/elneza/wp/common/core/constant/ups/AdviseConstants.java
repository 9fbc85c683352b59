/*
 * Defines dotted message keys for advice tied to device conditions, such as service needs,
 * cabling, certificates, load, battery, charger, temperature, emergency power-off, wiring,
 * sensors, credentials and failed parameter settings.
 */
package com.elneza.wp.common.core.constant.ups;

/**
 * Every key except the last starts with advise., while REASON_FOR_PARAM_SETTING_FAILURE maps to
 * reason.for.params.setting.failure. Key text does not always follow the constant name:
 * CHECK_CHARGE maps to advise.check.charger, and INSERT_CARD_TIGHTLY maps to
 * advise.check.card.inserted.tightly. Refer to these keys through the constants instead of
 * spelling them from the names.
 */
public interface AdviseConstants {
    /**
     * 需要服务
     */
    String SERVICE_REQUIRED = "advise.service.required";

    /**
     * 检查通信线
     */
    String CHECK_COMMUNICATION_CABLE = "advise.check.communication.cable";

    /**
     * 未知CA
     */
    String UNKNOWN_CA = "advise.unknown.ca";

    /**
     * 证书错误
     */
    String BAD_CERTIFICATE = "advise.bad.certificate";

    /**
     * 其他原因
     */
    String OTHER_REASON = "advise.other.reason";

    /**
     * 减少负载
     */
    String REDUCE_LOAD = "advise.reduce.load";

    /**
     * 检查电池
     */
    String CHECK_BATTERY = "advise.check.battery";

    /**
     * 检查充电器
     */
    String CHECK_CHARGE = "advise.check.charger";

    /**
     * 检查输出短路
     */
    String CHECK_OUTPUT_SHORT = "advise.check.output.short";

    /**
     * 提高温度
     */
    String INCREASE_TEMPERATURE = "advise.increase.temperature";

    /**
     * 降低温度
     */
    String DECREASE_TEMPERATURE = "advise.decrease.temperature";

    /**
     * 检查紧急关断
     */
    String CHECK_EPO = "advise.check.epo";

    /**
     * 检查旁路接线
     */
    String CHECK_BYPASS_WIRING = "advise.check.bypass.wiring";

    /**
     * 检查输入接线
     */
    String CHECK_INPUT_WIRING = "advise.check.input.wiring";

    /**
     * 检查空调
     */
    String CHECK_AIR_CONDITIONER = "advise.check.air.conditioner";

    /**
     * 检查卡是否牢靠
     */
    String INSERT_CARD_TIGHTLY = "advise.check.card.inserted.tightly";

    /**
     * 检查BMS通信线
     */
    String CHECK_BMS_COMMUNICATION_CABLE = "advise.check.bms.communication.cable";

    /**
     * 检查输入不平衡
     */
    String CHECK_INPUT_UNBALANCE = "advise.check.input.unbalance";

    /**
     * 检查传感器线
     */
    String CHECK_SENSOR_CABLE = "advise.check.sensor.cable";

    /**
     * 手动设置陷阱
     */
    String MANUAL_SET_TRAP = "advise.manual.set.trap";

    /**
     * 检查该凭据是否有写权限
     */
    String CHECK_CREDENTIAL_HAS_WRITE_ACCESS = "advise.check.credential.has.write.access";

    /**
     * 参数设置失败原因
     */
    String REASON_FOR_PARAM_SETTING_FAILURE = "reason.for.params.setting.failure";
}
