/*
 * Declares the service contract for TemplateInfo records on top of MyBatis-Plus IService, which
 * supplies the generic CRUD methods. The extra operations page, save and query templates, and
 * delete or change status by id lists. They also link templates to tenants and to bench templates,
 * and build a PortalInfo from a UsePortalInfoDto.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.TemplateQueryReq;
import com.drarenor.athena.semc.dto.portal.UsePortalInfoDto;
import com.drarenor.athena.semc.entity.portal.PortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplateBench;
import com.drarenor.athena.semc.entity.temp.TemplateInfo;
import com.drarenor.athena.semc.entity.temp.TemplateInfoTenant;
import com.drarenor.athena.semc.vo.portal.QueryTempAppListVo;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 模板信息表 服务类
 * </p>
 *
 */
public interface TemplateInfoService extends IService<TemplateInfo> {


    ResultPageBean pageQuery(TemplateQueryReq queryReq);

    Long saveTemp(TemplateInfo templateInfo);

    List<TemplateInfo> queryByParam(TemplateInfo templateInfo);

    /**
     * Batch operations on id lists report their outcome as a Spring ResponseEntity with a wildcard
     * body type, so callers must inspect the status and body rather than a typed result.
     */
    ResponseEntity<?> batDel(List<Long> ids);

    ResponseEntity<?> updateStatus(List<Long> ids, Integer status);

    Integer batTempToTenant(TemplateInfo templateInfo);

    List<TemplateInfoTenant> addTempTeanntList(TemplateInfo templateInfo, Long userSmcId);

    List<QueryTempAppListVo> queryTempAppList(TemplateInfo templateInfo);

    /**
     * checkUserTemplate and confimTenTemplate each take a single template id, while the bench
     * counterparts below take id lists.
     */
    ResponseEntity<?> checkUserTemplate(Long templateId);

    ResponseEntity<?> confimTenTemplate(Long templateId);

    PortalInfo usePortalInfo(UsePortalInfoDto infoDto);

    ResponseEntity<?> checkBenchTemplate(List<Long> ids);

    ResponseEntity<?> confimBenchTemplate(List<Long> ids);

    ResponseEntity<?> useBenchTemp(UsePortalInfoDto useTempDto);

    TemplateInfo getTempGroupVO(Long templateId);

    List<TemplateBench> queryVisibleTempList(Integer appId);

}
