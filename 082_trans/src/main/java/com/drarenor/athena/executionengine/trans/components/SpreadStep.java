/*
 * Flattens nested maps and lists from the previous step into a list of flat row maps whose keys
 * are dot-joined paths. doDealData wraps the input under an empty key and calls enterStruct, which
 * recurses. At each level it expands one List value (or, failing that, one Map value) into child
 * rows and flattens the remaining fields one level. It then prefixes each child row's keys with
 * the expanded key and merges the remaining fields in. For example
 * {"a":1,"items":[{"x":2},{"x":3}]} becomes [{"items.x":2,"a":1},{"items.x":3,"a":1}].
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.core.exception.BusinessException;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component(value = "spread")
public class SpreadStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpreadStep.class);

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try {
            Object inputData = getCurrentData(step.getPrevStepNameList());
            // Empty map or list input gives an empty result without any flattening.
            if (inputData instanceof Map && MapUtils.isEmpty((Map<String, Object>) inputData)) {
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            } else if (inputData instanceof List && CollectionUtils.isEmpty((List<Object>) inputData)) {
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            Map<String, Object> input = new HashMap<>();
            // Wrapping under the empty key lets enterStruct treat a top-level map or list like any
            // nested value, and setPathKey adds no prefix for it.
            input.put("", inputData);
            dealResult.setSuccess(enterStruct("", input));
            return dealResult;
        } catch (Exception e) {
            // Logs and rethrows, so the failure still reaches the caller.
            LOGGER.error("展平组件执行异常");
            throw e;
        }
    }

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

    public List<Map<String, Object>> enterStruct(String mapKey, Map<String, Object> cMap) {
        // A map with neither List nor Map values is a leaf and becomes one row as it stands.
        boolean hasList = findListInMap(cMap);
        boolean hasMap = findMapInMap(cMap);

        if (!hasList && !hasMap) {
            List<Map<String, Object>> rtn = new ArrayList<>();
            rtn.add(cMap);
            return rtn;
        }else if (hasList) {
            // Only the first List-valued key, in the map's iteration order, is expanded; other
            // List values are copied into every row as they are.
            String listKey = existListKeyInMap(cMap); // 拿到数据列表所在的键
            List<Map<String, Object>> list = new ArrayList<>();

            // An empty list cannot be spread and raises BusinessException naming its key.
            if(((List) cMap.get(listKey)).size() == 0){
                throw new BusinessException("spreadStep data not found,key："+listKey);
            }

            // Only the first element decides the element kind. Maps are flattened recursively
            // under listKey, while scalars are wrapped by setMapList as {"": element}. So
            // ["p","q"] under "tags" yields the rows {"tags":"p"} and {"tags":"q"}.
            if(findMapInList((List<Object>) cMap.get(listKey))){
                for (Object obj : (List<Object>) cMap.get(listKey)){
                    list.addAll(enterStruct(listKey, (Map<String, Object>)obj));
                }
            }else{
                list.addAll(setMapList((List<Map<String, Object>>) cMap.get(listKey)));
            }
            Map<String, Object> otherFields = spreadObjectInFields(cMap, listKey);

            return insteadOf(cMap, list, listKey, otherFields);
        }else {
            // With no List present, the first Map-valued key is expanded recursively in the same
            // way.
            String listKey = existMapKeyInMap(cMap);
            List<Map<String, Object>> list = enterStruct(listKey, (Map<String, Object>) cMap.get(listKey));
            Map<String, Object> otherFields = spreadObjectInFields(cMap, listKey);
            return insteadOf(cMap, list, listKey, otherFields);
        }
    }

    public List<Map<String, Object>> setMapList(List<Map<String, Object>> list){
        List<Map<String, Object>> rtn = new ArrayList<>();
        for (Object obj :list){
            Map<String, Object> field = new HashMap<>();
            field.put("", obj);
            rtn.add(field);
        }
        return rtn;
    }

    public Map<String, Object> spreadObjectInFields(Map<String, Object> mMap, String listKey){
        Map<String, Object> otherFields = getOtherFields(mMap, listKey);
        Map<String, Object> rtn;
        // Map-valued fields are inlined one level deep with their key as prefix, so {"b":{"c":1}}
        // becomes {"b.c":1}; deeper maps stay nested.
        if(findMapInMap(otherFields)){
            rtn = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : otherFields.entrySet()) {
                if(entry.getValue() instanceof Map){
                    rtn.putAll(setFatherKeyIntoObjectKey(entry.getKey(), (Map<String, Object>) entry.getValue()));
                }else{
                    rtn.put(entry.getKey(), entry.getValue());
                }
            }
        }else{
            rtn = otherFields;
        }
        return rtn;
    }

    public List<Map<String, Object>> insteadOf(Map<String, Object> mMap, List<Map<String, Object>> list, String listKey, Map<String, Object> otherFields){
        List<Map<String, Object>> rtn = new ArrayList<>(list.size());
        for (Map<String, Object> obj : list){
            // Each child row gets listKey as prefix and then receives the shared fields, so on a
            // key clash the shared field wins.
            rtn.add(concatMap(setFatherKeyIntoObjectKey(listKey, obj), otherFields));
        }
        // An empty child list still yields one row, with listKey set to null plus the shared
        // fields.
        if(list.size() == 0){
            Map<String, Object> tmpMap = new HashMap<>();
            tmpMap.put(listKey, null);
            rtn.add(concatMap(tmpMap, otherFields));
        }
        return rtn;
    }

    /**
     * 合并map，不处理父子同名的键
     * @param subMap
     * @param otherFields
     * @return
     */
    public Map<String, Object> concatMap(Map<String, Object> subMap, Map<String, Object> otherFields){
        subMap.putAll(otherFields);
        return subMap;
    }


    /**
     * 清楚多余的键
     * @param mMap
     * @param cleanKey
     * @return
     */
    public Map<String, Object> getOtherFields(Map<String, Object> mMap, String cleanKey){
        // Copies every entry except cleanKey into a new map and leaves mMap untouched.
        Map<String, Object> cMap = new HashMap<>(mMap.size()-1);
        for (Map.Entry<String, Object> entry: mMap.entrySet()){
            if(entry.getKey().equals(cleanKey)){
                continue;
            }
            cMap.put(entry.getKey(), entry.getValue());
        }
        return cMap;
    }

    public boolean findMapInList(List<Object> mList){
        Iterator<Object> iterator = mList.iterator();

        // Only the first element is inspected.
        if(iterator.hasNext()){
            Object obj = iterator.next();
            if(obj instanceof Map){
                return true;
            }
        }
        return false;
    }

    public boolean findListInMap(Map<String, Object> mMap){
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if ( entry.getValue() instanceof List){
                return true;
            }
        }
        return false;
    }

    public boolean findMapInMap(Map<String, Object> mMap){
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if ( entry.getValue() instanceof Map){
                return true;
            }
        }
        return false;
    }

    public String existListKeyInMap(Map<String, Object> mMap){
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if ( entry.getValue() instanceof List){
                return entry.getKey();
            }
        }
        // Gives an empty string when no List value exists; enterStruct only calls this after
        // findListInMap has found one.
        return "";
    }

    public String existMapKeyInMap(Map<String, Object> mMap){
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if ( entry.getValue() instanceof Map){
                return entry.getKey();
            }
        }
        return "";
    }

    public Map<String, Object> setFatherKeyIntoObjectKey(String fatherKey, Map<String, Object> mMap){
        Map<String, Object> rtn = new HashMap<>();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            rtn.put(setPathKey(fatherKey, entry.getKey()), entry.getValue());
        }
        return rtn;
    }

    public String setPathKey(String fatherKey, String currentKey){
        String symbol = ".";
        // No dot is added when either part is empty, so setPathKey("", "x") is "x" and
        // setPathKey("tags", "") is "tags".
        if(fatherKey.isEmpty() || currentKey.isEmpty()){
            symbol = "";
        }
        return fatherKey + symbol + currentKey;
    }

}
