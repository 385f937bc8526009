/*
 * Lists report parameter definitions. cover copies applyCode from operValueMap plus the business
 * keys and action from the request. execute first resolves whether the user's tenant is a system
 * tenant, then runs the template's query for the action and returns every matching parameter as a
 * map.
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
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;

/**
 * 查询报表参数定义
 */
@Service("getReportParams")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractQueryParamsCore extends ReportAbstractCore {
    private List<String> bussinessKeyList;
    /**
     * Holds the business key as text; whatever object the request carries is converted with
     * toString.
     */
    private String bussinesskey;
    private String action;
    /**
     * Lombok names this boolean's setter setSys, which is what execute calls.
     */
    private boolean isSys;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoParamsPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        return ReportAbstractQueryParamsCore.builder()
                .applyCode(MapUtils.getString(afcMap, "applyCode"))
                .bussinessKeyList(afcOperationDTO.getBussinessKeyList())
                .bussinesskey(afcOperationDTO.getBussinessKey() == null ? null : afcOperationDTO.getBussinessKey().toString())
                .action(afcOperationDTO.getAction())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        // Without an authored user, isSys keeps its default false and no cache or config lookup
        // happens.
        if (authoredUser != null) {
            this.setSys(super.isTenantRole(authoredUser.getTenantId()));
        }
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        // getMongoPO() makes results map to ReportMongoParamsPO. The mapper's raw List is assigned
        // to a typed list.
        List<ReportMongoParamsPO> paramsList = reportMongoDBMapper.getCollection(ReportMongoDBOPerationDTO.builder().reportMongoPO(getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName()).query(reportMongoDBTemplate.getQuery(action)).build());
        // Each PO goes through a JSON round trip to become a plain map. No match yields an empty
        // list with result true.
        vo.setFields(paramsList.stream().map(po -> (Map<String, Object>) JsonUtils.jsonToObject(JsonUtils.objectToString(po), Map.class))
                .collect(Collectors.toList()));
        vo.setResult(true);
        return vo;
    }
}
