/*
 * Gives MyBatis-Plus CRUD access to SysCapability entities, plus one lookup by service id.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.SysCapability;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface SysCapabilityMapper extends BaseMapper<SysCapability> {

    List<SysCapability> selectServiceScs(Integer serviceId);
}
