package com.elneza.wp.bean.event.user;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * event that publish user deleted
 */
@Data
@AllArgsConstructor
public class UserDeletedEvent {
    private List<String> userIds;
}
