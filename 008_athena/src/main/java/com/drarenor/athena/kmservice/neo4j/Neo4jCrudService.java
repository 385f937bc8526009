/*
 * Builds Cypher from a label and a property-filter map, sends writes with both optionally injected
 * drivers to Neo4jMultipleUtil, and runs reads on OGM sessions from the SessionFactory.
 * Caller-supplied labels, relationship types, keys and parameter names pass through quoteName.
 * Filter values travel only as bound parameters. Reads flatten node results into plain property
 * maps, so callers get rows of maps rather than entities.
 */
package com.drarenor.athena.kmservice.neo4j;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.neo4j.driver.Driver;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.response.model.NodeModel;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class Neo4jCrudService {

    /**
     * Both drivers are optional and may be null when their bean is absent; every write path hands
     * them on together to Neo4jMultipleUtil.
     */
    @Autowired(required = false)
    @Qualifier("neo4jDriverDomain1")
    private Driver driver1;

    @Autowired(required = false)
    @Qualifier("neo4jDriverDomain2")
    private Driver driver2;

    @Autowired
    SessionFactory sessionFactory;

    /**
     * 执行单一的cql
     *
     * @param cql
     * @param params
     */
    public void executeCypher(String cql, Map<String, Object> params) {
        Neo4jMultipleUtil.executeCql(cql, params, driver1, driver2);
    }

    /**
     * 执行多个cql
     *
     * @param cqls
     * @param params
     */
    public void executeCyphers(List<String> cqls, Map<String, Object> params) {
        // 切割
        List<List<String>> splits = ListUtil.split(cqls, 1000);
        int count = 0;
        int count1 = cqls.size();
        // Statements go out in chunks of at most 1000, e.g. 2500 become 1000, 1000 and 500, and
        // each chunk is a separate executeCqlTrans call sharing the same params map.
        for (List<String> split : splits) {

            // 执行事务
            count += split.size();
            List<Cql> collect = split.stream().map(cql -> new Cql().setCql(cql).setParams(params)).collect(Collectors.toList());
            Neo4jMultipleUtil.executeCqlTrans(collect, driver1, driver2);
        }
    }

    /**
     * Each row becomes one flat map. A node column is replaced by its properties keyed by property
     * name, so the column name is lost and two node columns sharing a property key overwrite each
     * other; other columns keep their own key.
     */
    public List<Map<String, Object>> query(String statement, Map<String, Object> params) {
        List<Map<String, Object>> list = new ArrayList<>();
        Session session = sessionFactory.openSession();
        Result result = session.query(statement, params);
        result.forEach(stringObjectMap -> {
            Map<String, Object> item = new HashMap<>();
            stringObjectMap.forEach((k, v) -> {
                if (v instanceof NodeModel) {
                    NodeModel node = (NodeModel) v;
                    node.getPropertyList().forEach(p -> item.put(p.getKey(), p.getValue()));
                } else {
                    item.put(k, v);
                }
            });
            list.add(item);
        });
        return list;
    }

    /**
     * Finds nodes labelled col matching every params entry, e.g. col User and {id=[1,2]} give
     * match(n:`User`) where 1=1  and n.`id` in  $`id` return n; with params bound unchanged. An
     * empty map matches every node with the label, and a null value throws at getClass.
     */
    public List<Map<String, Object>> queryCol(String col, Map<String, Object> params) {
        List<Map<String, Object>> list = new ArrayList<>();
        Session session = sessionFactory.openSession();

        // 组装
        StringBuilder sb = new StringBuilder();
        sb.append("match(n:").append(quoteName(col)).append(")").append(" where 1=1 ");
        params.forEach((k, v) -> {
            sb.append(" and n.").append(quoteName(k));
            if (v instanceof Collection || v.getClass().isArray()) {
                sb.append(" in ");
            } else {
                sb.append(" = ");
            }
            sb.append(" $").append(quoteName(k)).append("");

        });
        sb.append(" return n;");
        String cql = sb.toString();
        Result result = session.query(cql, params);
        result.forEach(map -> {
            Object n = map.get("n");
            // A NodeModel is flattened to its properties; anything else is serialized to JSON and
            // parsed back into a fastjson JSONObject.
            if (n instanceof NodeModel) {
                NodeModel node = (NodeModel) n;
                Map map2 = new HashMap<>();
                node.getPropertyList().forEach(p -> map2.put(p.getKey(), p.getValue()));
                list.add(map2);
            } else {
                list.add(JSON.parseObject(JSON.toJSONString(n)));
            }
        });
        return list;
    }

    /**
     * Uses the same filter rules as queryCol, so an empty params map removes every node with the
     * label; detach delete also drops their relationships, which plain delete refuses for
     * connected nodes.
     */
    public void delete(String col, Map<String, Object> params) {
        // 组装
        StringBuilder sb = new StringBuilder();
        sb.append("match(n:").append(quoteName(col)).append(")").append(" where 1=1 ");
        params.forEach((k, v) -> {
            sb.append(" and n.").append(quoteName(k));
            if (v instanceof Collection || v.getClass().isArray()) {
                sb.append(" in ");
            } else {
                sb.append(" = ");
            }
            sb.append(" $").append(quoteName(k)).append("");

        });
        sb.append(" detach delete n");
        String cql = sb.toString();
        this.executeCypher(cql, params);
    }

    /**
     * fromParams and toParams are bound under separately prefixed parameter names, so a key present
     * in both keeps each side's own value for a and b.
     */
    public void createRelation(String fromTable, Map<String, Object> fromParams,
                               String toTable, Map<String, Object> toParams,
                               String relation) {
        StringBuilder sb = new StringBuilder();
        // Both patterns are matched as a cross product, then narrowed; e.g. fromParams {id=1} and
        // toParams {id=2} add and `a`.`id` =  $`from_id` and `b`.`id` =  $`to_id`, binding
        // from_id=1 and to_id=2.
        sb.append("match(a:").append(quoteName(fromTable)).append("),(b:").append(quoteName(toTable)).append(") where 1=1 ");
        Map<String, Object> params = new HashMap<>();
        sb.append(paramAnd(fromParams, "a", "from_", params)).append(paramAnd(toParams, "b", "to_", params));
        // merge links each matched pair once, so repeating the call adds no duplicate
        // relationship; several matches on either side link every pair.
        sb.append(" merge (a)-[:").append(quoteName(relation)).append("]->(b) ");
        String cyhper = sb.toString();
        this.executeCypher(cyhper, params);
    }

    public void createRelation(String fromTable, Map<String, Object> fromParams,
                               List<String> toTables, Map<String, Object> toParams,
                               String relation) {
        StringBuilder sb = new StringBuilder();
        // b has no label in the pattern; the label check against toTables comes later, so b may
        // carry any listed label.
        sb.append("match(a:").append(quoteName(fromTable)).append("),(b) where 1=1 ");
        Map<String, Object> params = MapUtil.of("toTables", toTables);
        sb.append(paramAnd(fromParams, "a", "from_", params)).append(paramAnd(toParams, "b", "to_", params));
        // create, unlike merge in the other overload, adds a new relationship on every call even
        // when one already joins the pair.
        sb.append(" and any(label in labels(b) where label in $toTables) create (a)-[:").append(quoteName(relation)).append("]->(b) ");
        String cyhper = sb.toString();
        // toTables is bound together with the prefixed fromParams and toParams entries.
        this.executeCypher(cyhper, params);
    }

    /**
     * 升级
     */
    public void updateVersion(String app, String version, String updateVersion) {
        // No label in the pattern, so any node with this athena_namespace and version is moved to
        // updateVersion.
        String cypher = "match(n{athena_namespace:$app,version:$version}) set n.version=$updateVersion";
        Map<String, Object> params = new HashMap<>();
        params.put("app", app);
        params.put("version", version);
        params.put("updateVersion", updateVersion);
        this.executeCypher(cypher, params);
    }

    public void updateTenantVersion(List<String> tenantIds, String updateVersion) {
        String cypher = "match(n:TenantEntity) where n.tenantId in $tenantIds set n.version=$updateVersion";
        Map<String, Object> params = new HashMap<>();
        params.put("tenantIds", tenantIds);
        params.put("updateVersion", updateVersion);
        this.executeCypher(cypher, params);
    }

    /**
     * 执行 cql list
     *
     * @param cqlList
     */
    public void executeCyphers(List<Cql> cqlList) {
        // The whole list goes out in one call, with no 1000-statement chunking as in the String
        // overload; each Cql keeps its own params.
        Neo4jMultipleUtil.executeCqlTrans(cqlList, driver1, driver2);

    }

    private static String paramMap(Map<String, Object> param) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        param.forEach((k, v) -> {
            sb.append(k).append(":");
            if (v instanceof String) {
                sb.append("'").append(v).append("'");
            } else if (!(v instanceof Collection)) {
                sb.append(v);
            }
            sb.append(",");
        });
        if (param.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 添加上聚合查询参数
     *
     * @param params 参数
     * @param alias  别称
     * @return
     */
    public static String paramAnd(Map<String, Object> params, String alias) {
        // Parameter names are unprefixed and the filled map is discarded, so the caller must bind
        // params itself under the same keys.
        return paramAnd(params, alias, "", new HashMap<>());
    }

    /**
     * Adds one condition per entry, naming the parameter prefix+key and recording the value there
     * in bound; e.g. alias a, prefix from_, code=[x,y] yields and `a`.`code` in  $`from_code` plus
     * from_code=[x,y]. A null value throws at getClass.
     */
    private static String paramAnd(Map<String, Object> params, String alias, String prefix, Map<String, Object> bound) {
        StringBuilder sb = new StringBuilder();
        params.forEach((k, v) -> {
            sb.append(" and ").append(quoteName(alias)).append(".").append(quoteName(k));
            if (v instanceof Collection || v.getClass().isArray()) {
                sb.append(" in ");
            } else {
                sb.append(" = ");
            }
            sb.append(" $").append(quoteName(prefix + k));
            bound.put(prefix + k, v);
        });
        return sb.toString();
    }

    /**
     * Backtick-quotes a name and doubles inner backticks, so a`b becomes `a``b` and cannot end the
     * quoting early; null becomes `null`.
     */
    private static String quoteName(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }


    /**
     * Only a Collection turns a condition into IN here, so an array is compared with =. A null
     * value yields an = condition, which never holds in Cypher, so no node is deleted.
     */
    public void cleanNeo4jData(String label, Map<String, Object> params) {
        List<Cql> cqlList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        sb.append("MATCH (node:").append(quoteName(label)).append(") where 1=1");
        params.forEach((k, v) -> {
            String op = "=";
            if (v instanceof Collection) {
                op = " in ";
            }
            sb.append(" and node.").append(quoteName(k)).append(op).append("$").append(quoteName(k));
        });
        sb.append(" detach delete node");
        String cql = sb.toString();
        cqlList.add(new Cql().setCql(cql).setParams(params));
        Neo4jMultipleUtil.executeCqlTrans(cqlList, driver1, driver2);
    }

    private List<Map<String, Object>> queryWithPagination(String label, Map<String, Object> params, int skip, int limit) {
        List<Map<String, Object>> list = new ArrayList<>();
        Session session = sessionFactory.openSession();

        // 组装 Cypher
        StringBuilder sb = new StringBuilder();
        sb.append("MATCH (n:").append(quoteName(label)).append(") WHERE 1=1 ");

        // 添加 WHERE 条件到查询字符串
        params.forEach((k, v) -> {
            sb.append(" AND n.").append(quoteName(k));
            if (v instanceof Collection || v.getClass().isArray()) {
                sb.append(" IN ");
            } else {
                sb.append(" = ");
            }
            sb.append(" $").append(quoteName(k));
        });

        // 添加 RETURN 语句
        sb.append(" RETURN n SKIP ").append(skip).append(" LIMIT ").append(limit);
        String cql = sb.toString();



        // 执行查询
        Result result = session.query(cql, params);
        result.forEach(map -> {
            Object n = map.get("n");
            if (n instanceof NodeModel) {
                NodeModel node = (NodeModel) n;
                Map<String, Object> map2 = new HashMap<>();
                node.getPropertyList().forEach(p -> map2.put(p.getKey(), p.getValue()));
                list.add(map2);
            } else {
                list.add(JSON.parseObject(JSON.toJSONString(n)));
            }
        });
        return list;
    }


}
