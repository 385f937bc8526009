/*
 * Gives MyBatis-Plus CRUD access to TenantCapability entities, plus one list query taking an
 * expMonth string.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.TenantCapability;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface TenantCapabilityMapper extends BaseMapper<TenantCapability> {

    /**
     * The one unannotated String argument is bound as the statement's single parameter and passed
     * through unchanged.
     */
    List<TenantCapability> selectTenantScInfos(String expMonth);

}
