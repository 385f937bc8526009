/*
 * Adds label list querying, single-label lookup and status updates to the MyBatis-Plus IService
 * CRUD for Label.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.LabelResp;
import com.drarenor.athena.semc.dto.portal.QueryLabelReq;
import com.drarenor.athena.semc.entity.portal.Label;

import java.util.List;

/**
 * <p>
 * 标签基础数据 服务类
 * </p>
 *
 */
public interface ILabelService extends IService<Label> {

    List<LabelResp> queryLabelList(QueryLabelReq req);

    /**
     * The id here is a primitive long, so null cannot be passed, unlike the Long id of
     * updateLabelStatus.
     */
    Label queryLabelInfo(long id);

    int updateLabelStatus(Long id, Integer status);
}
