/*
 * MyBatis-Plus mapper for AgileDataUserDefine rows; all CRUD comes from BaseMapper.
 */
package com.drarenor.athena.agiledataecho.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.agiledataecho.domain.AgileDataUserDefine;

import org.springframework.stereotype.Component;

@Component
public interface AgileDataUserDefineMapper extends BaseMapper<AgileDataUserDefine> {
}
