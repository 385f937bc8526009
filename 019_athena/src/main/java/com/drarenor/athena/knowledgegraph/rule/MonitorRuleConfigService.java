/*
 * Stores each tenant's monitor rule configurations in the monitorRuleTenantConfig Mongo collection
 * and announces every change to the rule engine. The change message goes out over RabbitMQ, or is
 * handed back to the caller when the send way is HTTP. Write methods filter stored configs by
 * tenantId, monitorRuleId and the optional company, site and region ids, change Mongo first, and
 * then call a sendMessage overload. post either upserts one config or, when checkIsEocChange
 * reports a level change, lets handleCropToEoc replace the configs with one per company or site.
 * Both paths log the replaced config in monitorRuleSyncRecord under a transaction id, which
 * postReceiveMonitorRuleSyncResult later deletes or rolls back.
 */
package com.drarenor.athena.knowledgegraph.rule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.kg.domain.OperationUnitV2;
import com.drarenor.athena.knowledgegraph.component.ComponentInitManager;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.domain.monitorRule.MonitorNoticeVO;
import com.drarenor.athena.domain.monitorRule.MonitorRuleDynamicParam;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.domain.monitorRule.MonitorRuleSyncRecord;
import com.drarenor.athena.domain.monitorRule.MonitorRuleTenantConfig;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.domain.monitorRule.product.FieldMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.TenantDynamicConditionDO;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.povo.productOperation.OrgTypeCompany;
import com.drarenor.athena.kmservice.povo.productOperation.OrgTypeSite;
import com.drarenor.athena.kmservice.povo.productOperation.ProdEocMapping;
import com.drarenor.athena.kmservice.povo.productOperation.ProductOperationResult;
import com.drarenor.athena.kmservice.utils.EocUtils;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.knowledgegraph.clients.ESPUtils;
import com.drarenor.athena.knowledgegraph.clients.EocService;
import com.drarenor.athena.knowledgegraph.data.MongoDBManager;
import com.drarenor.athena.knowledgegraph.domain.MonitorRule;
import com.drarenor.athena.knowledgegraph.domain.TenantEntity;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;
import com.drarenor.athena.knowledgegraph.domain.rule.MonitorRuleConfig;
import com.drarenor.athena.knowledgegraph.mq.RabbitMQManager;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleCategoryEnum;
import com.drarenor.athena.knowledgegraph.service.IMonitorRuleConfigService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.OperationUnitService;
import com.drarenor.athena.knowledgegraph.service.impl.ConfigChangeTypeEnum;
import com.drarenor.athena.knowledgegraph.service.impl.KgProductService;
import com.drarenor.athena.knowledgegraph.service.impl.TenantService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleConfigDTO;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleSyncResult;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.MonitorRuleUtil;
import com.drarenor.athena.knowledgegraph.vo.MonitorEocChangeVO;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bson.Document;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service behind IMonitorRuleConfigService. Tenant configs and sync records go through the
 * tenant-scoped mongoTemplate, and product-level configs are read through dataPickService. The
 * system template is read only by getCheckExecutingAction.
 */
@MyExceptionHandler
@Service
public class MonitorRuleConfigService implements IMonitorRuleConfigService {

    /**
     * Name of the collection that holds tenant-level configs. put and get(configId) use it by
     * name, while the other methods pass the literal collection name or the
     * MonitorRuleTenantConfig entity class instead.
     */
    private static String monitorRuleConfigColName = "monitorRuleTenantConfig";

    /**
     * Key field of a config document. put stores the request's configId under it, and
     * get(configId) passes it to MongoDBManager.getCollection together with the collection name.
     */
    private static String monitorRuleConfigKeyName = "configId";

    private static Log log = LogFactory.getLog(MonitorRuleConfigService.class);

    /**
     * Queue and routing key for non-CDC rule messages. Spring's field injection overwrites the
     * initializer with the property value when the bean is built, so at runtime the configured
     * property wins over the literal.
     */
    @Value(value = "${monitorRuleConfigQueueName}")
    private String rabbitQueueName = "MonitorRuleConfigQueue";

    @Value(value = "${monitorRuleConfigRoutingKey}")
    private String rabbitRoutingKey = "MonitorRuleConfig";

    /**
     * Routing key for cross-level eoc change messages, whether built by generateSendContent or
     * passed in to postEocChange. The two-argument sendMessage swaps it for
     * monitorCrossLevelCDCRoutingKey when the rule's category is CDC.
     */
    @Value(value = "${monitorCrossLevelRoutingKey}")
    private String monitorCrossLevelRoutingKey = "routingKey.monitor.crossLevel";

    /**
     * Routing key and queue used by the eight-argument sendMessage for rules whose category is
     * listed in MonitorRuleUtil.Category.CATEGORYS. They also receive the extra copy of a DELETED
     * message when the try block fails.
     */
    @Value(value = "${monitorRuleConfigCDCRoutingKey}")
    private String monitorRuleConfigCDCRoutingKey;

    @Value(value = "${monitorRuleConfigCDCQueueName}")
    private String monitorRuleConfigCDCQueueName;

    /**
     * Cross-level routing key for rules whose category is exactly CDC. The two-argument
     * sendMessage publishes with it instead of the key it was given.
     */
    @Value(value = "${monitorCrossLevelCDCRoutingKey}")
    private String monitorCrossLevelCDCRoutingKey;

    @Value(value = "${monitorCrossLevelCDCQueueName}")
    private String monitorCrossLevelCDCQueueName;

