/*
 * Builds the task-card configuration for the current tenant: which labels, groups and columns each
 * task card offers, with groups arranged under the application that owns the task.
 * applicationGroupAndCard loads the tenant's authorised apps and their activity relations, fetches
 * each task's card config through dataMapService, and reads the labels, groups and columns
 * sections under taskCardField by JSONPath. Group entries go into a per-app CardGroupApplication
 * that taskGroup finds or creates inside the shared GroupAndLabelDto. Tasks marked NON_REAL_TIME
 * are also pivoted by taskCardFieldToCardConfig into one config entry per field code.
 * sysCardGroups supplies system group dimensions, and generateApplicationGroups builds the same
 * app-to-task-to-group tree from a prepared map.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kmservice.cache.old.Cache;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.domain.cardfield.Group;
import com.drarenor.athena.knowledgegraph.domain.cardfield.TaskCardFields;
import com.drarenor.athena.knowledgegraph.domain.task.CardColumn;
import com.drarenor.athena.knowledgegraph.domain.task.CardFilterConfigDTO;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupApplication;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupGroup;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupTask;
import com.drarenor.athena.knowledgegraph.domain.task.CardLabel;
import com.drarenor.athena.knowledgegraph.domain.task.CardOrderConfigDTO;
import com.drarenor.athena.knowledgegraph.domain.task.LabelVO;
import com.drarenor.athena.knowledgegraph.domain.task.ReturnFieldVO;
import com.drarenor.athena.knowledgegraph.dto.CardConfigDTO;
import com.drarenor.athena.knowledgegraph.dto.GroupAndLabelDto;
import com.drarenor.athena.knowledgegraph.enums.BusinessMessageSourceMethod;
import com.drarenor.athena.knowledgegraph.service.ATMCService;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IAppService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Lang
@Service
@Slf4j
public class TaskFieldService {
	@Autowired
	private ATMCService atmcService;
	@Autowired
	KgInnerService kgInnerService;
	@Autowired
	TenantService tenantService;
	@Autowired
	DataMapService dataMapService;
	@Autowired
	@Qualifier("knowledgegraphSystem")
	MongoTemplate mongoTemplate;
	/**
	 * Injected lazily, so the bean is resolved through a proxy on first use rather than when this
	 * service is created.
	 */
	@Lazy
	@Autowired
	IAppService appService;

	/**
	 * Value of businessMessageSourceMethod in a task's fieldConfig that makes
	 * applicationGroupAndCard also build a flattened CardConfigDTO list for that task.
	 */
	public static final String NON_REAL_TIME = "NON_REAL_TIME";

	/**
	 * Returns the system group dimensions for the tenant. Any exception from the ATMC call is
	 * logged and swallowed, and a null result becomes an empty list, so callers never get null.
	 * Every returned group is forced to enabled and commonEnable true, unlike task-defined groups,
	 * which are marked as not common.
	 */
	public List<CardGroupGroup> sysCardGroups(String tenantId) {
		List<CardGroupGroup> sysCardGroups = null;
		try {
			sysCardGroups = atmcService.getGroupDimension(tenantId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		if (null == sysCardGroups) {
			sysCardGroups = new ArrayList<>();
		}
		sysCardGroups.forEach(s -> {
			s.setEnabled(true);
			s.setCommonEnable(true);
		});
		return sysCardGroups;
	}

	/**
	 * The cache attributes key the result per tenant and per language, with a TTL of 24*60*60 =
	 * 86400 seconds, and allow empty results to be loaded.
	 */
	@Cache(namespace = "knowledgegraph",key = "applicationGroupAndCard",tenant = true,ttlSecs = 24*60*60,loadEmpty = true, language = true)
	public GroupAndLabelDto applicationGroupAndCard() throws Exception{

		GroupAndLabelDto dto = new GroupAndLabelDto();
		String tenantId = AthenaUtils.getTenantId();
		kgInnerService.getTenantVersion(tenantId);

		// Only the app codes returned here are used, so tasks of apps outside this list never
		// reach the result.
		List<String> authApps = tenantService.getAppCodes();
		
		// 查找所有的任务
		List<ApplicationRelation> taskRelations = appService.getApplicationRelationByTypeAndAppCode("activity", authApps);
		List<Application> apps = appService.getApplicationsByCodes(authApps);
		
		// Task codes come from the relations and become the query sent to postCardConfig. In the
		// two maps below, a repeated code keeps the entry put last.
		List<String> taskCodes = taskRelations.stream().map(BaseEntity::getCode).collect(Collectors.toList());
		Map<String, ApplicationRelation> taskRelationsMap = new HashMap<>();
		Map<String, Application> applicationMap = new HashMap<>();
		taskRelations.forEach(applicationRelation -> taskRelationsMap.put(applicationRelation.getCode(), applicationRelation));
		apps.forEach(app -> applicationMap.put(app.getCode(), app));
		dto.setTaskRelationsMap(taskRelationsMap);
		//定义查询条件
		Map<String, Object> query = MapUtil.of("code", taskCodes);
		// Each element is read as a raw Map holding code, name, id, fieldConfig and lang entries.
		List tasks = dataMapService.postCardConfig(query);
		for (Object task : tasks) {
			Map map = (Map) task;
			//得到任务Code
			String taskCode = (String) map.get("code");
			String taskName = (String) map.get("name");
			//得到任务的卡片
			Object taskCardFields = map.get("fieldConfig");

			//实时性数据的处理
			String businessMessageSourceMethod = null == taskCardFields ? null : JSON.parseObject(JSON.toJSONString(taskCardFields), JSONObject.class).getString("businessMessageSourceMethod");
			// Runs before the null check below, which is harmless because a null fieldConfig
			// always yields a null method.
			if(NON_REAL_TIME.equals(businessMessageSourceMethod)){
				dto.getBusinessMessageSourceMethodMap().put(taskCode,this.taskCardFieldToCardConfig(taskCardFields));
			}

			Map<String, Map<String, String>> taskLang = null;
			// Tasks with no card configuration contribute nothing: no labels, groups or columns.
			if (null == taskCardFields) {
				continue;
			}
			// A lang value that fails to parse is logged and left null; the task is still
			// processed without translations.
			try {
				taskLang = JSON.parseObject(JSON.toJSONString(map.get("lang")), Map.class);
			}catch (Exception e){
				log.error(e.getMessage(),e);
			}

			//标签
			Object labels = JSONPath.eval(taskCardFields, "$.taskCardField.labels");
			if (null != labels) {
				CardLabel cardLabel = new CardLabel();
				cardLabel.setTaskCode(taskCode);
				cardLabel.setLabels(JSON.parseArray(JSON.toJSONString(labels), LabelVO.class));
				dto.getCardLabels().add(cardLabel);
				// Labels with no originName get their current name, so a name changed later by
				// locale handling still has the untranslated one beside it.
				cardLabel.getLabels().forEach(labelVO -> {
					if( null == labelVO.getOriginName()){
						labelVO.setOriginName(labelVO.getName());
					}
				});
			}

			//分组
			Object groups = JSONPath.eval(taskCardFields, "$.taskCardField.groups");
			if (null != groups) {
				// Called only for tasks that define groups, so applications without grouped tasks
				// never get a CardGroupApplication. The task code must be present in
				// taskRelationsMap, which holds because the queried codes came from those
				// relations.
				CardGroupApplication cardGroupApplication = taskGroup(taskCode, dto, taskRelationsMap, applicationMap);
				CardGroupTask cardGroupTask = new CardGroupTask();
				cardGroupTask.setTaskId((String) map.get("id"));
				cardGroupTask.setCode(taskCode);
				cardGroupTask.setName(taskName);
				cardGroupTask.setLang(taskLang);

				if( StringUtils.isNotBlank(businessMessageSourceMethod) ){
					// valueOf throws IllegalArgumentException when the string matches no enum
					// constant, and that exception leaves applicationGroupAndCard.
					cardGroupTask.setBusinessMessageSourceMethod(BusinessMessageSourceMethod.valueOf(businessMessageSourceMethod));
				}
				List<CardGroupGroup> cardGroupGroups = JSON.parseArray(JSON.toJSONString(groups), CardGroupGroup.class);

				for (CardGroupGroup cardGroupGroup : cardGroupGroups) {
					// Task-defined groups start enabled only when marked defaultEffective. They
					// are never common or default groups, which sets them apart from the system
					// groups of sysCardGroups.
					cardGroupGroup.setEnabled(cardGroupGroup.isDefaultEffective());
					cardGroupGroup.setCommonEnable(false);
					cardGroupGroup.setDefaultGroup(false);
				}
				
				cardGroupTask.setGroups(cardGroupGroups);

				cardGroupApplication.getTasks().add(cardGroupTask);
			}

			//展示字段
			Object columns = JSONPath.eval(taskCardFields, "$.taskCardField.columns");
			if(null != columns){
				List<CardColumn> cardColumns = JSON.parseArray(JSON.toJSONString(columns), CardColumn.class);
				// Columns of all tasks go into one flat list, so each one carries its task code to
				// stay traceable.
				cardColumns.forEach(cardColumn -> cardColumn.setTaskCode(taskCode));
				
				dto.getColumns().addAll(cardColumns);
			}

		}

		return dto;
	}

	/**
	 * Pivots one task's card configuration into one CardConfigDTO per distinct field code found in
	 * labels, groups, columns, order or filter, in first-seen order. Each DTO holds that code's
	 * entry from each section, or null where the section lacks it. For example, labels [A
	 * effective, B not], groups [A effective] and columns [C] give DTOs A (label and group), B
	 * (all null) and C (column only). Any exception in the whole method is logged and yields an
	 * empty list.
	 */
	public List<CardConfigDTO> taskCardFieldToCardConfig(Object taskCardFields){
		try {
			//获取当前语言
			String locale = AthenaUtils.getCurrentLocale();

			// Collects every code, including codes of entries that are not defaultEffective, so
			// those still produce a DTO even though their config parts stay null.
			Set<String> aliasCode = new LinkedHashSet<>();

			//标签
			Object labels = JSONPath.eval(taskCardFields, "$.taskCardField.labels");
			Map<String, CardConfigDTO.Config.Label> labelCodeMap = new HashMap<>();
			if (labels != null) {
				List<LabelVO> labelVOS = JSON.parseArray(JSON.toJSONString(labels), LabelVO.class);
				Set<String> labelCodes = labelVOS.stream().map(LabelVO::getCode).collect(Collectors.toCollection(LinkedHashSet::new));
				aliasCode.addAll(labelCodes);

				if( CollectionUtils.isNotEmpty(labelVOS) ){
					// Only effective labels get a config entry. Because labelCodeMap uses put, a
					// repeated code keeps the last label, whereas the other sections keep the
					// first.
					List<LabelVO> labelVOList = labelVOS.stream().filter(LabelVO::isDefaultEffective).collect(Collectors.toList());

					for (LabelVO labelVO : labelVOList) {
						CardConfigDTO.Config.Label label = new CardConfigDTO.Config.Label();
						label.setDefaultEffective("true");

						// 多语言处理
						try {
							// Runs before getName and getLang are read, so the alias name comes
							// from the label after the locale step. A reflection failure is logged
							// and the label is used as it stands.
							LanguageUtil.processLocaleLanguage(labelVO, locale);
						} catch (IllegalAccessException | NoSuchFieldException e) {
							log.error("processLocaleLanguage error, " + labelVO);
						}
						
						CardConfigDTO.Config.Label.Style style = new CardConfigDTO.Config.Label.Style();
						label.setStyle(style);
						label.setAliasName(labelVO.getName());

						label.setLang(labelVO.getLang());

						labelCodeMap.put(labelVO.getCode(), label);

						List<ReturnFieldVO> returnFields = labelVO.getReturnFields();

						if( CollectionUtils.isNotEmpty(returnFields) ){
							// Only the first return field matters. Its style colour, when it has a
							// style, becomes the label colour; otherwise the label keeps the
							// colour of the freshly created Style.
							Optional<CardConfigDTO.Config.Label.Style> styleOptional = returnFields.stream().map(returnField -> {
								CardConfigDTO.Config.Label.Style returnFieldStyle = new CardConfigDTO.Config.Label.Style();
								if( returnField.getStyle() != null ){
									returnFieldStyle.setColor(returnField.getStyle().getColor());
								}
								return returnFieldStyle;
							}).findFirst();

							if( styleOptional.isPresent() ){
								CardConfigDTO.Config.Label.Style returnStyle = styleOptional.get();

								style.setColor(returnStyle.getColor());
							}
						}
					}
				}
			}

			//分组
			Object groups = JSONPath.eval(taskCardFields, "$.taskCardField.groups");
			Map<String, CardConfigDTO.Config.Data> groupCodeMap = new HashMap<>();
			if (groups != null) {
				List<CardGroupGroup> cardGroupGroups = JSON.parseArray(JSON.toJSONString(groups), CardGroupGroup.class);
				Set<String> groupCodes = cardGroupGroups.stream().map(CardGroupGroup::getCode).collect(Collectors.toCollection(LinkedHashSet::new));
				aliasCode.addAll(groupCodes);
				groupCodeMap.putAll(
						cardGroupGroups
								.stream()
								.filter(cardGroupGroup -> "true".equals(String.valueOf(cardGroupGroup.isDefaultEffective())))
								.collect(
										Collectors.toMap(
												CardGroupGroup::getCode,
												cardGroupGroup -> {
													CardConfigDTO.Config.Data group = new CardConfigDTO.Config.Data();

													//多语言处理
													try {
														LanguageUtil.processLocaleLanguage(cardGroupGroup, locale);
													} catch (IllegalAccessException | NoSuchFieldException e) {
														log.error("processLocaleLanguage error, " + group);
													}

													group.setDefaultEffective("true");
													group.setAliasName(cardGroupGroup.getName());
													group.setLang(cardGroupGroup.getLang());
													return group;
												},
												(existing, replacement) -> existing
										)
								)
				);
			}
			//列
			Object columns = JSONPath.eval(taskCardFields, "$.taskCardField.columns");
			Map<String, CardConfigDTO.Config.Column> columnCodeMap = new HashMap<>();
			if( columns != null ){
				List<CardColumn> cardColumns = JSON.parseArray(JSON.toJSONString(columns), CardColumn.class);
				Set<String> columnCodes = cardColumns.stream().map(CardColumn::getCode).collect(Collectors.toCollection(LinkedHashSet::new));
				aliasCode.addAll(columnCodes);
				// Unlike the other sections, columns are not filtered by defaultEffective: every
				// column gets an entry marked "true", and the first one wins on a duplicate code.
				columnCodeMap.putAll(
						cardColumns.stream().collect(
								Collectors.toMap(
										CardColumn::getCode,
										cardColumn -> {
											// 多语言处理
											try {
												LanguageUtil.processLocaleLanguage(cardColumn, locale);
											} catch (IllegalAccessException | NoSuchFieldException e) {
												log.error("processLocaleLanguage error, " + cardColumn);
											}

											CardConfigDTO.Config.Column column = new CardConfigDTO.Config.Column();
											column.setDefaultEffective("true");
											column.setValueType(cardColumn.getValueType());
											column.setAliasName(cardColumn.getName());
											column.setLang(cardColumn.getLang());
											return column;
										},
										(existing, replacement) -> existing
								)
						)
				);
			}

			//排序
			Object order = JSONPath.eval(taskCardFields, "$.taskCardField.order");
			Map<String, CardConfigDTO.Config.Data> orderCodeMap = new HashMap<>();
			if( order != null ){
				List<CardOrderConfigDTO> cardOrderConfigList = JSON.parseArray(JSON.toJSONString(order), CardOrderConfigDTO.class);
				Set<String> orderCodes = cardOrderConfigList.stream().map(CardOrderConfigDTO::getCode).collect(Collectors.toCollection(LinkedHashSet::new));
				aliasCode.addAll(orderCodes);
				orderCodeMap.putAll(
						cardOrderConfigList.stream()
								.filter(cardOrderConfig -> "true".equals(cardOrderConfig.getDefaultEffective()))
								.collect(
										Collectors.toMap(
												CardOrderConfigDTO::getCode,
												cardOrderConfig -> {
													// 多语言处理
													try {
														LanguageUtil.processLocaleLanguage(cardOrderConfig, locale);
													} catch (IllegalAccessException | NoSuchFieldException e) {
														log.error("processLocaleLanguage error, " + cardOrderConfig);
													}

													CardConfigDTO.Config.Data orderData = new CardConfigDTO.Config.Data();
													orderData.setAliasName(cardOrderConfig.getName());
													orderData.setDefaultEffective("true");
													orderData.setLang(cardOrderConfig.getLang());
													return orderData;
												},
												(existing, replacement) -> existing)
								)
				);
			}

			//筛选
			Object filter = JSONPath.eval(taskCardFields, "$.taskCardField.filter");
			Map<String, CardConfigDTO.Config.Data> filterCodeMap = new HashMap<>();
			if( filter != null ){
				List<CardFilterConfigDTO> cardFilterConfigList = JSON.parseArray(JSON.toJSONString(filter), CardFilterConfigDTO.class);
				Set<String> filterCodes = cardFilterConfigList.stream().map(CardFilterConfigDTO::getCode).collect(Collectors.toCollection(LinkedHashSet::new));
				aliasCode.addAll(filterCodes);
				filterCodeMap.putAll(
						cardFilterConfigList.stream()
								.filter(cardFilterConfig -> "true".equals(cardFilterConfig.getDefaultEffective()))
								.collect(
										Collectors.toMap(
												CardFilterConfigDTO::getCode,
												cardFilterConfig -> {
													// 多语言处理
													try {
														LanguageUtil.processLocaleLanguage(cardFilterConfig, locale);
													} catch (IllegalAccessException | NoSuchFieldException e) {
														log.error("processLocaleLanguage error, " + cardFilterConfig);
													}

													CardConfigDTO.Config.Data filterData = new CardConfigDTO.Config.Data();
													filterData.setDefaultEffective("true");
													filterData.setDataType(cardFilterConfig.getDataType());
													filterData.setAliasName(cardFilterConfig.getName());
													filterData.setLang(cardFilterConfig.getLang());
													return filterData;
												},
												(existing, replacement) -> existing
										)
								)
				);
			}

			// Each DTO looks its code up in all five maps, so one code shared by several sections
			// yields a single combined entry.
			return aliasCode.stream().map(code->{
				CardConfigDTO cardConfigDTO = new CardConfigDTO();
				cardConfigDTO.setAliasField(code);
				CardConfigDTO.Config config = new CardConfigDTO.Config();
				cardConfigDTO.setConfig(config);
				config.setGroup(groupCodeMap.get(code));
				config.setOrder(orderCodeMap.get(code));
				config.setFilter(filterCodeMap.get(code));
				config.setLabel(labelCodeMap.get(code));
				config.setColumn(columnCodeMap.get(code));
				return cardConfigDTO;
			}).collect(Collectors.toList());
		} catch ( Exception e ){
			log.error("parse taskCardFields error,", e);
			return new ArrayList<>();
		}
	}

	

	/**
	 * Finds the CardGroupApplication for the task's app inside dto, creating and appending one if
	 * none exists yet, so tasks of the same app share one node. The search is a linear scan over
	 * the applications built so far.
	 */
	private CardGroupApplication taskGroup(String taskCode, 
	                                       GroupAndLabelDto dto,
	                                       Map<String, ApplicationRelation> taskRelationsMap,
	                                       Map<String, Application> applicationMap
	                                       ){
		ApplicationRelation applicationRelation = taskRelationsMap.get(taskCode);
		String appCode = applicationRelation.getAppCode();
		Application app = applicationMap.get(appCode);
		CardGroupApplication groupApplication = null;
		for (CardGroupApplication cgp : dto.getCardGroupApplications()) {
			if (cgp.getAppCode().equals(appCode)) {
				groupApplication = cgp;
				break;
			}
		}
		if (null == groupApplication) {
			groupApplication = new CardGroupApplication();
			groupApplication.setAppCode(appCode);
			// The app name comes from the relation, not from the Application record, which may be
			// missing from applicationMap.
			groupApplication.setAppName(applicationRelation.getAppName());
			groupApplication.setTasks(new ArrayList<>());
			// When a lang map exists, the new node takes it and gets an extra "appName" key copied
			// from its "name" entry, so the app name has translations.
			if (null != app && null !=app.getLang()) {
				groupApplication.setLang(app.getLang());
				groupApplication.getLang().put("appName",app.getLang().get("name"));
			}
			dto.getCardGroupApplications().add(groupApplication);
		}
		return groupApplication;
	}

	/**
	 * Builds one CardGroupApplication per map entry, in the map's iteration order, with one
	 * CardGroupTask per TaskCardFields holding only its code and groups. A null or empty map
	 * returns the shared immutable Collections.EMPTY_LIST, so callers must not add to that result.
	 */
	public List<CardGroupApplication> generateApplicationGroups(Map<String,List<TaskCardFields>> appTasks){
		if(org.springframework.util.CollectionUtils.isEmpty(appTasks)){
			return Collections.EMPTY_LIST;
		}
		List<CardGroupApplication> cardGroupApplications = new LinkedList<>();
		appTasks.forEach((appCode,tasksOfApp)->{
			CardGroupApplication cardGroupApplication = new CardGroupApplication();
			cardGroupApplication.setAppCode(appCode);
			List<CardGroupTask> tasks = new LinkedList<>();
			tasksOfApp.forEach(appTask->{
				CardGroupTask cardGroupTask = new CardGroupTask();
				cardGroupTask.setCode(appTask.getCode());
				List<Group> groups = appTask.getTaskCardField().getGroups();
				// The groups are copied through a JSON round trip to convert the stored Group type
				// into CardGroupGroup. No enabled or common flags are set here, unlike in
				// applicationGroupAndCard.
				cardGroupTask.setGroups(JSON.parseArray(JSON.toJSONString(groups), CardGroupGroup.class));
				tasks.add(cardGroupTask);
			});
			cardGroupApplication.setTasks(tasks);
			cardGroupApplications.add(cardGroupApplication);
		});
		return cardGroupApplications;
	}
}
