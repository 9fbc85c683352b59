/*
 * Issues, verifies, refreshes and revokes HS512-signed JWTs. Each JWT's token_id claim points at a
 * LoginUser cached under "login_token:" plus that id. init must run first: it loads and decrypts
 * the classpath key into the static signer, which buildJwt and verifyToken share. login and
 * refreshToken each cache a LoginUser, sign a JWT carrying its token id and publish the LoginUser
 * as an application event. addLoginUserEvent receives that event, keeps a per-user session list in
 * the cache and evicts the oldest login chain once the allowed count is exceeded. getLoginUser and
 * logout work the other way, from request header to JWT to cached LoginUser.
 */
package com.elneza.wp.service.security;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.useragent.Browser;
import cn.hutool.http.useragent.OS;
import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTPayload;
import cn.hutool.jwt.JWTUtil;
import cn.hutool.jwt.signers.JWTSigner;
import cn.hutool.jwt.signers.JWTSignerUtil;

import com.elneza.wp.bean.event.user.TokenSqueezeOutEvent;
import com.elneza.wp.bean.po.sysconfig.AccountSetting;
import com.elneza.wp.common.api.auth.TokenApi;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.enums.permission.ValidationType;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.log.event.UserLogEvent;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * 对JWT令牌相关操作的统一服务对外提供API。
 *
 * @see TokenApi
 */
@Component
@Slf4j
public class TokenService implements TokenApi {

    /**
     * Classpath resource read by loadSecretKey; its content is decrypted before it is used as the
     * HMAC key.
     */
    private static final String TOKEN_SECRET_FILE_NAME = "token.key";
    /**
     * Written as the iss claim by buildJwt, with SUBJECT as sub; verifyToken checks the signature
     * and does not compare these values.
     */
    private static final String JWT_ISS = "WINPOWER";
    private static final String SUBJECT = "WINPOWER_TOKEN";


    /**
     * Name of the request header that getToken reads the JWT from.
     */
    @Value("${token.header}")
    private String header;

    /**
     * Fallback session limit, used by getMaxLoginCount only when the account setting gives no
     * value.
     */
    @Value("${token.maxLoginCount}")
    private int configMaxLoginCount;

    /**
     * 令牌有效期（分钟）
     */
    @Value("${token.tokenExpiredMinutes}")
    private Long tokenExpiredMinutes;

    /**
     * 令牌强制过期时间（分钟）
     */
    @Value("${token.tokenForceExpiredMinutes}")
    private Long tokenForceExpiredMinutes;

    /**
     * Supplies the AccountSetting that getMaxLoginCount reads on each call.
     */
    @Autowired
    private SysConfigApi sysConfigApi;

    /**
     * 使用hs512创建安全签名程序，该程序可用于编写新的JWT
     */
    private static JWTSigner signer;

    /**
     * Runs once after injection. Every signing and verification depends on the static signer set
     * here, so a missing or unreadable key file makes bean creation fail.
     */
    @PostConstruct
    public void init() {
        // The UTF-8 bytes of the decrypted key string become the HMAC-SHA512 secret.
        signer = JWTSignerUtil.hs512(
                loadSecretKey().getBytes(StandardCharsets.UTF_8)
        );
    }

    /**
     * 从类路径加载 Token 密钥
     * <p>如果密钥文件不存在或读取失败，则抛出异常。</p>
     *
     * @return 解密后的 Token 密钥字符串
     * @throws RuntimeException 当密钥文件不存在或读取失败时抛出异常
     */
    private String loadSecretKey() {
        // Looks the key up at the classpath root; a null stream means the resource is absent.
        InputStream inputStream = ClassUtils.getDefaultClassLoader().getResourceAsStream(TOKEN_SECRET_FILE_NAME);
        if (Objects.isNull(inputStream)) {
            throw new RuntimeException("token.key does not exist");
        }
        // try-with-resources closes the stream whether decryption succeeds or not, and any read or
        // decrypt error is rethrown wrapped with its cause.
        try (InputStream stream = inputStream) {
            String tokenSecretKey = IoUtil.read(stream, StandardCharsets.UTF_8);
            // Trimming removes surrounding whitespace, such as a trailing newline in the file,
            // before decryption.
            return AesUtils.decrypt(tokenSecretKey.trim());
        } catch (Exception e) {
            throw new RuntimeException("failed to load token.key", e);
        }
    }
    /**
     * Returns the AccountSetting count when both the setting and its count exist, otherwise the
     * configured value. A result of zero or below turns off eviction in selectTokensToEvict.
     */
    public Integer getMaxLoginCount() {
        // 账号设置优于配置文件优先级。
        AccountSetting accountSetting = sysConfigApi.getConfig(AccountSetting.class);
        if (Objects.nonNull(accountSetting) && Objects.nonNull(accountSetting.getMaxLoginCount())) {
            return accountSetting.getMaxLoginCount();
        }
        return configMaxLoginCount;
    }

