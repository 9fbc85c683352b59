/*
 * Data-scope kinds keyed by an integer code, each holding a SQL template with #{...} expressions
 * and an else SQL string. fromCode maps a stored code back to its constant.
 */
package com.elneza.wp.mybatis.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DataScopeType {
    ALL(1, "", ""),
    CUSTOM(2, " #{#bizId} IN ( #{@dss.getAreaCustom(#user.userGroupId,#bizId,#isSelect,#permissionLevel)} ) ", ""),
    AREA_AND_CHILD(3, " #{#bizId} IN ( #{@dss.getAreaAndChild(#user.userGroupId,#bizId,#isSelect,#permissionLevel)} )", "");

    private final Integer code;
    private final String sqlTemplate;
    private final String elseSql;

    public static DataScopeType fromCode(Integer code) {
        // Both a null code and an unmatched code give null, so callers must handle null.
        if (code == null) {
            return null;
        }
        for (DataScopeType type : DataScopeType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

}
