/*
 * Turns one mechanism record and its structured component tree, both read from MongoDB through
 * DataPickService, into Cypher scripts and writes them to up to two Neo4j graphs.
 * buildMechanismGraph creates the root node and walks the tree through the recursive componentBo.
 * Components of the mechanism types pull in their logic through buildMechanismLogic, and control
 * logic is expanded and written at once by buildControl. Node creates gather in nodeSb and link
 * creates in linkSb, and both run as one script. Statements that match nodes outside that script
 * gather in the mc list and run after it. The nodeIds set is shared through the walk so that a
 * node is created at most once per run.
 */
package com.drarenor.athena.knowledgegraph.service.inner;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.domain.mechanism.Mechanism;
import com.drarenor.athena.mechanism.bo.ControlAbilityBO;
import com.drarenor.athena.mechanism.bo.MechanismLogic;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.CheckWidget;
import com.drarenor.athena.mechanism.widgets.PlanWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

// Core logic class for mechanism graph
// 机制拼图，逻辑类
@Service
public class MechanismGraphService {
	private static final Logger log = LoggerFactory.getLogger(MechanismGraphService.class);

	/**
	 * Reads MechanismLogic records in buildMechanismLogic; mechanisms and component lists come
	 * through dataPickService instead.
	 */
	@Autowired
	@Qualifier("knowledgegraphSystem")
	private MongoTemplate mongoTemplateSystem;
	/**
	 * Used only for the existence lookup in existMechanismPart; all writes go through
	 * sessionFactory1 and sessionFactory2.
	 */
	@Autowired
	SessionFactory sessionFactory;

	/**
	 * Optional: when this bean is absent, executeCypher skips this graph. If both optional
	 * factories are absent, nothing is written, yet buildMechanismGraph still returns the nodeId.
	 */
	@Autowired(required = false)
	@Qualifier("sessionFactoryForDomain1")
	SessionFactory sessionFactory1;

	@Autowired(required = false)
	@Qualifier("sessionFactoryForDomain2")
	SessionFactory sessionFactory2;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	private DataPickService dataPickService;

	/**
	 * Builds one Cypher CREATE script for the mechanism and its component tree, writes it to every
	 * configured domain graph, and returns the root nodeId. The root nodeId is the raw code; the
	 * traceId is new for each run, so every node created in this run, and only those, carry it.
	 * Returns null when no mechanism has that code.
	 */
	public String buildMechanismGraph(String code) throws DWBusinessException {
		// The raw code becomes both the nodeId property and the Cypher variable, so identifier
		// wraps it in backticks; for example code M-01 is written as `M-01`.
		String nodeId = code;
		String traceId = uid();

		Mechanism mechanism = dataPickService.findOneByCondition(Criteria.where("code").is(code), Mechanism.class,
				"mechanism");
		if (null == mechanism) {
			return null;
		}
		StringBuilder nodeSb = new StringBuilder();
		StringBuilder linkSb = new StringBuilder();
		List<String> mc = new ArrayList<>();
		// Holds the ids of nodes created by this run's scripts, so a code seen again later in the
		// same walk is linked instead of created twice.
		Set<String> nodeIds = new HashSet<>();
		// 主节点
		nodeSb.append("create (").append(identifier(nodeId)).append(":Mechanism:MechanismPart:DTD" + " {").append("nodeId:'")
				.append(literal(nodeId)).append("',").append("code:'").append(literal(mechanism.getCode())).append("',").append("name:'")
				.append(literal(mechanism.getName())).append("',").append("composite:'").append(literal(mechanism.getComposite()))
				.append("',").append("paradigmCode:'").append(literal(mechanism.getParadigmCode())).append("',")
				.append("traceId:'").append(literal(traceId)).append("'").append("})\r\n");

		// Selects the structured list of type Mechanism that belongs to this mechanism code.
		Criteria criteria = Criteria.where("mechanismCode").is(code).and("type")
				.is(ComponentStructuredListType.Mechanism);
		ComponentStructuredList components = dataPickService.findOneByCondition(criteria, ComponentStructuredList.class,
				"componentStructuredList");

		// With no list or an empty list, the script holds only the root node.
		if (null != components && CollectionUtils.isNotEmpty(components.getComponents())) {
			for (StructuredComponentBO principle : components.getComponents()) {
				componentBo(principle, nodeId, traceId, nodeSb, linkSb, mc, nodeIds);
			}
		}
		// Every node create comes before every link create, so each variable a link names is
		// already bound earlier in the same script.
		String cypher = nodeSb.toString() + linkSb.toString();
		System.out.println(cypher);
		try {
			// The mc statements run after the script because they match nodes by nodeId, and those
			// nodes must exist by then.
			executeCypher(cypher, mc);
		} catch (Exception e) {
			// Rollback removes every MechanismPart tagged with this run's traceId. That includes
			// logic nodes already written by buildControl, which runs before this main script, but
			// not nodes from earlier runs for the same code.
			String deleteCyhper = "match(ms:MechanismPart{traceId:'" + literal(traceId) + "'}) detach delete ms";
			// Null is passed because the delete needs no follow-up statements; it runs on every
			// configured graph.
			executeCypher(deleteCyhper, null);
			log.error("机制生成图谱失败 回滚:" + traceId);
			throw e;
		}

		return nodeId;

	}

