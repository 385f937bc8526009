/*
 * Publishes report models. execute loads two sets of report info records, the release-or-delete
 * set and a "queryModel" set, and fills each record's reportModelParams by running the
 * getReportParamsModel core. It also loads the model classifications. It builds save and delete
 * operations from the first set, plus one releaseClassify operation that carries the model set and
 * the classifications. These go through synReportData only when the release way is "1". Finally,
 * only the first set's records get their status rewritten in one batch update.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportInfoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Data
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Service(value = "reportModel_releaseModel")
public class ReportAbstractRelaseReportCore extends ReportAbstractCore {
    /**
     * Ids to publish; non-empty selects the "release" query for the default lookup and queues
     * every loaded record for saving, empty selects "del".
     */
    private List<Long> releaseId;
    /**
     * Ids to delete, never null after cover; a non-empty list yields one deleteReportModel
     * operation.
     */
    private List<String> delReleaseId;
    private String env;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoReportInfoPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap  = afcOperationDTO.getOperValueMap();
        // Builds a fresh instance; authoredUser must be non-null because its tenant id becomes
        // createUser, otherwise a NullPointerException is thrown.
        return ReportAbstractRelaseReportCore.builder().modular(afcOperationDTO.getModular()).oper(afcOperationDTO.getOper())
                .releaseId(transFerMap(afcMap, "release"))
                .delReleaseId(CollectionUtils.isNotEmpty(afcOperationDTO.getDelRelease())?  afcOperationDTO.getDelRelease() : Lists.newArrayList())
                .env(MapUtils.getString(afcMap, "env"))
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .build();
    }

    /**
     * Returns the map's own list object without converting its elements; a blank key, a null map
     * or a non-List value gives a new empty list.
     */
    private List<Long> transFerMap(Map<String, Object> afcMap, String key){
        List<Long> longList = Lists.newArrayList();
        if (!StringUtils.hasText(key))
            return longList;
        Object obj = MapUtils.getObject(afcMap, key);
        if (obj instanceof List)
            longList = (List<Long>)obj;
        return longList;
    }

    /**
     * 执行动作
     */
    @Override
    public ReportDataReturnVO execute() {
        // Only a release way of exactly "1" syncs; any other value keeps the result at true, so
        // statuses are still updated.
        boolean isSyn = Objects.equals("1", super.getReleaseWay()) ;
        List<ReportMongoReportInfoPO> poList = getReportInfo("");
        // The "queryModel" set feeds only the classify operation and never gets a status update.
        List<ReportMongoReportInfoPO> modelList = getReportInfo("queryModel");
        List<ReportMongoPO> classifyPOList = getModelClassifyInfo();
        List<AFCOperationDTO> afcList = transFerDTO(poList, isSyn);
        // The classify operation is always appended last, even when both lists it carries are
        // empty, so afcList always has at least one entry.
        afcList.addAll(transFerClassifyDTO(modelList, classifyPOList, isSyn));
        ReportDataReturnSaveVO result = new ReportDataReturnSaveVO();
        result.setResult(true);
        if (isSyn)
            result = super.synReportData(afcList);
        // Runs after the sync, so a result of false leaves stored statuses unchanged.
        updateStatus(poList, result);
        return result;
    }

    /**
     * 获取报表信息
     * @return
     */
    private List<ReportMongoReportInfoPO> getReportInfo(String action){
        ReportMongoDBTemplate reportMongoDBTemplate =  super.getReportTemplate(super.oper, super.modular);
        // A blank action picks the query from releaseId: non-empty gives "release", empty gives
        // "del"; a caller-given action such as "queryModel" is used as is.
        if (!StringUtils.hasText(action))
            action = CollectionUtils.isNotEmpty(releaseId) ? "release" : "del";

        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(action))
                .build();
        List<ReportMongoReportInfoPO> reportMongoReportInfoPOS =  (List<ReportMongoReportInfoPO>)reportMongoDBMapper.getCollection(dbDTO);
        if (CollectionUtils.isNotEmpty(reportMongoReportInfoPOS)){
            // Each record triggers one nested getReportParamsModel execution keyed by its
            // uniqueId, so n records cost n extra core runs.
            reportMongoReportInfoPOS.forEach(reportMongoReportInfoPO -> {
                //补充报表模型的参数信息，即“reportModelParams”
                AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder().modular("getReportParamsModel").reportId(reportMongoReportInfoPO.getUniqueId()).build();
                ReportAbstractCore core = super.getReportCore("getReportParamsModel", "", afcOperationDTO);
                // The cast assumes that core returns a ReportDataReturnQueryParamsVO; a null
                // result leaves the record's reportModelParams as loaded.
                ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO)core.execute();
                if (vo != null){
                    // Existing params are replaced by a new list holding the fields from vo, not
                    // merged with them.
                    reportMongoReportInfoPO.setReportModelParams(Lists.newArrayList());
                    reportMongoReportInfoPO.getReportModelParams().addAll(vo.getFields());
                }
            });
        }
        return reportMongoReportInfoPOS;
    }


    private List<ReportMongoPO> getModelClassifyInfo(){
        ReportMongoDBTemplate reportMongoDBTemplate =  super.getReportTemplate(super.oper, super.modular);
        // The collection name is fixed here instead of coming from the template; only the query
        // comes from the template's "queryClassify" key.
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(ReportMongoModelCClassifyPO.builder().build())
                .collectionName("report_model_classify")
                .query(reportMongoDBTemplate.getQuery("queryClassify"))
                .build();
        return (List<ReportMongoPO>)reportMongoDBMapper.getCollection(dbDTO);
    }


    /**
     * transFer 数据
     * @param modelList
     * @return
     */
    private List<AFCOperationDTO> transFerDTO(List<ReportMongoReportInfoPO> modelList, boolean isSyn){
        List<AFCOperationDTO> afcOperationList = Lists.newArrayList();
        List<ReportMongoPO> saveList = Lists.newArrayList();
        List<String> delList = this.delReleaseId;
        modelList.forEach(reportMongoPO -> {
            // The releaseId test does not depend on the record, so either every loaded record is
            // saved or none is. Example: releaseId [7] with two records gives one saveReportModel
            // operation over both.
            if (CollectionUtils.isNotEmpty(this.releaseId))
                saveList.add(reportMongoPO);
        });
        if (CollectionUtils.isNotEmpty(saveList))
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("reportModel").oper("saveReportModel").authoredUser(super.authoredUser)
                    .operValueMap(super.coverPO(saveList, "operValue"))
                    .build());
        // Unlike the save operation, the delete operation carries the ids only in delValue and
        // sets no operValueMap.
        if (CollectionUtils.isNotEmpty(delList))
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("reportModel").oper("deleteReportModel").authoredUser(super.authoredUser)
                    .delValue(delList)
                    .build());
        return afcOperationList;
    }

    private List<AFCOperationDTO> transFerClassifyDTO(List<ReportMongoReportInfoPO> modelList, List<ReportMongoPO> classifyPOList, boolean isSyn){
        List<AFCOperationDTO> afcOperationList = Lists.newArrayList();
        Map<String, Object> operationMap = Maps.newHashMap();
        // Both lists go in unchanged under the fixed keys "modelList" and "classifyPOList", and
        // this operation uses modular "report" rather than "reportModel".
        operationMap.put("modelList", modelList);
        operationMap.put("classifyPOList", classifyPOList);
        afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("report").oper("releaseClassify").authoredUser(super.authoredUser)
                .operValueMap(operationMap)
                .build());
        return afcOperationList;
    }

    /**
     * 更新发布报表状态
     * @param paramsList
     * @param result
     */
    private void updateStatus(List<ReportMongoReportInfoPO> paramsList, ReportDataReturnSaveVO result){
        if (!result.isResult())
            return;
        List<ReportMongoDBOPerationDTO> dtoList = Lists.newArrayList();
        paramsList.forEach(reportMongoPO -> {
            ReportMongoDBTemplate reportMongoDBTemplate =  super.getReportTemplate(super.oper, super.modular);
            // The template receives this record before getQuery("update") and getUpdate() are
            // called, so anything they read from the template's record refers to this one.
            reportMongoDBTemplate.setReportMongoPO(reportMongoPO);
            // geStatus is called with false and "env", and its result is written back to the
            // record before the update DTO is built.
            reportMongoPO.setStatus(super.geStatus(false, reportMongoPO.getStatus(), "env"));
            dtoList.add( ReportMongoDBOPerationDTO.builder()
                    .reportMongoPO(reportMongoPO)
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("update"))
                    .update(reportMongoDBTemplate.getUpdate())
                    .build());
        });
        reportMongoDBMapper.batchUpdate(dtoList);
    }
}