    public Long getTokenExpireTime() {
        return tokenExpiredMinutes;
    }

    /**
     * Converts the lifetime from minutes to milliseconds: 30 minutes gives 30*60*1000 = 1,800,000.
     * The result is used for the cache TTL, expireTimekey and the exp claim.
     */
    public Long getTokenExpireMilliTimekey() {
        return getTokenExpireTime() * 60 * 1000;
    }

    /**
     * Returns null for empty input, a signature mismatch or any parse or cache error, so callers
     * can treat null as unauthenticated. The session itself comes from the cache entry named by
     * the token_id claim, not from the JWT.
     */
    @Override
    public LoginUser getLoginUser(String token) {
        if (StringUtil.isEmpty(token)) {
            return null;
        }
        try {
            if (!verifyToken(token)) {
                log.debug("get login user info error : token signature mismatch");
                return null;
            }
            JWTPayload payload = parsePayload(token);
            // token_id is the claim written by buildClaims and equals the LoginUser's tokenId.
            String tokenId = (String) payload.getClaim("token_id");
            return CacheUtils.getCacheObject(buildTokenKey(tokenId));
        } catch (Exception e) {
            log.debug("get login user info error : {}", e.getMessage());
            return null;
        }
    }

    /**
     * 从 token 中移除用户信息以注销用户
     *
     * @param token token
     */
    @Override
    public void removeToken(String token) {
        // The argument is used directly as the token id in the key, so callers pass a token id,
        // not the JWT string.
        if (StringUtil.isNotEmpty(token)) {
            CacheUtils.deleteCacheObject(buildTokenKey(token));
        }
    }


    /**
     * 登录，生成token并设置到登录信息中
     *
     * @param loginUser 登录信息
     */
    public void login(LoginUser loginUser) {
        // The random UUID is both the token id and, on a first login, the root id. The root id
        // groups this token with every later refreshed token in selectTokensToEvict.
        String token = IdUtil.fastUUID();
        loginUser.setTokenId(token);
        loginUser.setRootTokenId(token);
        // createTimekey is set before expiry is computed, so expireTimekey and the exp claim start
        // from the same instant.
        loginUser.setCreateTimekey(System.currentTimeMillis());
        // setUserAgent needs a current servlet request, so login must run during request handling.
        this.setUserAgent(loginUser);
        // 计算过期时间
        loginUser.setExpireTimekey(loginUser.getCreateTimekey() + getTokenExpireMilliTimekey());
        // 将Token存入缓存
        CacheUtils.setCacheObject(buildTokenKey(loginUser.getTokenId()), loginUser, getTokenExpireMilliTimekey());
        Map<String, Object> claims = this.buildClaims(loginUser, token);
        // 生成令牌
        String jwtToken = buildJwt(claims, loginUser);
        // The JWT is stored before publishing, so listeners such as addLoginUserEvent receive a
        // LoginUser that already carries it.
        loginUser.setToken(jwtToken);

        // 事件机制推送变化
        SpringUtil.getApplicationContext().publishEvent(loginUser);
    }

    /**
     * 生成 JWT 令牌
     */
    private String buildJwt(Map<String, Object> claims, LoginUser loginUser) {
        // Standard claims are added into the map built by buildClaims, so that map is modified in
        // place.
        claims.put(JWTPayload.ISSUED_AT, new Date());
        // exp is createTimekey plus the lifetime, the same instant as expireTimekey; jti repeats
        // the token id.
        claims.put(JWTPayload.EXPIRES_AT, new Date(loginUser.getCreateTimekey() + getTokenExpireMilliTimekey()));
        claims.put(JWTPayload.NOT_BEFORE, new Date());
        claims.put(JWTPayload.SUBJECT, SUBJECT);
        claims.put(JWTPayload.ISSUER, JWT_ISS);
        claims.put(JWTPayload.JWT_ID, loginUser.getTokenId());

        // The header names HS512 to match the signer built in init.
        Map<String, Object> header = new HashMap<>();
        header.put("alg", "HS512");
        header.put("typ", "JWT");
        return JWTUtil.createToken(header, claims, signer);
    }