	/**
	 * Checks the in-memory set first, then asks the default graph for a MechanismPart:DTD node
	 * with that nodeId. A node from any earlier run also counts as existing.
	 */
	public boolean existMechanismPart(String nodeId, Set<String> nodeIds) {
		if (nodeIds.contains(nodeId)) {
			return true;
		}
		String cypher = "match (m:MechanismPart:DTD{nodeId:'" + literal(nodeId) + "'}) return m.nodeId";
		Session session = sessionFactory.openSession();
		Result result = session.query(cypher, new HashMap<String, Object>());
		return result.iterator().hasNext();
	}

	/**
	 * Builds one statement that matches two existing nodes by nodeId and creates a named Link from
	 * the parent to the child. For example, ("M1", "MechanismComponent_C1", "包含") links `M1` to
	 * `MechanismComponent_C1`. If either match finds nothing, the statement creates nothing.
	 */
	public String matchCyhper(String parentCode, String code, String name) {
		StringBuilder matchSb = new StringBuilder();
		matchSb.append("match (").append(identifier(parentCode)).append(":MechanismPart:DTD{nodeId:'").append(literal(parentCode))
				.append("'})").append(" match (").append(identifier(code)).append(":MechanismPart:DTD{nodeId:'").append(literal(code))
				.append("'})").append(" create (").append(identifier(parentCode)).append(")-[:Link{name:'" + literal(name) + "'}]->(")
				.append(identifier(code)).append(")");
		return matchSb.toString();
	}

	/**
	 * 构建部件组装cypher
	 */
	private String componentBo(StructuredComponentBO bo, String parentId, String traceId, StringBuilder nodeSb,
			StringBuilder linkSb, List<String> mc, Set<String> nodeIds) throws DWBusinessException {
		// The prefix keeps component ids apart from logic ids; code C1 becomes
		// MechanismComponent_C1 wherever it appears in the tree.
		String nodeId = "MechanismComponent_" + bo.getCode();
		// A component that already exists only gets a link, queued in mc. Its logic and
		// subcomponents are not visited again.
		if (existMechanismPart(nodeId, nodeIds)) {
			mc.add(matchCyhper(parentId, nodeId, "包含"));
			return nodeId;
		}
		// The name falls back to the code when it is null, and disabled is written unquoted so
		// that it is stored as a boolean.
		nodeSb.append("create (").append(identifier(nodeId)).append(":MechanismComponent:MechanismPart:DTD {").append("nodeId:'")
				.append(literal(nodeId)).append("',").append("code:'").append(literal(bo.getCode())).append("',").append("name:'")
				.append(literal(bo.getName() == null ? bo.getCode() : bo.getName())).append("',").append("type:'").append(literal(bo.getType()))
				.append("',").append("disabled:").append(bo.isDisabled()).append(",").append("traceId:'").append(literal(traceId))
				.append("'").append("})\r\n");

		// The parent always has a create earlier in this script: the root is created first, and
		// children are only visited after their parent's create was appended.
		linkSb.append("create (").append(identifier(parentId)).append(")-[:Link{name:'包含'}]->(").append(identifier(nodeId)).append(")\r\n");
		// The id is recorded before recursing, so the same code deeper in its own subtree is
		// linked rather than recreated.
		nodeIds.add(nodeId);
		// 构建机制逻辑
		if (ComponentTypeEnum.MechanismDrive == bo.getType() || ComponentTypeEnum.MechanismDecision == bo.getType()
				|| ComponentTypeEnum.MechanismControl == bo.getType()
				|| ComponentTypeEnum.MechanismLimit == bo.getType()
				|| ComponentTypeEnum.MechanismAssign == bo.getType()
				|| ComponentTypeEnum.MechanismDefault == bo.getType()) {
			// Returns null when no logic record is found or its logic body is null; in that case
			// no 映射 link is added.
			String logicId = buildMechanismLogic(bo.getCode(), traceId, nodeIds);
			if (null != logicId) {
				// This link goes to mc because the logic node is either from an earlier run or
				// written by buildControl in a separate script, so its variable is not bound in
				// the main script.
				mc.add(matchCyhper(nodeId, logicId, "映射"));
			}
		}
		if (CollectionUtils.isNotEmpty(bo.getSubComponents())) {
			for (StructuredComponentBO boSub : bo.getSubComponents()) {
				componentBo(boSub, nodeId, traceId, nodeSb, linkSb, mc, nodeIds);
			}
		}

		return nodeId;

	}

