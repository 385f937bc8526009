/*
 * Saves a batch of cross-check rules for a report design by turning a request's list of rule maps
 * into cross-check records and writing them through the shared maintain path. cover parses the
 * request into a new instance that holds the records and counts how often each reportId-and-name
 * key appears. execute validates each record against that count and the stored data, sorts the
 * records into insert and update batches, and submits both. Every row is checked before anything
 * is written, so one failing row stops the whole batch. The Mongo template holds state: each row
 * is set on it before its query, update or uniqueness check is read.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("reportDesign_saveDesignCross")
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveDesignCrossCore extends ReportAbstractCore {

    /**
     * Parsed records in request order; null on an instance built from an empty request, which
     * execute reports as a failure.
     */
    private List<ReportMongoCrossCheckPO> crossList;
    //存储check键值名、重复次数的hashMap
    private Map<String, Integer> checkUniqueMap;
    /**
     * Request category; "template" forces the per-row checks even when not in cloud mode, and
     * "report" sends an empty category to the maintain call instead of "0".
     */
    private String category;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoCrossCheckPO.builder().build();
    }

    /**
     * Each map becomes one record. A non-empty "id" marks the record as an update and is reused as
     * uniqueId; otherwise a fresh snowflake id is issued and the record will be inserted. The
     * returned instance, not this one, carries the parsed state.
     */
    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {

        Map<String, Object> operMap = afcOperationDTO.getOperValueMap();
        List<Map<String, Object>> reportMongoCrossPOList = (List<Map<String, Object>> ) MapUtils.getObject(operMap, "operValue");

        // An empty or missing "operValue" yields a bare instance with no rows, user, oper or
        // modular set.
        if (CollectionUtils.isEmpty(reportMongoCrossPOList)) {
            return ReportAbstractSaveDesignCrossCore.builder().build();
        }else {

            List<ReportMongoCrossCheckPO> reportCrossList = Lists.newArrayList();
            Map<String, Integer> uniqueMap = Maps.newHashMap();

            reportMongoCrossPOList.forEach( mongoCross ->{

                boolean needUpdate =   StringUtils.isNotEmpty(MapUtils.getString(mongoCross, "id"));

                reportCrossList.add(ReportMongoCrossCheckPO.builder()
                        .name(MapUtils.getString(mongoCross, "name"))
                        .reportId(MapUtils.getLong(mongoCross, "reportId"))
                        .disparity(MapUtils.getString(mongoCross, "disparity"))
                        .errorMsg(MapUtils.getString(mongoCross, "errorMsg"))
                        .leftFormula(MapUtils.getString(mongoCross, "leftFormula"))
                        .rightFormula(MapUtils.getString(mongoCross, "rightFormula"))
                        .formula(MapUtils.getString(mongoCross, "formula"))
                        .relation(MapUtils.getString(mongoCross, "relation"))
                        .uniqueId(needUpdate ? MapUtils.getLong(mongoCross, "id") : SnowflakeIdWorker.getInstance().newId())
                        .createUser(afcOperationDTO.getAuthoredUser().getUserId())
                        .updateUser(afcOperationDTO.getAuthoredUser().getUserId())
                        .createDate(LocalDateTime.now())
                        .modifyDate(LocalDateTime.now())
                        .isUpdate(needUpdate)
                        .build());

                // The key is the plain concatenation of reportId and name, so reportId 12 with
                // name "Sum" gives "12Sum"; two rows with that key give a count of 2, which
                // isUnique later rejects.
                String key = MapUtils.getString(mongoCross, "reportId")+MapUtils.getString(mongoCross, "name");
                if(uniqueMap.containsKey(key)){
                    uniqueMap.put(key, MapUtils.getIntValue(uniqueMap, key) + 1);
                }else {
                    uniqueMap.put(key, 1);
                }

            });


            return ReportAbstractSaveDesignCrossCore.builder()
                    .crossList(reportCrossList)
                    .checkUniqueMap(uniqueMap)
                    .createUser(afcOperationDTO.getAuthoredUser().getUserId())
                    .updateUser(afcOperationDTO.getAuthoredUser().getUserId())
                    .createDate(LocalDateTime.now())
                    .modifyDate(LocalDateTime.now())
                    .modular(afcOperationDTO.getModular())
                    .oper(afcOperationDTO.getOper())
                    .category(afcOperationDTO.getCategory())
                    .build();
        }

    }

    /**
     * Returns a failure VO on the first invalid row without writing anything; otherwise submits
     * the insert batch, then the update batch.
     */
    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        final ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);

        if (CollectionUtils.isEmpty(crossList)) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveDesignCross.operationSys"));
            vo.setResult(false);
            return vo;
        }

        List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();

        // Set to true up front so the check below can read vo.isResult() as "no check has failed
        // yet".
        vo.setResult(true);
        for (ReportMongoCrossCheckPO reportCrossPO : crossList) {

            // Must happen before getQuery, getUpdate and checkCloudValue, because those read the
            // current row from the template.
            reportMongoDBTemplate.setReportMongoPO(reportCrossPO);

           // Cloud mode means the maintain config reads "0"; only in cloud mode or for template
           // maintenance are existence and uniqueness checked.
           Boolean isCloud  = StringUtils.equals("0",super.getMaintainConfig("").toString());


            if(isCloud.booleanValue()|| StringUtils.equals("template", category)){ //如果是模板维护 或者  是云端
                checkCloudValue(reportMongoDBTemplate, reportCrossPO, vo);
                if (!vo.isResult()){
                    return vo;
                }
            }


            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .reportMongoPO(reportCrossPO)
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("queryInfo"))
                    .update(reportMongoDBTemplate.getUpdate())
                    .build();

            // The isUpdate flag comes from whether the request row had an id.
            if (reportCrossPO.isUpdate()) {
                updateDto.add(dbDTO);
            } else {
                saveDto.add(dbDTO);
            }
        }

        // Save runs before update; if the update batch throws, the save batch has already been
        // submitted and the VO reports failure with the exception text.
        try {
                executeMainTain(saveDto, "save");
                executeMainTain(updateDto, "update");
                vo.setResult(true);
        } catch (Exception e) {
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveDesignCross.exception"), e));
            vo.setResult(false);
        }
        return vo;
    }

    /**
     * An update whose stored record cannot be found fails first. Otherwise the row fails if its
     * key repeats within the request or the stored collection already has a match. Results are
     * written into vo and the caller checks them.
     */
    private void checkCloudValue(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoCrossCheckPO reportCrossPO, ReportDataReturnSaveVO vo) {

        //云端情况，判断是否有唯一值和上一次的数据
        ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate, reportCrossPO);
        if (reportCrossPO.isUpdate() && reportMongoPO == null) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveDesignCross.noConfigData"));
            vo.setResult(false);
            return;
        }

        boolean isUnique = isUnique(reportMongoDBTemplate);
        if (!isUnique) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveDesignCross.hasRepeatName"));
            vo.setResult(false);
        }
    }

    /**
     * Maps "save" to 0 and "update" to 1; any other word leaves -1. An empty batch returns an
     * empty result without calling the data source.
     */
    private ExcelResultDTO executeMainTain(List<ReportMongoDBOPerationDTO> dto, String operation) {
        int operationType = -1;
        switch (operation) {
            case "save":
                operationType = 0;
                break;
            case "update":
                operationType = 1;
                break;
        }
        if (CollectionUtils.isEmpty(dto)) {
            return new ExcelResultDTO();
        }


        ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
        excelResultQueryDTO.setApiType("1");
        excelResultQueryDTO.setOperation(operationType);
        excelResultQueryDTO.setCloudDTOLIST(dto);
        // The first record of the batch is passed as the representative record.
        excelResultQueryDTO.setReportMongoPO(dto.get(0).getReportMongoPO());
        // "report" becomes an empty category; any other value, null included, becomes "0".
        excelResultQueryDTO.setCategory( Objects.equals("report", category) ? "" : "0" );


        return super.maintainDataSource(excelResultQueryDTO);

    }

    private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoPO reportMongoPO) {
        final ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("queryInfo"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(reportMongoPO)
                .build();
        return reportMongoDBMapper.get(dbDTO);
    }

    /**
     * The in-request count is checked first, so duplicates within one request are rejected without
     * a database call.
     */
    private boolean isUnique(ReportMongoDBTemplate reportMongoDBTemplate) {
        final ReportMongoCrossCheckPO reportMongoCrossPO = (ReportMongoCrossCheckPO) reportMongoDBTemplate.getReportMongoPO();
        String key = reportMongoCrossPO.getReportId()+reportMongoCrossPO.getName();
        if(checkUniqueMap.get(key)>1){
            return false;
        }

        final ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("checkUnique"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
        List<ReportMongoPO> crossPOList = reportMongoDBMapper.getCollection(dbDTO);
        // Any matching stored row counts as a duplicate; the query leaves out the row's own uniqueId.
        return CollectionUtils.isEmpty(crossPOList);
    }



}
