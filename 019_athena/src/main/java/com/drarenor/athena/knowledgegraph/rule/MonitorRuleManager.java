/*
 * Builds the execution settings of a monitor rule for one tenant by layering three sources: a rule
 * template read from the graph repository, a tenant config and a product config read from Mongo.
 * getMonitorRule is the main path. It reads the template (readTemplateFromNeo4j2, which calls
 * queryMonitorRule), then the tenant config, then resolves om ids through IAM and ESP (getOM,
 * isTenantV2), then loads the product config. It then fills category-specific fields, merges
 * dynamic params and dynamic conditions, and finally hands the DTO to the first matching category
 * service. queryAllMonitor and getAllTenantMonitorRule are separate listing entry points that join
 * tenant configs with rule names and rule flags. The class keeps no per-call state in fields, so
 * every entry point works only from its arguments and the injected collaborators.
 */
package com.drarenor.athena.knowledgegraph.rule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.domain.CodedEntity;
import com.drarenor.athena.kg.domain.OperationUnitV2;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.domain.monitorRule.MonitorRuleTenantConfig;
import com.drarenor.athena.domain.monitorRule.MonitorVO;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.domain.monitorRule.product.ActionParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.DefaultParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.FieldMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.product.JoinParamDO;
import com.drarenor.athena.kg.monitorRule.product.MonitorRuleProductConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionTypeEnum;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.IntoDynamicConditionDO;
import com.drarenor.athena.domain.monitorRule.tenant.MonitorRuleTenantConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.TenantDynamicConditionDO;
import com.drarenor.athena.kg.report.hz.model.sence.RuleSceneDTO;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.kmservice.utils.TranslateUtil;
import com.drarenor.athena.knowledgegraph.clients.ESPUtils;
import com.drarenor.athena.knowledgegraph.data.MongoDBManager;
import com.drarenor.athena.knowledgegraph.domain.MonitorRule;
import com.drarenor.athena.knowledgegraph.domain.VariableDefinition;
import com.drarenor.athena.knowledgegraph.product.dao.ProductTenantConfigDAO;
import com.drarenor.athena.knowledgegraph.rule.dao.MonitorRuleProductConfigDAO;
import com.drarenor.athena.knowledgegraph.rule.dao.MonitorRuleTenantConfigDAO;
import com.drarenor.athena.knowledgegraph.rule.model.ActionParamDTO;
import com.drarenor.athena.knowledgegraph.rule.model.DefaultParamDTO;
import com.drarenor.athena.knowledgegraph.rule.model.DynamicConditionDTO;
import com.drarenor.athena.knowledgegraph.rule.model.DynamicGroupConditionDTO;
import com.drarenor.athena.knowledgegraph.rule.model.Event;
import com.drarenor.athena.knowledgegraph.rule.model.Extension;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleCategoryEnum;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleDTO;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleTemplateDO;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorTypeEnum;
import com.drarenor.athena.knowledgegraph.rule.model.ReturnColumnDTO;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.impl.IamService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.model.OmMapDTO;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.LanguageUtil;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service whose fields are all injected collaborators or constants; nothing is cached
 * between calls, so each lookup goes back to the repository, Mongo or the remote services.
 */
@Service
public class MonitorRuleManager {
    private static final Logger log = LoggerFactory.getLogger(MonitorRuleManager.class);
    @Autowired
    private MonitorRuleRepository monitorRuleRepository;
    @Autowired
    private MonitorRuleProductConfigDAO monitorRuleProductConfigDAO;

    @Autowired
    private MonitorRuleTenantConfigDAO monitorRuleTenantConfigDAO;

    @Autowired
    private ProductTenantConfigDAO productTenantConfigDAO;

    @Autowired
    private ESPUtils espUtils;

    /**
     * Tenant-side Mongo template; queryAllMonitor and getAllTenantMonitorRule read
     * MonitorRuleTenantConfig documents through it rather than through dataPickService.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSys;
    @Autowired
    private KgInnerService kgInnerService;

    /**
     * Optional injection with an empty-list default, so the stream at the end of getMonitorRule
     * still works when no category service bean exists; the first bean in list order whose
     * support() accepts a category is the only one executed.
     */
    @Autowired(required = false)
    private List<AbstractMonitorRuleCategoryService> monitorRuleCategoryServices = new ArrayList<>();

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    IAMUtils iamUtils;

    @Autowired
    IamService iamService;

    /**
     * Mongo collection and field names shared by the raw-driver readers (readTenantConfig,
     * readProductConfig) and the Criteria queries; the index names are handed to
     * getCollectionWithKeys together with the key fields they cover.
     */
    private static final String TENANT_CONFIG_COLLECTION_NAME = "monitorRuleTenantConfig";
    private static final String PRODUCT_CONFIG_COLLECTION_NAME = "monitorRuleProductConfig";
    public static final String TENANT_CONFIG_INDEX_NAME = "idx_TenantConfig";
    public static final String PRODUCT_CONFIG_INDEX_NAME = "idx_ProductConfig";
    public static final String TENANT_ID_FIELD = "tenantId";
    public static final String PRODUCT_NAME_FIELD = "productName";
    public static final String MONITOR_RULE_ID_FIELD = "monitorRuleId";
    public static final String VERSION_FIELD = "version";
    public static final String STATUS_FIELD = "status";

    @Autowired
    private IAMUtils iAMUtils;

