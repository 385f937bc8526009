/*
 * Spring service "reportDesign_deleteDesignCross" that deletes a cross-check record identified by
 * uniqueId and reportId. cover copies these and the routing fields from the AFC operation. execute
 * rejects the request only when both ids are null. Otherwise it does not remove the record
 * directly: it wraps the operation DTO in an ExcelResultQueryDTO marked operation 2 and api type
 * "1" and passes it to maintainDataSource.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 删除关联检查详情SVC层
 *
 */
@Service("reportDesign_deleteDesignCross")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractDeleteCrossCore extends ReportAbstractCore {
    private Long uniqueId;
    private Long reportId;
    private String category;

    @Override
    public ReportMongoPO getMongoPO() {
        // uniqueId and reportId are set on the record given to the mapper, and a null one stays
        // null there.
        return ReportMongoCrossCheckPO.builder().uniqueId(uniqueId)
                .reportId(reportId).build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();

        // The cast needs a Long under "id". A value stored as an Integer throws
        // ClassCastException, and a missing key yields null.
        Long id = (Long) MapUtils.getObject(afcMap, "id");
        return ReportAbstractDeleteCrossCore.builder()
                .uniqueId(id)
                .reportId(afcOperationDTO.getReportId())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .category(afcOperationDTO.getCategory())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        //1.check all data is not null.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        // A single non-null id is enough to continue.
        if(uniqueId ==null && reportId == null){
            vo.setMessage(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteDesignCross.noData"));
            vo.setResult(false);
            return vo;
        }
        //2.Remove data
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().
                reportMongoPO(getMongoPO()).collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(""))
                .build();
        try {
            ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
            excelResultQueryDTO.setApiType("1");
            excelResultQueryDTO.setOperation(2);
            excelResultQueryDTO.setCloudDTOLIST(Lists.newArrayList(dbDTO));
            excelResultQueryDTO.setReportMongoPO(dbDTO.getReportMongoPO());
            // Category "report" maps to an empty string, and anything else, including null, maps
            // to "0".
            excelResultQueryDTO.setCategory((Objects.equals("report", category))?"":"0");
            super.maintainDataSource(excelResultQueryDTO);
            vo.setResult(true);
        } catch(Exception E){
            vo.setMessage(String.format(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteDesignCross.exception"),E));
            vo.setResult(false);
        }
        return vo;
    }
}
