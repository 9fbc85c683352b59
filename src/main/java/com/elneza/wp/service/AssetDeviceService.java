/*
 * Asset device records over AssetDeviceDao: a paged query returning AssetDeviceVo, save or update,
 * IP lookups, deletion by an id list, and area and device id lookups in both directions. It also
 * covers batch warranty and sort order updates, and the device ids for a LoginUser.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.assetdevice.AssetDeviceSortOrderDto;
import com.elneza.wp.bean.dto.assetdevice.AssetDeviceUpdateDto;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceDto;
import com.elneza.wp.bean.dto.warranty.BatchUpdateDeviceWarrantyDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.Collection;
import java.util.List;

/**
 * 资产基础信息(AssetDevice)表服务接口
 */
public interface AssetDeviceService extends IService<AssetDeviceDao> {

	/**
	 * @param queryDeviceDto 查询条件
	 * @param pageQuery      分页参数
	 * @return 分页数据
	 */
	TableDataInfo<AssetDeviceVo> queryPageList(QueryDeviceDto queryDeviceDto, PageQuery pageQuery);

	boolean saveOrUpdateDevice(AssetDeviceDao asset);
	
	/**
	 * Updates from an AssetDeviceUpdateDto, whereas saveOrUpdateDevice takes the entity itself.
	 */
	boolean updateByDto(AssetDeviceUpdateDto assetDeviceUpdateDto);

	/**
	 * Takes both ends of an IP range as strings and returns the matching IPs as strings.
	 */
	List<String> selectIpsByIpRange(String fromIp, String toIp);

	List<String> selectAllIps();

	/**
	 * Returns a single entity for one IP, unlike the list-returning IP lookups above.
	 */
	AssetDeviceDao selectByIp(String ip);

	List<AssetDeviceDao> selectByIds(Collection<String> idSet);

	int deleteByIds(List<String> deviceIdList);

	List<String> selectComPortsUsedByDevices();

	List<AssetDeviceDao> selectAssetDeviceBySpsPowerSourceList(List<String> deviceIdList, Boolean checkStatus);

	/**
	 * 查询指定区域下的所有设备id，包括子区域
	 */
	List<String> getDeviceIdsByAreaIds(List<String> areaIdList);

	/**
	 * 查询指定设备所在的区域id
	 */
	List<String> getAreaIdsByDeviceIds(List<String> deviceIdList);

	/**
	 *  查询指定区域下的所有设备，包括子区域
	 */
	List<AssetDeviceDao> getDevicesByAreaIds(List<String> areaIdList);

	/**
	 * 查询指定ip地址列表中存在的ip
	 */
	List<String> getExistDeviceIps(List<String> ipAddress);

	/**
	 * 批量更新保修信息
	 */
	boolean batchUpdateDeviceWarranty(BatchUpdateDeviceWarrantyDto batchUpdateDeviceWarrantyDto);

	/**
	 * Takes the whole LoginUser rather than a user id and returns device ids.
	 */
	List<String> getDeviceIdsListByLoginUser(LoginUser loginUser);

	/**
	 * Saves the display sort order of each listed device.
	 */
	void batchUpdateSortOrder(List<AssetDeviceSortOrderDto> dtoList);


}
