package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;

import java.util.List;

/**
 * Both methods take online as a boxed Boolean, so null can reach the implementation.
 */
public interface IMqttConnectInfoService extends IService<MqttConnectInfoDao> {

    /**
     * 查询CID列表
     * @return
     */
    List<String> getCidList(Boolean online);

    /**
     * 更新连接状态
     * @param cid CID
     * @param online 是否在线
     */
    void updateConnectStatus(String cid, Boolean online);
}
