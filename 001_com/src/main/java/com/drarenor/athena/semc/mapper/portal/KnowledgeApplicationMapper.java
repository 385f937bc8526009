/*
 * Mapper for knowledge application refs. It adds an inline annotated listing query and a lookup
 * driven by BizObjAuthRel entries.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 知识库表 Mapper 接口
 * </p>
 */
public interface KnowledgeApplicationMapper extends BaseMapper<KnowledgeApplicationRef> {

    /**
     * Soft-deleted rows are excluded, since a del_flag of null or 0 counts as live. is_enable is
     * filtered only when isEnable is non-null, so null returns every live row, highest id first.
     */
    @Select("<script>select * from t_portal_knowledge_application where (del_flag is null or del_flag = 0)<if test='isEnable != null'> and is_enable = #{isEnable}</if> order by id desc</script>")
    List<KnowledgeApplicationRef> selectByPage(@Param("isEnable") Integer isEnable);

    List<KnowledgeApplicationRef> queryKgList(List<BizObjAuthRel> bizIds);

}
