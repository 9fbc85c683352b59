/*
 * Spring Security login identity for a web user, plus its session data: token ids, the raw token,
 * create and expire values, client address, location, browser and OS. Jackson leaves out the
 * password and the account-status flags, but the other fields go into JSON, so the token is
 * serialized. Lombok @Data generates the remaining accessors, equals and hashCode.
 */
package com.elneza.wp.common.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import lombok.Data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Data
public class LoginUser implements UserDetails {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String username;

    private String userType;

    private String nickName;

    private String userGroupId;

    private String userGroupScope;

    private LocalDateTime passwordUpdatedTime;

    private String tokenId;

    private String parentTokenId;

    private String rootTokenId;

    private String token;

    private Long createTimekey;

    private Long expireTimekey;

    private String ipaddr;

    private String loginLocation;

    private String browser;

    private String os;

    @JsonIgnore
    private String password;

    private String validationType;

    /**
     * Starts as false rather than null, whichever constructor is used.
     */
    private Boolean tempLive = false;

    private List<String> permissions;

    /**
     * Leaves every field null except tempLive.
     */
    public LoginUser() {}

    /**
     * Sets only username, password and permissions; ids, group and all token data stay null until
     * set.
     */
    public LoginUser(String username, String password, List<String> permissions) {
        this.username = username;
        this.password = password;
        this.permissions = permissions;
    }

    /**
     * All the leading arguments are Strings, so the compiler can't catch a swap; userType comes
     * before userGroupId, although the body assigns them in the other order.
     */
    public LoginUser(String userId, String userType, String userGroupId, String username, String password, LocalDateTime passwordUpdatedTime, String nickName, String validationType, List<String> permissions) {
        this.userId = userId;
        this.userGroupId = userGroupId;
        this.userType = userType;
        this.username = username;
        this.password = password;
        this.passwordUpdatedTime = passwordUpdatedTime;
        this.nickName = nickName;
        this.validationType = validationType;
        this.permissions = permissions;
    }

    @JsonIgnore
    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonExpired() {
        // All four status checks return true, so expiry and locking are never enforced through
        // these flags.
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Returns null; the permissions list is never turned into GrantedAuthority objects here.
        return null;
    }
}
