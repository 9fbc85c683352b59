package com.elneza.wp.bean.event.user;

import lombok.NoArgsConstructor;

/**
 * 用户所属用户组发生变化事件
 * 1. 用户被加入到新的组
 * 2. 用户从原有组中移除
 */
@NoArgsConstructor
public class UserGroupChangedEvent {
}
