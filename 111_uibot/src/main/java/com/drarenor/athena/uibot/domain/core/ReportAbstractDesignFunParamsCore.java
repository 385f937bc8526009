/*
 * Loads one report function definition for the designer. cover keeps the request id as a Long, and
 * execute finds the first matching function document and returns it as a field map.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;

/**
 * 设计时取得函数的参数定义
 */
@Service("reportDesignFunParams")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractDesignFunParamsCore extends ReportAbstractCore {
    private Long functionId;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoFunctionPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        return ReportAbstractDesignFunParamsCore.builder()
                .functionId(afcOperationDTO.getId() == null ? null : Long.valueOf(afcOperationDTO.getId()))
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSingleVO vo = new ReportDataReturnSingleVO();
        // The template chosen by oper and modular supplies both the collection name and the query.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        // Passing getMongoPO() as the sample makes the mapper read into ReportMongoFunctionPO,
        // which the assignment here relies on.
        ReportMongoFunctionPO functionPO = reportMongoDBMapper.get(ReportMongoDBOPerationDTO.builder().reportMongoPO(getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName()).query(reportMongoDBTemplate.getQuery("")).build());
        // No match gives result false and null fields. A match is serialized to JSON and read back
        // as a map.
        vo.setResult(functionPO != null);
        vo.setFields(functionPO == null ? null : JsonUtils.jsonToObject(JsonUtils.objectToString(functionPO), Map.class));
        return vo;
    }
}