	/**
	 * 构建机制逻辑cypher
	 */
	public String buildMechanismLogic(String logicCode, String traceId, Set<String> nodeIds)
			throws DWBusinessException {
		String nodeId = "MechanismLogic_" + logicCode;
		// An existing logic node is reused and not rebuilt, and its id is still returned so that
		// the caller links to it.
		if (existMechanismPart(nodeId, nodeIds)) {
			return nodeId;
		}
		Criteria criteria = Criteria.where("code").is(logicCode);
		Query query = Query.query(criteria);
		// All records with this code are read and narrowed by excludeWithSameCode, using the code
		// and source-level accessors; the first remaining record is used.
		List<MechanismLogic> mechanismLogics = dataPickService.excludeWithSameCode(
				mongoTemplateSystem.find(query, MechanismLogic.class), BaseEntity::getCode,
				HierarchicalEntity::getSourceLevel);
		MechanismLogic logic = CollectionUtils.isNotEmpty(mechanismLogics) ? mechanismLogics.get(0) : null;
		if (null != logic && logic.getLogic() != null) {
			// Only logic whose type matches MechanismControl, ignoring case, is expanded into
			// nodes here.
			if (ComponentTypeEnum.MechanismControl.name().equalsIgnoreCase(logic.getType())) {
				ControlAbilityBO bo = this.convert(logic.getLogic(), ControlAbilityBO.class);
				buildControl(bo, logic, traceId, nodeId);
			}
			return nodeId;
		} else {
			return null;
		}
	}

