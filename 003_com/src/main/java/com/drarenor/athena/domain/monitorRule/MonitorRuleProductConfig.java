/*
 * Holds one product's monitor rule configuration, stored as documents in the MongoDB collection
 * "monitorRuleProductConfig" and extending the shared MonitorRuleConfig fields. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString over the fields declared here. The
 * business code joins the inherited monitor rule id with this product name.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.kg.monitorRule.BkInfo2;
import com.drarenor.athena.domain.monitorRule.product.ActionParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.DefaultParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.EntityMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.product.FieldMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.secondCalculate.QueryStepDTO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.ObserveDO;
import com.drarenor.athena.domain.monitorRule.tenant.StaticParamsDO;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "monitorRuleProductConfig")
public class MonitorRuleProductConfig extends MonitorRuleConfig {
	/**
	 * Second half of the key built by entityBizCode, so changing it changes the business code of
	 * the stored entity.
	 */
	private String productName;
	private EntityMappingConfigDO entityMapping;
	private List<FieldMappingConfigDO> fieldMappings;
	private List<ActionParamConfigDO> actionParams;
	//保底查询参数
	private List<DefaultParamConfigDO> defaultParams;
	private DynamicConditionConfigDO dynamicCondition;
	//动态参数
	private List<DynamicParamsDO> dynamicParams;

	private List<StaticParamsDO> staticParams;
	//是否返回主键
	private Boolean isPollingIds;

	private String eocLevel;
	private String procedure_name;
	private List<ProcedureParam> procedure_input;
	private Boolean is_deduplication;
	private BkInfo2 bk_info;
	private String script;
	private Integer dbTag;
	private Integer executePageSize;
	private String table_name;
	private String change_type;
	private String eoc_company_id;
	private String eoc_site_id;
	private List<ChangeFieldsDTO> change_fields;

	/**
	 * Reuses the tenant-side condition and parameter types, as lists, for filtering.
	 */
	private List<DynamicConditionConfigDO> filter_condition;
	private List<DynamicParamsDO> filter_params;
	private Boolean is_need_eoc;
	private String eoc_company_key;
	private String eoc_site_key;
	private String start_time;

	private String valid;
	private List<ObserveDO> observe;
	private String dbName;

	/**
	 * 定义拉取数据的具体参数.
	 */
	private Map<String, List<PullingParamDTO>> actionParamDefine;

	/**
	 * recast定义.
	 */
	private Map<String, List<QueryStepDTO>> recast;
	/**
	 * 实体业务标识，由monitorRuleId 和 productName组成
	 */
	@Override
	public String entityBizCode(){
		// Plain string concatenation with no separator: rule id "r1" and product "erp" give
		// "r1erp", and a null product name gives "r1null".
		return this.getMonitorRuleId()+this.getProductName();
	}
}