    /**
     * Older assembly path that yields a single standard_polling_rule and looks up the tenant
     * config by rule and tenant only, without an eoc map. The product config is loaded only for
     * SCAN category or ATHENA type, so for every other case productConfig stays null and the later
     * API branch falls back to empty static params.
     */
    @Deprecated
    public MonitorRuleDTO get2(String ruleId,String tenantId,String tenantVersion) throws Exception{
        MonitorRuleDTO ruleDTO = new MonitorRuleDTO();
        MonitorRuleTemplateDO templateDO = this.readTemplateFromNeo4j2(ruleId,tenantId,tenantVersion);
        MonitorRuleTenantConfig tenantConfig = monitorRuleTenantConfigDAO.findTenantConfigByRuleIdAndTenantId(ruleId, tenantId);
        String productName = tenantConfig.getProductName();

        ruleDTO.setRule_id(ruleId);
        ruleDTO.setAction_id(templateDO.getActionId());
        ruleDTO.setMonitor_type(templateDO.getType());
        ruleDTO.setIs_deduplication(tenantConfig.getIs_deduplication());
        ruleDTO.setBk_info(tenantConfig.getBk_info());
        ruleDTO.setProcedure_name(tenantConfig.getProcedure_name());
        ruleDTO.setProcedure_input(tenantConfig.getProcedure_input());
        // The tenant's polling rule wins unless checkValueEmpty says it is blank (null, empty, or
        // printing as "{}"); it is serialised and re-parsed so that whatever shape the tenant
        // config holds becomes a TriggerDTO.
        if (!checkValueEmpty(tenantConfig.getStandardPollingRule())){
            ruleDTO.setStandard_polling_rule(JSON.parseObject(JSON.toJSONString(tenantConfig.getStandardPollingRule()),TriggerDTO.class));
        }else{
            ruleDTO.setStandard_polling_rule(templateDO.getStandardPollingRule());
        }

        ruleDTO.setProduct_name(productName);
        ruleDTO.setTenant_id(tenantId);
        ruleDTO.setIs_continue(templateDO.isContinue());
        MonitorRuleCategoryEnum category = templateDO.getCategory();
        ruleDTO.setCategory(category);

        MonitorRuleProductConfig productConfig = null;

        //扫描,Athena规则
        if(category == MonitorRuleCategoryEnum.SCAN || templateDO.getType() == MonitorTypeEnum.ATHENA){

            // Product config is keyed by rule id plus the tenant's product name; no version is
            // part of this lookup.
            Criteria criteria = Criteria.where(MONITOR_RULE_ID_FIELD).is(ruleId).and(PRODUCT_NAME_FIELD).is(productName);
            //mongo
            productConfig = dataPickService.findOneByCondition(criteria, MonitorRuleProductConfig.class, PRODUCT_CONFIG_COLLECTION_NAME);

            ruleDTO.setTable(productConfig.getEntityMapping().getTable());
            ruleDTO.setAlias(productConfig.getEntityMapping().getAlias());
            ruleDTO.setSelect_type(productConfig.getEntityMapping().getSelectType());
            List<JoinParamDO> joinParams = productConfig.getEntityMapping().getJoinParams();
            if (joinParams != null && !joinParams.isEmpty()) {
                ruleDTO.setJoinParamsFromDO(joinParams);
            }
            //取模板中的字段
            String[] returnColumnTemplate = templateDO.getReturnFields();
            //取租户+品牌中的字段映射
            List<FieldMappingConfigDO> fieldMappings = productConfig.getFieldMappings();
            List<ReturnColumnDTO> returnColumns = new ArrayList<>();
            // Outer loop is over mappings, so the resulting column order follows fieldMappings,
            // not the template. Example: template "a,b" with mappings [b->colB, a->colA] gives
            // [colB, colA]. Template fields with no mapping are dropped, and a field listed twice
            // in the template yields two columns.
            for(FieldMappingConfigDO fieldMapping : fieldMappings){
                for(String returnFieldName : returnColumnTemplate ){
                    if(fieldMapping.getField().equals(returnFieldName)){
                        ReturnColumnDTO columnDTO = new ReturnColumnDTO();
                        //获取列名
                        columnDTO.setName(fieldMapping.getColumn());
                        //获取别名
                        columnDTO.setAlias(fieldMapping.getAlias());
                        returnColumns.add(columnDTO);
                    }
                }
            }
            ruleDTO.setReturn_columns(returnColumns);
            List<ActionParamConfigDO> actionParamConfigDOs = productConfig.getActionParams();
            if(!CollectionUtils.isEmpty(actionParamConfigDOs)){
                List<ActionParamDTO> actionParamDTOs = new ArrayList<ActionParamDTO>();
                for(ActionParamConfigDO configDO : actionParamConfigDOs){
                    actionParamDTOs.add(ActionParamDTO.parseFromDO(configDO) );
                }
                // action_params is only set when at least one config existed, otherwise it keeps
                // the DTO's initial value.
                if(actionParamDTOs.size()>0){
                    ruleDTO.setAction_params(actionParamDTOs);
                }
            }
            List<DefaultParamConfigDO> defaultParamsConfigDOs = productConfig.getDefaultParams();
            if(defaultParamsConfigDOs != null){
                List<DefaultParamDTO> defaultParamDTOs = new ArrayList<>();
                for(DefaultParamConfigDO configDO : defaultParamsConfigDOs){
                    defaultParamDTOs.add(new DefaultParamDTO(configDO.getName(),configDO.getValues()));
                }
                if(defaultParamDTOs.size()>0){
                    ruleDTO.setDefault_params(defaultParamDTOs);
                }
            }
            // A missing isPollingIds flag is reported as false.
            ruleDTO.setIs_polling_ids(productConfig.getIsPollingIds() == null ? false : productConfig.getIsPollingIds() );
        }
        //扫描，自定义规则
        if(category == MonitorRuleCategoryEnum.SCAN && templateDO.getType() == MonitorTypeEnum.CUSTOM){
            // productConfig is non-null here because any SCAN rule already went through the
            // product lookup above; tenant params override product params of the same param_name.
            List<DynamicParamsDO> allDynamicParams = mergeProductAndUserDynamicParams(productConfig.getDynamicParams(), tenantConfig.getDynamicParams());
            ruleDTO.setDynamic_params(allDynamicParams);
        }
        //API规则
        if(category == MonitorRuleCategoryEnum.API){
            List<DynamicParamsDO> allDynamicParams = mergeProductAndUserDynamicParams(templateDO.getDynamicParams(), tenantConfig.getDynamicParams());
            ruleDTO.setDynamic_params(allDynamicParams);
            // API rules read dynamic params from the template, not the product; static params come
            // from the product only when it was loaded (ATHENA type), otherwise an empty list.
            ruleDTO.setStatic_params( productConfig != null && !CollectionUtils.isEmpty(productConfig.getStaticParams()) ? productConfig.getStaticParams() :new ArrayList<>());
            ruleDTO.setMonitor_action_id(templateDO.getMonitorActionId());
        }

        // Passes an empty constant map, unlike getMonitorRule which passes the $eoc_/$om_ values
        // built from the eoc map.
        ruleDTO.setDynamic_condition(
                mergeProductAndUserDynamicCondition(
                        productConfig == null? null:productConfig.getDynamicCondition(), tenantConfig.getDynamicCondition(), new HashMap()));

        // 当为空时，值为[]
        if(ruleDTO.getDynamic_params()==null){
            ruleDTO.setDynamic_params(new ArrayList<>());
        }
        if(ruleDTO.getStatic_params()==null){
            ruleDTO.setStatic_params(new ArrayList<>());
        }

        return ruleDTO;
    }

    /**
     * Returns product configs for any of the given rule ids; with an empty or null version the
     * version filter is left off and configs of every version match. The tenant id goes to the
     * tenant-aware find overload.
     */
    public List<MonitorRuleProductConfig> getMonitorRuleProductConfigsById(List<String> monitorRuleIds,String tenantId,String version) throws DWBusinessException {
        Criteria criteria = Criteria.where("monitorRuleId").in(monitorRuleIds);
        if (StringUtils.isNotEmpty(version)) {
            criteria.and("version").is(version);
        }
        return dataPickService.find(criteria, tenantId, MonitorRuleProductConfig.class, PRODUCT_CONFIG_COLLECTION_NAME);
    }

