/*
 * Deletes report parameter documents in two steps. cover builds a new core with ids taken from
 * operValueMap "id" and keys from delValue. execute then removes by each list that is non-empty.
 * The collection and queries come from the template for oper and modular, and getQuery receives
 * only the mode "uniqueId" or "uniqueKey".
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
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
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;

/**
 * 删除报表参数
 */
@Service("par_deleteReportParams")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractDeleteParamsCore extends ReportAbstractCore {
    private List<Long> uniqueIdList;
    private List<String> uniqueKeyList;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoParamsPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        List<Long> idList = Lists.newArrayList();
        Object idObj = MapUtils.getObject(afcMap, "id");
        // A list under "id" is used as is. Any other non-null value becomes a one-element list
        // through MapUtils.getLong, and a missing "id" leaves the list empty.
        if (idObj instanceof List) {
            idList = (List<Long>) idObj;
        } else if (idObj != null) {
            idList.add(MapUtils.getLong(afcMap, "id"));
        }
        return ReportAbstractDeleteParamsCore.builder()
                .uniqueIdList(idList)
                .uniqueKeyList(CollectionUtils.isNotEmpty(afcOperationDTO.getDelValue()) ? afcOperationDTO.getDelValue() : Lists.newArrayList())
                .isSyn(afcOperationDTO.isSyn())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        try {
            // When both lists are empty, no removal runs and the result is still true.
            if (CollectionUtils.isNotEmpty(uniqueIdList)) {
                reportMongoDBMapper.remove(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                        .query(reportMongoDBTemplate.getQuery("uniqueId")).build());
            }
            // This runs after the id removal with no transaction around the two steps, so an error
            // here keeps the documents already removed by id.
            if (CollectionUtils.isNotEmpty(uniqueKeyList)) {
                reportMongoDBMapper.remove(ReportMongoDBOPerationDTO.builder().collectionName(reportMongoDBTemplate.getCollectionName())
                        .query(reportMongoDBTemplate.getQuery("uniqueKey")).build());
            }
            vo.setResult(true);
        } catch (Exception e) {
            // Errors become result false plus the exception message; the caller receives no
            // exception.
            vo.setResult(false);
            vo.setMessage(e.getMessage());
        }
        return vo;
    }
}
