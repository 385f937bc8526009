/*
 * Runs one action node's configured SQL query through a remote data-service endpoint and returns
 * every row as one JSON array. actionExecute first picks the product line and its permission row.
 * It then fills the query's placeholders from request values or defaults, and adds a permission
 * filter built by processFilter unless the caller is a superadmin. Finally it fetches page after
 * page in the dialect chosen by getDbType until the reported total is collected. Failures are
 * recorded on the shared ExecuteContext and rethrown.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.aop.ActionMock;
import com.drarenor.athena.executionengine.core.aop.Debug;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.ErrorLog;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.drarenor.athena.executionengine.util.HttpClientUtils;
import com.drarenor.athena.executionengine.util.JsonResolverUtils;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.drarenor.athena.executionengine.util.ReplaceUtils;
import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("SqlAction")
public class SqlAction extends ActionBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlAction.class);

	/**
	 * Role that skips permission filtering entirely; isSuperUser matches it exactly.
	 */
	private static final String SUPER_USER = "superadmin";

	/**
	 * Placeholder in selectSql/totalSql for the permission WHERE fragment, filled from the
	 * paramMap key "param".
	 */
	private static final String PLACE_HOLDER = "$(param)";

	private static final String SQLSERVER = "sqlServer";

	private static final String ORACLE = "oracle";

	private static final String MYSQL = "mySql";

	/**
	 * Appended per page; $(offset) and $(pageSize) are filled by the gen*PageSql methods with a
	 * fixed page size of 10000.
	 */
	private static final String MYSQL_PAGE = " LIMIT $(offset),$(pageSize)";

	private static final String SQLSERVER_PAGE = " OFFSET $(offset) ROWS FETCH NEXT $(pageSize) ROWS ONLY";

	/**
	 * Oracle wraps the whole query rather than appending: %s receives the select, and both ROWNUM
	 * bounds are inclusive, so page 2 yields rows 10001 through 20000.
	 */
	private static final String ORACLE_PAGE = "SELECT t3.* FROM(SELECT t2.*,ROWNUM rn FROM(%s) t2 WHERE ROWNUM <= $(endNo)) t3 WHERE t3.rn >= $(startNo)";

	@ActionMock
	@Debug
	@Override
	protected Object actionExecute(ExecuteContext context,Map<String, Object> reqMap,ActionParam actionParam) {
		// Declared outside the try so the catch can log the SQL built so far; it stays empty if
		// the failure happens before placeholder replacement.
		String logSql = "";
		try {
			DataDescription dataDescription = context.getInputParam().getDataDescription();
			String productLine;
			// 当productLineRows存在时,按产品线选取对应的数据权限
			if(dataDescription.getProductLineRows() !=null && !dataDescription.getProductLineRows().isEmpty()){
				// A productLine in the node's meta overrides the default "ERP".
				if(actionParam.getMetaObj().containsKey("productLine")){
					productLine = actionParam.getMetaObj().getString("productLine");
				}else{
					productLine = "ERP";
				}
				// The first productLineRows entry with a matching productLine replaces the
				// permissions on the shared DataDescription, so generatePermissionParam,
				// processSql and getDbType all see it; with no match the existing permissions
				// stay.
				for(int i = 0;i<dataDescription.getProductLineRows().size();i++){
					JSONObject rowJson = dataDescription.getProductLineRows().getJSONObject(i);
					if(productLine.equals(rowJson.getString("productLine"))){
						dataDescription.setPermissions(rowJson.getJSONObject("row"));
						break;
					}
				}
			}else{
				productLine = "ERP";
			}

			JSONObject querySchema = actionParam.getQuerySchema();
			boolean isSuperUser = isSuperUser(context.getInputParam().getRoles());
			Map<String, String> paramMap = generateParam(querySchema,reqMap,actionParam.getActionId());
			if (!isSuperUser) {
				// For non-superadmins the permission tree becomes a WHERE fragment under "param",
				// so ReplaceUtils fills $(param) with it.
				String whereSql = generatePermissionParam(context.getInputParam().getDataDescription());
				if (StringUtils.isNotEmpty(whereSql)) {
					paramMap.put("param", whereSql);
				}
			}
			String selectSql = querySchema.getString("selectSql");
			// Must run before replacement: when no fragment will be supplied, the "and $(param)"
			// condition is removed rather than left unfilled.
			selectSql = processSql(isSuperUser,context.getInputParam().getDataDescription(),selectSql);
			String totalSql = querySchema.getString("totalSql");
			totalSql = processSql(isSuperUser,context.getInputParam().getDataDescription(),totalSql);
			selectSql = ReplaceUtils.replace(paramMap, selectSql);
			totalSql = ReplaceUtils.replace(paramMap, totalSql);
			logSql = selectSql;

			JSONArray list = new JSONArray();
			int pageNo = 0;
			long startTime = System.currentTimeMillis();
			// The dialect is chosen once and used for every page.
			String dbType = getDbType(context.getInputParam().getDataDescription(), productLine);
			boolean isFirst = true;
			// Each pass fetches one 10000-row page; with a total of 25000 the pages add 10000,
			// 10000 and 5000 rows and the loop stops at 25000.
			while (true) {
				String newSelectSql = appendPagination(selectSql,dbType,pageNo);
				// In debug mode only the first page's SQL and the count SQL are recorded, keyed by
				// actionId.
				if(isFirst && context.isDebug()){
					isFirst =false;
					context.getQuerySqlMap().put(actionParam.getActionId(), Arrays.asList(newSelectSql,totalSql));
				}
				// totalSql is re-sent with every page, so each response reports the total.
				JSONObject data = doQuery(newSelectSql, totalSql, context,productLine);
				// A missing or empty level anywhere in data.detail.total/list ends paging quietly,
				// returning the rows gathered so far.
				if(data == null || data.isEmpty()){
					break;
				}
				JSONObject dataNode = data.getJSONObject("data");
				if(dataNode == null || dataNode.isEmpty() || !dataNode.containsKey("detail")){
					break;
				}
				JSONObject detail = dataNode.getJSONObject("detail");
				if(detail == null || detail.isEmpty() || !detail.containsKey("total") || !detail.containsKey("list")){
					break;
				}
				// total arrives as a string; a non-numeric value throws NumberFormatException,
				// handled by the catch like any other failure.
				Integer total = Integer.parseInt(detail.getString("total"));
				if(total == 0){
					break;
				}
				// A result of 150000 rows or more is rejected before any of its rows are kept.
				if(total >= 150000){
					throw new BusinessException(ErrorCodeEnum.ACTION_PULLING_DATA_OVERFLOW);
				}
				JSONArray pageList = detail.getJSONArray("list");
				if(pageList == null || pageList.isEmpty()){
					break;
				}
				list.addAll(pageList);
				if(list.size() >= total){
					break;
				}else {
					pageNo =pageNo + 1;
				}
			}
			long timeTaken = System.currentTimeMillis() - startTime;
			LOGGER.info(String.format("actionId：%s，查询耗时:%sms，查询笔数:%s,查询sql:%s",actionParam.getActionId(),timeTaken,list.size(),selectSql));
			LogUtils.buildAgileLog("executeSqlAction", LogUtils.SUCCESS
					, "actionId:"+actionParam.getActionId()+",action入参:" + JSONObject.toJSONString(reqMap)+ "，查询sql:" + selectSql
					, "数据笔数：" + list.size(), "");
			context.setExecuteStatus(true);
			return list;
		} catch (Exception e) {
			// BusinessException keeps its own code; any other exception gets the fixed generic
			// code.
			context.setExecuteStatus(false);
			ErrorLog errorLog = new ErrorLog();
			if(e instanceof BusinessException){
				BusinessException be = (BusinessException) e;
				errorLog.setErrorCode(be.getErrorCode());
				errorLog.setErrorMessage(be.getMessage());
			}else{
				errorLog.setErrorCode("U.EE.500.0014");
				errorLog.setErrorMessage(e.getMessage());
			}
			errorLog.setErrorLocation("sql执行节点，actionId:"+actionParam.getActionId());				errorLog.setErrorDescription(e.getMessage());
			errorLog.setErrorTimestamp(DateUtils.getCurrentDateTime());
			errorLog.setPossibleCausesAndGuidance(
					"请检查sql语法是否正确,节点id:"+ actionParam.getActionId());
			// Only the first error is kept on the context, so an earlier node's error log is not
			// overwritten.
			if(context.getErrorLog() == null){
				context.setErrorLog(errorLog);
			}
			LOGGER.error(String.format("agiledata_%s_sqlAction获取数据异常:%s"
					,"executionengine", e.getMessage()));
			LogUtils.buildAgileLog("executeSqlAction", "U.EE.500.0014"
					, "actionId:"+actionParam.getActionId()+",action入参:" + JSONObject.toJSONString(reqMap)+ "，查询sql:" + logSql
					, "SQL执行失败，失败原因：【"+e.getMessage() + "】", "\"1.打开数据库管理工具（如MySQLWorkbench、SQLServerManagementStudio等）把报错的SQL语句粘贴到查询窗口。\n" +
							"2.运行SQL语句，根据数据库返回的错误信息修改语法错误，并检查SQL中表名、字段名、关键字和函数使用是否正确。\n" +
							"3.若仍报错，将SQL语句和错误信息提供给系统管理员。\"");
			throw e;
		}
	}

	/**
	 * Oracle takes a 1-based page number while the others take a row offset; for pageNo 2, MySQL
	 * and SQL Server get offset 20000 and Oracle gets page 3. Any dbType besides oracle or mySql
	 * uses SQL Server syntax.
	 */
	private String appendPagination(String selectSql, String dbType, int pageNo) {
		switch (dbType){
			case ORACLE:
				return genOraclePageSql(selectSql,pageNo+1);
			case MYSQL:
				return genMysqlPageSql(selectSql,10000*pageNo);
			default:
				return genSqlServerPageSql(selectSql,10000*pageNo);
		}
	}

	/**
	 * Returns sql unchanged when it is empty or has no placeholder, or when a non-superadmin has
	 * permissions (the same check generatePermissionParam makes, so a fragment will fill it).
	 * Otherwise it removes each whitespace + lowercase "and" + whitespace + $(param) run.
	 */
	private String processSql(boolean isSuperUser,DataDescription dataDescription,String sql) {
		if (StringUtils.isEmpty(sql)) {
			return sql;
		}
		if (sql.indexOf(PLACE_HOLDER) == -1) {
			return sql;
		}
		if (!isSuperUser && !CollectionUtils.isEmpty(dataDescription.getPermissions())) {
			return sql;
		}
		return sql.replaceAll("(\\s+and\\s+\\$\\(param\\))", "");
	}

	/**
	 * 判断是否是超级管理员
	 */
	private boolean isSuperUser(List<String> roles) {
		// A null or empty role list counts as not superadmin.
		if (CollectionUtils.isEmpty(roles)) {
			return false;
		}
		if (roles.contains(SUPER_USER)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据图谱的数据权限设定生成参数
	 */
	private String generatePermissionParam(DataDescription dataDescription) {
		JSONObject permissions = dataDescription.getPermissions();
		if (CollectionUtils.isEmpty(permissions)) {
			// No "param" entry is added, so processSql's stripping covers this case.
			return null;
		}
		return processFilter(permissions);
	}

	/**
	 * Renders a permission tree recursively. A leaf {filterField:"dept", filterType:"eq",
	 * filterValue:"A"} gives dept = 'A'; a node whose filterType is "and" or "or" joins its
	 * filterValue children inside parentheses, e.g. (dept = 'A' or dept = 'B').
	 */
	private String processFilter(JSONObject filter) {
		StringBuilder whereBuilder = new StringBuilder();
		String logic = filter.getString("filterType");
		if (!"and".equalsIgnoreCase(logic) && !"or".equalsIgnoreCase(logic)) {
			String filterField = filter.getString("filterField");
			String operator = getSqlOpt(filter.getString("filterType"));
			String filterValue = filter.getString("filterValue");
			// rl/ll add the wildcard on the right or left: rl with "abc" gives like 'abc%' and nll
			// gives not like '%abc'; plain like wraps both sides.
			switch (operator) {
				case "like":
					filterValue = "%" + filterValue + "%";
					break;
				case "rl":
					operator = "like";
					filterValue = filterValue + "%";
					break;
				case "nrl":
					operator = "not like";
					filterValue = filterValue + "%";
					break;
				case "ll":
					operator = "like";
					filterValue = "%" + filterValue;
					break;
				case "nll":
					operator = "not like";
					filterValue = "%" + filterValue;
					break;
				case "in":
				case "not in":
					// Comma-separated values become a quoted list, ignoring spaces around commas:
					// "A, B" gives ('A','B'), appended unquoted below.
					filterValue = "('" + String.join("','", filterValue.split("\\s*,\\s*")) + "')";
					break;
			}
			// The null checks ignore filterValue entirely.
			if ("null".equalsIgnoreCase(operator)) {
				whereBuilder.append(filterField).append(" is null");
			} else if ("not null".equalsIgnoreCase(operator)) {
				whereBuilder.append(filterField).append(" is not null");
			} else if ("in".equals(operator) || "not in".equals(operator)) {
				whereBuilder.append(filterField).append(" ").append(operator).append(" ").append(filterValue);
			} else {
				// All remaining operators wrap the value in single quotes.
				whereBuilder.append(filterField).append(" ")
						.append(operator)
						.append(" '")
						.append(filterValue)
						.append("'");
			}
		} else {
			whereBuilder.append("(");
			JSONArray children = filter.getJSONArray("filterValue");
			for (int i = 0; i < children.size(); i++) {
				JSONObject child = children.getJSONObject(i);
				whereBuilder.append(processFilter(child));
				if (i < children.size() - 1) {
					// The connective is written exactly as given in filterType, keeping its case.
					whereBuilder.append(" ").append(logic).append(" ");
				}
			}
			whereBuilder.append(")");
		}
		return whereBuilder.toString();
	}

	/**
	 * Unrecognized types are returned as-is; this is how rl, nrl, ll, nll, null and "not null"
	 * reach processFilter's checks.
	 */
	private String getSqlOpt(String filterType) {
		switch (filterType) {
			case "eq":
				return "=";
			case "ne":
				return "!=";
			case "like":
				return "like";
			case "gt":
				return ">";
			case "gte":
				return ">=";
			case "lt":
				return "<";
			case "lte":
				return "<=";
			case "in":
				return "in";
			case "nin":
				return "not in";
		}
		return filterType;
	}

	/**
	 * Posts both SQL strings and the product line, with the context's token and routerKey headers,
	 * and returns the parsed response; the caller walks its data.detail object.
	 */
	private JSONObject doQuery(String selectSql, String totalSql, ExecuteContext context,String productLine) {
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("token", context.getToken());
		headerMap.put("Content-Type", "application/json;charset=UTF-8");
		headerMap.put("routerKey", context.getRouterKey());
		headerMap.put("Accept", "application/json;charset=UTF-8");
		Map<String, Object> param = new HashMap<>();
		param.put("totalSQL", totalSql);
		param.put("selectSQL", selectSql);
		param.put("productLine", productLine);
		String jsonParam = JsonResolverUtils.toJsonString(param);
		String httpRespContent = HttpClientUtils.doPost(DatasourceUrl.dcpUrl+"/api/ddl/execute/and/return", headerMap, jsonParam);
		return JSONObject.parseObject(httpRespContent);
	}

	/**
	 * With no productLineInfo the dialect is SQL Server. A non-null productLine must match an
	 * entry, else SQL Server; a null one takes the first entry. dbType is compared
	 * case-sensitively with "oracle" and "mySql".
	 */
	private String getDbType(DataDescription dataDescription,String productLine) {
		JSONArray productLineInfo = dataDescription.getProductLineInfo();
		if (CollectionUtils.isEmpty(productLineInfo)) {
			return SQLSERVER;
		}
		/*
		获取dbType时，
		如果productLine存在，通过在productInfo中找传入的productLine的dbType，如果productLine中没有对应的dbType信息，就返回sqlserver，
		如果productLine不存在默认取productInfo的第一个dbType
		*/
		JSONObject dbObject = null;
		if (productLine != null){
			for(int i =0; i < productLineInfo.size();i++){
				JSONObject productLineObj = productLineInfo.getJSONObject(i);
				if(productLine.equals(productLineObj.getString("productLine"))) {
					dbObject = productLineObj;
					break;
				}
			}
			if(dbObject == null){
				return SQLSERVER;
			}
		}else{
			dbObject = productLineInfo.getJSONObject(0);
		}
		switch (dbObject.getString("dbType")) {
			case ORACLE:
				return ORACLE;
			case MYSQL:
				return MYSQL;
			default:
				return SQLSERVER;
		}
	}

	/**
	 * offset is a row count, 10000 per page, produced by appendPagination.
	 */
	private String genSqlServerPageSql(String selectSql,int offset) {
		Map<String, Object> replaceParam = new HashMap<>(2);
		replaceParam.put("offset",offset);
		replaceParam.put("pageSize",10000);
		String sql = selectSql + SQLSERVER_PAGE;
		return ReplaceUtils.replace(replaceParam, sql);
	}

	private String genMysqlPageSql(String selectSql,int offset) {
		Map<String, Object> replaceParam = new HashMap<>(2);
		replaceParam.put("offset",offset);
		replaceParam.put("pageSize",10000);
		String sql = selectSql + MYSQL_PAGE;
		return ReplaceUtils.replace(replaceParam, sql);
	}

	/**
	 * pageNo is 1-based: page 1 gives startNo 1 and endNo 10000.
	 */
	private String genOraclePageSql(String selectSql,int pageNo) {
		Map<String, Object> replaceParam = new HashMap<>(2);
		replaceParam.put("startNo",(pageNo-1)*10000+1);
		replaceParam.put("endNo",pageNo*10000);
		String sql = String.format(ORACLE_PAGE, selectSql);
		return ReplaceUtils.replace(replaceParam, sql);
	}

	/**
	 * Each schema param yields a value under data_name. It is read from the request key named by
	 * "source" when present, otherwise from data_name itself; empty values fall back to
	 * getDefaultSetting and may be null.
	 */
	private Map<String, String> generateParam(JSONObject querySchema, Map<String, Object> reqData,String actionId) {
		JSONArray params = querySchema.getJSONArray("params");
		Map<String, String> paramMap = new HashMap<>();
		params.forEach((param)->{
			JSONObject paramJsonObject = (JSONObject) param;
			if (paramJsonObject.containsKey("source")) {
				String inputParamKey = paramJsonObject.getString("source");
				String dataName = paramJsonObject.getString("data_name");
				String interval = paramJsonObject.getString("interval");
				// Request values are cast to String, so a non-string value throws
				// ClassCastException.
				String inputValue = (String) reqData.get(inputParamKey);
				// Range values hold two ends split on the first '#': "2024-01#2024-06" gives
				// "2024-01" for between-left and "2024-06" for between-right. Any other interval
				// keeps the whole string and is only logged.
				if(StringUtils.isNotEmpty(inputValue) && inputValue.contains("#")){
					int splitPos = inputValue.indexOf('#');
					if("between-left".equals(interval)){
						inputValue = inputValue.substring(0,splitPos);
					}else if("between-right".equals(interval)){
						inputValue = inputValue.substring(splitPos+1);
					}else{
						LOGGER.info("BMDAction:{}替换查询参数source:{}时遇到未识别的interval:{}",actionId,inputParamKey,interval);
					}
				}
				if(StringUtils.isEmpty(inputValue)){
					inputValue = getDefaultSetting(paramJsonObject);
				}
				paramMap.put(dataName,inputValue);
				return;
			} else {
				String dataName = paramJsonObject.getString("data_name");
				String inputValue = (String) reqData.get(dataName);
				if(StringUtils.isEmpty(inputValue)){
					inputValue = getDefaultSetting(paramJsonObject);
				}
				paramMap.put(dataName,inputValue);
			}
		});
		return paramMap;
	}

	/**
	 * Without paramDefault the result is null. Date methods delegate to DateUtils, "custom" uses
	 * paramDefault.value, and an unrecognized method is logged and yields null.
	 */
	private String getDefaultSetting(JSONObject paramJsonObject) {
		String val = null;
		if(!paramJsonObject.containsKey("paramDefault")){
			LOGGER.warn("图谱中的条件参数并未获得且未设定default默认值");
			return null;
		}
		JSONObject paramDefault = paramJsonObject.getJSONObject("paramDefault");
		String method = paramDefault.getString("method");
		switch (method) {
			case "firstDayOfMonthYearAgo":
				val = DateUtils.firstDayOfMonthYearAgo("");
				break;
			case "firstDateOfLastMonth":
				val = DateUtils.getfirstDayOfLastMonth("");
				break;
			case "lastDateOfLastMonth":
				val = DateUtils.getLastDayOfLastMonth("");
				break;
			case "firstDayOfThisYear":
				val = DateUtils.firstDayOfThisYear();
				break;
			case "lastDayOfThisYear":
				val = DateUtils.lastDayOfThisYear();
				break;
			case "firstDateOfMonth":
				val = DateUtils.firstDayOfThisMonth();
				break;
			case "lastDateOfMonth":
				val = DateUtils.lastDayOfThisMonth();
				break;
			case "custom":
				val = paramDefault.getString("value");
				break;
			default:
				LOGGER.warn("未识别的 method 类型: {}", method);
				break;
		}
		return val;
	}

}
