/*
 * Opens, caches and closes Apache MINA SSHD client sessions, and runs commands over them. initAuth
 * returns the cached session for a host and username when its session and client are still open,
 * and otherwise connects again. checkAuth always connects again and replaces the cached entry.
 * Both log in by password (decrypted first when asked) or by key text, and wait for authentication
 * with a timeout taken from DetectFrequencyConfig. On failure they close what they opened and
 * return null or throw. runCmd uses the session of a returned SshAuthInfo, and clearAuth or close
 * release it.
 */
package com.elneza.wp.common.ssh.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.ssh.domain.SshAuthInfo;
import com.elneza.wp.common.ssh.domain.SshParam;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.common.ssh.enums.SshLoginType;

import jakarta.validation.constraints.NotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.future.AuthFuture;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.util.security.SecurityUtils;

@Slf4j
public final class SshUtils {
  /**
   * Shared by initAuth, checkAuth and clearAuth. The key is the host directly followed by the
   * username, so host "h1" with user "root" is stored under "h1root".
   */
  private static final Map<String, SshAuthInfo> SSH_AUTH_INFO_MAP = new HashMap<>();

  private static void loginByPwd(ClientSession session, String password) {
    session.addPasswordIdentity(password);
  }

  /**
   * Parses the key text into key pairs with a null password provider and adds each pair as a
   * public-key identity. Nothing is sent until session.auth() runs.
   */
  private static void loginByKey(ClientSession session, String keyName, String publicKey)
      throws GeneralSecurityException, IOException {
    for (KeyPair keyPair : SecurityUtils.loadKeyPairIdentities(
        session, NamedResource.ofName(keyName), new ByteArrayInputStream(publicKey.getBytes()), null)) {
      session.addPublicKeyIdentity(keyPair);
    }
  }

  /**
   * Returns a live SshAuthInfo. On failure it returns null, or throws a CustomException with the
   * ResultCode for the failure code when isThrowEx is set.
   */
  public static SshAuthInfo initAuth(SshParam sshParam) {
    String authKey = sshParam.getHost() + sshParam.getUsername();
    boolean isSuccess = true;
    String errorInfo = "";
    SshAuthInfo authInfo = SSH_AUTH_INFO_MAP.get(authKey);
    // A cached entry is reused only if its session and its client are both non-null and neither is
    // closed or closing. Any other case, including no entry, goes on to a new connection.
    if (Objects.nonNull(authInfo)) {
      if (Objects.isNull(authInfo.getSession())
          || authInfo.getSession().isClosed()
          || authInfo.getSession().isClosing()) {
        isSuccess = false;
      } else if (Objects.isNull(authInfo.getClient())
          || authInfo.getClient().isClosed()
          || authInfo.getClient().isClosing()) {
        isSuccess = false;
      }
    } else {
      isSuccess = false;
    }
    if (isSuccess) {
      return authInfo;
    } else {
      // The stale entry is closed and removed before reconnecting, so its session and client are
      // not left open.
      clearAuth(sshParam.getHost(), sshParam.getUsername());
    }
    String code = ResultCode.SUCCESS.getCode();
    String outInfo = "";
    ClientSession session = null;
    SshClient client = null;
    // On this path isSuccess is already false, and it becomes true only when authentication
    // succeeds.
    boolean isFailed = false;
    try {
      // Start SSH Client
      client = SshClient.setUpDefaultClient();
      client.start();

      ConnectFuture connectFuture =
          client
              .connect(sshParam.getUsername(), sshParam.getHost(), sshParam.getPort())
              .verify();
      // Identities must be added before auth() so that the one authentication attempt can use
      // them.
      session = connectFuture.getSession();
      if (SshLoginType.PASSWORD.equals(sshParam.getLoginType())) {
        String password = sshParam.getPassword();
        if (sshParam.isNeedDecryptPassword()) {
          password = AesUtils.decrypt(password);
        }
        loginByPwd(session, password);
      } else {
        loginByKey(session, sshParam.getKeyName(), sshParam.getPublicKey());
      }

      int frequency = SpringUtil.getBean(DetectFrequencyConfig.class).getSsh();
      // The wait is one second shorter than the SSH detect frequency. For example, a frequency of
      // 5000 gives a 4000 ms authentication timeout.
      int timeout = frequency - 1000;

      AuthFuture authFuture = session.auth().verify(timeout);
      boolean result = authFuture.isSuccess();
      if (result) {
        isSuccess = true;
      } else {
        isFailed = true;
        code = ResultCode.SSH_CONNECTION_FAIL.getCode();
      }

      // A rejected authentication closes the new session and client here, so only successful
      // attempts keep their resources.
      if (isFailed) {
        closeSession(session);
        closeClient(client);
      }
    } catch (Exception e) {
      log.error("Login Host:{} Error:{}", sshParam.getHost(), e.getMessage(), e);
      isFailed = true;
      errorInfo = e.getMessage();
      // A message containing either timeout phrase maps to SSH_CONNECTION_TIMEOUT. Any other
      // exception, including one with a null message, maps to SSH_CONNECTION_FAIL.
      if (Objects.nonNull(e.getMessage())
          && (e.getMessage().contains("超时") || e.getMessage().contains("connection time-out"))) {
        code = ResultCode.SSH_CONNECTION_TIMEOUT.getCode();
      } else {
        code = ResultCode.SSH_CONNECTION_FAIL.getCode();
      }
      closeSession(session);
      closeClient(client);
    }
    SshAuthInfo sshAuthInfo =
        new SshAuthInfo(isSuccess, isFailed, code, outInfo, errorInfo, session, client);
    // Only a successful result is cached. A failed one is discarded, and the caller gets null or
    // the exception.
    if (isSuccess) {
      SSH_AUTH_INFO_MAP.put(authKey, sshAuthInfo);
    } else {
      String errorCode = sshAuthInfo.getCode();
      sshAuthInfo = null;
      if (sshParam.isThrowEx()) {
        throw new CustomException(Objects.requireNonNull(ResultCode.getOne(errorCode)));
      }
    }
    return sshAuthInfo;
  }

