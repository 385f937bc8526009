/*
 * Describes a change to a portal component: app entries to add, and ids of entries to remove.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class UsePortalInfoDto implements Serializable {

    private Long id;
    /**
     * 添加到组件的应用关系数据列表
     */
    private List<UsePortalDetailDto> appRelationList;
    /**
     *  移除的应用清空
     */
    private List<Long> benchIdList;
}
