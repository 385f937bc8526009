/*
 * Saves the parameter settings of one report model. cover converts each map under operValueMap
 * "reportModelParams" into a ReportModelParamsPO tied to the request's reportId. When the request
 * is an update, execute removes the existing documents matched by the template's query, then
 * inserts the new list. Both steps use the collection the template picks for oper and modular.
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
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;

/**
 * 保存报表模板使用的参数
 */
@Service("reportModel_saveReportParamsModel")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveModelParamsCore extends ReportAbstractCore {
    private Long reportId;
    private boolean update;
    private List<ReportModelParamsPO> paramsList;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportModelParamsPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        // A missing key gives null, which the empty check below turns into an empty parameter
        // list.
        List<Map<String, Object>> modelParamsList = (List<Map<String, Object>>) MapUtils.getObject(afcOperationDTO.getOperValueMap(), "reportModelParams");
        List<ReportModelParamsPO> params = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(modelParamsList)) {
            modelParamsList.forEach(modelParams -> {
                boolean useParams = MapUtils.getBooleanValue(modelParams, "isUse");
                params.add(ReportModelParamsPO.builder()
                        .reportId(afcOperationDTO.getReportId())
                        .paramsId(MapUtils.getLong(modelParams, "paramId"))
                        .isUse(useParams)
                        .canEdit(MapUtils.getBoolean(modelParams, "canEdit"))
                        .defaultValue(useParams ? MapUtils.getString(modelParams, "defaultValue") : "")
                        .frontValue(MapUtils.getBoolean(modelParams, "frontValue", false))
                        .afterValue(MapUtils.getBoolean(modelParams, "afterValue", false))
                        .bussinessKey(MapUtils.getString(modelParams, "bussinessKey"))
                        .uniqueKey(MapUtils.getString(modelParams, "uniqueKey"))
                        .order(MapUtils.getInteger(modelParams, "order", -1))
                        .build());
            });
        }
        return ReportAbstractSaveModelParamsCore.builder()
                .reportId(afcOperationDTO.getReportId())
                .update(Boolean.TRUE.equals(afcOperationDTO.getUpdate()))
                .paramsList(params)
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        if (update) {
            // Removal comes before insertion so that an update replaces the stored set rather than
            // adding to it. The two steps are separate calls, so a failed insert leaves the old
            // documents already removed.
            reportMongoDBMapper.remove(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("")).build());
        }
        if (CollectionUtils.isNotEmpty(paramsList)) {
            // This inserts rather than upserts. An empty list skips the call, so an update with no
            // parameters just clears the stored ones.
            reportMongoDBMapper.batchSave(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                    .reportMongoPOList(Lists.newArrayList(paramsList)).build());
        }
        vo.setResult(true);
        return vo;
    }
}
