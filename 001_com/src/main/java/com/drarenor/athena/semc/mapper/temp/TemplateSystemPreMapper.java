/*
 * Returns LabelSystemAllVo views rather than TemplateSystemPre entities, filtered by tenantId and
 * name. The generic BaseMapper operations still work on TemplateSystemPre.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPre;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateSystemPreMapper extends BaseMapper<TemplateSystemPre> {

    List<LabelSystemAllVo> queryPreSystem(@Param("tenantId") String tenantId, @Param("name") String name);

    /**
     * Narrows the same tenant and name filter further by a list of data category codes.
     */
    List<LabelSystemAllVo> queryCustomSystem(@Param("tenantId") String tenantId, @Param("name") String name,@Param("dataCategoryList") List<Integer> dataCategoryList);

}