  /**
   * Uses the same connect and login steps as initAuth but skips the cache lookup, so each call
   * opens a new session and client. Here isSuccess starts true and is cleared on any failure.
   */
  public static SshAuthInfo checkAuth(SshParam sshParam) {
    boolean isSuccess = true;
    String errorInfo = "";
    String code = ResultCode.SUCCESS.getCode();
    String outInfo = "";
    ClientSession session = null;
    SshClient client = null;
    boolean isFailed = false;
    try {
      // Start SSH Client
      client = SshClient.setUpDefaultClient();
      client.start();
      ConnectFuture connectFuture =
          client
              .connect(sshParam.getUsername(), sshParam.getHost(), sshParam.getPort())
              .verify();
      session = connectFuture.getSession();
      if (SshLoginType.PASSWORD.equals(sshParam.getLoginType())) {
        String password = sshParam.getPassword();
        if (sshParam.isNeedDecryptPassword()) {
          password = AesUtils.decrypt(password);
        }
        loginByPwd(session, password);
      } else {
        loginByKey(session, sshParam.getKeyName(), sshParam.getPublicKey());
      }

      int frequency = SpringUtil.getBean(DetectFrequencyConfig.class).getSsh();
      int timeout = frequency - 1000;
      AuthFuture authFuture = session.auth().verify(timeout);

      boolean result = authFuture.isSuccess();
      if (result) {
        isFailed = false;
      } else {
        isFailed = true;
        isSuccess = false;
        code = ResultCode.SSH_CONNECTION_FAIL.getCode();
      }

      if (isFailed) {
        closeSession(session);
        closeClient(client);
      }
    } catch (Exception e) {
      log.debug("Login Host:" + sshParam.getHost() + " Error", e);
      isFailed = true;
      isSuccess = false;
      errorInfo = e.getMessage();
      if (Objects.nonNull(e.getMessage())
          && (e.getMessage().contains("超时") || e.getMessage().contains("connection time-out"))) {
        code = ResultCode.SSH_CONNECTION_TIMEOUT.getCode();
      } else {
        code = ResultCode.SSH_CONNECTION_FAIL.getCode();
      }
      closeSession(session);
      closeClient(client);
    }
    SshAuthInfo sshAuthInfo =
        new SshAuthInfo(isSuccess, isFailed, code, outInfo, errorInfo, session, client);
    if (isSuccess) {
      String authKey = sshParam.getHost() + sshParam.getUsername();
      // Any previous entry for the same key is closed before it is replaced, so the replaced
      // session and client are not left open.
      close(SSH_AUTH_INFO_MAP.get(authKey));
      SSH_AUTH_INFO_MAP.put(authKey, sshAuthInfo);
    } else {
      String errorCode = sshAuthInfo.getCode();
      sshAuthInfo = null;
      if (sshParam.isThrowEx()) {
        throw new CustomException(Objects.requireNonNull(ResultCode.getOne(errorCode)));
      }
    }
    return sshAuthInfo;
  }

