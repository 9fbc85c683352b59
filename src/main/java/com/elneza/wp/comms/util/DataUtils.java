/*
 * Stores and reads device values in a DeviceData, choosing the destination by data category
 * through getTarget. For the identifier category, values are written by reflection onto the
 * AssetDeviceDao. A changed value there publishes an UpdateDeviceEvent, and a changed protocolId
 * also refreshes the supported controls. Map categories hold values as strings, and a value is
 * kept only if the tag's condition holds and it falls within the tag's limits. Alarm and sensor
 * values go to EventHandler and SensorDataHandler. The getData methods read back the other way,
 * parsing stored strings by DataType, and the rest are small helpers for SNMP bindings, table
 * rows, units and clearing object fields.
 */
package com.elneza.wp.comms.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.RegexUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.message.event.UpdateDeviceEvent;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.polling.handler.SensorDataHandler;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.snmp4j.smi.VariableBinding;

@Slf4j
public class DataUtils {

	private DataUtils() {

	}

	/**
	 * save data
	 * 
	 * @param tag
	 * @param value
	 * @param deviceData
	 */
	public static void saveData(DataTag tag, Object value, DeviceData deviceData) {
		// Takes the tag's own name and category, so callers need not pass them separately.
		saveData(tag.name(), tag.getCategory(), value, deviceData);
	}

	/**
	 * save data
	 * 
	 * @param tagName
	 * @param category
	 * @param value
	 * @param deviceData
	 */
	public static void saveData(String tagName, DataCategory category, Object value, DeviceData deviceData) {
		
		try {
			// The category decides the destination: a field on the AssetDeviceDao, one of the
			// maps, or the alarm or sensor handling further down.
			Object target = getTarget(deviceData, category);
			if (Objects.isNull(target)) {
				
				// With no destination object the value is dropped without logging.
				return;
			}
			if (target instanceof AssetDeviceDao) {
				updateAssetDeviceFieldData((AssetDeviceDao) target, tagName, value);
			} else 
			if (target instanceof Map) {
				Map map = (Map) target;
				DataTag tag = DataTag.valueOf(tagName);
				// A null value, or a tag whose condition fails for this device, removes the key so
				// no stale reading stays in the map.
				if (Objects.isNull(value) || (tag != null && !checkCondition(tag.getCondition(), deviceData))) {
					map.remove(tagName);
				}else {
				
					// A value outside the tag's limits is not written, and any earlier value for
					// the key is left in place.
					if (isValidTagData(tagName, String.valueOf(value))) {
						map.put(tagName, String.valueOf(value));
					}
				}

			} else if (category.equals(DataCategory.alarm)) {
				
				// The alarm value is cast to Integer: 1 sets the alarm and any other number clears
				// it. A null or non-Integer value throws, and the exception is logged below.
				EventCode eventCode = EventCode.valueOf(tagName);
				if (eventCode != null) {
					if ((Integer) value == 1) {
						EventHandler.setAlarm(eventCode, deviceData);
					} else {
						EventHandler.clearAlarm(eventCode, deviceData);
					}
				}
			} else if (category.equals(DataCategory.sensor)) {
				SensorDataHandler.saveSensorData(tagName, value, deviceData);
			}
		} catch (Exception e) {
			// Every failure ends here with only the message logged, so callers of saveData never
			// see an exception.
			log.error("save device data error:" + e.getMessage());
		}
	}


	/**
	 * Save data into the given map
	 * 
	 * @param tag
	 * @param value
	 * @param map
	 * @param deviceData
	 */
	public static void saveData(DataTag tag, Object value, Map map, DeviceData deviceData) {
		
		// Unlike the overload above, this one writes into the map the caller passes instead of one
		// chosen by category, but it applies the same remove and limit rules.
		if (Objects.isNull(tag) || Objects.isNull(deviceData)) {
			
			return;
		}
		if (Objects.isNull(value) || !checkCondition(tag.getCondition(), deviceData)) {
			map.remove(tag.name());
		}else {

			if (isValidTagData(tag.name(), String.valueOf(value))) {
				map.put(tag.name(), String.valueOf(value));
			}
		}
	}

	/**
	 * Removes the tag's key only when its category resolves to a non-empty map; other destinations
	 * are left untouched.
	 */
	public static void removeMapData(DataTag tag, DeviceData deviceData) {

		if (Objects.isNull(tag)) {
			return;
		}

		Object target = DataUtils.getTarget(deviceData, tag.getCategory());
		if (Objects.isNull(target)) {
			return;
		}
		if (target instanceof Map) {
			Map map = (Map) target;
			if (ObjectUtil.isNotEmpty(map)) {
				map.remove(tag.name());
			}

		}
	}

