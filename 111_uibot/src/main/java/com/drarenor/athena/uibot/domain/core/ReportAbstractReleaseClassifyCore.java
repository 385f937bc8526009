/*
 * Turns an operation's value map into model and classification records and writes them to MongoDB.
 * cover parses the map into a new instance holding both lists plus the module, operation and
 * tenant. execute, called on that instance, replaces the classifications in report_model_classify
 * with a delete followed by a batch save. It then updates each model that has a node code in
 * report_model through one batch update.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportInfoPO;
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
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 发布项目模型&分类
 * */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Service("report_releaseClassify")
public class ReportAbstractReleaseClassifyCore extends ReportAbstractCore {

    /**模型clickIn内容*/
    private List<ReportMongoReportInfoPO> modelList;

    /**分类内容*/
    List<ReportMongoPO> classifyPOList;


    /**
     * Supplies no record; execute passes this null as the PO of the delete request, whose filter
     * comes from the template's "delete" query.
     */
    @Override
    public ReportMongoPO getMongoPO() {
        return null;
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        // Builds and returns a fresh instance rather than filling this one, so the bean itself is
        // left unchanged by each call.
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        // The "modelList" value is serialized back to JSON and parsed again, turning its raw maps
        // into typed model records.
        List<ReportMongoReportInfoPO> modelDTO = JsonUtils.jsonToListObject(JsonUtils.objectToString(MapUtils.getObject(afcMap, "modelList")), ReportMongoReportInfoPO.class);
        // A missing "classifyPOList" key makes this null, which the forEach below treats as empty;
        // an empty list gives an empty classify list, which makes execute skip the delete and save.
        List<Map<String, Object>> classifyList = (List)MapUtils.getObject(afcMap, "classifyPOList");
        List<ReportMongoPO> classifyDTO = Lists.newArrayList();
        CollectionUtils.emptyIfNull(classifyList).forEach(classify -> {
            // Each map goes through the same JSON round trip and is held as a base record so the
            // list can go into the batch-save request.
            ReportMongoModelCClassifyPO reportMongoModelCClassifyPO = JsonUtils.jsonToObject(JsonUtils.objectToString(classify), ReportMongoModelCClassifyPO.class);
            classifyDTO.add(reportMongoModelCClassifyPO);
        });
        // createUser takes the tenant ID of the authored user; a null authored user fails here
        // with a NullPointerException.
        return ReportAbstractReleaseClassifyCore.builder().
                        modelList(modelDTO).
                        classifyPOList(classifyDTO).
                        modular(afcOperationDTO.getModular()).
                        oper(afcOperationDTO.getOper()).
                        createUser(afcOperationDTO.getAuthoredUser().getTenantId()).
                        build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        vo.setResult(false);

        //删除原始分类，并保存
        if(CollectionUtils.isNotEmpty(classifyPOList)){
            // The template is chosen by this instance's oper and modular, which cover copied from
            // the request.
            ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(getMongoPO()).
                    collectionName("report_model_classify").
                    query(reportMongoDBTemplate.getQuery("delete")).
                    build();
            // The delete runs before the save so the saved list replaces the stored
            // classifications instead of adding to them.
            this.reportMongoDBMapper.remove(dbDTO);

            //保存所有分类
            ReportMongoDBOPerationDTO batchSaveDTO = ReportMongoDBOPerationDTO.builder().reportMongoPOList(classifyPOList).
                    collectionName("report_model_classify").
                    query(reportMongoDBTemplate.getQuery("")).
                    build();
            this.reportMongoDBMapper.batchSave(batchSaveDTO);
        }

        //保存模型clickIn参数
        if(CollectionUtils.isNotEmpty(modelList)){
            List<ReportMongoDBOPerationDTO> dtoList = Lists.newArrayList();
            modelList.forEach(reportMongoReportInfoPO -> {
                if(StringUtils.isNotEmpty(reportMongoReportInfoPO.getNodeCode())){
                    // A separate template is fetched for each model, so each one carries its own
                    // record when building its "updateModel" query and update.
                    ReportMongoDBTemplate modelDBTemplate = super.getReportTemplate(oper,modular);
                    modelDBTemplate.setReportMongoPO(reportMongoReportInfoPO);
                    dtoList.add(ReportMongoDBOPerationDTO.builder().reportMongoPO(reportMongoReportInfoPO).
                            collectionName("report_model").
                            query(modelDBTemplate.getQuery("updateModel")).
                            update(modelDBTemplate.getUpdate()).build());
                }
            });
            // Models with an empty node code are skipped, so this call gets an empty list when
            // none has one.
            this.reportMongoDBMapper.batchUpdate(dtoList);
        }
        // Reached only when no write threw; an exception from the mapper propagates instead of
        // producing a false result.
        vo.setResult(true);
        return vo;
    }
}