	/**
	 * Writes the control logic as a small graph made of the logic node, a problem node, optional
	 * check, condition and plan nodes, a data node, an optional source target, and pre-activity
	 * nodes. It executes its own script immediately rather than adding to the caller's script.
	 */
	private String buildControl(ControlAbilityBO bo, MechanismLogic logic, String traceId, String nodeId) {
		StringBuilder nodeSb = new StringBuilder();
		StringBuilder linkSb = new StringBuilder();
		List<String> mc = new ArrayList<String>();
		// 主节点
		nodeSb.append("create (").append(identifier(nodeId)).append(":MechanismLogic:MechanismPart:DTD {").append("nodeId:'")
				.append(literal(nodeId)).append("',").append("pluginId:'").append(literal(nodeId)).append("',").append("code:'")
				.append(literal(logic.getCode())).append("',").append("name:'").append(literal(logic.getName())).append("',")
				.append("application:'").append(literal(logic.getApplication())).append("',").append("type:'")
				.append(literal(logic.getType())).append("',").append("id:'").append(literal(logic.getId())).append("',")
				.append("traceId:'").append(literal(traceId)).append("'").append("})\r\n");
		// 控制主机制的异常
		String problemId = this.uid();
		// uid values are "node" plus hex digits, only letters and digits, so they serve directly
		// as unescaped variables and nodeIds.
		nodeSb.append("create (").append(problemId).append(":MechanismProblem:MechanismPart:DTD {")
				.append("nodeId:'").append(problemId).append("',").append("pluginId:'").append(literal(nodeId)).append("',")
				.append("name:'").append("异常").append("',").append("traceId:'").append(literal(traceId)).append("'").append("})\r\n");
		linkSb.append("create (").append(identifier(nodeId)).append(")-[:Link{name:'处理'}]->(").append(problemId).append(")\r\n");

		// All five ids are made up front so that links built later, such as the 检入 link, can refer
		// to a node created in an earlier branch.
		String checkNodeId = this.uid();
		String checkNodeId2 = this.uid();
		String planNodeId = this.uid();
		String targetNodeId = this.uid();
		String activitiesNodeId = this.uid();
		// Without a choose widget, no check, condition or plan nodes are created.
		if (null != bo.getChoose()) {
			SingleStrategyWidget chooseWidget = bo.getChoose();
			CheckWidget checkWidget = chooseWidget.getCondition();
			PlanWidget planWidget = chooseWidget.getPositiveTarget();
			if (null != checkWidget) {
				nodeSb.append("create (").append(checkNodeId).append(":MechanismCheck:MechanismPart:DTD {")
						.append("nodeId:'").append(checkNodeId).append("',").append("pluginId:'").append(literal(nodeId))
						.append("',").append("name:'").append("对比").append("',").append("traceId:'").append(literal(traceId))
						.append("'").append("})\r\n");
				// The condition node stores the check widget's type and expression.
				nodeSb.append("create (").append(checkNodeId2).append(":MechanismCondition:MechanismPart:DTD {")
						.append("nodeId:'").append(checkNodeId2).append("',").append("pluginId:'").append(literal(nodeId))
						.append("',").append("name:'").append("公式").append("',").append("type:'")
						.append(literal(checkWidget.getType())).append("',").append("expression:'")
						.append(literal(checkWidget.getExpression())).append("',").append("traceId:'").append(literal(traceId))
						.append("'").append("})\r\n");
				linkSb.append("create (").append(checkNodeId).append(")-[:Link{name:'使用'}]->(").append(checkNodeId2)
						.append(")\r\n");
				linkSb.append("create (").append(checkNodeId).append(")-[:Link{name:'检出'}]->(").append(problemId)
						.append(")\r\n");
			}

			// The plan node carries the MechanismActivity label and is linked as resolving the
			// problem node.
			if (null != planWidget) {
				nodeSb.append("create (").append(planNodeId).append(":MechanismActivity:MechanismPart:DTD {")
						.append("nodeId:'").append(planNodeId).append("',").append("pluginId:'").append(literal(nodeId))
						.append("',").append("name:'").append("解决方案").append("',").append("type:'")
						.append(literal(planWidget.getType())).append("',").append("traceId:'").append(literal(traceId)).append("'")
						.append("})\r\n");
				linkSb.append("create (").append(planNodeId).append(")-[:Link{name:'解决'}]->(").append(problemId)
						.append(")\r\n");
			}
		}

		// The data node is always created, even when there is no choose widget or source.
		nodeSb.append("create (").append(activitiesNodeId).append(":MechanismCheck:MechanismPart:DTD {")
				.append("nodeId:'").append(activitiesNodeId).append("',").append("pluginId:'").append(literal(nodeId))
				.append("',").append("name:'").append("数据").append("',").append("traceId:'").append(literal(traceId)).append("'")
				.append("})\r\n");
		// This link is emitted only when the choose condition created checkNodeId above.
		if (null != bo.getChoose() && null != bo.getChoose().getCondition()) {
			linkSb.append("create (").append(checkNodeId).append(")-[:Link{name:'检入'}]->(").append(activitiesNodeId)
					.append(")\r\n");
		}

		// The target node records the source's type and target and hangs off the data node through
		// a 来源 link.
		if (null != bo.getCheckSource()) {
			SourceWidget sourceWidget = bo.getCheckSource();
			nodeSb.append("create (").append(targetNodeId).append(":MechanismCheck:MechanismPart:DTD {")
					.append("nodeId:'").append(targetNodeId).append("',").append("pluginId:'").append(literal(nodeId))
					.append("',").append("name:'").append("目标").append("',").append("type:'")
					.append(literal(sourceWidget.getType())).append("',").append("target:'").append(literal(sourceWidget.getTarget()))
					.append("',").append("traceId:'").append(literal(traceId)).append("'").append("})\r\n");
			linkSb.append("create (").append(activitiesNodeId).append(")-[:Link{name:'来源'}]->(").append(targetNodeId)
					.append(")\r\n");
			// Only "taskSource" adds a mapping; "project" and every other type add nothing beyond
			// the target node.
			switch (sourceWidget.getType()) {
				case "taskSource":
					String taskId = this.uid();
					StringBuilder matchSb = new StringBuilder();
					// The Task node lies outside this script and is matched by code equal to the
					// source target, so this statement is queued in mc.
					matchSb.append("match (").append(taskId).append(":Task:DTD{code:'")
							.append(literal(sourceWidget.getTarget())).append("'})").append(" match (").append(targetNodeId)
							.append(":MechanismCheck:DTD{nodeId:'").append(targetNodeId).append("'})")
							.append(" create (").append(targetNodeId).append(")-[:Link{name:'映射'}]->(").append(taskId)
							.append(")");
					mc.add(matchSb.toString());
					break;
				case "project":
				default:
					break;
			}
		}

		// seq records list order on each 依赖 link: the first pre-activity gets seq 0, the next gets
		// 1, and so on.
		if (CollectionUtils.isNotEmpty(bo.getPreActivities())) {
			for (int i = 0; i < bo.getPreActivities().size(); i++) {
				ActivityWidget activityWidget = bo.getPreActivities().get(i);
				String aid = this.uid();
				nodeSb.append("create (").append(aid).append(":MechanismActivity:MechanismPart:DTD {")
						.append("nodeId:'").append(aid).append("',").append("pluginId:'").append(literal(nodeId)).append("',")
						.append("type:'").append(literal(activityWidget.getType())).append("',").append("name:'")
						.append(literal(activityWidget.getName() == null ? "部件" : activityWidget.getName())).append("',")
						.append("traceId:'").append(literal(traceId)).append("'").append("})\r\n");
				linkSb.append("create (").append(activitiesNodeId).append(")-[:Link{name:'依赖',seq:").append(i)
						.append("}]->(").append(aid).append(")\r\n");
				if (null != activityWidget.getTemplateCode()) {
					String tmid = this.uid();
					StringBuilder matchSb = new StringBuilder();
					// The template match uses only the MechanismActivity label and code. If
					// several nodes match, a 映射 link is created to each one.
					matchSb.append("match (").append(tmid).append(":MechanismActivity{code:'")
							.append(literal(activityWidget.getTemplateCode())).append("'})").append(" match (").append(aid)
							.append(":MechanismActivity:DTD{nodeId:'").append(aid).append("'})").append(" create (")
							.append(aid).append(")-[:Link{name:'映射'}]->(").append(tmid).append(")");
					mc.add(matchSb.toString());
				}
			}
		}

		String cypher = nodeSb.toString() + linkSb.toString();
		System.out.println(cypher);
		// The script runs here, before the caller's main script, which is why the rollback in
		// buildMechanismGraph must also cover these nodes.
		executeCypher(cypher, mc);
		return nodeId;
	}