    /**
     * True for anything ObjectUtils treats as empty (null, empty string, collection, map or
     * array), for an object whose string form is "{}" (for example a JSON object with no keys),
     * and for an empty string form.
     */
    private boolean checkValueEmpty(Object object){
        return ObjectUtils.isEmpty(object) || "{}".equals(String.valueOf(object)) || StringUtils.isEmpty(String.valueOf(object));
    }

    /**
     * 租户+产品动条件叠加
     * @param productCondition
     * @param userCondition
     * @return
     */
    private DynamicConditionDTO mergeProductAndUserDynamicCondition(DynamicConditionConfigDO productCondition, TenantDynamicConditionDO userCondition, Map constantMap) throws DWBusinessException {
        //先组装租户OR叠加
        if(productCondition != null && productCondition.getType()!=null && userCondition != null){
            //目标为数组则执行和OR动态条件合并
            if(!CollectionUtils.isEmpty(userCondition.getOrToTarget())){
                List<IntoDynamicConditionDO> orList = userCondition.getOrToTarget();
                // Entries are applied in order, each to the tree produced by the previous one, so
                // a later entry can find an OR group created by an earlier entry and recurse into
                // it.
                for(IntoDynamicConditionDO or :orList){
                    productCondition = combineOr(productCondition,or);
                }
            }


            //再单独添加unionto
            if(userCondition.getUnion()!=null){
                // The union part is combined as an AND group of exactly two items, product
                // condition first and tenant union second.
                DynamicGroupConditionDTO groupConditionDTO = new DynamicGroupConditionDTO();
                groupConditionDTO.setType(DynamicConditionTypeEnum.AND_GROUP);
                List<DynamicConditionDTO> conditionDTOs = new ArrayList<>();
                conditionDTOs.add(DynamicConditionDTO.parseFromDO(productCondition,constantMap));
                conditionDTOs.add(DynamicConditionDTO.parseFromDO(userCondition.getUnion(),constantMap));
                groupConditionDTO.setItems(conditionDTOs);

                return groupConditionDTO;
            }

            return DynamicConditionDTO.parseFromDO(productCondition,constantMap);
        }else if(productCondition!=null && productCondition.getType()!=null) {
            return DynamicConditionDTO.parseFromDO(productCondition,constantMap);
        }else if(userCondition != null && userCondition.getUnion()!=null){
            return DynamicConditionDTO.parseFromDO(userCondition.getUnion(),constantMap);
        }else return null;

    }

    /**
     * Walks the product condition tree looking for the first node, depth first, whose left side
     * equals the tenant's target column, and replaces that node with an OR group of the node plus
     * the tenant's items. Example: AND[status=1, qty>0] with target "status" and items [status=2]
     * becomes AND[OR[status=1, status=2], qty>0]. A matched node is not searched further;
     * StringUtils.equals also matches when both left and target are null.
     */
    private DynamicConditionConfigDO combineOr(DynamicConditionConfigDO productCondition, IntoDynamicConditionDO or) throws DWBusinessException {
        //如果key相同则合并
        if(StringUtils.equals(productCondition.getLeft(),or.getTargetColumn())){
            DynamicConditionConfigDO orConditon = new DynamicConditionConfigDO();
            orConditon.setType(DynamicConditionTypeEnum.OR_GROUP);

            List<DynamicConditionConfigDO> conditionDOs = new ArrayList<>();
            conditionDOs.add(productCondition);
            conditionDOs.addAll(or.getItems());
            orConditon.setItems(conditionDOs);
            return orConditon;
        }
        //如果key不同则递归子条件
        else {
            //如果为单条件直接返回
            if(CollectionUtils.isEmpty(productCondition.getItems())){
                return productCondition;
            }
            List<DynamicConditionConfigDO> items = productCondition.getItems();
            // Child slots are replaced in place, so the product config's own item list is modified
            // and the same root object is returned.
            for(int i =0;i<items.size();i++){
                items.set(i,combineOr(items.get(i),or));
            }

        }
        return productCondition;
    }

    /**
     * 租户+产品动条件叠加
     * @param productCondition
     * @param userCondition
     * @return
     */
    private DynamicConditionDTO mergeProductAndUserDynamicCondition(DynamicConditionConfigDO productCondition, DynamicConditionConfigDO userCondition, Map constantMap) throws DWBusinessException {
        if(productCondition != null && productCondition.getType()!=null && userCondition != null && userCondition.getType()!=null){
            DynamicGroupConditionDTO groupConditionDTO = new DynamicGroupConditionDTO();
            groupConditionDTO.setType(DynamicConditionTypeEnum.AND_GROUP);
            List<DynamicConditionDTO> conditionDTOs = new ArrayList<>();
            conditionDTOs.add(DynamicConditionDTO.parseFromDO(productCondition,constantMap));
            conditionDTOs.add(DynamicConditionDTO.parseFromDO(userCondition,constantMap));
            groupConditionDTO.setItems(conditionDTOs);

            return groupConditionDTO;
        }else if(productCondition!=null && productCondition.getType()!=null) {
            return DynamicConditionDTO.parseFromDO(productCondition,constantMap);
        }else if(userCondition!=null && userCondition.getType()!=null){
            return DynamicConditionDTO.parseFromDO(userCondition,constantMap);
        }else return null;

    }

    /**
     * 提取动态参数分组键
     * @param dynamicParamsDO
     * @return
     */
    private String fetchGroupKey(DynamicParamsDO dynamicParamsDO){
        return dynamicParamsDO.getParam_name();
    }

    /**
     * 租户+产品动态参数叠加
     * @param productDynamicParams
     * @param userDynamicParams
     * @return
     */
    private List<DynamicParamsDO> mergeProductAndUserDynamicParams(List<DynamicParamsDO> productDynamicParams, List<DynamicParamsDO> userDynamicParams){
        List<DynamicParamsDO> allDynamicParams = new ArrayList<>();
        Map<String, List<DynamicParamsDO>> collect = null;
        if(!CollectionUtils.isEmpty(userDynamicParams)) {
            collect = userDynamicParams.stream().collect(Collectors.groupingBy(e -> this.fetchGroupKey(e)));
            allDynamicParams.addAll(userDynamicParams);
        }
        if(!CollectionUtils.isEmpty(productDynamicParams)) {
            if (collect != null)
                for (DynamicParamsDO dynamicParamsDO : productDynamicParams) {
                    if (!collect.containsKey(this.fetchGroupKey(dynamicParamsDO)))
                        allDynamicParams.add(dynamicParamsDO);
                }
            else allDynamicParams.addAll(productDynamicParams);

        }

        return allDynamicParams;
    }