    /**
     * 校验token
     *
     * @param token 令牌
     * @return 是否有效
     */
    @Override
    public boolean verifyToken(String token) {
        // Checks the signature against the static signer shared with buildJwt.
        return JWTUtil.verify(token, signer);
    }

    /**
     * 解析令牌载荷，不校验签名。
     *
     * @param token 令牌
     * @return {@link JWTPayload }
     */
    private JWTPayload parsePayload(String token) {
        // Callers must check the signature first, as getLoginUser does before calling this.
        JWT jwt = JWTUtil.parseToken(token);
        return jwt.getPayload();
    }

    /**
     * 刷新令牌
     *
     * @param loginUser 登录信息
     */
    public String refreshToken(LoginUser loginUser) {
        // tempLive marks a token that an earlier refresh already replaced. Refreshing from it
        // still works but gives the same parent a second child.
        if (loginUser.getTempLive()) {
            log.debug("使用即将过期的token(tokenId={})来刷新，刷新token可能有异常", loginUser.getTokenId());
        }
        String oldTokenId = loginUser.getTokenId();
        // The old token's cache entry is this very object: the new token gets its own copy, so
        // marking the old one temp-live below leaves the new one out of it.
        loginUser = BeanUtil.copyProperties(loginUser, LoginUser.class);
        String newTokenId = IdUtil.fastUUID();
        loginUser.setTokenId(newTokenId);
        loginUser.setTempLive(false);
        // parentTokenId links back to the replaced token, while rootTokenId carries over from the
        // copy, so the whole refresh chain stays in one eviction group.
        loginUser.setParentTokenId(oldTokenId);
        loginUser.setRootTokenId(loginUser.getRootTokenId());
        // A fresh createTimekey restarts the lifetime, so each refresh extends the session by a
        // full period.
        loginUser.setCreateTimekey(System.currentTimeMillis());
        loginUser.setExpireTimekey(loginUser.getCreateTimekey() + getTokenExpireMilliTimekey());

        this.setUserAgent(loginUser);
        // 生成令牌
        String newToken = buildJwt(this.buildClaims(loginUser, newTokenId), loginUser);
        // The new cache entry, the shortening of the old entry and the event all happen only when
        // a token was produced.
        if (StringUtil.isNotBlank(newToken)) {
            loginUser.setToken(newToken);
            // 将新Token存入缓存
            String newTokenKey = buildTokenKey(loginUser.getTokenId());
            log.debug("newTokenKey:{}", newTokenKey);
            CacheUtils.setCacheObject(newTokenKey, loginUser, getTokenExpireMilliTimekey());
            // 将旧Token标记为即将过期并存入缓存
            String oldTokenKey = buildTokenKey(oldTokenId);
            log.debug("oldTokenKey:{}", oldTokenKey);
            // The old entry is re-read from the cache and its TTL cut to five minutes (300,000
            // ms), so requests still holding the old JWT resolve briefly. Being tempLive, it also
            // stops counting in selectTokensToEvict.
            LoginUser exLoginUser = CacheUtils.getCacheObject(oldTokenKey);
            if (Objects.nonNull(exLoginUser)) {
                exLoginUser.setTempLive(true);
                CacheUtils.setCacheObject(oldTokenKey, exLoginUser, 5 * 60 * 1000);
            }
            // 事件机制推送变化
            SpringUtil.getApplicationContext().publishEvent(loginUser);
        }
        // Returns the new JWT to hand to the client.
        return newToken;
    }

