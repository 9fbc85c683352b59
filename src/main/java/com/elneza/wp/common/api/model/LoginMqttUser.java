/*
 * Spring Security login identity for an MQTT client, built from a client id, a connect key and a
 * connect secret. The secret serves as the password and is kept out of JSON, as are the
 * account-status flags.
 */
package com.elneza.wp.common.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;

import lombok.Data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Data
public class LoginMqttUser implements UserDetails {

    private static final long serialVersionUID = 1L;

    private String cid;

    private String username;

    private String connectKey;

    private Long loginTime;

    private Long expireTime;

    @JsonIgnore
    private String connectSecret;

    public LoginMqttUser(String cid, String connectKey, String connectSecret) {
        this.cid = cid;
        this.connectKey = connectKey;
        this.connectSecret = connectSecret;
    }

    @JsonIgnore
    @Override
    public String getPassword() {
        return connectSecret;
    }

    @Override
    public String getUsername() {
        // Ignores the username field and joins the two ids, so cid "c1" with connectKey "k1" gives
        // "c1<>k1"; a null part appears as "null".
        return cid + "<>" + connectKey;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonExpired() {
        // All four status checks return true, so none of them ever blocks this login.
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
        // Returns null rather than an empty collection, so callers must handle null.
        return null;
    }
}
