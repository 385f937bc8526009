/*
 * Reads an application's deployment data from the local git checkout and turns it into MongoDB
 * documents and Neo4j Cypher statements. The Mongo path walks database, collection and document
 * folders and tags each document with the namespace and version. The Neo4j path, driven by
 * getNeo4jDataFromLocal, first queries the live graph to sort each node file into new or existing.
 * It then emits statements in a fixed order: tenant-relation deletes, node creates, node-to-node
 * merges, tenant-to-node merges, and finally the CqlMapper tenant statements. neo4jNodeKey.json
 * maps each label to the property used as its key, and every statement lookup depends on that
 * mapping.
 */
package com.drarenor.athena.athenadeployer.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.MongoData;
import com.drarenor.athena.athenadeployer.neo4j.CqlMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeployUtil {

	/**
	 * 获取mongo数据
	 *
	 * @param application
	 * @param version
	 * @return
	 */
	public static List<MongoData> getMongoDataFromLocal(String application, String version) {
		List<MongoData> mongoDataList = new ArrayList<>();

		File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/mongo");
		File[] mongoDbsFile = applicationFile.listFiles();
		// listFiles returns null when the mongo folder is absent or not a directory, so an
		// application without Mongo data yields an empty list.
		if (mongoDbsFile == null) {
			return new ArrayList<>();
		}
		for (File mongoDbFile : mongoDbsFile) {
			String directorName = mongoDbFile.getName();
			File[] mongoCollectionsFile = mongoDbFile.listFiles();
			for (File mongoCollectionFile : mongoCollectionsFile) {
				String fileName = mongoCollectionFile.getName();
				File[] mongoDocumentsFile = mongoCollectionFile.listFiles();
				for (File mongoDocumentFile : mongoDocumentsFile) {
					JSONObject jsonObject = FileUtils.readObjectFromFilePath2(mongoDocumentFile.getPath(),
							JSONObject.class);
					// Every document is stamped with the deploying application and version,
					// overwriting any same-named field read from the file.
					jsonObject.put("athena_namespace", application);
					jsonObject.put("version", version);

					MongoData mongoData = new MongoData().setData(jsonObject).setCollectionName(fileName)
							.setDbName(directorName);
					mongoDataList.add(mongoData);
				}
			}
		}
		return mongoDataList;
	}

	/**
	 * 获取neo4j数据
	 *
	 * @param application
	 * @param tenantId
	 * @param version
	 * @return
	 */
	public static List<Cql> getNeo4jDataFromLocal(String application, String tenantId, String version) {
		// Statements are appended in execution order: relation deletes must precede the creates
		// and merges that rebuild them.
		List<Cql> cqlList = new ArrayList<>();
		// 读取各节点主键配置
		JSONObject neo4jNodeKeyJson = FileUtils.readObjectFromFilePath("neo4jNodeKey.json", JSONObject.class);
		List<String> labelList = new ArrayList<>();
		Map<String, List<JSONObject>> newNode = new HashMap<>();
		Map<String, List<JSONObject>> modifiedNode = new HashMap<>();
		// Fills labelList, newNode and modifiedNode in place; this call must run first because
		// every later step reads those three collections.
		filterCreateAndModifyNode(application, neo4jNodeKeyJson, labelList, newNode, modifiedNode);
		// 删除企业与节点间关系
		List<String> deleteRelationCqlList = deleteTenantRelation(tenantId, application, version, labelList);
		cqlStr2Cql(deleteRelationCqlList, cqlList);
		// 写入新增及修改节点
		List<String> createNodeCql = createNode(newNode);
		createNodeCql.addAll(createNode(modifiedNode));
		cqlStr2Cql(createNodeCql, cqlList);
		// 获取新增及修改节点间关系
		Map<JSONObject, JSONArray> nodeRelation = getRelationNodes(application, neo4jNodeKeyJson, newNode, version);
		Map<JSONObject, JSONArray> modifyNodeRelation = getRelationNodes(application, neo4jNodeKeyJson, modifiedNode,
		    version);
		// Both maps use a key built from label, key value, application and version, so an entry
		// from modifiedNode replaces a newNode entry with equal content.
		nodeRelation.putAll(modifyNodeRelation);
		List<String> relationCypherList = getRelationCypherList(neo4jNodeKeyJson, nodeRelation);
		cqlStr2Cql(relationCypherList, cqlList);
		// 写入新增及修改节点与企业间关系
		List<String> createRelationList = createRelation(neo4jNodeKeyJson, newNode);
		createRelationList.addAll(createRelation(neo4jNodeKeyJson, modifiedNode));
		cqlStr2Cql(createRelationList, cqlList);
		// 补充其他节点与企业间关系
		List<Cql> tenantNodeRelationCqlList = createTenantNodeRelation(tenantId, application);
		cqlList.addAll(tenantNodeRelationCqlList);
		return cqlList;
	}

	/**
	 * Wraps each raw statement string in a Cql, appending to cqlList in the given order.
	 */
	private static void cqlStr2Cql(List<String> deleteRelationCqlList, List<Cql> cqlList) {
		for (String cqlStr : deleteRelationCqlList) {
			Cql cql = new Cql();
			cql.setCql(cqlStr);
			cqlList.add(cql);
		}
	}

	/**
	 * Collects nodes that declare a non-empty relationTable, keyed by a JSONObject of the first
	 * label, that label's key value, application and version; the value is the raw relationTable
	 * array.
	 */
	private static Map<JSONObject, JSONArray> getRelationNodes(String application, JSONObject neo4jNodeKeyJson,
	    Map<String, List<JSONObject>> newNode, String version) {
		Map<JSONObject, JSONArray> relationTableMap = new HashMap<>();
		Set<Map.Entry<String, List<JSONObject>>> entries = newNode.entrySet();
		for (Map.Entry<String, List<JSONObject>> entry : entries) {
			String labelName = entry.getKey();
			String labelPk = neo4jNodeKeyJson.getString(labelName);
			List<JSONObject> nodes = entry.getValue();
			for (JSONObject node : nodes) {
				JSONArray relationTableArray = node.getJSONArray("relationTable");
				if (CollUtil.isNotEmpty(relationTableArray)) {
					JSONObject nodeKey = new JSONObject();
					nodeKey.put("label", node.getJSONArray("labels").get(0));
					nodeKey.put("labelPK", node.get(labelPk));
					nodeKey.put("application", application);
					nodeKey.put("version", version);
					relationTableMap.put(nodeKey, relationTableArray);
				}
			}
		}
		return relationTableMap;
	}

	/**
	 * Builds one MATCH…MERGE statement per relationTable entry. For example, from {label:Task,
	 * labelPK:"T1", application:app, version:v1} to {targetLabel:Activity, targetId:5, type:HAS}
	 * gives: match (fromNode:Task) where fromNode.<Task key>='T1' and
	 * fromNode.athena_namespace='app' and fromNode.version='v1' match(toNode:Activity) where
	 * toNode.<Activity key>=5 and toNode.version='v1' merge (fromNode)-[:HAS]->(toNode).
	 */
	public static List<String> getRelationCypherList(JSONObject neo4jNodeKeyJson,
	    Map<JSONObject, JSONArray> relationTableMap) {
		List<String> relationCypherList = new ArrayList<>();
		for (Map.Entry<JSONObject, JSONArray> entry : relationTableMap.entrySet()) {
			JSONObject fromNodeJson = entry.getKey();
			JSONArray toNodesJson = entry.getValue();
			toNodesJson.forEach(toNodeJson -> {
				StringBuffer relationCypher = new StringBuffer(String.format("match (fromNode:%s) where fromNode.%s=",
				    fromNodeJson.get("label"), neo4jNodeKeyJson.getString(fromNodeJson.getString("label"))));
				// 加入关系节点A值
				if (fromNodeJson.get("labelPK") instanceof String) {
					relationCypher.append(String.format("'%s'", fromNodeJson.get("labelPK")));
				} else {
					relationCypher.append(String.format("%s", fromNodeJson.get("labelPK")));
				}
				relationCypher.append(String.format(
				    " and fromNode.athena_namespace='%s' and fromNode.version='%s' match(toNode:%s) where toNode.%s=",
				    fromNodeJson.get("application"), fromNodeJson.get("version"),
				    ((JSONObject) toNodeJson).get("targetLabel"),
				    neo4jNodeKeyJson.getString(((JSONObject) toNodeJson).getString("targetLabel"))));
				if (((JSONObject) toNodeJson).get("targetId") instanceof String) {
					relationCypher.append(String.format("'%s'", ((JSONObject) toNodeJson).get("targetId")));
				} else {
					relationCypher.append(String.format("%s", ((JSONObject) toNodeJson).get("targetId")));
				}
				// The target node is matched by version only, without a namespace filter, so
				// targets from other applications with the same version can match.
				relationCypher
				    .append(String.format(" and toNode.version='%s' merge (fromNode)-[:%s]->(toNode)",
				        fromNodeJson.get("version"), ((JSONObject) toNodeJson).get("type")));
				relationCypherList.add(relationCypher.toString());
			});
		}
		return relationCypherList;
	}

	/**
	 * 筛选新增和修改节点
	 *
	 * @param application
	 * @param neo4jNodeKeyJson
	 * @param labelList
	 * @param newNode
	 * @param modifiedNode
	 */
	private static void filterCreateAndModifyNode(String application, JSONObject neo4jNodeKeyJson,
	    List<String> labelList, Map<String, List<JSONObject>> newNode, Map<String, List<JSONObject>> modifiedNode) {
		// Example: label Task with key code and value T1 formats to match (n:Task) where n.code =
		// 'T1' return count(n) as count.
		String cql = "match (n:{}) where n.{} = '{}' return count(n) as count";
		File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/neo4j");
		File[] labelFiles = applicationFile.listFiles();
		if (labelFiles == null) {
			return;
		}
		Set<String> labelSet = new HashSet<>();
		for (File labelFile : labelFiles) {
			File[] nodeFiles = labelFile.listFiles();
			// Each file under athenaData/<application>/neo4j/<label>/ holds one node as JSON with
			// a labels array plus its properties.
			for (File nodeFile : nodeFiles) {
				String json = FileUtil.readString(nodeFile, "utf-8");
				JSONObject node = JSON.parseObject(json);
				List<String> labels = node.getJSONArray("labels").toJavaList(String.class);
				labelSet.addAll(labels);
				// A node is classified once per label it carries, so a node with two labels is
				// placed in two lists and later yields two create statements.
				for (String labelName : labels) {
					String labelPk = neo4jNodeKeyJson.getString(labelName);
					String pkValue = node.getString(labelPk);
					String formatCql = StrUtil.format(cql, labelName, labelPk, pkValue);
					List<Map<String, Object>> query = Neo4jManager.getNeo4jManager().ExecuteQuery(formatCql);
					Long count = (Long) query.get(0).get("count");
					// A positive count means a node with that key already exists in the graph, so
					// the node goes to modifiedNode; otherwise it goes to newNode.
					if (count != null && count > 0) {
						List<JSONObject> nodes = modifiedNode.get(labelName);
						if (nodes == null) {
							nodes = new ArrayList<>();
						}
						nodes.add(node);
						modifiedNode.put(labelName, nodes);
					} else {
						List<JSONObject> nodes = newNode.get(labelName);
						if (nodes == null) {
							nodes = new ArrayList<>();
						}
						nodes.add(node);
						newNode.put(labelName, nodes);
					}
				}
			}
		}
		// Labels come from a set, so each label appears once and their order is not defined.
		labelList.addAll(labelSet);
	}

	/**
	 * 删除企业与影响节点间关系
	 *
	 * @param tenantId
	 * @param application
	 * @param version
	 * @param labelList
	 * @return
	 */
	private static List<String> deleteTenantRelation(String tenantId, String application, String version,
	    List<String> labelList) {
		List<String> deleteRelationCqlList = new ArrayList<>();
		for (String labelName : labelList) {
			// The relation type is USE for MonitorRule and the upper-cased label otherwise; for
			// example, Task becomes TASK. createRelation applies the same rule, so the deletes and
			// merges target the same type.
			String relationName = "MonitorRule".equals(labelName) ? "USE" : labelName.toUpperCase();
			// Only relations to nodes whose nameSpace and version equal the deploying application
			// and version are removed.
			String deleteRelationCql = "MATCH (t:TenantEntity{tenantId:'{}'}) -[r:{}]->(n:{}{nameSpace:'{}',version:'{}'}) delete r";
			String deleteRelationCqlFormat = StrUtil.format(deleteRelationCql, tenantId, relationName, labelName,
			    application, version);
			deleteRelationCqlList.add(deleteRelationCqlFormat);
		}
		return deleteRelationCqlList;
	}

	/**
	 * 创建企业与节点间关系
	 *
	 * @param neo4jNodeKeyJson
	 * @param newNode
	 * @return
	 */
	private static List<String> createRelation(JSONObject neo4jNodeKeyJson, Map<String, List<JSONObject>> newNode) {
		List<String> createRelationCqlList = new ArrayList<>();
		newNode.forEach((labelName, nodes) -> {
			// 判断影响是否已存在关系
			String relationName = "MonitorRule".equals(labelName) ? "USE" : labelName.toUpperCase();
			// Counts edges of this type across the whole graph; tenant links for a label are
			// emitted only when at least one such edge already exists.
			String existsRelationCql = StrUtil.format("MATCH p=()-[r:{}]->() RETURN count(p) as count", relationName);
			List<Map<String, Object>> query = Neo4jManager.getNeo4jManager().ExecuteQuery(existsRelationCql);
			Long count = (Long) query.get(0).get("count");
			if (count > 0) {
				String labelPk = neo4jNodeKeyJson.getString(labelName);
				for (JSONObject node : nodes) {
					// $tenantId is a Cypher parameter reference and is not filled here, so it must
					// be bound when the statement runs; the label, key and relation type are
					// inlined.
					String createRelationCql = "match (te:TenantEntity{tenantId:$tenantId}) match(n:{}) where n.{}='{}' merge (te)-[:{}]->(n)";
					String createRelationCqlFormat = StrUtil.format(createRelationCql, labelName, labelPk,
					    node.getString(labelPk), relationName);
					createRelationCqlList.add(createRelationCqlFormat);
				}
			}
		});
		return createRelationCqlList;
	}

	/**
	 * 创建影响节点
	 *
	 * @param newNode
	 * @return
	 */
	private static List<String> createNode(Map<String, List<JSONObject>> newNode) {
		List<String> createNodeCqlList = new ArrayList<>();
		newNode.forEach((labelName, nodes) -> {
			for (JSONObject node : nodes) {
				// In hutool's format the second placeholder sits between literal braces, so Task
				// with props p gives create (:Task{p}).
				String nodeCql = "create (:{}{{}})";
				StringBuilder stringBuilder = new StringBuilder();
				node.forEach((k, v) -> {
					// 若属性为Json格式，则将其转换为string格式
					Object transformV = (v instanceof JSONObject || v instanceof Map)
					    ? JSON.toJSONString(v).replace("\\", "\\\\").replace("'", "\\'")
					    : v;
					// Every property is written as a quoted string, so numbers are stored as text;
					// for example {code:"A", cfg:{x:1}} gives code:'A',cfg:'{"x":1}'.
					String property = StrUtil.format("{}:'{}'", k, transformV);
					stringBuilder.append(property).append(",");
				});
				// Removes the trailing comma left by the loop.
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				String createNodeCql = StrUtil.format(nodeCql, labelName, stringBuilder.toString());
				createNodeCqlList.add(createNodeCql);
			}
		});
		return createNodeCqlList;
	}

	/**
	 * Appends the CqlMapper tenant statements for tasks, activities, mechanisms, actions and
	 * monitor rules, in that order, after all node work.
	 */
	public static List<Cql> createTenantNodeRelation(String tenantId, String application) {
		List<Cql> cqlList = new ArrayList<>();
		// 创建企业和task关系
		Cql tenantTaskRelationCql = CqlMapper.mergeTenantAndTaskExcludeTenantTask(application, tenantId);
		cqlList.add(tenantTaskRelationCql);
		// 创建企业和activity关系
		List<Cql> tenantActivityRelationCqlList = CqlMapper.mergeTenantAndActivityExcludeTenantActivity(application,
		    tenantId);
		cqlList.addAll(tenantActivityRelationCqlList);
		// 创建企业和mechanism关系
		Cql tenantMechanismCql = CqlMapper.mergeTenantAndMechanismExcludeTenantMechanism(application, tenantId);
		cqlList.add(tenantMechanismCql);
		// 创建企业和action关系
		Cql tenantActionCql = CqlMapper.mergeTenantAndActionExcludeTenantAction(application, tenantId);
		cqlList.add(tenantActionCql);

		// 创建企业和monitorRule关系
		List<Cql> tenantMonitorRuleCql = CqlMapper.mergeTenantAndActivityExcludeTenantMonitorRule(application, tenantId);
		cqlList.addAll(tenantMonitorRuleCql);

		return cqlList;
	}

	private static List<String> getTenantTaskCodeList(String application, String tenantId) {
		String filterEnterpriseTaskNodeCql = "match (n:Task) where n.tenantId = '{}' and n.nameSpace = '{}' return n.code as code";
		return executeCql(application, tenantId, filterEnterpriseTaskNodeCql);
	}

	private static List<String> getTenantActivityCodeList(String application, String tenantId) {
		String filterEnterpriseActivityNodeCql = "match (n:Activity) where n.tenantId = '{}' and n.nameSpace = '{}' return n.code as code";
		return executeCql(application, tenantId, filterEnterpriseActivityNodeCql);
	}

	private static List<String> getTenantActionIdList(String application, String tenantId) {
		String filterEnterpriseActivityNodeCql = "match (n:Action) where n.tenantId = '{}' and n.nameSpace = '{}' return n.actionId as code";
		return executeCql(application, tenantId, filterEnterpriseActivityNodeCql);
	}

	private static List<String> getTenantMechanismKeyList(String application, String tenantId) {
		String filterEnterpriseActivityNodeCql = "match (n:Mechanism) where n.tenantId = '{}' and n.nameSpace = '{}' return n.key as code";
		return executeCql(application, tenantId, filterEnterpriseActivityNodeCql);
	}

	/**
	 * The template's first placeholder takes tenantId and the second takes application; each
	 * returned row's code column is converted with String.valueOf, so a missing value becomes the
	 * text null.
	 */
	private static List<String> executeCql(String application, String tenantId, String filterEnterpriseTaskNodeCql) {
		String cql;
		filterEnterpriseTaskNodeCql = StrUtil.format(filterEnterpriseTaskNodeCql, tenantId, application);
		cql = filterEnterpriseTaskNodeCql;
		List<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql);

		List<String> tenantCodeList = new ArrayList<>();
		for (Map<String, Object> map : maps) {
			tenantCodeList.add(String.valueOf(map.get("code")));
		}
		return tenantCodeList;
	}
}
