/*
 * Lists an application's datasets with their field structure, and fetches a preview of rows for
 * one dataset. getTableList asks KmService for the application and its datasets. For each dataset
 * it calls ADEService for the field list and feeds each returned pullData entry to
 * parseDataStructure. assembleDatasetMap and its two static helpers turn KM dimension and measure
 * data into a plain map. getTablePreviewData reads the same field list, turns it into one select
 * step per pullData entry, and sends the query to ADEService as an event with a fresh trace id and
 * serial number. It then flattens the returned rows and fields. Both public entry points catch
 * every exception, log it and return whatever result they had built.
 */
package com.drarenor.athena.adt.agileReport.service.impl.dataset;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataTableDataResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataTableListResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileTableDataReqDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataTableDataService;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.KMScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeDataSetFieldReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDataSetResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDatasetCommandIntentionsResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDatasetDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import com.drarenor.athena.adt.domain.knowledge.KmService;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service; all state is the three injected collaborators, so one instance can serve
 * concurrent requests.
 */
@Service
public class AgileDataTableDataServiceImpl implements AgileDataTableDataService {

	private static final Logger log = LoggerFactory.getLogger(AgileDataTableDataServiceImpl.class);

	/**
	 * Supplies application info (app type), the dataset list, and the scene whose query mode is
	 * copied into preview requests.
	 */
	@Autowired
	private KmService kmService;

	/**
	 * Supplies each dataset's field structure and, for previews, the snapshot data rows.
	 */
	@Resource
	private ADEService adeService;

	/**
	 * Resolves the localized error message used when ADE returns nothing.
	 */
	@Autowired
	private MessageUtil messageUtil;

	/**
	 * 获取数据集列表信息
	 * @param user
	 * @param reqDTO
	 * @return
	 */
	@Override
	public AgileDataTableListResDTO getTableList(AuthoredUser user, AgileTableDataReqDTO reqDTO) {

		// tableList is set on every early return and after the loop, but not when an exception
		// escapes; the caller then gets a result with neither list nor message set.
		AgileDataTableListResDTO result = new AgileDataTableListResDTO();
		List<AgileDataTableListResDTO.DatasetTableData> tableList = new ArrayList<>();
		String appCode = reqDTO.getAppCode();
		String userLang=reqDTO.getLang();
		try {
			//获取应用信息判断版本
			KMDatasetCommandIntentionsResDTO cIData = kmService.dataSetCommandIntentions(user, appCode, "");
			if (Objects.isNull(cIData)) {
				result.setMsg("未查询到应用");
				result.setTableList(tableList);
				return result;
			}
			Integer appType = cIData.getAppType();
			//获取数据集列表
			List<KMDataSetResDTO> dataSetResDTO = kmService.queryDataSetsByAppCode(user, appCode, userLang);
			// A null or empty dataset list ends the call with a message and an empty table list.
			if (CollectionUtils.isEmpty(dataSetResDTO)) {
				result.setMsg("未查询到数据集");
				result.setTableList(tableList);
				return result;
			}
			for (KMDataSetResDTO dataset : dataSetResDTO) {
				Map<String, Object> datasetMap = assembleDatasetMap(dataset);
				AgileDataTableListResDTO.DatasetTableData tableData = new AgileDataTableListResDTO.DatasetTableData();
				String datasetId = dataset.getCode();
				String datasetName = dataset.getName();
				List<String> sentences = new ArrayList<>();
				// Datasets without questions get an empty sentence list rather than null.
				if (Objects.nonNull(dataset.getQuestions())) {
					sentences = dataset.getQuestions().stream().map(KMDataSetResDTO.question::getQuestion).collect(Collectors.toList());
				}
				tableData.setTableId(datasetId);
				tableData.setTableName(datasetName);
				tableData.setSentences(sentences);
				//查字段结构
				AdeDataSetFieldReqDTO req = AdeDataSetFieldReqDTO.builderReq(user, appCode, datasetId);
				Map<String, Object> snapshotInfo = adeService.getDataSetFieldList(user, req, userLang);
				if (Objects.isNull(snapshotInfo) || "-1".equals(snapshotInfo.get("code"))) {
					if (Objects.isNull(snapshotInfo)) {
						result.setMsg(messageUtil.getMessageByLangName("message.adt.data.dataTable.error", reqDTO.getLang()));
					}else {
						result.setMsg(String.valueOf(snapshotInfo.get("msg")));
					}
					result.setTableList(tableList);
					return result;
				}
				// Walks data → context → pullData. If data or context is missing, nothing happens
				// and the table keeps no fields. If pullData is not a List, a message is set but
				// the loop still adds the table. Each pullData entry appends its fields to the
				// same tableData.
				Optional.ofNullable(snapshotInfo.get("data"))
						.map(data -> (Map<String, Object>) data)
						.flatMap(dataMap -> Optional.ofNullable(dataMap.get("context"))
								.map(context -> (Map<String, Object>) context))
						.ifPresent(contextMap -> {
							Object pullDataObj = contextMap.get("pullData");
							if (pullDataObj instanceof List) {
								List<Map<String, Object>> pullData = (List<Map<String, Object>>) pullDataObj;
								for (Map<String, Object> pullDataDTO : pullData) {
									parseDataStructure(pullDataDTO, tableData);
								}
							}else {
								log.info("getTableList req : {}", JsonUtils.objectToString(req));
								result.setMsg(messageUtil.getMessageByLangName("message.adt.data.dataTable.error", reqDTO.getLang()));
							}
						});
				// Only appType 12 yields "V2"; any other value, including null, yields "V1".
				if(appType !=null && 12 == appType){
					tableData.setProductVersion("V2");
				}else{
					tableData.setProductVersion("V1");
				}
				// The dataset map is attached so a later preview request can send it back;
				// getTablePreviewData reads a map from reqDTO.getDataset().
				tableData.setDataset(datasetMap);
				tableList.add(tableData);
			}
			result.setTableList(tableList);
		} catch (Exception e) {
			log.error("{}, 请求code：{}, 报错信息：{} ", "获取数据集列表查询解析失败", JSONObject.toJSONString(appCode),e.getMessage());
		}
		return result;
	}

