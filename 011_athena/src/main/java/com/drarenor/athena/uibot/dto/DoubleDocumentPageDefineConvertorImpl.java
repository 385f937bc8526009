/*
 * Copies each mapped field from a DoubleDocumentPageDefineDTO onto a new DoubleDocumentPageDefine,
 * registered as the Spring component behind the convertor interface. Plain values and single
 * objects pass straight across. Maps, lists, JSON arrays and JSON objects are first put into fresh
 * containers, so adding or removing entries on the result leaves the DTO's containers unchanged.
 * Elements of the copied maps and lists remain the same objects in both.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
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
public class DoubleDocumentPageDefineConvertorImpl implements DoubleDocumentPageDefineConvertor {

	@Override
	public DoubleDocumentPageDefine to(DoubleDocumentPageDefineDTO taskPageDefineDTO) {
		// A null DTO yields null rather than an empty page definition, so callers must check the
		// result.
		if (taskPageDefineDTO == null) {
			return null;
		}

		DoubleDocumentPageDefine doubleDocumentPageDefine = new DoubleDocumentPageDefine();

		doubleDocumentPageDefine.setExecuteContext(taskPageDefineDTO.getExecuteContext());
		doubleDocumentPageDefine.setTitle(taskPageDefineDTO.getTitle());
		doubleDocumentPageDefine.setSubTitle(taskPageDefineDTO.getSubTitle());
		doubleDocumentPageDefine.setDescription(taskPageDefineDTO.getDescription());
		doubleDocumentPageDefine.setSubDescription(taskPageDefineDTO.getSubDescription());
		doubleDocumentPageDefine.setIcon(taskPageDefineDTO.getIcon());
		doubleDocumentPageDefine.setDefaultShow(taskPageDefineDTO.isDefaultShow());
		doubleDocumentPageDefine.setDataStateCode(taskPageDefineDTO.getDataStateCode());
		doubleDocumentPageDefine.setDataSourceSet(taskPageDefineDTO.getDataSourceSet());

		// Each container source is copied only when it is non-null. A null source leaves the
		// target setter uncalled, so that field keeps whatever the new object starts with. The
		// LinkedHashMap keeps the source map's iteration order.
		Map<String, Object> map = taskPageDefineDTO.getParameter();
		if (map != null) {
			doubleDocumentPageDefine.setParameter(new LinkedHashMap<>(map));
		}

		doubleDocumentPageDefine.setUseHasNext(taskPageDefineDTO.getUseHasNext());
		doubleDocumentPageDefine.setPageInfo(taskPageDefineDTO.getPageInfo());

		// Sort info is rebuilt into a new JSONArray via addAll instead of being shared, so later
		// changes to either array's entry list stay separate.
		JSONArray jSONArray = taskPageDefineDTO.getSortInfo();
		if (jSONArray != null) {
			JSONArray jSONArray1 = new JSONArray();
			jSONArray1.addAll(jSONArray);
			doubleDocumentPageDefine.setSortInfo(jSONArray1);
		}

		List<Map> list = taskPageDefineDTO.getSearchInfo();
		if (list != null) {
			doubleDocumentPageDefine.setSearchInfo(new ArrayList<>(list));
		}

		// User settings, and settings further down, get a new JSONObject filled with putAll,
		// keeping the copy's key set apart from the DTO's.
		JSONObject jSONObject = taskPageDefineDTO.getUserSetting();
		if (jSONObject != null) {
			JSONObject jSONObject1 = new JSONObject();
			jSONObject1.putAll(jSONObject);
			doubleDocumentPageDefine.setUserSetting(jSONObject1);
		}

		List<DataTag> list1 = taskPageDefineDTO.getDataTags();
		if (list1 != null) {
			doubleDocumentPageDefine.setDataTags(new ArrayList<>(list1));
		}

		doubleDocumentPageDefine.setQueryTagSuffix(taskPageDefineDTO.getQueryTagSuffix());
		doubleDocumentPageDefine.setSubmitType(taskPageDefineDTO.getSubmitType());
		doubleDocumentPageDefine.setMultipleSelectMerge(taskPageDefineDTO.getMultipleSelectMerge());

		List<SubmitAction> list2 = taskPageDefineDTO.getSubmitActions();
		if (list2 != null) {
			doubleDocumentPageDefine.setSubmitActions(new ArrayList<>(list2));
		}

		doubleDocumentPageDefine.setShowSubmitActions(taskPageDefineDTO.getShowSubmitActions());

		List<OperationDTO> list3 = taskPageDefineDTO.getOperations();
		if (list3 != null) {
			// Only the list is new here; each OperationDTO in it is the same instance the DTO
			// holds.
			doubleDocumentPageDefine.setOperations(new ArrayList(list3));
		}

		JSONObject jSONObject2 = taskPageDefineDTO.getSettings();
		if (jSONObject2 != null) {
			JSONObject jSONObject3 = new JSONObject();
			jSONObject3.putAll(jSONObject2);
			doubleDocumentPageDefine.setSettings(jSONObject3);
		}

		Map<String, Object> map1 = taskPageDefineDTO.getExtendedFields();
		if (map1 != null) {
			doubleDocumentPageDefine.setExtendedFields(new LinkedHashMap<>(map1));
		}

		doubleDocumentPageDefine.setStatusFlag(taskPageDefineDTO.getStatusFlag());
		// Tree config, along with page info, the data source set and the datamap, is handed over
		// exactly as the getter returns it, with no container copy made in this method.
		doubleDocumentPageDefine.setTreeConfigDTO(taskPageDefineDTO.getTreeConfigDTO());

		List<String> list4 = taskPageDefineDTO.getShowDataProperties();
		if (list4 != null) {
			doubleDocumentPageDefine.setShowDataProperties(new ArrayList<>(list4));
		}

		doubleDocumentPageDefine.setVersion(taskPageDefineDTO.getVersion());
		doubleDocumentPageDefine.setDataSourceName(taskPageDefineDTO.getDataSourceName());
		doubleDocumentPageDefine.setEditType(taskPageDefineDTO.getEditType());
		doubleDocumentPageDefine.setDatamap(taskPageDefineDTO.getDatamap());
		// For a non-null DTO the returned object is always newly created.
		return doubleDocumentPageDefine;
	}
}
