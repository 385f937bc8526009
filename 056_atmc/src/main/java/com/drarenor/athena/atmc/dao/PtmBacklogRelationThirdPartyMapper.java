package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.PtmBacklogRelationThirdParty;

/**
 * PtmBacklogRelationThirdPartyMapper
 */
public interface PtmBacklogRelationThirdPartyMapper extends BaseMapper<PtmBacklogRelationThirdParty> {

}
