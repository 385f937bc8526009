/*
 * Loads the parameter rows stored for one report and returns them as a list of maps. cover copies
 * reportId and modular from the operation, and execute queries with the template's "queryInfo"
 * query plus its aggregation. Each document is then flattened through a BeanMap with the same key
 * translation the report info core uses.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 中心化报表扩展类，查询参数信息
 */
@Service("getReportParamsModel")
@Data
@SuperBuilder
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractQueryReportParamsCore extends ReportAbstractCore {

	/**
	 * The only filter value; it is set from the reportId of the operation.
	 */
	private Long reportId;

	@Override
	public  ReportMongoPO getMongoPO() {
		ReportModelParamsPO reportPO = ReportModelParamsPO.builder().reportId(reportId).build();
		return reportPO;
	}

	@Override
	public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
		return ReportAbstractQueryReportParamsCore.builder()
				.reportId(afcOperationDTO.getReportId())
				.modular(afcOperationDTO.getModular()).build();
	}

	@Override
	public ReportDataReturnVO execute(){
		// oper and modular are inherited, and they pick the template that supplies the collection,
		// query and aggregation.
		ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
		ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
				.reportMongoPO(getMongoPO())
				.collectionName(reportMongoDBTemplate.getCollectionName())
				.query(reportMongoDBTemplate.getQuery("queryInfo"))
				.aAggregation(reportMongoDBTemplate.getAggregation())
				.build();
		List<ReportMongoPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
		// The result is always a ReportDataReturnQueryParamsVO, which callers cast it to.
		ReportDataReturnVO vo =coverReportMongoPO(reportMongoPOList);
		return vo;
	}

	/**
	 * Each document becomes its own map, so the output keeps the order and count of the query
	 * results; an empty result gives an empty list.
	 */
	private ReportDataReturnVO coverReportMongoPO(List<ReportMongoPO> reportMongoPOList) {
		ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
		List<Map<String,Object>> results = Lists.newArrayList();
		reportMongoPOList.forEach(reportMongoPO -> {
			Map<String,Object> reportMap = Maps.newHashMap();
			BeanMap beanMap  =  BeanMap.create(reportMongoPO);
			beanMap.forEach((key,value) -> {
				// A key is renamed through getTransKey. If getTransValue names a different
				// property, that property's value replaces the original one under the new key.
				key = ReportGlobalConstant.getTransKey(key.toString());
				String valueKey = ReportGlobalConstant.getTransValue(key.toString());
				if (! StringUtils.pathEquals(valueKey,key.toString())){
					value =beanMap.get(valueKey);
				}
				reportMap.put(key.toString(),value);
			});
			results.add(reportMap);
		});
		vo.setFields(results);
		return vo;
	}
}