    /**
     * Resolves a rule by its code: a tenant-added custom rule for this version is preferred;
     * otherwise the default rules of the version are filtered for the tenant by dataPickService.
     * When several remain, the first one is returned; none at all raises a business error with a
     * localised not-found message.
     */
    @Deprecated
    public MonitorRule queryMonitorRule(String ruleId, String tenantId, String tenantVersion) throws Exception {
        log.info("queryMonitorRule ruleId:{} tenantId:{} tenantVersion:{}", ruleId, tenantId, tenantVersion);
        // 这里的ruleId是用code来查询
        // 先根据租户ID，判断是否有租户自定义的
        List<MonitorRule> monitorRules = monitorRuleRepository.getAddedCustomByCode(ruleId, tenantId, tenantVersion);
        if (monitorRules == null || monitorRules.isEmpty()) {
            // 没有获取到，获取默认的监控规则
            monitorRules = dataPickService.excludeWithSameCodeAndFilterTenant(monitorRuleRepository.findByCodeAndVersion(ruleId, tenantVersion), tenantId);
        }
        if (monitorRules == null || monitorRules.size() == 0) {
            throw new DWBusinessException("P.KG.500.0030", I18nUtils.getValue("knowledgegraph.monitorNotFound",ruleId));
        }
        MonitorRule monitorRule = monitorRules.get(0);
        return monitorRule;
    }

    /**
     * 从neo4j中获取Monitor_Rule模板
     *
     * @return
     */
    private MonitorRuleTemplateDO readTemplateFromNeo4j2(String ruleId, String tenantId, String tenantVersion) throws Exception {
        MonitorRule monitorRule = this.queryMonitorRule(ruleId, tenantId, tenantVersion);
        List<Action> actions = monitorRule.getActions();
        String actionId = null;
        if(StringUtils.isNotEmpty(monitorRule.getActionCommonId())){
            actionId = monitorRule.getActionCommonId();
        }
        if (actions == null || actions.size() == 0) {
            if(StringUtils.isEmpty(actionId) && !monitorRule.isDataCheck()){
            throw new DWBusinessException("P.KG.500.0027", I18nUtils.getValue("knowledgegraph.monitorAction",ruleId));
            }
        }else{
            // When several actions are linked, only the first one's id is used.
            actionId = actions.get(0).getActionId();
        }
        // Runs after the action check, so a rule failing both reports the action error first.
        if (!checkMonitorRuleSchema(monitorRule))
            throw new DWBusinessException("P.KG.500.0028", I18nUtils.getValue("knowledgegraph.monitorTemplateInvalid",ruleId));

        MonitorRuleTemplateDO templateDO = new MonitorRuleTemplateDO();

        templateDO.setActionId(actionId);
        templateDO.setActionType(monitorRule.getActionType());
        templateDO.setChillInterval(monitorRule.getChillInterval());
        templateDO.setName(monitorRule.getName());
        templateDO.setCode(monitorRule.getCode());
        // Enum.valueOf throws IllegalArgumentException when the stored type or category string
        // does not exactly name a constant.
        templateDO.setType(Enum.valueOf(MonitorTypeEnum.class, monitorRule.getType()));
        templateDO.setStandardPollingRule(JSON.parseObject(monitorRule.getStandardPollingRule(), TriggerDTO.class));
        templateDO.setContinue(monitorRule.getIsContinue());
        templateDO.setExecuteOnStartup(monitorRule.getExecuteOnStartup());
        templateDO.setScene(JSON.parseObject(monitorRule.getScene(),RuleSceneDTO.class));

        MonitorRuleCategoryEnum category = Enum.valueOf(MonitorRuleCategoryEnum.class, monitorRule.getCategory());
        templateDO.setCategory(category);
        //根据规则类型差异化赋值
        if(category == MonitorRuleCategoryEnum.API || category == MonitorRuleCategoryEnum.SQL_SCRIPT){
            templateDO.setMonitorActionId(monitorRule.getMonitorActionId());
            String dynamicParams = monitorRule.getDynamicParams();
            if(StringUtils.isNotEmpty(dynamicParams)){
                templateDO.setDynamicParams(JSON.parseArray(dynamicParams, DynamicParamsDO.class));
            }
        }
        if(category == MonitorRuleCategoryEnum.SCAN || category == MonitorRuleCategoryEnum.CHECK_SUM){
            String returnFieldsStr = monitorRule.getReturnFields();
            // Return fields are split on commas without trimming, so "a, b" yields " b", which
            // will not match a mapping field named "b"; returnFields must be present for SCAN and
            // CHECK_SUM rules.
            templateDO.setReturnFields(returnFieldsStr.split(","));
            //动态条件字段
            String dynamicConditionFields = monitorRule.getDynamicConditionFields();
            //在程序配置为空的情况下，无从传递，所以只能在模板配置预置
            if(StringUtils.isNotEmpty(dynamicConditionFields)){
                templateDO.setDynamicConditionFields(dynamicConditionFields.split(","));
            }
        }
        // MQTT source and topic are carried over here and copied into the DTO by getMonitorRule's
        // MQTT branch.
        if(category == MonitorRuleCategoryEnum.MQTT){
            templateDO.setMqttSource(monitorRule.getMqttSource());
            templateDO.setMqttTopic(monitorRule.getMqttTopic());
        }
        return templateDO;
    }

    /**
     * 从Mongo中获取TenantConfig
     *
     * @param ruleId
     * @param tenantId
     * @return
     */
    private MonitorRuleTenantConfigDO readTenantConfig(String ruleId, String tenantId) throws DWBusinessException {
        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollectionWithKeys(TENANT_CONFIG_COLLECTION_NAME, TENANT_CONFIG_INDEX_NAME, TENANT_ID_FIELD, MONITOR_RULE_ID_FIELD);
        Document doc = col.find(Filters.and(Filters.eq(MONITOR_RULE_ID_FIELD,ruleId),Filters.eq(TENANT_ID_FIELD,tenantId),Filters.eq(STATUS_FIELD,1))).first();
        if (doc != null) {
            MonitorRuleTenantConfigDO tenantConfigDO = JSON.parseObject(doc.toJson(), MonitorRuleTenantConfigDO.class);
            return tenantConfigDO;
        }else {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.tenantNotEnable", tenantId, ruleId));
        }

    }

    /**
     * 从Mongo中获取ProductConfig
     *
     * @param ruleId
     * @param productName
     * @param tenantVersion
     * @return
     */
    private MonitorRuleProductConfigDO readProductConfig(String ruleId, String productName, String tenantVersion) throws DWBusinessException {
        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollectionWithKeys(PRODUCT_CONFIG_COLLECTION_NAME, PRODUCT_CONFIG_INDEX_NAME, PRODUCT_NAME_FIELD, MONITOR_RULE_ID_FIELD, VERSION_FIELD);
        Document doc = col.find(Filters.and(Filters.eq(MONITOR_RULE_ID_FIELD, ruleId), Filters.eq(PRODUCT_NAME_FIELD, productName), Filters.eq(VERSION_FIELD, tenantVersion))).first();
        if (doc != null) {
            MonitorRuleProductConfigDO productConfigDO = JSON.parseObject(doc.toJson(), MonitorRuleProductConfigDO.class);
            return productConfigDO;
        } else {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableConfiguration",ruleId, productName));
        }
    }

