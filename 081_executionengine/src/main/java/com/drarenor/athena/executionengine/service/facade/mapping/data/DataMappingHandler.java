/*
 * Builds and navigates a tree of DataNode entries describing the shape of a JSON document, keyed
 * by node id, with a second index from parameter path to node id. Nodes are created top-down
 * through createNode, which derives a path template with [*] for each array level, links each node
 * to its nearest enclosing array (lastCollectionNode) and stores the route of ancestor ids.
 * Per-parent-instance array sizes are recorded as zones (calcZoneSize, then setZone). nextPos and
 * next then advance the zonePos cursors like an odometer, and getConcreteJsonPath fills the
 * template's wildcards from those cursors. concatJsonPath builds a separate path from the
 * globalPos values set by setNodePosition and setParentNodePosition, which the size queries use.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.data;

import com.drarenor.athena.executionengine.core.holder.ReadContextHolder;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class DataMappingHandler {

    /**
     * Used only by calcZoneSize to evaluate a length expression against the whole JSON document;
     * the constructor creates a new instance when null is passed.
     */
    private ReadContextHolder readContextHolder;

    /**
     * Node id to DataNode. The constructor keeps the caller's map object itself, so nodes added by
     * createNode also appear in the map the caller passed in.
     */
    private HashMap<String, DataNode> mappingDataCollection;

    /**
     * Parameter path to node id. Every paramPath-based lookup and convertToJsonRoute go through
     * it, so it must stay in step with mappingDataCollection.
     */
    private Map<String, String> idxPathToNode;

    /**
     * True only if the path was indexed, either from the initial collection or by createNode.
     */
    public boolean pathIsExistsInData(String path){
        return idxPathToNode.containsKey(path);
    }

    public DataMappingHandler(HashMap<String, DataNode> mappingDataCollection, ReadContextHolder readContextHolder){
        this.mappingDataCollection = mappingDataCollection;
        if (readContextHolder == null) {
            readContextHolder = new ReadContextHolder();
        }
        this.readContextHolder = readContextHolder;
        idxPathToNode = new HashMap<>();
        if (!mappingDataCollection.isEmpty()) {
            for (Map.Entry<String, DataNode> mappingData : mappingDataCollection.entrySet()) {
                // When two existing nodes share a paramPath, the one iterated last overwrites the
                // other, and HashMap iteration order is unspecified.
                idxPathToNode.put(mappingData.getValue().getParamPath(), mappingData.getKey());
            }
        }
    }

    /**
     * Returns the live map held by this handler, so a subclass that changes it changes this
     * handler's lookups directly.
     */
    protected HashMap<String, DataNode> getDataCollection() {
        return mappingDataCollection;
    }

    private void setIdxPathToNode(DataNode dataNode) {
        // Unlike the constructor, the first node registered for a path keeps it. A later node with
        // the same paramPath is still stored in mappingDataCollection but cannot be found by path.
        if (dataNode != null && !idxPathToNode.containsKey(dataNode.getParamPath())) {
            idxPathToNode.put(dataNode.getParamPath(), dataNode.getNodeId());
        }
    }

    /**
     * Maps each prefix of the dotted path to its node id, outermost first. For "a.b.c" the loop
     * adds id("a.b.c") and then id("a.b"), the last step adds id("a"), and the reverse gives
     * [id(a), id(a.b), id(a.b.c)]. A prefix that is not indexed contributes a null entry.
     */
    private List<String> convertToJsonRoute(String paramPath) {
        if (StringUtils.isEmpty(paramPath)) {
            return null;
        }
        List<String> jsonRoute = new ArrayList<>();
        String path = paramPath;
        // The condition pos > 0 also stops the loop at a dot in the first position, so that
        // leading segment is looked up as a whole.
        for (int pos = path.lastIndexOf("."); pos > 0; pos = path.lastIndexOf(".")){
            jsonRoute.add(idxPathToNode.get(path));
            path = path.substring(0, pos);
        }
        jsonRoute.add(idxPathToNode.get(path));
        Collections.reverse(jsonRoute);
        return jsonRoute;
    }

    /**
     * Low-level factory: builds the node, indexes it by paramPath, stores it by id and attaches
     * its route. The other createNode overload computes all of these arguments from the parent.
     */
    public DataNode createNode(boolean isRootNode, String nodeName,
                               String parentNodeId, String lastCollectionNode,
                               int totalCnt, boolean isObject, boolean isArray,
                               boolean isArrayAsObject, String pathTemplate, String paramPath) {
        String name = nodeName;
        // The root is always named ".ROOT", whatever nodeName is, and the methods below recognise
        // the root by that name.
        if (isRootNode){
            name = ".ROOT";
        }
        DataNode dataNode = new DataNode(name,parentNodeId,
                lastCollectionNode, totalCnt, isObject, isArray, isArrayAsObject, pathTemplate, paramPath, null);
        // The node is indexed before its route is computed, so the last route entry is its own id,
        // unless another node already owns the same paramPath.
        setIdxPathToNode(dataNode);
        mappingDataCollection.put(dataNode.getNodeId(),dataNode);
        if (!isRootNode){
            dataNode.setJsonRoute(convertToJsonRoute(paramPath));
        }
        return dataNode;
    }

    /**
     * Classifies the JSON fragment itself. A List is an array, and it is an object array only if
     * its first element is a Map; an empty list counts as a scalar array. A Map is an object.
     * parentNode must be non-null, because its template is read directly.
     */
    public DataNode createNode(String nodeName, Object jsonDataPart,DataNode parentNode,
                               String subFieldParamPath,
                               Object jsonDataWhole) {

        boolean isArray = false;
        boolean isObject = false;

        if (jsonDataPart instanceof List) {
            isArray = true;
            List subCollection = (List)jsonDataPart;
            if (subCollection.size()>0 && subCollection.get(0) instanceof Map) {
                isObject = true;
            }
        }
        if (jsonDataPart instanceof Map) {
            isObject = true;
        }
        // Example: parent template "$.orders[*]", name "items" and a List fragment give
        // "$.orders[*].items[*]". The number of [*] markers therefore equals the number of array
        // nodes on the route.
        String pathTemplate = getPathTemplate(parentNode) + "." + nodeName;
        if (isArray) {
            pathTemplate += "[*]";
        }
        int totalCnt = 0;
        String parentDataNodeId = getDataNodeId(parentNode);
        // Points to the nearest array ancestor: the parent itself if it is an array, otherwise
        // whatever the parent already pointed to. Nodes with no array above them get the parent's
        // value.
        String lastCollectionNode = isArray(parentNode)?getDataNodeId(parentNode):getLastCollectionNode(parentNode);
        DataNode dataNode = createNode(false,nodeName,parentDataNodeId,lastCollectionNode,
                totalCnt,isObject,isArray, false,pathTemplate, subFieldParamPath);
        mappingDataCollection.put(dataNode.getNodeId(),dataNode);
        return dataNode;
    }

    /**
     * Non-array nodes always have one slot. For arrays, "$.orders[0].items" becomes
     * "$.orders[0].items.length()", and the value read is cast to int, so getData must return an
     * Integer here.
     */
    public int calcZoneSize(DataNode dataNode, Object jsonDataWhole, String key, String jsonLengthPath) {
        int zoneSize = 1;
        if (dataNode.isArray()) {
            String concretePathForLength = jsonLengthPath + ".length()";
            // 执行计算zonesize
            zoneSize = (int)readContextHolder.getData(key, jsonDataWhole, concretePathForLength);
        }
        return zoneSize;
    }

    public void setZone(String concreteJsonPath, String parentConcretePath,DataNode dataNode, int zoneSize) {
        // Only the first size recorded for a parent path is kept, and later calls with the same
        // parentConcretePath are ignored. getZoneSize later reads the value under this same key.
        if (!isExistZone(dataNode,parentConcretePath)){
            addZone(dataNode,parentConcretePath,zoneSize);
        }
    }

    public void appendTotalCnt(DataNode dataNode, int count) {
        // totalCnt starts at 0 from createNode and grows only through this call. The size queries
        // return it for the root and for an empty fixedPath.
        dataNode.addTotalCnt(count);
    }

    /**
     * 获取DataNode
     *
     * @param nodeId
     * @return
     */
    public DataNode getDataNode(String nodeId) {
        return mappingDataCollection.get(nodeId);
    }

    /**
     * 获取DataNodeId
     *
     * @param dataNode
     * @return
     */
    public String getDataNodeId(DataNode dataNode) {
        if (dataNode == null) {
            return null;
        }
        return dataNode.getNodeId();
    }

    public String getDataNodeName(DataNode dataNode) {
        if (dataNode == null) {
            return null;
        }
        return dataNode.getNodeName();
    }

    public DataNode getDataNodeByParamPath(String paramPath) {
        String nodeId = idxPathToNode.get(paramPath);
        // A missing or empty id means the path is unknown, and null is returned rather than an
        // exception.
        if(nodeId != null && !nodeId.isEmpty()){
            return mappingDataCollection.get(nodeId);
        }else {
            return null;
        }
    }

    /**
     * 获取参数路径
     *
     * @param dataNode
     * @return
     */
    public String getParamPath(DataNode dataNode) {
        return dataNode.getParamPath();
    }

    public String getParamPath(String nodeId) {
        if (!mappingDataCollection.containsKey(nodeId)) {
            return null;
        }
        return mappingDataCollection.get(nodeId).getParamPath();
    }

    public String getNodeName(DataNode dataNode) {
        return dataNode.getNodeName();
    }

    public String getNodeName(String nodeId) {
        if (!mappingDataCollection.containsKey(nodeId)) {
            return null;
        }
        return mappingDataCollection.get(nodeId).getNodeName();
    }

    public String getPathTemplate(DataNode dataNode) {
        return dataNode.getPathTemplate();
    }

    public String getPathTemplate(String nodeId) {
        if (!mappingDataCollection.containsKey(nodeId)) {
            return null;
        }
        return mappingDataCollection.get(nodeId).getPathTemplate();
    }

    public String getPathTemplateByPath(String paramPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        return dataNode == null?null:dataNode.getPathTemplate();
    }

    public void setEmptyMapNode(String nodeId) {
        getDataNode(nodeId).setEmptyMap();

    }

    public void setEmptyMapNode(DataNode dataNode) {
        dataNode.setEmptyMap();
    }

    public List<String> getChildrenId(DataNode dataNode) {
        if (dataNode ==  null || dataNode.getChildren() == null) {
            return null;
        }
        return dataNode.getChildren();
    }

    public List<String> getChildrenId(String nodeId) {
        return getChildrenId(mappingDataCollection.get(nodeId));
    }

    /**
     * Returns 0 for the root, otherwise the zonePos of the direct parent, which is not necessarily
     * the enclosing collection.
     */
    private int getLastCollectionZonePos(DataNode node) {
        if (".ROOT".equals(node.getNodeName())) {
            return 0;
        }
        DataNode parentNode = getDataNode(node.getParentNodeId());
        return parentNode.getZonePos();
    }

    /**
     * Recursively builds an instance path from the root using zonePos. With a non-array root,
     * orders at zonePos 2 and items at zonePos 0, items gives "$.orders[2].items[0]". A root that
     * is an array yields "$[pos]".
     */
    private String getJsonPathInst(DataNode node) {
        String parentNodeId = node.getParentNodeId();
        String jsonPathInst = "";
        if (!".ROOT".equals(node.getNodeName())) {
            jsonPathInst = getJsonPathInst(mappingDataCollection.get(parentNodeId));
            jsonPathInst += "." + node.getNodeName();
        }else {
            jsonPathInst = "$";
        }
        if (node.isArray()) {
            jsonPathInst += "[" + node.getZonePos() + "]";
        }
        return jsonPathInst;
    }

    /**
     * A node's zone map holds, for each concrete path of a parent instance, how many elements the
     * node has there. This derives that parent path by dropping the node's last segment, for
     * example "$.orders[2].items[0]" becomes "$.orders[2]".
     */
    private int getZoneSize(DataNode node) {
        Map<String,Integer> zone = node.getZone();
        int zoneSize = 0;
        String jsonPathInst = getJsonPathInst(node);
        int pos = jsonPathInst.lastIndexOf(".");
        // For "$.orders[1]" the last dot is at index 1, so the result is "$". A root path has no
        // dot and also maps to "$".
        if (pos > 0) {
            jsonPathInst = jsonPathInst.substring(0, pos);
        } else {
            jsonPathInst = "$";
        }
        System.out.println(jsonPathInst);
        Integer zoneSize1 = zone.get(jsonPathInst);
        // A missing key gives 0, which makes nextPos treat the array as exhausted and carry into
        // the enclosing collection.
        zoneSize = zoneSize1==null?0:zoneSize1;
        return zoneSize;
    }

    /**
     * 获取节点所在Zone的数据长度
     *
     * @param paramPath
     * @return
     */
    public int getZoneDataSize(String paramPath) {
        // Resolves the parent's current instance path and reads this node's size there. For a
        // child of the root the key is "$" or "$[n]" from getJsonPathInst; deeper nodes use the
        // parent's concrete path from zonePos cursors.
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        int size = 0;
        if(dataNode != null) {
            if(".ROOT".equals(dataNode.getNodeName())) {
                // The root's own size is stored under "$" and must be present, because the Integer
                // is unboxed directly.
                size = dataNode.getZone().get("$");
            } else {
                DataNode parentNode = getParentNode(dataNode);
                String zoneKey = ".ROOT".equals(getDataNodeName(parentNode)) ? getJsonPathInst(parentNode) : getConcreteJsonPath(parentNode);
                size = getSizeInZone(dataNode,zoneKey);
            }
        }
        return size;
    }

    /**
     * 获取指定路径中数据长度
     *
     * @param paramPath
     * @param fixedPath
     * @return
     */
    public int getZoneDataSize(String paramPath, String fixedPath) {
        int size = 0;
        // Null or empty input yields 0 without a lookup.
        if (paramPath == null || paramPath.isEmpty() || fixedPath == null || fixedPath.isEmpty()){
            return size;
        }
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        if(dataNode != null){
            if(".ROOT".equals(dataNode.getNodeName())) {
                size = dataNode.getZone().get("$");
            } else {
                // The caller passes the node's own concrete path, and the zone key is its parent
                // part, for example "$.orders[1].items" gives "$.orders[1]". fixedPath must
                // contain a dot for non-root nodes.
                String zoneKey = fixedPath.substring(0,fixedPath.lastIndexOf("."));
                size = getSizeInZone(dataNode,zoneKey);
            }
        }
        return size;
    }

    /**
     * 获取指定路径中数据长度
     *
     * @param paramPath
     * @param fixedPath
     * @return
     */
    public int getPathDataSize(String paramPath,String fixedPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        int size = 0;
        if(dataNode == null) {
            return size;
        }

        // An empty fixedPath means the accumulated totalCnt. Any other fixedPath is matched
        // against the zone keys.
        if(fixedPath !=null && "".equals(fixedPath)) {
            size = dataNode.getTotalCnt();
        } else {
            if (dataNode.getZone() == null || dataNode.getZone().size() == 0)
                return size;
            for(Map.Entry<String, Integer> zoneSize : dataNode.getZone().entrySet()) {
                // Matching is by substring containment, not equality. With zones {"$.orders[0]":3,
                // "$.orders[1]":2}, fixedPath "$.orders" sums to 5, while "$.orders[1]" gives 2.
                if(zoneSize.getKey().contains(fixedPath)) {
                    Integer sizeValue = zoneSize.getValue();
                    size += sizeValue==null?0:sizeValue;
                }
            }
        }
        return size;
    }
    /**
     * 获取指定路径中数据长度
     *
     * @param paramPath
     * @return
     */
    public int getPathDataSize(String paramPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        int size = 0;
        if(dataNode == null) {
            return size;
        }

        if(".ROOT".equals(dataNode.getNodeName())) {
            size = dataNode.getTotalCnt();
        } else {
            // For non-root nodes the filter is the parent's globalPos-based path from
            // concatJsonPath, so the result depends on earlier setNodePosition or
            // setParentNodePosition calls.
            DataNode parentNode = getParentNode(dataNode);
            String fixedPath = concatJsonPath(parentNode);
            size = getPathDataSize(paramPath,fixedPath);
        }
        return size;
    }

    public int countCollectionInPath(String paramPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        return countCollectionInPath(dataNode);
    }
    /**
     * Counts hops along the lastCollectionNode chain. A node under items[*] under orders[*] counts
     * items and orders, plus any further links those nodes hold.
     */
    private int countCollectionInPath(DataNode dataNode){
        if(dataNode == null || dataNode.getLastCollectionNode() == null){
            return 0;
        }
        return countCollectionInPath(getDataNode(dataNode.getLastCollectionNode()))+1;
    }

    public List<String> getCollectionParamPathList(String paramPath){
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        List<String> pathList = getCollectionParamPathList(dataNode);
        // Ancestor paths are prefixes of descendant paths, so a lexicographic sort puts the
        // outermost collection first. An unknown path yields an empty list.
        Collections.sort(pathList);
        return pathList;
    }

    private List<String> getCollectionParamPathList(DataNode dataNode){
        List<String> paramPathList = new ArrayList<>();
        if(dataNode == null || dataNode.getLastCollectionNode() == null){
            return paramPathList;
        }
        DataNode parentNode = getDataNode(dataNode.getLastCollectionNode());
        paramPathList.add(parentNode.getParamPath());
        paramPathList.addAll(getCollectionParamPathList(parentNode));
        return paramPathList;
    }

    public boolean isCollectionParam(String paramPath) {
        // An unknown path is treated as a collection, returning true rather than failing.
        return getDataNodeByParamPath(paramPath) == null?true:getDataNodeByParamPath(paramPath).isArray();
    }

    public boolean isObjectCollectionParam(String paramPath){
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        return dataNode.isArray() && dataNode.isObject();
    }

    /**
     * Returns -1 when a zone already exists under the node's concrete path. Otherwise it advances
     * the enclosing collection through nextPos and returns that result.
     */
    private int isExistZone(DataNode node) {
        int lastCollectionZonePos = -1;
        String zoneKey = getConcreteJsonPath(node);
        if (!node.getZone().containsKey(zoneKey)) {
            System.out.println("----> 当前节点不存在，重新指定:"+zoneKey);
            lastCollectionZonePos = nextPos(mappingDataCollection.get(node.getLastCollectionNode()));
        }
        return lastCollectionZonePos;
    }

    /**
     * Advances cursors like an odometer and returns the new position of whichever array was
     * advanced, or -1 once every enclosing array is exhausted. A non-array node delegates to its
     * lastCollectionNode, which must then exist.
     */
    private int nextPos(DataNode node) {
        int lastCollectionZonePos;
        int zoneSize = getZoneSize(node);
        int zonePos = node.getZonePos();
        if (node.isArray()) {
            // zoneSize is this array's length within the current parent instance. Example: items
            // at pos 1 with 3 elements under "$.orders[0]" moves to 2.
            if (zonePos + 1 < zoneSize) {
                int tmp = zonePos;
                zonePos += 1;
                System.out.println("数据充足，node.Name:" + node.getNodeName() + " pos from " + tmp + " to " + zonePos);
                node.setZonePos(zonePos);
                return zonePos;
            } else {
                lastCollectionZonePos = -1;
                if (node.getLastCollectionNode() != null) {
                    System.out.println("即将进入：" + mappingDataCollection.get(node.getLastCollectionNode()).getNodeName());
                    // Carry step: the outer collection is advanced first. Only if that succeeds is
                    // this array reset to 0, so the next getZoneSize reads the new parent's
                    // length. The outer position is returned, not 0.
                    lastCollectionZonePos = nextPos(mappingDataCollection.get(node.getLastCollectionNode()));
                    if (lastCollectionZonePos >= 0) {
                        int tmp = zonePos;
                        zonePos = 0;
                        System.out.println("nextPos: node.Name:" + node.getNodeName() + " pos from " + tmp + " to " + zonePos);
                        node.setZonePos(zonePos);
                    }
                }
                return lastCollectionZonePos;
            }
        }else {
            System.out.println("即将进入："+mappingDataCollection.get(node.getLastCollectionNode()).getNodeName());
            return nextPos(mappingDataCollection.get(node.getLastCollectionNode()));
        }
    }

    public boolean next(String paramPath, String limitPath) {
        // limitPath is not consulted. The result is true while some array on the path still had a
        // next element.
        if (nextPos(getDataNodeByParamPath(paramPath)) < 0){
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据参数路径获取实际Json路径.例:pMainSchedule.orderCode -> $.pMainSchedule[0].orderCode
     * @param paramPath
     * @return
     */
    public String getConcreteJson(String paramPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        return getConcreteJsonPath(dataNode);
    }

    public String getConcreteJsonPath(DataNode node) {
        // Returns null when the node is unknown or has no children list.
        if (node ==  null || node.getChildren() == null) {
            return null;
        }
        String concretePath = node.getPathTemplate();
        List<String> nodeIdList = node.getJsonRoute();
        int pos = 0;
        // The route runs outermost first, and so do the template's [*] markers. Each array node
        // replaces the next remaining "*" with its zonePos. Example: "$.orders[*].items[*].sku"
        // with orders at 1 and items at 0 becomes "$.orders[1].items[0].sku".
        for(String nodeId : nodeIdList){
            DataNode nodeInRoute = getDataNode(nodeId);
            if (!nodeInRoute.isArray()) {
                continue;
            }
            pos = getZonePos(nodeInRoute);
            concretePath = concretePath.replaceFirst("\\*",String.valueOf(pos));
        }

        return concretePath;
    }

    public String getConcreteJsonPath(String currentNodeId) {
        return getConcreteJsonPath(mappingDataCollection.get(currentNodeId));
    }

    public int getZonePos(DataNode dataNode) {
        return dataNode.getZonePos();
    }

    public String getLastCollectionNode(DataNode dataNode) {
        return dataNode.getLastCollectionNode();
    }

    /**
     * Returns null both for an unknown path and for a node with no enclosing collection.
     */
    public String getLastCollectionNodeParamPath(String paramPath) {
        DataNode node = getDataNodeByParamPath(paramPath);
        if (node == null) {
            return null;
        }
        DataNode lastCollectionNode = getDataNode(node.getLastCollectionNode());
        if (lastCollectionNode == null) {
            return null;
        }
        return lastCollectionNode.getParamPath();
    }

    /**
     * 判断DataNode是否为List或者具备子的List，
     * 若Array，不一定该Node包含List，但其子必包含该List，若不为Array则该Node必不存在List
     * @param dataNode
     * @return
     */
    public boolean isArray(DataNode dataNode) {
        return dataNode.isArray();
    }
    public boolean isArray(String paramPath) {
        return getDataNodeByParamPath(paramPath).isArray();
    }

    public boolean isExistZone(DataNode dataNode, String zonePath) {
        Map<String, Integer> zone = dataNode.getZone();
        // Keys are concrete parent paths, such as "$.orders[1]", as written by setZone.
        return zone.containsKey(zonePath);
    }

    public void addZone(DataNode dataNode, String zonePath, int zoneSize) {
        Integer size = new Integer(zoneSize);
        dataNode.addZone(zonePath,size);
    }

    /**
     * 添加子节点
     *
     * @param parentNode
     * @param childNode
     */
    public void addChildNode(DataNode parentNode, DataNode childNode) {
        parentNode.addChildren(childNode.getNodeId());
    }

    public int getSizeInZone(DataNode dataNode, String zonePath) {
        Integer size = dataNode.getZone().get(zonePath);
        // A missing zone counts as 0 elements.
        return size==null?0:size;
    }

    public int getSizeInZone(String nodeId, String zonePath) {
        DataNode dataNode = mappingDataCollection.get(nodeId);
        return getSizeInZone(dataNode, zonePath);
    }

    public DataNode getParentNode(DataNode dataNode) {
        String parentNodeId = dataNode.getParentNodeId();
        // Only the root has no parent id, so it yields null.
        if (parentNodeId == null) {
            return null;
        }
        DataNode parentDataNode = mappingDataCollection.get(parentNodeId);
        return parentDataNode;
    }

    public DataNode getParentNode(String nodeId) {
        return getParentNode(mappingDataCollection.get(nodeId));
    }

    public void setParentNodePosition(String paramPath, int pos) {
        // Sets globalPos on the parent only when the parent is an array; otherwise the call does
        // nothing. paramPath must be known.
        DataNode dataNode = getParentNode(getDataNodeByParamPath(paramPath).getNodeId());
        if(dataNode != null && dataNode.isArray()) {
            dataNode.setGlobalPos(pos);
        }
    }

    /**
     * globalPos is separate from the zonePos used by nextPos and getConcreteJsonPath. It is read
     * only by concatJsonPath.
     */
    public void setNodePosition(String paramPath, int pos) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        if(dataNode != null && dataNode.isArray()) {
            dataNode.setGlobalPos(pos);
        }
    }
    public String getDataJsonPath(String paramPath) {
        DataNode dataNode = getDataNodeByParamPath(paramPath);
        if(dataNode == null) return null;
        return concatJsonPath(dataNode);
    }
    /**
     * Like getJsonPathInst, but it uses globalPos and indexes only arrays of objects. With orders
     * as an object array at globalPos 3 and tags as a scalar array, tags gives "$.orders[3].tags".
     */
    private String concatJsonPath(DataNode dataNode) {
        String jsonPath;
        if(".ROOT".equals(dataNode.getNodeName())) {
            jsonPath = "$";
        } else {
            jsonPath = concatJsonPath(getParentNode(dataNode.getNodeId()));
            jsonPath += "." + dataNode.getNodeName();
        }
        if(dataNode.isArray() && dataNode.isObject()) {
            jsonPath += "[" + dataNode.getGlobalPos() + "]";
        }
        return jsonPath;
    }

    public Set<String> getLeafParamPath(){
        if(MapUtils.isEmpty(mappingDataCollection)){
            return new HashSet<>();
        }
        // Scalar arrays count as leaves because only object nodes are excluded. Duplicate
        // paramPaths collapse into one entry, and the order follows the HashMap's iteration.
        Set<String> allLeafParamPathSet = new LinkedHashSet<>();
        for (Map.Entry<String, DataNode> entry : mappingDataCollection.entrySet()) {
            DataNode dataNode = entry.getValue();
            if(isLeafNode(dataNode)){
                allLeafParamPathSet.add(dataNode.getParamPath());
            }
        }
        return allLeafParamPathSet;
    }

    protected boolean isLeafNode(DataNode node){
        // A null node is never a leaf, so unknown paths return false.
        return !(node == null || node.isObject());
    }
    public boolean isLeafNode(String paramPath){
        return isLeafNode(getDataNodeByParamPath(paramPath));
    }

    public String getParentParamPath(String paramPath){
        DataNode node = getDataNodeByParamPath(paramPath);
        if(node == null) return null;
        // The root has an empty or null parent id and gives null.
        if(StringUtils.isEmpty(node.getParentNodeId())) {
            return null;
        }
        return getDataNode(node.getParentNodeId()).getParamPath();
    }

    public Map<String, Integer> getZoneByParamPath(String paramPath){
        return getDataNodeByParamPath(paramPath).getZone();
    }

    public int getTotalCountByParamPath(String paramPath){
        return getDataNodeByParamPath(paramPath).getTotalCnt();
    }

    public boolean isRootNode(String paramPath){
        // Assumes paramPath is known. The case-insensitive comparison differs from the exact
        // ".ROOT" checks used elsewhere.
        return ".ROOT".equalsIgnoreCase(getDataNodeByParamPath(paramPath).getNodeName());
    }

    public List<String> getChildrenParamPath(String paramPath){
        // Unknown paths and nodes without children give an empty list. Child ids missing from the
        // collection are skipped.
        List<String> nodeIds = getChildrenId(getDataNodeByParamPath(paramPath));
        if(CollectionUtils.isEmpty(nodeIds)){
            return Lists.newArrayList();
        }
        List<String> paramPathList = new ArrayList<>();
        for (String nodeId : nodeIds) {
            DataNode node = getDataNode(nodeId);
            if (node != null) {
                paramPathList.add(node.getParamPath());
            }
        }
        return paramPathList;
    }
}
