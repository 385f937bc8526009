/*
 * Builds report information from MongoDB, and for each report it also merges in the report's
 * parameter list. cover turns an AFCOperationDTO into a new configured instance, and execute then
 * loads documents matching uniqueId and reportCode through the template chosen by the inherited
 * oper and modular fields. coverMap flattens each document into a map with translated keys, then
 * calls the "getReportParamsModel" core to attach "reportModelParams". When reportCode is set, it
 * replaces those parameters with full definitions from the "getReportParams" core, flagged with
 * isUse and order. The action "queryAll" returns one map per document; any other action merges
 * every document into one map.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import lombok.val;
import org.apache.commons.collections4.MapUtils;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 中心化报表扩展类,报表信息信息&参数信息查询需要合并数据
 */
@Service("getModelInfo")
@Data
@SuperBuilder
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractQueryReportInfoCore extends ReportAbstractCore {

	/**
	 * Comes from the operation id; cover sets it to 0 when that id is empty.
	 */
	private long uniqueId;
	private String reportCode;
	/**
	 * Only the exact value "queryAll" selects the list result in execute.
	 */
	private String action;
	/**
	 * Filled by cover from the "bussinessKey" entry of the operation value map, defaulting to an
	 * empty string.
	 */
	private String bussinessKey;

	private static final String REPORT_BUSSINESSKEY = "bussinessKey";

	@Override
	public  ReportMongoPO getMongoPO() {
		// The document filter carries only uniqueId and reportCode; how they are matched is set by
		// the template's query.
		ReportMongoReportPO reportPO = ReportMongoReportPO.builder().uniqueId(uniqueId).reportCode(reportCode).build();
		return reportPO;
	}

	/**
	 * Returns a fresh instance instead of changing this one. An id of "" gives uniqueId 0 and "42"
	 * gives 42. A non-numeric id makes Long.valueOf throw, and getAuthoredUser must not be null
	 * because its tenant id is read.
	 */
	@Override
	public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
		val afcMap = afcOperationDTO.getOperValueMap();
		return ReportAbstractQueryReportInfoCore.builder()
				.uniqueId(StringUtils.isEmpty(afcOperationDTO.getId()) ? 0 : Long.valueOf(afcOperationDTO.getId()))
				.bussinessKey(MapUtils.getString(afcMap, REPORT_BUSSINESSKEY, ""))
				.authoredUser(afcOperationDTO.getAuthoredUser())
				.createUser(afcOperationDTO.getAuthoredUser().getTenantId())
				.reportCode(afcOperationDTO.getReportCode())
				.action(afcOperationDTO.getAction())
				.modular(afcOperationDTO.getModular()).build();
	}

	@Override
	public ReportDataReturnVO execute(){
		ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
		ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
				.reportMongoPO(getMongoPO())
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.query(reportMongoDBTemplate.getQuery(""))
				.build();
		List<ReportMongoPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
		ReportDataReturnVO vo ;
		// A null or any other action, including "query", falls through to the single merged map.
		if (StringUtils.pathEquals("queryAll",action)){
			vo =coverReportListMongoPO(reportMongoPOList);
		}else {
			vo =coverReportMongoPO(reportMongoPOList);
		}
		return vo;
	}

	/**
	 * Because putAll is used, a later document overwrites keys shared with an earlier one,
	 * "reportModelParams" included; an empty list yields an empty map.
	 */
	private ReportDataReturnVO coverReportMongoPO(List<ReportMongoPO> reportMongoPOList) {
		ReportDataReturnSingleVO vo = new ReportDataReturnSingleVO();
		Map<String,Object> reportMap = Maps.newHashMap();
		reportMongoPOList.forEach(reportMongoPO -> {
			reportMap.putAll(coverMap(reportMongoPO));
		});
		vo.setFields(reportMap);
		return vo;
	}

	private ReportDataReturnQueryParamsVO coverReportListMongoPO(List<ReportMongoPO> reportMongoPOList) {
		ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
		List<Map<String,Object>> reportList = Lists.newArrayList();
		reportMongoPOList.forEach(reportMongoPO -> {
			reportList.add(coverMap(reportMongoPO));
		});
		vo.setFields(reportList);
		return vo;
	}

	private  Map<String,Object> coverMap(ReportMongoPO reportMongoPO) {
		Map<String,Object> reportMap = Maps.newHashMap();
		BeanMap beanMap  =  BeanMap.create(reportMongoPO);
		beanMap.forEach((key,value) -> {
			// A bean property may be renamed for output, and if its translated name maps to a
			// different property, that property's value is used instead of the original one.
			key = ReportGlobalConstant.getTransKey(key.toString());
			String valueKey = ReportGlobalConstant.getTransValue(key.toString());
			if (! StringUtils.pathEquals(valueKey,key.toString())){
				value =beanMap.get(valueKey);
			}
			reportMap.put(key.toString(),value);
		});
		//此处查询参数也要合并
		AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
				.modular("getReportParamsModel")
				.reportId(reportMongoPO.getUniqueId()).build() ;
		// The cast relies on the "getReportParamsModel" core always returning a
		// ReportDataReturnQueryParamsVO.
		ReportAbstractCore core = super.getReportCore("getReportParamsModel","",afcOperationDTO);
		ReportDataReturnQueryParamsVO paramsVo = (ReportDataReturnQueryParamsVO) core.execute();
		reportMap.put("reportModelParams",paramsVo.getFields());

		// With a reportCode, the raw parameter rows are replaced by full parameter definitions
		// that are marked as in use.
		if (StringUtils.hasText(reportCode)){
			List<Map<String,Object>> reportParamsList = paramsVo.getFields().stream()
					.filter(paramsMap -> MapUtils.getBoolean(paramsMap,"isUse",false))
					.collect(Collectors.toList());

			Map<String,Object> userParamsMap = Maps.newHashMap();
			List<String> bussinessKeyList = Lists.newArrayList();
			// Rows without isUse true are dropped. For a repeated key the last order wins, and a
			// missing order is stored as -1.
			reportParamsList.forEach(useParams -> {
				bussinessKeyList.add(MapUtils.getString(useParams,REPORT_BUSSINESSKEY));

				userParamsMap.put(MapUtils.getString(useParams, REPORT_BUSSINESSKEY,""),
						MapUtils.getIntValue(useParams,"order",-1));
			});

			List<Map<String,Object>> modelParamsList = Lists.newArrayList();
			// If no row is in use, no second query runs and "reportModelParams" becomes an empty
			// list.
			if (MapUtils.isNotEmpty(userParamsMap)){
				AFCOperationDTO paramsCoreDTO = AFCOperationDTO.builder()
						.modular("getReportParams")
						.bussinessKeyList(bussinessKeyList)
						.authoredUser(authoredUser)
						.build();
				ReportAbstractCore paramsCore = super.getReportCore("getReportParams","",paramsCoreDTO);
				ReportDataReturnQueryParamsVO paramsInfoVO = (ReportDataReturnQueryParamsVO) paramsCore.execute();
				paramsInfoVO.getFields().stream().forEach(paramsInfoMap->{
					String busineesKey =MapUtils.getString(paramsInfoMap,REPORT_BUSSINESSKEY,"");
					// For example, userParamsMap {"dept": 2, "area": -1} marks both definitions
					// isUse, sets order 2 on "dept" and leaves the existing order of "area"
					// unchanged.
					if (userParamsMap.containsKey(busineesKey)){
						paramsInfoMap.put("isUse",true);
						int order = MapUtils.getInteger(userParamsMap,busineesKey);
						if (order != -1){
							//设置order
							paramsInfoMap.put("order",order);
						}
					}
				});
				modelParamsList=paramsInfoVO.getFields();
			}
			reportMap.put("reportModelParams",modelParamsList);
		}

		return reportMap;
	}

}
