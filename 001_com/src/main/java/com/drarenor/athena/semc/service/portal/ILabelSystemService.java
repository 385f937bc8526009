/*
 * Extends MyBatis-Plus IService for LabelSystem with a save that returns a Long, and a system list
 * query filtered by folder id and tenant id.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.SaveSystemReq;
import com.drarenor.athena.semc.entity.portal.LabelSystem;

import java.util.List;

/**
 * <p>
 * 系统标签信息 服务类
 * </p>
 *
 */
public interface ILabelSystemService extends IService<LabelSystem> {

    Long saveLabelSystem(SaveSystemReq req);

    List<LabelSystem> querySystemList(Long folderId, String tenantId);
}