    /**
     * 构建载荷声明
     *
     * @param loginUser 登录用户信息
     * @return {@link Map }<{@link String }, {@link Object }>
     */
    @NotNull
    private Map<String, Object> buildClaims(LoginUser loginUser, String token) {
        Map<String, Object> claims = new HashMap<>(CollectionUtils.capacity(6));
        // Writes the token id passed in; both callers pass the id they have just set on loginUser.
        claims.put("token_id", token);
        claims.put("login_user_type", loginUser.getUserType());
        claims.put("create_time_key", loginUser.getCreateTimekey());
        claims.put("expire_time_key", loginUser.getExpireTimekey());
        claims.put("login_user_id", loginUser.getUserId());
        claims.put("tokenExpiredMinutes", getTokenExpireTime());
        // is_login_first is set only for non-LDAP users with no recorded password change, flagging
        // that the password must be changed; LDAP users never get it.
        if (Objects.isNull(loginUser.getPasswordUpdatedTime()) &&
                !ValidationType.ldap.name().equals(loginUser.getValidationType())) {
            log.warn("login user：{} log in for the first time,need change password", loginUser.getUsername());
            claims.put("is_login_first", Boolean.TRUE);
        }
        return claims;
    }

    /**
     * 设置用户代理
     *
     * @param loginUser 登录信息
     */
    public void setUserAgent(LoginUser loginUser) {
        // requireNonNull throws outside a request. A browser or OS that cannot be determined
        // leaves that field as an empty string.
        UserAgent userAgent = UserAgentUtil.parse(Objects.requireNonNull(ServletUtils.getRequest()).getHeader("User-Agent"));
        String os = "";
        String browser = "";
        if (Objects.nonNull(userAgent)) {
            Browser browserInfo = userAgent.getBrowser();
            if (Objects.nonNull(browserInfo)) {
                browser = browserInfo.getName();
            }
            OS osInfo = userAgent.getOs();
            if (Objects.nonNull(osInfo)) {
                os = osInfo.getName();
            }
        }
        // The client IP is resolved from the same current request.
        loginUser.setIpaddr(IpUtils.getClientIp(ServletUtils.getRequest()));
        loginUser.setBrowser(browser);
        loginUser.setOs(os);
    }

    /**
     * 从请求中获取 JWT 令牌。
     *
     * @param request HttpServlet 请求
     * @return 从请求中提取的 JWT 令牌字符串
     */
    @Override
    public String getToken(HttpServletRequest request) {
        // A value starting with "Bearer " has the prefix stripped. Any other value, or null when
        // the header is absent, is returned as it is.
        String headerToken = request.getHeader(this.header);
        if (StringUtil.isNotEmpty(headerToken) && headerToken.startsWith("Bearer ")) {
            headerToken = headerToken.replace("Bearer ", "");
        }
        return headerToken;
    }

    /**
     * Token key（自定义）
     *
     * @param tokenId 令牌id
     * @return {@link String }
     */
    public String buildTokenKey(String tokenId) {
        // login, refreshToken, getLoginUser, removeToken and addLoginUserEvent all build keys
        // here, so every token entry lives under this prefix plus its token id.
        return "login_token:" + tokenId;
    }

    /**
     * Runs asynchronously for each LoginUser published by login or refreshToken. It appends the
     * session to the user's list, drops entries whose token cache key is gone, evicts the oldest
     * root group beyond the limit and stores the remaining list. Each evicted token is deleted and
     * announced with a TokenSqueezeOutEvent. synchronized serialises calls on this bean, so two
     * concurrent events cannot overwrite each other's list update.
     */
    @Async
    @EventListener
    public synchronized void addLoginUserEvent(LoginUser loginUser) {
        // The session list is cached under the raw user id, with no prefix.
        List<LoginUser> loginUserList = CacheUtils.getCacheObject(loginUser.getUserId());
        if (CollectionUtils.isEmpty(loginUserList)) {
            loginUserList = new ArrayList<>();
        }
        loginUserList.add(loginUser);
        // 清除过期的token
        Iterator<LoginUser> iterator = loginUserList.iterator();
        while (iterator.hasNext()) {
            LoginUser user = iterator.next();
            // A token whose cache entry expired or was removed, for example by logout, counts as
            // gone and is dropped from the list.
            if (Objects.isNull(CacheUtils.getCacheObject(buildTokenKey(user.getTokenId())))) {
                iterator.remove();
            }
        }
        // 被挤下线的token
        List<LoginUser> logoutLoginUserList = selectTokensToEvict(loginUserList);
        if (CollectionUtils.isNotEmpty(logoutLoginUserList)) {
            for (LoginUser logoutLoginUser : logoutLoginUserList) {
                String logoutToken = logoutLoginUser.getTokenId();
                // 删除旧token
                this.removeToken(logoutToken);
                TokenSqueezeOutEvent tokenSqueezeOutEvent = new TokenSqueezeOutEvent();
                tokenSqueezeOutEvent.setTokenId(logoutToken);
                tokenSqueezeOutEvent.setUserId(logoutLoginUser.getUserId());
                tokenSqueezeOutEvent.setTimekey(System.currentTimeMillis());
                tokenSqueezeOutEvent.setLogoutUser(logoutLoginUser);
                SpringUtil.getApplicationContext().publishEvent(tokenSqueezeOutEvent);
            }
        }
        // The evicted entries are elements of this same list, so contains matches them.
        List<LoginUser> newLoginUserList = StreamUtils.filter(loginUserList, user -> !logoutLoginUserList.contains(user));
        CacheUtils.setCacheObject(loginUser.getUserId(), newLoginUserList);
    }

