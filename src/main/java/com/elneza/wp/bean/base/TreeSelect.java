/*
 * Tree node copied from an AreaDao, holding its id, name, level and parent id and name, with the
 * children converted into nested TreeSelect nodes so a whole area hierarchy can be serialized.
 */
package com.elneza.wp.bean.base;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.common.core.utils.ListUtil;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TreeSelect implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;
    private String areaId;
    private String name;
    private String parentId;
    private String parentName;
    private Integer areaLevel;
    /**
     * Jackson omits children when the list is null or empty, so leaf nodes carry no children key.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<TreeSelect> children;

    public TreeSelect(AreaDao areaDao) {
        this.areaId = areaDao.getAreaId();
        this.name = areaDao.getAreaName();
        this.parentId = areaDao.getParentId();
        this.parentName = areaDao.getParentName();
        this.areaLevel = areaDao.getAreaLevel();
        // Each child goes through this same constructor, which recurses down the entire subtree.
        this.children = ListUtil.map(areaDao.getChildren(), TreeSelect::new);
    }
}
