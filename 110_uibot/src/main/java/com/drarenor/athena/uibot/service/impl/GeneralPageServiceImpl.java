/*
 * Builds DynamicForm pages from a page definition, or from a query action plus submit actions. It
 * runs the data query through DataQueryService, or uses an empty result set, then hands the
 * results to one of three page builders chosen from the execute context. When an open-window
 * definition carries a layout, the designer builder is used instead. Open-window requests first
 * normalise their parameters: the parameter map is nulled when no data source has action
 * parameters, and ACTIVE_PARENT_ROW action parameters are resolved to constants from a flattened
 * copy of that map. Open-window results are then merged so that suggested rows come first, flagged
 * with recommend. Several steps change the passed PageDefine, QueryDTO, their action parameters
 * and the execute context in place.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.ActionDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.SubmitActionCreateService;
import com.drarenor.athena.uibot.builder.CustomPatternBuilder;
import com.drarenor.athena.uibot.builder.DesignerOpenWindowDslBuilder;
import com.drarenor.athena.uibot.builder.OpenWindowPatternBuilder;
import com.drarenor.athena.uibot.builder.PageBuilderBase;
import com.drarenor.athena.uibot.builder.TagBuilder;
import com.drarenor.athena.uibot.constant.UiBotConstants;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GeneralPageServiceImpl implements GeneralPageService {

	@Autowired
	private ActionDataSourceAnalysisService tmDataSourceService;

	@Autowired
	private SubmitActionCreateService submitActionCreateService;

	@Autowired
	private CustomPatternBuilder customPatternBuilder;

	@Autowired
	private DataQueryService dataQueryService;

	/**
	 * Fallback builder, used when the pattern is not CUSTOM and the context is not an open window.
	 */
	@Autowired
	private TagBuilder pageBuilder;

	@Autowired
	private OpenWindowPatternBuilder openWindowPatternBuilder;

	@Autowired
	private DesignerOpenWindowDslBuilder designerOpenWindowDslBuilder;

	@Override
	public DynamicForm createPage(ExecuteContext executeContext, PageDefine pageDefine) {
		// A null definition gives an empty form. The query uses the context stored on pageDefine,
		// and the executeContext argument is not read.
		if (pageDefine == null) {
			return new DynamicForm();
		}

		QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),
				pageDefine);

		// useHasNext is only ever switched on here, and only when both a main result and paging
		// info exist, so the builder can see that the main query reported more rows.
		if (queryResultSet.getMainQueryResult() != null && pageDefine.getPageInfo() != null) {
			if (queryResultSet.getMainQueryResult().isHasNext()) {
				pageDefine.setUseHasNext(true);
			}
		}
		return this.create(pageDefine, queryResultSet);
	}

	@Override
	public DynamicForm createOpenPage(ExecuteContext executeContext, PageDefine pageDefine) {
		if (pageDefine == null) {
			return new DynamicForm();
		}
		//将pageDefine的空parameter重新转回null
		this.getPageDefineParameter(pageDefine);
		//处理抽屉开窗 activeParentRowTypeParameter 为空的问题
		this.parseActiveParentRowTypeParameter(pageDefine);
		// The query is given pageDefine after the two steps above have changed its parameter map
		// and action parameters, so they must run first.
		QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),
				pageDefine);
		if (queryResultSet.getMainQueryResult() != null && pageDefine.getPageInfo() != null) {
			if (queryResultSet.getMainQueryResult().isHasNext()) {
				pageDefine.setUseHasNext(true);
			}
		}

		// Merging runs before either builder, so both see suggested rows folded into the full
		// list. A non-empty layoutObj sends the page to the designer builder with the caller's
		// executeContext; otherwise create picks a builder from the context on pageDefine.
		merageOpenwindowData(queryResultSet);
		if (CollectionUtils.isNotEmpty(pageDefine.getLayoutObj())) {
			return designerOpenWindowDslBuilder.createPage(executeContext, queryResultSet, pageDefine);
		}
		return this.create(pageDefine, queryResultSet);
	}

	/**
	 * QueryDTO twin of the PageDefine overload below. Both pass the data source list, or an empty
	 * list when no set exists, together with the live parameter map.
	 */
	private void parseActiveParentRowTypeParameter(QueryDTO queryDTO) {
		List<DataSourceDTO> dataSourceList = Optional.ofNullable(queryDTO.getDataSourceSet())
				.map(DataSourceSetDTO::getDataSourceList)
				.orElse(Collections.emptyList());

		transParentParameter(dataSourceList, queryDTO.getParameter());
	}


	private void parseActiveParentRowTypeParameter(PageDefine pageDefine) {
		List<DataSourceDTO> dataSourceList = Optional.ofNullable(pageDefine.getDataSourceSet())
				.map(DataSourceSetDTO::getDataSourceList)
				.orElse(Collections.emptyList());

		transParentParameter(dataSourceList, pageDefine.getParameter());
	}

	/**
	 * Rewrites action parameters in place. Only data sources whose parameterType is
	 * ACTIVE_PARENT_ROW and whose action has parameters are touched, and the flat map is rebuilt
	 * for each such source. Each ACTIVE_PARENT_ROW parameter's value is read as a dotted key: with
	 * parameter {rows:[{id:7}]} the value rows.id becomes the string 7 and the type becomes
	 * ACTIVE_ROW_CONSTANT. A key absent from the flat map yields a null value. After the type
	 * change, a second pass leaves the parameter alone.
	 */
	private void transParentParameter(List<DataSourceDTO> dataSourceList, Map<String, Object> parameter) {
		for (DataSourceDTO dataSourceDTO : dataSourceList) {
			//处理父环境参数
			if ("ACTIVE_PARENT_ROW".equals(dataSourceDTO.getParameterType()) &&
					null != dataSourceDTO.getAction() &&
					!CollectionUtils.isEmpty(dataSourceDTO.getAction().getActionParams())
			) {
				Map<String, Object> parameterMapping = flatParameter(parameter);
				//输出一个扁平的多层级parameter用来支撑解析
				for (ActionParameterMapping actionParameter : dataSourceDTO.getAction().getActionParams()) {
					if ("ACTIVE_PARENT_ROW".equals(actionParameter.getType())) {
						Object paramValue = parameterMapping.get(actionParameter.getValue());
						//重置type为单字符类型,映射 value = paramValue
						actionParameter.setType("ACTIVE_ROW_CONSTANT");
						actionParameter.setValue(null != paramValue ? String.valueOf(paramValue) : null);
					}
				}
			}
		}
	}

	/**
	 * A null or empty map gives an empty result. Each top-level entry starts at depth 1, and later
	 * entries overwrite earlier ones on equal keys.
	 */
	private Map<String, Object> flatParameter(Map<String, Object> parameter) {
		Map<String, Object> parameterMapping = new HashMap<>();
		if (MapUtils.isNotEmpty(parameter)) {
			for (Map.Entry<String, Object> entry : parameter.entrySet()) {
				parameterMapping.putAll(flatParameterHelp(entry.getKey(), entry.getValue(), 1));
			}
		}
		return parameterMapping;
	}

	/**
	 * Always maps key to value, then expands non-null values while recursionDepth is below 3.
	 * Nested map entries get key.childKey at depth plus one, so {a:{b:{c:{d:1}}}} yields a, a.b
	 * and a.b.c but no a.b.c.d. A non-empty list is replaced by its first element at the same
	 * depth: the recursive result re-puts key with that element, overwriting the list, and adds
	 * its children under the same key. Later list elements are ignored.
	 */
	private Map<String, Object> flatParameterHelp(String key, Object value, int recursionDepth) {
		Map<String, Object> parameterMapping = new HashMap<>();
		parameterMapping.put(key, value);
		//限制递归3层,避免循环指向无法退出
		if (null != value && recursionDepth < 3) {
			if (value instanceof List) {
				if (CollectionUtils.isNotEmpty((List) value)) {
					Object firstElement = ((List<?>) value).get(0);
					parameterMapping.putAll(flatParameterHelp(key, firstElement, recursionDepth));
				}
			} else if (value instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) value;
				if (MapUtils.isNotEmpty(map)) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						// The depth is copied before incrementing so that each sibling entry
						// recurses one level deeper than its parent, not one deeper than the
						// previous sibling.
						int tmpRecursionDepth = recursionDepth;
						parameterMapping.putAll(flatParameterHelp(key + "." + entry.getKey(), entry.getValue(), ++tmpRecursionDepth));
					}
				}
			}
			return parameterMapping;
		}
		return parameterMapping;
	}


	/**
	 * Nulls the parameter map when a data source list exists but no data source has an action with
	 * parameters, including when the list is empty. A missing set or list leaves the map as it is.
	 * The object is changed in place and returned.
	 */
	private QueryDTO getPageDefineParameter(QueryDTO queryDTO) {
		if (queryDTO.getDataSourceSet() != null && queryDTO.getDataSourceSet().getDataSourceList() != null) {
			boolean isCheckEmpty = true;
			for (DataSourceDTO dataSourceDTO : queryDTO.getDataSourceSet().getDataSourceList()) {
				if (dataSourceDTO.getAction() != null &&
						CollectionUtils.isNotEmpty(dataSourceDTO.getAction().getActionParams())) {
					isCheckEmpty = false;
				}
			}

			if (isCheckEmpty) {
				queryDTO.setParameter(null);
			}
		}
		return queryDTO;
	}

	/**
	 * PageDefine twin of the QueryDTO overload above, following the same rule.
	 */
	private PageDefine getPageDefineParameter(PageDefine pageDefine) {
		if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getDataSourceList() != null) {
			boolean isCheckEmpty = true;
			for (DataSourceDTO dataSourceDTO : pageDefine.getDataSourceSet().getDataSourceList()) {
				if (dataSourceDTO.getAction() != null &&
						CollectionUtils.isNotEmpty(dataSourceDTO.getAction().getActionParams())) {
					isCheckEmpty = false;
				}
			}

			if (isCheckEmpty) {
				pageDefine.setParameter(null);
			}
		}
		return pageDefine;
	}

	@Override
	public DynamicForm createEmptyPage(ExecuteContext executeContext, PageDefine pageDefine) {
		// Builds a page without querying. The result set holds no rows, and its main result takes
		// the main data source name only when a data source set exists.
		if (pageDefine == null) {
			return new DynamicForm();
		}
		QueryResultSet queryResultSet = QueryResultSet.empty();
		if (pageDefine.getDataSourceSet() != null) {
			queryResultSet.getMainQueryResult().setDataSourceName(pageDefine.getDataSourceSet().getMainDatasource());
		}
		return this.create(pageDefine, queryResultSet);
	}

	@Override
	public DynamicForm createPage(ExecuteContext executeContext, String actionId, Map parameter, String submitActionId) {
		TmQueryAction tmQueryAction = new TmQueryAction();
		tmQueryAction.setActionId(actionId);
		// ESP 动作: actionId 为 esp_<服务名>
		if (StringUtils.startsWith(actionId, "esp_")) {
			tmQueryAction.setType(UiBotConstants.ACTION_CATEGORY_ESP);
			tmQueryAction.setServiceName(actionId.substring(4));
		}
		TmAction submitAction = new TmAction();
		submitAction.setActionId(submitActionId);
		List<TmAction> tmActions = new ArrayList<>();
		tmActions.add(submitAction);
		return this.createPage(executeContext, tmQueryAction, parameter, tmActions);
	}

	@Override
	public DynamicForm createEmptyPage(ExecuteContext executeContext, String actionId, Map parameter, String submitActionId) {
		// Unlike the string createPage, ids starting with esp_ are not mapped to an ESP action
		// here.
		TmQueryAction tmQueryAction = new TmQueryAction();
		tmQueryAction.setActionId(actionId);
		TmAction submitAction = new TmAction();
		submitAction.setActionId(submitActionId);
		List<TmAction> tmActions = new ArrayList<>();
		tmActions.add(submitAction);
		return this.createEmptyPage(executeContext, tmQueryAction, parameter, tmActions);
	}

	@Override
	public DynamicForm createPage(ExecuteContext executeContext, TmQueryAction tmQueryAction, Map parameter, List<TmAction> submitActions) {

		// The data source is analysed from the query action and parameter map, with an empty
		// string as the second argument, and becomes the only data source of the set.
		DataSourceDTO dataSourceBase = tmDataSourceService.analysis(executeContext, "", tmQueryAction, parameter);
		PageDefine pageDefine = new PageDefine();
		pageDefine.setDataSourceSet(DataSourceSetDTO.create(dataSourceBase));
		// The page stores the result of executeContext.clone(), and getBuilder later writes its
		// pattern onto that stored object.
		pageDefine.setExecuteContext(executeContext.clone());
		// Submit actions are converted one by one in list order, using the caller's tenant and
		// business unit. A null or empty list leaves submitActions unset.
		if (CollectionUtils.isNotEmpty(submitActions)) {
			pageDefine.setSubmitActions(new ArrayList<>(submitActions.size()));
			for (TmAction tmAction : submitActions) {
				SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmAction, executeContext.getTenantId(),
						executeContext.getBusinessUnit(), executeContext);
				pageDefine.getSubmitActions().add(submitAction);
			}
		}

		// Unlike createPage(ExecuteContext, PageDefine), useHasNext is not set from the query
		// result here.
		QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),
				pageDefine);


		return this.create(pageDefine, queryResultSet);
	}

	@Override
	public DynamicForm createEmptyPage(ExecuteContext executeContext, TmQueryAction tmQueryAction, Map parameter, List<TmAction> submitActions) {
		// Uses analysisHasParas instead of analysis and builds the same PageDefine as the query
		// variant, but renders it through createEmptyPage, so no data query runs.
		DataSourceDTO dataSourceBase = tmDataSourceService.analysisHasParas(executeContext, "", tmQueryAction, parameter);
		PageDefine pageDefine = new PageDefine();
		pageDefine.setDataSourceSet(DataSourceSetDTO.create(dataSourceBase));
		pageDefine.setExecuteContext(executeContext.clone());
		if (CollectionUtils.isNotEmpty(submitActions)) {
			pageDefine.setSubmitActions(new ArrayList<>(submitActions.size()));
			for (TmAction tmAction : submitActions) {
				SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmAction, executeContext.getTenantId(),
						executeContext.getBusinessUnit(), executeContext);
				pageDefine.getSubmitActions().add(submitAction);
			}
		}
		return this.createEmptyPage(executeContext, pageDefine);
	}

	/**
	 * Builder choice and page creation both use the context stored on pageDefine, so the builder
	 * sees any pattern that getBuilder changed.
	 */
	private DynamicForm create(PageDefine pageDefine, QueryResultSet queryResultSet) {
		PageBuilderBase pageBuilderBase = getBuilder(pageDefine.getExecuteContext());
		DynamicForm dynamicForm = pageBuilderBase.createPage(pageDefine.getExecuteContext(), queryResultSet, pageDefine);
		return dynamicForm;
	}

	private PageBuilderBase getBuilder(ExecuteContext executeContext) {
		// An open-window context that is not CUSTOM is forced to pattern DIALOG, which changes the
		// context for every later reader. The order that follows gives CUSTOM precedence over open
		// window, and open window over the tag builder, so an open-window CUSTOM context gets the
		// custom builder.
		if (executeContext.getOpenWindow() != null && executeContext.getOpenWindow()) {
			//新模板兼容性 - 开窗+CUSTOM,开窗会被吃掉
			if (!"CUSTOM".equals(executeContext.getPattern())) {
				executeContext.setPattern("DIALOG");
			}
		}
		//优先级 1:自定义模版 2:开窗(菜单/快捷) 3:正常模版
		if ("CUSTOM".equals(executeContext.getPattern())) {
			return customPatternBuilder;
		} else if (executeContext.getOpenWindow() != null && executeContext.getOpenWindow()) {
			return openWindowPatternBuilder;
		}
		return pageBuilder;
	}

	@Override
	public DynamicForm createPageInfoData(ExecuteContext executeContext, QueryDTO queryDTO) {
		// Returns only data and paging fields for a QueryDTO; null input gives an empty form. The
		// parameter map and action parameters are normalised as in createOpenPage before the
		// query.
		DynamicForm page = new DynamicForm();
		if (queryDTO == null) {
			return page;
		}
		//将pageDefine的空parameter重新转回null
		this.getPageDefineParameter(queryDTO);
		//处理抽屉开窗 activeParentRowTypeParameter 为空的问题
		this.parseActiveParentRowTypeParameter(queryDTO);
		QueryResultSet queryResultSet =
				dataQueryService.query(executeContext, queryDTO.getDataSourceSet(),
						queryDTO.getParameter(), queryDTO.getPageInfo(), queryDTO.getSortInfo(), queryDTO.getSearchInfo());
		merageOpenwindowData(queryResultSet);
		// Fields are filled only when a main result exists; otherwise the form stays empty.
		if (queryResultSet != null && queryResultSet.getMainQueryResult() != null) {
			page.setPageData(queryResultSet.getPageData());
			page.setPageDataIndex(queryResultSet.getPageDataIndex());
			page.setPageDataKeys(queryResultSet.getPageDataKeys());
			// pageCountSize is the number of rows in this page's main result, not the total.
			page.setPageCountSize(queryResultSet.getMainQueryResult().size());
			PageInfo pageInfo = queryDTO.getPageInfo();
			if (pageInfo != null) {
				pageInfo.setHasNext(queryResultSet.getMainQueryResult().isHasNext());
				// The total is reduced to its intValue, and the round and floor that follow leave
				// that integer unchanged. A null total is reported as 0. The caller's PageInfo
				// object is updated and placed on the form.
				if (queryResultSet.getMainQueryResult().getTotalResults() != null) {
					double totalResults = Math.round(queryResultSet.getMainQueryResult().getTotalResults().intValue());
					pageInfo.setTotalResults((int) Math.floor(totalResults));
				} else {
					pageInfo.setTotalResults(0);
				}
				page.setPageInfo(pageInfo);
			}
		}
		return page;
	}

	/**
	 * Runs only for a set that contains suggestActionName. With more than one data source group,
	 * suggestion rows are flagged recommend true and full-list rows false. Suggestion rows are put
	 * in front of the allActionName rows whatever order the groups are met in, and the suggestion
	 * result is removed from the set.
	 */
	private void merageOpenwindowData(QueryResultSet queryResultSet) {
		// 优先最近使用
		if (queryResultSet != null && queryResultSet.contains("suggestActionName")) {
			Map<String, List<QueryResult>> group = queryResultSet.getQueryResults().stream()
					.collect(Collectors.groupingBy(QueryResult::getDataSourceName));
			//主表数据
			QueryResult mainResult = new QueryResult();
			//最近结果
			QueryResult queryResult = new QueryResult();
			// queryResult holds whichever of the two results was met first. A non-null data list
			// on it is taken to mean the other one was already handled.
			if (group.size() > 1) {
				for (Map.Entry<String, List<QueryResult>> groupItem : group.entrySet()) {
					List<QueryResult> resultList = groupItem.getValue();
					if (resultList.size() > 0) {
						for (int i = 0; i < resultList.size(); i++) {
							QueryResult tmpResult = resultList.get(i);
							// When suggestion rows were seen first, they are inserted at the
							// front, and the allActionName result is moved to the end of the set's
							// result list.
							if ("allActionName".equals(tmpResult.getDataSourceName())) {
								tmpResult.getData().stream().forEach(item -> item.put("recommend", false));
								mainResult = tmpResult;
								if (queryResult.getData() != null) {
									mainResult.getData().remove(tmpResult.getData());
									mainResult.getData().addAll(0, queryResult.getData());
									queryResultSet.getQueryResults().remove(tmpResult);
									queryResult = mainResult;
									queryResultSet.getQueryResults().add(mainResult);
								} else {
									queryResult = tmpResult;
								}
							} else if ("suggestActionName".equals(tmpResult.getDataSourceName())) {
								tmpResult.getData().stream().forEach(item -> item.put("recommend", true));
								if (queryResult.getData() != null) {
									queryResultSet.getQueryResults().remove(tmpResult);
									queryResult.getData().addAll(0, tmpResult.getData());
									queryResult.getDataKeyIndex().putAll(tmpResult.getDataKeyIndex());
								} else {
									queryResult = tmpResult;
									queryResultSet.getQueryResults().remove(tmpResult);
								}
							}
						}
					}
				}

				// Re-sorting needs rows and a __DATA_KEY on the first row. Recommended rows, all
				// at the front after the merge, are kept in order. Later rows are kept only if
				// they carry a __DATA_KEY not used by a recommended row, and rows with neither are
				// dropped. Example: suggestion keys [B] and full keys [A, B, C] merge to [B*, A,
				// B, C] and sort to [B*, A, C].
				if (mainResult.getData() != null && mainResult.getData().size() > 0 && mainResult.getData().get(0).get("__DATA_KEY") != null) {
					List<Map<String, Object>> sortedData = new ArrayList<>();
					List<Map<String, Object>> recommendedData = new ArrayList<>();
					List<Map<String, Object>> otherData = new ArrayList<>();

					mainResult.getData().stream().forEach(
							data -> {
								if (data.containsKey("recommend") && (Boolean) data.get("recommend")) {
									recommendedData.add(data);
								} else if (data.containsKey("__DATA_KEY")) {
									Optional<Map<String, Object>> optional = recommendedData.stream().filter(t -> t.containsKey("__DATA_KEY") && t.get("__DATA_KEY").equals(data.get("__DATA_KEY"))).findFirst();
									if (!optional.isPresent()) {
										otherData.add(data);
									}
								}
							}
					);

					sortedData.addAll(recommendedData);
					sortedData.addAll(otherData);

					// 设置排序结果
					mainResult.resetData(sortedData);
					// The sorted full result becomes the set's main result.
					queryResultSet.setMainQueryResult(mainResult);
				}
			}

			//只有最近使用数据时,全部标记为推荐
			if (group.size() == 1 && "suggestActionName".equals(queryResultSet.getMainQueryResult().getDataSourceName())) {
				// With a single group whose main result is the suggestion source, every row in the
				// main result and in the first listed result is flagged recommend true.
				queryResultSet.getMainQueryResult().getData().stream().forEach(item -> item.put("recommend", true));
				if (queryResultSet.getQueryResults() != null && queryResultSet.getQueryResults().size() > 0) {
					queryResultSet.getQueryResults().get(0).getData().stream().forEach(item -> item.put("recommend", true));
				}
			}
		}
	}

}