	/**
	 * Copies KM dataset identity fields into a plain map. fieldSchema holds the enum-bearing
	 * fields and mappingFields maps data_name to map_field; both are built by the static helpers
	 * below.
	 */
	public Map<String, Object> assembleDatasetMap(KMDataSetResDTO kmDataSetResDTO) {
		//组装dataset map
		Map<String,Object> dataset = new HashMap<>();
		dataset.put("modelId",kmDataSetResDTO.getModelId());
		dataset.put("modelCode",kmDataSetResDTO.getModelCode());
		dataset.put("datasetName",kmDataSetResDTO.getName());
		dataset.put("datasetId",kmDataSetResDTO.getCode());
		dataset.put("lang",kmDataSetResDTO.getLang());
		dataset.put("fieldSchema",buildFieldSchemaList(kmDataSetResDTO));
		dataset.put("applicationCode",kmDataSetResDTO.getAppCode());
		dataset.put("applicationName",kmDataSetResDTO.getAppName());
		dataset.put("mappingFields",buildFieldAndTableFieldMap(kmDataSetResDTO));
		return dataset;
	}


	/**
	 * 构建数据字典列表
	 * @param kmDataSetResDTO
	 * @return
	 */
	public static Object buildFieldSchemaList(KMDataSetResDTO kmDataSetResDTO) {
		// Keeps only dimensions and measures whose "enums" is a non-empty Collection, dimensions
		// first, each as {name: data_name, enums}. Example: dimension A with enums [x, y] and
		// measure B with enums [] yield a one-element list for A.
		List<Map<String, Object>> fieldSchema = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(kmDataSetResDTO.getDimensions())){
			for (Map<String, Object> dimension : kmDataSetResDTO.getDimensions()) {
				boolean flag = isNonEmptyCollection(dimension.get("enums")) ;
				if(flag){
					Map<String, Object> map = new HashMap<>();
					map.put("name", dimension.get("data_name"));
					map.put("enums",dimension.get("enums"));
					fieldSchema.add(map);
				}
			}
		}
		if(CollectionUtils.isNotEmpty(kmDataSetResDTO.getMeasures())){
			for (Map<String, Object> measure : kmDataSetResDTO.getMeasures()) {
				boolean flag = isNonEmptyCollection(measure.get("enums")) ;
				if(flag){
					Map<String, Object> map = new HashMap<>();
					map.put("name", measure.get("data_name"));
					map.put("enums",measure.get("enums"));
					fieldSchema.add(map);
				}
			}
		}
		return fieldSchema;
	}

	/**
	 * True only for a non-empty Collection; null, arrays, strings and maps all return false.
	 */
	public static boolean isNonEmptyCollection(Object obj) {
		if (obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			return !collection.isEmpty();
		}
		return false;
	}

	/**
	 * Keys are String.valueOf(data_name), so a missing name becomes the key "null". Measures are
	 * written after dimensions, so a measure sharing a dimension's name overwrites its map_field.
	 * HashMap keeps no insertion order.
	 */
	public static Map<String, Object> buildFieldAndTableFieldMap(KMDataSetResDTO kmDataSetResDTO) {
		Map<String, Object> mappingFields = new HashMap<>();
		if(CollectionUtils.isNotEmpty(kmDataSetResDTO.getDimensions())){
			//获取表字段名称和字段中文名称
			for (Map<String, Object> dimension : kmDataSetResDTO.getDimensions()) {
				mappingFields.put(String.valueOf(dimension.get("data_name")), dimension.get("map_field"));
			}
		}
		if(CollectionUtils.isNotEmpty(kmDataSetResDTO.getMeasures())){
			for (Map<String, Object> measure : kmDataSetResDTO.getMeasures()) {
				mappingFields.put(String.valueOf(measure.get("data_name")), measure.get("map_field"));
			}
		}
		return mappingFields;
	}


	/**
	 * 获取字段数据类型，构建数据集内容
	 * @param data
	 * @param tableData
	 */
	public void parseDataStructure(Map<String, Object> data, AgileDataTableListResDTO.DatasetTableData tableData) {
		// The map is serialized with fastjson and re-read as a Jackson tree. path() returns a
		// missing node instead of null, so absent keys give "" from asText() rather than an
		// exception. Fields are read only when response.data.data_type is "object" and "field" is
		// an array.
		try {
			List<AgileDataTableListResDTO.DatasetTableData.Field> dimensionFields = new ArrayList<>();
			List<AgileDataTableListResDTO.DatasetTableData.Field> measurementFields = new ArrayList<>();
			// 将Java对象转换为JSON字符串
			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(JSONObject.toJSONString(data));
			// 使用Optional避免NullPointerException，提高代码的健壮性
			Optional<JsonNode> fieldNodeOptional = Optional.ofNullable(rootNode)
					.map(node -> node.path("metadata").path("response").path("data"));
			fieldNodeOptional.ifPresent(dataNode -> {
				String dataType = dataNode.path("data_type").asText();
				if ("object".equals(dataType)) {
					JsonNode fieldNode = dataNode.path("field");
					if (fieldNode.isArray()) {
						fieldNode.forEach(node -> {
							AgileDataTableListResDTO.DatasetTableData.Field field = new AgileDataTableListResDTO.DatasetTableData.Field();
							String dataName = node.path("data_name").asText();
							String dataTypeName = node.path("data_type").asText();
							String description = node.path("description").asText();
							String feature = node.path("feature").asText();
							field.setName(dataName);
							field.setDataType(dataTypeName);
							field.setDescription(description);
							// A field whose feature is neither "dimensions" nor "measures" is
							// dropped.
							if ("dimensions".equals(feature)) {
								dimensionFields.add(field);
							}else if ("measures".equals(feature)){
								measurementFields.add(field);
							}
						});
					}
				}
			});
			// Fields already on tableData from earlier pullData entries are placed in front of the
			// new ones. Repeated calls therefore accumulate in entry order, and duplicate names
			// are kept.
			if (tableData.getDimensionFields() != null) {
				dimensionFields.addAll(0, tableData.getDimensionFields());
			}
			if (tableData.getMeasurementFields() != null) {
				measurementFields.addAll(0, tableData.getMeasurementFields());
			}
			// Setters run only after parsing succeeds, so an exception leaves tableData's existing
			// fields untouched.
			tableData.setDimensionFields(dimensionFields);
			tableData.setMeasurementFields(measurementFields);
		} catch (Exception e) {
			log.error("{}, 请求code：{}, 报错信息：{} ", "获取数据集列表查询解析失败", JSONObject.toJSONString(tableData),e.getMessage());
		}
	}


	/**
	 * 获取数据集数据详情
	 * @param user
	 * @param reqDTO
	 * @return
	 */
	@Override
	public AgileDataTableDataResDTO getTablePreviewData(AuthoredUser user, AgileTableDataReqDTO reqDTO) {
		log.error("开始预览数据集：{}",JsonUtils.objectToString(reqDTO));
		AgileDataTableDataResDTO resDTO = new AgileDataTableDataResDTO();
		try {
			String tableId = reqDTO.getTableId();
			String appCode = reqDTO.getAppCode();
			String userLang=reqDTO.getLang();
			// Same field lookup as in getTableList. A null reply or code "-1" returns at once with
			// only a message.
			AdeDataSetFieldReqDTO datasetFieldReq = AdeDataSetFieldReqDTO.builderReq(user, appCode, tableId);
			Map<String, Object> snapshotInfo = adeService.getDataSetFieldList(user, datasetFieldReq, userLang);
			if (Objects.isNull(snapshotInfo) || "-1".equals(snapshotInfo.get("code"))) {
				if (Objects.isNull(snapshotInfo)) {
					resDTO.setMsg(messageUtil.getMessageByLangName("message.adt.data.dataTable.error", reqDTO.getLang()));
					return resDTO;
				}
				resDTO.setMsg(String.valueOf(snapshotInfo.get("msg")));
				return resDTO;
			}
			List<Map<String, Object>> solutionStep = new ArrayList<>();
			// Unlike getTableList, these casts assume data, context and pullData exist. A missing
			// level throws, which the outer catch turns into an empty response without a message.
			Map<String, Object> data = (Map<String, Object>) snapshotInfo.get("data");
			Map<String, Object> context = (Map<String, Object>) data.get("context");
			List<Map<String, Object>> pullData = (List<Map<String, Object>>) context.get("pullData");
			// Each pullData entry becomes one solution step that selects every field it describes
			// from the dataset named by tableId.
			for (Map<String, Object> pullDataDTO : pullData) {
				List<Map<String, Object>> selectList = new ArrayList<>();
				Map<String, Object> select = new HashMap<>();

				// 将Java对象转换为JSON字符串
				ObjectMapper mapper = new ObjectMapper();
				JsonNode rootNode = mapper.readTree(JSONObject.toJSONString(pullDataDTO));
				// 使用Optional避免NullPointerException，提高代码的健壮性
				Optional<JsonNode> fieldNodeOptional = Optional.ofNullable(rootNode)
						.map(node -> node.path("metadata").path("response").path("data"));
				fieldNodeOptional.ifPresent(dataNode -> {
					String dataType = dataNode.path("data_type").asText();
					if ("object".equals(dataType)) {
						JsonNode fieldNode = dataNode.path("field");
						if (fieldNode.isArray()) {
							fieldNode.forEach(node -> {
								// Each field becomes a dataObject: alias and content are
								// data_name, title is the description, source is tableId, and
								// language is empty.
								Map<String, Object> dataObjectMap = new HashMap<>();
								Map<String, Object> dataObject = new HashMap<>();
								String dataName = node.path("data_name").asText();
								String dataTypeName = node.path("data_type").asText();
								String description = node.path("description").asText();
								dataObject.put("dataType", dataTypeName);
								dataObject.put("alias", dataName);
								dataObject.put("language", "");
								dataObject.put("source", tableId);
								dataObject.put("title", description);
								dataObject.put("contentType", "field");
								dataObject.put("content", dataName);
								dataObjectMap.put("dataObject", dataObject);
								selectList.add(dataObjectMap);
							});
						}
					}
				});
				Map<String, Object> datasetObject = new HashMap<>();
				datasetObject.put("metric", tableId);
				datasetObject.put("alias", tableId);
				datasetObject.put("datasetType", "dataset");
				// The preview row window is positions 0 to 50 for every step.
				Map<String, Object> limit = new HashMap<>();
				limit.put("startPos", 0);
				limit.put("endPos", 50);
				select.put("datasetObject", datasetObject);
				select.put("alias", tableId);
				select.put("limit", limit);
				select.put("select", selectList);
				solutionStep.add(select);
			}
			// 创建 AthenaMessageEvent 对象
			AthenaMessageEvent event = new AthenaMessageEvent();
			// A new trace id is put into the MDC under both "traceId" and "PtxId" and carried on
			// the event; the serial number comes from the Snowflake generator.
			String ptxId = JaMDC.createTraceId();
			MDC.put("traceId", ptxId);
			MDC.put("PtxId",ptxId);
			Long generateSerialNo = SnowflakeIdWorker.getInstance().newId();
			event.setUser(user);
			event.setGenerateSerialNo(generateSerialNo);
			event.setPtxId(ptxId);
			event.setLang(reqDTO.getLang());
			event.setProductVersion(reqDTO.getProductVersion());
			event.setAppCode(reqDTO.getAppCode());

			QuerySchemaDatasetDTO dataset = new QuerySchemaDatasetDTO();
			//组装showDefine
			SchemaMetricShowDefine showDefine = new SchemaMetricShowDefine();
			List<SchemaMetricShowDefine.ShowType> showTypes = new ArrayList<>();
			SchemaMetricShowDefine.ShowType showType = new SchemaMetricShowDefine.ShowType();
			showType.setActionId(tableId);
			showType.setType(new ArrayList<>());
			showTypes.add(showType);
			showDefine.setShowType(showTypes);
			dataset.setShowDefine(showDefine);
			dataset.setSolutionStep(solutionStep);
			// 获取queryMode
			KMScencDTO kmScencDTO = kmService.getKmSceneInfo(event, tableId, userLang,  user.getToken(), user.getTenantId());
			List<Map<String,Object>> mappingFields = new ArrayList<>();
			if(kmScencDTO!= null){
				reqDTO.getDataset().put("queryMode",kmScencDTO.getQueryMode() );
			}
			// The single dataset map from the request is the only entry in datasetList.
			mappingFields.add(reqDTO.getDataset());
			dataset.setDatasetList(mappingFields);
			dataset.setTablePreviewIf(true);

			// The request DTO is built from the event and dataset, then converted to a map before
			// sending.
			Map<String, Object> req = CommonUtil.convertObjectToMap(AdeDatasetReqDTO.BuildDatasetAdeReq(event, dataset));
			//获取数据值
			Map<String, Object> res = adeService.reqMetricSnapShotData(req, event);
			// Same null or "-1" handling as the field lookup.
			if (Objects.isNull(res) || "-1".equals(res.get("code"))) {
				if (Objects.isNull(res)) {
					resDTO.setMsg(messageUtil.getMessageByLangName("message.adt.data.dataTable.error", reqDTO.getLang()));
					return resDTO;
				}
				resDTO.setMsg(String.valueOf(res.get("msg")));
				return resDTO;
			}
			List<Map<String, Object>> dataList = new ArrayList<>();
			List<Map<String, Object>> fieldList = new ArrayList<>();
			// For each returned pullData entry, metadata.response.data.field is appended to
			// fieldList and data.data rows to dataList. Missing levels default to empty maps or
			// lists, so a partial response yields empty lists rather than an exception.
			Optional.ofNullable((Map<String, Object>) res.get("data"))
					.map(dataTable -> dataTable.get("context"))
					.map(contextTable -> ((Map<String, Object>) contextTable).get("pullData"))
					.ifPresent(pullDataTable -> {
						((List<Map<String, Object>>) pullDataTable).forEach(pullDataDTO -> {
							Map<String, Object> metadata = (Map<String, Object>) Optional.ofNullable(pullDataDTO.get("metadata")).orElse(Collections.emptyMap());
							Map<String, Object> response = (Map<String, Object>) Optional.ofNullable(metadata.get("response")).orElse(Collections.emptyMap());
							Map<String, Object> responseData = (Map<String, Object>) Optional.ofNullable(response.get("data")).orElse(Collections.emptyMap());
							List<Map<String, Object>> fields = (List<Map<String, Object>>) Optional.ofNullable(responseData.get("field")).orElse(Collections.emptyList());
							Map<String, Object> dataData = (Map<String, Object>) Optional.ofNullable(pullDataDTO.get("data")).orElse(Collections.emptyMap());
							List<Map<String, Object>> dataArray = (List<Map<String, Object>>) Optional.ofNullable(dataData.get("data")).orElse(Collections.emptyList());
							dataList.addAll(Optional.ofNullable(dataArray).orElse(Collections.emptyList()));
							fieldList.addAll(Optional.ofNullable(fields).orElse(Collections.emptyList()));
						});
					});
			// Empty rows or fields are only logged; the response still carries them, with no
			// message.
			if (dataList.isEmpty() || fieldList.isEmpty()) {
				log.info("getTableList req : {}", JsonUtils.objectToString(res));
			}

			// data and fields are set only here, so any earlier exception returns a response
			// without them.
			resDTO.setData(dataList);
			resDTO.setFields(fieldList);

		} catch (Exception e) {
			log.error("{}, 请求code：{}, 报错信息：{} ", "获取数据集数据预览详情解析失败", JSONObject.toJSONString(reqDTO),e.getMessage());
		}
		return resDTO;
	}

}
