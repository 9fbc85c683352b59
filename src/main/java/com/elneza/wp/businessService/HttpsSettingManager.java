/*
 * Saves and reports the HTTPS switch and server port. A save copies the effective TLS setting and
 * validates the new port only if it differs from the running one. It then turns SSL and HTTP/2 on
 * or off together and applies a certificate: an uploaded keystore, the existing custom one, or the
 * bundled classpath JKS. Finally it stores the TLS setting through SysConfigApi and writes the
 * port through WebConfigYamlManager.
 */
package com.elneza.wp.businessService;

import com.elneza.wp.bean.po.sysconfig.HttpsSetting;
import com.elneza.wp.bean.po.sysconfig.WebServerTlsSetting;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.MimeTypeUtils;
import com.elneza.wp.common.core.utils.file.FileUploadUtils;
import com.elneza.wp.common.core.utils.ip.PortAllocator;
import com.elneza.wp.service.FileService;
import com.elneza.wp.web.config.WebConfigYamlManager;
import com.elneza.wp.web.config.WebServerTlsSettingResolver;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class HttpsSettingManager {

	private final FileService iFileService;

	private final SysConfigApi sysConfigApi;

	private static final String DEFAULT_SERVER_JKS = "classpath:server.jks";

	private final WebServerTlsSettingResolver tlsSettingResolver;
	private final WebConfigYamlManager        webConfigYamlManager;
	/**
	 * Supplies the running server's port, which is compared with the requested port to decide
	 * whether to validate.
	 */
	private final UndertowServletWebServerFactory undertowFactory;

	@Transactional(rollbackFor = Exception.class)
	public void saveHttpsSetting(@Validated final HttpsSetting httpsSetting, MultipartFile file) {
		int webServerPort = undertowFactory.getPort();
		Integer newPort = httpsSetting.getServerPort();
		boolean enabledHttps = httpsSetting.isEnabledHttps();
		// Edits go to a fresh copy of the effective setting; a null effective setting yields an
		// empty one.
		WebServerTlsSetting tlsSetting = copyTlsSetting(tlsSettingResolver.getEffectiveSetting());
		// 修改端口号时，验证端口是否可用
		if (!Objects.equals(newPort, webServerPort)) {
			validatePort(newPort);
		}
		tlsSetting.setSslEnabled(enabledHttps);
		tlsSetting.setHttp2Enabled(enabledHttps);
		applyCertificate(tlsSetting, httpsSetting, file);
		// Every check runs before this save, so a rejected port or certificate leaves both the
		// stored TLS setting and the port unchanged. The setting is stored under the key
		// "WebServerTlsSetting".
		sysConfigApi.saveConfig(WebServerTlsSetting.class.getSimpleName(), tlsSetting);
		webConfigYamlManager.setServerPort(newPort);
	}

	private void applyCertificate(WebServerTlsSetting tlsSetting, HttpsSetting httpsSetting, MultipartFile file) {
		// With SSL off, the certificate fields keep the values copied from the previous setting.
		if (!Boolean.TRUE.equals(tlsSetting.getSslEnabled())) {
			return;
		}
		if (Objects.isNull(file) || file.isEmpty()) {
			// With no upload, an existing custom keystore and truststore are kept; only when
			// either is blank does the setting fall back to the bundled JKS.
			if (hasCustomCertificate(tlsSetting)) {
				return;
			}
			tlsSetting.setUseDefaultCert(Boolean.TRUE);
			tlsSetting.setKeyStore(DEFAULT_SERVER_JKS);
			tlsSetting.setTrustStore(DEFAULT_SERVER_JKS);
			tlsSetting.setKeyStoreType("JKS");
			tlsSetting.setTrustStoreType("JKS");
			tlsSetting.setKeyStorePassword("");
			tlsSetting.setTrustStorePassword("");
			return;
		}
		// The checks run in this order: a blank password fails first, then a disallowed extension
		// (any exception maps to CERT_EXTENSION_NOT_ALLOW), then a failed keystore load.
		if(StringUtil.isBlank(httpsSetting.getCertPassword())){
			throw new CustomException(ResultCode.RESOURCE_CERT_PASSWORD_CAN_NOT_BLANK);
		}
		try{
			FileUploadUtils.assertAllowed(file, MimeTypeUtils.CERT_EXTENSION);
		}catch (Exception e){
			throw new CustomException(ResultCode.CERT_EXTENSION_NOT_ALLOW);
		}
		// The password is verified by loading the keystore before upload, so a file that cannot be
		// opened is never stored.
		validateCertPassword(file, httpsSetting.getCertPassword());
		String storedCertPath = iFileService.uploadCert(file);
		String certType = MimeTypeUtils.getExtension(file);
		tlsSetting.setUseDefaultCert(Boolean.FALSE);
		tlsSetting.setKeyStore(storedCertPath);
		tlsSetting.setTrustStore(storedCertPath);
		// The same file and password serve as both keystore and truststore, and the password is
		// stored only in encrypted form.
		tlsSetting.setKeyStorePassword(encryptPassword(httpsSetting.getCertPassword()));
		tlsSetting.setTrustStorePassword(encryptPassword(httpsSetting.getCertPassword()));
		// The store type follows the extension: jks gives JKS and pfx gives PKCS12. Any other
		// allowed extension keeps the previously copied types.
		if (StringUtil.equalsAny(certType, "jks", "JKS")) {
			tlsSetting.setTrustStoreType("JKS");
			tlsSetting.setKeyStoreType("JKS");
		} else if (StringUtil.equalsAny(certType, "pfx", "PFX")) {
			tlsSetting.setTrustStoreType("PKCS12");
			tlsSetting.setKeyStoreType("PKCS12");
		}
	}

	/**
	 * 获取https设置
	 * @return https设置
	 */
	public HttpsSetting getHttpsSetting() {
		// The port is read from the YAML config rather than the running server, so it reports the
		// last saved port.
		Integer port = webConfigYamlManager.getServerPort();
		WebServerTlsSetting tlsSetting = tlsSettingResolver.getEffectiveSetting();
		HttpsSetting httpsSettingVo = new HttpsSetting();
		httpsSettingVo.setEnabledHttps(Boolean.TRUE.equals(tlsSetting.getSslEnabled()));
		httpsSettingVo.setServerPort(port);
		return httpsSettingVo;
	}

	/**
	 * 验证证书密码是否正确
	 * @param file 证书文件
	 * @param pwd 证书密码
	 */
	private void validateCertPassword(MultipartFile file, String pwd) {
		try {
			// Loads with the JVM's default keystore type. Any failure, whether a wrong password,
			// an unreadable stream or an unsupported format, maps to the one result code.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream certStream = file.getInputStream()) {
				keyStore.load(certStream, pwd.toCharArray());
			}
		}catch (Exception e){
			throw new CustomException(ResultCode.RESOURCE_CERT_PASSWORD_VALID_FAILED);
		}
	}

	/**
	 * 验证端口是否在允许的范围，且是否可用
	 * @param newPort 新端口
	 */
	private void validatePort(Integer newPort) {
		if (Objects.isNull(newPort)) {
			throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
		}
		// Accepted ports are 1 through 65534.
		if(newPort < 1 || newPort>=65535){
			throw new CustomException(ResultCode.RESOURCE_PORT_OUT_OF_RANGE);
		}
		if (!PortAllocator.isPortAvailable(newPort)) {
			throw new CustomException(ResultCode.RESOURCE_PORT_CAN_NOT_BE_USED, String.valueOf(newPort));
		}
	}

	/**
	 * 加密证书密码
	 * @param password 证书密码
	 * @return 加密后的证书密码
	 */
	public String encryptPassword(String password) {
		try {
			return AesUtils.encrypt(password);
		} catch (Exception e) {
			log.error("encryptPassword error", e);
			// Rethrows after logging, so the failure reaches saveHttpsSetting and rolls back its
			// transaction.
			throw e;
		}
	}

	/**
	 * 密钥库与信任库是否均已配置
	 */
	private boolean hasCustomCertificate(WebServerTlsSetting tlsSetting) {
		// A keystore and a truststore must both be set; either one alone counts as no custom
		// certificate.
		return StringUtil.isNotBlank(tlsSetting.getKeyStore())
				&& StringUtil.isNotBlank(tlsSetting.getTrustStore());
	}

	private WebServerTlsSetting copyTlsSetting(WebServerTlsSetting currentTlsSetting) {
		WebServerTlsSetting tlsSetting = new WebServerTlsSetting();
		if (Objects.isNull(currentTlsSetting)) {
			return tlsSetting;
		}
		tlsSetting.setSslEnabled(currentTlsSetting.getSslEnabled());
		tlsSetting.setHttp2Enabled(currentTlsSetting.getHttp2Enabled());
		tlsSetting.setUseDefaultCert(currentTlsSetting.getUseDefaultCert());
		tlsSetting.setKeyStore(currentTlsSetting.getKeyStore());
		tlsSetting.setKeyStoreType(currentTlsSetting.getKeyStoreType());
		tlsSetting.setKeyStorePassword(currentTlsSetting.getKeyStorePassword());
		tlsSetting.setTrustStore(currentTlsSetting.getTrustStore());
		tlsSetting.setTrustStoreType(currentTlsSetting.getTrustStoreType());
		tlsSetting.setTrustStorePassword(currentTlsSetting.getTrustStorePassword());
		return tlsSetting;
	}
}
