/*
 * Copies EspAction graph nodes from version '1.0' to version '2.0' and fills enum keys into their
 * stored field metadata. incrementSwitchEspAction handles many actions at once. It reads through
 * driver1 which actionIds exist only at 1.0 and which 1.0 nodes are newer than their 2.0 twin,
 * builds Cypher text in batches of 200, and runs it through Neo4jMultipleUtil against driver1 and
 * driver2. assignSwitchEspAction does the same for one actionId, writing one statement per
 * property, and reports the outcome as an EspActionIdSwitchResDto. updateEspActionEnumKey spreads
 * per-action work over a thread pool, where updateEspDictionaryKey parses the request/response
 * JSON, sets enum_key through putEnumKey and findEnumKey, and writes the result back.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiDataFieldMetadataDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.EspActionIdSwitchResDto;
import com.drarenor.athena.athena_deployer_service.domain.action.EspActionProp;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.enums.EspSwitchMsgEnum;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.ActionService;
import com.drarenor.athena.athena_deployer_service.service.deploy.ApplicationService;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringEscapeUtils;
import org.neo4j.driver.Driver;
import org.neo4j.driver.internal.InternalNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
@Slf4j
public class ActionServiceImpl implements ActionService {

    /**
     * Every read in this class goes through driver1, while writes are sent to both driver1 and
     * driver2.
     */
    @Autowired
    private Driver driver1;

    /**
     * Declared optional, so this bean may be absent; it only ever receives writes together with
     * driver1.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;

    @Autowired
    private ApplicationService applicationService;
    @Autowired
    private KmApiHelper kmApiHelper;

    @Override
    public void updateEspActionEnumKey(Map<String, List<String>> espActionEnumKey) {
        // Five threads, one task per map entry, so at most five actions are rewritten at the same
        // time.
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        for(Map.Entry<String, List<String>> entry : espActionEnumKey.entrySet()){
            executorService.submit(() -> {updateEspDictionaryKey(entry.getKey(),entry.getValue()); });
        }
        // shutdown lets the queued tasks run to the end but does not wait for them, so this method
        // returns before the updates finish.
        executorService.shutdown();
    }

    @Override
    public void incrementSwitchEspAction(String id) {
        //region 增量切换
        Neo4jManager neo4jManager = new Neo4jManager(this.driver1);

        // Only actionId values are fetched; they go into sets below, so an id found twice counts
        // once.
        List<Map<String, Object>> testAction = neo4jManager.ExecuteQuery("MATCH (n:EspAction) WHERE n.version = '1.0' RETURN n.actionId as actionId",new HashMap());
        List<Map<String, Object>> prodAction = neo4jManager.ExecuteQuery("MATCH (n:EspAction) WHERE n.version = '2.0' RETURN n.actionId as actionId",new HashMap());
        Set<String> testActionIdList = new HashSet<>();
        if(CollUtil.isNotEmpty(testAction)) {
            // String.valueOf turns a missing actionId into the text "null" rather than skipping
            // it.
            testAction.forEach(ta -> testActionIdList.add(String.valueOf(ta.get("actionId"))));
        }
        Set<String> prodActionIdList = new HashSet<>();
        if(CollUtil.isNotEmpty(prodAction)) {
            prodAction.forEach(ta -> prodActionIdList.add(String.valueOf(ta.get("actionId"))));
        }
        // What remains are ids that have a 1.0 node but no 2.0 node, e.g. {A,B,C} minus {B} leaves
        // {A,C}.
        testActionIdList.removeAll(prodActionIdList);

        //添加数据
        Map<String, Object> params = new HashMap<>();
        params.put("actionIdList",testActionIdList);
        // Labels are read as well because the create statements must repeat the source node's
        // labels literally.
        List<EspActionProp> needCreateNodes = neo4jManager.executeQueryList(
                "MATCH (node:EspAction) WHERE node.actionId in $actionIdList RETURN node.actionId as actionId,labels(node) as labels"
                ,params, EspActionProp.class);

        //更新数据
        List<EspActionProp> needUpdateNodes = neo4jManager.executeQueryList(
                "MATCH (node:EspAction{version:'1.0'}) MATCH (m:EspAction{version:'2.0'}) where node.actionId = m.actionId " +
                        "and ((node.updateTime>m.updateTime) or (node.updateTime is not null and m.updateTime is null)) " +
                        "return node.actionId as actionId"
                , new HashMap<>(),EspActionProp.class);

        // needUpdateNodes holds ids whose 1.0 updateTime is greater than the 2.0 one, or whose 2.0
        // node has no updateTime while the 1.0 node has one. Create statements are queued ahead of
        // update statements.
        List<Cql> executeCqlList = new ArrayList<>();
        List<String> createNodeStatementList = buildCreateNodeStatement(needCreateNodes);
        // Each statement is passed through escapeJava before it is wrapped in a Cql.
        createNodeStatementList.forEach(s -> executeCqlList.add(new Cql().setCql(StringEscapeUtils.escapeJava(s))));
        List<String> updateNodesStatementList = buildUpdateNodeStatement(needUpdateNodes);
        updateNodesStatementList.forEach(s -> executeCqlList.add(new Cql().setCql(StringEscapeUtils.escapeJava(s))));
        // All create and update statements go to both drivers in a single call.
        Neo4jMultipleUtil.executeCql(executeCqlList, new Driver[]{driver1, driver2});

        // The virtual tenant relation is merged only when at least one node was created; a run
        // that only updates skips this call.
        if (CollUtil.isNotEmpty(needCreateNodes)) {
            //新增时，创建新的与虚拟域的联系
            kmApiHelper.mergeCommonAppRelaWithVirtualTenant("espCommon", "2.0", "2.0");
        }

        //endregion
    }

    /**
     * Builds one statement per batch of up to 200 ids. Each statement copies every 1.0 property
     * onto the 2.0 node with set m=n, then puts version back to '2.0' and stamps switchTime.
     * Example: 450 ids give batches 0–199, 200–399 and 400–449, so three statements; an empty list
     * gives none.
     */
    private List<String> buildUpdateNodeStatement(List<EspActionProp> needUpdateNodes) {
        String updateCql = "match (n:EspAction{version:'1.0'}),(m:EspAction{version:'2.0'}) where n.actionId in [%s] and m.actionId = n.actionId set m=n,m.version='2.0',m.switchTime='%s';";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken once, so every batch gets the same switchTime.
        String dateStr = simpleDateFormat.format(new Date());
        //按照每200个 切割
        List<List<EspActionProp>> partition = new ArrayList<>();
        for (int i = 0; i < needUpdateNodes.size();i+=200){
            int end = Math.min(i + 200, needUpdateNodes.size());
            // The subList view is copied, so each batch holds its own list.
            partition.add(new ArrayList<>(needUpdateNodes.subList(i,end)));
        }
        List<String> res = new ArrayList<>();
        for (List<EspActionProp> espActionProps : partition) {
            // Ids are wrapped in single quotes and joined with commas, e.g. 'a1','a2', to fill the
            // list literal in the template.
            String actionIds = espActionProps.stream().map(e -> "'"+e.getActionId()+"'").collect(Collectors.joining(","));
            res.add(String.format(updateCql,actionIds,dateStr));
        }
        return res;
    }

    /**
     * Nodes are grouped by their joined labels because a Cypher create must name its labels
     * literally, and each group is then batched by 200. Example: labels [Action, EspAction] give
     * the key "Action:EspAction" and the pattern (m:Action:EspAction).
     */
    private List<String> buildCreateNodeStatement(List<EspActionProp> espActionPropList) {
        String createCql = "match (n:EspAction) where n.version = '1.0' and n.actionId in [%s] create (m%s) set m = n set m.version='2.0',m.switchTime='%s';";
        Map<String, List<EspActionProp>> labelsMap = espActionPropList.stream().collect(Collectors.groupingBy(e -> String.join(":", e.getLabels())));
        List<String> res = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = simpleDateFormat.format(new Date());
        for (Map.Entry<String, List<EspActionProp>> entry : labelsMap.entrySet()) {
            String labels = entry.getKey();
            List<EspActionProp> value = entry.getValue();
            //按照每200个 切割
            List<List<EspActionProp>> partition = new ArrayList<>();
            for (int i = 0; i < value.size();i+=200){
                int end = Math.min(i + 200, value.size());
                partition.add(new ArrayList<>(value.subList(i,end)));
            }

            for (List<EspActionProp> espActionProps : partition) {
                String actionIds = espActionProps.stream().map(e -> "'"+e.getActionId()+"'").collect(Collectors.joining(","));
                // The leading colon is added here because the joined key has none; the three
                // placeholders are filled in the order ids, labels, time.
                res.add(String.format(createCql,actionIds,":"+labels,dateStr));
            }
        }
        return res;
    }

    /**
     * Builds the update for a single node. It matches the 2.0 node with the same labels and
     * actionId, then sets every property except version and actionId, and finally switchTime,
     * returning the node.
     */
    private StringBuffer buildUpdateNodeStatement(Map<String, Object> nodeResult) {
        Map<String, Object> properties = ((InternalNode) nodeResult.get("node")).asMap();
        // An absent or empty actionId becomes an empty string inside the match pattern.
        String actionId = ObjectUtils.isEmpty(properties.get("actionId"))?"":(String)properties.get("actionId");
        StringBuffer nodeCypher = new StringBuffer("match (node");

        Collection<String> labels = ((InternalNode) nodeResult.get("node")).labels();
        for (String label : labels) {
            nodeCypher.append(String.format(":%s", label));
        }
        nodeCypher.append("{actionId:'").append(actionId).append("', version:'2.0'}) set ");
        properties.forEach((k, v) -> {
            if (!"version".equals(k) && !"actionId".equals(k)) {
                // Keys containing a dot are wrapped in backquotes so Cypher reads them as one
                // property name.
                if (k.contains(".")) {
                    nodeCypher.append("node.").append(String.format("`%s`",k));
                } else {
                    nodeCypher.append("node.").append(String.format("%s",k));
                }
                if (v instanceof String) {
                    String propertyValue = (String) v;
                    // Each single quote in a string value becomes a backslash followed by a double
                    // quote, so the value can sit inside the single-quoted literal.
                    propertyValue = propertyValue.replace("'","\\\"");
                    nodeCypher.append("=").append(String.format("'%s',", propertyValue));
                } else if (v instanceof Collection) {
                    nodeCypher.append("=[");
                    List propertyValueList = (List) v;
                    propertyValueList.forEach(propertyValue -> {
                        if (propertyValue instanceof String) {
                            nodeCypher.append(String.format("'%s'", propertyValue)).append(",");
                        } else {
                            nodeCypher.append(propertyValue).append(",");
                        }
                    });
                    if (!propertyValueList.isEmpty()) {
                        nodeCypher.deleteCharAt(nodeCypher.length() - 1);
                    }
                    nodeCypher.append("],");
                } else {
                    // Any other value is written using its toString form.
                    nodeCypher.append("=").append(v).append(",");
                }

            }
        });
        //update增加操作时间
        nodeCypher.append(String.format("node.switchTime='%s' return node",DateUtil.now()));
        // Each property assignment ends with a comma, which is why switchTime can be appended last
        // without a separator.
        return nodeCypher;
    }

    /**
     * Builds create (node:Labels{...}) from the source node. The property text comes from
     * applicationService.combineNodeProperties, then version '2.0' and switchTime are appended,
     * and the new node's internal id is returned.
     */
    private StringBuffer buildCreateNodeStatement(Map<String, Object> nodeResult){
        StringBuffer nodeCypher = new StringBuffer("create (node");
        Collection<String> labels = ((InternalNode) nodeResult.get("node")).labels();

        for (String label : labels) {
             nodeCypher.append(String.format(":%s",label));
        }
        nodeCypher.append("{");

        Map<String, Object> properties = ((InternalNode) nodeResult.get("node")).asMap();
        String actionId = ObjectUtils.isEmpty(properties.get("actionId"))?"":(String)properties.get("actionId");
        applicationService.combineNodeProperties(properties, nodeCypher);
        nodeCypher.append(String.format("version:'2.0', switchTime:'%s'}) return id(node) as nodeId", DateUtil.now()));
        return nodeCypher;
    }


    /**
     * 通过Action Id切换ESP
     * @param actionId 操作ActionId
     * @param createdActionIdList 需要关联共通应用Action Id
     */
    @Override
    public EspActionIdSwitchResDto assignSwitchEspAction(String id, String actionId,List<String> createdActionIdList) {
        // All reads for this single-action switch go through driver1.
        Neo4jManager neo4jManager1 = new Neo4jManager(this.driver1);

        //查询版本1.0及2.0且actionId为当前actionId的ESP
        Map<String, Object> param = new HashMap<>();
        param.put("actionId",actionId);
        List<Map<String, Object>> testAction = neo4jManager1.ExecuteQuery("MATCH (n:EspAction) WHERE n.version = '1.0' and n.actionId=$actionId RETURN n.actionId as actionId",param);
        List<Map<String, Object>> prodAction = neo4jManager1.ExecuteQuery("MATCH (n:EspAction) WHERE n.version = '2.0' and n.actionId=$actionId RETURN n.actionId as actionId",param);
        List<String> testActionIdList = new ArrayList<>();
        List<String> prodActionIdList = new ArrayList<>();

        //判断1.0库是否存在actionId为actionId的记录
        if (CollUtil.isEmpty(testAction)){
            // When no 1.0 node exists, UPDATE_FAIL is returned and nothing is written.
            return new EspActionIdSwitchResDto(EspSwitchMsgEnum.UPDATE_FAIL.getType(), EspSwitchMsgEnum.UPDATE_FAIL.formatMsg(actionId,"未查到1.0版本的数据"));
        }
        testAction.forEach(ta->testActionIdList.add(String.valueOf(ta.get("actionId"))));

        // A non-empty 2.0 result selects the update path below; otherwise the node is created.
        if(CollUtil.isNotEmpty(prodAction)) {
            prodAction.forEach(ta -> prodActionIdList.add(String.valueOf(ta.get("actionId"))));
        }
        List<Cql> executeCqlList = new ArrayList<>();
        //判断2.0库是否存在actionId
        if (prodActionIdList.size() > 0){
            //查询更新时间与生产环境不相同的数据
            List<Map<String, Object>> needUpdateNodes = neo4jManager1.ExecuteQuery("MATCH (node:EspAction{version:'1.0'}) MATCH (m:EspAction{version:'2.0'}) where node.actionId = m.actionId and m.actionId = $actionId " +
                    "and ((node.updateTime>m.updateTime) or (node.updateTime is not null and m.updateTime is null)) " +
                    "return node"
                    ,param);
            // When a 2.0 node exists but the 1.0 node is not newer, NOT_NEED_UPDATE is returned
            // and nothing is written.
            if (needUpdateNodes.isEmpty()) {
                //2.0存在，但是没有需要更新的数据
                return new EspActionIdSwitchResDto(EspSwitchMsgEnum.NOT_NEED_UPDATE.getType(), EspSwitchMsgEnum.NOT_NEED_UPDATE.formatMsg(actionId,"1.0和2.0数据更新时间相同"));
            }
            // Each matched 1.0 node yields one per-property update statement.
            for (Map<String, Object> nodeResult : needUpdateNodes) {
                StringBuffer nodeCypher = buildUpdateNodeStatement(nodeResult);
                executeCqlList.add(new Cql().setCql(StringEscapeUtils.escapeJava(nodeCypher.toString())));
            }
            Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
        }else{
            //查询需要创建的节点属性等
            List<Map<String, Object>> needCreateNodes = neo4jManager1.ExecuteQuery("MATCH (node:EspAction) WHERE node.version='1.0' and node.actionId = $actionId RETURN node",param);

            // Every 1.0 node with this actionId yields one create statement.
            for (Map<String, Object> nodeResult : needCreateNodes) {
                StringBuffer nodeCypher = buildCreateNodeStatement(nodeResult);
                executeCqlList.add(new Cql().setCql(StringEscapeUtils.escapeJava(nodeCypher.toString())));
            }
            Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
            // The actionId is added to the caller's list only on the create path, so that list
            // must be mutable and ends up holding only newly created actions.
            createdActionIdList.add(actionId);
        }


        // UPDATE_SUCCESS is returned after both the update path and the create path.
        return new EspActionIdSwitchResDto(EspSwitchMsgEnum.UPDATE_SUCCESS.getType(), EspSwitchMsgEnum.UPDATE_SUCCESS.formatMsg(actionId,""));
    }

    @Override
    public void createEspActionRelaWithVirtualTenant() {
        // Same merge call that the bulk switch makes after it creates nodes.
        kmApiHelper.mergeCommonAppRelaWithVirtualTenant("espCommon", "2.0", "2.0");
    }

    @Override
    public List<EspActionIdSwitchResDto> kmAssignSwitchEspAction(String token, String id, String actionIds) {
        // Delegates entirely to KmApiHelper with the token and returns its list unchanged.
        List<EspActionIdSwitchResDto> res = kmApiHelper.assignSwitchEspAction(token, id, actionIds);
        return res;
    }


    /**
     * 更新字典id
     */
    public void updateEspDictionaryKey(String actionId,List<String> actionEnumKey){
        // Reads request_parameters and response_object from the first matching 1.0 node only.
        Neo4jManager neo4jManager = new Neo4jManager(this.driver1);
        Map<String, Object> upAppParams = new HashMap<>();
        upAppParams.put("actionId",actionId);
        upAppParams.put("version","1.0");
        //根据action查询出所有的action数据
        List<Map<String, Object>> executeQuery = neo4jManager.ExecuteQuery("match(n:EspAction) where n.actionId=$actionId and n.version=$version return n.request_parameters as request_parameters,n.response_object as response_object",upAppParams);
        // When no 1.0 node matches, nothing is changed.
        if(executeQuery.size()>0){
            //转换格式为String
            Object request_parameters_str = executeQuery.get(0).get("request_parameters");
            //解析字段数据
            List<ApiDataFieldMetadataDTO> request_parameters = JSONArray.parseArray((String) request_parameters_str, ApiDataFieldMetadataDTO.class);
            // Each top-level request field starts its path with its own data_name.
            request_parameters.forEach(request_parameter->putEnumKey("request",request_parameter.getData_name(),request_parameter,actionEnumKey));
            //反向为string
            String request_str = JSON.toJSONString(request_parameters);

            //转换格式为String
            Object response_object_str = executeQuery.get(0).get("response_object");
            //解析字段数据
            String response_str = "";
            // When response_object is empty, response_str stays empty and that value is written
            // back.
            if(!ObjectUtils.isEmpty(response_object_str)) {
                ApiDataFieldMetadataDTO response_object = JSONObject.parseObject((String) response_object_str, ApiDataFieldMetadataDTO.class);
                putEnumKey("response",response_object.getData_name(), response_object, actionEnumKey);
                response_str = JSON.toJSONString(response_object);
            }

            //更新数据的时间.
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Map<String, Object> updateParams = new HashMap<>();
            updateParams.put("actionId", actionId);
            updateParams.put("request_parameters", request_str);
            updateParams.put("response_object", response_str);
            updateParams.put("updateTime", dateFormat.format(date));
            StringBuffer stringBuffer = new StringBuffer();
            // The write matches nodes carrying both Action and EspAction labels, while the read
            // above matched EspAction alone.
            stringBuffer.append("Match (action:Action:EspAction {");
            stringBuffer.append("actionId:$actionId");
            stringBuffer.append(", version:'1.0'}) set action.request_parameters=$request_parameters");
            stringBuffer.append(", action.response_object=$response_object");
            stringBuffer.append(", action.updateTime=$updateTime");
            // Values are bound as parameters, and the statement is sent to both drivers.
            Neo4jMultipleUtil.executeCql(StringEscapeUtils.escapeJava(stringBuffer.toString()), updateParams, new Driver[]{driver1, driver2});
        }
    }

    /**
     * For an "object" field, it recurses into sub-objects, extending fullPath with each sub-field
     * name. Leaf sub-fields, and any field that is not an object, get enum_key from findEnumKey
     * using the path type___fullPath___name. Example: an object "order" with a leaf "status" gives
     * request___order.status___status, and a plain field "qty" gives request___qty___qty.
     */
    public void putEnumKey(String type, String fullPath, ApiDataFieldMetadataDTO apiDataFieldMetadataDTO, List<String> actionEnumKey){
        if("object".equals(apiDataFieldMetadataDTO.getData_type())){
            List<ApiDataFieldMetadataDTO> subFieldList = apiDataFieldMetadataDTO.getField();
            for (ApiDataFieldMetadataDTO subField : subFieldList) {
                if(("object").equals(subField.getData_type())){
                    putEnumKey(type,fullPath+"."+subField.getData_name(),subField, actionEnumKey);
                }else {
                    // The sub-field name appears twice: once appended to the dotted path and once
                    // as the final segment.
                    String path = type+"___"+fullPath + "."+subField.getData_name()+"___"+subField.getData_name();
                    subField.setEnum_key(findEnumKey(actionEnumKey,path));
                }
            }
        }else{
            String path = type+"___"+fullPath + "___"+apiDataFieldMetadataDTO.getData_name();
            apiDataFieldMetadataDTO.setEnum_key(findEnumKey(actionEnumKey,path));
        }
    }
    
    /**
     * Takes the first entry that contains the path, splits it on path + "___", and returns the
     * last piece. Example: "request___order.status___status___KEY" returns "KEY".
     */
    private String findEnumKey(List<String> actionEnumKey,String path){
        String data = actionEnumKey.stream().filter(ae->{return ae.contains(path);}).findFirst().orElse(null);
        // When no entry matches, null is returned, so the caller sets enum_key to null.
        if(StringUtils.isEmpty(data)){
            return null;
        }
        String[] split = data.split(path + "___");
        // When nothing follows the separator, the split yields one piece and null is returned.
        if(split.length>1){
            return split[split.length-1];
        }
        return null;
    }
}