    /**
     * 选择要被清除的令牌
     * <p><b>rootTokenId</b> 表示第一次登录的tokenID。</p>
     * <p>按 rootTokenId 分组（不含即将过期的令牌），如果分组数超过限制，则清除最近创建时间最早的一组。</p>
     *
     * @param loginUserList 登录用户列表
     * @return {@link List }<{@link LoginUser }>
     */
    private List<LoginUser> selectTokensToEvict(List<LoginUser> loginUserList) {
        // tempLive tokens join no group, so they are never evicted here and do not count toward
        // the limit. Example: with a limit of 2 and three groups whose newest createTimekey values
        // are 100, 300 and 200, the group at 100 is returned whole. Only one group is returned per
        // call.
        List<LoginUser> needEvictTokens = new ArrayList<>();
        Map<String, List<LoginUser>> allRootTokenIdGroup = loginUserList.stream()
                .filter(loginUser -> !loginUser.getTempLive())
                .collect(Collectors.groupingBy(LoginUser::getRootTokenId,
                        HashMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), qu -> qu.stream()
                                .sorted(Comparator.comparing(LoginUser::getCreateTimekey).reversed())
                                .collect(Collectors.toList()))));
        // A maxCount of zero or less means no limit.
        final int maxCount = getMaxLoginCount();
        // 如果超过最大限制
        if (maxCount > 0 && allRootTokenIdGroup.size() > maxCount) {
            Map<String, Long> rootTokenIdMaxCreateTimeKey = allRootTokenIdGroup.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry ->
                            entry.getValue().stream()
                                    .map(LoginUser::getCreateTimekey)
                                    .max(Long::compare)
                                    .orElse(Long.MIN_VALUE)));
            // The group whose newest token is oldest wins; on a tie, min picks whichever entry the
            // HashMap iteration meets first.
            Optional<String> oldestRootTokenId = rootTokenIdMaxCreateTimeKey.entrySet().stream()
                    .min(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey);
            if (oldestRootTokenId.isPresent()) {
                needEvictTokens = allRootTokenIdGroup.get(oldestRootTokenId.get());
            }
        }
        return needEvictTokens;
    }

    /**
     * Resolves the session from the request's JWT and removes only that token id's cache entry.
     * Other tokens in the same refresh chain, including a temp-live parent, stay cached. A missing
     * or unresolvable token returns silently without a log event.
     */
    @Override
    public void logout(HttpServletRequest request) {
        String token = this.getToken(request);
        if (StringUtil.isEmpty(token)) {
            return;
        }
        LoginUser loginUser = this.getLoginUser(token);
        if (Objects.isNull(loginUser)) {
            return;
        }
        String tokenId = loginUser.getTokenId();
        this.removeToken(tokenId);
        UserLogEvent event = new UserLogEvent();
        event.setUsername(loginUser.getUsername());
        event.setUserNickName(loginUser.getNickName());
        event.setOperName("logout");
        event.setStatus(LogConstants.SUCCESS);
        event.setMessage("user.logout.success");
        event.setRequest(request);
        // The success event is published only after the cache entry has been removed.
        SpringUtil.publishEvent(event);
    }
}
