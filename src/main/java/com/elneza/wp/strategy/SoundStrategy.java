package com.elneza.wp.strategy;

/**
 * SoundStrategy 接口用于定义声音（警告声）处理的决策策略。
 * 主要负责清除或停止已经播放的警告声。
 */
public interface SoundStrategy {

    /**
     * <p>
     * 用于清除已经播放的所有警告声。
     * 实现类应包含清除所有警告声的逻辑。
     * </p>
     */
    void clearAll();

    /**
     * <p>
     * 用于清除特定事件引发的警告声。
     * 实现类应包含清除此特定事件引发的所有警告声的逻辑。
     * </p>
     *
     * @param eventCode 事件代码
     */
    void removeByEventCode(String eventCode);

    /**
     * <p>
     * 用于清除特定设备引发的警告声。
     * 实现类应包含清除此特定设备引发的所有警告声的逻辑。
     * </p>
     *
     * @param deviceId 设备ID
     */
    void removeByDeviceId(String deviceId);

    /**
     * <p>
     * 用于清除特定设备和特定事件引发的警告声。
     * 实现类应包含清除此特定设备和事件引发的所有警告声的逻辑。
     * </p>
     *
     * @param deviceId 设备ID
     * @param eventCode 事件代码
     */
    void removeByDeviceAndEvent(String deviceId, String eventCode);

    /**
     * <p>
     * 用于清除特定设备、区域和事件引发的警告声。
     * 实现类应包含清除此特定设备、区域和事件引发的所有警告声的逻辑。
     * </p>
     *
     * @param deviceId 设备ID
     * @param eventCode 事件代码
     * @param areaId 区域ID
     */
    void removeByDeviceEventArea(String deviceId, String eventCode, String areaId);

}
