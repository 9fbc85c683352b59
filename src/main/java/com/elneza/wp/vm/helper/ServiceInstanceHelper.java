package com.elneza.wp.vm.helper;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.vm.exception.VmException;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 获取ESXI\VC 服务接口
 *
 */
public class ServiceInstanceHelper {

    /**
     * Entries are removed only when creation fails or through clearServiceInstance.
     */
    private static final Map<String, ServiceInstance> SERVICE_INSTANCE_MAP = new HashMap<>();

    /**
     *
     * @param host 地址
     * @param username 用户名
     * @param passWord 密码
     * @param needDecrypt 密码是否需要解密
     * @return ServiceInstance
     */
    public static ServiceInstance getServiceInstance(String host, String username, String passWord, boolean needDecrypt) {
        return createServiceInstance(host, username, passWord, needDecrypt, true);
    }

    /**
     *  校验版
     * @param host 地址
     * @param username 用户名
     * @param passWord 密码
     * @param needDecrypt 是否解密
     * @return ServiceInstance
     */
    public static ServiceInstance checkServiceInstance(String host, String username, String passWord, boolean needDecrypt) {
        return createServiceInstance(host, username, passWord, needDecrypt, false);
    }

    /**
     * 创建 ServiceInstance
     * @param host host
     * @param username username
     * @param passWord passWord
     * @param needDecrypt true 需解密
     * @param fromCache true 从缓存获取
     * @return ServiceInstance
     */
    private static ServiceInstance createServiceInstance(String host, String username, String passWord, boolean needDecrypt, boolean fromCache) {
        // The password is not part of the key, so when fromCache is set a cached session is
        // returned whatever password is passed.
        String siKey = host + "_" + username;
        ServiceInstance serviceInstance = SERVICE_INSTANCE_MAP.get(siKey);

        if (Objects.nonNull(serviceInstance) && fromCache) {
            return serviceInstance;
        }

        try {
            if (needDecrypt) {
                // Decryption runs inside the try, so a decryption failure also becomes a
                // VmException and clears the cache entry.
                passWord = AesUtils.decrypt(passWord);
            }
            serviceInstance = new ServiceInstance(new URL(getUrl(host)), username, passWord, true);
            SERVICE_INSTANCE_MAP.put(siKey, serviceInstance);
            return serviceInstance;
        } catch (Exception e) {
            // Dropping the key on any failure means a failed login also discards an earlier cached
            // session for the same host and user. InvalidLogin is listed before RemoteException,
            // which it extends, so a wrong password maps to USER_INVALID_ACCOUNT and other remote
            // faults map to NET_APP_CONNECTION.
            SERVICE_INSTANCE_MAP.remove(siKey);
            switch (e) {
                case InvalidLogin ignored -> throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
                case RemoteException ignored -> throw new CustomException(ResultCode.NET_APP_CONNECTION);
                case MalformedURLException ignored -> throw new VmException(e.getMessage());
                case null, default -> throw new VmException(e.getMessage());
            }
        }
    }

    public static String getUrl(String host) {
        return MessageFormat.format("https://{0}/sdk", host);
    }

    public static void clearServiceInstance(String host, String username) {
        String siKey = host + "_" + username;
        ServiceInstance serviceInstance = SERVICE_INSTANCE_MAP.get(siKey);
        if (Objects.nonNull(serviceInstance)) {
            try {
                // The finally removes the entry even when logout throws, while the VmException
                // still reaches the caller.
                ServiceInstanceHelper.logoutService(serviceInstance);
            } finally {
                SERVICE_INSTANCE_MAP.remove(siKey);
            }
        }
    }

    public static void logoutService(ServiceInstance si) {
        if (Objects.isNull(si)) {
            return;
        }
        try {
            // Any logout failure is rethrown as VmException with the original message.
            si.getServerConnection().logout();
        } catch (Exception e) {
            throw new VmException(e.getMessage());
        }
    }
}