	/**
	 * Save data to object field
	 * 
	 * @param target
	 * @param fieldName
	 * @param value
	 * @throws IllegalAccessException
	 */
	public static void saveObjectData(Object target, String fieldName, Object value) throws IllegalAccessException {
		
		try {
			// forceAccess true lets private fields be written; only fields declared on the
			// target's own class are found.
			FieldUtils.writeDeclaredField(target, fieldName, value, true);
		} catch (IllegalAccessException e) {
			log.error("Parse field data error. fieldName: " + fieldName + " Message:" + e.getMessage());
			// The exception is logged and then rethrown, so the caller decides how to handle it.
			throw e;
		}
	}

	/**
	 * Update asset device data
	 * 
	 * @param assetDeviceDao
	 * @param fieldName
	 * @param newValue
	 */
	public static void updateAssetDeviceFieldData(AssetDeviceDao assetDeviceDao, String fieldName, Object newValue) {
		try {
			// Writes only when the new value is non-null and differs from the current one, so
			// passing null never clears a field.
			if (isFieldDataChanged(assetDeviceDao, fieldName, newValue)) {
				saveObjectData(assetDeviceDao, fieldName, newValue);

				// An object without an id is updated in memory only, and no event is published for
				// it.
				if (ObjectUtils.isNotEmpty(assetDeviceDao.getId())) {
					// The event carries a fresh object holding just the id and the changed field,
					// so listeners receive only that one change.
					AssetDeviceDao deviceDao = new AssetDeviceDao();
					deviceDao.setId(assetDeviceDao.getId());
					saveObjectData(deviceDao, fieldName, newValue);
					/**
					 * publish message
					 */
					UpdateDeviceEvent updateDeviceEvent = new UpdateDeviceEvent(deviceDao);
					SpringUtil.getApplicationContext().publishEvent(updateDeviceEvent);

					// update device supported control cmd;
					if (fieldName.equals(DataTag.protocolId.name())) {
						// protocolId affects which commands the device supports, so the flags are
						// recomputed on the buffered DeviceData for this id.
						DeviceControlUtils
								.refreshControlTypeSupported(DataBuffer.getDeviceDataById(assetDeviceDao.getId()));
					}
				}
			}
		} catch (Exception e) {
			log.error("updateAssetDeviceFieldData error " + e.toString());
		}
	}
	
