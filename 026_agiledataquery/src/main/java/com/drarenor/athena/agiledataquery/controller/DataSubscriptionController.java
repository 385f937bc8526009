/*
 * Spring REST controller for data-subscription rules under one base path: it reads one rule by id,
 * and adds, queries, removes, renews, segments and updates rules. Most handlers take a loosely
 * typed JSON body map, cast its fields, check the required ones and pass them to an
 * IDataSubscriptionService overload. Which overload is called depends on the endpoint or on which
 * optional fields are filled in. Failed checks throw DWBusinessException with code "500" before
 * the service is called. The class keeps no state of its own beyond the injected service, so
 * handlers can be called in any order.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionRule;
import com.drarenor.athena.agiledataquery.model.dataSubscription.QuerySubscriptionDTO;
import com.drarenor.athena.agiledataquery.service.IDataSubscriptionService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/restful/service/knowledgegraph/dataSubscription"})
public class DataSubscriptionController {
   private static final Logger log = LoggerFactory.getLogger(DataSubscriptionController.class);
   // Field-injected service that every handler delegates to; the controller does no persistence or
   // business logic itself.
   @Autowired
   private IDataSubscriptionService dataSubscriptionService;

   @GetMapping({"/singleDataSubscriptionConfig"})
   public Object getSingleDataSubscriptionConfig(@RequestParam String ruleId) throws Exception {
      // Rejects null, empty and whitespace-only ids alike, so "  " fails the same way as a missing
      // parameter.
      if (ruleId != null && !ruleId.trim().isEmpty()) {
         return this.dataSubscriptionService.getSingleDataSubscriptionConfig(ruleId);
      } else {
         throw new DWBusinessException("500", "规则ID不能为空");
      }
   }

   @PostMapping({"/addDataSubscriptionConfig"})
   public Object addDataSubscriptionConfig(@RequestBody Map<String, Object> params) throws Exception {
      // Re-serialising the nested config value and then parsing it with fastjson turns the generic
      // map from the request body into a typed DataSubscriptionRule.
      String config = JSON.toJSONString(params.get("config"));
      if (StringUtils.isEmpty(config)) {
         throw new DWBusinessException("500", "配置信息不能为空");
      } else {
         DataSubscriptionRule dataSubscriptionRule = JSON.parseObject(config, DataSubscriptionRule.class);
         // The rule is passed on exactly as parsed; no fields of the config are checked here.
         return this.dataSubscriptionService.postAddDataSubscriptionConfig(dataSubscriptionRule);
      }
   }

   @PostMapping({"/queryDataSubscriptionConfig"})
   public Object queryDataSubscriptionConfig(@RequestBody Map<String, Object> params) throws Exception {
      // These casts assume string and list values. A number or object in any of these fields makes
      // the cast throw ClassCastException before any dispatch happens.
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String question = (String)params.get("question");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      List<String> datasetIdList = (List)params.get("datasetIdList");
      String asaCode = (String)params.get("asaCode");
      // asaCode decides the overload first. When it is non-empty, the seven-argument overload is
      // used even if metricIdList and datasetIdList are null. This handler does not require
      // tenantId, userId or sceneCode.
      if (!StringUtils.isEmpty(asaCode)) {
         return this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList, datasetIdList, asaCode);
      } else if (!CollectionUtils.isEmpty(metricIdList) && !StringUtils.isEmpty(asaCode)) {
         return this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList, asaCode);
      } else {
         // Reached without an asaCode. For example, {"metricIdList":["m1"]} goes to the
         // five-argument overload, and an empty or missing list goes to the four-argument overload
         // with only tenant, user, question and scene.
         return !CollectionUtils.isEmpty(metricIdList) ? this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList) : this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode);
      }
   }

   @PostMapping({"/queryDataSubscriptionConfigWithMetrics"})
   public Object queryDataSubscriptionConfigWithMetrics(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String question = (String)params.get("question");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      // tenantId, userId and sceneCode must all be non-blank. question and metricIdList are passed
      // on unchecked and may be null or empty.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/queryDataSubscriptionConfigWithAsa"})
   public Object queryDataSubscriptionConfigWithAsa(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String question = (String)params.get("question");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      String asaCode = (String)params.get("asaCode");
      // Same required-field check as the metrics variant, but this one adds asaCode and calls the
      // six-argument overload. asaCode itself may be null.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList, asaCode);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/queryDataSubscriptionConfigFull"})
   public Object queryDataSubscriptionConfigFull(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String question = (String)params.get("question");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      List<String> datasetIdList = (List)params.get("datasetIdList");
      String asaCode = (String)params.get("asaCode");
      // Always calls the seven-argument overload. Both id lists and asaCode may be missing, so the
      // service sees nulls where the caller left them out.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList, datasetIdList, asaCode);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/removeDataSubscriptionConfig"})
   public Object removeDataSubscriptionConfig(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      List<String> datasetIdList = (List)params.get("datasetIdList");
      String question = (String)params.get("question");
      String asaCode = (String)params.get("asaCode");
      List<String> ruleIds = (List)params.get("ruleIds");
      // ruleIds takes precedence over every other field. A body with both ruleIds and asaCode
      // removes by rule id, and only tenantId is forwarded with the ids.
      if (!CollectionUtils.isEmpty(ruleIds)) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, ruleIds);
      } else if ((!CollectionUtils.isEmpty(metricIdList) || !CollectionUtils.isEmpty(datasetIdList)) && !StringUtils.isEmpty(asaCode)) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, datasetIdList, question, asaCode);
      } else if (!CollectionUtils.isEmpty(metricIdList) && !StringUtils.isEmpty(asaCode)) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, question, asaCode);
      } else {
         // Fallback when there are no ruleIds and no usable asaCode: a non-empty metric list
         // selects the five-argument remove, otherwise removal goes by tenant, user, scene and
         // question alone. None of these fields are checked before the call.
         return !CollectionUtils.isEmpty(metricIdList) ? this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, question) : this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, question);
      }
   }

   @PostMapping({"/removeDataSubscriptionConfigWithMetrics"})
   public Object removeDataSubscriptionConfigWithMetrics(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      String question = (String)params.get("question");
      // Unlike the generic remove endpoint, this one requires tenant, user and scene to be
      // non-blank. It always uses the metrics overload, even when metricIdList is null.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, question);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/removeDataSubscriptionConfigWithAsa"})
   public Object removeDataSubscriptionConfigWithAsa(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      String question = (String)params.get("question");
      String asaCode = (String)params.get("asaCode");
      // The asaCode variant of removal: same required-field check, then the six-argument overload,
      // with metricIdList and asaCode passed on as received.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, question, asaCode);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/removeDataSubscriptionConfigFull"})
   public Object removeDataSubscriptionConfigFull(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      String userId = (String)params.get("userId");
      String sceneCode = (String)params.get("sceneCode");
      List<String> metricIdList = (List)params.get("metricIdList");
      List<String> datasetIdList = (List)params.get("datasetIdList");
      String question = (String)params.get("question");
      String asaCode = (String)params.get("asaCode");
      // The full removal variant passes both id lists and asaCode to the seven-argument overload.
      // Any of them may be absent after the required-field check passes.
      if (tenantId != null && !tenantId.trim().isEmpty() && userId != null && !userId.trim().isEmpty() && sceneCode != null && !sceneCode.trim().isEmpty()) {
         return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, metricIdList, datasetIdList, question, asaCode);
      } else {
         throw new DWBusinessException("500", "租户ID、用户ID和场景代码不能为空");
      }
   }

   @PostMapping({"/removeDataSubscriptionConfigByRules"})
   public Object removeDataSubscriptionConfigByRules(@RequestBody Map<String, Object> params) throws Exception {
      String tenantId = (String)params.get("tenantId");
      List<String> ruleIds = (List)params.get("ruleIds");
      // tenantId is checked before ruleIds, so a body missing both reports the tenant error.
      if (tenantId != null && !tenantId.trim().isEmpty()) {
         // A null list and an empty list are rejected alike. Duplicate ids in the list are passed
         // through unchanged.
         if (ruleIds != null && !ruleIds.isEmpty()) {
            return this.dataSubscriptionService.postRemoveDataSubscriptionConfig(tenantId, ruleIds);
         } else {
            throw new DWBusinessException("500", "规则ID列表不能为空");
         }
      } else {
         throw new DWBusinessException("500", "租户ID不能为空");
      }
   }

   @PostMapping({"/appRenewDataSubscription"})
   public Object appRenewDataSubscription(@RequestBody Map<String, Object> params) throws Exception {
      // config must be a JSON array of rule objects. An empty array parses to an empty list and is
      // rejected by the check below.
      List<DataSubscriptionRule> config = JSON.parseArray(JSON.toJSONString(params.get("config")), DataSubscriptionRule.class);
      if (config != null && !config.isEmpty()) {
         // Nothing from the service call is returned; on success the caller always gets the same
         // fixed confirmation string.
         this.dataSubscriptionService.postAppRenewDataSubscription(config);
         return "续约成功";
      } else {
         throw new DWBusinessException("500", "配置信息不能为空");
      }
   }

   @PostMapping({"/removeDataSubscription"})
   public Object removeDataSubscription(@RequestBody Map<String, Object> params) throws Exception {
      // The same array parsing as in renewal; type is read separately as a plain string.
      List<DataSubscriptionRule> config = JSON.parseArray(JSON.toJSONString(params.get("config")), DataSubscriptionRule.class);
      String type = (String)params.get("type");
      // config is checked before type, so when both are missing the caller gets the configuration
      // error, not the type error.
      if (config != null && !config.isEmpty()) {
         if (type != null && !type.trim().isEmpty()) {
            // type is forwarded as given and not checked against any set of values here. The reply
            // is again a fixed string.
            this.dataSubscriptionService.postRemoveDataSubscription(config, type);
            return "删除成功";
         } else {
            throw new DWBusinessException("500", "删除类型不能为空");
         }
      } else {
         throw new DWBusinessException("500", "配置信息不能为空");
      }
   }

   @PostMapping({"/segmentDataSubscription"})
   public Object segmentDataSubscription(@RequestBody Map<String, Object> params) throws Exception {
      List<String> ruleIds = (List)params.get("ruleIds");
      // Only a non-empty ruleIds list is required. No tenant or user is read, and the service's
      // return value is sent back unchanged.
      if (ruleIds != null && !ruleIds.isEmpty()) {
         return this.dataSubscriptionService.postSegmentDataSubscription(ruleIds);
      } else {
         throw new DWBusinessException("500", "规则ID列表不能为空");
      }
   }

   @PostMapping({"/updateSubscriptionByConfig"})
   public Object updateSubscriptionByConfig(@RequestBody Map<String, Object> params) throws Exception {
      // The same re-serialise-and-parse step as in add, but the target is QuerySubscriptionDTO.
      // Only a null parse result is rejected; the DTO's fields are left for the service to check.
      QuerySubscriptionDTO config = JSON.parseObject(JSON.toJSONString(params.get("config")), QuerySubscriptionDTO.class);
      if (config == null) {
         throw new DWBusinessException("500", "配置信息不能为空");
      } else {
         return this.dataSubscriptionService.postUpdateSubscriptionByConfig(config);
      }
   }
}
