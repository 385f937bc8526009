/*
 * Handles the PPT-report schema route. It asks ChatbiService for a query schema for the event's
 * request, logs the exchange, then validates the reply. A reply is accepted only when its method
 * is "dataset" and it passes the metric service's dataset check. Both accepted and
 * dataset-rejected schemas are tagged with the PPT route.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.SchemaDataType;
import com.drarenor.athena.adt.agileReport.service.SchemaDataProcessService;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SchemaDataType(SchemaDataEnum.PPT_PROCESS)
public class SchemaDataProcessPPTServiceImpl extends AbsSchemaDataProcess implements SchemaDataProcessService {
	private static final Logger log = LoggerFactory.getLogger(SchemaDataProcessPPTServiceImpl.class);
	@Autowired
	private ChatbiService chatbiService;

	@Autowired
	private SchemaDataProcessMetricServiceImpl schemaDataProcessMetricService;

	@Override
	public Pair<Boolean, QuerySchemaResDTO> process(AthenaMessageEvent event) {
		// Starts from an empty DTO so that, if the remote call throws, the check below still
		// receives a non-null object rather than null.
		QuerySchemaResDTO schema = new QuerySchemaResDTO();
		QuerySchemaReqDTO req = event.getQuerySchemaReqDTO();

		try {
			schema = chatbiService.getQuerySchema(req, event);
			LogUtils.buildAgileLog("adt", "PPTSchemaPostReq", "1", JsonUtils.objectToString(req), JsonUtils.objectToString(schema), "");
		} catch (Exception e) {
			// Any exception is logged with the ADT_901_0106 code, message and suggestion and is
			// not rethrown, so the caller learns of the failure only through the check result.
			LogUtils.buildAgileLog("adt", "PPTSchemaPost", TroubleToolCodeEnum.ADT_901_0106.getErrCode(), JsonUtils.objectToString(req), TroubleToolCodeEnum.ADT_901_0106.getErrMsg(), TroubleToolCodeEnum.ADT_901_0106.getSuggestion());
		}

		// 校验返回结果
		Pair<Boolean, QuerySchemaResDTO> result = checkSchemaResponseData(event, schema);
		return result;
	}

	public Pair<Boolean, QuerySchemaResDTO> checkSchemaResponseData(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO) {
		// Returns (false, null) when there is no DTO, no method, or none of dataflow, metric and
		// dataset is present. A reply carrying only one of those three passes this gate.
		if (querySchemaResDTO == null || StringUtils.isEmpty(querySchemaResDTO.getData().getMethod()) || (CollectionUtils.isEmpty(querySchemaResDTO.getData().getDataflow()) && Objects.isNull(querySchemaResDTO.getData().getMetric()) && Objects.isNull(querySchemaResDTO.getData().getDataset()))) {
			return Pair.of(false, null);
		}
		String method = querySchemaResDTO.getData().getMethod();
		// 將 athena Event真實走的 流程 set 進去
		setAthenaEventMethod(event, method);

		Pair<Boolean, QuerySchemaResDTO> result;
		// Only the dataset method is handled here. Any other method yields (false, null), even
		// though the method has already been recorded on the event.
		if (method.equals("dataset")) {
			boolean check = schemaDataProcessMetricService.checkDatasetResponseData(querySchemaResDTO, event);
			// Unlike the other failures, a failed dataset check still returns the DTO. The route
			// is set on it in either case, so callers receive the tagged schema alongside false.
			result = check ? Pair.of(true, querySchemaResDTO) : Pair.of(false, querySchemaResDTO);
			// ppt report
			querySchemaResDTO.setRoute(SchemaDataEnum.PPT_PROCESS.getCode());
		} else {
			result = Pair.of(false, null);
		}
		return result;
	}

	@Override
	public Map<String, Object> getQuerySchemaReq(AthenaMessageEvent event) {
		// Returns null; this route supplies no request map.
		return null;
	}

	@Override
	public Pair<Boolean, QuerySchemaResDTO> sseProcess(AthenaMessageEvent event, JSONObject jsonObject) {
			// Returns null; streamed replies get no handling on this route.
			return null;
	}

}
