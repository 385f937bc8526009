/*
 * Extends MyBatis-Plus IService for LabelSystemSource with two lookups that each return a list of
 * Long ids.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.portal.LabelSystemSource;

import java.util.List;

/**
 * 系统数据来源关联信息 服务
 */
public interface LabelSystemSourceService extends IService<LabelSystemSource> {

    /**
     * Looks up by a Long system id plus a type.
     */
    List<Long> selectBySystem(Long systemId, Integer type);

    /**
     * Looks up by type and data id instead.
     */
    List<Long> selectPreSystem(Integer type, Integer dataId);
}
