package com.elneza.wp.common.core.constant;

/**
 * Result codes are boxed Integer values, 1 for success and 0 for failure. The strings name user
 * action types.
 */
public interface LogConstants {

    /** operate success */
    Integer SUCCESS = 1;

    /** operate fail */
    Integer FAIL = 0;

    /** user login type */
    String LOGIN = "login";
    /** user logout type*/
    String LOGOUT = "logout";
    /** user edit type */
    String EDIT_USER = "editUser";
    /** user delete type*/
    String DELETE_USER = "deleteUser";
    /** user add type */
    String ADD_USER = "addUser";
    /** user changePassword type*/
    String CHANGE_PASSWORD = "changePassword";
    /** user resetPassword type*/
    String RESET_PASSWORD = "resetPassword";
}
