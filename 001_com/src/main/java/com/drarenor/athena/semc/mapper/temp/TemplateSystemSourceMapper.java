/*
 * Reads, inserts and deletes TemplateSystemSource rows keyed by data ids, system ids and a
 * componentSource code, besides the generic BaseMapper operations. Two list methods return
 * JSONObject maps instead of entities. queryByCountDataId and selBySystemIds bypass the
 * tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateSystemSourceMapper extends BaseMapper<TemplateSystemSource> {

    /**
     * delByDataIds takes a systemId and a componentSource along with dataIds, whereas selByDataIds
     * filters by dataIds and componentSource alone.
     */
    Integer delByDataIds(@Param("dataIds") List<Long> dataIds,@Param("systemId") Long systemId,@Param("componentSource") Integer componentSource);

    List<TemplateSystemSource> selByDataIds(@Param("dataIds")List<Long> ids,@Param("componentSource") Integer componentSource);

    /**
     * systemId is a String here, while the other system-keyed methods take Long ids.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateSystemSource> queryByCountDataId(@Param("systemId")String systemId);
    /**
     * insertBatch and insertItemBatch both bind the whole list as list and return void, so the
     * number of inserted rows is not reported to callers.
     */
    void insertBatch(@Param("list") List<TemplateSystemSource> details);

    void insertItemBatch(@Param("list") List<TemplateSystemSource> details);


    /**
     * listBySystemId and listByCondition take tenantId explicitly and return JSONObject maps.
     * listByCondition filters by a Long list instead of a single system id.
     */
    List<JSONObject> listBySystemId(@Param(value = "tenantId") String tenantId,
                                    @Param(value = "systemId") Long systemId, @Param(value = "componentSource") Integer componentSource);

    List<JSONObject> listByCondition(@Param(value = "tenantId") String tenantId,
                                     @Param(value = "componentSource") Integer componentSource, @Param(value = "list") List<Long> list);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateSystemSource> selBySystemIds(@Param("systemIds") List<Long> systemIdList,@Param("componentSource") Integer componentSource);
}
