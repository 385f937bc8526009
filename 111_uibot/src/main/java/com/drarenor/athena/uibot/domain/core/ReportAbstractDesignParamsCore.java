/*
 * Builds the parameter dynamic form for a report design. For category "report", execute hands off
 * to the excelDesignParams core obtained from a ReportDataFactory and passes it this core's
 * collaborators. Otherwise it loads the design parameter records through the report template's
 * "modelParams" query and orders them. It then completes each record from its report_params_config
 * entry and asks reportDesignParamsService for the dynamic form of the completed list.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @description 底层参数操作的实现
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Service("reportUseParams")
public class ReportAbstractDesignParamsCore extends ReportAbstractCore {

    private Long uniqueId;
    private String category;
    private boolean isSys;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportDesignParamsPO.builder().build();
    }

    /**
     * uniqueId is parsed from the DTO id with Long.valueOf, so a null or non-numeric id throws
     * NumberFormatException here; createUser takes the tenant id.
     */
    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        return ReportAbstractDesignParamsCore.builder()
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .uniqueId(Long.valueOf(afcOperationDTO.getId()))
                .category(afcOperationDTO.getCategory())
                .modular(afcOperationDTO.getModular())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        // Page VO for the non-report path; only its dynamic form is filled.
        ReportDataReturnPageVO vo = new ReportDataReturnPageVO();
        setSys(super.isTenantRole(authoredUser.getTenantId()));
        if (StringUtils.equals("report", this.category)) {
            return toExcelParams();
        }
        //返回参数动态表单
        //模板参数查询列表
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery("modelParams"))
                .build();
        //根据条件查询列表
        List<ReportDesignParamsPO> reportMongoPOList = (List<ReportDesignParamsPO>) this.reportMongoDBMapper.getCollection(dbDTO);
        // Records without an order are given 0 so the comparator below can unbox the value. They
        // then sort among the other order-0 records, and because Collections.sort is stable, those
        // records keep their query order.
        reportMongoPOList.stream().forEach(designParams -> {
            if (designParams.getOrder() == null) {
                designParams.setOrder(0);
            }
        });
        //排序
        Collections.sort(reportMongoPOList, Comparator.comparingInt(ReportDesignParamsPO::getOrder));
        //动态表单
        List<ReportDesignParamsPO> paramsList = Lists.newArrayList();
        //查询base_params 封装
        reportMongoPOList.forEach(reportMongoPO -> {
            // The shared template is given this record's business key before getQuery("params") is
            // called, so each lookup targets the current record; swapping these two steps would
            // query with the previous key.
            reportMongoDBTemplate.setReportMongoPO(ReportMongoParamsPO.builder().bussinessKey(reportMongoPO.getBussinessKey()).build());
            ReportMongoDBOPerationDTO paramsDTO = ReportMongoDBOPerationDTO.builder()
                    .reportMongoPO(ReportMongoParamsPO.builder().build())
                    .collectionName("report_params_config")
                    .query(reportMongoDBTemplate.getQuery("params"))
                    .build();
            ReportMongoParamsPO paramsPO = (ReportMongoParamsPO) this.reportMongoDBMapper.get(paramsDTO);
            // A record with no matching report_params_config entry is left out of the form; a
            // matched one gets the six config fields copied in and is added in sorted order.
            if (paramsPO != null) {
                reportMongoPO.setParamsCode(paramsPO.getParamsCode());
                reportMongoPO.setParamsName(paramsPO.getParamsName());
                reportMongoPO.setShowTypeCode(paramsPO.getShowTypeCode());
                reportMongoPO.setShowTypeName(paramsPO.getShowTypeName());
                reportMongoPO.setParamsAttr(paramsPO.getParamsAttr());
                reportMongoPO.setParamsApi(paramsPO.getParamsApi());
                paramsList.add(reportMongoPO);
            }
        });

        // The dynamic form is requested with a relation tag fixed to activity
        // SCS_FUNC_PUB_OPENWINDOW and identity performer.
        RelationTag relationTag = new RelationTag();
        relationTag.setActivityId("SCS_FUNC_PUB_OPENWINDOW");
        relationTag.setIdentity("performer");
        vo.setDynamicForm(reportDesignParamsService.getDynamicForm(paramsList, modular, authoredUser, relationTag));
        return vo;
    }

    /**
     * cover rebuilds the factory's core with this core's uniqueId and user. Because cover returns
     * a new instance, the mapper, reportDesignParamsService, envProperties, exceptionMessageUtils
     * and atmcService are set on it afterwards. Its execute result is then cast to a page VO.
     */
    private ReportDataReturnPageVO toExcelParams() {
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        //单据动态表单
        ReportAbstractCore core = reportDataFactory.getReportCore("", "excelDesignParams");
        core = core.cover(AFCOperationDTO.builder()
                .id(uniqueId.toString())
                .modular("excelDesignParams")
                .authoredUser(authoredUser)
                .build());
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setReportDesignParamsService(reportDesignParamsService);
        core.setEnvProperties(envProperties);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        core.setAtmcService(atmcService);
        return (ReportDataReturnPageVO) core.execute();
    }
}