    @Autowired
    @Qualifier(value = "knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier(value = "knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    @Autowired
    private MonitorRuleRepository monitorRuleRepository;

    @Lazy
    @Autowired
    private ComponentInitManager componentInitManager;

    @Autowired
    private OperationUnitService operationUnitService;

    @Autowired
    TenantService tenantService;

    @Autowired
    private ProductNameResolver productNameResolver;

    @Autowired
    private MonitorRuleManager monitorRuleManager;

    @Autowired
    private KgProductService productService;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    private ESPUtils espUtils;

    @Autowired
    private EocService eocService;

    @Autowired
    DataPickService dataPickService;

    @Autowired
    EocUtils eocUtils;

    @Autowired
    IAMUtils iamUtils;


    /**
     * Shorthand used where only the change itself matters. It passes no enable flag, backtrack
     * date, send way or transaction id, so the message carries only tenantId, ruleId, changeType
     * and eocMap. With a null send way the message takes the RabbitMQ path, and the returned text
     * is dropped.
     */
    private void sendMessage(String tenantId, String ruleId, EocMapDTO eocMap,
                             ConfigChangeTypeEnum changeType) throws Exception {
        sendMessage(tenantId, ruleId, eocMap, changeType, null, null, null, null);
    }

    /**
     * Same as above without an eoc map, so the published eocMap is the empty object {}.
     * delete(tenantId, ruleId) and the eoc-less putEnable and putDisable use it.
     */
    private void sendMessage(String tenantId, String ruleId,
                             ConfigChangeTypeEnum changeType) throws Exception {
        sendMessage(tenantId, ruleId, null, changeType, null, null, null, null);
    }

    /**
     * Seven-argument form that leaves backtrackDate out of the message.
     */
    private String sendMessage(String tenantId, String ruleId, EocMapDTO eocMap,
                               ConfigChangeTypeEnum changeType, Boolean enableStatus, String sendWay, String transactionId) throws Exception{
        return sendMessage(tenantId, ruleId, eocMap, changeType, enableStatus, null, sendWay, transactionId);
    }

    /**
     * Builds the change message and, unless sendWay is HTTP, publishes it. It returns the message
     * when it was published or when the caller delivers it over HTTP. It returns null when
     * RabbitMQ is disabled or publishing reports failure; post keeps that value in its sync record
     * and its result.
     */
    public String sendMessage(String tenantId, String ruleId, EocMapDTO eocMap,
                               ConfigChangeTypeEnum changeType, Boolean enableStatus, String backtrackDate, String sendWay, String transactionId) throws Exception {
        RabbitMQManager mqManager = RabbitMQManager.getRabbitMQManager();
        // Each optional part starts with a comma so it can be appended after eocMap. A null
        // enableStatus, an empty backtrackDate or an empty transactionId leaves that key out of
        // the message.
        String strEnable = "";
        if (enableStatus != null) {
            if (enableStatus) {
                strEnable = ",\"enableStatus\":\"Y\"";
            } else {
                strEnable = ",\"enableStatus\":\"N\"";
            }
        }
        String strBacktrackDate = "";
        if (StringUtils.isNotEmpty(backtrackDate)) {
            strBacktrackDate = String.format(",\"backtrackDate\":\"%s\"", backtrackDate);
        }

        String curTransationId = "";
        if (StringUtils.isNotEmpty(transactionId)) {
            curTransationId = String.format(",\"transactionId\":\"%s\"", transactionId);
        }
        // For tenant t1, rule r1, CREATED, a null eocMap and enableStatus true, this yields
        // {"tenantId":"t1","ruleId":"r1","changeType":"CREATED","eocMap":{},"enableStatus":"Y"}.
        // changeType is written through its toString, and only eocMap is serialized by fastjson.
        String msg = String.format("{\"tenantId\":\"%s\",\"ruleId\":\"%s\",\"changeType\":\"%s\",\"eocMap\":%s%s%s%s}",
                tenantId, ruleId, changeType, eocMap != null ? JSONObject.toJSONString(eocMap) : "{}", strEnable, strBacktrackDate, curTransationId);
        log.info("sendMsg:" + msg);

        // HTTP delivery skips RabbitMQ and the rule lookup; the caller sends the returned text
        // itself. The comparison ignores case, and any other value, including null, falls through
        // to the MQ path.
        if (StringUtils.equalsIgnoreCase("HTTP", sendWay)) {
            return msg;
        }

        // With RabbitMQ disabled nothing is sent and null is returned. post then stores that null
        // as the sync record's sendMessage.
        if (mqManager.getEnabled()) {
            try {
                // The rule is loaded for the tenant's version only to read its category, which
                // decides the queue.
                String tenantVersion = kgInnerService.getTenantVersion(tenantId);
                MonitorRule monitorRule = monitorRuleManager.queryMonitorRule(ruleId, tenantId, tenantVersion);
                String category = monitorRule.getCategory();
                log.info("RabbitMQ message begin，ruleId:"+ruleId+",tenantId:"+tenantId+",category:"+category);
                boolean sendSuccess;
                // Categories in CATEGORYS go to the CDC queue and routing key. Every other
                // category goes to the default queue and routing key.
                if (MonitorRuleUtil.Category.CATEGORYS.contains(category)) {
                    sendSuccess = mqManager.PublishMessage(msg, monitorRuleConfigCDCQueueName, monitorRuleConfigCDCRoutingKey);
                } else {
                    sendSuccess = mqManager.PublishMessage(msg, rabbitQueueName, rabbitRoutingKey);
                }
                if (sendSuccess) {
                    return msg;
                } else {
                    log.info("RabbitMQ message not send");
                    return null;
                }
            } catch (Exception e) {
                if (Objects.equals(changeType.toString(), ConfigChangeTypeEnum.DELETED.toString())) {
                    boolean sendSuccessCdc = mqManager.PublishMessage(msg, monitorRuleConfigCDCQueueName, monitorRuleConfigCDCRoutingKey);
                    boolean sendSuccessNotCdc = mqManager.PublishMessage(msg, rabbitQueueName, rabbitRoutingKey);
                    log.info("RabbitMQ message send sendSuccessCdc :"+sendSuccessCdc+",sendSuccessNotCdc:"+sendSuccessNotCdc);
                    if (sendSuccessCdc && sendSuccessNotCdc) {
                        return msg;
                    } else {
                        log.info("RabbitMQ message not send");
                        return null;
                    }
                } else {
                    log.info("RabbitMQ message was sent failed");
                    throw new DWBusinessException(e.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    /**
     * Publishes an already built cross-level message. tenantId and ruleId are read back from its
     * JSON to load the rule, a CDC category replaces the given routing key, and the message goes
     * out through the routing-key-only PublishMessage. A false publish result is only logged,
     * while exceptions are rethrown as DWBusinessException. With RabbitMQ disabled nothing
     * happens.
     */
    private void sendMessage(String message, String rabbitRoutingKey) throws Exception {
        RabbitMQManager mqManager = RabbitMQManager.getRabbitMQManager();
        if (mqManager.getEnabled()) {
            try {
                JSONObject jsonObject = JSON.parseObject(message);
                String tenantId = (String)jsonObject.get("tenantId");
                String ruleId = (String)jsonObject.get("ruleId");
                String tenantVersion = kgInnerService.getTenantVersion(tenantId);
                MonitorRule monitorRule = monitorRuleManager.queryMonitorRule(ruleId, tenantId, tenantVersion);
                String category = monitorRule.getCategory();
                log.info("RabbitMQ message begin，ruleId:"+ruleId+",tenantId:"+tenantId+",tenantId:"+category);
                // Only the exact CDC category switches keys here, unlike the CATEGORYS list used
                // by the eight-argument overload. The reassignment affects this call only.
                if (Objects.equals(category,MonitorRuleCategoryEnum.CDC.toString())) {
                    rabbitRoutingKey = monitorCrossLevelCDCRoutingKey;
                }
                log.info("rabbitRoutingKey:"+rabbitRoutingKey);
                boolean sendSuccess = mqManager.PublishMessage(message,rabbitRoutingKey);
                if (!sendSuccess) {
                    log.info("RabbitMQ message was sent failed, msg:{}"+message);
                }
            } catch (Exception e) {
                log.info("RabbitMQ message was sent failed, msg:{}"+message);
                throw new DWBusinessException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Creates a new config document from the DTO and announces it as CREATED over RabbitMQ with a
     * fresh transaction id. configId, tenantId and monitorRuleId must be non-empty; otherwise
     * DWArgumentException is thrown before anything is written.
     */
    @Override
    public Object put(MonitorRuleConfigDTO config) throws Exception {
        String configId = config.getConfigId();
        if(configId==null||configId.isEmpty()) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.configIdEmpty"));
        }
        String tenantId = config.getTenantId();
        if(tenantId==null||tenantId.isEmpty()) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.tenantIdEmpty"));
        }
        String ruleId = config.getMonitorRuleId();
        if(ruleId==null||ruleId.isEmpty()) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.ruleIdEmpty"));
        }
        // The document is a plain map rather than the entity class. eocMap and the polling rules
        // are stored only when present, and status defaults to 1 when the request omits it.
        Map<String, Object> configMap = new HashMap<>();
        configMap.put(monitorRuleConfigKeyName, config.getConfigId());
        configMap.put("tenantId", tenantId);
        configMap.put("monitorRuleId", ruleId);
        configMap.put("productName", config.getProductName());
        if(config.getStatus()!=null) {
            configMap.put("status", config.getStatus());
        }else {
            configMap.put("status", 1);
        }
        if(config.getEocMap()!=null) {
            configMap.put("eocMap", config.getEocMap());
        }
        if(config.getStandardPollingRule()!=null) {
            configMap.put("standardPollingRule", config.getStandardPollingRule());
        }
        if(config.getStandardPollingRules() !=null) {
            configMap.put("standardPollingRules", config.getStandardPollingRules());
        }
        // The insert runs before the message, so when sendMessage throws, the document is already
        // stored and the exception is rethrown as DWBusinessException. The text returned by
        // sendMessage is not used.
        try {
            mongoTemplate.insert(configMap, monitorRuleConfigColName);
            sendMessage(tenantId, ruleId, config.getEocMap(), ConfigChangeTypeEnum.CREATED, null, config.getBacktrackDate(), "MQ", UUID.randomUUID().toString());
            return null;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Removes every config of the rule for the tenant, whatever its eoc map, then sends one
     * DELETED message with an empty eocMap. Errors from either step are rethrown as
     * DWBusinessException.
     */
    @Override
    public Object delete(String tenantId, String ruleId) throws Exception {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(tenantId);
        Criteria criteria2 = Criteria.where("monitorRuleId").is(ruleId);
        query.addCriteria(new Criteria().andOperator(criteria1, criteria2));
        try {
            mongoTemplate.remove(query, MonitorRuleTenantConfig.class);
            sendMessage(tenantId, ruleId, ConfigChangeTypeEnum.DELETED);
            return null;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads a config by configId through the driver collection returned by MongoDBManager. Returns
     * the first match, or null when there is none.
     */
    private Document get(String configId) throws Exception {
        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(monitorRuleConfigColName, monitorRuleConfigKeyName);
        Document doc = col.find(Filters.eq("configId", configId)).first();
        return doc;
    }

    /**
     * Forwards to post only for tenants whose cloud product names, as returned by
     * productNameResolver, include one particular product name in either of the two spellings
     * checked. Before the lookup, it puts a profile holding only tenantId into the
     * DWServiceContext. Exceptions are logged and not rethrown, so a failed lookup or save does
     * not reach the caller.
     */
    public void saveTenantMonitorRule(MonitorRuleConfigDTO config) throws Exception {
        try {
            Map<String, Object> profile = new HashMap<>();
            profile.put("tenantId", config.getTenantId());
            DWServiceContext.getContext().setProfile(profile);
            List<String> productNames = productNameResolver.getCloudProductNamesAfterEocSet(config.getTenantId());
            if (!CollectionUtils.isEmpty(productNames) && (productNames.contains("E10") || productNames.contains("e10"))) {
                post(config);
            }
        } catch (Exception e) {
           log.error("call saveTenantMonitorRule error : {}", e);
        }
    }

    /**
     * Saves one tenant config for a rule. Returns a map with transactionId, sendMessage and
     * category, or an empty map when nothing changed. A level change detected by checkIsEocChange
     * takes the cross-level path instead and adds isCropToEoc Y to the result.
     */
    @Override
    public Object post(MonitorRuleConfigDTO config) throws Exception {
        // The tenant falls back to the one in the request context. However, the level-change
        // check and the crop path use config.getTenantId() directly, so a config without a
        // tenantId matches on a null tenant there.
        String tenantId = StringUtils.isNotEmpty(config.getTenantId()) ? config.getTenantId() : AthenaUtils.getTenantId();
        // The version is passed to queryMonitorRule. The rule it returns supplies the category,
        // the data-check flag and the backtrack settings used below.
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        // Returns null for an ordinary save. Otherwise it returns the level the stored configs
        // move down from: crop when they are all corp-level, or company when a site-level request
        // meets only company-level configs of the same company. It throws when the request would
        // move configs up a level.
        String isEocChange = checkIsEocChange(config);
        log.info("isEocChange:"+isEocChange);
        MonitorRule monitorRule = this.monitorRuleManager.queryMonitorRule(config.getMonitorRuleId(), tenantId, tenantVersion);
        if (StringUtils.isNotEmpty(isEocChange)) {
            // The cross-level path writes several configs under one transaction id. The result
            // carries that id so a later sync result can be matched against it.
            String curTransactionId = UUID.randomUUID().toString();
            String sendMessage = handleCropToEoc(config, curTransactionId,isEocChange);
            Map<String, String> result = new HashMap<>();
            result.put("transactionId", curTransactionId);
            result.put("sendMessage", sendMessage);
            result.put("isCropToEoc","Y");
            result.put("category", monitorRule.getCategory());
            return result;
        } else {
            // Ordinary path: the lookup is limited to this tenant and rule and, when an eoc map is
            // given, to that map's non-empty eoc fields.
            Query query = new Query();
            Criteria criteria1 = Criteria.where("tenantId").is(tenantId);
            Criteria criteria2 = Criteria.where("monitorRuleId").is(config.getMonitorRuleId());
            Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
            EocMapDTO eocMap = config.getEocMap();
            if (eocMap != null) {
                // Before the filter is narrowed, the eoc map's level must exist in a product
                // config for this rule and product. Otherwise the save is rejected with error code
                // P.KG.500.0031.
                boolean check = validateEocLevel(config.getMonitorRuleId(), config.getProductName(), eocMap);
                if (!check) {
                    throw new DWBusinessException("P.KG.500.0031", I18nUtils.getValue("knowledgegraph.ruleError")+config.getMonitorRuleId());
                }
                criteria = addOperationUnitCondition(criteria, eocMap);
            }
            query.addCriteria(criteria);
            // findOne takes the first match, so a request without an eoc map compares against
            // whichever config of the rule comes first. In the condition below, one == null is
            // tested before checkStandardPollingRuleHasChange and one.getDynamicCondition(), which
            // both dereference one. Any stored dynamic condition forces a write on every call.
            MonitorRuleTenantConfig one = mongoTemplate.findOne(query, MonitorRuleTenantConfig.class);
            // 直接执行、带有机制或自定义参数，或状态、产品、轮询策略、动态条件有变化时才更新
            if ((config.getDirectExecution() != null && config.getDirectExecution())
                    || config.isHasMechanismOrCustomParam()
                    || one == null || !Objects.equals(one.getStatus(), config.getStatus())
                    || !StringUtils.equals(one.getProductName(), config.getProductName())
                    || this.checkStandardPollingRuleHasChange(one, config)
                    || !ObjectUtils.isEmpty(config.getTenantDynamicCondition())
                    || !ObjectUtils.isEmpty(one.getDynamicCondition())
            ) {
                String curTransactionId = UUID.randomUUID().toString();
                String sendMessage = null;
                Update update = new Update();
                // The polling rules, product name and dynamic condition are always overwritten,
                // even with null. Status is only overwritten when one was supplied, so an omitted
                // status keeps the stored value, and a newly inserted record gets status 1.
                update.set("standardPollingRule", config.getStandardPollingRule());
                update.set("standardPollingRules", config.getStandardPollingRules());
                update.set("productName", config.getProductName());
                if (config.getStatus() != null) {
                    update.set("status", config.getStatus());
                } else {
                    update.setOnInsert("status", 1);
                }
                update.set("dynamicCondition", config.getTenantDynamicCondition());
                // Stamping the config with the transaction id lets
                // postReceiveMonitorRuleSyncResult find and roll back exactly this write.
                update.set("transactionId", curTransactionId);
                // Computed from the request and the config as it was before the upsert, then
                // written back into config so the message below carries it.
                String backtrackDate = getBacktrackDate(config, one, monitorRule, config.getDirectExecution());
                config.setBacktrackDate(backtrackDate);
                // SQL script rules also store a script built from the product config. The tenant's
                // product list from handleEspTenantProduct decides whether the script is wrapped
                // in a tenant filter, and an empty result leaves any stored script unchanged.
                if (Objects.equals(monitorRule.getCategory(), MonitorRuleCategoryEnum.SQL_SCRIPT.toString())) {
                    List<String> tenantProductList = handleEspTenantProduct(tenantId);
                    String script = this.handleScript(config.getMonitorRuleId(), config.getProductName(), tenantProductList, tenantVersion);
                    if (StringUtils.isNotEmpty(script)) {
                        update.set("script", script);
                    }
                }
                try {
                    // Upsert changes the first matching document or, when none matches, inserts a
                    // new one.
                    UpdateResult re = mongoTemplate.upsert(query, update, MonitorRuleTenantConfig.class);
                    // Data-check rules are saved without sending a message or writing a sync
                    // record; the returned map has a null sendMessage.
                    if (monitorRule.isDataCheck()) {
                        Map<String, String> result = new HashMap<>();
                        result.put("transactionId", curTransactionId);
                        result.put("sendMessage", null);
                        result.put("category", monitorRule.getCategory());
                        return result;
                    }
                    // A non-null upserted id means the upsert inserted a new document, so this
                    // change is announced as CREATED. A null status counts as enabled, matching
                    // the status 1 stored on insert.
                    if (re.getUpsertedId() != null && !re.getUpsertedId().isNull()) {
                        sendMessage = sendMessage(tenantId, config.getMonitorRuleId(), config.getEocMap(),
                                ConfigChangeTypeEnum.CREATED, !Objects.equals(0, config.getStatus()), config.getBacktrackDate(), config.getSendWay(), curTransactionId);
                    } else if (config.getStatus() != null) {
                        if (config.getStatus() == 1) {
                            sendMessage = sendMessage(tenantId, config.getMonitorRuleId(), config.getEocMap(),
                                    ConfigChangeTypeEnum.MODIFIED, true, config.getBacktrackDate(), config.getSendWay(), curTransactionId);
                        } else if (config.getStatus() == 0) {
                            sendMessage = sendMessage(tenantId, config.getMonitorRuleId(), config.getEocMap(),
                                    ConfigChangeTypeEnum.MODIFIED, false, config.getBacktrackDate(), config.getSendWay(), curTransactionId);
                        }
                    } else if (one != null &&one.getStatus() == 1) {
                        sendMessage = sendMessage(tenantId, config.getMonitorRuleId(), config.getEocMap(),
                                ConfigChangeTypeEnum.MODIFIED, true, config.getBacktrackDate(), config.getSendWay(), curTransactionId);
                    }
                } catch (Exception e) {
                    // Failures from the upsert or from sending surface with code P.KG.500.0032.
                    // The sync record below is then not written, though an upsert that already ran
                    // stays in place.
                    throw new DWBusinessException("P.KG.500.0032", e.getLocalizedMessage());
                }
                // The record keeps the previous config (null on first creation) under the new
                // transaction id with crossLevel false, so a failed sync can restore it.
                // sendMessage may be null here when nothing was published.
                recordPreMonitorRuleTenantConfig(curTransactionId,config.getSendWay(), sendMessage, false, one, config.getMonitorRuleId());

                Map<String, String> result = new HashMap<>();
                result.put("transactionId", curTransactionId);
                result.put("sendMessage", sendMessage);
                result.put("category", monitorRule.getCategory());
                return result;
            } else {
                return new HashMap<>(); // 未发生变化则不更新db, 返回空map
            }
        }
    }

    /**
     * Chooses the backtrackDate for the message. A date in the request wins, and there is none
     * without a rule. When the rule ties the backtrack date to the polling start time, the start
     * date at midnight is returned only if the date part changed or there was no old start, and
     * the call is not disabling an enabled config. For other rules, only a first-time config, with
     * nothing stored, gets the rule's own backtrackDate.
     */
    private String getBacktrackDate(MonitorRuleConfigDTO config,
                                    MonitorRuleTenantConfig tenantConfig,
                                    MonitorRule monitorRule, Boolean directExecution) {
        if (StringUtils.isNotEmpty(config.getBacktrackDate())) {
            return config.getBacktrackDate();
        }
        if (monitorRule == null) {
            return null;
        }
        if (Boolean.TRUE.equals(monitorRule.getBacktrackDateEqualsStartTime())) {
            // 回溯日期取轮询策略的开始日期，只精确到天；开始日期未变化时不回溯
            String newStartTime = getStartTime(config.getStandardPollingRule(), config.getStandardPollingRules());
            String oldStartTime = null;
            if (tenantConfig != null) {
                oldStartTime = getStartTime(tenantConfig.getStandardPollingRule(), tenantConfig.getStandardPollingRules());
            }
            // No new start time means no backtracking, even if the stored config had one.
            if (null == newStartTime || newStartTime.isEmpty()) {
                return null;
            }
            if (null == oldStartTime || oldStartTime.isEmpty()) {
                // The start time is split at the first space and 00:00:00 is appended to the date
                // part, so a start time of "D 08:30:00" becomes "D 00:00:00". A value without a
                // space is used whole.
                String newStartDate = newStartTime.split(" ")[0];
                return newStartDate + " 00:00:00";
            } else {
                // A stored or requested null status does not count as enabled or disabled here.
                if (tenantConfig != null && Objects.equals(tenantConfig.getStatus(), 1) && Objects.equals(config.getStatus(), 0)) {
                    return null;
                }
                String newStartDate = newStartTime.split(" ")[0];
                String oldStartDate = oldStartTime.split(" ")[0];
                // Only the date parts are compared, so moving the start time within the same day
                // gives no backtrack.
                if (StringUtils.equals(newStartDate, oldStartDate)) {
                    return null;
                } else {
                    return newStartDate + " 00:00:00";
                }
            }
        } else if (tenantConfig == null && StringUtils.isNotEmpty(monitorRule.getBacktrackDate())) {
            // Rules without the start-time link get their configured backtrackDate only when the
            // tenant has no stored config yet. Later saves send none.
            return monitorRule.getBacktrackDate();
        }
        return null;
    }

    /**
     * Converts stored or requested polling rules to TriggerDTO by a fastjson round trip, so the
     * inputs may be maps or beans. The list form takes precedence over the single rule.
     */
    private String getStartTime(Object standardPollingRule, Object standardPollingRules) {
        List<TriggerDTO> triggerDTOS = null;
        TriggerDTO triggerDTO = null;
        if (standardPollingRules != null) {
             triggerDTOS = JSON.parseArray(JSON.toJSONString(standardPollingRules), TriggerDTO.class);
        }
        if (standardPollingRule != null) {
            triggerDTO = JSON.parseObject(JSON.toJSONString(standardPollingRule), TriggerDTO.class);
        }
        return getStartTime(triggerDTO, triggerDTOS);
    }

    /**
     * Returns the first list entry's start time when the list is non-empty, otherwise the single
     * rule's, or null when neither exists. Later triggers in a list are not considered.
     */
    private String getStartTime(TriggerDTO standardPollingRule, List<TriggerDTO> standardPollingRules) {
        if (null != standardPollingRules && !standardPollingRules.isEmpty()) {
            return standardPollingRules.get(0).getStart_time();
        }
        return standardPollingRule == null ? null : standardPollingRule.getStart_time();
    }
    /**
     * Reports whether the requested polling rules differ from the stored ones. Only parts present
     * in the request are compared, so a null single rule or an empty list in the request never
     * counts as a change. Values are compared as fastjson strings, so field order and
     * representation matter. tenantConfig must be non-null; post calls this only after checking
     * that.
     */
    private boolean checkStandardPollingRuleHasChange(MonitorRuleTenantConfig tenantConfig, MonitorRuleConfigDTO configDTO) {
        TriggerDTO standardPollingRule = configDTO.getStandardPollingRule();
        if (standardPollingRule != null) {
            Object tenantConfigStandardPollingRule = tenantConfig.getStandardPollingRule();
            if (tenantConfigStandardPollingRule == null) {
                return true;
            }
            String s = JSON.toJSONString(tenantConfigStandardPollingRule);
            String s1 = JSON.toJSONString(standardPollingRule);
            if (!StringUtils.equals(s, s1)) {
                return true;
            }
        }
        List<TriggerDTO> standardPollingRules = configDTO.getStandardPollingRules();
        if (!CollectionUtils.isEmpty(standardPollingRules) ) {
            Object standardPollingRules1 = tenantConfig.getStandardPollingRules();
            if (standardPollingRules1 == null) {
                return true;
            }
            String s = JSON.toJSONString(standardPollingRules);
            String s1 = JSON.toJSONString(standardPollingRules1);
            if (!StringUtils.equals(s, s1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a rule's configs from oldEocMap down to the request's eoc map. After validating the
     * new level, it removes the configs matching oldEocMap, saves one new config built from the
     * request, and announces the move through postEocChangeFromHighToLow. A null oldEocMap means
     * there is nothing to move. Only the single standardPollingRule is copied, and a missing
     * status becomes 1.
     */
    private void handleEocHighToLow(MonitorRuleConfigDTO config, Map<String, String> oldEocMap) throws Exception {
        if (oldEocMap == null) {
            return;
        }
        // 将历史的删除
        boolean check = validateEocLevel(config.getMonitorRuleId(), config.getProductName(), config.getEocMap());
        if (!check) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.ruleError")+config.getMonitorRuleId());
        }
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId())
                .and("monitorRuleId").is(config.getMonitorRuleId());
        OperationUnit operationUnit = operationUnitService.transToOperationUnit(oldEocMap);
        criteria1 = operationUnitService.addEocMapToCriteria(operationUnit, criteria1);
        query.addCriteria(criteria1);
        MonitorRuleTenantConfig monitorRuleTenantConfig = new MonitorRuleTenantConfig();
        monitorRuleTenantConfig.setTenantId(config.getTenantId());
        monitorRuleTenantConfig.setMonitorRuleId(config.getMonitorRuleId());
        monitorRuleTenantConfig.setProductName(config.getProductName());
        monitorRuleTenantConfig.setStandardPollingRule(config.getStandardPollingRule());
        monitorRuleTenantConfig.setStatus(config.getStatus() == null ? 1 : config.getStatus());
        monitorRuleTenantConfig.setEocMap(config.getEocMap());
        if (!ObjectUtils.isEmpty(config.getTenantDynamicCondition())) {
            monitorRuleTenantConfig.setDynamicCondition(JSON.parseObject(JSON.toJSONString(config.getTenantDynamicCondition()),
                    TenantDynamicConditionDO.class));
        }

        mongoTemplate.remove(query, MonitorRuleTenantConfig.class);

        mongoTemplate.save(monitorRuleTenantConfig, "monitorRuleTenantConfig");
        // The new eoc map goes through a fastjson round trip to become the Map that
        // postEocChangeFromHighToLow takes.
        postEocChangeFromHighToLow(config.getTenantId(), Arrays.asList(config.getMonitorRuleId()), oldEocMap, JSON.parseObject(JSON.toJSONString(config.getEocMap())));
    }

    /**
     * Rebuilds a rule's configs at a lower eoc level; beforeEocLevel is crop or company, as
     * returned by checkIsEocChange. The new level comes from the request's eoc map, and the
     * targets are expanded from the tenant's product eoc mapping. The old configs are removed, one
     * config per target is inserted under curTransactionId, and a cross-level message lists all
     * targets.
     */
    private String handleCropToEoc(MonitorRuleConfigDTO config, String curTransactionId,String beforeEocLevel) throws Exception {
        boolean check = validateEocLevel(config.getMonitorRuleId(), config.getProductName(), config.getEocMap());
        if (!check) { // 校验失败就报错
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.ruleError")+config.getMonitorRuleId());
        }
        String eocLevel = operationUnitService.getEocLevel(operationUnitService.transToOperationUnit(config.getEocMap()));
        // Example: stored corp-level data, a company-level request, and companies C1 and C2 in the
        // product mapping give targets C1 and C2. A site-level request coming from company C1 gets
        // every mapped site of C1, not just the requested one.
        List<EocMapDTO> eocMapList = getEocMap(eocLevel, config.getTenantId(), config.getProductName(),beforeEocLevel, config.getEocMap());
        if (CollectionUtils.isEmpty(eocMapList)) {
            // Fallback when the mapping yields nothing: the request's non-empty company, site and
            // region ids become the only target.
            log.info("====>租户：" + config.getTenantId() + "产品：" + config.getProductName() + "没有从esp找到eoc的信息, 按传入的eoc信息进行降级操作");
            eocMapList = new ArrayList<>();
            EocMapDTO newEocMap = new EocMapDTO();
            if (config.getEocMap() != null) {
                if (StringUtils.isNotEmpty(config.getEocMap().getEocCompanyId())) {
                    newEocMap.setEocCompanyId(config.getEocMap().getEocCompanyId());
                }
                if (StringUtils.isNotEmpty(config.getEocMap().getEocSiteId())) {
                    newEocMap.setEocSiteId(config.getEocMap().getEocSiteId());
                }
                if (StringUtils.isNotEmpty(config.getEocMap().getEocRegionId())) {
                    newEocMap.setEocRegionId(config.getEocMap().getEocRegionId());
                }
            }
            eocMapList.add(newEocMap);
        }

        // Selects the configs being replaced. Coming from company level, it filters on the
        // request's company id; coming from crop, no eoc field is set on the OperationUnit.
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId())
                .and("monitorRuleId").is(config.getMonitorRuleId());
        OperationUnit operationUnit = new OperationUnit();
        if (StringUtils.equalsIgnoreCase("company", beforeEocLevel)) {
            operationUnit.setEoc_company_id(config.getEocMap().getEocCompanyId());
        }

        criteria1 = operationUnitService.addEocMapToCriteria(operationUnit, criteria1);
        query.addCriteria(criteria1);
        List<MonitorRuleTenantConfig> monitorRuleTenantConfigList = new ArrayList<>();
        for (EocMapDTO eocMapDTO : eocMapList) {
            MonitorRuleTenantConfig monitorRuleTenantConfig = new MonitorRuleTenantConfig();
            monitorRuleTenantConfig.setTenantId(config.getTenantId()); // 租户id
            monitorRuleTenantConfig.setMonitorRuleId(config.getMonitorRuleId()); // 规则id
            monitorRuleTenantConfig.setProductName(config.getProductName()); // 产品name
            if (CollectionUtils.isEmpty(config.getStandardPollingRules())) {
                // 兼容只传单条轮询策略的情况
                List<Object> standardPollingRules = new ArrayList<>();
                if (config.getStandardPollingRule() != null) {
                    standardPollingRules.add(config.getStandardPollingRule());
                }
                monitorRuleTenantConfig.setStandardPollingRules(standardPollingRules);
            } else {
                monitorRuleTenantConfig.setStandardPollingRules(config.getStandardPollingRules());
            }
            monitorRuleTenantConfig.setStatus(config.getStatus() == null ? 1: config.getStatus());  // 规则启用状态
            monitorRuleTenantConfig.setEocMap(eocMapDTO);
            if (!ObjectUtils.isEmpty(config.getTenantDynamicCondition())) {
                monitorRuleTenantConfig.setDynamicCondition(JSON.parseObject(JSON.toJSONString(config.getTenantDynamicCondition()),
                        TenantDynamicConditionDO.class));
            }
            // Each new config carries the transaction id, so a failed sync result can remove all
            // of them at once.
            monitorRuleTenantConfig.setTransactionId(curTransactionId);
            monitorRuleTenantConfigList.add(monitorRuleTenantConfig);
        }
        // The first matching config is captured before removal and becomes the sync record's
        // previous config. When several configs are replaced, only this one is kept for rollback.
        MonitorRuleTenantConfig preTenantConfig = mongoTemplate.findOne(query, MonitorRuleTenantConfig.class, "monitorRuleTenantConfig");
        mongoTemplate.remove(query, MonitorRuleTenantConfig.class);
        mongoTemplate.insert(monitorRuleTenantConfigList, "monitorRuleTenantConfig");
        // The message lists every new eoc target. With HTTP it is only built and returned for the
        // caller to deliver.
        String sendMessage = postEocChange(config.getTenantId(), config.getSendWay(), config.getMonitorRuleId(),beforeEocLevel, eocMapList);
        recordPreMonitorRuleTenantConfig(curTransactionId,config.getSendWay(), sendMessage, true, preTenantConfig, config.getMonitorRuleId());
        return sendMessage;
    }

    /**
     * Writes the sync record that links a transaction to the config it replaced. Any send way
     * other than HTTP, null included, is recorded as MQ. tenantId and eocMap come from the
     * previous config, so a first creation leaves them null and preTransactionId empty. errorTimes
     * starts at 0 and is raised by failed MQ sync results.
     */
    public void recordPreMonitorRuleTenantConfig(String curTransactionId, String sendWay, String sendMessage, Boolean crossLevel, MonitorRuleTenantConfig tenantConfig, String ruleId) {
        MonitorRuleSyncRecord monitorRuleSyncRecord = new MonitorRuleSyncRecord();
        monitorRuleSyncRecord.setTransactionId(curTransactionId);
        monitorRuleSyncRecord.setType(StringUtils.equalsIgnoreCase("HTTP", sendWay) ? "HTTP" : "MQ");
        monitorRuleSyncRecord.setRuleId(ruleId);
        monitorRuleSyncRecord.setTenantId(tenantConfig == null ? null :tenantConfig.getTenantId());
        monitorRuleSyncRecord.setEocMap(tenantConfig == null ? null : tenantConfig.getEocMap());
        monitorRuleSyncRecord.setCrossLevel(crossLevel);
        monitorRuleSyncRecord.setPreTenantConfig(tenantConfig);
        monitorRuleSyncRecord.setSendMessage(sendMessage);
        monitorRuleSyncRecord.setCreateDate(new Date());
        monitorRuleSyncRecord.setErrorTimes(0);
        monitorRuleSyncRecord.setPreTransactionId(tenantConfig == null ? "" : tenantConfig.getTransactionId());
        mongoTemplate.insert(monitorRuleSyncRecord, "monitorRuleSyncRecord");
    }


    /**
     * Lists company or site eoc maps from the operation units visible to the token, independent of
     * any product. company reads the companies array and site reads the factories array, keeping
     * only entries that carry the ids needed; other levels give an empty list. Errors are logged
     * and the entries gathered so far are returned.
     */
    public List<EocMapDTO> getEocMapWithOutProduct(String eocLevel, String tenantId, String token) throws Exception{
        List<EocMapDTO> eocMapDTOList = new ArrayList<>();
        try {
            Map operationUnitWithToken = eocService.getOperationUnitWithToken(token);
            log.info("operationUnitWithToken:{}"+operationUnitWithToken);
            if (operationUnitWithToken == null) {
                return eocMapDTOList;
            }
            if (StringUtils.equals(eocLevel, "company")) {
                List<Map> companies = (List)operationUnitWithToken.get("companies");
                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(companies)) {
                    for (Map i : companies) {
                        if (null != i.get("id")) {
                            EocMapDTO eocMapDTO = new EocMapDTO();
                            eocMapDTO.setEocCompanyId(String.valueOf(i.get("id")));
                            eocMapDTOList.add(eocMapDTO);
                        }
                    }
                }
            } else if (StringUtils.equals(eocLevel, "site")) {
                List<Map> factories = (List)operationUnitWithToken.get("factories");
                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(factories)) {
                    for (Map i : factories) {
                        if (null != i.get("companyId") && null != i.get("id")) {
                            EocMapDTO eocMapDTO = new EocMapDTO();
                            eocMapDTO.setEocCompanyId((String) i.get("companyId"));
                            eocMapDTO.setEocSiteId((String) i.get("id"));
                            eocMapDTOList.add(eocMapDTO);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return eocMapDTOList;
    }


    /**
     * Builds a V2 eoc map holding only the root mapping id of the token's operation unit tree.
     * Returns null when the tree or its id is missing.
     */
    public EocMapDTO getRootEocMapWithOutProductV2(String token) throws Exception {
        JSONObject operationUnitTree = eocUtils.getOperationUnitTree(token);
        if (operationUnitTree == null || operationUnitTree.get("id") == null) {
            return null;
        }
        EocMapDTO eocMapDTO = new EocMapDTO();
        OperationUnitV2 operationUnitV2 = new OperationUnitV2();
        operationUnitV2.setEoc_mapping_id(operationUnitTree.getString("id"));
        eocMapDTO.setOperation_unit_v2(operationUnitV2);
        return eocMapDTO;
    }


    /**
     * Expands a level into eoc maps for one product of the tenant using the product eoc mapping,
     * taking the mapping whose prod_name equals productName. company gives one map per company and
     * site gives one map per site with its company id. Any other level or a missing product gives
     * an empty list, and errors are logged with the partial list returned.
     */
    public List<EocMapDTO> getEocMap(String eocLevel, String tenantId, String productName) throws Exception {
        List<EocMapDTO> eocMapDTOList = new ArrayList<>();
        try {

            ProductOperationResult productEoc = productNameResolver.getProductEoc(tenantId);
            List<ProdEocMapping> prod_eoc_mapping = productEoc.getProd_eoc_mapping();
            if (CollectionUtils.isEmpty(prod_eoc_mapping)) {
                return eocMapDTOList;
            }
            Optional<ProdEocMapping> any = prod_eoc_mapping.stream().filter(e -> StringUtils.equals(productName, e.getProd_name())).findAny();
            if (any.isPresent()) {
                ProdEocMapping e = any.get();
                List<OrgTypeCompany> org_type_companyList = e.getOrg_type_company();
                if (StringUtils.equals(eocLevel, "company")) {
                    for (OrgTypeCompany orgTypeCompany : org_type_companyList) {
                        EocMapDTO eocMapDTO = new EocMapDTO();
                        eocMapDTO.setEocCompanyId(orgTypeCompany.getEoc_company_id());
                        eocMapDTOList.add(eocMapDTO);
                    }
                } else if (StringUtils.equals(eocLevel, "site")) {
                    for (OrgTypeCompany orgTypeCompany : org_type_companyList) {
                        String eoc_company_id = orgTypeCompany.getEoc_company_id();
                        List<OrgTypeSite> org_type_site = orgTypeCompany.getOrg_type_site();
                        for (OrgTypeSite orgTypeSite : org_type_site) {
                            EocMapDTO eocMapDTO = new EocMapDTO();
                            eocMapDTO.setEocCompanyId(eoc_company_id);
                            eocMapDTO.setEocSiteId(orgTypeSite.getEoc_site_id());
                            eocMapDTOList.add(eocMapDTO);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return eocMapDTOList;
    }

    /**
     * Same expansion, except that when moving down from company level only the sites of eocMap's
     * company are kept. With companies C1 (sites S1, S2) and C2 (site S3), site level from company
     * C1 yields C1/S1 and C1/S2, while from crop it yields all three.
     */
    public List<EocMapDTO> getEocMap(String eocLevel, String tenantId, String productName,String beforeEocLevel, EocMapDTO eocMap) throws Exception {
        List<EocMapDTO> eocMapDTOList = new ArrayList<>();
        try {

            ProductOperationResult productEoc = productNameResolver.getProductEoc(tenantId);
            List<ProdEocMapping> prod_eoc_mapping = productEoc.getProd_eoc_mapping();
            if (CollectionUtils.isEmpty(prod_eoc_mapping)) {
                return eocMapDTOList;
            }
            Optional<ProdEocMapping> any = prod_eoc_mapping.stream().filter(e -> StringUtils.equals(productName, e.getProd_name())).findAny();
            if (any.isPresent()) {
                ProdEocMapping e = any.get();
                List<OrgTypeCompany> org_type_companyList = e.getOrg_type_company();
                if (StringUtils.equals(eocLevel, "company")) {
                    for (OrgTypeCompany orgTypeCompany : org_type_companyList) {
                        EocMapDTO eocMapDTO = new EocMapDTO();
                        eocMapDTO.setEocCompanyId(orgTypeCompany.getEoc_company_id());
                        eocMapDTOList.add(eocMapDTO);
                    }
                } else if (StringUtils.equals(eocLevel, "site")) {
                    for (OrgTypeCompany orgTypeCompany : org_type_companyList) {
                        String eoc_company_id = orgTypeCompany.getEoc_company_id();
                        if (StringUtils.equalsIgnoreCase(beforeEocLevel, "company") && !StringUtils.equals(eoc_company_id, eocMap.getEocCompanyId())) {
                            continue;
                        }
                        List<OrgTypeSite> org_type_site = orgTypeCompany.getOrg_type_site();
                        for (OrgTypeSite orgTypeSite : org_type_site) {
                            EocMapDTO eocMapDTO = new EocMapDTO();
                            eocMapDTO.setEocCompanyId(eoc_company_id);
                            eocMapDTO.setEocSiteId(orgTypeSite.getEoc_site_id());
                            eocMapDTOList.add(eocMapDTO);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return eocMapDTOList;
    }


    /**
     * Yes-or-no level check. Returns false when the tenant has no configs for the rule, and true
     * when the request is below corp level and every stored config is corp-level. Moving to corp
     * level over lower-level data, or a company request over site data and the reverse, throws.
     */
    private boolean checkIsCropToEoc(MonitorRuleConfigDTO config) throws DWBusinessException {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId());
        Criteria criteria2 = Criteria.where("monitorRuleId").is(config.getMonitorRuleId());
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        query.addCriteria(criteria);
        List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        if (CollectionUtils.isEmpty(tenantConfigList)) {
            return false;
        }
        // 已有company、site、region级别的数据时，不支持升级为集团级
        if (checkIsCorpLevel(config.getEocMap())) {  // 升级为集团级数据
            Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(e ->checkIsCompanyLevel(e.getEocMap()) || checkIsSiteLevel(e.getEocMap()) || checkIsRegionLevel(e.getEocMap())).findAny();
            if (any.isPresent()) {
                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.canNotUpdateError",config.getTenantId(),config.getMonitorRuleId()));
            }
        } else { // 公司级或工厂级
            boolean allMatch = tenantConfigList.stream().allMatch(e -> checkIsCorpLevel(e.getEocMap()));
            if (allMatch) {
                return true;
            } else { // 如果数据里面有工厂级别的数据，公司升不了， 反之一样。
                String eocLevel = operationUnitService.getEocLevel(operationUnitService.transToOperationUnit(config.getEocMap()));
                Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(e -> StringUtils.equals(eocLevel, "company") && checkIsSiteLevel(e.getEocMap()) ||
                        StringUtils.equals(eocLevel, "site") && checkIsCompanyLevel(e.getEocMap())
                ).findAny();
                if (any.isPresent()) {
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.dataNotConsistent",config.getTenantId(),config.getMonitorRuleId()));
                }
            }
        }
        return false;
    }

    /**
     * Decides whether post must take the cross-level path. V2 tenants and rules without stored
     * configs get null, the ordinary path. A company or site request over purely corp-level data
     * returns crop, and a site request whose company's stored configs are all company-level
     * returns company. A corp request over lower-level data throws, as does a company request when
     * the same company already has site-level configs.
     */
    private String checkIsEocChange(MonitorRuleConfigDTO config) throws DWBusinessException {
        if (iamUtils.isTenantOperationUnitV2()) {
            return null;
        }
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId());
        Criteria criteria2 = Criteria.where("monitorRuleId").is(config.getMonitorRuleId());
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        query.addCriteria(criteria);
        List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        if (CollectionUtils.isEmpty(tenantConfigList)) {
            return null;
        }
        // 已有company、site、region级别的数据时，不支持升级为集团级
        if (checkIsCorpLevel(config.getEocMap())) {  // 升级为集团级数据
            Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(e ->checkIsCompanyLevel(e.getEocMap()) || checkIsSiteLevel(e.getEocMap()) || checkIsRegionLevel(e.getEocMap())).findAny();
            if (any.isPresent()) {
                throw new DWBusinessException("tenantId:"+config.getTenantId()+ "侦测:"+config.getMonitorRuleId()+"原先为非集团级，无法升为集团级");
            }
        } else if (checkIsCompanyLevel(config.getEocMap())) { // 变为公司级
            boolean allMatch = tenantConfigList.stream().allMatch(e -> checkIsCorpLevel(e.getEocMap()));
            if (allMatch) {
                return "crop";
            } else {
                // Only configs of the same company count, so site-level data under another company
                // does not block a company-level request.
                boolean sameCompanyHasSiteLevel = tenantConfigList.stream().filter(e -> StringUtils.equals(e.getEocMap().getEocCompanyId(), config.getEocMap().getEocCompanyId()))
                        .anyMatch(e -> checkIsSiteLevel(e.getEocMap()));
                if (sameCompanyHasSiteLevel) {
                    throw new DWBusinessException("tenantId:"+config.getTenantId()+ "侦测:"+config.getMonitorRuleId()+"无法从工厂级变为公司级");
                }
            }
        } else if (checkIsSiteLevel(config.getEocMap())) { // 变为工厂级
            boolean allMatch = tenantConfigList.stream().allMatch(e -> checkIsCorpLevel(e.getEocMap()));
            if (allMatch) {
                return "crop";
            } else {
                // With stored configs C1 and C2/S5 and a request for C1/S1, the C1 subset is all
                // company-level, so the result is company. With stored C1/S2 instead, the result
                // is null and the site config is saved the ordinary way.
                List<MonitorRuleTenantConfig> collect = tenantConfigList.stream().filter(e -> StringUtils.equals(e.getEocMap().getEocCompanyId(), config.getEocMap().getEocCompanyId())).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(collect)) {
                    boolean b = collect.stream().allMatch(e -> checkIsCompanyLevel(e.getEocMap()));
                    if (b) {
                        return "company";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reports a downward move. Returns null for no move, or an empty map when corp-level data
     * exists under a company or site request. For a site request, it returns the eoc map of the
     * same company's company-level config as a JSONObject. A corp request over lower-level data
     * throws.
     */
    private Map checkIsEocHighToLow(MonitorRuleConfigDTO config) throws DWBusinessException {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId());
        Criteria criteria2 = Criteria.where("monitorRuleId").is(config.getMonitorRuleId());
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        query.addCriteria(criteria);
        List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        if (checkIsCorpLevel(config.getEocMap())) {   // 集团级：已有非集团级数据则报错
            Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(
                    e -> checkIsCompanyLevel(e.getEocMap()) || checkIsSiteLevel(e.getEocMap()) || checkIsRegionLevel(e.getEocMap()))
                    .findAny();
            if (any.isPresent()) {
                throw new DWBusinessException("tenantId:"+config.getTenantId()+ "侦测:"+config.getMonitorRuleId()+"非集团级数据");
            }
        } else if (checkIsCompanyLevel(config.getEocMap())) { // 公司级：存在集团级数据时返回空map
            Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(e -> checkIsCorpLevel(e.getEocMap())).findAny();
            if (any.isPresent()) {
                return new HashMap<>();
            }
        } else if (checkIsSiteLevel(config.getEocMap())) {
            // 工厂级：存在同公司的公司级数据时返回其eocMap
            Optional<MonitorRuleTenantConfig> any = tenantConfigList.stream().filter(
                    e -> checkIsCompanyLevel(e.getEocMap()) &&
                            StringUtils.equals(e.getEocMap().getEocCompanyId(), config.getEocMap().getEocCompanyId()))
                    .findAny();
            if (any.isPresent()) { //公司级数据变为工厂级数据
                return JSON.parseObject(JSON.toJSONString(any.get().getEocMap()));
            }
            // 存在集团级数据时返回空map
            Optional<MonitorRuleTenantConfig> anyCorp = tenantConfigList.stream().filter(e -> checkIsCorpLevel(e.getEocMap())).findAny();
            if (anyCorp.isPresent()) {
                return new HashMap<>();
            }
        }
        return null;
    }


    /**
     * Level predicates over the three ids: corp means none set or no map, company means only the
     * company id, site means company plus site, and region means all three. Other combinations,
     * such as a site id without a company id, match none of them. checkEoc and validateEocLevel
     * instead treat a map with only a region id as region.
     */
    private boolean checkIsCorpLevel(EocMapDTO eocMap) {
        return eocMap == null || (StringUtils.isEmpty(eocMap.getEocCompanyId()) && StringUtils.isEmpty(eocMap.getEocSiteId()) && StringUtils.isEmpty(eocMap.getEocRegionId()));
    }
    private boolean checkIsCompanyLevel(EocMapDTO eocMap) {
        return eocMap != null && StringUtils.isNotEmpty(eocMap.getEocCompanyId()) &&  StringUtils.isEmpty(eocMap.getEocSiteId()) && StringUtils.isEmpty(eocMap.getEocRegionId());
    }
    private boolean checkIsSiteLevel(EocMapDTO eocMap) {
        return eocMap != null && StringUtils.isNotEmpty(eocMap.getEocCompanyId()) &&  StringUtils.isNotEmpty(eocMap.getEocSiteId()) && StringUtils.isEmpty(eocMap.getEocRegionId());
    }
    private boolean checkIsRegionLevel(EocMapDTO eocMap) {
        return eocMap != null &&StringUtils.isNotEmpty(eocMap.getEocCompanyId()) && StringUtils.isNotEmpty(eocMap.getEocSiteId()) && StringUtils.isNotEmpty(eocMap.getEocRegionId());
    }

    /**
     * Announces an enable for the rule without touching Mongo; the message has an empty eocMap.
     */
    @Override
    public Object putEnable(String tenantId, String ruleId) throws Exception {
        sendMessage(tenantId, ruleId, ConfigChangeTypeEnum.ENABLED);
        return null;
    }

    /**
     * Disable counterpart, also without a Mongo update.
     */
    @Override
    public Object putDisable(String tenantId, String ruleId) throws Exception {
        log.info("停用侦测，tenantId："+tenantId+"，ruleId：{}"+ruleId);
        sendMessage(tenantId, ruleId, ConfigChangeTypeEnum.DISABLED);
        return null;
    }

    /**
     * Sets status 1 on every config of the rule matching the eoc map, or on all of the rule's
     * configs when eocMap is null, then sends ENABLED with that map. Errors from either step
     * become DWBusinessException.
     */
    @Override
    public Object putEnable(String tenantId, String ruleId, EocMapDTO eocMap) throws Exception {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(tenantId);
        Criteria criteria2 = Criteria.where("monitorRuleId").is(ruleId);
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        if (eocMap != null) {
            criteria = addOperationUnitCondition(criteria, eocMap);
        }
        query.addCriteria(criteria);
        Update update = new Update();
        update.set("status", 1);
        try {
            mongoTemplate.updateMulti(query, update, MonitorRuleTenantConfig.class);
            sendMessage(tenantId, ruleId, eocMap, ConfigChangeTypeEnum.ENABLED);
            return null;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }

    }

    /**
     * Disable counterpart: same filter, status 0, and a DISABLED message.
     */
    @Override
    public Object putDisable(String tenantId, String ruleId, EocMapDTO eocMap) throws Exception {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(tenantId);
        Criteria criteria2 = Criteria.where("monitorRuleId").is(ruleId);
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        if (eocMap != null) {
            criteria = addOperationUnitCondition(criteria, eocMap);
        }
        query.addCriteria(criteria);
        Update update = new Update();
        update.set("status", 0);
        try {
            mongoTemplate.updateMulti(query, update, MonitorRuleTenantConfig.class);
            sendMessage(tenantId, ruleId, eocMap, ConfigChangeTypeEnum.DISABLED);
            return null;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }

    }

    /**
     * ANDs the tenant and rule criteria with equality on each non-empty eoc id; for company C1 and
     * site S1 the result is tenant AND rule AND (eocCompanyId C1 AND eocSiteId S1). A map with no
     * ids leaves the criteria unchanged, so it matches every config of the rule, not only
     * corp-level ones. For V2 tenants the operation_unit_v2 mapping id is added in every case, so
     * eocMap must then carry operation_unit_v2.
     */
    private Criteria addOperationUnitCondition(Criteria criteria, EocMapDTO eocMap) throws DWBusinessException {
        Criteria c = null;
        if(StringUtils.isNotEmpty(eocMap.getEocCompanyId())) {
            c = Criteria.where("eocMap.eocCompanyId").is(eocMap.getEocCompanyId());
        }
        if(StringUtils.isNotEmpty(eocMap.getEocSiteId())) {
            if(c==null) {
                c = Criteria.where("eocMap.eocSiteId").is(eocMap.getEocSiteId());
            }
            else {
                c = new Criteria().andOperator(c, Criteria.where("eocMap.eocSiteId").is(eocMap.getEocSiteId()));
            }
        }
        if(StringUtils.isNotEmpty(eocMap.getEocRegionId())) {
            if(c==null) {
                c = Criteria.where("eocMap.eocRegionId").is(eocMap.getEocRegionId());
            }
            else {
                c = new Criteria().andOperator(c, Criteria.where("eocMap.eocRegionId").is(eocMap.getEocRegionId()));
            }
        }
        if (iamUtils.isTenantOperationUnitV2()) {
            if(c ==null) {
                c = Criteria.where("eocMap.operation_unit_v2.eoc_mapping_id").is(eocMap.getOperation_unit_v2().getEoc_mapping_id());
            }else {
                c = new Criteria().andOperator(c, Criteria.where("eocMap.operation_unit_v2.eoc_mapping_id").is(eocMap.getOperation_unit_v2().getEoc_mapping_id()));
            }
        }
        if(c!=null) {
            return new Criteria().andOperator(criteria, c);
        }
        else {
            return criteria;
        }
    }

    /**
     * Sends a change message of the caller's choice without changing Mongo. changeType must name
     * an enum constant exactly, since valueOf throws otherwise.
     */
    @Override
    public Object postNotice(MonitorRuleConfigDTO config) throws Exception {
        String tenantId = config.getTenantId();
        String ruleId = config.getMonitorRuleId();
        ConfigChangeTypeEnum configChangeTypeEnum = ConfigChangeTypeEnum.valueOf(config.getChangeType());
        if(configChangeTypeEnum==null || StringUtils.isEmpty(configChangeTypeEnum.toString())) {
            throw new DWBusinessException("changeType不正确");
        }
        sendMessage(tenantId, ruleId, config.getEocMap(), configChangeTypeEnum);
        return null;
    }

    /**
     *  根据机制code查询侦测规则code
     * @param mechanismCode
     * @return
     * @throws DWBusinessException
     */
    @Override
    public Object getRuleCodeByMechanism(String mechanismCode) throws DWBusinessException {
        // Repository errors are rethrown as DWBusinessException with the original message.
        try {
            return monitorRuleRepository.getCodeByMechainismCode(mechanismCode);
        } catch (Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /***
     * 根据机制code查询适用于指定eoc级别和产品的侦测规则code
     * @param mechanismCode
     * @return
     * @throws DWBusinessException
     */
    @Override
    public Object postRuleCodeByMechanismWithEoc(String mechanismCode, OperationUnit operationUnit, String product) throws DWBusinessException {
        // Tenant and version come from the request context, not from the parameters.
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        try {
            List<String> result = new ArrayList<>();
            List<String> codeByMechainismCode = monitorRuleRepository.getCodeByMechainismCode(mechanismCode, tenantVersion);
            /***
             * 查找侦测规则是否可用指定eoc和产品是否可用
             */
            if (!CollectionUtils.isEmpty(codeByMechainismCode)) {
                // A code is kept when the product config for this product and code has the same
                // eoc level as operationUnit, ignoring case, or when both levels are empty. Codes
                // without a product config are dropped. For example, a site-level product config
                // matches a site-level unit.
                for (String code : codeByMechainismCode) {
                    Criteria criteria1 = Criteria.where("productName").is(product).and("monitorRuleId").is(code);
                    MonitorRuleProductConfig productConfig = dataPickService.findOneByCondition(criteria1,MonitorRuleProductConfig.class, "monitorRuleProductConfig");
                    if (productConfig != null) {
                        String eocLevel = productConfig.getEocLevel();
                        String eocLevel1 = operationUnitService.getEocLevel(operationUnit);
                        if ((StringUtils.isEmpty(eocLevel) && StringUtils.isEmpty(eocLevel1)) || StringUtils.equalsIgnoreCase(eocLevel, eocLevel1)) {
                            result.add(code);
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the first config of the rule for the tenant, whatever its eoc map, or null.
     */
    @Override
    public Object get(String tenantId, String ruleId) throws Exception {
        MonitorRuleTenantConfig re = null;
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(tenantId);
        Criteria criteria2 = Criteria.where("monitorRuleId").is(ruleId);
        query.addCriteria(new Criteria().andOperator(criteria1, criteria2));
        try {
            re = mongoTemplate.findOne(query, MonitorRuleTenantConfig.class);
            return re;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Announces a move to a lower eoc level for several rules. It loads the tenant's enabled
     * configs of those rules at the new eoc map, groups them by rule and product, and checks each
     * group against its product config. A missing product config, or an eoc map of another level,
     * throws before anything is sent. Then one cross-level message per group is published, with
     * the old map (empty if null) beside the list of new maps.
     */
    public Object postEocChangeFromHighToLow(String tenantId, List<String> ruleIds, Map oldEocMap, Map eocMap) throws Exception {
        kgInnerService.getTenantVersion(tenantId);
        Query query = new Query();
        Criteria criteria = Criteria.where("tenantId").is(tenantId)
                .and("monitorRuleId").in(ruleIds)
                .and("status").is(1);
        criteria = operationUnitService.addEocMapToCriteria(operationUnitService.transToOperationUnit(eocMap), criteria);
        query.addCriteria(criteria);
        List<MonitorRuleTenantConfig> monitorRuleTenantConfigs = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        if (CollectionUtils.isEmpty(monitorRuleTenantConfigs)) {
            throw new DWBusinessException("未找到相关的的侦测配置, tenantId:" + tenantId);
        }
        // Group keys join the rule id and product name with #, such as R1#P1, and are split back
        // into those two parts below.
        Map<String, List<MonitorRuleTenantConfig>> groupedTenantConfig = monitorRuleTenantConfigs.stream().collect(Collectors.groupingBy(e -> e.getMonitorRuleId() + "#" + e.getProductName()));
        // 查询规则的产品级配置，用于核对eoc级别
        Criteria criteria2 = Criteria.where("monitorRuleId").in(ruleIds);
        List<MonitorRuleProductConfig> monitorRuleProductConfigs = dataPickService.find(criteria2, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        List<String> sendContentList = new ArrayList<>();
        for (Map.Entry<String, List<MonitorRuleTenantConfig>> entry : groupedTenantConfig.entrySet()) {
            String key = entry.getKey();
            String[] keySplit = key.split("#");
            List<MonitorRuleTenantConfig> value = entry.getValue();
            List<Map<String, Object>> newEocMapList = new ArrayList<>();
            Optional<MonitorRuleProductConfig> any = monitorRuleProductConfigs.stream()
                    .filter(e -> StringUtils.equals(e.getMonitorRuleId(), keySplit[0]) && StringUtils.equals(e.getProductName(), keySplit[1]))
                    .findAny();
            if (any.isPresent()) {
                MonitorRuleProductConfig monitorRuleProductConfig = any.get();
                for (MonitorRuleTenantConfig tenantConfig : value) {
                    Map<String, Object> newEocMap = new HashMap<>();
                    if (checkEoc(monitorRuleProductConfig.getEocLevel(), tenantConfig.getEocMap())) {
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocCompanyId())) {
                            newEocMap.put("eocCompanyId", tenantConfig.getEocMap().getEocCompanyId());
                        }
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocSiteId())) {
                            newEocMap.put("eocSiteId", tenantConfig.getEocMap().getEocSiteId());
                        }
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocRegionId())) {
                            newEocMap.put("eocRegionId", tenantConfig.getEocMap().getEocRegionId());
                        }
                        if (iamUtils.isTenantOperationUnitV2()) {
                            newEocMap.put("operation_unit_v2", tenantConfig.getEocMap().getOperation_unit_v2());
                        }
                        newEocMapList.add(newEocMap);
                    } else {
                        throw new DWBusinessException("产品级的eocLevel与租户级的eocMap不匹配,请修改正确后重试, monitorRuleId:" + keySplit[0] + " ,productName:" + keySplit[1] + " ,tenantId:" + tenantId);
                    }
                }
                sendContentList.add(generateSendContent(keySplit[0], tenantId, oldEocMap == null ? new HashMap<>() : oldEocMap, newEocMapList));
            } else {
                throw new DWBusinessException("未在侦测产品表MonitorRuleProductConfig找到数据, monitorRuleId:" + keySplit[0] + " productName:" + keySplit[1]);
            }
        }
        // Sending starts only after every group has passed the checks, but an exception from one
        // send leaves the earlier ones published.
        for (String str : sendContentList) {
            sendMessage(str, monitorCrossLevelRoutingKey);
        }
        return "success";
    }



    // 发送运营单元变更通知
    public String postEocChange(String tenantId, String sendWay, String ruleId, String beforeEocLevel, List<EocMapDTO> eocMapList) throws Exception {
        List<Map<String, Object>> newEocMapList = new ArrayList<>();
        for (EocMapDTO eocMapDTO : eocMapList) {
            Map<String, Object> newEocMap = new HashMap<>();
            if (StringUtils.isNotEmpty(eocMapDTO.getEocCompanyId())) {
                newEocMap.put("eocCompanyId", eocMapDTO.getEocCompanyId());
            }
            if (StringUtils.isNotEmpty(eocMapDTO.getEocSiteId())) {
                newEocMap.put("eocSiteId", eocMapDTO.getEocSiteId());
            }
            if (StringUtils.isNotEmpty(eocMapDTO.getEocRegionId())) {
                newEocMap.put("eocRegionId", eocMapDTO.getEocRegionId());
            }
            if (iamUtils.isTenantOperationUnitV2()) {
                newEocMap.put("operation_unit_v2", eocMapDTO.getOperation_unit_v2());
            }
            newEocMapList.add(newEocMap);
        }
        Map<String, Object> oldEocMap = new HashMap<>();
        // The company id is taken from the first new entry. All entries share it, because
        // getEocMap keeps only that company's sites and the fallback copies the request's company.
        // eocMapList must not be empty here.
        if (StringUtils.equalsIgnoreCase("company", beforeEocLevel)) {
            oldEocMap.put("eocCompanyId", eocMapList.get(0).getEocCompanyId());
        }
        String sendContent =  generateSendContent(ruleId, tenantId, oldEocMap, newEocMapList);
        if (StringUtils.equalsIgnoreCase(sendWay, "HTTP")) {
            return sendContent;
        } else {
            sendMessage(sendContent, monitorCrossLevelRoutingKey);
        }
        return sendContent;
    }

    /**
     * Like postEocChangeFromHighToLow, but over all enabled configs of the rules with no eoc
     * filter, and with an empty old map in every message. Nothing is sent for HTTP; either way the
     * list of message contents is returned.
     */
    public Object postEocChangeFromTenant(String tenantId, String sendWay, List<String> ruleIds) throws Exception {
        kgInnerService.getTenantVersion(tenantId);
        Query query = new Query();
        Criteria criteria = Criteria.where("tenantId").is(tenantId)
                .and("monitorRuleId").in(ruleIds)
                .and("status").is(1);
        query.addCriteria(criteria);
        List<MonitorRuleTenantConfig> monitorRuleTenantConfigs = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
        if (CollectionUtils.isEmpty(monitorRuleTenantConfigs)) {
            throw new DWBusinessException("未找到相关的的侦测配置, tenantId:" + tenantId);
        }
        Map<String, List<MonitorRuleTenantConfig>> groupedTenantConfig = monitorRuleTenantConfigs.stream().collect(Collectors.groupingBy(e -> e.getMonitorRuleId() + "#" + e.getProductName()));
        Criteria criteria2 = Criteria.where("monitorRuleId").in(ruleIds);
        List<MonitorRuleProductConfig> monitorRuleProductConfigs = dataPickService.find(criteria2, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        List<String> sendContentList = new ArrayList<>();
        for (Map.Entry<String, List<MonitorRuleTenantConfig>> entry : groupedTenantConfig.entrySet()) {
            String key = entry.getKey();
            String[] keySplit = key.split("#");
            List<MonitorRuleTenantConfig> value = entry.getValue();
            List<Map<String, Object>> newEocMapList = new ArrayList<>();
            Optional<MonitorRuleProductConfig> any = monitorRuleProductConfigs.stream()
                    .filter(e -> StringUtils.equals(e.getMonitorRuleId(), keySplit[0]) && StringUtils.equals(e.getProductName(), keySplit[1]))
                    .findAny();
            if (any.isPresent()) {
                MonitorRuleProductConfig monitorRuleProductConfig = any.get();
                for (MonitorRuleTenantConfig tenantConfig : value) {
                    Map<String, Object> newEocMap = new HashMap<>();
                    if (checkEoc(monitorRuleProductConfig.getEocLevel(), tenantConfig.getEocMap())) {
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocCompanyId())) {
                            newEocMap.put("eocCompanyId", tenantConfig.getEocMap().getEocCompanyId());
                        }
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocSiteId())) {
                            newEocMap.put("eocSiteId", tenantConfig.getEocMap().getEocSiteId());
                        }
                        if (StringUtils.isNotEmpty(tenantConfig.getEocMap().getEocRegionId())) {
                            newEocMap.put("eocRegionId", tenantConfig.getEocMap().getEocRegionId());
                        }
                        if (iamUtils.isTenantOperationUnitV2()) {
                            newEocMap.put("operation_unit_v2", tenantConfig.getEocMap().getOperation_unit_v2());
                        }
                        newEocMapList.add(newEocMap);
                    } else {
                        throw new DWBusinessException("产品级的eocLevel与租户级的eocMap不匹配,请修改正确后重试, monitorRuleId:" + keySplit[0] + " ,productName:" + keySplit[1] + " ,tenantId:" + tenantId);
                    }
                }
                sendContentList.add(generateSendContent(keySplit[0], tenantId, new HashMap<>(), newEocMapList));
            } else {
                throw new DWBusinessException("未在侦测产品表MonitorRuleProductConfig找到数据, monitorRuleId:" + keySplit[0] + " productName:" + keySplit[1]);
            }
        }
        if (StringUtils.equalsIgnoreCase(sendWay, "HTTP")) {
            return sendContentList;
        }
        for (String str : sendContentList) {
            sendMessage(str, monitorCrossLevelRoutingKey);
        }
        return sendContentList;
    }

    /**
     * Default form that passes MQ as the send way, so the messages are published rather than only
     * returned.
     */
    @Override
    public Object postEocChangeFromTenant(String tenantId, List<String> ruleIds) throws Exception {
        return this.postEocChangeFromTenant(tenantId, "MQ", ruleIds);
    }

    /**
     * Checks that a tenant config's eoc map has exactly the product config's level. The level
     * comes from which ids are set: only region gives region, company and site without region give
     * site, and company alone gives company, so {C1, S1} is site. Any other combination throws, as
     * do an empty product level and a null map.
     */
    private boolean checkEoc(String eocLevel, EocMapDTO eocMap) throws Exception {
        if (StringUtils.isEmpty(eocLevel)) {
            throw new DWBusinessException("MonitorRuleProductConfig eocLevel is null");
        }
        if (eocMap == null) {
            throw new DWBusinessException("MonitorRuleTenantConfig eocMap is null");
        }
        String level = null;
        if (StringUtils.isNotEmpty(eocMap.getEocRegionId()) &&
                StringUtils.isEmpty(eocMap.getEocCompanyId()) && StringUtils.isEmpty(eocMap.getEocSiteId())) {
            level = "region";
        }
        if (StringUtils.isEmpty(eocMap.getEocRegionId()) && StringUtils.isNotEmpty(eocMap.getEocCompanyId())
                && StringUtils.isNotEmpty(eocMap.getEocSiteId())) {
            level = "site";
        }
        if (StringUtils.isEmpty(eocMap.getEocRegionId()) && StringUtils.isNotEmpty(eocMap.getEocCompanyId())
                && StringUtils.isEmpty(eocMap.getEocSiteId())) {
            level = "company";
        }
        if (StringUtils.isEmpty(level)) {
            throw new DWBusinessException("输入的运营单元值不合法，请核对");
        }
        return StringUtils.equals(level, eocLevel);
    }


    /**
     * Cross-level message with ruleId, tenantId, the old eoc map under eocMap, and the new maps
     * under newEocList.
     */
    private String generateSendContent(String ruleId, String tenantId, Map<String, Object> oldEocMap, List<Map<String, Object>> newEocMap) {
        JSONObject obj = new JSONObject();
        obj.put("ruleId", ruleId);
        obj.put("tenantId", tenantId);
        obj.put("eocMap", oldEocMap);
        obj.put("newEocList", newEocMap);
        return obj.toJSONString();
    }


    /**
     * Forwards a ready change object. The two-argument sendMessage reads tenantId and ruleId back
     * from its JSON to find the rule's category.
     */
    @Override
    public Object postEocChange(MonitorEocChangeVO monitorEocChange) throws Exception {
        sendMessage(JSON.toJSONString(monitorEocChange), monitorCrossLevelRoutingKey);
        return "success";
    }


    /**
     * Checks that the rule supports the eoc map's level for the product; V2 tenants pass
     * unchecked. The level is derived as in checkEoc, an invalid combination throws, and eocMap
     * must be non-null. Returns true only when a product config with this product, rule and level
     * exists.
     */
    private boolean validateEocLevel(String ruleId, String productName, EocMapDTO eocMap) throws DWBusinessException {
        if (iamUtils.isTenantOperationUnitV2()) {
            return true;
        }
        String level = null;
        if (StringUtils.isNotEmpty(eocMap.getEocRegionId()) &&
                StringUtils.isEmpty(eocMap.getEocCompanyId()) && StringUtils.isEmpty(eocMap.getEocSiteId())) {
            level = "region";
        }
        if (StringUtils.isEmpty(eocMap.getEocRegionId()) && StringUtils.isNotEmpty(eocMap.getEocCompanyId())
                && StringUtils.isNotEmpty(eocMap.getEocSiteId())) {
            level = "site";
        }
        if (StringUtils.isEmpty(eocMap.getEocRegionId()) && StringUtils.isNotEmpty(eocMap.getEocCompanyId())
                && StringUtils.isEmpty(eocMap.getEocSiteId())) {
            level = "company";
        }
        if (StringUtils.isEmpty(level)) {
            throw new DWBusinessException("输入的运营单元值不合法，请核对");
        }

        Criteria criteria = Criteria.where("productName").is(productName).and("monitorRuleId").is(ruleId).and("eocLevel").is(level);
        MonitorRuleProductConfig config = dataPickService.findOneByCondition(criteria, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        return config != null;
    }

    /**
     * Lists the product name of every product config of the rule, in query order with duplicates
     * kept.
     */
    @Override
    public Object getProductNameByMonitorRule(String ruleId) throws Exception {
        List<String> names = new ArrayList<>();
        Criteria criteria = Criteria.where("monitorRuleId").is(ruleId);
        List<MonitorRuleProductConfig> configs = dataPickService.find(criteria, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        configs.forEach(r -> names.add(r.getProductName()));
        return names;
    }

    /**
     * Deletes the configs of the rule that match the request's eoc map, then sends one DELETED
     * message per removed config with that config's own eoc map. The configs are read before
     * removal because the messages need them.
     */
    @Override
    public Object delete(MonitorRuleConfigDTO config) throws Exception {
        Query query = new Query();
        Criteria criteria1 = Criteria.where("tenantId").is(config.getTenantId());
        Criteria criteria2 = Criteria.where("monitorRuleId").is(config.getMonitorRuleId());
        Criteria criteria = new Criteria().andOperator(criteria1, criteria2);
        criteria = operationUnitService.addEocMapToCriteria(operationUnitService.transToOperationUnit(config.getEocMap()), criteria);
        query.addCriteria(criteria);
        try {
            List<MonitorRuleTenantConfig> monitorRuleTenantConfigs = mongoTemplate.find(query, MonitorRuleTenantConfig.class);
            mongoTemplate.remove(query, MonitorRuleTenantConfig.class);
            for (MonitorRuleTenantConfig monitorRuleTenantConfig : monitorRuleTenantConfigs) {
                sendMessage(monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), monitorRuleTenantConfig.getEocMap(), ConfigChangeTypeEnum.DELETED);
            }
            return null;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads the action ids to check for the rule from the system database at the tenant's version.
     * Returns an empty list when there is no config or no ids.
     */
    @Override
    public Object getCheckExecutingAction(String ruleId) throws Exception {
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        List<String> actionIds = new ArrayList<>();
        Query query = new Query();
        query.addCriteria(Criteria.where("monitorRuleId").is(ruleId).and("version").is(tenantVersion));
        try {
            MonitorRuleConfig config = mongoTemplateSystem.findOne(query, MonitorRuleConfig.class);
            if (config != null && !CollectionUtils.isEmpty(config.getCheckExecutingActionIds())) {
                actionIds = config.getCheckExecutingActionIds();
            }
            return actionIds;
        }
        catch(Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the tenant's stored config for the rule and operation unit, merged with the field
     * mappings of the rule's dynamic condition fields. When a stored config exists, its properties
     * are copied into the result by name. A rule without dynamicConditionFields returns at once;
     * otherwise a matching product config must be found or DWBusinessException is thrown.
     */
    @Override
    public Object postFindMonitorRuleConfig(String tenantId, String ruleId, OperationUnit operationUnit, String product) throws Exception {
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        // The rule must exist at the tenant's version after filtering by dataPickService, and the
        // first remaining rule is used.
        List<MonitorRule> byCode = dataPickService.excludeWithSameCodeAndFilterTenant(monitorRuleRepository.findByCodeAndVersion(ruleId,tenantVersion));
        if (CollectionUtils.isEmpty(byCode)) {
            throw new DWBusinessException(String.format("Monitor rule %s not found", ruleId));
        }
        MonitorRuleDynamicParam monitorRuleDynamicParam = new MonitorRuleDynamicParam();
        Query query = new Query();
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("monitorRuleId").is(ruleId);
        criteria = operationUnitService.addEocMapToCriteria(operationUnit, criteria);
        query.addCriteria(criteria);
        MonitorRuleTenantConfig re = mongoTemplate.findOne(query, MonitorRuleTenantConfig.class);
        if (re != null) {
            BeanUtils.copyProperties(re, monitorRuleDynamicParam);
        }

        String monitorProduct = re == null ? product : re.getProductName();
        MonitorRule monitorRule = byCode.get(0);

        String dynamicConditionFields = monitorRule.getDynamicConditionFields();
        String[] dynamicConditionFieldsSplit = null;
        if (StringUtils.isEmpty(dynamicConditionFields)) {
            return monitorRuleDynamicParam;
        } else {
            dynamicConditionFieldsSplit = dynamicConditionFields.split(",");
        }
        // check product
        Criteria criteria1 = Criteria.where("monitorRuleId").is(ruleId);
        List<MonitorRuleProductConfig> productConfigList = dataPickService.find(criteria1, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        if (CollectionUtils.isEmpty(productConfigList)) {
            throw new DWBusinessException(String.format("Monitor rule %s not found ProductConfig", ruleId));
        }
        MonitorRuleProductConfig productConfig = null;
        if(checkOnlyOneNonSteadyProductOnMonitorConfig(productConfigList)){
            // 只有一个非稳态产品配置时，直接使用该产品配置
            productConfig = productConfigList.get(0);
        }else{
            Optional<MonitorRuleProductConfig> first = productConfigList.stream().filter(e -> StringUtils.equals(product, e.getProductName())).findFirst();
            if (first.isPresent()) {
                productConfig = first.get();
            }
        }
        if (productConfig == null) {
            throw new DWBusinessException(String.format("Monitor rule %s not found ProductConfig", ruleId));
        }
        // Mappings are indexed by field, keeping the first on duplicate fields, then picked in the
        // order of the comma list. Names are matched exactly as split, and unknown names are
        // skipped; fields a,b,c with mappings for a and c give [a, c].
        List<FieldMappingConfigDO> dynamicfieldMappings = new ArrayList<>();
        List<FieldMappingConfigDO> fieldMappings = productConfig.getFieldMappings();
        if (!CollectionUtils.isEmpty(fieldMappings)) {
            Map<String, FieldMappingConfigDO> collect = fieldMappings.stream().collect(Collectors.toMap(FieldMappingConfigDO::getField, e -> e, (a, b) -> a));
            for (String returnFieldName : dynamicConditionFieldsSplit) {
                if (collect.containsKey(returnFieldName)) {
                    dynamicfieldMappings.add(collect.get(returnFieldName));
                }
            }
        }
        monitorRuleDynamicParam.setFieldMappings(dynamicfieldMappings);

        return monitorRuleDynamicParam;
    }

    /**
     * Runs the single-rule lookup for each id and maps the id to its result. One failing rule
     * aborts the whole call, and a repeated id keeps the later result.
     */
    @Override
    public Object postFindMonitorRuleConfig(String tenantId, List<String> ruleIdList, OperationUnit operationUnit, String product) throws Exception {
        Map<String, Object> result = new HashMap<>();
        for (String ruleId : ruleIdList) {
            Object obj = postFindMonitorRuleConfig(tenantId, ruleId, operationUnit, product);
            result.put(ruleId, obj);
        }
        return result;
    }

    /**
     * 检查监控配置是否只有一个产品，且该产品不是稳态产品
     * @param productConfigList
     * @return
     */
    private boolean  checkOnlyOneNonSteadyProductOnMonitorConfig(List<MonitorRuleProductConfig> productConfigList) throws DWException {
        if(productConfigList.size()==1){
            MonitorRuleProductConfig productConfig = productConfigList.get(0);
            Object steadyProduct = productService.getSteadyProduct(productConfig.getProductName());
            if(ObjectUtils.isEmpty(steadyProduct)){
                return  true;
            }
        }

       return false;
    }

    /**
     * Groups product names by rule id from the product configs; rules without product configs are
     * absent from the map.
     */
    @Override
    public Object getProductNamesByMonitorRuleList(List<String> ruleIdList) throws Exception {
        Map<String,List<String>> result = new HashMap<>();
        Query query = new Query();
        Criteria criteria = Criteria.where("monitorRuleId").in(ruleIdList);
        query.addCriteria(criteria);
        List<MonitorRuleProductConfig> configs = dataPickService.find(criteria, MonitorRuleProductConfig.class, "monitorRuleProductConfig");
        for(MonitorRuleProductConfig config : configs){
            List<String> productNames = result.get(config.getMonitorRuleId());
            if(productNames == null){
                productNames = new ArrayList<>();
            }
            productNames.add(config.getProductName());
            result.put(config.getMonitorRuleId(), productNames);
        }
        return result;
    }

    /**
     * 应用到期、续约时租户该应用的侦测规则(ruleIds)，侦测引擎据此停用或恢复
     */
    @Override
    public Object postQueryExpireRule(String tenantId, String appCode, String eventType, List<String> component) throws Exception {
        // Only the MonitorRule entry of the component query is returned, under the key ruleIds.
        Map<String, Object> result = new HashMap<>();
        result.put("ruleIds", componentInitManager.queryComponent(tenantId, appCode, eventType, component).get(ComponentTypeEnum.MonitorRule.toString()));
        return result;
    }

    /**
     * Handles the engine's answer for one transaction. Success deletes the sync record, and a
     * failure without a record needs nothing. If the transaction's configs are gone, a later
     * record naming this transaction as its predecessor inherits this record's previous config and
     * id, and this record is deleted. Otherwise the transaction's configs are replaced by the
     * previous config.
     */
    @Override
    public Object postReceiveMonitorRuleSyncResult(MonitorRuleSyncResult syncResult) throws Exception {
        log.info("ReceiveMonitorRuleSyncResult: " + JSON.toJSONString(syncResult));
        Query query = new Query();
        Criteria criteria = Criteria.where("transactionId").is(syncResult.getTransactionId());
        query.addCriteria(criteria);
        if (StringUtils.equalsIgnoreCase("success", syncResult.getResult())) {
            mongoTemplate.remove(query, "monitorRuleSyncRecord");
        } else {
            MonitorRuleSyncRecord monitorRuleSyncRecord = mongoTemplate.findOne(query, MonitorRuleSyncRecord.class, "monitorRuleSyncRecord");
            if (monitorRuleSyncRecord == null) {
                return "success";
            }
            // Finding a config with this transaction id means no later write has replaced it yet.
            MonitorRuleTenantConfig monitorRuleTenantConfig = mongoTemplate.findOne(query, MonitorRuleTenantConfig.class, "monitorRuleTenantConfig");
            if (monitorRuleTenantConfig == null) { // 当前事务的租户配置已不存在

                // 查找以当前事务为前置事务的同步记录
                Query query2 = new Query();
                // Chain example: T2 overwrote T1's config and recorded preTransactionId T1. When
                // T1 then fails, T2's record takes T1's previous config and previous id, so a
                // later failure of T2 rolls back to the state before T1.
                Criteria criteria2 = Criteria.where("preTransactionId").is(syncResult.getTransactionId());
                query2.addCriteria(criteria2);
                MonitorRuleSyncRecord otherLinkedMonitorRuleSyncRecord = mongoTemplate.findOne(query2, MonitorRuleSyncRecord.class, "monitorRuleSyncRecord");
                if (otherLinkedMonitorRuleSyncRecord == null) {
                    // 没有关联的后续记录，直接删除当前同步记录
                    mongoTemplate.remove(query, "monitorRuleSyncRecord");
                } else {
                    // 将前置配置转移到关联的后续记录上
                    Query query3 = new Query();
                    Criteria criteria3 = Criteria.where("transactionId").is(otherLinkedMonitorRuleSyncRecord.getTransactionId());
                    query3.addCriteria(criteria3);
                    Update update = new Update();
                    update.set("preTenantConfig", monitorRuleSyncRecord.getPreTenantConfig());
                    update.set("preTransactionId",monitorRuleSyncRecord.getPreTransactionId());
                    mongoTemplate.updateFirst(query3, update, "monitorRuleSyncRecord");
                    mongoTemplate.remove(query, "monitorRuleSyncRecord");
                }
            } else { // 回滚为前置的租户配置
                 // Removal by transaction id deletes every config written in this transaction,
                 // several for a cross-level change, while at most one previous config is inserted
                 // back.
                 mongoTemplate.remove(query, "monitorRuleTenantConfig");
                 if (monitorRuleSyncRecord.getPreTenantConfig() != null) {
                     mongoTemplate.insert(monitorRuleSyncRecord.getPreTenantConfig(), "monitorRuleTenantConfig");
                 }
                // HTTP records are removed after rollback. MQ records stay, with the error message
                // and an errorTimes raised by one.
                if (StringUtils.equalsIgnoreCase(monitorRuleSyncRecord.getType(), "HTTP")) {
                    mongoTemplate.remove(query, "monitorRuleSyncRecord");
                } else { // MQ 发送的记录错误信息和次数
                    Update update = new Update();
                    update.set("errorMessage", syncResult.getErrorMessage());
                    update.set("errorTimes",monitorRuleSyncRecord.getErrorTimes()+1);
                    mongoTemplate.updateFirst(query, update, "monitorRuleSyncRecord");
                }
            }
        }
        return "success";
    }

    @Override
    public Object getCodeByTenant() throws Exception {
        List<String> ruleIds = dataPickService.tenantApplicationRelationCodes("monitorRule");
        return ruleIds;
    }


    /**
     * Re-announces the configs of the given rules across all tenants, optionally renaming their
     * products; ruleIds must be non-null, or Assert throws IllegalArgumentException. A config is
     * skipped when a version is given and the tenant's version differs or the tenant is missing.
     * It is also skipped when a non-empty limited list lacks the tenant, when the excluded list
     * holds it, or when the config is closed.
     */
    @Override
    public Object postNoticeWhenMonitorRuleConfigChange(MonitorNoticeVO noticeInfo) throws Exception {
        log.info("=======NoticeWhenMonitorRuleConfigChangeStart=======");
        //1. 变更monitorRuleTenantConfig的产品名称
        //2. 数据推送
        Assert.notNull(noticeInfo.getRuleIds(),"monitorRule id is null");
        Query query = new Query();
        query.addCriteria(Criteria.where("monitorRuleId").in(noticeInfo.getRuleIds()));
        List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplate.find(query, MonitorRuleTenantConfig.class);

        if (CollectionUtils.isEmpty(tenantConfigList)) {
            return null;
        }
        Map<String, String> productChangeInfo = noticeInfo.getProductChangeInfo();
        if (productChangeInfo == null) {
            productChangeInfo = new HashMap<>();
        }
        for (MonitorRuleTenantConfig monitorRuleTenantConfig : tenantConfigList) {
            log.info("NoticeWhenMonitorRuleConfigChange tenantId:" + monitorRuleTenantConfig.getTenantId() + "ruleId:" +monitorRuleTenantConfig.getMonitorRuleId());
            if (StringUtils.isNotEmpty(noticeInfo.getVersion())) {
                TenantEntity tenantEntity = tenantService.getTenant(monitorRuleTenantConfig.getTenantId());
                if (null == tenantEntity || !StringUtils.equals(tenantEntity.getVersion(), noticeInfo.getVersion())) {
                    continue;
                }
            }
            if ((CollectionUtils.isEmpty(noticeInfo.getLimitedTenantIdList()) || noticeInfo.getLimitedTenantIdList().contains(monitorRuleTenantConfig.getTenantId()))
                    && (CollectionUtils.isEmpty(noticeInfo.getExcludedTenantIdList()) || !noticeInfo.getExcludedTenantIdList().contains(monitorRuleTenantConfig.getTenantId()))) {
                if (BooleanUtils.isTrue(monitorRuleTenantConfig.getClosed())) {
                    log.info("NoticeWhenMonitorRuleConfigChange tenantId:" + monitorRuleTenantConfig.getTenantId() + ", rule:" + monitorRuleTenantConfig.getMonitorRuleId() + " is closed");
                    continue;
                }
                // productChangeInfo maps old product names to new ones, so {P1: P2} renames and
                // saves a P1 config before its message goes out. The MODIFIED message is enabled
                // only for status 1, and a failing send stops the remaining configs.
                String newProductName = productChangeInfo.get(monitorRuleTenantConfig.getProductName());
                if (StringUtils.isNotEmpty(newProductName)) {
                    log.info("NoticeWhenMonitorRuleConfigChange modify productName:" + newProductName);
                    monitorRuleTenantConfig.setProductName(newProductName);
                    mongoTemplate.save(monitorRuleTenantConfig);
                }
                Integer status = monitorRuleTenantConfig.getStatus();
                sendMessage(monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), monitorRuleTenantConfig.getEocMap(),
                        ConfigChangeTypeEnum.MODIFIED, status != null ? status == 1 : false, null, "MQ", UUID.randomUUID().toString());
            }
        }
        log.info("=======NoticeWhenMonitorRuleConfigChangeFinish=======");
        return null;
    }

    /**
     * Reads the names of the tenant's products from the first gateway of the espUtils response.
     * Returns an empty list when the response is missing, the gateway list is empty, or there is
     * no product array.
     */
    private List<String> handleEspTenantProduct(String tenantId) {
        JSONObject result = (JSONObject)espUtils.getTenantProduct(tenantId, "data.change.sql.get");
        if (result == null || result.getJSONObject("data").getJSONArray("gateway").size() == 0) {
            return Collections.emptyList();
        } else {
            JSONArray productArray = result.getJSONObject("data").getJSONArray("gateway").getJSONObject(0).getJSONArray("product");
            if (productArray == null) {
                return Collections.emptyList();
            }
            return productArray.stream().map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
        }
    }

    /**
     * Builds the script stored for SQL script rules from the product config at the tenant's
     * version; no config or an empty script gives an empty string. For a product in the tenant's
     * list the script is used as it is. Otherwise it is wrapped, so select a from t becomes select
     * * from (select a from t)  tmp where tmp.tenant_id=@#{tenant_id}.
     */
    private String handleScript(String monitorRuleId, String productName, List<String> tenantProductList,
                                String tenantVersion) throws DWBusinessException {
        StringBuffer sb = new StringBuffer();
        Query query = new Query();
        Criteria criteria = Criteria.where("productName").is(productName).and("monitorRuleId").is(monitorRuleId).and("version").is(tenantVersion);
        query.addCriteria(criteria);
        MonitorRuleProductConfig productConfig = dataPickService.findOneByCondition(criteria, MonitorRuleProductConfig.class, "monitorRuleProductConfig");

        if (null != productConfig && StringUtils.isNotEmpty(productConfig.getScript())) {
            if (!CollectionUtils.isEmpty(tenantProductList) && tenantProductList.contains(productName)) {
                sb.append(productConfig.getScript());
            } else {
                sb.append("select * from (");
                sb.append(productConfig.getScript());
                sb.append(")  tmp where tmp.tenant_id=@#{tenant_id}");
            }
        }
        return sb.toString();
    }

}
