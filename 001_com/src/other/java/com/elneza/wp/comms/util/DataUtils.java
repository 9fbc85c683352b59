/*
 * Reads and writes a DeviceData's values by tag, with DataCategory choosing the target: the
 * config, setting, sensor or realtime map, the AssetDeviceDao entity, or the active alarms.
 * saveData routes a value to that target. Map values are stored as strings only after a condition
 * check (checkCondition) and an integer range check (isValidTagData). Entity fields are written by
 * reflection, and an UpdateDeviceEvent carrying only the id and the changed field is published.
 * Alarm values set or clear an alarm through EventHandler. getData reads values back and parses
 * the strings to Integer or Float according to DataType. Most failures are logged and turned into
 * null or false rather than thrown.
 */
package com.elneza.wp.comms.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.message.event.UpdateDeviceEvent;
import com.elneza.wp.comms.polling.handler.EventHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtils {

    private static final Logger log = LoggerFactory.getLogger(DataUtils.class);

    private DataUtils() {

    }

    /**
     * 保存数据到指定的模型
     *
     * @param tag
     * @param value
     * @param deviceData
     */
    public static void saveData(DataTag tag, Object value, DeviceData deviceData) {
        // Uses the tag's own category to choose the target.
        saveData(tag.name(), tag.getCategory(), value, deviceData);
    }

    /**
     * 保存数据到指定的模型
     *
     * @param tagName
     * @param category
     * @param value
     * @param deviceData
     */
    public static void saveData(String tagName, DataCategory category, Object value, DeviceData deviceData) {
        // Every exception in this method is logged and swallowed, so the caller cannot tell a
        // failed save from a successful one.
        try {
            Object target = getTarget(deviceData, category);
            if (ObjectUtil.isNull(target)) {
                // A category whose container is null on this device saves nothing.
                return;
            }
            // Entity fields are saved only when changed, through updateAssetDeviceFieldData.
            if (target instanceof AssetDeviceDao) {
                updateAssetDeviceFieldData((AssetDeviceDao) target, tagName, value);
            } else if (target instanceof Map) {
                Map map = (Map) target;
                DataTag tag = DataTag.valueOf(tagName);
                // A null value, or a tag whose condition fails, removes the key so no stale value
                // remains. For example, with the condition "config,lineType,1|2" and a config
                // lineType of "3", the key is removed.
                if (!ObjectUtil.isNull(value) && (tag == null || checkCondition(tag.getCondition(), deviceData))) {
                    // A value outside the tag's limits is ignored, and the previously stored value
                    // is kept.
                    if (isValidTagData(tagName, String.valueOf(value))) {
                        map.put(tagName, String.valueOf(value));
                    }
                } else {
                    map.remove(tagName);
                }
            } else if (category.equals(DataCategory.alarm)) {
                // 参数为告警
                EventCode eventCode = EventCode.valueOf(tagName);
                if (eventCode != null) {
                    // The value must be an Integer: 1 sets the alarm and any other number clears
                    // it. A value of another type fails the cast and is logged by the catch.
                    if ((Integer) value == 1) {
                        EventHandler.setAlarm(eventCode, deviceData);
                    } else {
                        EventHandler.clearAlarm(eventCode, deviceData);
                    }
                }
            }
        } catch (Exception e) {
            log.error("save device data error:" + e.getMessage());
        }
    }

    /**
     * 保存数据到指定的模型
     *
     * @param tag
     * @param value
     * @param map
     * @param deviceData
     */
    public static void saveData(DataTag tag, Object value, Map map, DeviceData deviceData) {
        // Same rule as the Map branch of the category-based saveData, but on a map the caller
        // supplies. A null deviceData skips the condition check.
        if (!ObjectUtil.isNull(value) && (tag == null || deviceData == null || checkCondition(tag.getCondition(), deviceData))) {
            if (isValidTagData(tag.name(), String.valueOf(value))) {
                map.put(tag.name(), String.valueOf(value));
            }
        } else {
            map.remove(tag.name());
        }
    }

    /**
     * 删除设备属性
     *
     * @param tag
     * @param deviceData
     */
    public static void removeMapData(DataTag tag, DeviceData deviceData) {
        // Only map-backed categories are affected; entity fields and other targets are left
        // unchanged.
        if (Objects.isNull(tag)) {
            return;
        }
        Object target = getTarget(deviceData, tag.getCategory());
        if (Objects.isNull(target)) {
            return;
        }
        if (target instanceof Map && ObjectUtil.isNotEmpty(target)) {
            Map map = (Map) target;
            map.remove(tag.name());
        }

    }

    /**
     * 保存值
     */
    public static void saveObjectData(Object target, String fieldName, Object value) throws IllegalAccessException {
        try {
            // With forceAccess set to true, this writes private fields, but only fields declared
            // on the target's own class. An access failure is logged and rethrown.
            FieldUtils.writeDeclaredField(target, fieldName, value, true);
        } catch (IllegalAccessException e) {
            log.error("Parse field data error. fieldName: " + fieldName + " Message:" + e.getMessage());
            throw e;
        }
    }

    /**
     * 更新字段数据
     */
    public static void updateAssetDeviceFieldData(AssetDeviceDao assetDeviceDao, String fieldName, Object newValue) {

        try {
            // Nothing is written or published unless the new value is non-empty and differs from
            // the current one.
            if (isFieldDataChanged(assetDeviceDao, fieldName, newValue)) {
                // Entities with an id publish a new AssetDeviceDao holding just the id and the
                // changed field, so listeners receive a partial update rather than the whole
                // entity.
                if (ObjectUtils.isNotEmpty(assetDeviceDao.getId())) {
                    AssetDeviceDao deviceDao = new AssetDeviceDao();
                    deviceDao.setId(assetDeviceDao.getId());
                    saveObjectData(deviceDao, fieldName, newValue);
                    SpringUtil.getApplicationContext().publishEvent(new UpdateDeviceEvent(deviceDao));
                }

                // The in-memory entity is updated after the event, and it is updated even when
                // there is no id.
                saveObjectData(assetDeviceDao, fieldName, newValue);

                // A protocol change refreshes the supported control types of the cached device
                // found by this entity's id.
                if (fieldName.equals(DataTag.protocolId.name())) {
                    DeviceControlUtils.refreshControlTypeSupported(DataBuffer.getDeviceDataById(assetDeviceDao.getId()));
                }
            }
        } catch (Exception e) {
            log.error("updateAssetDeviceFieldData error " + e.toString());
        }
    }

    /**
     * 比较数据是否一样
     */
    public static boolean compareIfDataTheSame(DeviceData deviceData, DataTag tag, Object value) {
        try {
            // The current value is read according to the tag's type and category. Only Integer,
            // Float and String values are compared. Any other type, or a stored value of a
            // different class, which causes a ClassCastException, gives false.
            Object obj = getData(tag.name(), tag.getDataType(), tag.getCategory(), deviceData);
            if (value instanceof Integer) {
                if (ObjectUtils.compare((Integer) obj, (Integer) value) == 0) {
                    return true;
                }
                return false;
            }
            if (value instanceof Float) {
                if (ObjectUtils.compare((Float) obj, (Float) value) == 0) {
                    return true;
                }
                return false;
            }
            if (value instanceof String) {
                if (ObjectUtils.compare((String) obj, (String) value) == 0) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取Integer
     * @param tag
     * @param map
     * @return
     */
    public static Integer getIntegerData(DataTag tag, Map<String, String> map) {
        // Returns null when the key is missing, cannot be parsed, or belongs to a tag whose
        // DataType is not INTEGER.
        Object object = getData(tag.name(), tag.getDataType(), map);
        if (object instanceof Integer) {
            return (Integer) object;
        }

        return null;
    }

    /**
     * 获取浮点数
     *
     * @param tag
     * @param map
     * @return
     */
    public static Float getFloatData(DataTag tag, Map<String, String> map) {
        return getFloatData(tag.name(), tag.getDataType(), map);
    }


    /**
     * 获取浮点数
     *
     * @param tagName
     * @param dataType
     * @param map
     * @return
     */
    public static Float getFloatData(String tagName, DataType dataType, Map<String, String> map) {
        Object object = getData(tagName, dataType, map);
        if (object instanceof Float) {
            return (Float) object;
        }

        return null;
    }

    /**
     * 获取数据
     *
     * @param tagName
     * @param dataType
     * @param dataCategory
     * @param deviceData
     * @return
     */
    public static Object getData(String tagName, DataType dataType, DataCategory dataCategory, DeviceData deviceData) {
        // The three map categories are parsed by DataType and identifier is read from the entity
        // field. Sensor, alarm and any other category give null.
        switch (dataCategory) {
            case realtime:
                return getData(tagName, dataType, deviceData.getRealtime());
            case configuration:
                return getData(tagName, dataType, deviceData.getConfig());
            case control:
                return getData(tagName, dataType, deviceData.getSetting());
            case identifier:
                return getObjectFieldData(deviceData.getAssetDeviceDao(), tagName);
        }

        return null;
    }

    /**
     * 获取值
     *
     * @param tagName
     * @param dataType
     * @param map
     * @return
     */
    public static Object getData(String tagName, DataType dataType, Map<String, String> map) {
        try {
            // A missing key gives null. A parse failure is logged and gives null; for example,
            // "12.5" gives null under INTEGER and 12.5f under FLOAT. Other DataTypes return the
            // raw string.
            String sValue = map.get(tagName);
            if (ObjectUtil.isNull(sValue)) {
                return null;
            }
            switch (dataType) {
                case INTEGER:
                    return Integer.parseInt(sValue);
                case FLOAT:
                    return Float.parseFloat(sValue);
                default:
                    return sValue;
            }

        } catch (Exception e) {
            log.error("get " + tagName + " from deviceData error: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取值
     */
    private static Object getObjectFieldData(Object target, String fieldName) {
        try {
            // Reads private fields declared on the target's own class. A missing field, a null
            // target or any other error gives null.
            return FieldUtils.readDeclaredField(target, fieldName, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取模式
     *
     * @param deviceData
     * @return
     */
    public static Integer getMode(DeviceData deviceData) {
        // Assumes the DataType of mode is INTEGER; otherwise the cast throws.
        Object modeValue = getData(DataTag.mode.name(), DataTag.mode.getDataType(), deviceData.getRealtime());
        return modeValue == null ? null : (Integer) modeValue;
    }

    /**
     * 获取状态
     *
     * @param deviceData
     * @return
     */
    public static Integer getStatus(DeviceData deviceData) {
        Object value = getData(DataTag.status.name(), DataTag.status.getDataType(), deviceData.getRealtime());
        return value == null ? null : (Integer) value;
    }

    /**
     * 获取目标
     *
     * @param deviceData
     * @param category
     * @return
     */
    public static Object getTarget(DeviceData deviceData, DataCategory category) {
        Object target;
        // Unlike getData, this also covers sensor and alarm. The default branch sends realtime and
        // any unlisted category to the realtime map.
        switch (category) {
            case configuration:
                target = deviceData.getConfig();
                break;
            case control:
                target = deviceData.getSetting();
                break;
            case identifier:
                target = deviceData.getAssetDeviceDao();
                break;
            case sensor:
                target = deviceData.getSensors();
                break;
            case alarm:
                target = deviceData.getActiveAlarms();
                break;
            default:
                target = deviceData.getRealtime();
        }
        return target;
    }

    /**
     * 使用反射给对象的属性置空
     */
    public static <T> T setNullValue(T source) {
        // Only fields declared on the runtime class are reset; inherited fields are not.
        Field[] fields = source.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // A field whose declared type is exactly List is cleared in place, so the same
                // list instance is kept.
                if (field.getType().equals(List.class)) {
                    Object obj = field.get(source);
                    ((List) obj).clear();
                } else if (field.getType().equals(boolean.class)) {
                    // A primitive boolean field is skipped because it cannot hold null.
                    continue;
                } else {
                    field.set(source, null);
                }
            } catch (Exception e) {
                // Any field that fails is logged and left as it was, and the loop moves on to the
                // next field.
                log.error(source.getClass().getName() + " setNullValue on field " + field.getName() + " error " + e.toString());
            }
        }
        return source;
    }

    /**
     * 比较数据是否一样
     *
     * @return true 不一样
     */
    public static boolean isFieldDataChanged(Object target, String fieldName, Object newValue) {
        Object oldValue = null;
        try {
            oldValue = getObjectFieldData(target, fieldName);
        } catch (Exception e) {
            log.error("isFieldDataChanged error : " + e.toString());
        }
        // An empty new value (null, an empty string or an empty collection) counts as unchanged,
        // so this path never clears a field. For example, old 3 and new 3 give false, and new ""
        // gives false.
        if (ObjectUtils.isNotEmpty(newValue) && !newValue.equals(oldValue)) {
            return true;
        }

        return false;
    }


    /**
     * 检查数据合法性
     *
     * @param tagName
     * @param value
     * @return
     */
    private static boolean isValidTagData(String tagName, String value) {
        // Tags with no limits, values that cannot be parsed, and types other than FLOAT or INTEGER
        // are all accepted.
        DataTag tag = DataTag.valueOf(tagName);
        if (tag == null) {
            return true;
        }
        if (ObjectUtil.isAllEmpty(tag.getLowLimit(), tag.getUpLimit())) {
            return true;
        }
        // -10000 marks that no number was parsed, so a real value of exactly -10000 is also
        // accepted without a range check.
        int intValue = -10000;
        if (tag.getDataType().equals(DataType.FLOAT)) {
            try {
                // Float values are truncated toward zero before the check. For example, "59.9"
                // against an upper limit of "59" becomes 59 and passes.
                intValue = (int) Float.parseFloat(value);
            } catch (Exception e) {
                return true;
            }
        } else if (tag.getDataType().equals(DataType.INTEGER)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (Exception e) {
                return true;
            }
        }
        if (intValue == -10000) {
            return true;
        }
        String low = tag.getLowLimit();
        String high = tag.getUpLimit();

        // The limits are inclusive integers, and a null limit leaves that side unchecked.
        if (low != null && intValue < Integer.parseInt(low)) {
            return false;
        }

        if (high != null && intValue > Integer.parseInt(high)) {
            return false;
        }

        return true;
    }

    /**
     * An empty condition always passes. Otherwise the condition must have exactly three
     * comma-separated parts, "config", a config tag name and values separated by "|", and it
     * passes only when the config value equals one of those values. For example,
     * "config,lineType,1|2" passes when lineType is "2" and fails when it is missing or "3". Any
     * other source name fails.
     */
    public static boolean checkCondition(String condition, DeviceData deviceData) {
        if (ObjectUtils.isNotEmpty(condition)) {
            String[] conditionArray = condition.split("[,]");
            if (conditionArray.length != 3) {
                return false;
            }
            String[] values = conditionArray[2].split("[|]");
            if ("config".equals(conditionArray[0])) {
                String configTagValue = deviceData.getConfig().get(conditionArray[1]);
                if (ObjectUtils.isEmpty(configTagValue)) {
                    return false;
                }
                for (String v : values) {
                    if (configTagValue.equals(v)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
        return true;
    }
}
