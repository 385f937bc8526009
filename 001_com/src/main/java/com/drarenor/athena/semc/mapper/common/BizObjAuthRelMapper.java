/*
 * Queries live authorisation relations (del_flag null or 0) for business objects described by
 * knowledge application references.
 */
package com.drarenor.athena.semc.mapper.common;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BizObjAuthRelMapper  extends BaseMapper<BizObjAuthRel> {

    /**
     * Each reference adds one pair (biz_obj_id = appPrimaryId and biz_obj_sub_type =
     * applicationType), and the pairs are joined with OR. Two references give (a AND b) OR (c AND
     * d). The list must be non-empty, because the foreach is the whole condition after "and".
     */
    @Select("<script>select * from semc_biz_obj_auth_rel where (del_flag is null or del_flag = 0) and <foreach collection='authRelList' item='r' open='(' separator=' or ' close=')'>(biz_obj_id = #{r.appPrimaryId} and biz_obj_sub_type = #{r.applicationType})</foreach></script>")
    List<BizObjAuthRel> queryAuthListByAppId(@Param(value = "authRelList") List<KnowledgeApplicationRef> knowledgeApplicationRef);
}
