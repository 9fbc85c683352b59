/*
 * Carries a list of user group ids, using the Lombok constructor, getters and setters.
 */
package com.elneza.wp.bean.event.area;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: UserGroupAreaAddedOrDeletedEvent
 */
@Data
@AllArgsConstructor
public class UserGroupAreaAddedOrDeletedEvent {

    private List<String> userGroupIds;
}
