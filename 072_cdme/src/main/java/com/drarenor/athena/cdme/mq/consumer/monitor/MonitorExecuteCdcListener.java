/*
 * Consumes change-data-capture messages from RabbitMQ and runs each matching monitor rule against
 * the changed row. The row comes from the message's after section, or from before when after is
 * empty. The tenant comes from the message, the row, or a rule looked up by tenant sid. Rules for
 * that tenant, database, table and change type are narrowed by an optional ruleId and then by each
 * rule's own filter, and an empty result at any stage throws a BusinessException. Each remaining
 * rule gets a tenant context and a one-row data array before executeCdc. The message is
 * acknowledged manually only after all rules finish.
 */
package com.drarenor.athena.cdme.mq.consumer.monitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.aop.TraceId;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.FilterUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component("cdmeMonitorExecuteCdcListener")
public class MonitorExecuteCdcListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorExecuteCdcListener.class);

    /**
     * Supplies the rule lists; the tenant-sid lookup only serves to recover a tenant id when none
     * is present.
     */
    private final IMonitorRuleCdcService ruleCdcService;

    private final IMonitorFacadeService monitorFacadeService;

    private final ICacheService redisService;

    /**
     * Builds the per-tenant context that has to be in place before each executeCdc call.
     */
    private final IContextFacadeService contextService;

    public MonitorExecuteCdcListener(IMonitorRuleCdcService ruleCdcService,
                                     IMonitorFacadeService monitorFacadeService,
                                     ICacheService redisService, IContextFacadeService contextService) {
        this.ruleCdcService = ruleCdcService;
        this.monitorFacadeService = monitorFacadeService;
        this.redisService = redisService;
        this.contextService = contextService;
    }

    /**
     * 处理CDC消息，按规则过滤后执行侦测
     *
     * @param message message
     * @param channel channel
     */
    @RabbitListener(bindings =
    @QueueBinding(value = @Queue(value = "queue_cdc", durable = "true"),
            exchange = @Exchange(value = "exchange_cdc", ignoreDeclarationExceptions = "true"),
            key = "routingKey.cdc.executeMonitor"),
            containerFactory = "cdmeRabbitListenerContainerFactory", errorHandler = "cdmeConsumeExceptionHandle")
    @TraceId
    public void consumeMonitorMsg(Message message, Channel channel) throws Exception {
        String queueMsg = new String(message.getBody(), StandardCharsets.UTF_8);
        LOGGER.info("侦测引擎接收CDC的处理消息为:[{}]", queueMsg);

        JSONObject data = JsonUtil.getObject(queueMsg);
        // When after is missing or empty the before image is used, so a change that only carries
        // the old row can still be matched; the chosen object feeds the tenant, the ruleId and the
        // data passed to rules.
        JSONObject after = ObjectUtils.isEmpty(data.getJSONObject("after")) ?
                data.getJSONObject("before") : data.getJSONObject("after");
        // 优先取消息里的tenantId，为空时取数据里的tenant_id
        String tenantId = StringUtils.isEmpty(data.getString("tenantId")) ?
                after.getString("tenant_id") : data.getString("tenantId");
        String tenantSid = after.getString("tenantsid");
        String tableName = data.getJSONObject("source").getString("table");
        String db = data.getJSONObject("source").getString("db");
        String op = data.getString("op");
        // The raw op code is kept for the row filters, while its mapped change type drives the
        // rule lookups.
        String changeType = MonitorHelper.getChangeType(op);
        // ruleId不为空时，使用ruleId进行过滤
        String ruleId = after.getString("ruleId");

        List<MonitorRuleCdcModel> monitorRuleCdcModelList = new ArrayList<>();

        // tenantId为空时，使用tenantSid查规则并取其tenantId
        if (StringUtil.isEmpty(tenantId)) {
            monitorRuleCdcModelList = this.ruleCdcService.getByTenantSidAndTableAndChangeType(tenantSid, tableName, changeType);
            if (CollectionUtils.isEmpty(monitorRuleCdcModelList)) {
                LOGGER.error("过滤原因，没有配置该CDC侦测规则，tenantSid={}, tableName={}, changeType={}", tenantSid, tableName, changeType);
                throw new BusinessException("没有匹配的CDC侦测信息！");
            }
            // Only the first rule's tenant id is taken; the list is cleared just below, so rules
            // are always reloaded by tenant id.
            tenantId = monitorRuleCdcModelList.get(0).getTenantId();
        }
        monitorRuleCdcModelList.clear();

        // The list is filled in place by this call, and clearing it first keeps rules from the
        // tenant-sid lookup out of the result.
        this.ruleCdcService.queryCdcRuleByTenantIdAndTableAndOp(monitorRuleCdcModelList, tenantId, db, tableName, changeType);
        if (CollectionUtils.isEmpty(monitorRuleCdcModelList)) {
            LOGGER.error("过滤原因，没有配置该CDC侦测规则，缓存和数据库都查不到，tenantId={}, tableName={}, changeType={}", tenantId, tableName, changeType);
            throw new BusinessException("没有匹配的CDC侦测信息！");
        }

        // A ruleId in the row restricts execution to rules with that id; a blank one keeps every
        // rule.
        if (StringUtils.isNotBlank(ruleId)) {
            monitorRuleCdcModelList = monitorRuleCdcModelList.stream().filter(res-> StringUtils.equals(res.getRuleId(), ruleId)).collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(monitorRuleCdcModelList)) {
            LOGGER.error("过滤原因，没有配置该CDC侦测规则，缓存和数据库都查不到，tenantId={}, tableName={}, changeType={}", tenantId, tableName, changeType);
            throw new BusinessException("没有匹配的CDC侦测信息！");
        }
        // Walks from the last index down so a removal never shifts an element not yet visited:
        // with three rules, indices 2, 1 and 0 are checked, and removing index 1 leaves index 0 in
        // place. A true result from filterData means the rule's conditions reject this change.
        Integer size = monitorRuleCdcModelList.size();
        while (size - 1 >= 0) {
            if (FilterUtil.filterData(data, op, monitorRuleCdcModelList.get(size - 1))) {
                monitorRuleCdcModelList.remove(size - 1);
            }
            size--;
        }
        if (CollectionUtils.isEmpty(monitorRuleCdcModelList)) {
            LOGGER.error("通过规则配置的过滤条件进行过滤没有匹配的CDC侦测信息，tenantId={}, tableName={}, changeType={}", tenantId, tableName, changeType);
            throw new BusinessException("通过规则配置的过滤条件进行过滤没有匹配的CDC侦测信息！");
        }

        LOGGER.info("过滤后的规则是，tenantId={}, tableName={}, changeType={}，rule={}", tenantId, tableName, changeType,
                JSON.toJSONString(monitorRuleCdcModelList));

        //CDME执行CDC规则
        monitorRuleCdcModelList.forEach(rule -> {
            EocDto eocDto = new EocDto(rule.getEocCompanyId(), rule.getEocSiteId(), null);
            JSONArray monitorData = new JSONArray();
            // MQTT rules receive the whole row without tenant_id and ruleId. These removals change
            // the shared after object itself, so later rules in this loop, mapped ones included,
            // no longer see those two fields.
            if ("MQTT".equals(rule.getCategory())) {
                monitorData.add(after);
                monitorData.getJSONObject(0).remove("tenant_id"); //不传这两个字段
                monitorData.getJSONObject(0).remove("ruleId");
            } else {
                // Other rules get only the fields listed in their action params, under new names.
                monitorData.add(getData(after, rule));
            }
            try {
                // The context is set per rule from the rule's own tenant; a failure ends the loop,
                // leaves the remaining rules unrun and the message unacknowledged.
                contextService.constructContext(rule.getTenantId());
            } catch (Exception e) {
                LOGGER.error("设置上下文失败:{}", e);
                throw new BusinessException("设置上下文失败", e);
            }

            monitorFacadeService.executeCdc(rule, eocDto, monitorData);
        });
        //手工签收消息
        channel.basicAck(message.getMessageProperties().getDeliveryTag(), true);
    }

    /**
     * Copies after[name] into the result under the key given by value for each action param. For
     * params [{name:qty,value:quantity}] and a row {qty:5}, the result is {quantity:5}; a field
     * absent from the row becomes null.
     */
    private JSONObject getData(JSONObject after, MonitorRuleCdcModel monitorRuleCdcModel) {
        JSONArray actionParams = JsonUtil.parseArray(monitorRuleCdcModel.getActionParams());
        JSONObject afterData = new JSONObject();
        for (Object object : actionParams) {
            JSONObject param = (JSONObject) object;
            afterData.put(param.getString("value"), after.get(param.getString("name")));
        }
        return afterData;
    }
}
