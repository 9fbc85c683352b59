/*
 * Creates, updates, deletes and refreshes the status of remote devices reached over IPMI. save
 * copies the request into an entity, resolves area and power source, picks a port, opens an IPMI
 * session to read vendor, model and power state, encrypts the password, stores the asset and
 * publishes a status-job record. update tests new credentials only when both are given.
 * changeStatus polls the device with a short timeout and writes connection, run and protection
 * state. delete removes the device with its conditions, job row and actions in one transaction.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ip.PortAllocator;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ipmi.domain.IpmiServerInfo;
import com.elneza.wp.common.ipmi.domain.IpmiConnection;
import com.elneza.wp.common.ipmi.helper.IpmiHelper;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.sentrysoftware.ipmi.core.coding.commands.fru.record.ProductInfo;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ipmi资产远程设备CRUD策略实现
 * 定义了Ipmi资产远程设备的增删改查操作
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IpmiCrudStrategyImpl extends AbstractCrudStrategyImpl {
    /**
     * IPMI状态检查连接超时，单位毫秒
     */
    private static final int STATUS_CONNECTION_TIMEOUT_MILLIS = 5 * 1000;

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownConditionMapper shutdownConditionMapper;
    private final ShutdownActionMapper shutdownActionMapper;
    /**
     * Job status rows use the device id as their key, which is why delete can remove one with
     * deleteById on that id.
     */
    private final JobDeviceStatusMapper jobDeviceMapper;
    /**
     * Supplies the execution interval for the device's status job through getIpmi.
     */
    private final DetectFrequencyConfig frequency;

    /**
     * Rolls back on any Exception, so the device row and its dependent rows are removed together
     * or not at all.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);

        // 关闭条件
        LambdaQueryWrapper<ShutdownConditionDao> wrapper = new LambdaQueryWrapper<>();
        // Shutdown conditions, and the actions below, are linked to the device by shutdownId
        // holding the device id.
        wrapper.eq(ShutdownConditionDao::getShutdownId, assetRemoteDeviceDao.getId());
        shutdownConditionMapper.delete(wrapper);

        // 作业设备
        jobDeviceMapper.deleteById(assetRemoteDeviceDao.getId());

        // 关闭动作
        LambdaQueryWrapper<ShutdownActionDao> actionWrapper = new LambdaQueryWrapper<>();
        actionWrapper.eq(ShutdownActionDao::getShutdownId, assetRemoteDeviceDao.getId());
        shutdownActionMapper.delete(actionWrapper);
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        AssetRemoteDeviceDao dao = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);
        // This check only runs when the JVM has assertions enabled.
        assert dao != null;
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dao);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dao);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dao);
        //  为设备分配唯一端口
        LambdaQueryWrapper<AssetRemoteDeviceDao> lambda = new LambdaQueryWrapper<>();
        lambda.select(AssetRemoteDeviceDao::getPort);
        // Reads only ports from 5999 upward, highest first, so the first element is the largest
        // port in use.
        lambda.ge(AssetRemoteDeviceDao::getPort, 5999);
        lambda.orderByDesc(AssetRemoteDeviceDao::getPort);
        //  获取分配的端口号
        List<Object> objects = iAssetRemoteDeviceService.listObjs(lambda);
        // With no stored port of 5999 or more, the first device gets 6000 without asking the
        // allocator.
        int mockPort = 6000;
        if (CollectionUtils2.isNotEmpty(objects)) {
            // Example: stored ports 6000 and 6003 give max 6004, and only that port is tried
            // first; the cast requires the column to come back as an Integer.
            int max = (int) objects.getFirst() + 1;
            //  IPMI模拟端口
            mockPort = PortAllocator.findAvailablePort(Collections.singletonList(max));
            //  如果最大端口不可用则再利用端口分配器分配1000个端口进行兼容处理
            if (mockPort == -1) {
                // Starts at max + 1 because max was already tried, so 6004 failing leads to trying
                // 6005 through 7004; if this call also returns -1, that value becomes the port.
                List<Integer> portList = Stream.iterate(max + 1, i -> i + 1).limit(1000).toList();
                mockPort = PortAllocator.findAvailablePort(portList);
            }
        }
        // The same port is handed to the IPMI connector below, so the probe uses the port being
        // stored.
        dao.setPort(mockPort);

        //  连接IPMI测试设备连通性
        IpmiConnection ipmiSession = IpmiHelper.createIpmiConnector(assetRemoteDeviceDto.getIp(), assetRemoteDeviceDto.getUsername(), assetRemoteDeviceDto.getPassword(), mockPort);
        // The session is closed in finally; an exception from any probe step skips addAsset, so no
        // device or job record is created.
        try {
            IpmiServerInfo ipmiDeviceInfo = IpmiHelper.getIpmiServerInfo(ipmiSession);
            //  判断是否获取到了设备信息
            if (Objects.nonNull(ipmiDeviceInfo)) {
                // Vendor and description are set only when both server info and product info are
                // present, otherwise the values copied from the request stay; for example, the
                // description becomes "IPMI_" + model number + "_" + manufacturer name.
                ProductInfo productInfo = ipmiDeviceInfo.getProductInfo();
                //  判断是否获取到了产品信息
                if (Objects.nonNull(productInfo)) {
                    //  IPMI厂商信息
                    dao.setVendor(productInfo.getManufacturerName());
                    //  IPMI描述
                    dao.setDescription("IPMI_" + productInfo.getProductModelNumber() + "_" + productInfo.getManufacturerName());
                }
            }
            //设备名称使用IP
            dao.setName(assetRemoteDeviceDto.getIp());
            //设置连接状态
            dao.setConnectionState(HostSystemConnectionState.connected.name());
            //更新IPMI电源状态
            if (IpmiHelper.isPowerOn(ipmiSession)) {
                // Power state is stored as the name of a vSphere HostSystemPowerState constant.
                dao.setRunState(HostSystemPowerState.poweredOn.name());
            } else {
                dao.setRunState(HostSystemPowerState.poweredOff.name());
            }
            dao.setTimekey(System.currentTimeMillis());
            //将密码加密存入数据库
            dao.setPassword(AesUtils.encrypt(dao.getPassword()));
            //保存远程设备信息
            iAssetRemoteDeviceService.addAsset(dao, ShutdownType.IPMI);
            //设备任务定时状态检查
            JobDeviceStatusDao jobDeviceStatusDao = new JobDeviceStatusDao();
            // Id and shutdown type are read after addAsset, so they are whatever that call leaves
            // on the entity.
            jobDeviceStatusDao.setDeviceId(dao.getId());
            jobDeviceStatusDao.setDeviceType(dao.getShutdownType());
            jobDeviceStatusDao.setLastProcessedTime(System.currentTimeMillis());
            jobDeviceStatusDao.setExeInterval(frequency.getIpmi());
            // The job record is published as an application event rather than inserted here, and
            // is handled by its listeners.
            SpringUtil.getApplicationContext().publishEvent(jobDeviceStatusDao);
        } finally {
            //  断开IPMI会话连接
            IpmiHelper.closeSession(ipmiSession);
        }
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // Area and power source changes are applied to the loaded entity before any credential
        // check, so they are saved even if that check fails.
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        //如果传入用户名密码，进行连接测试，通过才能更新数据库
        if (StringUtil.isNotBlank(assetRemoteDeviceDto.getUsername()) && StringUtil.isNotBlank(assetRemoteDeviceDto.getPassword())) {
            //IPMI登录测试
            boolean connect = IpmiHelper.isAuthSuccess(dbData.getIp(), assetRemoteDeviceDto.getUsername(), assetRemoteDeviceDto.getPassword(), dbData.getPort());
            // The login test uses the stored IP and port; on failure the old username and password
            // are kept silently.
            if (connect) {
                dbData.setUsername(assetRemoteDeviceDto.getUsername());
                //将密码加密存入数据库
                dbData.setPassword(AesUtils.encrypt(assetRemoteDeviceDto.getPassword()));
            }
        }
        // Writes the whole entity, including the area and power source set above.
        iAssetRemoteDeviceService.updateById(dbData);
    }

    @Override
    public void changeStatus(AssetRemoteDeviceDao dbData) {
        // These defaults are written when the session cannot be created, has no connector, or any
        // step throws.
        String connectionState = HostSystemConnectionState.disconnected.name();
        String runState = HostSystemPowerState.unknown.name();
        try {
            // The stored password is encrypted by save, so it is decrypted here; the 5-second
            // timeout bounds each periodic check.
            IpmiConnection ipmiSession = IpmiHelper.createIpmiConnector(dbData.getIp(), dbData.getUsername(), AesUtils.decrypt(dbData.getPassword()), dbData.getPort(), STATUS_CONNECTION_TIMEOUT_MILLIS);
            //获取connector判断连接状态
            if (Objects.nonNull(ipmiSession.getConnector())) {
                connectionState = HostSystemConnectionState.connected.name();
                try {
                    //更新IPMI电源状态
                    if (IpmiHelper.isPowerOn(ipmiSession)) {
                        runState = HostSystemPowerState.poweredOn.name();
                    } else {
                        runState = HostSystemPowerState.poweredOff.name();
                    }
                } finally {
                    //断开连接
                    IpmiHelper.closeSession(ipmiSession);
                }
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed so the status update below still runs with the
            // defaults.
            log.info("ipmi({}" + ") connection error :{}", dbData.getIp(), ex.getMessage());
        }
        //判断远程设备是否有主电源
        boolean isProtected = true;
        // A blank powerSourceId means unprotected; otherwise the flag written below is true and
        // the event carries the device id and type to its listeners.
        if (StringUtil.isBlank(dbData.getPowerSourceId())) {
            isProtected = false;
        } else {
            IsProtectedEvent isProtectedEvent = new IsProtectedEvent();
            isProtectedEvent.setShutdownId(dbData.getId());
            isProtectedEvent.setShutdownType(dbData.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(isProtectedEvent);
        }
        //更新设备状态
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        // Only these four columns change, on the row matching this device id.
        wrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                .set(AssetRemoteDeviceDao::getRunState, runState)
                .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, dbData.getId());
        iAssetRemoteDeviceService.update(wrapper);
    }
}
