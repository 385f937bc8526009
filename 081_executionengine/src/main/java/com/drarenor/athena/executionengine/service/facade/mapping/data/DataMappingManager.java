/*
 * Builds a map of DataNode entries describing each action's response data, keyed by response
 * action id, and hands out one DataMappingHandler per request/response pair over a copy of that
 * map. getDatMappingHandler goes through getPack and createPack; the first time a response id is
 * seen, generateCollection builds a root node and analiyzeData walks nested maps and lists to add
 * child nodes. createPack then copies that collection into a pack stored under the pair key. Data
 * for "ExecutionParam" and "ExecutionSysParam" comes from inputParam, and data for every other id
 * comes from actionResponseMap.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.data;

import com.drarenor.athena.executionengine.core.holder.ReadContextHolder;
import com.drarenor.athena.executionengine.model.input.InputParamModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

public class DataMappingManager {

    /**
     * Keyed by response action id. generateCollection replaces the placeholder from
     * addNewCollection with the handler's own collection, and createPack copies from here.
     */
    private Map<String, HashMap<String, DataNode>> dataCollection; //actionId 对应的DataCollection 简单的下标查询map

    /**
     * Keyed by the pair key from getDataPackKey. Each value is a putAll copy of the response's
     * collection, so pairs get separate maps that still share the same DataNode objects.
     */
    private Map<String, HashMap<String, DataNode>> dataPackCollection;

    /**
     * Raw response data per action id, read by generateCollection and passed to createNode. The
     * first constructor replaces this initial map with the caller's map, and the second
     * constructor writes into it.
     */
    private Map<String, Object> actionResponseMap = new HashMap<>();

    private InputParamModule inputParam;

    /**
     * Holds two kinds of keys: pair keys, for handlers over packs, and bare response ids, for the
     * handler that generateCollection registers and analiyzeData looks up while walking the data.
     */
    private Map<String, DataMappingHandler> handlerCollection;

    private ReadContextHolder readContextHolder;

    /**
     * Keeps the caller's map itself, so responses the caller adds later are still seen when a
     * response id is first generated.
     */
    public DataMappingManager(Map<String, Object> actionResponseMap, InputParamModule inputParam){
        dataCollection = new ConcurrentHashMap();
        handlerCollection = new ConcurrentHashMap();
        dataPackCollection = new ConcurrentHashMap();
        this.actionResponseMap = actionResponseMap;
        this.inputParam = inputParam;
    }

    /**
     * 构造函数
     */
    public DataMappingManager(Object data){
        // Wraps a standalone payload as the pseudo action "ExecutionParam". A Map goes to param
        // and a List goes to paras; null and other types set neither.
        dataCollection = new ConcurrentHashMap();
        handlerCollection = new ConcurrentHashMap();
        dataPackCollection = new ConcurrentHashMap();
        inputParam = new InputParamModule();
        inputParam.setActionId("ExecutionParam");
        if(data!=null) {
            if (data instanceof Map) {
                inputParam.setParam((Map<String, Object>) data);
            } else if (data instanceof List) {
                inputParam.setParas((List<Map<String, Object>>) data);
            }
        }

        inputParam.setTenantId("");
        // Also stores the raw payload in the field's HashMap, although generateCollection reads
        // "ExecutionParam" from inputParam rather than from this map.
        actionResponseMap.put("ExecutionParam",data);
    }


    /**
     * 初始化动态非结构化数据的 data-mapping
     */
    private HashMap<String, DataNode> addNewCollection(String actionId){
        // Puts a fresh empty map under the id, replacing any earlier one. If generateCollection
        // later returns early, this empty map stays as the response's collection.
        HashMap<String, DataNode> data = new HashMap<>();
        dataCollection.put(actionId,data);

        if(!dataCollection.containsKey(actionId)){
            dataCollection.put(actionId,data);
        }

        return dataCollection.get(actionId);
    }

    private void createPackHandler(String dataPackKey, HashMap<String, DataNode> pack){
        // putIfAbsent keeps the first handler when two callers build the same pack key.
        handlerCollection.putIfAbsent(dataPackKey,new DataMappingHandler(pack,readContextHolder));
    }

    public String getDataPackKey(String requestActionId, String responseActionId){
        // For example, request "r1" and response "x" give the key "r1-x". release builds the same
        // key by hand, so both places must keep this format.
        return requestActionId+"-"+responseActionId;
    }

    private HashMap<String, DataNode> createPack(String requestActionId ,String responseActionId){
        // Generation runs only while no collection exists for the response id, so every request id
        // paired with that response reuses one analysed collection.
        synchronized (responseActionId){
            if(!dataCollection.containsKey(responseActionId)){
                generateCollection(responseActionId,addNewCollection(responseActionId));
            }
        }

        String dataPackKey = getDataPackKey(requestActionId, responseActionId);

        // A pack built earlier for this pair is returned as is. Otherwise the response's current
        // collection is copied, and the copy is what the pair's handler works on.
        if(dataPackCollection.containsKey(dataPackKey)){
            return dataPackCollection.get(dataPackKey);
        }else {
            HashMap<String, DataNode> pack = new HashMap<>();
            pack.putAll(dataCollection.get(responseActionId));
            dataPackCollection.put(dataPackKey,pack);
            return pack;
        }
    }

    /**
     * 获取动作节点的返回数据 分包collection
     * @param responseActionId
     * @return
     */
    private HashMap<String, DataNode> getPack(String requestActionId ,String responseActionId){
        // Whether a handler exists under the pair key decides whether anything is built, so after
        // release the pair is rebuilt on the next call.
        String dataPackKey = getDataPackKey(requestActionId, responseActionId);
        if(!handlerCollection.containsKey(dataPackKey)){
            createPackHandler(dataPackKey,createPack(requestActionId,responseActionId));
        }

        return dataPackCollection.get(dataPackKey);
    }


    /**
     * Calls getPack for its side effect of building the pack and its handler, then returns the
     * handler stored under the pair key.
     */
    public DataMappingHandler getDatMappingHandler(String requestActionId ,String responseActionId){
        //取 Pack 再取 handler

        if(getPack(requestActionId, responseActionId) == null){//当获取pack 不存在的时候 建立pack

        }

        return handlerCollection.get(getDataPackKey(requestActionId,responseActionId));
    }

    private void generateCollection(String reqonseActionId, HashMap<String, DataNode> data) {
        Object responseData = null;

        // The source is chosen by id: "ExecutionParam" prefers param and falls back to paras,
        // "ExecutionSysParam" uses sysParam, and any other id is looked up in actionResponseMap.
        if ("ExecutionParam".equals(reqonseActionId)) {
            responseData = inputParam.getParam() == null ? inputParam.getParas() : inputParam.getParam();
        }
        else if ("ExecutionSysParam".equals(reqonseActionId))
        {
            responseData = inputParam.getSysParam();
        }
        else{
            responseData = actionResponseMap.get(reqonseActionId);
        }

        // When the data is null, no handler is registered under the bare id and the collection
        // stays the empty map from addNewCollection, so the pair's pack is empty.
        if(responseData==null){ // 动作的返回数据不存在
            return;
        }

        DataMappingHandler handler = new DataMappingHandler(data,readContextHolder);
        // Registered under the bare response id because analiyzeData finds the handler by that id,
        // not by the pair key.
        handlerCollection.put(reqonseActionId,handler);
        boolean isRootNode = true;
        String nodeName = ".ROOT";
        String parentNodeId = null;
        int totalCnt = 1;
        String lastCollectionNode = null;
        boolean isArrayAsObject = false;
        String pathTemplate = "$";
        // A list root gets the template "$[*]", while paramPath stays "$" for both list and map
        // roots.
        if (responseData instanceof List) {
            pathTemplate += "[*]";
        }
        String paramPath = "$";

        boolean isObject = false;
        boolean isArray = false;

        // A list root counts as an object when any non-null element is a Map. For example, [null,
        // {"a":1}] gives true and ["x","y"] gives false.
        if (responseData instanceof List) {
            isArray = true;
            isObject = checkElementIsObject((List)responseData);


        }

        if (responseData instanceof Map) {
            isObject = true;
        }

        DataNode rootNode = handler.createNode(isRootNode, nodeName, parentNodeId,
                lastCollectionNode, totalCnt, isObject, isArray, isArrayAsObject,  pathTemplate,paramPath);

        String concreteJsonPath = "$";
        // The zone and total count of the root are worked out against the concrete path "$" before
        // the children are analysed.
        int zoneSize = handler.calcZoneSize(rootNode, responseData, reqonseActionId, concreteJsonPath);
        handler.setZone(concreteJsonPath,concreteJsonPath,rootNode,zoneSize); //设置列表的数据域
        handler.appendTotalCnt(rootNode,zoneSize);

        // Both data arguments start as the whole response. originData stays the whole response
        // through the recursion, so calcZoneSize always sees the full document.
        analiyzeData(reqonseActionId,responseData, responseData, rootNode, concreteJsonPath);
        dataCollection.put(reqonseActionId,handler.getDataCollection());
    }

    /**
     * Null elements are skipped and the first Map found returns true. An empty or null list
     * returns false through CollectionUtils.isEmpty.
     */
    private boolean checkElementIsObject(List responseData) {
        if(CollectionUtils.isEmpty(responseData)){
            return false;
        }

        for (Object element : (List<Object>) responseData) {
            if(element == null){
                continue;
            }
            if (element instanceof Map) {
                return true;
            }
        }
        return false;
    }

    /**
     * A child's paramPath is built from keys only, while its concrete path also carries list
     * indexes. For example, a root list [{A:..},{A:..}] gives the concrete paths "$[0].A" and
     * "$[1].A" but the one paramPath "$.A", so both share one node.
     */
    private void analiyzeData(String reqonseActionId, final Object data, final Object originData, DataNode parentDataNode, String parentConcretePath) {
        if(!handlerCollection.containsKey(reqonseActionId)){
        }

        DataMappingHandler nodeHandler = handlerCollection.get(reqonseActionId); //动作执行数据结构处理器

        if(data instanceof Map){
            Map<String,Object> mapData = (Map)data;
            // An empty map marks its parent node through setEmptyMapNode and adds no children.
            if (mapData.size() <= 0) //空节点 特殊处理
            {
                nodeHandler.setEmptyMapNode(parentDataNode);
                return;
            }
            String parentParamPath = nodeHandler.getParamPath(parentDataNode);
            for(Map.Entry<String,Object> subField : mapData.entrySet()){
                String subFieldParamPath = parentParamPath + "." + subField.getKey();
                DataNode dataNode = nodeHandler.getDataNodeByParamPath(subFieldParamPath); //查询这个paramPath的节点
                if(dataNode == null) {
                    // A node is created only the first time its paramPath is met; later list
                    // elements reuse it and only add zones and counts.
                    dataNode = nodeHandler.createNode(subField.getKey(), subField.getValue(), parentDataNode, subFieldParamPath, actionResponseMap.get(reqonseActionId));
                }

                // Must run before the zone is set, so a node first seen as a scalar or empty list
                // can still be flagged as an object when a later element holds maps.
                updateIsObject(subField.getValue(), dataNode); //当下一节点是数组对象 父节点要打标列表对象， null和其他数，值 非map

                String concreteJsonPath = parentConcretePath + "." + subField.getKey();
                int zoneSize = nodeHandler.calcZoneSize(dataNode, originData,reqonseActionId, concreteJsonPath);
                nodeHandler.setZone(concreteJsonPath,parentConcretePath,dataNode,zoneSize); //设置叶子节点的数据域
                nodeHandler.appendTotalCnt(dataNode,zoneSize);
                nodeHandler.addChildNode(parentDataNode,dataNode);
                analiyzeData(reqonseActionId, subField.getValue(), originData, dataNode, concreteJsonPath);
            }

        }else if(data instanceof List){
            List<Object> listData = (List)data;
            // An empty list adds nothing and leaves the parent node unchanged.
            if(listData.size()<=0){ // 空列表
                return;
            }


            int listIndex = 0;
            // A list creates no node of its own. Each element is analysed under the same parent,
            // with "[i]" appended to the concrete path.
            for(Object subData:listData){
                String concreteJsonPath = parentConcretePath+"["+listIndex+"]";
                analiyzeData(reqonseActionId, subData,  originData, parentDataNode, concreteJsonPath);
                listIndex++; //只修改累加 不重置
            }

        }

    }

    /**
     * Checks only the first element, unlike checkElementIsObject, which scans the whole list. For
     * example, [{"x":1}] sets object, but ["s",{"x":1}] does not. A node that is already both
     * array and object is left unchanged.
     */
    private void updateIsObject(Object jsonDataPart, DataNode dataNode) {
        if (dataNode.isArray() && dataNode.isObject()) {
            return;
        }

        if (jsonDataPart instanceof List) {
            List subCollection = (List) jsonDataPart;
            if (subCollection.size() > 0 && subCollection.get(0) instanceof Map) {
                dataNode.setObject(true);
            }
        }
    }

    /**
     * Handlers are built with the holder value set at that moment, so handlers built before this
     * call keep the earlier value.
     */
    public void setReadContextHolder(ReadContextHolder readContextHolder) {
        this.readContextHolder = readContextHolder;
    }

    /**
     * Removes the pair's handler and pack, plus the response's bare-id handler and collection.
     * Packs that other request ids hold for the same response stay cached.
     */
    public void release(String sourceKey,String currentKey) {
        String key = sourceKey + "-" + currentKey;
        handlerCollection.remove(key);
        handlerCollection.remove(currentKey);
        dataPackCollection.remove(key);
        dataCollection.remove(currentKey);
    }
}
