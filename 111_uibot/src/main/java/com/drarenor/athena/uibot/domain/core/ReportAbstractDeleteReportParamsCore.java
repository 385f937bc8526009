/*
 * Removes the parameter links of report models. cover collects report ids, a paramsId from
 * operValueMap and keys from delValue. execute runs one remove with the template's query for oper
 * and modular, and returns early with success when all three conditions are absent.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;

/**
 * 删除报表模板的参数
 */
@Service("reportModel_deleteReportModelParams")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractDeleteReportParamsCore extends ReportAbstractCore {
    private List<Long> reportIdList;
    private Long paramsId;
    private List<String> uniqueKeyList;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportModelParamsPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        return ReportAbstractDeleteReportParamsCore.builder()
                .reportIdList(CollectionUtils.isNotEmpty(afcOperationDTO.getReportIds()) ? afcOperationDTO.getReportIds() : Lists.newArrayList())
                .paramsId(MapUtils.getLong(afcOperationDTO.getOperValueMap(), "paramsId"))
                .uniqueKeyList(CollectionUtils.isNotEmpty(afcOperationDTO.getDelValue()) ? afcOperationDTO.getDelValue() : Lists.newArrayList())
                .isSyn(afcOperationDTO.isSyn())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        // Without any condition the query would match every document.
        if (CollectionUtils.isEmpty(reportIdList) && paramsId == null && CollectionUtils.isEmpty(uniqueKeyList)) {
            // Because of this early return, an empty request is reported as success rather than as
            // an error.
            vo.setResult(true);
            return vo;
        }
        // This path has no try/catch, unlike the two-list delete cores, so a Mongo error reaches
        // the caller instead of a false result.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        reportMongoDBMapper.remove(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery("")).build());
        // The result is true whether or not any document matched.
        vo.setResult(true);
        return vo;
    }
}