    //校验Neo4j中的MonitorRule数据模型
    private boolean CheckMonitorRuleSchema(Map<String, Object> entity) {
        return entity.containsKey("code") && entity.containsKey("name") && entity.containsKey("type") && entity.containsKey("standardPollingRule") && entity.containsKey("category");
    }

    //校验Neo4j中的MonitorRule数据模型
    private boolean checkMonitorRuleSchema(MonitorRule monitorRule) {
        return (StringUtils.isNotEmpty(monitorRule.getCode()) && StringUtils.isNotEmpty(monitorRule.getName()) && StringUtils.isNotEmpty(monitorRule.getType())
                && (MonitorTypeEnum.REPORT.toString().equals(monitorRule.getType()) || StringUtils.isNotEmpty(monitorRule.getStandardPollingRule()) || StringUtils.equals(monitorRule.getType(), MonitorTypeEnum.MQTT.name())) && StringUtils.isNotEmpty(monitorRule.getCategory()));
    }

    /**
     * Main entry point. The config map must carry "ruleId" and "tenantId" as strings and may carry
     * "eocMap". Steps: template, tenant config chosen by rule, tenant and eoc map, om ids, product
     * config, category-specific fields, dynamic condition, then the category service hook. Later
     * steps read fields set by earlier ones, so the order matters.
     */
    public MonitorRuleDTO getMonitorRule(Map<String, Object>  config,String tenantVersion) throws Exception {
        String ruleId =  (String) config.get("ruleId");
        String tenantId =(String) config.get("tenantId");
        Map map = (Map) config.get("eocMap");
        EocMapDTO eocMap = null;
        // An absent or empty eocMap leaves eocMap null, which later skips the om lookup and the
        // $eoc_/$om_ constants.
        if (map != null && !map.isEmpty()) {
            eocMap = new EocMapDTO();
            eocMap.setEocCompanyId((String)map.get("eocCompanyId"));
            eocMap.setEocSiteId((String)map.get("eocSiteId"));
            eocMap.setEocRegionId((String)map.get("eocRegionId"));
            if (null != map.get("operation_unit_v2")) {
                OperationUnitV2 operationUnitV2 = new OperationUnitV2();
                // MapUtils.getMap returns null when the value is not a Map and getString is
                // null-safe, so a malformed operation_unit_v2 yields a null mapping id instead of
                // an exception.
                String eocMappingId = Optional.ofNullable(map.get("operation_unit_v2")).map( o -> {
                    Map unitV2 = MapUtils.getMap(map, "operation_unit_v2");
                    return MapUtils.getString(unitV2, "eoc_mapping_id");
                }).orElse(null);
                operationUnitV2.setEoc_mapping_id(eocMappingId);
                eocMap.setOperation_unit_v2(operationUnitV2);
            }
        }
        MonitorRuleDTO ruleDTO = new MonitorRuleDTO();
        MonitorRuleTemplateDO templateDO = this.readTemplateFromNeo4j2(ruleId,tenantId,tenantVersion);
        //租户+eocMap获取租户自定义配置,一个租户监控拿一个
        MonitorRuleTenantConfig tenantConfig = monitorRuleTenantConfigDAO.findTenantConfigByRuleTenantEoc(ruleId,tenantId,eocMap);
        String productName = tenantConfig.getProductName();
        //主表依赖tenantConfig
        ruleDTO.setIs_deduplication(tenantConfig.getIs_deduplication());
        ruleDTO.setBk_info(tenantConfig.getBk_info());
        ruleDTO.setProcedure_name(tenantConfig.getProcedure_name());
        ruleDTO.setProcedure_input(tenantConfig.getProcedure_input());
        //组装oum
        Map ouMap = new HashMap();
        if(eocMap != null){
            ouMap.put("$eoc_company_id",eocMap.getEocCompanyId());
            ouMap.put("$eoc_site_id",eocMap.getEocSiteId());
            ouMap.put("$eoc_region_id",eocMap.getEocRegionId());
            // Requires a remote IAM token and ESP product operation lookup, and any failure there
            // aborts the whole rule assembly.
            OmMapDTO omMap = getOM(tenantId, productName, eocMap);
            if (omMap != null && !omMap.isEmpty()){
                ouMap.put("$om_company_id",omMap.getOmCompanyId());
                ouMap.put("$om_site_id",omMap.getOmSiteId());
                ouMap.put("$om_region_id",omMap.getOmRegionId());
            }
        }

        ruleDTO.setRule_id(ruleId);
        ruleDTO.setAction_id(templateDO.getActionId());
        ruleDTO.setMonitor_type(templateDO.getType());
        ruleDTO.setAction_type(templateDO.getActionType());
        ruleDTO.setChill_interval(templateDO.getChillInterval());
        //tenantConfig.standardPollRules优先
        if(tenantConfig.getStandardPollingRules()!=null && !CollectionUtils.isEmpty((java.util.Collection<?>) tenantConfig.getStandardPollingRules())){
            ruleDTO.setStandard_polling_rules(JSON.parseArray(JSON.toJSONString(tenantConfig.getStandardPollingRules()),TriggerDTO.class));
        }else{
            List<TriggerDTO> triggers = new ArrayList<>();
            TriggerDTO trigger = templateDO.getStandardPollingRule();
            if (!checkValueEmpty(tenantConfig.getStandardPollingRule())){
                trigger = JSON.parseObject(JSON.toJSONString(tenantConfig.getStandardPollingRule()),TriggerDTO.class);
            }
            triggers.add(trigger);
            ruleDTO.setStandard_polling_rules(triggers);
        }


        ruleDTO.setProduct_name(productName);
        ruleDTO.setTenant_id(tenantId);
        ruleDTO.setIs_continue(templateDO.isContinue());
        MonitorRuleCategoryEnum category = templateDO.getCategory();
        ruleDTO.setCategory(category);

        MonitorRuleProductConfig productConfig;

        //mongo
        Criteria criteria = Criteria.where(MONITOR_RULE_ID_FIELD).is(ruleId).and(PRODUCT_NAME_FIELD).is(productName);
        // Looked up by rule id and product name only. The code below dereferences productConfig
        // without a null check, so a product config must exist for this pair.
        productConfig = dataPickService.findOneByCondition(criteria, MonitorRuleProductConfig.class, PRODUCT_CONFIG_COLLECTION_NAME);
        // Tenant values win; the product only fills fields the tenant left null, so an empty
        // string set by the tenant is kept.
        if(null == ruleDTO.getIs_deduplication()){
            ruleDTO.setIs_deduplication(productConfig.getIs_deduplication());
        }
        if(null == ruleDTO.getBk_info()){
            ruleDTO.setBk_info(productConfig.getBk_info());
        }
        if(null == ruleDTO.getProcedure_name()){
            ruleDTO.setProcedure_name(productConfig.getProcedure_name());
        }
        if(null == ruleDTO.getProcedure_input()){
            ruleDTO.setProcedure_input(productConfig.getProcedure_input());
        }
        String application = productConfig.getApplication();
        ruleDTO.setApplication(application);

        //存储过程，MQTT规则
        if(category == MonitorRuleCategoryEnum.PROCEDURE || category == MonitorRuleCategoryEnum.MQTT){

            List<ActionParamConfigDO> actionParamConfigDOs = productConfig.getActionParams();
            if(!CollectionUtils.isEmpty(actionParamConfigDOs)){
                List<ActionParamDTO> actionParamDTOs = new ArrayList<>();
                for(ActionParamConfigDO configDO : actionParamConfigDOs){
                    actionParamDTOs.add(ActionParamDTO.parseFromDO(configDO) );
                }
                if(actionParamDTOs.size()>0){
                    ruleDTO.setAction_params(actionParamDTOs);
                }
            }
        }

        //扫描,Athena规则，CDC规则，父表子表联查
        if(category == MonitorRuleCategoryEnum.SCAN || templateDO.getType() == MonitorTypeEnum.ATHENA || category == MonitorRuleCategoryEnum.CDC
                || category == MonitorRuleCategoryEnum.CHECK_SUM){

            ruleDTO.setTable(productConfig.getEntityMapping().getTable());
            ruleDTO.setAlias(productConfig.getEntityMapping().getAlias());
            ruleDTO.setSelect_type(productConfig.getEntityMapping().getSelectType());
            List<JoinParamDO> joinParams = productConfig.getEntityMapping().getJoinParams();
            if (joinParams != null && !joinParams.isEmpty()) {
                ruleDTO.setJoinParamsFromDO(joinParams);
            }
            //取模板中的字段
            String[] returnColumnTemplate = templateDO.getReturnFields();
            //取租户+品牌中的字段映射
            List<FieldMappingConfigDO> fieldMappings = productConfig.getFieldMappings();
            List<ReturnColumnDTO> returnColumns = new ArrayList<>();
            // Only SCAN and CHECK_SUM templates set return fields, so CDC and other ATHENA-type
            // rules reach here with a null template and get an empty column list.
            if(null != returnColumnTemplate){
                for(FieldMappingConfigDO fieldMapping : fieldMappings){
                    for(String returnFieldName : returnColumnTemplate ){
                        if(fieldMapping.getField().equals(returnFieldName)){
                            ReturnColumnDTO columnDTO = new ReturnColumnDTO();
                            //获取列名
                            columnDTO.setName(fieldMapping.getColumn());
                            //获取别名
                            columnDTO.setAlias(fieldMapping.getAlias());
                            returnColumns.add(columnDTO);
                        }
                    }
                }
            }

            ruleDTO.setReturn_columns(returnColumns);
            List<ActionParamConfigDO> actionParamConfigDOs = productConfig.getActionParams();
            if(!CollectionUtils.isEmpty(actionParamConfigDOs)){
                List<ActionParamDTO> actionParamDTOs = new ArrayList<>();
                for(ActionParamConfigDO configDO : actionParamConfigDOs){
                    actionParamDTOs.add(ActionParamDTO.parseFromDO(configDO) );
                }
                if(actionParamDTOs.size()>0){
                    ruleDTO.setAction_params(actionParamDTOs);
                }
            }
            List<DefaultParamConfigDO> defaultParamsConfigDOs = productConfig.getDefaultParams();
            if(defaultParamsConfigDOs != null){
                List<DefaultParamDTO> defaultParamDTOs = new ArrayList<>();
                for(DefaultParamConfigDO configDO : defaultParamsConfigDOs){
                    defaultParamDTOs.add(new DefaultParamDTO(configDO.getName(),configDO.getValues()));
                }
                if(defaultParamDTOs.size()>0){
                    ruleDTO.setDefault_params(defaultParamDTOs);
                }
            }

            ruleDTO.setEocLevel(productConfig.getEocLevel());
        }

        //动态条件sql + 存储过程不做父表子表
        if(category == MonitorRuleCategoryEnum.SQL_SCRIPT){
            List<ActionParamConfigDO> actionParamConfigDOs = productConfig.getActionParams();
            if(!CollectionUtils.isEmpty(actionParamConfigDOs)){
                List<ActionParamDTO> actionParamDTOs = new ArrayList<>();
                for(ActionParamConfigDO configDO : actionParamConfigDOs){
                    actionParamDTOs.add(ActionParamDTO.parseFromDO(configDO) );
                }
                if(actionParamDTOs.size()>0){
                    ruleDTO.setAction_params(actionParamDTOs);
                }
            }
            //合并最终的动态参数值
            List<DynamicParamsDO> allDynamicParams = mergeProductAndUserDynamicParams(templateDO.getDynamicParams(), tenantConfig.getDynamicParams());
            // Non-empty product dynamic params replace the merged template and tenant list
            // entirely; the merge result is only the fallback.
            if(null != productConfig && !CollectionUtils.isEmpty(productConfig.getDynamicParams())){
                ruleDTO.setDynamic_params(productConfig.getDynamicParams());
            }else {
                ruleDTO.setDynamic_params(allDynamicParams);
            }

            // A non-empty tenant script overrides the product script.
            ruleDTO.setScript(StringUtils.isNotEmpty(tenantConfig.getScript())?tenantConfig.getScript():productConfig.getScript());
            ruleDTO.setDb_tag(productConfig.getDbTag());
            ruleDTO.setDb_name(productConfig.getDbName());

        }

        //扫描，自定义规则
        if((category == MonitorRuleCategoryEnum.SCAN && templateDO.getType() == MonitorTypeEnum.CUSTOM) || category == MonitorRuleCategoryEnum.PROCEDURE){
            List<DynamicParamsDO> allDynamicParams = mergeProductAndUserDynamicParams(productConfig.getDynamicParams(), tenantConfig.getDynamicParams());
            ruleDTO.setDynamic_params(allDynamicParams);
        }
        //API规则
        if(category == MonitorRuleCategoryEnum.API){
            List<DynamicParamsDO> allDynamicParams = mergeProductAndUserDynamicParams(templateDO.getDynamicParams(), tenantConfig.getDynamicParams());
            // Same precedence as SQL_SCRIPT: product dynamic params, when present, replace the
            // template and tenant merge.
            if(null != productConfig && !CollectionUtils.isEmpty(productConfig.getDynamicParams())){
                ruleDTO.setDynamic_params(productConfig.getDynamicParams());
            }else {
                ruleDTO.setDynamic_params(allDynamicParams);
            }
            if (productConfig != null){
                ruleDTO.setStatic_params( CollectionUtils.isEmpty(productConfig.getStaticParams()) ? new ArrayList<>() :productConfig.getStaticParams());
                ruleDTO.setEocLevel(productConfig.getEocLevel());
                ruleDTO.setObserve(productConfig.getObserve());
            }
            ruleDTO.setMonitor_action_id(templateDO.getMonitorActionId());
        }

        // 定时任务智能编排
        if(category == MonitorRuleCategoryEnum.SCHEDULE){
            if (productConfig != null){
                ruleDTO.setEocLevel(productConfig.getEocLevel());
            }
            if(null != templateDO.getScene()){
                ruleDTO.setScene(templateDO.getScene());
            }
            if(!CollectionUtils.isEmpty(productConfig.getActionParamDefine())){
                ruleDTO.setActionParamDefine(productConfig.getActionParamDefine());
            }
            if(!CollectionUtils.isEmpty(productConfig.getRecast())){
                ruleDTO.setRecast(productConfig.getRecast());
            }
        }

        if(productConfig != null){
            ruleDTO.setIs_polling_ids(productConfig.getIsPollingIds() == null ? false : productConfig.getIsPollingIds());
        }


        // Product and tenant conditions are merged with the eoc/om constants built above; the
        // result is null when neither side has a condition.
        ruleDTO.setDynamic_condition(
                mergeProductAndUserDynamicCondition(
                        productConfig == null? null:productConfig.getDynamicCondition(), tenantConfig.getDynamicCondition(), ouMap));

        // 当为空时，值为[]
        if(ruleDTO.getDynamic_params()==null){
            ruleDTO.setDynamic_params(new ArrayList<>());
        }
        if(ruleDTO.getStatic_params()==null){
            ruleDTO.setStatic_params(new ArrayList<>());
        }
        // BooleanUtils.isTrue treats null as false. A startup rule gets a single
        // "detect_after_create" event in a new extension, replacing any extension already on the
        // DTO.
        if(BooleanUtils.isTrue(templateDO.getExecuteOnStartup())){
            //引导场景加入event
            Event event = new Event();
            event.setEventType("detect_after_create");
            Extension extension = new Extension();
            List<Event> events = new ArrayList<>();
            events.add(event);
            extension.setEvents(events);
            ruleDTO.setExtension(extension);
        }

        ruleDTO.setExecute_page_size(productConfig.getExecutePageSize());

        // CDC rules use the product's table_name, falling back to the entity mapping table. The
        // eoc company and site come from ouMap, so they are null when the request had no eoc map.
        if(category == MonitorRuleCategoryEnum.CDC){
            ruleDTO.setTable_name(productConfig.getTable_name()==null?productConfig.getEntityMapping().getTable():productConfig.getTable_name());
            ruleDTO.setChange_type(productConfig.getChange_type());
            ruleDTO.setEoc_company_id((String) ouMap.get("$eoc_company_id"));
            ruleDTO.setEoc_site_id((String) ouMap.get("$eoc_site_id"));
            ruleDTO.setOperation_unit_v2(eocMap != null ? eocMap.getOperation_unit_v2() : null);
            ruleDTO.setChange_fields(productConfig.getChange_fields());
            ruleDTO.setFilter_condition(productConfig.getFilter_condition());
            ruleDTO.setFilter_params(productConfig.getFilter_params());
            ruleDTO.setIs_need_eoc(productConfig.getIs_need_eoc());
            ruleDTO.setEoc_company_key(productConfig.getEoc_company_key());
            ruleDTO.setEoc_site_key(productConfig.getEoc_site_key());
            ruleDTO.setStart_time(productConfig.getStart_time());
            ruleDTO.setValid(productConfig.getValid());
        }
        if(category == MonitorRuleCategoryEnum.MQTT){
            ruleDTO.setMqttSource(templateDO.getMqttSource());
            ruleDTO.setMqttTopic(templateDO.getMqttTopic());
        }

        // 规则返回数据的处理
        AbstractMonitorRuleCategoryService abstractMonitorRuleCategoryService = monitorRuleCategoryServices.stream().filter(service -> service.support(category)).findFirst().orElse(null);
        if (!Objects.isNull(abstractMonitorRuleCategoryService)) {
            abstractMonitorRuleCategoryService.execute(ruleDTO, productConfig, templateDO, tenantConfig);
        }
        return ruleDTO;
    }