	/**
	 * compare data to check If the data is equal
	 * 
	 * @param deviceData
	 * @param tag
	 * @param value
	 */
	public static boolean compareIfDataTheSame(DeviceData deviceData, DataTag tag, Object value) {

		try {

			// The stored value is cast to the type of the given value. For a tag stored as INTEGER
			// with "5", Integer 5 matches but Float 5.0 throws a ClassCastException and returns
			// false.
			Object obj = getData(tag.name(), tag.getDataType(), tag.getCategory(), deviceData);
			if (value instanceof Integer) {
				return ObjectUtils.compare((Integer) obj, (Integer) value) == 0;
			} else if (value instanceof Float) {
				return ObjectUtils.compare((Float) obj, (Float) value) == 0;
			} else if (value instanceof String) {
				return ObjectUtils.compare((String) obj, (String) value) == 0;
			} else {
				// A null value, or one of any other type, is never treated as equal.
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Returns null when the key is missing, does not parse, or the tag's data type is not INTEGER.
	 */
	public static Integer getIntegerData(DataTag tag, Map<String, String> map) {
		
		Object object = getData(tag.name(), tag.getDataType(), map);
		if (object instanceof Integer) {
			return (Integer) object;
		}
		return null;
	}

	public static Float getFloatData(DataTag tag, Map<String, String> map) {
		
		return getFloatData(tag.name(), tag.getDataType(), map);
	}

	public static Float getFloatData(String tagName, DataType dataType, Map<String, String> map) {
		Object object = getData(tagName, dataType, map);
		if (object instanceof Float) {
			return (Float) object;
		}
		return null;
	}

	public static Object getData(String tagName, DataType dataType, DataCategory dataCategory, DeviceData deviceData) {
		
		switch (dataCategory) {
		case identifier:
			// Identifier values are raw field values from the AssetDeviceDao, with no string
			// parsing.
			return getObjectFieldData(deviceData.getAssetDeviceDao(), tagName);
		case realtime:
			return getData(tagName, dataType, deviceData.getRealtime());
		case control:
			return getData(tagName, dataType, deviceData.getSetting());
		case configuration:
			return getData(tagName, dataType, deviceData.getConfig());
		case sensor:
			return SensorDataHandler.getSensorData(tagName, deviceData);
		// Alarm and any other unlisted category read as null here, whereas getTarget sends such
		// categories to the realtime map.
		default:
			break;
		}
		return null;
	}

	/**
	 * Get Data From deviceData
	 * 
	 * @param tagName
	 * @param dataType
	 * @param map
	 * @return
	 */
	public static Object getData(String tagName, DataType dataType, Map<String, String> map) {
		
		try {
			String sValue =map.get(tagName);
			if (Objects.isNull(sValue)) {
				return null;
			}
			Float f;
			// INTEGER and FLOAT strings are parsed and every other type returns the raw string.
			// For an INTEGER tag, "12.5" fails to parse and is logged, and null is returned.
			switch (dataType) {
			case INTEGER:
				return Integer.parseInt(sValue);
			case FLOAT:
				f = Float.parseFloat(sValue);
				break;
			default:
				return sValue;
			}

			return f;
		} catch (Exception e) {
			log.error("get " + tagName + " from deviceData error: " + e.getMessage());
		}
		// The result is also null when the map itself is null, because the exception is caught
		// above.
		return null;
	}


	private static Object getObjectFieldData(Object target, String fieldName) {
		
		try {
			// A missing field, a null target or an access error all give null, the same as a field
			// that holds null.
			return FieldUtils.readDeclaredField(target, fieldName, true);
		} catch (Exception e) {

		}
		return null;

	}

	
	public static Integer getMode(DeviceData deviceData) {
		
		// The cast relies on the mode tag's data type being INTEGER; a non-integer stored value
		// would fail the cast.
		Object modeValue = getData(DataTag.mode.name(), DataTag.mode.getDataType(), deviceData.getRealtime());
		return modeValue == null ? null : (Integer) modeValue;
	}

	public static Integer getStatus(DeviceData deviceData) {
		
		Object value = getData(DataTag.status.name(), DataTag.status.getDataType(),deviceData.getRealtime());
		return value == null ? null : (Integer) value;
	}

	/**
	 * validate data return false when data is invalid
	 * 
	 * @param variableBinding
	 * @return
	 */
	public static boolean isValidData(VariableBinding variableBinding) {
		
		if (variableBinding == null) {
			return false;
		}

		// SNMP reports missing objects as variables whose text reads like these words, so they are
		// compared in lower case.
		String sValue = variableBinding.getVariable().toString().toLowerCase();
		if ("nosuchobject".equals(sValue) || "nosuchinstance".equals(sValue) || "null".equals(sValue)) {
			return false;
		}
		return true;
	}

	public static Object getTarget(DeviceData deviceData, DataCategory category) {
		
			Object target;
		switch (category) {
		case identifier:
			target = deviceData.getAssetDeviceDao();
			break;
		case control:
			target = deviceData.getSetting();
			break;
		case configuration:
			target = deviceData.getConfig();
			break;
		case sensor:
			target = deviceData.getSensors();
			break;
		case alarm:
			target = deviceData.getActiveAlarms();
			break;
		// Realtime and any category not listed above resolve to the realtime map. The alarm target
		// is the active alarm list, which saveData hands to EventHandler.
		default:
			target = deviceData.getRealtime();
			break;
		}	
		return target;
	}

	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	public static <T> T setNullValue(T source) {
		
		// Only fields declared on the runtime class are reset, not inherited ones.
		Field[] fields = source.getClass().getDeclaredFields();
		Object obj;
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				if (field.getType().equals(List.class)) {
					// List fields are cleared in place, so the same list instance stays
					// referenced.
					obj = field.get(source);
					((List) obj).clear();
				} else if (field.getType().equals(boolean.class)){

				}else {
					// Primitive boolean fields are skipped above. Any other primitive field cannot
					// take null, and that error is logged for the field before the loop moves on.
					field.set(source, null);
				}
				
			} catch (Exception e) {
				log.error(source.getClass().getName() + " setNullValue on field " + field.getName() + " error "
						+ e.toString());
			}
		}
		return source;
	}

	/**
	 * Compare field data
	 * 
	 * @param target
	 * @param fieldName
	 * @param newValue
	 * @return
	 */
	public static boolean isFieldDataChanged(Object target, String fieldName, Object newValue) {
		
		Object oldValue = null;
		try {
			oldValue = getObjectFieldData(target, fieldName);
		} catch (Exception e) {
			log.error("isFieldDataChanged error : " + e.toString());
		}
		// Equality follows newValue.equals, so an Integer 1 and a Long 1 count as changed. A read
		// that fails leaves oldValue null, so any non-null value counts as a change.
		if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
			return true;
		}
		return false;
	}

