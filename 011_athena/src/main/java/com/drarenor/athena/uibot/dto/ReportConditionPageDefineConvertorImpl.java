/*
 * Builds a new ReportConditionPageDefine from a ReportConditionPageDefineDTO field by field, as
 * the Spring component behind the convertor interface. It follows the same copy rules as the
 * double-document convertor: scalars and single objects pass through, while maps, lists and JSON
 * containers are copied into new containers when present. Unlike that convertor it also copies
 * page data. It does not set tree config, shown data properties, version, data source name, edit
 * type or datamap.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.ReportConditionPageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.DataTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

	@Component
	public class ReportConditionPageDefineConvertorImpl implements ReportConditionPageDefineConvertor {

		@Override
		public ReportConditionPageDefine to(ReportConditionPageDefineDTO taskPageDefineDTO) {
			// Null input returns null, never an empty definition.
			if (taskPageDefineDTO == null) {
				return null;
			}

			ReportConditionPageDefine reportConditionPageDefine = new ReportConditionPageDefine();

			reportConditionPageDefine.setExecuteContext(taskPageDefineDTO.getExecuteContext());
			reportConditionPageDefine.setTitle(taskPageDefineDTO.getTitle());
			reportConditionPageDefine.setSubTitle(taskPageDefineDTO.getSubTitle());
			reportConditionPageDefine.setDescription(taskPageDefineDTO.getDescription());
			reportConditionPageDefine.setSubDescription(taskPageDefineDTO.getSubDescription());
			reportConditionPageDefine.setIcon(taskPageDefineDTO.getIcon());
			reportConditionPageDefine.setDefaultShow(taskPageDefineDTO.isDefaultShow());
			reportConditionPageDefine.setDataStateCode(taskPageDefineDTO.getDataStateCode());
			reportConditionPageDefine.setDataSourceSet(taskPageDefineDTO.getDataSourceSet());

			// Skipping null sources means the target's own initial value stands for parameter and
			// for each later container field whose source is null.
			Map<String, Object> map = taskPageDefineDTO.getParameter();
			if (map != null) {
				reportConditionPageDefine.setParameter(new LinkedHashMap<>(map));
			}

			reportConditionPageDefine.setUseHasNext(taskPageDefineDTO.getUseHasNext());
			reportConditionPageDefine.setPageInfo(taskPageDefineDTO.getPageInfo());

			// A new JSONArray filled by addAll keeps the sort info entry list separate from the
			// DTO's.
			JSONArray jSONArray = taskPageDefineDTO.getSortInfo();
			if (jSONArray != null) {
				JSONArray jSONArray1 = new JSONArray();
				jSONArray1.addAll(jSONArray);
				reportConditionPageDefine.setSortInfo(jSONArray1);
			}

			List<Map> list = taskPageDefineDTO.getSearchInfo();
			if (list != null) {
				reportConditionPageDefine.setSearchInfo(new ArrayList<>(list));
			}

			// User settings and settings are both rebuilt as new JSONObjects via putAll, so keys
			// added to one side do not appear on the other.
			JSONObject jSONObject = taskPageDefineDTO.getUserSetting();
			if (jSONObject != null) {
				JSONObject jSONObject1 = new JSONObject();
				jSONObject1.putAll(jSONObject);
				reportConditionPageDefine.setUserSetting(jSONObject1);
			}

			List<DataTag> list1 = taskPageDefineDTO.getDataTags();
			if (list1 != null) {
				reportConditionPageDefine.setDataTags(new ArrayList<>(list1));
			}

			reportConditionPageDefine.setQueryTagSuffix(taskPageDefineDTO.getQueryTagSuffix());
			reportConditionPageDefine.setSubmitType(taskPageDefineDTO.getSubmitType());
			reportConditionPageDefine.setMultipleSelectMerge(taskPageDefineDTO.getMultipleSelectMerge());

			List<SubmitAction> list2 = taskPageDefineDTO.getSubmitActions();
			if (list2 != null) {
				reportConditionPageDefine.setSubmitActions(new ArrayList<>(list2));
			}

			reportConditionPageDefine.setShowSubmitActions(taskPageDefineDTO.getShowSubmitActions());

			// Copying the list keeps the OperationDTO elements shared with the DTO; only the list
			// itself is new.
			List<OperationDTO> list3 = taskPageDefineDTO.getOperations();
			if (list3 != null) {
				reportConditionPageDefine.setOperations(new ArrayList(list3));
			}

			JSONObject jSONObject2 = taskPageDefineDTO.getSettings();
			if (jSONObject2 != null) {
				JSONObject jSONObject3 = new JSONObject();
				jSONObject3.putAll(jSONObject2);
				reportConditionPageDefine.setSettings(jSONObject3);
			}

			Map<String, Object> map1 = taskPageDefineDTO.getExtendedFields();
			if (map1 != null) {
				reportConditionPageDefine.setExtendedFields(new LinkedHashMap<>(map1));
			}

			reportConditionPageDefine.setStatusFlag(taskPageDefineDTO.getStatusFlag());

			// Page data is copied into a LinkedHashMap, which keeps the source map's iteration
			// order for its top-level keys.
			Map<String, Object> map2 = taskPageDefineDTO.getPageData();
			if (map2 != null) {
				reportConditionPageDefine.setPageData(new LinkedHashMap<>(map2));
			}

			// For a non-null DTO the result is always a fresh instance.
			return reportConditionPageDefine;
		}
	}
