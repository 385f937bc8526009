/*
 * Deletes stored Excel query results by numeric id and then clears the cross entries linked to
 * each deleted record. The Spring bean registered as "excel_deleteExcel" is not run directly:
 * cover builds a new instance from an operation, and execute runs on that copy. execute looks up
 * the records matching the ids and returns a failure message when none match. Otherwise it sends
 * one delete per id through maintainDataSource and afterwards runs a "deleteDesignCross" core for
 * each matched record.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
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

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Service("excel_deleteExcel")
public class ReportAbstractDeleteQueryReportCore extends ReportAbstractCore {

    /**
     * Ids to delete, filled only by cover; on an instance built without cover it is null, which
     * execute treats like an empty list.
     */
    private List<Long> uniqueIdList;

    @Override
    public ReportMongoPO getMongoPO() {
        // Empty result record; execute writes each id into it in turn before a delete.
        return ReportMongoReportResultPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        List<Long> afcUniqueIdList = Lists.newArrayList();
        // "id" may hold a list or one value: a list is taken as it stands, while a single value
        // such as "5" becomes [5]; with no "id" key the list stays empty and execute reports no
        // data.
        if (afcMap.containsKey("id")) {
            Object idObj = MapUtils.getObject(afcMap, "id");
            if (idObj instanceof List) {
                afcUniqueIdList = (List<Long>) idObj;
            } else {
                afcUniqueIdList.add(Long.valueOf(idObj.toString()));
            }
        }

        return ReportAbstractDeleteQueryReportCore.builder()
                .uniqueIdList(afcUniqueIdList)
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        // The template is picked by the oper and modular that cover copied from the operation.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                //find条件
                .query(reportMongoDBTemplate.getQuery("")).build();
        List<ReportMongoReportResultPO> reportMongoReportPOList = Lists.newArrayList();
        // The record lookup runs only when ids are present; otherwise the list stays empty and the
        // no-data branch below returns.
        if(CollectionUtils.isNotEmpty(uniqueIdList)){
            dbDTO.setQuery(reportMongoDBTemplate.getQuery("uniqueId"));
            reportMongoReportPOList = (List<ReportMongoReportResultPO>) reportMongoDBMapper
                    .getCollection(dbDTO);
        }

        //删除前检查是否有可删数据
        if(CollectionUtils.isEmpty(reportMongoReportPOList)){
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.deleteExcel.noData"));
            vo.setResult(false);
            return vo;
        }

        // Cross cleanups are gathered before deleting but run only after every delete has gone
        // through, so an exception in any delete skips them all.
        List<AFCOperationDTO> crossList = Lists.newArrayList();
        // Each matched result queues its own cross cleanup.
        reportMongoReportPOList.forEach(po -> deleteCrossInfo(po, crossList));

        // One delete is issued for each id passed in.
        try {
            for (Long uniqueId : this.uniqueIdList) {
                // One record object is reused and its uniqueId overwritten each pass; for ids [3,
                // 7] maintainDataSource is called twice, first with 3, then with 7.
                dbDTO.getReportMongoPO().setUniqueId(uniqueId);
                ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
                excelResultQueryDTO.setApiType("0");
                excelResultQueryDTO.setOperation(2);
                excelResultQueryDTO.setCloudDTOLIST(Lists.newArrayList(dbDTO));
                excelResultQueryDTO.setReportMongoPO(dbDTO.getReportMongoPO());
                excelResultQueryDTO.setNeedExecuteCloud(true);
                super.maintainDataSource(excelResultQueryDTO);
            }
            //删除cross信息
            this.deleteCross(crossList);
            vo.setResult(true);
        } catch (Exception E) {
            // The exception is formatted into the localized message; deletes sent before it are
            // not undone here.
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.deleteExcel.exception"), E));
            vo.setResult(false);
        }
        return vo;
    }

    /**
     * Runs each queued operation through the core found for reportDesign/deleteDesignCross,
     * discarding its result; a null or empty list does nothing.
     */
    private void deleteCross(List<AFCOperationDTO> afcOperationDTOList){
        if(CollectionUtils.isNotEmpty(afcOperationDTOList)){
            afcOperationDTOList.stream().forEach(afcOperationDTO -> {
                ReportAbstractCore core = super.getReportCore("reportDesign", "deleteDesignCross", afcOperationDTO);
                core.execute();
            });
        }
    }

    /**
     * Appends one cross-delete operation to the caller's list, using the matched record's uniqueId
     * as reportId.
     */
    private void deleteCrossInfo(ReportMongoReportResultPO reportMongoReportResultPO, List<AFCOperationDTO> afcOperationDTOList) {
        afcOperationDTOList.add(AFCOperationDTO.builder()
                .modular("reportDesign")
                .oper("deleteDesignCross")
                .category("report")
                .reportId(reportMongoReportResultPO.getUniqueId())
                .authoredUser(this.authoredUser).build());
    }
}