	/**
	 * validata data
	 * 
	 * @param tagName
	 * @param value
	 * @return false the data is invalid true is valid
	 */
	private static boolean isValidTagData(String tagName,String value) {

		// A tag that does not resolve, one with no limits, an unparsable value or a non-numeric
		// data type is always accepted.
		DataTag tag = DataTag.valueOf(tagName);
		if (tag == null) {
			return true;
		}
		// One limit is enough for the check; a missing limit is simply not tested.
		if(ObjectUtil.isAllEmpty(tag.getLowLimit(),tag.getUpLimit())){
			return true;
		}
		int intValue = -10000;
		if (tag.getDataType().equals(DataType.FLOAT)) {
			try {
				// Float values are truncated before comparison: with limits 0 and 100, "100.7"
				// becomes 100 and passes.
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
		// -10000 marks that no number was parsed, so an input that is exactly -10000 also passes
		// unchecked.
		if(intValue == -10000){
			return true;
		}
		String low = tag.getLowLimit();
		String high = tag.getUpLimit();
		if(low != null && intValue<Integer.parseInt(low)) {
			return false;
		}
		if(high != null && intValue>Integer.parseInt(high)) {
			return false;
		}
		return  true;
	}
	
	/**
	 * Check field condition
	 * @param condition
	 * @param deviceData 
	 * @return
	 */
	public static boolean checkCondition(String condition, DeviceData deviceData){
		
		// Non-UPS devices and tags without a condition always pass.
		if(ObjectUtils.isEmpty(condition)|| deviceData.getAssetDeviceDao().getDeviceType() != DeviceType.UPS.getId()){
			return true;
		}
		// The condition has the form source,tag,v1|v2. With "config,X,1|2", a config value of "2"
		// for X passes. If X is absent the check fails, unless the list contains the literal null,
		// as in "config,X,null|1".
		String[] conditionArray = condition.split("[,]");
		if(conditionArray.length != 3){
			return false;
		}
		String[] values = conditionArray[2].split("[|]");
		if("config".equals(conditionArray[0])){
			String configTagValue = deviceData.getConfig().get(conditionArray[1]);
			if(ObjectUtils.isEmpty(configTagValue)){
				List<String> valueList = Arrays.asList(values);
				if(valueList.contains("null")){
					return  true;
				}
				return false;
			}
			for (String v : values) {
				if(configTagValue.equals(v)){
					return true;
				}
			}
		}	
		// Any source other than config, or a config value not in the list, fails.
		return false;
		
	}

	public static String getTableValue(Map<String, List<Map<String, String>>> tableMap,String entryName,String fieldName,int index) {
		
		// Every missing level (table, entry list, row index or row map) gives null rather than an
		// exception.
		if(ObjectUtil.isEmpty(tableMap)){
			return null;
		}
		List<Map<String, String>> entryList = tableMap.get(entryName);
		if(ObjectUtil.isEmpty(entryList)){
			return null;
		}
		if(index >= entryList.size()){
			return null;
		}
		Map<String, String> valuesMap = entryList.get(index);
		if(ObjectUtil.isEmpty(valuesMap)){
			return null;
		}
		return valuesMap.get(fieldName);
	}

	public static String getUnit(String values, String prefix) {
		// Segments are separated by semicolons, and only the first one that starts with the prefix
		// is used.
		String[] valueArr = values.split("[;]");
		if(ObjectUtil.isEmpty(valueArr)) {
			return  null;
		}
		for (String value : valueArr) {
			if(value.startsWith(prefix)){
				// Group 3 of the pattern is the letters after the number, so a remainder of "1.5
				// kW" yields "kW".
				return RegexUtils.matchOne("(\\d+(\\.?\\d+)?)\\s*([a-zA-Z/]+)", value.substring(prefix.length()), 3);
			}
		}
		return null;
	}

	/**
	 * Returns null for an empty map; otherwise it is a plain lookup that may also return null.
	 */
	public static List<Map<String, String>> getObjectFromMap(String key,	Map<String, List<Map<String, String>>> map) {
		if(ObjectUtils.isEmpty(map)) {
			return null;
		}
		return map.get(key);
	}
}
