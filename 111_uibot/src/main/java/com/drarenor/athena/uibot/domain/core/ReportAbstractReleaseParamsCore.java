/*
 * Publishes report-instance parameters by reading the stored parameter records, optionally sending
 * save and delete requests for them, and then updating each record's status. cover builds an
 * instance holding the IDs to release, the IDs to delete, env and the user. execute uses them in
 * order through getParamsInfo, transFerDTO, synReportData and updateStatus. Requests are sent only
 * when the release way is "1"; otherwise only the statuses change.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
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

/**
 * 发布报表实例参数
 * */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Service("par_releaseParams")
public class ReportAbstractReleaseParamsCore extends ReportAbstractCore {

    /**
     * Taken from the "release" entry of the value map; when non-empty it selects the "release"
     * query and enables the save request.
     */
    private List<Long> releaseId;
    /**
     * Passed straight into the delete request; cover defaults it to an empty list, so it is not
     * null after cover.
     */
    private List<String> delReleaseId;
    /**
     * Read from the "env" entry of the value map, or null when that entry is absent.
     */
    private String env;


    /**
     * Empty parameter record used as the PO of the lookup request in getParamsInfo, whose filter
     * comes from the template query.
     */
    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoParamsPO.builder().build();
    }



    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        // A null authored user makes the createUser step throw a NullPointerException.
        return ReportAbstractReleaseParamsCore.builder()
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .releaseId(this.transFerMap(afcMap, "release"))
                .delReleaseId(CollectionUtils.isNotEmpty(afcOperationDTO.getDelRelease()) ? afcOperationDTO.getDelRelease() : Lists.newArrayList())
                .env(MapUtils.getString(afcMap, "env"))
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .build();
    }


    /**
       发布参数信息
     */
    @Override
    public ReportDataReturnVO execute() {
        // Synchronous only when the release way is the string "1"; any other value, including
        // null, leaves isSyn false.
        boolean isSyn = Objects.equals("1", super.getReleaseWay());
        //获取所有的参数信息
        List<ReportMongoPO> poList = this.getParamsInfo();
        //转换成afc请求
        List<AFCOperationDTO> afcList = this.transFerDTO(poList, isSyn);
        //执行afc请求,返回结果
        ReportDataReturnSaveVO result = new ReportDataReturnSaveVO();
        // Defaults to success, so updateStatus still runs when nothing is sent; in synchronous
        // mode the reply from synReportData replaces it.
        result.setResult(true);
        if(isSyn){
            result = super.synReportData(afcList);
        }
        this.updateStatus(poList, result);
        return result;
    }



    /**
     * 转换请求数据
     * @param afcMap  操作变量值
     * @param key 对应key
     * */
    private List<Long> transFerMap(Map<String, Object> afcMap, String key){
        List<Long> longList = Lists.newArrayList();
        // A blank key returns an empty list before the map is read.
        if(!StringUtils.hasText(key)){
            return longList;
        }
        Object obj = MapUtils.getObject(afcMap, key);
        // A missing key or a non-list value also yields an empty list; a list is used as is,
        // without converting its elements.
        if(obj instanceof List){
            longList = (List)obj;
        }
        return longList;
    }


    /**
     * 获取所有参数数据
     * */
    private List<ReportMongoPO> getParamsInfo(){
        // With no release IDs the "del" query is used instead, so which records come back depends
        // on the ID list that cover filled.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(getMongoPO()).
                collectionName(reportMongoDBTemplate.getCollectionName()).
                query(reportMongoDBTemplate.getQuery(CollectionUtils.isNotEmpty(releaseId) ? "release" : "del")).
                build();
         return this.reportMongoDBMapper.getCollection(dbDTO);
    }

    /**
     *  转换成AFC请求DTO
     * */
    private List<AFCOperationDTO> transFerDTO(List<ReportMongoPO> paramsList, boolean isSyn){
        List<AFCOperationDTO>  afcOperationList = Lists.newArrayList();
        List<ReportMongoPO> saveList = Lists.newArrayList();
        List<String> delList = this.delReleaseId;
        paramsList.forEach(reportMongoPO -> {
            // Every fetched record goes into the save request, but only when release IDs were
            // given; otherwise saveList stays empty.
            if(CollectionUtils.isNotEmpty(releaseId)){
                 saveList.add(reportMongoPO);
            }
        });
        // At most two requests are built, the save before the delete; with both lists empty none
        // is returned.
        if(CollectionUtils.isNotEmpty(saveList)){
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("par").oper("saveReportParams").authoredUser(this.authoredUser).
                    operValueMap(super.coverPO(saveList, "operValue")).build());
        }
        // The delete request carries the IDs in delValue with an empty value map.
        if(CollectionUtils.isNotEmpty(delList)){
            afcOperationList.add(AFCOperationDTO.builder().isSyn(isSyn).modular("par").oper("deleteReportParams").authoredUser(this.authoredUser).
                    operValueMap(Maps.newHashMap()).delValue(delList).build());
        }
        return afcOperationList;
    }

    /**
     * 根据result更新 记录状态
     * @param paramsList
     * @param result
     * */
    private void updateStatus(List<ReportMongoPO> paramsList, ReportDataReturnSaveVO result){
        // A failed synchronous publish leaves every record unchanged.
        if(!result.isResult()){
            return;
        }
        List<ReportMongoDBOPerationDTO> dtoList = Lists.newArrayList();
        paramsList.forEach(reportMongoPO -> {
            ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
            reportMongoDBTemplate.setReportMongoPO(reportMongoPO);
            // The status is recomputed from the current one before getUpdate is called, so the
            // update is built after the change.
            reportMongoPO.setStatus(super.geStatus(false, reportMongoPO.getStatus(), "env"));
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(reportMongoPO).
                    collectionName(reportMongoDBTemplate.getCollectionName()).
                    query(reportMongoDBTemplate.getQuery("update")).
                    update(reportMongoDBTemplate.getUpdate()).build();
            dtoList.add(dbDTO);
        });
        // All records go out in a single batch update, which is empty when the lookup found
        // nothing.
        this.reportMongoDBMapper.batchUpdate(dtoList);
    }
}
