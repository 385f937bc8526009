package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: 选项
 **/
@Data
public class PortalSelectOptionRespDTO implements Serializable {
    /**
     * displayName
     */
    private String displayName;

    /**
     * type
     */
    private Integer type;

    /**
     * 是否需要检测权限
     */
    private Integer isNeedCheckPerm;

    /**
     * 子选项
     */
    private List<PortalSelectOptionRespDTO> childrenList;

}