  /**
   * Closes the cached session and client for this host and username, then removes the entry. A
   * missing entry only leads to a removal of nothing.
   */
  public static void clearAuth(String host, String username) {
    String authKey = host + username;
    SshAuthInfo authInfo = SSH_AUTH_INFO_MAP.get(authKey);
    close(authInfo);
    SSH_AUTH_INFO_MAP.remove(authKey);
  }

  /**
   * A null argument or null members are skipped, so absent or partly filled entries can be passed.
   */
  public static void close(SshAuthInfo sshAuthInfo) {
    if (Objects.isNull(sshAuthInfo)) {
      return;
    }
    if (Objects.nonNull(sshAuthInfo.getSession())) {
      closeSession(sshAuthInfo.getSession());
    }
    if (Objects.nonNull(sshAuthInfo.getClient())) {
      closeClient(sshAuthInfo.getClient());
    }
  }

  private static void closeSession(ClientSession session) {
    try {
      if (Objects.nonNull(session)) {
        session.close(true);
      }
    } catch (Exception e) {
      log.error("close ssh session failed:{}", e.getMessage());
    }
  }

  /**
   * stop and close run in separate try blocks, so a failure in stop is logged and close is still
   * attempted.
   */
  private static void closeClient(SshClient client) {
    try {
      if (Objects.nonNull(client)) {
        client.stop();
      }
    } catch (Exception e) {
      log.info("stop ssh client failed:{}", e.getMessage());
    }
    try {
      if (Objects.nonNull(client)) {
        client.close(true);
      }
    } catch (Exception e) {
      log.error("close ssh client failed:{}", e.getMessage());
    }
  }

  /**
   * The session must be open. The exec channel and both buffers are closed by try-with-resources
   * once the command ends.
   */
  public static SshResult runCmd(String cmd, @NotNull SshAuthInfo sshAuthInfo) {
    boolean isSuccess = true;
    boolean isFailed = false;
    String code = ResultCode.SUCCESS.getCode();
    String outInfo = "";
    String errorInfo = "";
    try (ChannelExec channel = sshAuthInfo.getSession().createExecChannel(cmd);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream outputErr = new ByteArrayOutputStream()) {
      channel.setOut(output);
      channel.setErr(outputErr);
      channel.open();
      // Blocks until the channel reports CLOSED, so both output buffers are complete before they
      // are read.
      channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
      Integer exitStatus = channel.getExitStatus();
      // Each newline becomes the two characters backslash and n, keeping the output on one line.
      // For example, "a", newline, "b" becomes the text a\nb.
      outInfo = output.toString(StandardCharsets.UTF_8).replace("\n", "\\n");
      errorInfo = outputErr.toString(StandardCharsets.UTF_8).replace("\n", "\\n");
      // A missing exit status counts as success; only a non-zero status fails. The failure code is
      // SSH_HAVE_NOT_PERMISSIONS when stderr contains "Permission denied", and SSH_CMD_RUN_FAILED
      // otherwise.
      if (Objects.nonNull(exitStatus) && exitStatus != 0) {
        log.info("ssh cmd exec failed,exitStatus = {},error info = {}", exitStatus, errorInfo);
        isSuccess = false;
        isFailed = true;
        if (errorInfo.contains("Permission denied")) {
          code = ResultCode.SSH_HAVE_NOT_PERMISSIONS.getCode();
        } else {
          code = ResultCode.SSH_CMD_RUN_FAILED.getCode();
        }
      } else {
        log.info("ssh cmd exec success.");
      }
    } catch (Exception e) {
      log.error("Run Command Error:" + cmd + " " + e);
      // Any exception gives SSH_CMD_RUN_FAILED, with the exception message as errorInfo.
      isSuccess = false;
      isFailed = true;
      errorInfo = e.getMessage();
      code = ResultCode.SSH_CMD_RUN_FAILED.getCode();
    }
    return new SshResult(isSuccess, isFailed, code, outInfo, errorInfo);
  }
}