    /**
     * 判断租户是否v2
     * @param tenantId
     * @return true - v2  false - v1
     */
    private boolean isTenantV2(String tenantId) throws DWBusinessException {
        String tenantToken = null;
        try {
            tenantToken = iamService.getTenantToken(tenantId);
        } catch (Exception e) {
            log.error("初始化租户:{}获取token出错，出错原因：{}", tenantId, e.toString());
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.getTenantTokenFail"));
        }
        String tenantOperationUnitVersion = iamUtils.getTenantOperationUnitVersion(tenantToken);
        return "v2".equals(tenantOperationUnitVersion);
    }

    /**
     * Never returns null. An empty OmMapDTO comes back when the product name is empty, the eoc map
     * is null, or a v2 tenant has no eoc mapping id. v2 tenants match entries of the
     * "org_type_mapping" list by eoc_mapping_id and fill the company, site or region om id
     * according to each entry's type. v1 tenants walk the company list, then the sites under the
     * matched company, and separately the region list.
     */
    public OmMapDTO getOM(String tenantId,String productName,EocMapDTO eocMap) throws ParseException, DWBusinessException, IOException {
        OmMapDTO omMap = new OmMapDTO();
        if (StringUtils.isEmpty(productName)) return omMap;
        if (eocMap != null) {
            boolean tenantOperationUnitV2 = isTenantV2(tenantId);
            if (tenantOperationUnitV2 && (eocMap.getOperation_unit_v2() == null || StringUtils.isEmpty(eocMap.getOperation_unit_v2().getEoc_mapping_id()))) {
                return omMap;
            }

            Map productOperations = espUtils.getTenantProductOperationList(tenantId, productName, tenantOperationUnitV2);
            if (tenantOperationUnitV2) {
                List<Map> eocList = (List<Map>) productOperations.get("org_type_mapping");
                // Every entry with the same mapping id is applied, so one mapping can fill several
                // om fields, and a later entry of the same type overwrites an earlier one.
                // Example: entries (m1, company_id, C9) and (m1, site_id, S3) give company C9 and
                // site S3.
                for (Map eoc : eocList) {
                    if (eocMap.getOperation_unit_v2().getEoc_mapping_id().equals(MapUtils.getString(eoc, "eoc_mapping_id"))) {
                        String type = MapUtils.getString(eoc, "type");
                        String omMappingId = MapUtils.getString(eoc, "om_mapping_id");
                        if ("company_id".equals(type)) {
                            omMap.setOmCompanyId(omMappingId);
                        } else if ("site_id".equals(type)) {
                            omMap.setOmSiteId(omMappingId);
                        } else if ("region_id".equals(type)) {
                            omMap.setOmRegionId(omMappingId);
                        }
                    }

                }
            } else {
                List<Map> orgCompany = (List<Map>) productOperations.get("org_type_company");
                if (StringUtils.isNotEmpty(eocMap.getEocCompanyId()) && (orgCompany != null && !orgCompany.isEmpty())){
                    for (Map company : orgCompany) {
                        String eocCompanyId = (String) company.get("eoc_company_id");
                        if (eocMap.getEocCompanyId().equals(eocCompanyId)) {
                            omMap.setOmCompanyId((String) company.get("om_company_id"));
                            // Sites are searched only inside the matched company, so a site id
                            // belonging to another company leaves the om site id null.
                            if (StringUtils.isNotEmpty(eocMap.getEocSiteId())) {
                                List<Map> orgSite = (List<Map>) company.get("org_type_site");
                                for (Map site : orgSite) {
                                    String eocSiteId = (String) site.get("eoc_site_id");
                                    if (eocMap.getEocSiteId().equals(eocSiteId)) {
                                        omMap.setOmSiteId((String) site.get("om_site_id"));
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Regions are matched independently of the company; a region id alone is enough to
                // fill the om region id.
                List<Map> orgRegion = (List<Map>) productOperations.get("org_type_region");
                if (StringUtils.isNotEmpty(eocMap.getEocRegionId()) && (orgRegion != null && !orgRegion.isEmpty())){
                    for (Map region : orgRegion) {
                        String eocRegion = (String) region.get("eoc_region_id");
                        if (eocMap.getEocRegionId().equals(eocRegion)) {
                            omMap.setOmRegionId((String) region.get("om_region_id"));
                            break;
                        }
                    }
                }
            }
        }
        return omMap;
    }

    /**
     * 根据服务获取监控关键信息
     * @return
     * @throws Exception
     */
    public Object queryAllMonitor() throws Exception {
        // 获取当前语言环境和Athena中的租户Id
        String currentLocale = AthenaUtils.getCurrentLocale();
        String tenantId = AthenaUtils.getTenantId();

        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        Query query = new Query();
        query.addCriteria(Criteria.where("tenantId").is(tenantId).and("status").is(1));
        List<MonitorRuleTenantConfig> monitorRuleTenantConfigs = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        Criteria criteria = Criteria.where("displayType").in(new Object[]{"PERIODIC", "PERIODIC_MULTIPLE"}).and("version").is(tenantVersion);

        List<VariableDefinition> variableDefinitions = dataPickService.find(criteria, VariableDefinition.class, "variableDefinition");
        // 对国际化多语言进行处理, 默认取当前语言的配置
        LanguageUtil.processLocaleLanguage(variableDefinitions,currentLocale);

        //查询系统变量
        Map<String, VariableDefinition> variableDefinitionMap = variableDefinitions.stream().collect(Collectors.toMap(VariableDefinition::getExtendData, Function.identity(), (oldValue, newValue) -> newValue));

        //获取产品变量
        List<Application> applications = dataPickService.find(new Criteria(), Application.class, "application");
        List<FieldDescription> paramDescriptions = new ArrayList<>();

        for (Application application : applications) {
            List<FieldDescription> paramDescription = application.getParamDescription();
            if (ObjectUtils.isEmpty(paramDescription)) continue;
            List<FieldDescription> collect = paramDescription.stream().filter(v -> Arrays.asList("PERIODIC", "PERIODIC_MULTIPLE").contains(v.getDisplayType())).collect(Collectors.toList());
            TranslateUtil.dealLangRecusive(collect,currentLocale);
            paramDescriptions.addAll(collect);
        }

        // 产品变量转为Map
        Map<String, FieldDescription> descriptionMap = paramDescriptions.stream().collect(Collectors.toMap(FieldDescription::getExtendData, Function.identity(), (oldValue, newValue) -> newValue));


        List<MonitorRule> byVersion = monitorRuleRepository.findByVersion(tenantVersion);

        // Rules of the tenant's version keyed by code; the last rule wins on duplicate codes.
        Map<String, MonitorRule> map = byVersion.stream().collect(Collectors.toMap(CodedEntity::getCode, Function.identity(), (oldValue, newValue) -> newValue));
        ArrayList<MonitorVO> list = new ArrayList<>();
        for (MonitorRuleTenantConfig m : monitorRuleTenantConfigs) {
            String monitorRuleId = m.getMonitorRuleId();

            if (variableDefinitionMap.containsKey(monitorRuleId)) {
                list.add(MonitorVO.builder().monitorRuleId(monitorRuleId).name(variableDefinitionMap.get(monitorRuleId).getName()).build());
            } else if (descriptionMap.containsKey(monitorRuleId)) {
                list.add(MonitorVO.builder().monitorRuleId(monitorRuleId).name(descriptionMap.get(monitorRuleId).getName()).build());
            } else if (map.containsKey(monitorRuleId)) {
                list.add(MonitorVO.builder().monitorRuleId(monitorRuleId).name(map.get(monitorRuleId).getName()).build());
            }
        }
        // distinct() uses MonitorVO equality, so several tenant configs of the same rule collapse
        // into one entry when their VO values are equal.
        return list.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Produces one status map per tenant config that is not closed; the query has no tenantId
     * criterion. Configs of data-check rules are skipped. Configs whose rule code no longer exists
     * get "hasDelete" instead of backtrack and type data.
     */
    public Object getAllTenantMonitorRule() {

        // 所有规则补偿期
        List<Map> allMonitorRuleCodes = monitorRuleRepository.getAllMonitorRuleCodes();
        List<MonitorRule> monitorRuleList = JSONArray.parseArray(JSON.toJSONString(allMonitorRuleCodes), MonitorRule.class);
        Map<String, MonitorRule> monitorRuleMap = monitorRuleList.stream().collect(Collectors.toMap(CodedEntity::getCode, Function.identity(), (a, b) -> b));
        Query query = new Query();
        // Projection loads only these four fields, so any other getter on the returned configs
        // yields null or the default value.
        query.fields().include("tenantId").include("monitorRuleId").include("status").include("eocMap");
        query.addCriteria(Criteria.where("closed").ne(true));
        List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        List<Map<String, Object>> result = new ArrayList<>();
        for (MonitorRuleTenantConfig e : tenantConfigList) {
            MonitorRule monitorRule = monitorRuleMap.get(e.getMonitorRuleId());
            if (Objects.nonNull(monitorRule) && monitorRule.isDataCheck()) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("tenantId", e.getTenantId());
            map.put("ruleId", e.getMonitorRuleId());
            if (e.getEocMap() != null) {
                map.put("eocCompanyId",e.getEocMap().getEocCompanyId());
                map.put("eocSiteId", e.getEocMap().getEocSiteId());
            }
            // "Y" only when status is exactly 1; null or any other value gives "N".
            map.put("enable", (e.getStatus() != null && 1 == e.getStatus()) ? "Y" : "N");
            if (monitorRule == null) {
                map.put("hasDelete", true);
            } else {
                map.put("backtrackDate", monitorRule.getBacktrackDate());
                // ruleType is "2" for a CDC category, compared case-insensitively, and "1" for
                // every other category.
                map.put("ruleType", StringUtils.equalsIgnoreCase("CDC",monitorRule.getCategory()) ? "2" : "1");
            }
            result.add(map);
        }

        return result;
    }
}
