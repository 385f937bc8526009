/*
 * Extracts business-key rows from event JSON by walking the tree against a metadata unit. parse
 * dispatches on node type: an object is walked as one unit, while an array is walked element by
 * element. The recursive walk stores each leaf whose index-free path is among the metadata's JSON
 * paths in a MultiValueMap under that path, as a value plus an index path that keeps the array
 * positions. The collected values are then assembled into one JSONObject per key instance, either
 * by position or, when a longest path exists, by matching index paths.
 */
package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.parser.dto.BkNode;
import com.drarenor.athena.atmc.common.bk.parser.dto.BkNodeDto;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.MetadataUnit;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBkInstanceParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBkInstanceParser.class);

    /**
     * 根据不同的数据类型、不同的元数据信息，进行业务主键实例解析
     * @param tempMetadata 元数据信息
     * @param originalNode json格式的源数据
     * @param rootName 根节点名称
     * @return 实例数据
     */
    protected List<JSONObject> parse(MetadataUnit tempMetadata, JsonNode originalNode, String rootName) throws Exception {
        // step 1: 解析数据节点
        JsonNode dataNode = originalNode;
        // Leaf paths are later made relative by cutting at the first dot of the index path, which
        // falls right after rootName only when rootName itself contains no dot.
        String dataNodePath = rootName;

        // step 2: 依据dataNode类型解析事件数据
        if (dataNode.isObject()) {
            return parseWhenBkNodeIsObject(tempMetadata, dataNode, dataNodePath);
        } else if (dataNode.isArray()) {
            return parseWhenBkNodeIsArray(tempMetadata, dataNode, dataNodePath);
        } else {
            // Scalars and missing nodes cannot hold key rows, so they are rejected with a business
            // exception that carries the node type.
            LOGGER.error("数据节点类型为{}，非Object/Array类型!", dataNode.getNodeType());
            throw ErrorCodeEnum.TASK_BK_DATANODE_GET_NODE_TYPE.getBusinessExceptionWithArgs(dataNode.getNodeType());
        }
    }


    /**
     * 获取挂钩点元数据
     * @param tempMetadata 元数据信息
     * @param originalNode 事件元数据
     * @param rootName 根节点信息
     * @return 可使用的节点(Obj/Obj.attr/List/List.attr)
     */
    private BkNodeDto getBkNode(MetadataUnit tempMetadata, JsonNode originalNode, String rootName) {
        // 步骤1：获取挂钩点节点路径和数据
        boolean isSinglePath = tempMetadata.getShortestPath().indexOf(".") == -1;
        // For a shortestPath of purchase.key1.purchase_no the attribute is dropped, giving
        // purchase.key1; a path with no dot is used whole.
        String dataNodePath = tempMetadata.getShortestPath();
        if (!isSinglePath) {
            dataNodePath =  tempMetadata.getShortestPath().substring(0, tempMetadata.getShortestPath().lastIndexOf("."));
        }

        if (tempMetadata.isRoot()) {
            return new BkNodeDto(originalNode, dataNodePath);
        }
        // With rootName data this reads the pointer /data/purchase/key1; Jackson's at returns a
        // missing node rather than null, and since that node is not an object it reaches the last
        // return unchanged.
        JsonNode dataNode = originalNode.at("/" + rootName + "/" + dataNodePath.replace(".", "/"));

        // 步骤2：需要检测可用性
        if (dataNode.isObject()) {
            // 2.1 单路径则直接取根节点
            if (dataNodePath.indexOf(".") == -1) {
                return new BkNodeDto(originalNode.at("/" + rootName), dataNodePath);
            }
            // 2.2 向上获取
            String tempDataNodePath = dataNodePath.substring(0, dataNodePath.lastIndexOf("."));
            // When the node is an object, the node one level up (/data/purchase in the example) is
            // returned instead, while the path handed back stays the full dataNodePath.
            dataNode = originalNode.at("/" + rootName + "/" + tempDataNodePath.replace(".", "/"));
            return new BkNodeDto(dataNode, dataNodePath);
        }
        return new BkNodeDto(dataNode, dataNodePath);
    }

    /**
     * 解析事件数据,数据格式为arrayNode(相当于json-list-type类型)
     * @param tempMetadata 元数据信息
     * @param dataNode 待解析的数据节点
     * @param dataNodePath 数据节点路径
     * @return 事件的实例数据
     */
    private List<JSONObject> parseWhenBkNodeIsArray(MetadataUnit tempMetadata, JsonNode dataNode, String dataNodePath) {
        List<JSONObject> eventData = new ArrayList<>();
        dataNode.elements().forEachRemaining(item -> {
            MultiValueMap eventContext = new MultiValueMap();
            // Each element gets its own context, so values from different elements never pair up;
            // the index path starts as dataNodePath.0, giving every leaf a fixed first segment
            // after rootName.
            parseBkInstanceData(item, dataNodePath, dataNodePath + ".0", eventContext, tempMetadata, 0);
            if (CollectionUtils.isEmpty(eventContext)) {
                LOGGER.warn("节点数据[{}]中解析的对应Bk数据为空,数据不一致处理结束!", JsonUtils.objectToString(item));
                // Returning from the lambda skips only this element; the remaining elements are
                // still parsed.
                return;
            }
            if (tempMetadata.isExistLongest()) {
                eventData.addAll(processBkWhenExistLongest(tempMetadata, eventContext));
            } else {
                eventData.addAll(processBkWhenNotExistLongest(tempMetadata, eventContext));
            }
        });
        return eventData;
    }

    /**
     * 解析事件数据,数据格式为obj(如果obj中有list),相当于json-object-type类型
     * @param tempMetadata 元数据信息
     * @param dataNode 待解析的数据节点
     * @param dataNodePath 数据节点路径
     * @return 事件的实例数据
     */
    private List<JSONObject> parseWhenBkNodeIsObject(MetadataUnit tempMetadata, JsonNode dataNode, String dataNodePath)
            throws Exception {
        List<JSONObject> eventData = new ArrayList<>();
        MultiValueMap eventContext = new MultiValueMap();
        // elements() walks the object's values, not its keys, so each value starts at path
        // rootName; for a wrapper {"data": {...}} with rootName data, the inner fields become
        // data.purchase, data.dueDate and so on.
        dataNode.elements().forEachRemaining(item -> parseBkInstanceData(item, dataNodePath, dataNodePath + ".0",
                eventContext, tempMetadata, 0));
        if (CollectionUtils.isEmpty(eventContext)) {
            LOGGER.warn("节点数据[{}]中解析的对应Bk数据为空,数据不一致处理结束!", JsonUtils.objectToString(dataNode));
            // Unlike the array case, an object that yields no key values fails the whole parse.
            throw ErrorCodeEnum.TASK_BK_DATA_EMPTY.getBusinessExceptionWithArgs(JsonUtils.objectToString(dataNode));
        }
        if (tempMetadata.isExistLongest()) {
            eventData.addAll(processBkWhenExistLongest(tempMetadata, eventContext));
        } else {
            eventData.addAll(processBkWhenNotExistLongest(tempMetadata, eventContext));
        }
        return eventData;
    }

    /**
     * 对Instance中存在两种矛盾的list类型进行处理
     * @param metadataUnit 元数据
     * @param valueMap 解析出来的Instance Data
     * @return 合格的唯一事件主键
     */
    private List<JSONObject>  processBkWhenExistLongest(MetadataUnit metadataUnit, MultiValueMap valueMap) {
        List<JSONObject> tempResult = new ArrayList<>();
        // Each value at the instance path yields at most one row, and its indexJsonPathVal is used
        // to locate the sibling values of the other key fields.
        List<JSONObject> longestObjects = (List<JSONObject>) valueMap.getCollection(metadataUnit.getPathInstance());
        for (JSONObject obj : longestObjects) {
            JSONObject singleObject = new JSONObject();
            for (Iterator<Map.Entry<String, BkNode>> iterator = metadataUnit.getBkFields().entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, BkNode> entry = iterator.next();
                if (entry.getValue().getNodePath().equals(metadataUnit.getPathInstance())) {
                    // A field that lies on the instance path takes the candidate's own value
                    // without any lookup.
                    singleObject.put(entry.getKey(), obj.getString("value"));
                } else {
                    List<JSONObject> tempObjects = (List<JSONObject>) valueMap.getCollection(entry.getValue().getNodePath());
                    // The emptyString marker stands for a failed lookup, whether the field path
                    // collected nothing or no index path matched.
                    String tempValue = tempObjects == null ? "emptyString"
                            : getBkValue(tempObjects, obj.getString("indexJsonPathVal"), entry.getValue());
                    if ("emptyString".equals(tempValue)) {
                        LOGGER.warn("通过实例路径[{}]获取目标jsonPath[{}]对应属性值失败, 请查看！", obj.getString("indexJsonPathVal"), entry.getValue());
                        // On a failed lookup the row is cleared and the remaining fields are
                        // skipped, so the candidate yields no row.
                        singleObject.clear();
                        break;
                    }
                    singleObject.put(entry.getKey(), tempValue);
                }
            }
            if (CollectionUtils.isNotEmpty(singleObject)) {
                tempResult.add(singleObject);
            }
        }
        return tempResult;
    }

    /**
     * Finds another key field's value in the same array element as an instance value by rewriting
     * the instance's index path; for the target purchase.key1.purchase_no, relativePath is
     * purchase.key1, propName is purchase_no and parentPropName is key1.
     */
    private String getBkValue(List<JSONObject> bkInfo, String insInxJsonPath, BkNode bkNode) {
        // 原始路径最长的公共的非根路径部分
        String targetJsonPath = bkNode.getNodePath();
        String relativePath = targetJsonPath.substring(0, targetJsonPath.lastIndexOf("."));
        // 获取目标属性名与目标属性的上一级json路径名
        String propName = targetJsonPath.substring(targetJsonPath.lastIndexOf(".") + 1);
        String parentPropName = relativePath.substring(relativePath.lastIndexOf(".") + 1);

        // 获取目标属性对应的 带数组索引 的json path
        if (insInxJsonPath.indexOf(parentPropName) < 0) {
            return "emptyString";
        }
        // Points just past parentPropName and its following dot; for the instance path
        // data.0.purchase.0.key1.1.purchase_seq, that is the position of the 1.
        int insParentProIndex = insInxJsonPath.indexOf(parentPropName) + parentPropName.length() + 1;
        String relativeInxJsonPath;

        if (bkNode.isParentIsArray()) {
            // When the parent is an array, the element index follows the parent name and the cut
            // keeps it, so the example becomes data.0.purchase.0.key1.1.purchase_no.
            int insPropIndex = insInxJsonPath.indexOf(".", insParentProIndex);
            relativeInxJsonPath = insInxJsonPath.substring(0, insPropIndex + 1) + propName;
        } else {
            // Otherwise the property follows the parent name directly, so
            // data.0.process_EOC.eoc_company_id becomes data.0.process_EOC.eoc_site_id.
            relativeInxJsonPath = insInxJsonPath.substring(0, insParentProIndex) + propName;
        }

        // A linear scan over the field's collected values, in which the first exact index-path
        // match wins.
        for (JSONObject object : bkInfo) {
            if (object.getString("indexJsonPathVal").equals(relativeInxJsonPath)) {
                return object.getString("value");
            }
        }
        return "emptyString";
    }

    // 按实例索引逐个组装业务主键
    private List<JSONObject>  processBkWhenNotExistLongest(MetadataUnit metadataUnit, MultiValueMap valueMap) {
        // Rows are paired by position: with four values at the instance path, row i takes the i-th
        // collected value of every key field, so each field path must hold at least that many
        // values, collected in the same order.
        int insMaxSize = ((List<JSONObject>)valueMap.get(metadataUnit.getPathInstance())).size();
        List<JSONObject> eventBk = new ArrayList<>();
        for (int i = 0; i < insMaxSize; i++) {
            JSONObject tempObj = new JSONObject();
            for (Iterator<Map.Entry<String, BkNode>> iterator = metadataUnit.getBkFields().entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, BkNode> entry = iterator.next();
                List<JSONObject> tempVal = (List<JSONObject>) valueMap.get(entry.getValue().getNodePath());
                tempObj.put(entry.getKey(), tempVal.get(i).getString("value"));
            }
            eventBk.add(tempObj);
        }
        return eventBk;
    }


    /**
     * 递归遍历jsonNode，寻找对应路径下所有的json对象
     * @param dataNode 数据节点
     * @param currentJsonPath 当前节点的路径
     * @param currentJsonIndexPath 当前节点的数组索引路径
     * @param eventContext 事件上下文
     * @param metadataUnit 元数据信息
     * @param index 当前节点在所属数组中的索引
     */
    private void parseBkInstanceData(JsonNode dataNode, String currentJsonPath, String currentJsonIndexPath, MultiValueMap eventContext, MetadataUnit metadataUnit, int index) {
        if (dataNode.isObject()) {
            // 是obj类型
            ObjectNode object = (ObjectNode) dataNode;
            Iterator<Map.Entry<String, JsonNode>> iterator = object.fields();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                // Plain paths gain only the key, while index paths also gain array positions
                // below, so one plain path can match many leaves.
                String tempCurrentPath = currentJsonPath.concat(".").concat(entry.getKey());
                String tempCurrentIndexPath = currentJsonIndexPath.concat(".").concat(entry.getKey());
                // 递归parse
                parseBkInstanceData(entry.getValue(), tempCurrentPath, tempCurrentIndexPath, eventContext, metadataUnit, index);
            }
        } else if (dataNode.isArray()){
            // 是array类型
            ArrayNode tempNode = (ArrayNode) dataNode;
            Iterator<JsonNode> iterator = tempNode.elements();
            int i = 0;
            while (iterator.hasNext()) {
                JsonNode temp =  iterator.next();
                // An array element keeps its parent's plain path and adds its position only to the
                // index path.
                parseBkInstanceData(temp, currentJsonPath, currentJsonIndexPath + "." + i, eventContext, metadataUnit, i);
                i++;
            }
        } else {
            // 叶子节点 需要判断当前jsonPath是否为事件主键的实例路径
            currentJsonPath = currentJsonPath.substring(currentJsonIndexPath.indexOf(".") + 1);
            if (metadataUnit.getAllJsonPath().contains(currentJsonPath)) {
                JSONObject temp = new JSONObject();
                // asText yields the text form of any scalar, so a number such as 50 is stored as
                // the string 50.
                temp.put("value", dataNode.asText());
                temp.put("indexJsonPathVal", currentJsonIndexPath);
                // MultiValueMap appends rather than replaces, so every matching leaf is kept under
                // its plain path in encounter order.
                eventContext.put(currentJsonPath, temp);
            }
        }
    }

    protected JsonNode getNode(JSONObject data) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Converts by serializing the json-lib object to a string and reparsing it with a new
            // ObjectMapper on each call.
            JsonNode root = mapper.readTree(JsonUtils.objectToString(data));
            return root;
        } catch (Exception e) {
            LOGGER.error(ErrorCodeEnum.TASK_BK_DATA_NODE_EXCEPTION.getErrMsg(), e);
            // The business exception is thrown without arguments and without wrapping e, which is
            // only logged above.
            throw ErrorCodeEnum.TASK_BK_DATA_NODE_EXCEPTION.getBusinessExceptionWithArgs();
        }
    }
}
