/*
 * Spring service "deleteClassify" that deletes classification nodes from a MongoDB collection.
 * cover builds a fresh instance from an AFC operation, taking the "node_id" of each "operValue"
 * entry as a key. execute loads the collection, expands each key to its descendant nodes, maps
 * those to unique ids and back to node ids, and then refuses to delete on a protected system node,
 * on no ids, or on linked models. Otherwise it removes the records through the mapper. execute
 * appends to uniqueIdList, so that list must be non-null; cover sets it to an empty list.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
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
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 删除分类信息SVC层
 *
 */
@Service("deleteClassify")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractDeleteClassifyCore extends ReportAbstractCore {
    /**
     * need delete id list
     */
    private List<Long> uniqueIdList;
    /**
     * need delete key list
     */
    private List<String> uniqueKeyList;
    /**
     * 操作人
     */
    private String operationUser;

    @Override
    public ReportMongoPO getMongoPO() {
        // Returns an empty classify record that tells the mapper which record type to read and
        // remove.
        return ReportMongoModelCClassifyPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        List<String> keyList = Lists.newArrayList();
        List<Map<String, Object>> delList = (List<Map<String, Object>>) MapUtils.getObject(afcMap, "operValue");
        delList.forEach(delMap -> keyList.add(MapUtils.getString(delMap,"node_id")));

        // SuperBuilder sets the inherited isSyn, modular, oper and authoredUser fields together
        // with this class's own fields.
        return ReportAbstractDeleteClassifyCore.builder()
                .uniqueKeyList(keyList)
                .uniqueIdList(Lists.newArrayList())
                .operationUser(MapUtils.getString(afcMap, "operationUser"))
                .isSyn(afcOperationDTO.isSyn())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        //1.Get data -> key List && id List
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().
                reportMongoPO(getMongoPO()).collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(""))
                .build();
        // This full load is the pool that recursionClassifyInfo searches for each key's subtree.
        List<ReportMongoModelCClassifyPO> classifyPOList = reportMongoDBMapper.getCollection(dbDTO);

        //Get key & id
        List<String> keyList = Lists.newArrayList();
        List<ReportMongoModelCClassifyPO> reportMongoModelCClassifyPOList = Lists.newArrayList();
        if(CollectionUtils.isNotEmpty(uniqueKeyList)){
            uniqueKeyList.forEach(uniqueKey -> {
                List<ReportMongoModelCClassifyPO> childList = super.recursionClassifyInfo(classifyPOList, uniqueKey, null);
                childList.forEach(reportMongoModelCClassifyPO -> keyList.add(reportMongoModelCClassifyPO.getNodeId()));
            });
            // uniqueKeyList now refers to the same list object as keyList. Node ids added later in
            // the uniqueId lookup therefore also grow keyList, which is what getModelInfo
            // receives.
            uniqueKeyList = keyList;
            dbDTO.setQuery(reportMongoDBTemplate.getQuery("uniqueKey"));
            reportMongoModelCClassifyPOList = reportMongoDBMapper.getCollection(dbDTO);
            reportMongoModelCClassifyPOList.forEach(reportMongoModelCClassifyPO -> uniqueIdList.add(reportMongoModelCClassifyPO.getUniqueId()));
        }
        // Runs when ids came from the key lookup or were preset. Node ids already present are
        // appended again, so duplicates are possible.
        if(CollectionUtils.isNotEmpty(uniqueIdList)){
            dbDTO.setQuery(reportMongoDBTemplate.getQuery("uniqueId"));
            reportMongoModelCClassifyPOList = reportMongoDBMapper.getCollection(dbDTO);
            reportMongoModelCClassifyPOList.forEach(reportMongoModelCClassifyPO -> uniqueKeyList.add(reportMongoModelCClassifyPO.getNodeId()));
        }

        //If sys_node == 0 and operationUser is 1, can not delete
        if(!isCanEdit(reportMongoModelCClassifyPOList)){
            vo.setMessage(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteClassify.sysNode"));
            vo.setResult(false);
            return vo;
        }
        if(CollectionUtils.isEmpty(uniqueIdList)){
            vo.setMessage(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteClassify.noData"));
            vo.setResult(false);
            return vo;
        }
        //2.Judge if has associate models
        ReportDataReturnQueryParamsVO modelVo = getModelInfo(keyList);
        if(CollectionUtils.isNotEmpty(modelVo.getFields())){
            vo.setMessage(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteClassify.hasData"));
            vo.setResult(false);
            return vo;
        }
        //3.Remove
        try {
            reportMongoDBMapper.remove(dbDTO);
            vo.setResult(true);
        } catch(Exception E){
            vo.setMessage(String.format(exceptionMessageUtils
                    .getMessageWithDefaultLocale("afc.exception.deleteClassify.exception"),E));
            vo.setResult(false);
        }
        return vo;
    }

    /**
     * An empty key list returns a blank VO, which does not block deletion. "reportModel" queries
     * through the "getReportModel" core and "excel" through "openReportQueryModel". Any other
     * modular name is passed through as an empty core name. The core is called with action
     * "checkModelClassify".
     */
    private ReportDataReturnQueryParamsVO getModelInfo(List<String> keyList){
        if(CollectionUtils.isEmpty(keyList)){
            return new ReportDataReturnQueryParamsVO();
        }
        String queryModular = "";
        if(StringUtils.equals("reportModel",modular)){
            queryModular = "getReportModel";
        }
        if(StringUtils.equals("excel",modular)){
            queryModular = "openReportQueryModel";
        }
        ReportAbstractCore core = super.getReportCore(queryModular, "",
                AFCOperationDTO.builder().
                        modular(queryModular).oper("").nodeIdList(keyList).action("checkModelClassify").authoredUser(authoredUser)
                        .build());
        // The cast requires the chosen core's execute to return a ReportDataReturnQueryParamsVO;
        // any other result type throws ClassCastException.
        return (ReportDataReturnQueryParamsVO) core.execute();
    }

    /**
     * Returns false if any classify has sys_node == 0 while operationUser is 1.
     */
    private boolean isCanEdit(List<ReportMongoModelCClassifyPO> classifyPOList){
        // The operationUser test does not depend on the record. When operationUser is not "1" the
        // filter is always empty and the method returns true. When it is "1", any record with
        // sysNode "0" makes it return false.
        List<ReportMongoModelCClassifyPO> filterList = classifyPOList.stream().
                filter(reportMongoModelCClassifyPO -> StringUtils.equals("0",reportMongoModelCClassifyPO.getSysNode())
                && StringUtils.equals("1",operationUser))
                .collect(Collectors.toList());
        return CollectionUtils.isEmpty(filterList);
    }
}
