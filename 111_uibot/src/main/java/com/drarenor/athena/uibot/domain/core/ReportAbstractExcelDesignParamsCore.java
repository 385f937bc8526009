/*
 * Builds the dynamic parameter form for one report design. cover records the caller's tenant,
 * user, modular and numeric id. execute reads report results from the template's collection, then,
 * for each parameter listed on the first result, fetches its configuration from
 * report_params_config and its display order from report_model_params through the report_model
 * record. Configured parameters become ReportDesignParamsPO entries that are sorted by order and
 * passed to reportDesignParamsService.getDynamicForm. One template instance serves every lookup,
 * so its PO is reset before each getQuery call, and the queries depend on that order.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service("excelDesignParams")
@SuperBuilder
@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ReportAbstractExcelDesignParamsCore extends ReportAbstractCore {

    /**
     * Parsed from the operation id in cover, where a non-numeric id makes Long.valueOf throw
     * NumberFormatException.
     */
    private Long uniqueId;
    /**
     * Recomputed at the start of every execute from isTenantRole for the authored user's tenant
     * id.
     */
    private boolean isSys;

    @Override
    public ReportMongoPO getMongoPO() {
        // A new empty result PO on each call, used to tell the mapper the row type.
        return ReportMongoReportResultPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        return ReportAbstractExcelDesignParamsCore
                .builder()
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .uniqueId(Long.valueOf(afcOperationDTO.getId()))
                .modular(afcOperationDTO.getModular())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnPageVO vo = new ReportDataReturnPageVO();
        this.setSys(super.isTenantRole(this.authoredUser.getTenantId()));
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(this.oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName()).query(reportMongoDBTemplate.getQuery("modelParams")).build();
        List<ReportMongoReportResultPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
        List<ReportDesignParamsPO> paramsList = Lists.newArrayList();
        // Only the first result row is used; parameters on any further rows are ignored.
        if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
            List<ReportModelParamsPO> params = reportMongoPOList.get(0).getParams();
            if (CollectionUtils.isNotEmpty(params)) {
                params.forEach(reportMongoPO -> {
                    // The shared template's PO is replaced with one carrying only this parameter's
                    // business key before the "params" query is built; getOrderPO then overwrites
                    // it again.
                    reportMongoDBTemplate.setReportMongoPO(ReportMongoParamsPO.builder().bussinessKey(reportMongoPO.getBussinessKey()).build());
                    ReportMongoDBOPerationDTO paramsDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(ReportMongoParamsPO.builder().build()).collectionName("report_params_config")
                            .query(reportMongoDBTemplate.getQuery("params")).build();
                    ReportMongoParamsPO paramsPO = reportMongoDBMapper.get(paramsDTO);
                    // The order lookup runs for every parameter, even when no configuration row
                    // was found.
                    ReportMongoParamsPO orderPO = this.getOrderPO(reportMongoDBTemplate, reportMongoPOList.get(0), reportMongoPO);
                    if (paramsPO != null) {
                        // order falls back to 0 when no order row exists or its order is null; a
                        // missing report_model gives the stub order 999 instead, which places that
                        // parameter after lower explicit orders.
                        ReportDesignParamsPO excelParamsPO = ReportDesignParamsPO
                                .builder()
                                .paramsCode(paramsPO.getParamsCode())
                                .paramsName(paramsPO.getParamsName())
                                .showTypeCode(paramsPO.getShowTypeCode())
                                .showTypeName(paramsPO.getShowTypeName())
                                .defaultValue(reportMongoPO.getDefaultValue())
                                .paramsAttr(paramsPO.getParamsAttr())
                                .paramsApi(paramsPO.getParamsApi())
                                .order((orderPO != null && orderPO.getOrder() != null) ? orderPO.getOrder().intValue() : 0)
                                .build();
                        paramsList.add(excelParamsPO);
                    }
                });
            }
        }
        // The sort is stable, so parameters with equal order keep their params-list order: orders
        // 2, 0, 0 become 0, 0, 2, with the two zeros in their original sequence.
        Collections.sort(paramsList, Comparator.comparingInt(ReportDesignParamsPO::getOrder));
        vo.setDynamicForm(reportDesignParamsService.getDynamicForm(paramsList, modular, authoredUser, null));
        return vo;
    }

    /**
     * Two-step lookup: finds the report_model record whose uniqueKey equals the result's
     * reportBusinessKey, then the report_model_params row matching that model's uniqueId and the
     * parameter's business key; the mapper may return null for the second step.
     */
    private ReportMongoParamsPO getOrderPO(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoReportResultPO reportResultPO, ReportModelParamsPO reportModelParamsPO) {
        reportMongoDBTemplate.setReportMongoPO(ReportMongoReportPO.builder().uniqueKey(reportResultPO.getReportBusinessKey()).build());
        ReportMongoDBOPerationDTO modelDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(ReportMongoReportPO.builder().build())
                .collectionName("report_model").query(reportMongoDBTemplate.getQuery("getModel")).build();
        ReportMongoReportPO reportPO = reportMongoDBMapper.get(modelDTO);
        // Without a model there is no uniqueId to search by, so a stub with order 999 is returned
        // instead of querying.
        if (reportPO == null) return ReportMongoParamsPO.builder().order(999).build();
        reportMongoDBTemplate.setReportMongoPO(ReportMongoParamsPO.builder().uniqueId(reportPO.getUniqueId()).bussinessKey(reportModelParamsPO.getBussinessKey()).build());
        ReportMongoDBOPerationDTO orderDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(ReportMongoParamsPO.builder().build())
                .collectionName("report_model_params").query(reportMongoDBTemplate.getQuery("orderParams")).build();
        return reportMongoDBMapper.get(orderDTO);
    }
}
