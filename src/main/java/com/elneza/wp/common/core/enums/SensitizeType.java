package com.elneza.wp.common.core.enums;

/**
 * Each constant names a kind of personal data to mask; JSONCOLUMN targets JSON columns.
 */
public enum SensitizeType {
    /**
     * 中文名
     */
    CHINESE_NAME,
    /**
     * 身份证号
     */
    ID_CARD,
    /**
     * 固定电话
     */
    FIXED_PHONE,
    /**
     * 手机号
     */
    MOBILE_PHONE,
    /**
     * 地址
     */
    ADDRESS,
    /**
     * 电子邮件
     */
    EMAIL,
    /**
     * 邮箱和手机号
     */
    EMAIL_OR_PHONE,
    /**
     * 银行卡
     */
    BANK_CARD,
    /**
     * 公司开户银行联号
     */
    CNAPS_CODE,
    /**
     * json列脱敏
     */
    JSONCOLUMN
}
