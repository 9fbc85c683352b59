/*
 * Manages devices shut down over SSH. save and update test the submitted credentials with an SSH
 * login before storing the password AES-encrypted. changeStatus logs in with the stored
 * credentials to refresh the connection and protection state. delete clears the cached SSH session
 * and removes the device row plus the condition, job and action rows keyed by its id. Area and
 * power source are set and then cross-checked through AssetRemoteDeviceService before each write.
 * A newly saved device is handed to the job scheduler by publishing a JobDeviceStatusDao as a
 * Spring event.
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
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ssh.domain.SshAuthInfo;
import com.elneza.wp.common.ssh.domain.SshParam;
import com.elneza.wp.common.ssh.utils.SshUtils;
import com.elneza.wp.common.ssh.enums.SshLoginType;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.vmware.vim25.HostSystemConnectionState;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class SshCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownConditionMapper shutdownConditionMapper;
    private final ShutdownActionMapper shutdownActionMapper;
    private final JobDeviceStatusMapper jobDeviceMapper;
    private final DetectFrequencyConfig frequency;

    /**
     * Port used when the DTO gives none, so a device saved without a port is stored and contacted
     * on 22.
     */
    private static final int SSH_PORT = 22;

    /**
     * Runs as one transaction rolled back on any exception, so the device row and its condition,
     * job and action rows go together; the SSH session clearing is not a database step and a
     * rollback does not restore it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // 删除 ssh 会话信息
        SshUtils.clearAuth(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername());

        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);

        // 清理关联源的依赖条件数据
        shutdownConditionMapper.delete(
                new LambdaQueryWrapper<ShutdownConditionDao>().eq(ShutdownConditionDao::getShutdownId, assetRemoteDeviceDao.getId())
        );

        // 清理任务调度表
        jobDeviceMapper.deleteById(assetRemoteDeviceDao.getId());

        // 清理关联行为表
        shutdownActionMapper.delete(
                new LambdaQueryWrapper<ShutdownActionDao>().eq(ShutdownActionDao::getShutdownId, assetRemoteDeviceDao.getId())
        );
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        AssetRemoteDeviceDao assetRemoteDeviceDao = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);

        assert assetRemoteDeviceDao != null;
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, assetRemoteDeviceDao);

        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, assetRemoteDeviceDao);

        // Validation runs after both setArea and setPowerSource so it checks the values just
        // resolved onto this DAO.
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(assetRemoteDeviceDao);

        // A null port falls back to SSH_PORT, e.g. null gives 22 while 2222 is kept; the same
        // value goes into the DAO and into the login attempt.
        int port = Objects.isNull(assetRemoteDeviceDto.getPort()) ? SSH_PORT : assetRemoteDeviceDto.getPort();
        assetRemoteDeviceDao.setPort(port);

        SshParam sshConfig = new SshParam();
        sshConfig.setHost(assetRemoteDeviceDto.getIp());
        sshConfig.setUsername(assetRemoteDeviceDto.getUsername());
        sshConfig.setPassword(assetRemoteDeviceDto.getPassword());
        sshConfig.setPort(port);
        // The DTO password is still plain text here, so no decryption is requested; it is
        // encrypted only just before the insert.
        sshConfig.setNeedDecryptPassword(false);
        sshConfig.setThrowEx(true);
        sshConfig.setLoginType(SshLoginType.PASSWORD);

        // Only a non-null result from initAuth marks the device connected; otherwise
        // connectionState keeps whatever the copied DTO held.
        if (Objects.nonNull(SshUtils.initAuth(sshConfig))) {
            assetRemoteDeviceDao.setConnectionState(HostSystemConnectionState.connected.name());
        }

        assetRemoteDeviceDao.setName(assetRemoteDeviceDto.getIp());
        assetRemoteDeviceDao.setTimekey(System.currentTimeMillis());
        assetRemoteDeviceDao.setShutdownType(ShutdownType.SSH.getValue());
        // Stored passwords are AES-encrypted, which is why changeStatus asks for decryption when
        // it logs in with the saved value.
        assetRemoteDeviceDao.setPassword(AesUtils.encrypt(assetRemoteDeviceDao.getPassword()));

        iAssetRemoteDeviceService.addAsset(assetRemoteDeviceDao, ShutdownType.SSH);
        // A default shutdown condition tied to the power source is requested only when a power
        // source id is present, and it reads the DAO id, so it follows addAsset.
        if (StringUtils.isNotBlank(assetRemoteDeviceDao.getPowerSourceId())) {
            iAssetRemoteDeviceService.insertSdByUpsSdConditionIfNull(
                    assetRemoteDeviceDao.getId(),
                    assetRemoteDeviceDao.getPowerSourceId(),
                    assetRemoteDeviceDao.getShutdownType()
            );
        }

        // The scheduler is not called directly: this record, with the device id, SSH type, current
        // time and the configured SSH interval, is published as an application event.
        JobDeviceStatusDao jobDeviceStatusDao = new JobDeviceStatusDao();
        jobDeviceStatusDao.setDeviceId(assetRemoteDeviceDao.getId());
        jobDeviceStatusDao.setDeviceType(assetRemoteDeviceDao.getShutdownType());
        jobDeviceStatusDao.setLastProcessedTime(System.currentTimeMillis());
        jobDeviceStatusDao.setExeInterval(frequency.getSsh());
        SpringUtil.getApplicationContext().publishEvent(jobDeviceStatusDao);
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);

        // Connection details are checked and rewritten only when both username and password are
        // supplied; otherwise IP, port and credentials keep their stored values and only area,
        // power source and type change.
        if (StringUtil.isNotBlank(assetRemoteDeviceDto.getUsername()) && StringUtil.isNotBlank(assetRemoteDeviceDto.getPassword())) {
            // A blank IP or a null port in the DTO falls back to the stored one, e.g. a blank IP
            // checks the new credentials against the device's current host.
            String host = StringUtil.isNotBlank(assetRemoteDeviceDto.getIp()) ? assetRemoteDeviceDto.getIp() : dbData.getIp();

            // 用户名和密码有更新的情况下都要去做校验
            SshParam sshConfig = new SshParam();
            sshConfig.setHost(host);
            sshConfig.setUsername(assetRemoteDeviceDto.getUsername());
            sshConfig.setPassword(assetRemoteDeviceDto.getPassword());
            sshConfig.setPort(Objects.nonNull(assetRemoteDeviceDto.getPort()) ? assetRemoteDeviceDto.getPort() : dbData.getPort());
            sshConfig.setNeedDecryptPassword(false);
            sshConfig.setThrowEx(true);
            sshConfig.setLoginType(SshLoginType.PASSWORD);

            SshAuthInfo connectResult = SshUtils.checkAuth(sshConfig);
            // A failed check aborts before any field changes, raising the ResultCode that matches
            // the returned code; requireNonNull turns an unmapped code into a NullPointerException
            // instead.
            if (connectResult.isFailed()) {
                throw new CustomException(Objects.requireNonNull(ResultCode.fromCode(connectResult.getCode())));
            }

            dbData.setIp(host);
            dbData.setName(host);
            dbData.setUsername(assetRemoteDeviceDto.getUsername());
            dbData.setPort(Objects.nonNull(assetRemoteDeviceDto.getPort()) ? assetRemoteDeviceDto.getPort() : dbData.getPort());
            dbData.setPassword(AesUtils.encrypt(assetRemoteDeviceDto.getPassword()));
        }

        // Type is forced to SSH on every update before the row is written by id.
        dbData.setShutdownType(ShutdownType.SSH.getValue());
        iAssetRemoteDeviceService.updateById(dbData);
    }

    @Override
    public void changeStatus(AssetRemoteDeviceDao dbData) {
        // Starts as disconnected and switches to connected only on a non-null initAuth result; the
        // stored password is encrypted, so decryption is requested, and throwEx is false here,
        // unlike save and update.
        String state = HostSystemConnectionState.disconnected.name();
        SshParam sshConfig = new SshParam();
        sshConfig.setHost(dbData.getIp());
        sshConfig.setUsername(dbData.getUsername());
        sshConfig.setPassword(dbData.getPassword());
        sshConfig.setPort(dbData.getPort());
        sshConfig.setNeedDecryptPassword(true);
        sshConfig.setThrowEx(false);
        sshConfig.setLoginType(SshLoginType.PASSWORD);
        if (Objects.nonNull(SshUtils.initAuth(sshConfig))) {
            state = HostSystemConnectionState.connected.name();
        }

        // A device without a power source is written as unprotected; with one, isProtected is
        // written as true and an IsProtectedEvent carrying the device id and type is published.
        boolean isProtected = true;
        if (StringUtil.isBlank(dbData.getPowerSourceId())) {
            isProtected = false;
        } else {
            IsProtectedEvent event = new IsProtectedEvent();
            event.setShutdownId(dbData.getId());
            event.setShutdownType(dbData.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(event);
        }

        // Only connection state, an emptied run state, the protection flag and timekey are set, on
        // the row with this id; other columns are left as they are.
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        wrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, state)
                .set(AssetRemoteDeviceDao::getRunState, StringUtils.EMPTY)
                .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, dbData.getId());

        iAssetRemoteDeviceService.update(wrapper);
    }

}
