/*
 * Calls updateFill directly on a MyBatis MetaObject that wraps an entity, with a logged-in user
 * placed in Spring Security's thread-bound context. The entity already has a creator id. The test
 * expects updateFill to leave that id alone and to write the current user's id, not the user name,
 * as the updater.
 */
package com.elneza.wp.mybatis.handler;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.common.api.model.LoginUser;

import java.util.List;

import org.apache.ibatis.reflection.SystemMetaObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The audit columns that an update by a logged-in user fills. */
class CreateAndUpdateMetaObjectHandlerTest {

    @AfterEach
    void logout() {
        // Clears the thread's security context so this login does not carry over into other tests
        // run on the same thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    void updateByAnotherUserKeepsTheCreatorAndStoresTheUpdatersId() {
        LoginUser editor = new LoginUser();
        editor.setUserId("id-of-bob");
        editor.setUsername("bob");
        // The LoginUser is the token's principal, which is where the handler is expected to find
        // the current user.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(editor, null, List.of()));
        AssetCompositeDeviceDao device = new AssetCompositeDeviceDao();
        device.setCreateUserId("id-of-alice");

        new CreateAndUpdateMetaObjectHandler().updateFill(SystemMetaObject.forObject(device));

        assertThat(device.getCreateUserId()).isEqualTo("id-of-alice");
        assertThat(device.getUpdateUserId()).isEqualTo("id-of-bob");
    }
}
