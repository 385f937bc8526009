package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.PortalLayout;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 首页保存布局Request
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveLayoutReq implements Serializable {
    /**
     * 布局列表
     */
    private List<PortalLayout> layoutList;
}
