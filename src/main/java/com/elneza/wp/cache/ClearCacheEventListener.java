/*
 * Clears cached sub-area data whenever one of five application events about areas, user groups,
 * users or area permissions is published. Every handler ignores the event's contents and calls one
 * helper, which passes the key prefix "user_area_to_sub_areas:" to CacheUtils.deleteCacheObjects.
 */
package com.elneza.wp.cache;

import com.elneza.wp.bean.event.area.AreaPermissionChangedEvent;
import com.elneza.wp.bean.event.area.AreaUpdatedEvent;
import com.elneza.wp.bean.event.area.UserGroupAreaAddedOrDeletedEvent;
import com.elneza.wp.bean.event.user.UserDeletedEvent;
import com.elneza.wp.bean.event.user.UserGroupChangedEvent;
import com.elneza.wp.common.core.utils.CacheUtils;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class ClearCacheEventListener {

    /**
     * When Spring async execution is enabled, this runs off the publisher's thread, so reads made
     * right after publishing may still see old cache entries.
     */
    @Async
    @EventListener
    public void onAreaUpdated(AreaUpdatedEvent event) {
        clearSubAreaCache();
    }

    @Async
    @EventListener
    public void onAreaAddedOrDeleted(UserGroupAreaAddedOrDeletedEvent event) {
        clearSubAreaCache();
    }

    @Async
    @EventListener
    public void onUserGroupChanged(UserGroupChangedEvent event) {
        clearSubAreaCache();
    }

    @Async
    @EventListener
    public void onUserDeleted(UserDeletedEvent event) {
        clearSubAreaCache();
    }

    @Async
    @EventListener
    public void onAreaPermissionChanged(AreaPermissionChangedEvent event) {
        clearSubAreaCache();
    }

    /**
     * The whole prefix is cleared, not only the entries for the affected user or area, because no
     * handler reads its event.
     */
    private void clearSubAreaCache() {
        CacheUtils.deleteCacheObjects("user_area_to_sub_areas:");
    }

}
