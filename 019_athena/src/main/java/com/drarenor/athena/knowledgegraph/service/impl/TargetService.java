/*
 * Manages indicator records ("targets") and the trees that arrange them for the current tenant,
 * storing both through the tenant MongoDB template and mirroring changes to a remote service
 * through espUtils under "indicator.import" and "indicator.tree.import". postBuildTree turns an
 * application's node list into Target records, saves them, and rebuilds the tree level by level
 * with buildDown before posting indicators and then the tree. postAppendLeaf and postRemoveNode
 * load a tree by treeId, change its node lists in place, save it and post it again with UPSERT, or
 * with DELETE when the root is removed. The read methods pick locale-specific names, units and
 * descriptions from each target's lang map, keyed by field and then locale. The tenant id, locale
 * and token are read per call from AthenaUtils and DWServiceContext.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.clients.ESPUtils;
import com.drarenor.athena.knowledgegraph.domain.targets.Flag;
import com.drarenor.athena.knowledgegraph.domain.targets.MechanismTargetRelation;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTarget;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTargetTree;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTargetTreeOperationConst;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTargetsRequest;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTreeNode;
import com.drarenor.athena.knowledgegraph.domain.targets.TBBTreeNodeFormatter;
import com.drarenor.athena.knowledgegraph.domain.targets.Target;
import com.drarenor.athena.knowledgegraph.domain.targets.TargetNode;
import com.drarenor.athena.knowledgegraph.domain.targets.TargetTree;
import com.drarenor.athena.knowledgegraph.domain.topic.Topic;
import com.drarenor.athena.knowledgegraph.dto.AppendLeafDto;
import com.drarenor.athena.knowledgegraph.dto.RemoveNodeDto;
import com.drarenor.athena.knowledgegraph.dto.TargetForAppNodeInfoDto;
import com.drarenor.athena.knowledgegraph.dto.TargetNodeDto;
import com.drarenor.athena.knowledgegraph.dto.TargetTreeDto;
import com.drarenor.athena.knowledgegraph.dto.TargetTreeForAppDto;
import com.drarenor.athena.knowledgegraph.service.ITargetService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.LanguageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean; each public method takes the tenant from AthenaUtils when it is called, so
 * it has to run inside a request context that carries a tenant, a locale and, for writes that post
 * remotely, a token.
 */
@Lang
@Service
public class TargetService implements ITargetService {

	/**
	 * Used only by getTargetPool, to log localization failures without aborting the listing.
	 */
	private static final Logger log = LoggerFactory.getLogger(TargetService.class);

	/**
	 * Template bound to the bean qualified knowledgegraphSystem; the tenant collections in this
	 * class are read and written through mongoTemplateUser.
	 */
	@Autowired
	@Qualifier("knowledgegraphSystem")
	MongoTemplate mongoTemplate;

	/**
	 * Tenant-side store; every lookup query built in this class also filters on tenantId.
	 */
	@Autowired
	@Qualifier("knowledgegraphTenant")
	MongoTemplate mongoTemplateUser;

	/**
	 * Supplies the application codes authorized for a tenant; buildDown rejects unauthorized
	 * applications with it, and getTopicsByTenantId filters topics by it.
	 */
	@Autowired
	CacService cacService;

	/**
	 * Provides all platform app codes and app-to-paradigm relations used while building trees.
	 */
	@Autowired
	AppService appService;

	@Autowired
	TopicService topicService;

	/**
	 * Maps a paradigm code to its mechanism codes, which bound the LEVEL_3 nodes under that
	 * paradigm.
	 */
	@Autowired
	ParadigmService paradigmService;

	/**
	 * Posts requests to the remote service, given a token, a tenant and an operation name.
	 */
	@Autowired
	ESPUtils espUtils;

