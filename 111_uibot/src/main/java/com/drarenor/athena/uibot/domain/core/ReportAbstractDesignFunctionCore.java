/*
 * Queries the formula function records for a template or report form and groups them by function
 * type for display. cover turns an AFCOperationDTO into a new instance holding the id, category,
 * user and modular. For category "report", execute first resolves the form through the
 * openReportQueryModel core and replaces id with the form's report code. It then fetches the model
 * info through the getModelInfo and getReportParams cores and stores the model's applyCode on the
 * inherited field. Finally it queries the collection named by the report template and builds one
 * map per function type, ordered by SORT_FUNCTION_CODE.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportInfoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @description 底层公式操作的实现
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Service("reportDesignFunction")
public class ReportAbstractDesignFunctionCore extends ReportAbstractCore {
    private String id;
    private String excelId;
    private String category;
    private boolean isSys;
    private static final String GET_MODEL_INFO = "getModelInfo";
    private static final String FUNCTION_TYPE_CODE = "functionTypeCode";
    /**
     * Display order of the function type groups: code "3" comes first and "99" last; a code not in
     * this list gets index -1 from indexOf and so sorts ahead of every listed one.
     */
    private static final List<String> SORT_FUNCTION_CODE = Lists.newArrayList("3", "2", "1", "99");

    /**
     * Empty function PO that execute passes as reportMongoPO in the collection query DTO.
     */
    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoFunctionPO.builder().build();
    }

    /**
     * Builds a new instance instead of changing this one; id is the DTO id as a string, excelId is
     * read from the "excelId" key of the operation value map, and createUser is the authoring
     * user's user id.
     */
    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        return ReportAbstractDesignFunctionCore.builder()
                .id(String.valueOf(afcOperationDTO.getId()))
                .excelId(MapUtils.getString(afcMap, "excelId"))
                .category(afcOperationDTO.getCategory())
                .createUser(afcOperationDTO.getAuthoredUser().getUserId())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .modular(afcOperationDTO.getModular())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        // The tenant-role check runs before any lookup, and its result is stored through the
        // Lombok setter generated for isSys.
        setSys(super.isTenantRole(getAuthoredUser().getTenantId()));
        //判断取何表资料
        ReportMongoReportResultPO excelPO = new ReportMongoReportResultPO();
        // 表单操作
        if (StringUtils.equals("report", this.category)) {
            // 取得表单对应模板id
            excelPO = getExcelInfo();
            // getExcelInfo has to run first because it reads id as the form id; after this line id
            // holds the form's report code instead.
            if (excelPO != null) {
                this.id = excelPO.getReportCode();
            }
        }
        //执行对应各种模板类型资料拿取
        ReportMongoReportInfoPO reportMongoReportInfoPO = getModelInfo(excelPO);
        // If there is no model info, the caller gets an empty query-params VO rather than a
        // function list.
        if (reportMongoReportInfoPO == null) {
            return new ReportDataReturnQueryParamsVO();
        }
        // The model's applyCode is kept on the inherited field before the report template and its
        // query are built.
        applyCode = reportMongoReportInfoPO.getApplyCode();
        //公式功能查询列表
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(""))
                .build();
        //根据条件查询列表
        List<ReportMongoFunctionPO> reportMongoPOList = (List<ReportMongoFunctionPO>) this.reportMongoDBMapper.getCollection(dbDTO);
        //封装对象
        ReportDataReturnVO vo = coverReportMongoPO(reportMongoPOList);
        return vo;
    }

    /**
     * Each group becomes a map with functionTypeCode, functionTypeName and a function list of id,
     * functionCode, params fixed to "none", applyCode and remark. The name is looked up from
     * ReportGlobalConstant's function type list and is null for a code not found there.
     * Collectors.toMap throws IllegalStateException if that list repeats a code. groupingBy throws
     * NullPointerException for a record whose functionTypecode is null.
     */
    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoFunctionPO> reportMongoPOList) {
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        List<Map<String, Object>> results = Lists.newArrayList();
        //取得分类的名称信息
        Map<String, Object> functionTypeNameMap = ReportGlobalConstant.getFunctionTypeList().stream()
                .collect(Collectors.toMap(type -> MapUtils.getString(type, "functionTypecode"), type -> MapUtils.getString(type, "functionTypename")));
        Map<String, List<ReportMongoFunctionPO>> groupMap = reportMongoPOList.stream()
                .collect(Collectors.groupingBy(ReportMongoFunctionPO::getFunctionTypecode));
        groupMap.forEach((k, v) -> {
            Map<String, Object> reportMap = Maps.newHashMap();
            List<Map<String, Object>> reportFunctionList = Lists.newArrayList();
            // groupingBy never yields an empty list, so each group is sorted in place by ascending
            // order and labelled from its first element, which carries the group's type code.
            if (v instanceof List && CollectionUtils.isNotEmpty(v)) {
                //排序
                Collections.sort(v, (o1, o2) -> {
                    //升序
                    int order1 = o1.getOrder();
                    int order2 = o2.getOrder();
                    return Integer.compare(order1, order2);
                });
                reportMap.put(FUNCTION_TYPE_CODE, v.get(0).getFunctionTypecode());
                reportMap.put("functionTypeName", functionTypeNameMap.get(v.get(0).getFunctionTypecode()));
                v.forEach(functionPo -> {
                    Map<String, Object> functionMap = Maps.newHashMap();
                    functionMap.put("id", functionPo.getUniqueId());
                    functionMap.put("functionCode", functionPo.getFunctionCode());
                    functionMap.put("params", "none");
                    functionMap.put("applyCode", functionPo.getApplyCode());
                    functionMap.put("remark", functionPo.getRemark());
                    reportFunctionList.add(functionMap);
                });
            }
            // The function list is attached to every group map; only maps that carry
            // functionTypeCode pass the filter below.
            reportMap.put("function", reportFunctionList);
            results.add(reportMap);
        });
        //排序
        List<Map<String, Object>> sortResults = results.parallelStream()
                .filter(o -> o.containsKey(FUNCTION_TYPE_CODE))
                .sorted(Comparator.comparing(o -> new BigDecimal(SORT_FUNCTION_CODE.indexOf(MapUtils.getString(o, FUNCTION_TYPE_CODE)))))
                .collect(Collectors.toList());
        // Example: groups with codes "1", "3" and "7" get indices 2, 0 and -1, so the fields come
        // out as "7", "3", "1"; collecting the sorted parallel stream keeps this order.
        vo.setFields(sortResults);
        return vo;
    }

    /**
     * 取得单据模板的资料
     */
    private ReportMongoReportInfoPO getModelInfo(ReportMongoReportResultPO excelPO) {
        // Returns null only when excelPO is null. Otherwise it returns an info PO holding
        // applyCode (when the model map is non-empty) and the resolved in-use parameters, which
        // may be an empty list.
        ReportMongoReportInfoPO reportMongoReportInfoPO = new ReportMongoReportInfoPO();
        if (excelPO == null) {
            return null;
        }
        // A template is looked up by id and a report by the business key of its form record; any
        // other category sends a DTO with neither set.
        AFCOperationDTO afcOperationDTO = new AFCOperationDTO();
        // 模板
        if (StringUtils.equals("template", this.category)) {
            afcOperationDTO = AFCOperationDTO.builder()
                    .id(id)
                    .modular(GET_MODEL_INFO)
                    .authoredUser(this.getAuthoredUser())
                    .build();
        }
        // 表单
        if (StringUtils.equals("report", this.category)) {
            afcOperationDTO = AFCOperationDTO.builder()
                    .bussinessKey(excelPO.getReportBusinessKey())
                    .modular(GET_MODEL_INFO)
                    .authoredUser(this.getAuthoredUser())
                    .build();
        }
        ReportAbstractCore core = super.getReportCore(GET_MODEL_INFO, "", afcOperationDTO);
        // The getModelInfo core's result is cast to a single-record VO whose fields map supplies
        // applyCode and reportModelParams.
        ReportDataReturnSingleVO vo = (ReportDataReturnSingleVO) core.execute();
        Map<String, Object> reportMap = vo.getFields();
        if (MapUtils.isNotEmpty(reportMap)) {
            reportMongoReportInfoPO.setApplyCode(MapUtils.getString(reportMap, "applyCode"));
        }
        //取得use_params
        List<Map<String, Object>> reportModelParamsPOList = Lists.newArrayList();
        List<Map<String, Object>> params = (List<Map<String, Object>>) MapUtils.getObject(reportMap, "reportModelParams");
        List<String> paramsKey = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(params)) {
            params.forEach(modelParams -> {
                // Only parameters flagged isUse contribute their bussinessKey.
                boolean isUse = MapUtils.getBoolean(modelParams, "isUse");
                if (isUse) {
                    paramsKey.add(MapUtils.getString(modelParams, "bussinessKey"));
                }
            });
        }
        // The getReportParams core is called once with all in-use keys, and only when there is at
        // least one.
        if (CollectionUtils.isNotEmpty(paramsKey)) {
            AFCOperationDTO coreParamsDTO = AFCOperationDTO.builder()
                    .bussinessKeyList(paramsKey)
                    .modular("getReportParams")
                    .authoredUser(this.getAuthoredUser())
                    .build();
            ReportAbstractCore coreParams = super.getReportCore("getReportParams", "", coreParamsDTO);
            ReportDataReturnQueryParamsVO paramsVO = (ReportDataReturnQueryParamsVO) coreParams.execute();
            reportModelParamsPOList.addAll(paramsVO.getFields());
        }
        reportMongoReportInfoPO.setReportModelParams(reportModelParamsPOList);
        return reportMongoReportInfoPO;
    }

    /**
     * 根据表单id 查表单资料
     */
    private ReportMongoReportResultPO getExcelInfo() {
        // Falls back to an empty result PO when the openReportQueryModel core returns no rows, so
        // execute receives an object in that case.
        ReportMongoReportResultPO reportMongoReportInfoPO = new ReportMongoReportResultPO();
        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .id(id)
                .modular("openReportQueryModel")
                .authoredUser(this.getAuthoredUser())
                .build();
        ReportAbstractCore core = super.getReportCore("openReportQueryModel", "", afcOperationDTO);
        ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO) core.execute();
        if (CollectionUtils.isNotEmpty(vo.getFields())) {
            // Only the first row is used; it is converted to ReportMongoReportResultPO by
            // serializing it to JSON and reading it back.
            reportMongoReportInfoPO = JsonUtils.jsonToObject(JsonUtils.objectToString(vo.getFields().get(0)), ReportMongoReportResultPO.class);
        }
        return reportMongoReportInfoPO;
    }
}
