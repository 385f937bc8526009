/*
 * Reads and updates TemplateInfo rows, and every declared method bypasses the tenant-line
 * interceptor, so any tenant scoping for these statements rests on the parameters passed in. The
 * update methods carry their new values in a TemplateInfo bound as req, and updateBat pairs that
 * one req with a whole idList.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.TemplateQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplateInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateInfoMapper extends BaseMapper<TemplateInfo> {
    @InterceptorIgnore(tenantLine = "true")
    Integer updateBat(@Param("idList") List<Long> idList, @Param("req") TemplateInfo tempInfoReq);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateInfo> queryByTemp(@Param("req") TemplateQueryReq tempInfoReq,@Param("subTypeList") List<Integer> subTypeList);
    /**
     * Both single-row lookups return one TemplateInfo, so a templateType or id that matches
     * several rows makes MyBatis throw rather than pick one.
     */
    @InterceptorIgnore(tenantLine = "true")
    TemplateInfo getByTemplateType(@Param("templateType") Integer templateType);
    @InterceptorIgnore(tenantLine = "true")
    TemplateInfo getTemplateById(@Param("id") Long templateId);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateInfo> queryByParam(@Param("req") TemplateInfo req);
    @InterceptorIgnore(tenantLine = "true")
    Integer upTempById(@Param("req")TemplateInfo tempInfoReq);

}
