/*
 * Saves a report design file. cover copies the request's id, config and reportInfo map into a new
 * instance. execute loads the stored report record and fails if none exists. It then writes the
 * record back through the shared maintain data source for the excel "saveUserExcel" operation, or
 * through a direct mapper update in every other case. Failures are reported in the returned VO
 * rather than thrown.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.stereotype.Service;

@Service("saveReportFile")
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveDesignReportCore extends ReportAbstractCore {

    /**
     * Taken from the request's "id"; used only on the excel path to identify the record passed to
     * the maintain data source.
     */
    private Long uniqueId;
    private String reportConfig;
    /**
     * 报表单据信息
     */
    private Document reportInfo;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoReportPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        final Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        // The "reportInfo" map is wrapped as a Mongo document so it can be carried on a report
        // record.
        final Document reportInfoDoc = new Document(new BasicDBObject(MapUtils.getMap(afcMap, "reportInfo")));
        return ReportAbstractSaveDesignReportCore.builder()
                .uniqueId(MapUtils.getLong(afcMap, "id"))
                .reportConfig(MapUtils.getString(afcMap, "reportConfig", ""))
                .reportInfo(reportInfoDoc)
                .applyCode(afcOperationDTO.getId())
                .createUser(afcOperationDTO.getAuthoredUser().getUserId())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        final ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);

        vo.setResult(true);
        // The stored record is looked up with the template's default query; a missing record ends
        // the save with the noData message.
        final ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate);
        if (reportMongoPO == null) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFile.noData"));
            vo.setResult(false);
            return vo;
        }

        // The update DTO carries the loaded record, with the query and update read from the
        // template.
        final ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(reportMongoPO)
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery("queryInfo"))
                .update(reportMongoDBTemplate.getUpdate())
                .build();

        try {
            // Both modular and oper must match; otherwise the plain mapper update runs.
            if (StringUtils.equals("excel", modular) && StringUtils.equals("saveUserExcel",oper )) {
                //前端调用excel自定义查询维护


                ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
                excelResultQueryDTO.setApiType("0");
                // Operation 1 is the update code, the same value the cross-check save uses for its
                // update batch; apiType "0" differs from the "1" that class sends.
                excelResultQueryDTO.setOperation(1);
                excelResultQueryDTO.setCloudDTOLIST(Lists.newArrayList(dbDTO));
                // The representative record here is built from the request's reportInfo and
                // uniqueId, not from the loaded record.
                excelResultQueryDTO.setReportMongoPO(ReportMongoReportPO.builder().reportInfo(reportInfo).uniqueId(uniqueId).build());
                super.maintainDataSource(excelResultQueryDTO);

            } else {
                //原保存逻辑
                reportMongoDBMapper.update(dbDTO);
            }

            vo.setResult(true);
        } catch (Exception e) {
            // Any exception from either branch becomes a failed VO, with the exception formatted
            // into the localized message.
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportFile.exception"), e));
            vo.setResult(false);
        }
        return vo;
    }

    private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate) {
        final ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery(""))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
        return reportMongoDBMapper.get(dbDTO);
    }
}