	/**
	 * generate targetTree according to tenantId
	 *
	 * @return
	 * @throws DWBusinessException
	 */
	@Override
	public Object getForest() throws DWBusinessException {
		// Loads every tree of the tenant, then fetches only their root targets in one query so
		// each root's stored name and enabled flag can be replaced by the target's current values;
		// with no trees the empty result is returned untouched.
		String tenantId = AthenaUtils.getTenantId();
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId));
		List<TargetTree> targetForest = mongoTemplateUser.find(query, TargetTree.class);
		if (!CollectionUtils.isEmpty(targetForest)) {
			// distinct keeps the in-list short when several trees share the same root target.
			List<String> rootTargetIds = targetForest.stream().map(t -> t.getRoot().getId()).distinct()
					.collect(Collectors.toList());
			Query queryTargets = new Query();
			queryTargets.addCriteria(Criteria.where("id").in(rootTargetIds).and("tenantId").is(tenantId));
			List<Target> targetRootList = mongoTemplateUser.find(queryTargets, Target.class);
			renderTargetToForest(targetForest, targetRootList);
		}
		return targetForest;
	}

	/**
	 * Each tree root must have a matching target in targetRootList and that target needs a lang
	 * map with a name entry, otherwise a NullPointerException is thrown; toMap throws
	 * IllegalStateException if two targets share an id. Example: when the name map has no entry
	 * for the current locale, localeName is null and the root takes Target.getName(); when it has
	 * one, that text is used.
	 */
	private void renderTargetToForest(List<TargetTree> targetForest, List<Target> targetRootList) {
		String userLocale = AthenaUtils.getCurrentLocale();

		Map<String, Target> targetMap = targetRootList.stream()
				.collect(Collectors.toMap(Target::getId, Function.identity()));
		targetForest.forEach(tree -> {
			String localeName = targetMap.get(tree.getRoot().getId()).getLang().get("name").get(userLocale);
			tree.getRoot().setName(StringUtils.isEmpty(localeName) ? targetMap.get(tree.getRoot().getId()).getName()
					: localeName);
			tree.getRoot().setEnabled(targetMap.get(tree.getRoot().getId()).getEnabled());
		});
	}

	/**
	 * Two-step lookup: relation documents link a mechanismCode to target ids, then those targets
	 * are fetched within the tenant; a mechanism with no relations returns an empty list without
	 * running the second query.
	 */
	@Override
	public Object getMechanismTargets(String mechanismId) throws DWBusinessException {
		String tenantId = AthenaUtils.getTenantId();
		Query query = new Query();
		query.addCriteria(Criteria.where("mechanismCode").is(mechanismId).and("tenantId").is(tenantId));
		List<MechanismTargetRelation> mechanismTargetRelations = mongoTemplateUser.find(query,
				MechanismTargetRelation.class);
		List<String> targetIds = mechanismTargetRelations.stream().map(MechanismTargetRelation::getTargetId)
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(targetIds)) {
			return Collections.EMPTY_LIST;
		}
		Query queryTargets = new Query();
		queryTargets.addCriteria(Criteria.where("id").in(targetIds).and("tenantId").is(tenantId));
		return mongoTemplateUser.find(queryTargets, Target.class);
	}

	/**
	 * Publishes a tree built in an application: the DTO's nodes become Target records saved
	 * locally, the tree structure is rebuilt from the same DTO, and indicators are posted before
	 * the tree, so the remote side receives the indicator keys before the tree that refers to
	 * them. Returns null when it completes.
	 */
	@Override
	public Object postBuildTree(TargetTreeForAppDto targetTree) throws Exception {
		// StringUtils.equals is null-aware, so a null DTO tenant only passes when the context
		// tenant is null too.
		if (!StringUtils.equals(AthenaUtils.getTenantId(), targetTree.getTenantId())) {
			throw new DWBusinessException("tenantId不匹配");
		}

		// 资源转储
		List<Target> targets = transformToTargets(targetTree);
		// 保存数据到本地
		saveTargetsToLocal(targets);
		// 将dto转成Tree对象
		TargetTree localTargetTree = buildTargetTreeByAppTargets(targetTree);
		// Read once and reused for every remote call below.
		String token = DWServiceContext.getContext().getToken();
		// 数据发送ESP
		postTBBTargets(targetTree.getTenantId(), targets, token);
		// An empty root id means the DTO had no topic node, so the placeholder root is dropped and
		// each of its children becomes the root of its own tree.
		if (isEmptyRoot(localTargetTree)) {
			// 分析新森林
			List<TargetTree> targetForest = buildForestByNoRootTargetTree(localTargetTree);
			// 保存新森林
			upsert(targetForest.get(0));
			// 发送新森林
			for (TargetTree item : targetForest) {
				// Every split tree is posted separately with the UPSERT operation.
				postTBBTargetTree(TBBTargetTreeOperationConst.UPSERT, item, token);
			}
		} else {
			// 保存树
			upsert(localTargetTree);
			// 发送树形
			postTBBTargetTree(TBBTargetTreeOperationConst.UPSERT, localTargetTree, token);
		}
		return null;
	}

	/**
	 * An empty treeId marks a new tree: it gets a random UUID and is saved as a new document. A
	 * non-empty treeId has to exist already for the tenant or a DWBusinessException is thrown; the
	 * stored objectId is copied onto the incoming tree before saving so that it keeps the existing
	 * document's objectId. The lookup runs first, but its result is only used in the non-empty
	 * branch.
	 */
	private void upsert(TargetTree targetTree) throws DWBusinessException {
		Query query = new Query();
		query.addCriteria(
				Criteria.where("treeId").is(targetTree.getTreeId()).and("tenantId").is(targetTree.getTenantId()));
		TargetTree targetTreeInDB = mongoTemplateUser.findOne(query, TargetTree.class);
		if (StringUtils.isEmpty(targetTree.getTreeId())) {
			targetTree.setTreeId(UUID.randomUUID().toString());
			mongoTemplateUser.save(targetTree);
		} else {
			if (null == targetTreeInDB) {
				throw new DWBusinessException("tree not found");
			}
			targetTree.setObjectId(targetTreeInDB.getObjectId());
			mongoTemplateUser.save(targetTree);
		}

	}

	private List<TargetTree> buildForestByNoRootTargetTree(TargetTree targetTree) {
		List<TargetNode> newRoots = targetTree.getRoot().getChildren();
		List<TargetTree> forest = new LinkedList<>();
		newRoots.forEach(item -> {
			// Each split tree reuses the source tree's tenant, treeName and treeId; the source
			// tree's lang is not carried over.
			TargetTree newTargetTree = TargetTree.builder().tenantId(targetTree.getTenantId()).root(item)
					.treeName(targetTree.getTreeName()).treeId(targetTree.getTreeId()).build();
			forest.add(newTargetTree);
		});
		return forest;

	}

	/**
	 * True for both a null and an empty root id.
	 */
	private boolean isEmptyRoot(TargetTree targetTree) {
		return StringUtils.isEmpty(targetTree.getRoot().getId());
	}

	/**
	 * esp:指标归档
	 *
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> postTBBTargets(String tenantId, List<Target> targets, String token) throws Exception {
		// Builds one request holding an entry per target per name language, tags it with the
		// tenant and posts it; postBuildTree does not inspect the returned map.
		TBBTargetsRequest tbbTargetRequest = transformToTBBTargets(targets);
		tbbTargetRequest.setTenantId(tenantId);
		return espUtils.execute(token, tenantId, "indicator.import", tbbTargetRequest);
	}

	/**
	 * WriteMapNullValue makes fastjson keep null fields in the printed JSON instead of omitting
	 * them, so every field of a default TBBTarget appears.
	 */
	public static void main(String[] args) {
		TBBTarget tbbTarget = new TBBTarget();
		System.out.println(JSON.toJSONString(tbbTarget, SerializerFeature.WriteMapNullValue));
	}

	/**
	 * esp:指标树搭建
	 *
	 * @param targetTree
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> postTBBTargetTree(Integer operation, TargetTree targetTree, String token)
			throws Exception {
		// operation is one of the TBBTargetTreeOperationConst values, UPSERT or DELETE as used in
		// this class; the tenant comes from the tree itself, not from the request context.
		TBBTargetTree tbbTargetTreeRequest = transformToTBBTargetTree(operation, targetTree);
		return espUtils.execute(token, targetTree.getTenantId(), "indicator.tree.import", tbbTargetTreeRequest);
	}

	private TBBTargetTree transformToTBBTargetTree(Integer operation, TargetTree targetTree) {
		// The root becomes the request's top level: its id is the IndicatorKey and the tree name,
		// not the root node's name, is the nodeName, while only its children are converted into
		// TBBTreeNode entries.
		List<TBBTreeNode> rootChildren = transformToTBBTreeNode(targetTree.getRoot().getChildren());
		TBBTargetTree tbbTargetTree = TBBTargetTree.builder().treeId(targetTree.getTreeId())
				.tenantId(targetTree.getTenantId()).operation(operation).IndicatorKey(targetTree.getRoot().getId())
				.nodeName(targetTree.getTreeName()).direction("vertical").formatter(new TBBTreeNodeFormatter())
				.children(rootChildren).build();
		return tbbTargetTree;

	}

	/**
	 * Depth-first copy of name, id and children, keeping sibling order; a null or empty child list
	 * yields an empty list, which ends the recursion.
	 */
	private List<TBBTreeNode> transformToTBBTreeNode(List<TargetNode> targetNodes) {
		List<TBBTreeNode> tbbTreeNodes = new LinkedList<>();
		if (!CollectionUtils.isEmpty(targetNodes)) {
			targetNodes.forEach(targetNode -> {
				TBBTreeNode tbbTreeNode = new TBBTreeNode();
				tbbTreeNode.setNodeName(targetNode.getName());
				tbbTreeNode.setDirection("vertical");
				tbbTreeNode.setIndicatorKey(targetNode.getId());
				tbbTreeNode.setChildren(transformToTBBTreeNode(targetNode.getChildren()));
				tbbTreeNodes.add(tbbTreeNode);
			});
		}
		return tbbTreeNodes;
	}

	/**
	 * 将本地target转成TBBTarget
	 *
	 * @param targets
	 * @return
	 * @throws DWBusinessException
	 */
	private TBBTargetsRequest transformToTBBTargets(List<Target> targets) throws DWBusinessException {
		// Builds a template TBBTarget per target, then adds one copy per entry of lang.name, each
		// with that language's tag and name; the template itself is never added. Example: a name
		// map with zh_CN and en_US gives two entries, zh-cn and en-us, differing only in language
		// and IndicatorName. A missing lang map, a missing name map or any other language key
		// throws, so nothing is posted.
		TBBTargetsRequest tbbTargetsRequest = new TBBTargetsRequest();
		List<TBBTarget> tbbTargets = new LinkedList<>();

		for (Target target : targets) {
			Map<String, Map<String, String>> langMap = target.getLang();
			if (CollectionUtils.isEmpty(langMap)) {
				throw new DWBusinessException(I18nUtils.getValue("lang.required"));
			}
			// Empty numeric strings default to "0" before parsing; text that is not a number makes
			// Double.valueOf or Integer.valueOf throw NumberFormatException. HighAlert and
			// TargetValue both come from getTarget(), LowAlert from warningStage, PeriodKind and
			// Cycle both from period, and MakeBy is the first person in charge or an empty string.
			TBBTarget tbbTarget = TBBTarget.builder().IndicatorKey(target.getId()).Athena_lang("zh-cn")
					.Period(target.getPeriodKey()).IndicatorName(target.getName())
					.IndicatorValue(Double.valueOf(StringUtils.isEmpty(target.getValue()) ? "0" : target.getValue()))
					.TrendType(Integer
							.valueOf(StringUtils.isEmpty(target.getTendency()) ? "0" : target.getTendency()))
					.Unit(target.getUnit()).PeriodKind(target.getPeriod()).Cycle(target.getPeriod()).System(null)
					.HighAlert(Double.valueOf(StringUtils.isEmpty(target.getTarget()) ? "0" : target.getTarget()))
					.LowAlert(Double
							.valueOf(StringUtils.isEmpty(target.getWarningStage()) ? "0" : target.getWarningStage()))
					.TargetValue(Double.valueOf(StringUtils.isEmpty(target.getTarget()) ? "0" : target.getTarget()))
					.MakeBy(CollectionUtils.isEmpty(target.getPersonInCharge()) ? ""
							: target.getPersonInCharge().get(0))
					.build();

			// 多语言处理
			Map<String, String> nameLang = langMap.get("name");
			// A lang map without a name entry fails the same way as a missing lang map.
			if (CollectionUtils.isEmpty(nameLang)) {
				throw new DWBusinessException(I18nUtils.getValue("lang.required"));
			}

			for (Map.Entry<String, String> entry : nameLang.entrySet()) {
				String k = entry.getKey();
				String v = entry.getValue();
				TBBTarget langTarget = new TBBTarget();
				// Each supported key copies the template's bean properties into the fresh object
				// and then maps the language tag: zh_CN to zh-cn, zh_TW to zh-tw, en_US to en-us.
				switch (k) {
					case "zh_CN":
						BeanUtils.copyProperties(tbbTarget, langTarget);
						langTarget.setAthena_lang("zh-cn");
						break;
					case "zh_TW":
						BeanUtils.copyProperties(tbbTarget, langTarget);
						langTarget.setAthena_lang("zh-tw");
						break;
					case "en_US":
						BeanUtils.copyProperties(tbbTarget, langTarget);
						langTarget.setAthena_lang("en-us");
						break;
					default:
						throw new DWBusinessException(I18nUtils.getValue("unsupported.lang"));
				}
				// The name for this language replaces the template's base name.
				langTarget.setIndicatorName(v);
				tbbTargets.add(langTarget);
			}
		}
		tbbTargetsRequest.setIndicator_detail(tbbTargets);
		return tbbTargetsRequest;
	}

	/**
	 * 转换为标准节点对象
	 *
	 * @param targetTreeForAppDto
	 * @return
	 */
	private List<Target> transformToTargets(TargetTreeForAppDto targetTreeForAppDto) {
		// Maps every node info to a Target stamped with the DTO's tenant id, whatever its type; a
		// null or empty node list gives an empty list.
		List<TargetForAppNodeInfoDto> nodeInfos = targetTreeForAppDto.getNodeInfos();
		List<Target> targets = new LinkedList<>();
		if (!CollectionUtils.isEmpty(nodeInfos)) {
			nodeInfos.forEach(nodeInfo -> {
				// parentNodeId and nodeId are not copied onto the Target, so the hierarchy is held
				// only in the tree built later.
				Target target = Target.builder().tenantId(targetTreeForAppDto.getTenantId()).id(nodeInfo.getId())
						.name(nodeInfo.getName()).tendency(nodeInfo.getTendency()).period(nodeInfo.getPeriod())
						.periodKey(nodeInfo.getPeriodKey()).unit(nodeInfo.getUnit()).precision(nodeInfo.getPrecision())
						.description(nodeInfo.getDescription()).target(nodeInfo.getTarget())
						.warningStage(nodeInfo.getWarningStage()).personInCharge(nodeInfo.getPersonInCharge())
						.enabled(nodeInfo.getEnabled()).code(nodeInfo.getCode()).type(nodeInfo.getType())
						.value(nodeInfo.getValue()).build();
				target.setLang(nodeInfo.getLang());
				targets.add(target);
			});
		}
		return targets;
	}

	/**
	 * 保存数据
	 *
	 * @param targets
	 */
	private void saveTargetsToLocal(List<Target> targets) {
		// For each target, inserts when no record with the same tenant and id exists; otherwise
		// copies all incoming properties, nulls included, over the stored record and saves it.
		targets.forEach(target -> {
			Query query = new Query();
			query.addCriteria(Criteria.where("tenantId").is(target.getTenantId()).and("id").is(target.getId()));
			Target targetInDB = mongoTemplateUser.findOne(query, Target.class);
			if (null == targetInDB) {
				mongoTemplateUser.insert(target);
			} else {
				String objectId = targetInDB.getObjectId();
				// copyProperties also copies the incoming objectId, so the stored one is put back
				// on the next line before saving.
				BeanUtils.copyProperties(target, targetInDB);
				targetInDB.setObjectId(objectId);
				mongoTemplateUser.save(targetInDB);
			}

		});

	}

	/**
	 * 根据应用节点 成 指标树对象
	 *
	 * @param targetTreeForAppDto
	 * @return
	 * @throws DWBusinessException
	 */
	private TargetTree buildTargetTreeByAppTargets(TargetTreeForAppDto targetTreeForAppDto)
			throws DWBusinessException {
		// Returns a tree whose root is the topic node or, without one, an id-less placeholder;
		// buildDown then attaches the application, paradigm, mechanism and leaf levels, checking
		// them against tenant authorizations and known relations.
		String tenantId = targetTreeForAppDto.getTenantId();
		TargetTree targetTree = TargetTree.builder().treeId(targetTreeForAppDto.getTreeId())
				.treeName(targetTreeForAppDto.getTreeName()).tenantId(targetTreeForAppDto.getTenantId()).build();
		targetTree.setLang(targetTreeForAppDto.getLang());
		// Node infos are sorted by type: topic, application, paradigm and mechanism nodes without
		// a parent are LEVEL_0 to LEVEL_3, and every other node with a parent is CUSTOMIZED,
		// grouped by parentNodeId. Each node info must have a non-null type, since equals is
		// called on it.
		List<TargetForAppNodeInfoDto> nodeInfos = targetTreeForAppDto.getNodeInfos();
		// 分类组装各层级
		List<TargetForAppNodeInfoDto> l0Dto = nodeInfos.stream()
				.filter(item -> item.getType().equals("topic") && StringUtils.isEmpty(item.getParentNodeId()))
				.collect(Collectors.toList());
		List<TargetForAppNodeInfoDto> l1Dto = nodeInfos.stream()
				.filter(item -> item.getType().equals("application") && StringUtils.isEmpty(item.getParentNodeId()))
				.collect(Collectors.toList());
		List<TargetForAppNodeInfoDto> l2Dto = nodeInfos.stream()
				.filter(item -> item.getType().equals("paradigm") && StringUtils.isEmpty(item.getParentNodeId()))
				.collect(Collectors.toList());
		List<TargetForAppNodeInfoDto> l3Dto = nodeInfos.stream()
				.filter(item -> item.getType().equals("mechanism") && StringUtils.isEmpty(item.getParentNodeId()))
				.collect(Collectors.toList());
		// The LEVEL_4 filter ignores parentNodeId, so business and usertrack nodes are never
		// CUSTOMIZED.
		List<TargetForAppNodeInfoDto> l4Dto = nodeInfos.stream()
				.filter(item -> item.getType().equals("business") || item.getType().equals("usertrack"))
				.collect(Collectors.toList());
		List<TargetForAppNodeInfoDto> customizedDto = nodeInfos.stream()
				.filter(item -> !item.getType().equals("business") && !item.getType().equals("usertrack")
						&& !StringUtils.isEmpty(item.getParentNodeId()))
				.collect(Collectors.toList());
		// mapping
		Map<String, List<TargetForAppNodeInfoDto>> levelDtoMap = new HashMap<>();
		// The keys are the level names buildDown switches on; the whole map is passed so each
		// level can read the next level's list.
		levelDtoMap.put("LEVEL_0", l0Dto);
		levelDtoMap.put("LEVEL_1", l1Dto);
		levelDtoMap.put("LEVEL_2", l2Dto);
		levelDtoMap.put("LEVEL_3", l3Dto);
		levelDtoMap.put("LEVEL_4", l4Dto);
		levelDtoMap.put("CUSTOMIZED", customizedDto);
		// 按照父节点id分组
		Map<String, List<TargetForAppNodeInfoDto>> groupedChildrenParentMap = customizedDto.stream()
				.collect(Collectors.groupingBy(TargetForAppNodeInfoDto::getParentNodeId));
		// 获取属于当前租户的topic
		Topic currentTopic;
		// Without a topic node an empty Topic is used and the allowed apps come from the single
		// root application instead of a topic.
		if (CollectionUtils.isEmpty(l0Dto)) {
			currentTopic = new Topic();
		} else {
			Set<Topic> topicSet = getTopicsByTenantId(targetTreeForAppDto.getTenantId());
			if (CollectionUtils.isEmpty(topicSet)) {
				throw new DWBusinessException(I18nUtils.getValue("target.noTopic"));
			}
			// Only the first topic node's code is matched against the tenant's topics; further
			// topic nodes are ignored.
			currentTopic = topicSet.stream().filter(item -> item.getCode().equals(l0Dto.get(0).getCode()))
					.findFirst().orElse(null);
			if (null == currentTopic) {
				throw new DWBusinessException(I18nUtils.getValue("target.noCurrentTopic"));
			}
		}
		String currentTopicCode = currentTopic.getCode();
		Set<String> currentTopicAppCode;
		// Without a topic exactly one root application is accepted; for example two parentless
		// application nodes and no topic throw. With a topic, the allowed apps are that topic's
		// related apps.
		if (CollectionUtils.isEmpty(l0Dto)) {
			if (l1Dto.size() != 1) {
				throw new DWBusinessException("仅支持一个应用节点作为根");
			}
			currentTopicAppCode = new HashSet<>(l1Dto.stream().map(TargetForAppNodeInfoDto::getCode).collect(Collectors.toList()));
		} else {
			currentTopicAppCode = new HashSet<>(currentTopic.getRelatedApps());
		}

		// The name is first set to treeName but is then replaced by the topic node's name, or by
		// null when there is no topic node; the id, lang and nodeId are also null in that case.
		TargetNode root = TargetNode.builder().id(CollectionUtils.isEmpty(l0Dto) ? null : l0Dto.get(0).getId())
				.name(targetTreeForAppDto.getTreeName()).enabled(true).build();
		root.setLang(CollectionUtils.isEmpty(l0Dto) ? null : l0Dto.get(0).getLang());
		root.setNodeId(CollectionUtils.isEmpty(l0Dto) ? null : l0Dto.get(0).getNodeId());
		root.setName(CollectionUtils.isEmpty(l0Dto) ? null : l0Dto.get(0).getName());
		targetTree.setRoot(root);
		// Attaches the allowed applications and everything below them, then the customized nodes
		// hung directly under the topic's nodeId.
		buildDown(root, "LEVEL_1", levelDtoMap, currentTopicAppCode, tenantId, groupedChildrenParentMap);
		// start customize
		if (!CollectionUtils.isEmpty(groupedChildrenParentMap.get(root.getNodeId()))) {
			buildDown(root, "CUSTOMIZED", levelDtoMap, null, tenantId, groupedChildrenParentMap);
		}
		return targetTree;

	}

	/**
	 * @param targetNode              node
	 * @param level                   current Level
	 * @param levelDtoMap             all levels of nodes
	 * @param nextRelatedCodes        next level relative code
	 * @param tenantId                tenantId
	 * @param groupedChildrenParentMap customized map
	 */
	private void buildDown(TargetNode targetNode, String level, Map<String, List<TargetForAppNodeInfoDto>> levelDtoMap,
	                       Set<String> nextRelatedCodes, String tenantId,
	                       Map<String, List<TargetForAppNodeInfoDto>> groupedChildrenParentMap)
			throws DWBusinessException {
		// Each level attaches the DTOs whose code is in nextRelatedCodes, works out the set
		// allowed one level down, recurses, and then adds customized children keyed by that node's
		// nodeId. DTOs are matched by code, not parent id, so one paradigm or mechanism can appear
		// under several parents. Example: app A relates paradigm P, P maps to mechanism M, and M's
		// nodeId selects the business and usertrack leaves whose parentNodeId equals it.
		switch (level) {
			case "LEVEL_1":
				// An empty allowed set is an error only at this level; deeper levels simply attach
				// nothing.
				if (null == nextRelatedCodes || nextRelatedCodes.isEmpty()) {
					throw new DWBusinessException(I18nUtils.getValue("target.noAppOnCurrentTopic"));
				} else {
					// Every application DTO must be authorized for the tenant, even one outside
					// the allowed set, otherwise app.expired aborts the whole build.
					List<String> tenantApp = cacService.getAuthorizationsApplication(tenantId);
					List<TargetForAppNodeInfoDto> l1Dtos = levelDtoMap.get("LEVEL_1");
					for (TargetForAppNodeInfoDto dto : l1Dtos) {
						if (!tenantApp.contains(dto.getCode())) {
							throw new DWBusinessException(I18nUtils.getValue("app.expired"));
						}
						Set<String> paradigmSet = new HashSet<>();
						// The codes of this app's paradigm relations form the allowed set for
						// LEVEL_2; an app with no relations gets an empty set, so no paradigm
						// nodes attach under it.
						List<ApplicationRelation> appParadigmRelations = appService
								.getApplicationRelationByTypeAndAppCode(tenantId, "paradigm", dto.getCode());
						if (!CollectionUtils.isEmpty(appParadigmRelations)) {
							List<String> paradigmList = appParadigmRelations.stream()
									.map(BaseEntity::getCode).collect(Collectors.toList());
							paradigmSet.addAll(paradigmList);
						}
						// Authorized applications outside the allowed set are skipped silently.
						if (nextRelatedCodes.contains(dto.getCode())) {
							TargetNode l1TargetNode = TargetNode.builder().id(dto.getId()).name(dto.getName()).enabled(true).build();
							l1TargetNode.setLang(dto.getLang());
							targetNode.addChildren(l1TargetNode);
							buildDown(l1TargetNode, "LEVEL_2", levelDtoMap, paradigmSet, tenantId, groupedChildrenParentMap);
							// nodeId is recorded only on nodes that have customized children,
							// because CUSTOMIZED finds children through the node's nodeId.
							if (!CollectionUtils.isEmpty(groupedChildrenParentMap.get(dto.getNodeId()))) {
								l1TargetNode.setNodeId(dto.getNodeId());
								buildDown(l1TargetNode, "CUSTOMIZED", levelDtoMap, null, tenantId, groupedChildrenParentMap);
							}
						}

					}
				}
				break;
			case "LEVEL_2":
				List<TargetForAppNodeInfoDto> l2Dtos = levelDtoMap.get("LEVEL_2");
				for (TargetForAppNodeInfoDto paradigm : l2Dtos) {
					if (nextRelatedCodes != null) {
						if (nextRelatedCodes.contains(paradigm.getCode())) {
							// The mechanism codes of this paradigm become the allowed set for
							// LEVEL_3.
							Set<String> paradigmMechanisms = new HashSet<>(
									paradigmService.getMechanismByParadigmCode(paradigm.getCode()));
							TargetNode l2TargetNode = TargetNode.builder().id(paradigm.getId()).name(paradigm.getName()).enabled(true).build();
							l2TargetNode.setLang(paradigm.getLang());
							targetNode.addChildren(l2TargetNode);
							buildDown(l2TargetNode, "LEVEL_3", levelDtoMap, paradigmMechanisms, tenantId, groupedChildrenParentMap);
							if (!CollectionUtils.isEmpty(groupedChildrenParentMap.get(paradigm.getNodeId()))) {
								l2TargetNode.setNodeId(paradigm.getNodeId());
								buildDown(l2TargetNode, "CUSTOMIZED", levelDtoMap, null, tenantId, groupedChildrenParentMap);
							}

						}
					}
				}
				break;
			case "LEVEL_3":
				List<TargetForAppNodeInfoDto> l3Dtos = levelDtoMap.get("LEVEL_3");
				for (TargetForAppNodeInfoDto mechanismDto : l3Dtos) {
					if (nextRelatedCodes != null) {
						if (nextRelatedCodes.contains(mechanismDto.getCode())) {
							TargetNode l3TargetNode = TargetNode.builder().id(mechanismDto.getId()).name(mechanismDto.getName()).enabled(true).build();
							l3TargetNode.setLang(mechanismDto.getLang());
							targetNode.addChildren(l3TargetNode);
							// Passes the mechanism's nodeId, not its code, as a one-element raw
							// set; LEVEL_4 compares leaf parentNodeIds with it.
							Set singleEleSet = new HashSet();
							singleEleSet.add(mechanismDto.getNodeId());
							buildDown(l3TargetNode, "LEVEL_4", levelDtoMap, singleEleSet, tenantId, groupedChildrenParentMap);
							if (!CollectionUtils.isEmpty(groupedChildrenParentMap.get(mechanismDto.getNodeId()))) {
								l3TargetNode.setNodeId(mechanismDto.getNodeId());
								buildDown(l3TargetNode, "CUSTOMIZED", levelDtoMap, null, tenantId, groupedChildrenParentMap);
							}

						}
					}
				}
				break;
			case "LEVEL_4":
				List<TargetForAppNodeInfoDto> l4Dtos = levelDtoMap.get("LEVEL_4");
				// The loop leaves parentNodeId holding the set's last element, which for the
				// one-element set from LEVEL_3 is the mechanism's nodeId. Leaves attach without
				// recursing, so they get neither a nodeId nor children.
				String parentNodeId = "";
				if (nextRelatedCodes != null) {
					for (String nextRelatedCode : nextRelatedCodes) {
						parentNodeId = nextRelatedCode;
					}
					for (TargetForAppNodeInfoDto customDto : l4Dtos) {
						// Each business or usertrack DTO needs a non-null parentNodeId, since
						// equals is called on it.
						if (customDto.getParentNodeId().equals(parentNodeId)) {
							TargetNode l4TargetNode = TargetNode.builder().id(customDto.getId()).name(customDto.getName()).enabled(true).build();
							l4TargetNode.setLang(customDto.getLang());
							targetNode.addChildren(l4TargetNode);
						}
					}
				}
				break;
			case "CUSTOMIZED":
				// Recurses through customized nodes with no depth limit; every child gets its
				// nodeId at build time so its own children can be looked up in turn.
				List<TargetForAppNodeInfoDto> childrenDtos = groupedChildrenParentMap.get(targetNode.getNodeId());
				if (!CollectionUtils.isEmpty(childrenDtos)) {
					for (TargetForAppNodeInfoDto childrenDto : childrenDtos) {
						TargetNode childTargetNode = TargetNode.builder().id(childrenDto.getId()).nodeId(childrenDto.getNodeId())
								.name(childrenDto.getName()).enabled(true).build();
						childTargetNode.setLang(childrenDto.getLang());
						targetNode.addChildren(childTargetNode);
						buildDown(childTargetNode, "CUSTOMIZED", levelDtoMap, null, tenantId, groupedChildrenParentMap);
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 获取属于当前租户的Topic
	 *
	 * @param tenantId
	 * @return
	 */
	private Set<Topic> getTopicsByTenantId(String tenantId) throws DWBusinessException {
		// Keeps the tenant's authorized app codes that also appear in appService.getAllAppCode,
		// then keeps every topic whose related apps share at least one code with them. Example:
		// authorized {A, B} and known {B, C} leave {B}; a topic relating {B, D} is kept and one
		// relating only {D} is not.
		List<String> tenantApp = cacService.getAuthorizationsApplication(tenantId);
		List<String> allAthenaApp = appService.getAllAppCode();
		tenantApp = tenantApp.stream().filter(item -> allAthenaApp.contains(item)).collect(Collectors.toList());
		List<Topic> allTopics = topicService.getAllTopics();
		// tenantApp is reassigned above, so an effectively final copy is needed for the lambda to
		// capture it.
		List<String> finalTenantApp = tenantApp;
		Set<Topic> tenantAllTopics = allTopics.stream()
				.filter(item -> !Collections.disjoint(item.getRelatedApps(), finalTenantApp))
				.collect(Collectors.toSet());
		return tenantAllTopics;
	}

	/**
	 * 追加节点或新建树
	 *
	 * @param appendLeafDto
	 * @return
	 * @throws Exception
	 */
	@Override
	public Object postAppendLeaf(AppendLeafDto appendLeafDto) throws Exception {
		// An empty rootId turns each requested target into its own new single-node tree; otherwise
		// the targets are hung under parentId in the tree whose treeId is rootId. Targets are
		// loaded in one tenant query, so ids that are not found are dropped without error. Returns
		// the new trees, or null after an append.
		String token = DWServiceContext.getContext().getToken();
		String rootId = appendLeafDto.getRootId();
		String parentId = appendLeafDto.getParentId();
		List<String> targetId = appendLeafDto.getTargetId();
		String tenantId = AthenaUtils.getTenantId();

		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId).and("id").in(targetId));
		List<Target> targets = mongoTemplateUser.find(query, Target.class);
		// 没有rootId,表示需要建新的森林
		if (StringUtils.isEmpty(rootId)) {
			// The new trees are all stored before any of them is posted.
			List<TargetTree> targetTrees = buildTreesFromRoot(targets, tenantId);
			mongoTemplateUser.insertAll(targetTrees);
			for (TargetTree targetTree : targetTrees) {
				postTBBTargetTree(TBBTargetTreeOperationConst.UPSERT, targetTree, token);
			}
			return targetTrees;
		}
		// 有rootId,查树,取指标接到树
		if (StringUtils.isEmpty(parentId)) {
			throw new DWBusinessException("缺少parentId参数");
		}
		Query queryTree = new Query();
		queryTree.addCriteria(Criteria.where("tenantId").is(tenantId).and("treeId").is(rootId));
		// Returns null when no tree has this treeId; appendChildren needs a tree to be present.
		TargetTree targetTree = mongoTemplateUser.findOne(queryTree, TargetTree.class);
		// 挂载
		targetTree = appendChildren(targetTree, parentId, targets);
		mongoTemplateUser.save(targetTree);
		postTBBTargetTree(TBBTargetTreeOperationConst.UPSERT, targetTree, token);
		return null;
	}

	/**
	 * Finds the parent by target id, then appends one new node per target, named in the current
	 * locale with a fallback to the base name. parentId has to exist in the tree and each target
	 * needs a lang map with a name entry, otherwise a NullPointerException is thrown; nothing
	 * prevents appending the same target twice.
	 */
	private TargetTree appendChildren(TargetTree targetTree, String parentId, List<Target> targets) {
		String userLocale = AthenaUtils.getCurrentLocale();
		TargetNode parentNode = findNode(targetTree, parentId);
		targets.forEach(target -> {
			TargetNode targetNode = new TargetNode();
			targetNode.setId(target.getId());
			String localeName = target.getLang().get("name").get(userLocale);
			targetNode.setName(StringUtils.isEmpty(localeName) ? target.getName() : localeName);
			parentNode.addChildren(targetNode);
		});
		return targetTree;
	}

	/**
	 * 根据parentid找到节点
	 *
	 * @param targetTree
	 * @param parentId
	 * @return
	 */
	private TargetNode findNode(TargetTree targetTree, String parentId) {
		// Breadth-first search on node ids; returns the shallowest first match, or null when none
		// matches. Every visited node needs a non-null id.
		Queue<TargetNode> queue = new LinkedList<>();
		queue.offer(targetTree.getRoot());
		while (!queue.isEmpty()) {
			TargetNode targetNode = queue.poll();
			if (targetNode.getId().equals(parentId)) {
				return targetNode;
			}
			if (!CollectionUtils.isEmpty(targetNode.getChildren())) {
				for (TargetNode targetChild : targetNode.getChildren()) {
					queue.offer(targetChild);
				}
			}
		}
		return null;
	}

	/**
	 * 用指标id列表 构建指标森林
	 *
	 * @param targets
	 * @param tenantId
	 * @return
	 */
	private List<TargetTree> buildTreesFromRoot(List<Target> targets, String tenantId) {
		// One tree per target, each with a random UUID treeId and a childless root named in the
		// current locale; treeName and lang stay unset.
		List<TargetTree> targetTrees = new LinkedList<>();
		String userLocale = AthenaUtils.getCurrentLocale();
		targets.forEach(target -> {
			TargetTree targetTree = new TargetTree();
			targetTree.setTenantId(tenantId);
			targetTree.setTreeId(UUID.randomUUID().toString());
			TargetNode targetNode = new TargetNode();
			targetNode.setId(target.getId());
			String localeName = target.getLang().get("name").get(userLocale);
			targetNode.setName(StringUtils.isEmpty(localeName) ? target.getName() : localeName);
			targetTree.setRoot(targetNode);
			targetTrees.add(targetTree);
		});
		return targetTrees;
	}

	/**
	 * 获取指标池
	 *
	 * @return
	 * @throws DWBusinessException
	 */
	@Override
	public Object getTargetPool() throws DWBusinessException {
		// Returns all of the tenant's targets with localized fields applied in place; when one
		// target fails, the exception is only logged and the remaining targets are still
		// processed.
		String tenantId = AthenaUtils.getTenantId();
		String locale = AthenaUtils.getCurrentLocale();
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId));
		List<Target> targetPool = mongoTemplateUser.find(query, Target.class);
		if (!CollectionUtils.isEmpty(targetPool)) {
			targetPool.forEach(item -> {
				try {
					LanguageUtil.processLocaleLanguage(item, locale);
				} catch (Exception e) {
					log.warn("多语言解析异常", e);
				}
			});
		}

		return targetPool;
	}

	/**
	 * 获取指标树
	 *
	 * @param rootId
	 * @return
	 * @throws DWBusinessException
	 */
	@Override
	public Object getTargetTree(String rootId) throws DWBusinessException {
		// Gathers every node id of the tree, fetches those targets in one query and renders an
		// enriched DTO tree; a node whose target is missing keeps only its id.
		String tenantId = AthenaUtils.getTenantId();
		String locale = AthenaUtils.getCurrentLocale();
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId).and("treeId").is(rootId));
		TargetTree targetTree = mongoTemplateUser.findOne(query, TargetTree.class);
		Set<String> flatTargetIds = getFlatTargetIdFromTree(targetTree);
		Query queryTargets = new Query();
		queryTargets.addCriteria(Criteria.where("id").in(flatTargetIds).and("tenantId").is(tenantId));
		List<Target> treeTargets = mongoTemplateUser.find(queryTargets, Target.class);
		Map<String, Target> treeTargetMap = new HashMap<>();
		if (!CollectionUtils.isEmpty(treeTargets)) {
			// toMap throws IllegalStateException if two targets share an id.
			treeTargetMap = treeTargets.stream().collect(Collectors.toMap(Target::getId, Function.identity()));
		}
		TargetTreeDto targetTreeDto = renderRichTargetTree(targetTree, treeTargetMap, locale);
		return targetTreeDto;
	}

	/**
	 * 获取完整节点信息
	 *
	 * @param targetTree
	 * @param treeTargetMap
	 * @param locale
	 * @return
	 */
	private TargetTreeDto renderRichTargetTree(TargetTree targetTree, Map<String, Target> treeTargetMap, String locale) {
		// Copies the tree's identity fields, then fills a fresh root DTO recursively; the tree
		// name and lang are not copied.
		TargetTreeDto targetTreeDto = new TargetTreeDto();
		targetTreeDto.setTreeId(targetTree.getTreeId());
		targetTreeDto.setObjectId(targetTree.getObjectId());
		targetTreeDto.setTenantId(targetTree.getTenantId());
		TargetNodeDto targetNodeDto = new TargetNodeDto();
		targetTreeDto.setRoot(targetNodeDto);
		renderRecursively(targetNodeDto, targetTree.getRoot(), treeTargetMap, locale);
		return targetTreeDto;
	}

	/**
	 * 递归补充指标树完整信息
	 *
	 * @param targetNodeDto
	 * @param node
	 * @param treeTargetMap
	 * @param locale
	 */
	private void renderRecursively(TargetNodeDto targetNodeDto, TargetNode node, Map<String, Target> treeTargetMap, String locale) {
		// Pre-order copy: the id is set for every node, other fields only when a target with that
		// id was loaded. Description, unit and name use lang[field][locale] and fall back to the
		// base field when the field map or the locale entry is missing. Example: lang {name:
		// {zh_CN: X}} yields X for zh_CN and target.getName() for any other locale.
		targetNodeDto.setId(node.getId());
		Target target = treeTargetMap.get(node.getId());
		if (null != target) {
			targetNodeDto.setObjectId(target.getObjectId());
			targetNodeDto.setTarget(target.getTarget());
			// The target's lang map must be non-null here.
			String localeDescription = target.getLang().getOrDefault("description", new HashMap<>())
					.getOrDefault(locale, target.getDescription());
			targetNodeDto.setDescription(localeDescription);
			targetNodeDto.setTenantId(target.getTenantId());
			targetNodeDto.setPeriod(target.getPeriod());
			targetNodeDto.setTendency(target.getTendency());
			targetNodeDto.setTendencyName(target.getTendencyName());
			String localeUnit = target.getLang().getOrDefault("unit", new HashMap<>()).getOrDefault(locale,
					target.getUnit());
			targetNodeDto.setUnit(localeUnit);
			targetNodeDto.setPrecision(target.getPrecision());
			targetNodeDto.setWarningStage(target.getWarningStage());
			targetNodeDto.setLang(target.getLang());
			String localeName = target.getLang().getOrDefault("name", new HashMap<>()).getOrDefault(locale,
					target.getName());
			targetNodeDto.setName(localeName);
			targetNodeDto.setPersonInCharge(target.getPersonInCharge());
			targetNodeDto.setEnabled(target.getEnabled());
		}
		List<TargetNode> children = node.getChildren();
		if (!CollectionUtils.isEmpty(children)) {
			for (Iterator<TargetNode> iterator = children.iterator(); iterator.hasNext();) {
				TargetNode nodeChild = iterator.next();
				TargetNodeDto targetNodeDtoChild = new TargetNodeDto();
				targetNodeDto.addChildren(targetNodeDtoChild);
				renderRecursively(targetNodeDtoChild, nodeChild, treeTargetMap, locale);
			}
		}
	}

	/**
	 * 获取树下的所有指标
	 *
	 * @param targetTree
	 * @return
	 */
	private Set<String> getFlatTargetIdFromTree(TargetTree targetTree) {
		// Breadth-first collection of node ids into a set, so repeated ids count once; a missing
		// tree, root or root id gives an immutable empty set, and an in-query on it matches no
		// targets.
		if (null != targetTree && null != targetTree.getRoot() && !StringUtils.isEmpty(targetTree.getRoot().getId())) {
			Set<String> flatTargetIds = new HashSet<>();
			Queue<TargetNode> queue = new LinkedList<>();
			queue.offer(targetTree.getRoot());
			while (!queue.isEmpty()) {
				TargetNode targetNode = queue.poll();
				flatTargetIds.add(targetNode.getId());
				if (!CollectionUtils.isEmpty(targetNode.getChildren())) {
					for (TargetNode targetChild : targetNode.getChildren()) {
						queue.offer(targetChild);
					}
				}
			}
			return flatTargetIds;
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * Returns null when the tenant has no tree with this treeId.
	 */
	private TargetTree getTree(String treeId, String tenantId) {
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId).and("treeId").is(treeId));
		TargetTree targetTree = mongoTemplateUser.findOne(query, TargetTree.class);
		return targetTree;
	}

	/**
	 * 移除树中节点或删除树
	 *
	 * @param removeNodeDto
	 * @return
	 * @throws Exception
	 */
	@Override
	public Object postRemoveNode(RemoveNodeDto removeNodeDto) throws Exception {
		// Removing the root deletes the whole tree locally and posts DELETE; removing any other
		// node cuts its first occurrence, with its subtree, and posts the tree with UPSERT. A
		// targetId absent from the tree still saves and posts the unchanged tree.
		String token = DWServiceContext.getContext().getToken();
		String rootId = removeNodeDto.getRootId();
		String targetId = removeNodeDto.getTargetId();
		String tenantId = AthenaUtils.getTenantId();
		if (StringUtils.isEmpty(rootId) || StringUtils.isEmpty(targetId)) {
			throw new DWBusinessException("rootId和targetId不能为空");
		}
		// 查找树
		TargetTree targetTree = getTree(rootId, tenantId);
		if (null == targetTree) {
			throw new DWBusinessException("要删除的树不存在");
		}
		// 在树里递归查询指标 剔除节点,并判断删除对应树
		if (isRoot(targetTree, targetId)) {
			// The tree is removed locally before the DELETE request is posted.
			mongoTemplateUser.remove(targetTree);
			postTBBTargetTree(TBBTargetTreeOperationConst.DELETE, targetTree, token);
		} else {
			removeFromTree(targetTree, targetId);
			mongoTemplateUser.save(targetTree);
			postTBBTargetTree(TBBTargetTreeOperationConst.UPSERT, targetTree, token);
		}
		// upsert指标树 & 发送指标树 to esp
		return null;
	}

	/**
	 * 判断是不是根
	 *
	 * @param targetTree
	 * @param targetId
	 * @return
	 */
	private boolean isRoot(TargetTree targetTree, String targetId) {
		// Compares by target id; the root id must be non-null.
		return targetTree.getRoot().getId().equals(targetId);
	}

	/**
	 * 从树中移除节点
	 *
	 * @param targetTree
	 * @param targetId
	 */
	private void removeFromTree(TargetTree targetTree, String targetId) {
		// A fresh false Flag is shared through the recursion so the search stops after the first
		// removal.
		TargetNode root = targetTree.getRoot();
		// 递归移除节点
		traverseAndRemove(root, targetId, Flag.getInstance(false));

	}

	/**
	 * 递归剔除制定树节点
	 *
	 * @param parent
	 * @param targetId
	 * @param findFlag
	 */
	private void traverseAndRemove(TargetNode parent, String targetId, Flag findFlag) {
		// Walks the children depth-first with an explicit iterator so the matched child can be
		// removed during iteration, and stops as soon as the shared flag is set, including by a
		// match found deeper. Example: with children [A, B] and the target inside A, the recursion
		// into A removes it and B is never visited.
		List<TargetNode> children = parent.getChildren();
		if (!CollectionUtils.isEmpty(children)) {
			Iterator<TargetNode> iterator = children.iterator();
			while (iterator.hasNext() && !findFlag.getFlag()) {
				TargetNode child = iterator.next();
				if (child.getId().equals(targetId)) {
					iterator.remove();
					findFlag.setFlag(true);
				} else {
					traverseAndRemove(child, targetId, findFlag);
				}
			}
		}
	}

	/**
	 * 指标对象详情
	 *
	 * @param targetId
	 * @return
	 * @throws DWBusinessException
	 */
	@Override
	public Object getTarget(String targetId) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
		// Localized fields are applied in place before returning; unlike in getTargetPool,
		// exceptions from LanguageUtil propagate to the caller.
		String tenantId = AthenaUtils.getTenantId();
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId).and("id").is(targetId));
		Target target = mongoTemplateUser.findOne(query, Target.class);
		LanguageUtil.processLocaleLanguage(target, AthenaUtils.getCurrentLocale());
		return target;
	}

	/**
	 * 更新指标对象
	 *
	 * @param target 指标信息
	 * @return Object
	 * @throws DWBusinessException
	 */
	@Override
	public Object postTarget(Target target) throws DWBusinessException {
		// Only the target value, warning stage, persons in charge and enabled flag are taken from
		// the input; every other stored field, including name and lang, is kept. The target must
		// already exist for the tenant, since findOne returns null otherwise. Nothing is posted
		// remotely here.
		String tenantId = AthenaUtils.getTenantId();
		Query query = new Query();
		query.addCriteria(Criteria.where("tenantId").is(tenantId).and("id").is(target.getId()));
		Target targetInDB = mongoTemplateUser.findOne(query, Target.class);
		targetInDB.setTarget(target.getTarget());
		targetInDB.setWarningStage(target.getWarningStage());
		targetInDB.setPersonInCharge(target.getPersonInCharge());
		targetInDB.setEnabled(target.getEnabled());
		mongoTemplateUser.save(targetInDB);
		return null;
	}
}
