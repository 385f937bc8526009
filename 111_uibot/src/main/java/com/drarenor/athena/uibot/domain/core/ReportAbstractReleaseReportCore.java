/*
 * Sets the release status of report models. cover gathers the target ids, a status and the
 * updating tenant from the request. execute applies the template's update to every document its
 * query matches. An empty id list stops execute before any database call.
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
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;

/**
 * 更新报表模板的发布状态
 */
@Service("reportModel_releaseReportModel")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractReleaseReportCore extends ReportAbstractCore {
    private List<Long> uniqueIdList;
    private String status;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoReportPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        List<Long> idList = Lists.newArrayList();
        // "id" accepts a list or one value; one value is converted by MapUtils.getLong into a
        // single-element list.
        Object idObj = MapUtils.getObject(afcMap, "id");
        if (idObj instanceof List) {
            idList = (List<Long>) idObj;
        } else if (idObj != null) {
            idList.add(MapUtils.getLong(afcMap, "id"));
        }
        return ReportAbstractReleaseReportCore.builder()
                .uniqueIdList(idList)
                .status(MapUtils.getString(afcMap, "status", "3"))
                .updateUser(afcOperationDTO.getAuthoredUser() == null ? null : afcOperationDTO.getAuthoredUser().getTenantId())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        if (CollectionUtils.isEmpty(uniqueIdList)) {
            // An empty id list is reported as failure, whereas the delete cores report success in
            // that case.
            vo.setResult(false);
            return vo;
        }
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        // updateMulti changes every document the query matches, not just the first.
        reportMongoDBMapper.update(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery("")).update(reportMongoDBTemplate.getUpdate()).build());
        vo.setResult(true);
        return vo;
    }
}
