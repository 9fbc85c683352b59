/*
 * Decodes one COPI format byte into a type code and a data length code, all worked out once in the
 * constructor through init(); Lombok supplies the accessors.
 */
package brasanex.copi.model;

import lombok.Data;

/**
 * 解释copi协议返回数据格式
 */
@Data
public class CopiDataFormat {
    /**
     * 接口返回的16进制format值
     */
    private int value;

    /**
     * 类型:
     * -1 : 异常处理
     * 0 : 整数
     * 1 : 浮点数
     * 2 : 化简成10次方, UPS默认只返回10次方值
     * 3 : 化简成负10次方
     */
    private int type;

    /**
     * 长度信息:
     * 0:1 byte
     * 1:2 byte
     * 2:4 byte
     */
    private int dataLen = 0;

    /**
     * 指数信息：
     * 正数:表示10的指数为正数
     * 负数:表示10的指数为-1*（31 - |values|）
     */
    private int exponent = 0;

    /**
     * 初始化
     */
    public CopiDataFormat(int value) {
        this.value = value;
        init();
    }

    private void init() {
        //0x00
        if (this.value == 0) {
            // The values 0x00 and 0xFF skip the bit decoding, so dataLen stays 0 for both.
            this.type = -1;
        } else if (this.value == 0xff) {
            //0xFF
            this.type = 5;
        } else {
            // Bits 7-6 give the length code, and 3 is turned into 4, so 0xC2 yields 4.
            this.dataLen = (this.value & 0xFF) >> 6;
            if (this.dataLen == 3) {
                this.dataLen = 4;
            }
            int exponentValue = (this.value & 0x3E) >> 1;
            // Bits 5-1 form a five-bit exponent, and values above 15 become negative: 0x22 gives
            // 17, then -14, so the type is 3.
            if (exponentValue > 15) {
                exponentValue = -(31 - exponentValue);
            }
            if (exponentValue >= 0) {
                this.type = 2;
            } else {
                this.type = 3;
            }
        }
    }
}
