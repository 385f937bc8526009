/*
 * Builds a flat field specification (messageSpec) from a sample JSON request. processData takes
 * the parameter part and an optional execution part. Under a static fair lock it resets the shared
 * id counter and walks them. Execution keys become flat E rows. Parameter keys are walked
 * recursively, and each row gets a sequential id, a column type, a data type and, on nested
 * levels, a parent id. A null value, an empty array or an unsupported array element is recorded in
 * an error buffer, which turns the response into an error state with no spec.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.constants.ApimgmtConstant;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ApiMgmtJsonReqImportGetService extends AbstractApiService {

	/**
	 * The lock is static and fair, so imports numbering rows through tId take turns; without it,
	 * two concurrent imports would interleave increments and share or skip ids.
	 */
	private static final Lock LOCK = new ReentrantLock(true);
	/**
	 * Next id to hand out; it is reset to 1 for each import and advanced once per emitted row, so
	 * ids are unique only within one response.
	 */
	Long tId = 1L;

	public ApiMgmtJsonReqImportGetService() {
		jsonSchemaFileName = "json_req_import_get_schema.json";
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, InterruptedException
	{
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();

		ObjectNode tResponseNode = mapper.createObjectNode();
		ArrayNode tResponseArrayNode = mapper.createArrayNode();

		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = tStateCode.getDescription();
		JsonNode tParamJsonNode;
		JsonNode tExecutionJsonNode = null;

		// A request wrapped in std_data uses its parameter and execution children; any other
		// request is treated as the parameter object itself and produces no execution rows.
		if (tRequestJsonNode.has("std_data")){
			tParamJsonNode = tRequestJsonNode.get("std_data").get("parameter");
			tExecutionJsonNode = tRequestJsonNode.get("std_data").get("execution");
		}else {
			tParamJsonNode = tRequestJsonNode;
		}
		StringBuilder tErrorString = new StringBuilder();
		LOCK.lock();
		try {
			// The reset happens inside the lock so no other request can move the counter before
			// numbering. Execution rows are numbered first: two execution keys take ids 1 and 2,
			// and the first parameter row gets 3.
			resetId();
			if (tExecutionJsonNode != null) {
				analyzeJsonNode(tResponseArrayNode, tExecutionJsonNode);
			}
			analyzeJsonNode(tResponseArrayNode, tParamJsonNode, null, null, tErrorString);
		}finally {
			LOCK.unlock();
		}
		// Any recorded error switches the state to the null-or-empty code and leaves messageSpec
		// out, even though rows were built.
		if (!StringUtil.isEmptyOrSpace(tErrorString)) {
			tStateCode = getStateCode(ValidateStateEnum.JSON_CANNOT_HAS_NULL_OR_EMPTY.getCode());
			tDescription = tStateCode.getDescription();
		}else {
			tResponseNode.set("messageSpec", tResponseArrayNode);
		}
		//创建返回用的rootNode
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);
		return converJsonNodeToMap(tResponseJsonNode);
	}

	private void resetId(){
		tId = 1L;
	}

	/**
	 * Emits one non-array string row with column type E and no parent for each top-level execution
	 * key; values are not inspected, so nested content under these keys adds no rows.
	 */
	private void analyzeJsonNode(ArrayNode pResponseArrayNode, JsonNode pParamJsonNode){
		List<String> tDataNameList = this.getJsonNodeKey(pParamJsonNode);
		for (String tDataName: tDataNameList) {

			ObjectNode tResponseObjectNode = mapper.createObjectNode();
			tResponseObjectNode.put("columnType", "E");
			tResponseObjectNode.put("id", tId);
			tResponseObjectNode.put("dataName", tDataName);
			tResponseObjectNode.put("dataType", "string");
			tResponseObjectNode.put("isArray","N");
			tResponseObjectNode.put("isRequired","N");
			tResponseObjectNode.put("canSort","N");
			tResponseObjectNode.put("isBusinessKey","N");
			tResponseObjectNode.put("isDatakey","N");
			tResponseObjectNode.put("canFilter","N");

			pResponseArrayNode.add(tResponseObjectNode);
			Long tId = this.tId;
			this.tId += 1;
		}

	}

	/**
	 * Value nodes become leaf rows, while objects and arrays of objects become container rows
	 * whose children are walked right after them, so child rows follow their parent row.
	 * pFatherColumn is the enclosing row's column type (null at top level), and pFatherId is the
	 * id children point to.
	 */
	private void analyzeJsonNode(ArrayNode pResponseArrayNode, JsonNode pParamJsonNode, Long pFatherId, String pFatherColumn, StringBuilder tErrorString){

		List<String> tDataNameList = this.getJsonNodeKey(pParamJsonNode);
		Long tFatherId = pFatherId;

		boolean tHasChildrens = false;
		String tColumnType = "P";
		String tIsArray = null;
		String tDataType = null;

		// Fields under a parent typed M, D, SD or 4D to 9D get that type with F appended; at top
		// level, or under any other parent type, the column type stays P.
		if(pFatherColumn != null){
			switch (pFatherColumn){
				case "M":
					tColumnType = "MF";
					break;
				case "D":
					tColumnType = "DF";
					break;
				case "SD":
					tColumnType = "SDF";
					break;
				case "4D":
					tColumnType = "4DF";
					break;
				case "5D":
					tColumnType = "5DF";
					break;
				case "6D":
					tColumnType = "6DF";
					break;
				case "7D":
					tColumnType = "7DF";
					break;
				case "8D":
					tColumnType = "8DF";
					break;
				case "9D":
					tColumnType = "9DF";
					break;
			}
		}
		// Container rows on this level take the entry after tColumnType in COLUMN_TYPE_ARRAY_OLD,
		// which then becomes pFatherColumn for their children.
		int tColumnIndex = Arrays.asList(ApimgmtConstant.COLUMN_TYPE_ARRAY_OLD).indexOf(tColumnType);
		String tNextColumn = ApimgmtConstant.COLUMN_TYPE_ARRAY_OLD[tColumnIndex + 1];

		for (String tDataName : tDataNameList) {
			ObjectNode tResponseObjectNode = mapper.createObjectNode();
			JsonNode tJsonNode = pParamJsonNode.get(tDataName);
			JsonNode tArrayColumnJsonNode = null;

			// A JSON null gives the text null, and so does a string value of null; either case is
			// flagged, and the key gets no row and no id.
			if (tJsonNode.asText().equals("null")){
				tErrorString.append("ERROR");
				continue;
			}

			if(tJsonNode.isValueNode()){
				tResponseObjectNode.put("columnType", tColumnType);
				tIsArray = "N";
				tHasChildrens = false;
				tDataType = jsonNodeType(tJsonNode);
			}else if(tJsonNode.isArray()){
				ArrayNode tArrayNode = (ArrayNode) tJsonNode;
				// Only the first element describes the array, and an empty array yields null here
				// and is flagged. For example, [3, 4] becomes a numeric array leaf, and [{...}]
				// becomes a container whose children come from that first object.
				tArrayColumnJsonNode = tArrayNode.get(0);
				if(tArrayColumnJsonNode == null){
					tErrorString.append("ERROR");
					continue;
				}
				if(tArrayColumnJsonNode.isValueNode()){
					tResponseObjectNode.put("columnType", tColumnType);
					tIsArray = "Y";
					tHasChildrens = false;
					// The type is taken from the array's first element.
					tDataType = jsonNodeType(tArrayColumnJsonNode);
				}else if(tArrayColumnJsonNode.isObject()) {
					tResponseObjectNode.put("columnType", tNextColumn);
					tIsArray = "Y";
					tHasChildrens = true;
					tDataType = jsonNodeType(tJsonNode);
				}else {
					tErrorString.append("ERROR");
					continue;
				}
			}else if(tJsonNode.isObject()){
				tResponseObjectNode.put("columnType", tNextColumn);
				tArrayColumnJsonNode = tJsonNode;
				tIsArray = "N";
				tHasChildrens = true;
				tDataType = jsonNodeType(tJsonNode);
			}
			String tColumn = tResponseObjectNode.get("columnType").asText();
			if(!Arrays.asList(ApimgmtConstant.DATANAME_FATHER_UNREQUIRED_OLD).contains(tColumn)){
				tResponseObjectNode.put("parent", tFatherId);
			}
			// For column types in ALLOW_ARRAY_COLUMN_TYPE_OLD, the id this row is about to take
			// becomes the parent id passed to the recursive call for its children.
			if(Arrays.asList(ApimgmtConstant.ALLOW_ARRAY_COLUMN_TYPE_OLD).contains(tColumn)){
				pFatherId = this.tId;
			}

			tResponseObjectNode.put("id", tId);
			tResponseObjectNode.put("dataName", tDataName);
			tResponseObjectNode.put("dataType", tDataType);
			tResponseObjectNode.put("isArray", tIsArray);
			tResponseObjectNode.put("isRequired","N");
			tResponseObjectNode.put("canSort","N");
			tResponseObjectNode.put("isBusinessKey","N");
			tResponseObjectNode.put("isDatakey","N");
			tResponseObjectNode.put("canFilter","N");

			pResponseArrayNode.add(tResponseObjectNode);
			Long tId = this.tId;
			this.tId += 1;

			// Recursion runs after the row is added and tId advanced, so child ids continue the
			// same sequence: an object with id 3 and two fields gives the fields ids 4 and 5.
			if(tHasChildrens){
				this.analyzeJsonNode(pResponseArrayNode, tArrayColumnJsonNode, pFatherId, tNextColumn, tErrorString);
			}
		}
	}

	/**
	 * Booleans map to boolean, any JSON number to numeric, and everything else, including text,
	 * objects and arrays, to string.
	 */
	private String jsonNodeType(JsonNode pJsonNode){
		String tDataType;

		if(pJsonNode.isBoolean()){
			tDataType = "boolean";
		}else if(pJsonNode.isInt()){
			tDataType = "numeric";
		}else if(pJsonNode.isNumber()){
			tDataType = "numeric";
		}else {
			tDataType = "string";
		}
		return tDataType;
	}

	/**
	 * Keys are collected in the node's iteration order; a non-object node has no fields and yields
	 * an empty list, so it produces no rows.
	 */
	private List<String> getJsonNodeKey(JsonNode pParamJsonNode){
		Iterator<Map.Entry<String, JsonNode>> nodes = pParamJsonNode.fields();
		List<String> tDataNameList = new ArrayList<String>();

		while(nodes.hasNext()) {
			Map.Entry<String, JsonNode> entry = nodes.next();
			tDataNameList.add(entry.getKey());
		}
		return tDataNameList;
	}
}
