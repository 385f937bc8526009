package com.drarenor.athena.semc.mapper.sso;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.sso.ErpSsoParam;

import java.util.List;

/**
 * Mapper for ERP SSO parameters, with a batch insert defined in XML.
 */
public interface ErpSsoParamMapper extends BaseMapper<ErpSsoParam> {
    int batchInsertSsoParamList(List<ErpSsoParam> list);
}
