/*
 * Extends MyBatis-Plus IService for PortalLayout with a per-user layout list query and a layout
 * save.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.SaveLayoutReq;
import com.drarenor.athena.semc.entity.portal.PortalLayout;

import java.util.List;

/**
 * <p>
 * 用户首页布局 服务类
 * </p>
 *
 */
public interface IPortalLayoutService extends IService<PortalLayout> {

    List<PortalLayout> queryPortalLayoutList(Long userId);

    /**
     * Reports the save outcome as a boolean.
     */
    boolean savePortalLayout(SaveLayoutReq req);

}
