/*
 * Loads a tenant's report models from a Mongo collection and returns them with their parameter
 * lists merged into each report. cover turns an operation DTO into a new instance holding the
 * request state, and execute then uses it. execute first appends descendant directory ids to
 * nodeIdList, then queries the collection and hands the results to coverReportMongoPO.
 * coverReportMongoPO fetches the available parameter definitions once, fetches each report's own
 * parameters, reconciles the two in completionParams and orders them with sortParams. Parameters,
 * model parameters and directory trees are each fetched by running another core obtained through
 * getReportCore.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service, but cover builds a fresh instance per operation, so the fields
 * below describe one request.
 */
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Service("queryExcelModel")
public class ReportAbstractQueryReportCore extends ReportAbstractCore{

    //是否为关联报表
    private boolean isSys;
    //根据目录id查询的目录id及其子目录
    private List<String> nodeIdList;
    //目录id
    private String nodeId;
    //处理逻辑
    private String action;
    /**
     * Non-null only when modular is "editModelData", where it is the DTO id parsed as a Long.
     */
    private Long uniqueId;

    /**
     * Read with a default of -1 when the available parameters are copied, but with a default of 0
     * when sorting.
     */
    private static final String REPORT_ORDER = "order";

    @Override
    public ReportMongoPO getMongoPO() {
    	// Only createUser is filled in; cover sets it to the authored user's tenant id.
    	return ReportMongoReportPO.builder()
				.createUser(createUser)
				.build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {

    	Long modeId = null;
    	if(StringUtils.equals("editModelData", afcOperationDTO.getModular())){
    		// Throws NumberFormatException if the id is not numeric, but only in this mode; the
    		// same id is also stored as nodeId.
    		modeId = Long.valueOf(afcOperationDTO.getId());
    	}
    	
        return ReportAbstractQueryReportCore.builder()
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .nodeId(afcOperationDTO.getId())
                .uniqueId(modeId)
                .nodeIdList(CollectionUtils.isNotEmpty(afcOperationDTO.getNodeIdList())?afcOperationDTO.getNodeIdList() : Lists.newArrayList())
                .action(afcOperationDTO.getAction())
                .modular(afcOperationDTO.getModular())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(this.oper,this.modular);

        // 对于分类的处理
        getClassifyInfo();
        
        // The query is obtained after getClassifyInfo has run, so nodeIdList already holds the
        // appended ids.
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(""))
                .build();

        List<ReportMongoPO> reportMongoPOList = (List<ReportMongoPO>) reportMongoDBMapper.getCollection(dbDTO);
        ReportDataReturnVO vo = this.coverReportMongoPO(reportMongoPOList);
        return vo;
    }

    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoPO> reportMongoPOList){

        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();

        List<Map<String, Object>> results = Lists.newArrayList();

        // "checkModelClassify" returns each document as a raw bean map, with no key translation or
        // parameter merging, and leaves assemblyValue unset.
        if(StringUtils.equals("checkModelClassify",this.action)){
            reportMongoPOList.forEach(reportMongoPO -> {
                results.add(BeanMap.create(reportMongoPO));
            });
            vo.setFields(results);
            return vo;
        }

        // Fetched once and reused for every report below.
        ReportDataReturnQueryParamsVO paramsConfig = this.getParamsInfo();

        List<Map<String, Object>> paramsList = Lists.newArrayList();
        // Keyed by bussinessKey, so if two definitions share a key only the later one is kept
        // here, while paramsList keeps both; the same map objects end up in per-report lists via
        // completionParams.
        Map<String, Map<String, Object>> groupParams = Maps.newHashMap();
        paramsConfig.getFields().forEach(params -> {
            Map<String, Object> paramsMap = Maps.newHashMap();
            paramsMap.put("paramsId", MapUtils.getLong(params,"id"));
            paramsMap.put("paramsName", MapUtils.getString(params,"paramsName"));
            paramsMap.put("uniqueKey", MapUtils.getString(params,"uniqueKey"));
            paramsMap.put("bussinessKey", MapUtils.getString(params,"bussinessKey"));
            paramsMap.put("applyCode", MapUtils.getString(params,"applyCode"));
            paramsMap.put("effective", MapUtils.getBoolean(params,"effective",false));
            paramsMap.put("order", MapUtils.getIntValue(params, REPORT_ORDER,-1));
            paramsMap.put("isUse", false);
            paramsMap.put("canEdit", false);
            paramsMap.put("defaultValue", "");
            paramsMap.put("frontValue", false);
            paramsMap.put("afterValue", false);
            paramsMap.put("status", MapUtils.getString(params,"status"));

            paramsList.add(paramsMap);
            groupParams.put(MapUtils.getString(params,"bussinessKey"),paramsMap);
        });

        // 填充数据表信息
        reportMongoPOList.forEach(reportMongoPO -> {
            Map<String, Object> reportMap = Maps.newHashMap();

            //处理未转换的值
            BeanMap beanMap = BeanMap.create(reportMongoPO);
            beanMap.forEach((key, value) -> {
                if(ReportGlobalConstant.FILTER_PARAMS_VALUE.contains(key)){
                    return;
                }
                // Renames the property; when the translated name maps to a different source
                // property, the value is read from that property instead.
                key = ReportGlobalConstant.getTransKey(key.toString());
                String valueKey = ReportGlobalConstant.getTransValue(key.toString());
                if(!StringUtils.equals(valueKey,key.toString())){
                    value = beanMap.get(valueKey);
                }

                reportMap.put(key.toString(), value);
            });


            // Runs one extra core per report to load that report's own parameters.
            ReportDataReturnQueryParamsVO paramsVo = this.getModelParams(reportMongoPO.getUniqueId());
            this.completionParams(groupParams, paramsVo);

            // Sorting happens after completion so that appended definitions are ordered together
            // with the report's own entries.
            sortParams(paramsVo.getFields());
            reportMap.put("reportModelParams", paramsVo.getFields());
            results.add(reportMap);
        });

        // 填充返回数据的字段内容
        vo.setFields(results);

        // 参数信息过滤 效力=生效
        List<Map<String, Object>> filterParamsList = paramsList.stream()
                .filter(param -> MapUtils.getBoolean(param, "effective", false))
                .collect(Collectors.toList());
        sortParams(filterParamsList);

        Map<String, Object> reportParamsMap = Maps.newHashMap();
        reportParamsMap.put("reportModelParams",filterParamsList);
        // The assembly map starts from the shared report value map; sysRole is true only when
        // modular is "getReportModel".
        vo.setAssemblyValue(ReportGlobalConstant.getReportValueMap());
        vo.getAssemblyValue().putAll(reportParamsMap);
        vo.getAssemblyValue().put("sysRole",StringUtils.equals("getReportModel", this.modular));
        vo.getAssemblyValue().putAll(ReportGlobalConstant.getModelCategoryMap());
        return vo;
    }

    // 根据表定义的顺序序号进行参数的整体排序
    private void sortParams(List<Map<String, Object>> paramsList) {
        // Missing order counts as 0 and Collections.sort is stable, so ties keep their current
        // order.
        Collections.sort(paramsList, Comparator.comparingInt(o -> MapUtils.getIntValue(o, REPORT_ORDER)));
    }

    // 获取报表可使用参数
    private ReportDataReturnQueryParamsVO getParamsInfo() {
        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("getReportParams")
                .authoredUser(authoredUser)
                .action("report")

                .build();
        // Delegates by modular name with an empty oper and casts the result, so the target core
        // must return a ReportDataReturnQueryParamsVO.
        ReportAbstractCore core = super.getReportCore("getReportParams", "",afcOperationDTO);
        return (ReportDataReturnQueryParamsVO) core.execute();
    }

    // 获取报表参数数据
    private ReportDataReturnQueryParamsVO getModelParams(Long reportId) {
        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("getReportParamsModel")
                .reportId(reportId)
                .build();
        ReportAbstractCore core = super.getReportCore("getReportParamsModel", "",afcOperationDTO);
        return (ReportDataReturnQueryParamsVO) core.execute();
    }

    // 对单个模型参数进行补全
    private void completionParams(Map<String, Map<String, Object>> groupParams, ReportDataReturnQueryParamsVO paramsVo) {

        //参数信息列表
        List<String> uniqueKeyList = Lists.newArrayList();
        // Collects only the report's entries whose bussinessKey matches an available definition;
        // others are dropped.
        List<Map<String, Object>> paramsList = Lists.newArrayList();
        paramsVo.getFields().forEach(paramsInfo -> {
            String bussinessKey = MapUtils.getString(paramsInfo,"bussinessKey");
            uniqueKeyList.add(bussinessKey);

            if(groupParams.containsKey(bussinessKey)){
                paramsInfo.put("paramsName", groupParams.get(bussinessKey).get("paramsName"));
                // The report's own order wins; the definition's order is used only when the entry
                // has none.
                Integer order = MapUtils.getInteger(paramsInfo, REPORT_ORDER);
                if(null == order) {
                    paramsInfo.put(REPORT_ORDER, groupParams.get(bussinessKey).get(REPORT_ORDER));
                }
                paramsList.add(paramsInfo);
            }
        });

        // 不存在的字段补充
        // 已存在的字段，状态不是已发布则移除
        List<Map<String, Object>> noPublishList = Lists.newArrayList();
        // Example: definitions A (status "3"), B (status "1") and C; report has A, B and X. The
        // loop above keeps A and B, C is appended here, and B is marked because its status is not
        // "3", so the result is A and C.
        groupParams.forEach((k,v) -> {
            if(!uniqueKeyList.contains(k)){
                paramsList.add(v);
            }else{
                String status = MapUtils.getString(v,"status");
                if(!StringUtils.equals("3",status)){
                    noPublishList.add(v);
                }
            }
        });
        // A model entry is dropped when its bussinessKey matches a collected global entry.
        paramsList.removeIf(p -> noPublishList.stream().anyMatch(n ->
                StringUtils.equals(MapUtils.getString(p, "bussinessKey"), MapUtils.getString(n, "bussinessKey"))));
        // Replaces the report's fields in place; the caller reads them back from paramsVo.
        paramsVo.setFields(paramsList);
    }

    /**
     * 分类查询处理，查询下级全部的目录id并加入目录id列表
     */
    private void getClassifyInfo(){
        // A null or empty nodeId leaves nodeIdList unchanged.
        if(StringUtils.isEmpty(this.nodeId)){
            return;
        }

        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("queryModelClassify")
                .authoredUser(authoredUser)
                .action("recursion")
                .id(this.nodeId)
                .build();
        ReportAbstractCore core = super.getReportCore("queryModelClassify", "",afcOperationDTO);
        ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO) core.execute();

        vo.getFields().forEach(fieldMap -> {
            // Each returned node_id is appended without removing duplicates.
            this.nodeIdList.add(MapUtils.getString(fieldMap,"node_id"));
        });
    }

}