	/**
	 * Runs the script and then each mc statement in order, first on graph one and then on graph
	 * two. An exception stops everything after it, so graph two is left untouched if graph one
	 * fails.
	 */
	private void executeCypher(String cypher, List<String> mc) {
		Session session1 = null;
		Session session2 = null;
		if (null != sessionFactory1) {
			session1 = sessionFactory1.openSession();
			session1.query(cypher, new HashMap<String, Object>());
			if (null != mc) {
				for (String str : mc) {
					session1.query(str, new HashMap<String, Object>());
				}
			}

		}
		if (null != sessionFactory2) {
			session2 = sessionFactory2.openSession();
			session2.query(cypher, new HashMap<String, Object>());
			if (null != mc) {
				for (String str : mc) {
					session2.query(str, new HashMap<String, Object>());
				}
			}

		}
	}

	/**
	 * 转换bo
	 */
	public <T> T convert(Object obj, Class<T> c) {
		// Jackson maps the loosely typed logic body onto the requested class.
		T t = objectMapper.convertValue(obj, c);
		return t;
	}

	/**
	 * Strips the dashes so that the result holds only letters and digits.
	 */
	public static String uid() {
		return "node" + UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Backslashes are escaped before quotes; in the reverse order the backslash added for a quote
	 * would be doubled again. For example, it's becomes it\'s, and null becomes the text null.
	 */
	private static String literal(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Backticks inside the name are doubled, so a`b becomes `a``b`, and any code can serve as a
	 * variable name.
	 */
	private static String identifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
}
