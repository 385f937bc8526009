package com.drarenor.athena.semc.mapper.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BizObjAuthRelMapper  extends BaseMapper<BizObjAuthRel> {

    /**
     * The parameter is bound under the name authRelList, which the mapping must use.
     */
    List<BizObjAuthRel> queryAuthListByAppId(@Param(value = "authRelList") List<KnowledgeApplicationRef> knowledgeApplicationRef);
}
