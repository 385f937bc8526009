/*
 * Stores the parameter name and value pairs attached to an ERP single sign-on record.
 */
package com.drarenor.athena.semc.mapper.sso;

import org.apache.ibatis.annotations.Insert;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.sso.ErpSsoParam;

import java.util.List;

public interface ErpSsoParamMapper extends BaseMapper<ErpSsoParam> {
    /**
     * Writes the whole list as one multi-row insert, with one tuple per parameter.
     */
    @Insert("<script>insert into t_erp_sso_param (sso_info_id, tenant_id, param, value) values <foreach collection='list' item='p' separator=','>(#{p.ssoInfoId}, #{p.tenantId}, #{p.param}, #{p.value})</foreach></script>")
    int batchInsertSsoParamList(List<ErpSsoParam> list);
}
