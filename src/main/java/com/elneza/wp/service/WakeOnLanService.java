/*
 * Extends the MyBatis-Plus IService over WakeOnLanDao with a duplicate-MAC check on a record, plus
 * a getter and setter for one Boolean flag that marks Wake-on-LAN as needed.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.WakeOnLanDao;

public interface WakeOnLanService extends IService<WakeOnLanDao> {

    /**
     * 校验Mac地址是否已存在
     * @param wakeonLan
     * @return
     */
    boolean isDuplicateMac(WakeOnLanDao wakeonLan);

    /**
     * 修改需要开启WakeOnLan标志
     * @param hasWakeOnLan
     */
     void setNeedWakeOnLanFlag(Boolean hasWakeOnLan);

    /**
     * 获取需要开启WakeOnLan标志
     */
    Boolean getNeedWakeOnLanFlag();
}
