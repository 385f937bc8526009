/*
 * Coordinates monitor rules, their triggers and trigger instances, and CDC rules across the
 * database services, a hash cache and MQTT clients. Query methods wrap repository results in DTOs
 * and return an empty DTO rather than null when nothing matches. Saving, editing and deleting a
 * CDC rule first changes the database and, only if that call reports success, writes or removes
 * the rule in a cache hash keyed by tenant, business source, table and change type. For
 * MQTT-category CDC rules, saving also subscribes the rule's topic, and deleting unsubscribes it
 * once no "create" rule remains for that tenant and table. The ops listing expands each rule into
 * one row per trigger instance and attaches the latest monitor record.
 */
package com.drarenor.athena.cdme.service.facade.ops.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.config.CdmeApplicationProp;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.handler.MqttClientSingle;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.LocalTimeUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.MqttUtil;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.RuleOpsDto;
import com.drarenor.athena.cdme.provider.MqttOpsService;
import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRecordService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerInsService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerService;
import com.drarenor.athena.cdme.service.srp.db.IMqttServerConfigService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cdmeRuleTriggerOperatorFacadeService")
public class RuleTriggerOperatorFacadeService implements IRuleTriggerOperatorFacadeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RuleTriggerOperatorFacadeService.class);

    private final IMonitorRuleService ruleService;
    private final IMonitorRuleCdcService ruleCdcService;
    private final IMonitorTriggerService triggerService;
    private final IMonitorTriggerInsService triggerInsService;
    private final IMqttServerConfigService mqttServerConfigService;
    private final IMonitorRecordService recordService;

    /**
     * Supplies the configured maximum page size that modifyRule checks rule page sizes against.
     */
    private CdmeApplicationProp applicationProp;

    /**
     * Holds CDC rules as hash fields: saveCdcRule and modifyCdcRule put entries, deleteCdcRule
     * removes them.
     */
    private final ICacheService redisService;

    /**
     * Field-injected, unlike the constructor-injected services; used only by saveCdcRule to
     * initialize a client for a business source that has none yet.
     */
    @Autowired
    @Qualifier("cdmeMqttOpsService")
    private MqttOpsService mqttOpsService;

    public RuleTriggerOperatorFacadeService(IMonitorRuleService ruleService,
                                            IMonitorTriggerService triggerService,
                                            IMonitorRuleCdcService ruleCdcService,
                                            IMonitorTriggerInsService triggerInsService,
                                            IMqttServerConfigService mqttServerConfigService,
                                            CdmeApplicationProp applicationProp,
                                            IMonitorRecordService recordService, ICacheService redisService) {
        this.ruleService = ruleService;
        this.ruleCdcService = ruleCdcService;
        this.triggerService = triggerService;
        this.triggerInsService = triggerInsService;
        this.mqttServerConfigService = mqttServerConfigService;
        this.applicationProp = applicationProp;
        this.recordService = recordService;
        this.redisService = redisService;
    }

    @Override
    public MonitorRuleDto queryRuleDetailByRuleId(String ruleId, String tenantId, EocDto eocDto) {
        // An empty DTO, not null, is returned on a miss, so callers test getRuleModel() for null,
        // as handleBacktrackDate does.
        MonitorRuleDto ruleDto = new MonitorRuleDto();
        MonitorRuleModel ruleModel = ruleService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (null == ruleModel) {
            return ruleDto;
        }
        ruleDto.setRuleModel(ruleModel);
        // A trigger is looked up only when the rule names one; if the lookup finds nothing,
        // triggerModel stays null as well.
        if (StringUtil.isNotBlank(ruleModel.getTriggerId())) {
            MonitorTriggerModel triggerModel = triggerService.getByTriggerId(ruleModel.getTriggerId());
            ruleDto.setTriggerModel(triggerModel);
        }
        return ruleDto;
    }

    @Override
    public MonitorCdcRuleDto queryCdcRuleDetailByRuleId(String ruleId, String tenantId, EocDto eocDto) {
        // Same empty-DTO-on-miss pattern as queryRuleDetailByRuleId, but no trigger is attached.
        MonitorCdcRuleDto ruleDto = new MonitorCdcRuleDto();
        MonitorRuleCdcModel ruleModel = ruleCdcService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (null == ruleModel) {
            return ruleDto;
        }
        ruleDto.setRuleModel(ruleModel);
        return ruleDto;
    }

    @Override
    public MonitorCdcRuleDto getByRuleIdAndTenantIdAndEocUnStatus(String ruleId, String tenantId, EocDto eocDto) {
        MonitorCdcRuleDto ruleDto = new MonitorCdcRuleDto();
        // Differs from queryCdcRuleDetailByRuleId only in calling the UnStatus lookup of the CDC
        // service.
        MonitorRuleCdcModel ruleModel = ruleCdcService.getByRuleIdAndTenantIdAndEocUnStatus(ruleId, tenantId, eocDto);
        if (null == ruleModel) {
            return ruleDto;
        }
        ruleDto.setRuleModel(ruleModel);
        return ruleDto;
    }

    @Override
    public MonitorCdcRuleDto queryCdcRuleDetailByRuleIdAndTenantId(String ruleId, String tenantId, EocDto eocDto) {
        MonitorCdcRuleDto ruleDto = new MonitorCdcRuleDto();
        // Calls the same lookup as queryCdcRuleDetailByRuleId, so both return the same result for
        // the same arguments.
        MonitorRuleCdcModel ruleModel = ruleCdcService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (null == ruleModel) {
            return ruleDto;
        }
        ruleDto.setRuleModel(ruleModel);
        return ruleDto;
    }

    @Override
    public MonitorCdcRuleDto queryRuleDetailByRuleIdIgnoreIsEnable(String ruleId, String tenantId, EocDto eocDto) {
        MonitorCdcRuleDto ruleDto = new MonitorCdcRuleDto();
        // Delegates to the CDC service's queryCdcRuleDetailByRuleIdAndTenantId lookup instead of
        // getByRuleIdAndTenantIdAndEoc.
        MonitorRuleCdcModel ruleModel = ruleCdcService.queryCdcRuleDetailByRuleIdAndTenantId(ruleId, tenantId, eocDto);
        if (null == ruleModel) {
            return ruleDto;
        }
        ruleDto.setRuleModel(ruleModel);
        return ruleDto;
    }

    /**
     * Runs in the dw-transactionManager transaction, so by Spring's default a runtime exception
     * from the trigger edit rolls the update back.
     */
    @Override
    @Transactional(value = "dw-transactionManager")
    public ResultDto<Void> handleBacktrackDate(String ruleId,
                                               String tenantId,
                                               EocDto eocDto,
                                               String backtrackDate) {
        // Only the three strings are checked; eocDto is passed on to the rule lookup as given.
        if (StringUtil.isBlank(ruleId) || StringUtil.isBlank(tenantId) || StringUtil.isBlank(backtrackDate)) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        MonitorRuleDto ruleDto = queryRuleDetailByRuleId(ruleId, tenantId, eocDto);
        if (null == ruleDto.getRuleModel()) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.RULE_NOT_EXISTS);
        }
        // Reached both when the rule names no trigger and when the named trigger is not found.
        if (null == ruleDto.getTriggerModel()) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.TRIGGER_NOT_EXISTS);
        }

        LocalDateTime backTrackDateTime = LocalTimeUtil.parseTime(backtrackDate);
        MonitorTriggerModel triggerModel = ruleDto.getTriggerModel();
        // A fresh bean carries just the identifiers, the new last monitor time and the update
        // time, so no other trigger fields are set on what edit receives.
        MonitorTriggerModel triggerUpdateBean = new MonitorTriggerModel();
        triggerUpdateBean.setId(triggerModel.getId());
        triggerUpdateBean.setKid(triggerModel.getKid());
        triggerUpdateBean.setLastMonitorTime(backTrackDateTime);
        triggerUpdateBean.setUpdateTime(LocalDateTime.now());
        triggerService.edit(triggerUpdateBean);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ResultDto<Void> saveCdcRule(MonitorRuleDto monitorRuleDto, EocDto eocDto) {
        MonitorRuleModel ruleModel = monitorRuleDto.getRuleModel();
        MonitorRuleCdcModel ruleCdcModel = new MonitorRuleCdcModel();
        // The rule's monitorRule text is parsed as JSON; every CDC field below is read from its
        // keys or from the rule model itself.
        JSONObject monitorRule = JsonUtil.getObject(ruleModel.getMonitorRule());
        ruleCdcModel.setCreateTime(LocalDateTime.now());
        ruleCdcModel.setStartTime(LocalTimeUtil.parseTime(monitorRule.getString("start_time")));
        ruleCdcModel.setActionId(ruleModel.getActionId());
        // Every category reads action_params as an array and serializes it, so the monitor rule
        // JSON must contain it for the save to be reached.
        ruleCdcModel.setActionParams(monitorRule.getJSONArray("action_params").toJSONString());
        ruleCdcModel.setActionType(ruleModel.getActionType());
        ruleCdcModel.setChangeType(monitorRule.getString("change_type"));
        // Empty EOC ids are turned into null before storage.
        ruleCdcModel.setEocCompanyId(StringUtil.emptyToNull(eocDto.getEocCompanyId()));
        ruleCdcModel.setEocSiteId(StringUtil.emptyToNull(eocDto.getEocSiteId()));
        ruleCdcModel.setProductName(ruleModel.getProductName());
        ruleCdcModel.setRuleId(ruleModel.getRuleId());
        ruleCdcModel.setTenantId(ruleModel.getTenantId());
        // tenantSid comes from the current service context profile rather than from the DTO, and
        // later feeds the MQTT topic built after the save.
        ruleCdcModel.setTenantSid(String.valueOf(DWServiceContext.getContext().getProfile().get("tenantSid")));
        ruleCdcModel.setCategory(ruleModel.getCategory());
        // For MQTT rules the topic is stored as the table name and the source as the db name, e.g.
        // mqttTopic "line1" and mqttSource "srcA" give tableName "line1" and dbName "srcA".
        if ("MQTT".equals(ruleModel.getCategory()) ) {
            ruleCdcModel.setTableName(monitorRule.getString("mqttTopic"));
            ruleCdcModel.setDbName(monitorRule.getString("mqttSource"));
            // The conversion filter is kept only when it is a non-empty array, while
            // filter_condition is kept whenever the key holds an array, even an empty one.
            if (CollectionUtils.isNotEmpty(monitorRule.getJSONArray("conversionFilterCondition")))
            {ruleCdcModel.setConversionFilterCondition(monitorRule.getJSONArray("conversionFilterCondition").toJSONString());}
            // If no start time was parsed from start_time, the current time is used instead.
            if (Objects.isNull(ruleCdcModel.getStartTime())){
                ruleCdcModel.setStartTime(LocalTimeUtil.now());
            }
            // A missing change_type defaults to "create", the change type deleteCdcRule counts
            // when deciding whether to unsubscribe.
            if (Objects.isNull(ruleCdcModel.getChangeType())){
                ruleCdcModel.setChangeType("create");
            }
            if (!Objects.isNull(monitorRule.getJSONArray("filter_condition")))
            {ruleCdcModel.setFilterCondition(monitorRule.getJSONArray("filter_condition").toJSONString());}
        }else {
            // Non-MQTT rules read table_name and require change_fields and filter_condition
            // arrays, both serialized back to JSON text.
            ruleCdcModel.setTableName(monitorRule.getString("table_name"));
            ruleCdcModel.setChangeFields(monitorRule.getJSONArray("change_fields").toJSONString());
            ruleCdcModel.setFilterCondition(monitorRule.getJSONArray("filter_condition").toJSONString());

        }

        // A missing or empty valid value is stored as "ENABLED".
        ruleCdcModel.setValid(StringUtil.isEmpty(monitorRule.getString("valid")) ? "ENABLED" : monitorRule.getString("valid"));
        // The cache write and subscription run only when the save reports true; the method returns
        // a success result either way.
        boolean result = ruleCdcService.save(ruleCdcModel);
        if (result) {
            // A dbName not in the business-source list, null included, is keyed as an empty string
            // here. modifyCdcRule and deleteCdcRule do the same, so a saved rule builds the key
            // those paths build and later edits and deletes find the cache entry.
            String cdcRuleKey = MonitorHelper.buildCdcRuleKey(ruleCdcModel.getTenantId(), getDbNames().contains(ruleCdcModel.getDbName()) ? ruleCdcModel.getDbName() : "", ruleCdcModel.getTableName(), ruleCdcModel.getChangeType());
            // The hash at cdcRuleKey holds one field per distinct sub key built from the model.
            String subKey = MonitorHelper.buildCdcRuleSubKey(ruleCdcModel);
            redisService.hPut(cdcRuleKey, subKey, JsonUtil.getJsonString(ruleCdcModel));
            // Subscription happens after the cache write, and any exception from it is caught, so
            // the saved row and cache entry stay in place.
            if ("MQTT".equals(ruleModel.getCategory())){
                try {
                    //构建完Mqtt consumer以后，即刻订阅Topic
                    IMqttAsyncClient mqttAsyncClient = MqttClientSingle.getInstance().pull(ruleCdcModel.getDbName());
                    MqttServerConfigModel mqttServerConfigModel = MqttClientSingle.getInstance().pullConfig(ruleCdcModel.getDbName());
                    if(!Objects.isNull(mqttAsyncClient)){
                        // The topic is built from tenantSid, the stored topic name, the db name
                        // and the config's zone, and getOps() is passed as Paho's QoS argument.
                        mqttAsyncClient.subscribe(MqttUtil.getTopicByDbname(ruleCdcModel.getTenantSid(), ruleCdcModel.getTableName(), ruleCdcModel.getDbName(), mqttServerConfigModel.getZone()), mqttServerConfigModel.getOps());
                    }else{
                        //本地缓存中找不到，初始化该数据源的客户端后重试
                        mqttOpsService.initMqttByBusinessSource(ruleCdcModel.getDbName());
                        // The lookup is retried once after initialization; if there is still no
                        // client, nothing is subscribed and nothing is logged.
                        IMqttAsyncClient mqttAsyncClient1 = MqttClientSingle.getInstance().pull(ruleCdcModel.getDbName());
                        MqttServerConfigModel mqttServerConfigModel1 = MqttClientSingle.getInstance().pullConfig(ruleCdcModel.getDbName());
                        if(!Objects.isNull(mqttAsyncClient1)){
                            mqttAsyncClient1.subscribe(MqttUtil.getTopicByDbname(ruleCdcModel.getTenantSid(), ruleCdcModel.getTableName(), ruleCdcModel.getDbName(), mqttServerConfigModel1.getZone()), mqttServerConfigModel1.getOps());
                        }
                    }
                }catch (Exception e){
                    // Logs rule id, tenant id, topic and the exception, then falls through to the
                    // success result.
                    LOGGER.error("\u521b\u5efa\u4fa6\u6d4b\u89c4\u5219\u65f6\u8ba2\u9605Topic\u5931\u8d25\uff0cRuleId=[{}]\uff0cTenantId=[{}]\uff0cTopic=[{}]\uff0c\u5f02\u5e38=[{}]",
                            ruleCdcModel.getRuleId(), ruleCdcModel.getTenantId(), ruleCdcModel.getTableName(), e);
                }
            }
        }
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ResultDto<Void> modifyRule(MonitorRuleDto monitorRuleDto) {
        // REPORT-category rules never have their trigger edited; for other rules a supplied
        // trigger is edited before the rule.
        if (!"cdmeREPORT".equals(monitorRuleDto.getRuleModel().getCategory()) && monitorRuleDto.getTriggerModel() != null) {
            triggerService.edit(monitorRuleDto.getTriggerModel());
        }
        MonitorRuleModel ruleModel = monitorRuleDto.getRuleModel();
        // Out-of-range page sizes become null: with a configured maximum of 500, 0 and 800 are
        // cleared while 200 is kept.
        if (ruleModel.getPageSize() == null || ruleModel.getPageSize() < 1 || ruleModel.getPageSize() > applicationProp.getMonitorPageSize()) {
            // The caller's model is changed in place, so the DTO passed in reflects the cleared
            // value afterwards.
            ruleModel.setPageSize(null);
        }
        ruleService.edit(ruleModel);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ResultDto<Void> modifyCdcRule(MonitorCdcRuleDto monitorRuleDto) {
        // The cache is refreshed only after a successful edit, and its key is built from the
        // values in the edited model.
        boolean result = ruleCdcService.edit(monitorRuleDto.getRuleModel());
        if (result) {
            MonitorRuleCdcModel ruleCdcModel = monitorRuleDto.getRuleModel();
            List<String> dbNames = getDbNames();
            // Source names outside the business-source list are keyed with an empty string,
            // matching saveCdcRule and deleteCdcRule.
            String cdcRuleKey = dbNames.contains(ruleCdcModel.getDbName()) ?
                    MonitorHelper.buildCdcRuleKey(ruleCdcModel.getTenantId(), ruleCdcModel.getDbName(), ruleCdcModel.getTableName(), ruleCdcModel.getChangeType()) :
                    MonitorHelper.buildCdcRuleKey(ruleCdcModel.getTenantId(), "", ruleCdcModel.getTableName(), ruleCdcModel.getChangeType());
            String subKey = MonitorHelper.buildCdcRuleSubKey(ruleCdcModel);
            redisService.hPut(cdcRuleKey, subKey, JsonUtil.getJsonString(ruleCdcModel));

        }
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public List<MonitorRuleModel> queryRuleByRuleIdAndTenantId(String ruleId, String tenantId) {
        return ruleService.listByRuleIdAndTenantId(ruleId, tenantId);
    }

    @Override
    public ResultDto<Void> deleteRule(MonitorRuleDto ruleDto, EocDto eocDto) {
        // Only the repository delete is called; this method touches no cache or MQTT client and
        // returns success regardless of the delete.
        ruleService.deleteByRuleIdAndTenantIdAndEoc(ruleDto.getRuleModel().getRuleId(), ruleDto.getRuleModel().getTenantId(), eocDto);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ResultDto<Void> deleteCdcRule(MonitorCdcRuleDto ruleDto, EocDto eocDto) {
        // The row is deleted by rule id, tenant and EOC, but the cache key, sub key and topic are
        // built from the other fields of the caller's model, so those must match the stored rule.
        boolean result = ruleCdcService.deleteByRuleIdAndTenantIdAndEoc(ruleDto.getRuleModel().getRuleId(), ruleDto.getRuleModel().getTenantId(), eocDto);
        if (result) {
            MonitorRuleCdcModel ruleCdcModel = ruleDto.getRuleModel();
            List<String> dbNames = getDbNames();
            String cdcRuleKey = dbNames.contains(ruleCdcModel.getDbName()) ?
                    MonitorHelper.buildCdcRuleKey(ruleCdcModel.getTenantId(), ruleCdcModel.getDbName(), ruleCdcModel.getTableName(), ruleCdcModel.getChangeType()) :
                    MonitorHelper.buildCdcRuleKey(ruleCdcModel.getTenantId(), "", ruleCdcModel.getTableName(), ruleCdcModel.getChangeType());
            String subKey = MonitorHelper.buildCdcRuleSubKey(ruleCdcModel);
            redisService.hDelete(cdcRuleKey, subKey);
            // Category is read from the caller's model, not from the deleted row.
            if ("MQTT".equals(ruleCdcModel.getCategory())){
                // Only remaining "create" rules for the same tenant and table are counted,
                // regardless of db name; if any remain, the topic stays subscribed.
                List<MonitorRuleCdcModel> cdcRules = ruleCdcService.getByTenantIdAndTableAndChangeType(ruleCdcModel.getTenantId(),ruleCdcModel.getTableName(),"create");
                if (CollectionUtils.isEmpty(cdcRules)){
                    try {
                        // Unlike saveCdcRule, no client is initialized here; with no cached client
                        // for the source the unsubscribe is skipped.
                        IMqttAsyncClient mqttAsyncClient = MqttClientSingle.getInstance().pull(ruleCdcModel.getDbName());
                        MqttServerConfigModel mqttServerConfigModel = MqttClientSingle.getInstance().pullConfig(ruleCdcModel.getDbName());
                        if(!Objects.isNull(mqttAsyncClient)){
                            mqttAsyncClient.unsubscribe(MqttUtil.getTopicByDbname(ruleCdcModel.getTenantSid(), ruleCdcModel.getTableName(), ruleCdcModel.getDbName(), mqttServerConfigModel.getZone()));
                        }
                    }catch (Exception e){
                        // Failures are logged with rule id, tenant id and topic, and the method
                        // still returns success.
                        LOGGER.error("\u5220\u9664\u4fa6\u6d4b\u89c4\u5219\u65f6\u53d6\u6d88\u8ba2\u9605Topic\u5931\u8d25\uff0cRuleId=[{}]\uff0cTenantId=[{}]\uff0cTopic=[{}]\uff0c\u5f02\u5e38=[{}]",
                                ruleCdcModel.getRuleId(), ruleCdcModel.getTenantId(), ruleCdcModel.getTableName(), e);
                    }
                }
            }
        }
        return ResultHelper.generateSuccessResult(null);
    }


    /**
     * The business-source list is fetched from the config service on every call; this class keeps
     * no copy of it.
     */
    private List<String> getDbNames(){
        List<String> dbNames = mqttServerConfigService.getbusinessSourcesList();
        return dbNames;
    }

    @Override
    public ResultDto<Void> saveTriggerIns(MonitorTriggerInsModel insModel) {
        // The save result is not checked; a success result is always returned.
        triggerInsService.save(insModel);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public List<MonitorTriggerInsModel> queryTriggerInsByTriggerId(String triggerId) {
        return triggerInsService.listByTriggerId(triggerId);
    }

    @Override
    public List<RuleOpsDto> listRuleDetailByRuleIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        // Null, not an empty list, is returned when no rule matches.
        List<MonitorRuleModel> ruleModelList = ruleService.listByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (CollectionUtil.isEmpty(ruleModelList)) {
            return null;
        }
        List<RuleOpsDto> ruleOpsDtoList = new ArrayList<>();
        for (MonitorRuleModel ruleModel : ruleModelList) {
            MonitorTriggerModel triggerModel = null;
            // REPORT-category rules skip the trigger lookup and always produce a single row
            // without trigger or instance.
            if (!"cdmeREPORT".equals(ruleModel.getCategory())) {
                triggerModel = triggerService.getByTriggerId(ruleModel.getTriggerId());
            }
            if (null == triggerModel) {
                ruleOpsDtoList.add(buildRuleOpsDto(ruleModel, null, null));
                continue;
            }
            // Instances are listed by the trigger's id field, not by the rule's trigger id used
            // for the trigger lookup above.
            List<MonitorTriggerInsModel> insList = triggerInsService.listByTriggerId(triggerModel.getId());
            if (CollectionUtil.isEmpty(insList)) {
                ruleOpsDtoList.add(buildRuleOpsDto(ruleModel, triggerModel, null));
                continue;
            }
            // One row per instance: two rules, the first with a trigger having three instances and
            // the second of REPORT category, yield four rows.
            for (MonitorTriggerInsModel ins : insList) {
                ruleOpsDtoList.add(buildRuleOpsDto(ruleModel, triggerModel, ins));
            }
        }
        return ruleOpsDtoList;
    }

    private RuleOpsDto buildRuleOpsDto(MonitorRuleModel rule, MonitorTriggerModel trigger, MonitorTriggerInsModel ins) {
        // Each row triggers its own record lookup, so the number of record queries equals the
        // number of rows returned.
        RuleOpsDto ruleOpsDto = new RuleOpsDto(rule, trigger, ins);
        fillMonitorRecordInfo(ruleOpsDto);
        return ruleOpsDto;
    }

    private void fillMonitorRecordInfo(RuleOpsDto ruleOpsDto) {
        MonitorRuleModel rule = ruleOpsDto.getRuleModel();
        String eocCompanyId = rule.getEocCompanyId();
        String eocSiteId = rule.getEocSiteId();
        // When a row has a trigger instance, the instance's EOC company and site replace the
        // rule's for the record lookup.
        if (null != ruleOpsDto.getIns()) {
            eocCompanyId = ruleOpsDto.getIns().getEocCompanyId();
            eocSiteId = ruleOpsDto.getIns().getEocSiteId();
        }
        // The record is the last one for that rule, tenant and EOC pair, and may be null when none
        // exists.
        MonitorRecordModel recordModel = recordService.getLastByRule(rule.getRuleId(), rule.getTenantId(), eocCompanyId, eocSiteId);
        ruleOpsDto.setRecordModel(recordModel);
    }
}
