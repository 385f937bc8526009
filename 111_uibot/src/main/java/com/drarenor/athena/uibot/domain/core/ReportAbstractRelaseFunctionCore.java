/*
 * Publishes report function records. cover turns an incoming operation into a configured instance.
 * execute then loads the matching function records from MongoDB and wraps them into save and
 * delete operations. It sends those operations through synReportData only when the release way is
 * "1", then rewrites each loaded record's status in one batch update. The fields cover sets decide
 * which query runs and which operations are built.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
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
@Service(value = "fun_releaseReportFunction")
public class ReportAbstractRelaseFunctionCore extends ReportAbstractCore {
    /**
     * Ids to publish; when non-empty, the lookup uses the "release" query and every loaded record
     * is queued for saving, otherwise the "del" query runs.
     */
    private List<Long> releaseId;
    /**
     * Ids to delete, never null after cover; a non-empty list yields one deleteReportFunction
     * operation carrying it.
     */
    private List<String> delReleaseId;
    private String env;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoFunctionPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap  = afcOperationDTO.getOperValueMap();
        // Builds a fresh instance instead of filling this one; authoredUser must be non-null
        // because its tenant id becomes createUser. Example: operValueMap {release: [1, 2], env:
        // "prod"} with no delRelease gives releaseId [1, 2], an empty delReleaseId and env "prod".
        return ReportAbstractRelaseFunctionCore.builder().modular(afcOperationDTO.getModular()).oper(afcOperationDTO.getOper())
                .releaseId(transFerMap(afcMap, "release"))
                .delReleaseId(CollectionUtils.isNotEmpty(afcOperationDTO.getDelRelease())?  afcOperationDTO.getDelRelease() : Lists.newArrayList())
                .env(MapUtils.getString(afcMap, "env"))
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .build();
    }

    /**
     * Returns the map's own list object without copying or converting its elements; a blank key, a
     * null map or a value that is not a List gives a new empty list.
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
        // Only a release way of exactly "1" syncs; null or any other value keeps the result at
        // true, so statuses are still updated.
        boolean isSyn = Objects.equals("1", super.getReleaseWay()) ;
        List<ReportMongoPO> poList = getFunctionInfo();
        List<AFCOperationDTO> afcList = transFerDTO(poList, isSyn);
        ReportDataReturnSaveVO result = new ReportDataReturnSaveVO();
        result.setResult(true);
        if (isSyn)
            result = super.synReportData(afcList);
        // Runs after the sync, so a sync result of false leaves stored statuses unchanged.
        updateStatus(poList, result);
        return result;
    }

    /**
     * 获取对应的function数据
     * @return
     */
    private List<ReportMongoPO> getFunctionInfo(){
        ReportMongoDBTemplate reportMongoDBTemplate =  super.getReportTemplate(super.oper, super.modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(CollectionUtils.isNotEmpty(releaseId) ? "release" : "del"))
                .build();
        return (List<ReportMongoPO>)reportMongoDBMapper.getCollection(dbDTO);
    }


    /**
     * transFer 数据
     * @param functionList
     * @return
     */
    private List<AFCOperationDTO> transFerDTO(List<ReportMongoPO> functionList, boolean isSyn){
        List<AFCOperationDTO> afcOperationList = Lists.newArrayList();
        List<ReportMongoPO> saveList = Lists.newArrayList();
        //删除部分不需要做查询
        List<String> delList = this.delReleaseId;
        // The releaseId test does not depend on the record, so either every loaded record goes
        // into saveList or none does.
        functionList.forEach(reportMongoPO -> {
            if (CollectionUtils.isNotEmpty(this.releaseId))
                saveList.add(reportMongoPO);
        });
        // Example: releaseId [5] and three loaded records give one saveReportFunction operation
        // built by coverPO over all three; with no records found, no save operation is added.
        if (CollectionUtils.isNotEmpty(saveList))
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("fun").oper("saveReportFunction").authoredUser(super.authoredUser)
                    .operValueMap(super.coverPO(saveList, "operValue"))
                    .build());
        // The delete ids travel as delValue with an empty operValueMap; when both operations
        // exist, the save comes first.
        if (CollectionUtils.isNotEmpty(delList)){
            Map<String, Object> delMap = Maps.newHashMap();
            delMap.put("delValue", delList);
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("fun").oper("deleteReportFunction").authoredUser(super.authoredUser)
                    .operValueMap(Maps.newHashMap())
                    .delValue(delList)
                    .build());
        }

        return afcOperationList;
    }

    /**
     * 更新发布报表状态
     * @param paramsList
     * @param result
     */
    private void updateStatus(List<ReportMongoPO> paramsList, ReportDataReturnSaveVO result){
        if (!result.isResult())
            return;
        List<ReportMongoDBOPerationDTO> dtoList = Lists.newArrayList();
        paramsList.forEach(reportMongoPO -> {
            ReportMongoDBTemplate reportMongoDBTemplate =  super.getReportTemplate(super.oper, super.modular);
            // The template receives this record before getQuery("update") and getUpdate() are
            // called, so anything they read from the template's record refers to this one.
            reportMongoDBTemplate.setReportMongoPO(reportMongoPO);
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
