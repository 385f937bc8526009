/*
 * MyBatis-Plus mapper for DevopsLog with two custom queries driven by a map of named parameters:
 * one lists apps, the other returns extended error data for the app list.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExtendDTO;
import com.drarenor.athena.atmc.domain.DevopsLog;

import java.util.List;
import java.util.Map;

/**
 * DevopsLogMapper
 */
public interface DevopsLogMapper extends BaseMapper<DevopsLog> {
    List<DevopsAppItemResponseDTO> queryAppList(Map<String,Object> paramMap);
    List<DevopsExtendDTO> queryIsErrorForAppList(Map<String,Object> paramMap);
}
