/*
 * Builds a state-management document from an add command and inserts it into MongoDB. execute
 * resolves an action id from the activity's first data source through the theme map service, loads
 * that action's metadata, and keeps only the response fields that are business keys.
 * processDataKey projects the command's JSON data onto those fields, giving one key object per
 * array element. Each key is stored in the "waiting" state inside one document, and the extracted
 * keys are also returned.
 */
package com.drarenor.athena.atdm.statemanagement.executor;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.activity.domain.TmActivity;
import com.drarenor.athena.atdm.activity.domain.TmQueryAction;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.statemanagement.StateManagementDO;
import com.drarenor.athena.atdm.statemanagement.StateManagementDataKeyDO;
import com.drarenor.athena.atdm.statemanagement.dto.StateManagementAddCommand;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class StateManagementAddCommandExecutor{

	@Autowired
	private MetadataService metadataService;

	@Qualifier("stateManagementMongoTemplate")
	@Autowired
	private MongoTemplate stateManagementMongoTemplate;

	@Autowired
	private ThemeMapQueryService themeMapQueryService;

	/**
	 * Insertion is the last step, so an exception while resolving the action or extracting keys
	 * leaves nothing stored.
	 */
	public JSONArray execute(String locale, AuthoredUser user, StateManagementAddCommand cmd) {
		String actionId = getActionId(user, cmd);
		ApiMetadata apiMetadata = metadataService.getMetadata(locale, actionId);
		List<MetadataField> keys = getKeys(apiMetadata.getResponseFields());
		JSONArray dk = processDataKey(cmd.getData(), keys);
		List<StateManagementDataKeyDO> dataKeys = new ArrayList<>();
		// The local json is reassigned when it is unwrapped, so the returned array still holds
		// each key in its wrapped form.
		dk.forEach(key -> {
			JSONObject json = (JSONObject) key;
			// a single wrapping key is unwrapped to its inner object
			if (json.keySet().size() == 1 && json.get(json.keySet().toArray()[0].toString()) instanceof JSONObject) {
				json = json.getJSONObject(json.keySet().toArray()[0].toString());
			}
			StateManagementDataKeyDO smdk = StateManagementDataKeyDO.builder().key(json).state("waiting")
					.build();
			dataKeys.add(smdk);
		});
		StateManagementDO sm = StateManagementDO.builder().id(SnowflakeIdWorker.getInstance().newId())
				.tenantId(user.getTenantId()).processSerialNumber(cmd.getProcessSerialNumber())
				.tmActivityId(cmd.getTmActivityId()).compositionId(cmd.getCompositionId()).actionId(actionId)
				.businessKeys(dataKeys).createDate(LocalDateTime.now()).modifyDate(LocalDateTime.now()).build();
		// The second argument is the collection name, so each tenant's documents go into a
		// collection named by its tenant id.
		stateManagementMongoTemplate.insert(sm, user.getTenantId());
		return dk;
	}

	private String getActionId(AuthoredUser user, StateManagementAddCommand cmd) {
		ExecuteContext executeContext = ExecuteContext.builder()
				.tmProjectId(cmd.getTmTaskId())
				.tmActivityId(cmd.getTmActivityId())
				.authoredUser(user)
				.proxyToken(null)
				.pageCode("task-detail")
				.build();
		TmActivity tmActivity = themeMapQueryService.getActivityAction(executeContext);
		// Only the first data source in the map's iteration order is used, and get() throws
		// NoSuchElementException when the activity has none.
		TmQueryAction tmQueryAction = tmActivity.getDataSources().values().stream().findFirst().get();
		String actionId = null;
		// A null type throws NullPointerException here, as a string switch requires a non-null
		// value.
		switch (tmQueryAction.getType()) {
		case "MIX_MERGE":
		case "MIX_LEFT_JOIN":
			actionId = tmQueryAction.getLeft().getActionId();
			break;
		case "MIX_LEFT_JOIN1":
			break;
		// default sits above the ESP label and falls through, so any type not listed also uses the
		// action's own id.
		default:
		case "ESP":
		case "RAWDATA":
			actionId = tmQueryAction.getActionId();
			break;
		}
		return actionId;
	}

	/**
	 * Returns a pruned copy of the field tree: business-key fields are cloned flat, and an object
	 * field is kept only when some descendant is a key, with its sub-fields replaced by the pruned
	 * list; e.g. object "lines" with lineNo (key) and qty becomes "lines" holding only lineNo.
	 */
	private List<MetadataField> getKeys(List<MetadataField> requestFields) {
		List<MetadataField> fieldList = new ArrayList<>();
		for (MetadataField requestField : requestFields) {
			if (requestField.isBusinessKey()) {
				MetadataField mf = clone(requestField);
				mf.setName(requestField.getName());
				fieldList.add(mf);
			} else if (Objects.equals("object", requestField.getDataType()) && !CollectionUtils.isEmpty(requestField.getSubFields()) ) {
				List<MetadataField> fs = getKeys(requestField.getSubFields());
				if (!CollectionUtils.isEmpty(fs)) {
					MetadataField mf = clone(requestField);
					mf.setSubFields(fs);
					fieldList.add(mf);
				}
			}
		}
		return fieldList;
	}

	/**
	 * Copies the field through a json-lib JSONObject round trip and then clears the nested
	 * collections, so a copy never carries the original's sub-fields.
	 */
	private MetadataField clone(MetadataField oldMetadataField) {
		MetadataField field = (MetadataField) JSONObject.toBean(JSONObject.fromObject(oldMetadataField), MetadataField.class);
		field.setTagDefinitions(null);
		field.setSubFields(null);
		field.setExportTableFields(null);
		field.setRules(null);
		return field;
	}

	/**
	 * Scalar keys at this level form one object that is merged into every key produced by array
	 * fields; e.g. keys docNo and lines[lineNo] on {docNo:"A",lines:[{lineNo:1},{lineNo:2}]} give
	 * two keys, each holding docNo "A" and one lines entry.
	 */
	private JSONArray processDataKey(JSONObject data, List<MetadataField> keys) {
		JSONArray result = new JSONArray();
		JSONObject singleDataKey = new JSONObject();
		for (MetadataField key : keys) {
			if (!Objects.equals("object", key.getDataType())) {
				singleDataKey.put(key.getName(), data.get(key.getName()));
			}
		}
		for (MetadataField key : keys) {
			if (Objects.equals("object", key.getDataType())) {
				if (key.isArray()) {
					// The data must hold an array under this name; getJSONArray throws otherwise,
					// and each element must be a JSONObject for the cast below.
					for (Object o : data.getJSONArray(key.getName())) {
						JSONArray v = processDataKey((JSONObject) o, key.getSubFields());
						for (Object o1 : v) {
							JSONObject j = new JSONObject();
							j.put(key.getName(), o1);
							if (singleDataKey.size() > 0) {
								j.putAll(singleDataKey);
							}
							result.add(j);
						}
					}
				} else {
					// Object-typed keys are accepted only when they are arrays.
					throw new BusinessException("不支持的业务主键类型");
				}
			}
		}
		// Scalars stand alone as one key only when no array produced entries; with no key fields
		// at all the result is empty, so the document stores no business keys.
		if (singleDataKey.size() > 0) {
			if (result.size() == 0) {
				result.add(singleDataKey);
			}
		}
		return result;
	}

}
