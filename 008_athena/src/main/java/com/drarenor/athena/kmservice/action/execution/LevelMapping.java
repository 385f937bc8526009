/*
 * Builds an action's parameter mappings from matched field paths. Callers feed paths through the
 * two put overloads, which record for each target level the source levels it reads from. They also
 * call putPulling, which records parent-level pairs per pulling source. generate then turns both
 * stores into DTOs, drops a lone root-to-root mapping and prunes deeper mappings whose values
 * break away from their ancestor's. All maps are instance fields, so generate sees every earlier
 * put on the same object.
 */
package com.drarenor.athena.kmservice.action.execution;

import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionParamTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.PullingActionExecutionParamDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class LevelMapping {

    private static final String SPLIT = "##";

    /**
     * Value path to the name that currently claims it during generate; decides whether a later
     * name replaces, is skipped or is added alongside.
     */
    private Map<String, String> valueToName = new HashMap<>();

    /**
     * Name to the DTO last built for it, so a replaced mapping can be taken back out of the
     * result.
     */
    private Map<String, ActionExecutionParamDTO> nameToExecutionParam = new HashMap<>();

    /**
     * Target level key, always "$."-prefixed, to the source levels feeding it; put keeps each set
     * free of entries nested in one another, holding the deepest.
     */
    private Map<String, Set<String>> nameToVaule = new HashMap<>();

    /**
     * source -> name -> value
     */
    private Map<String, Set<String>> sourcePulling = new HashMap<>();

    /**
     * Seeds the root level with itself; if nothing else is recorded, clearResult empties the
     * "$"→"$" entry this produces.
     */
    public LevelMapping() {
        Set<String> set = new HashSet<>();
        set.add("$.");
        nameToVaule.put("$.", set);
    }

    /**
     * If targetPath is itself an existing parameter, every ancestor level maps to itself: "a.b.c"
     * gives "$.a.b"→"$.a.b" and "$.a"→"$.a", and a dot-free "a" gives "$.a"→"$.a". If only its
     * last segment exists, the parent maps to the root: "a.b.c" with "c" gives "$.a.b"→"$.".
     * Otherwise nothing is recorded.
     */
    public void put(List<String> existsParam, String targetPath) {
        if (existsParam.contains(targetPath)) {
            if (targetPath.lastIndexOf(".") > 0) {
                while (targetPath.lastIndexOf(".") > 0) {
                    targetPath = targetPath.substring(0, targetPath.lastIndexOf("."));
                    Set<String> valueLevelList = null;
                    if ((valueLevelList = nameToVaule.get("$." + targetPath)) == null) {
                        valueLevelList = new HashSet<>();
                    }

                    boolean add = true;

                    Iterator<String> it = valueLevelList.iterator();
                    while (it.hasNext()) {
                        String check = it.next();
                        // Drops shorter ancestors of the new value; an equal or deeper value
                        // already present makes the new one redundant.
                        if (!StringUtils.equals("$." + targetPath, check) && isPathPrefix(check, "$." + targetPath)) {
                            it.remove();
                        }

                        if (isPathPrefix("$." + targetPath, check)) {
                            add = false;
                        }
                    }

                    if (add) {
                        valueLevelList.add("$." + targetPath);
                    }
                    nameToVaule.put("$." + targetPath, valueLevelList);
                }
            } else {
                Set<String> valueLevelList = null;
                if ((valueLevelList = nameToVaule.get("$." + targetPath)) == null) {
                    valueLevelList = new HashSet<>();
                }

                boolean add = true;

                Iterator<String> it = valueLevelList.iterator();
                while (it.hasNext()) {
                    String check = it.next();
                    if (!StringUtils.equals("$." + targetPath, check) && isPathPrefix(check, "$." + targetPath)) {
                        it.remove();
                    }

                    if (isPathPrefix("$." + targetPath, check)) {
                        add = false;
                    }
                }

                if (add) {
                    valueLevelList.add("$." + targetPath);
                }
                nameToVaule.put("$." + targetPath, valueLevelList);
            }
        } else if (existsParam.contains(targetPath.substring(targetPath.lastIndexOf(".") + 1))) {
            targetPath = targetPath.substring(0, targetPath.lastIndexOf("."));
            Set<String> valueLevelList = null;
            if ((valueLevelList = nameToVaule.get("$." + targetPath)) == null) {
                valueLevelList = new HashSet<>();
            }
            boolean add = true;

            Iterator<String> it = valueLevelList.iterator();
            while (it.hasNext()) {
                String check = it.next();
                // Every stored value starts with "$.", so the root is added only when this level
                // has no value yet.
                if (check.contains("$.")) {
                    add = false;
                }
            }

            if (add) {
                valueLevelList.add("$.");
            }
            nameToVaule.put("$." + targetPath, valueLevelList);
        }
    }

    /**
     * Pairs target and source levels from the end: matched "x.y.z" with target "a.b.c" records
     * "$.a.b"→"$.x.y" then "$.a"→"$.x", stopping once either path has no interior dot.
     */
    public void put(String existsParamMatched, String targetPath) {
        boolean flag = true;
        while (existsParamMatched.lastIndexOf(".") > 0 && targetPath.lastIndexOf(".") > 0) {
            // flag stays true only when one path had no interior dot to begin with, so no pair was
            // recorded.
            flag = false;
            existsParamMatched = existsParamMatched.substring(0, existsParamMatched.lastIndexOf("."));
            targetPath = targetPath.substring(0, targetPath.lastIndexOf("."));
            Set<String> valueLevelList = null;
            if ((valueLevelList = nameToVaule.get("$." + targetPath)) == null) {
                valueLevelList = new HashSet<>();
            }

            boolean add = true;

            Iterator<String> it = valueLevelList.iterator();
            while (it.hasNext()) {
                String check = it.next();
                if (!StringUtils.equals("$." + existsParamMatched, check) && isPathPrefix(check, "$." + existsParamMatched)) {
                    it.remove();
                }

                if (isPathPrefix("$." + existsParamMatched, check)) {
                    add = false;
                }
            }

            if (add) {
                valueLevelList.add("$." + existsParamMatched);
            }
            nameToVaule.put("$." + targetPath, valueLevelList);
        }
        // A nested source against a top-level target feeds the root: "x.y" with "c" gives
        // "$."→"$.x".
        if (flag && existsParamMatched.lastIndexOf(".") > 0
        ) {
            Set<String> valueLevelList = null;
            if ((valueLevelList = nameToVaule.get("$.")) == null) {
                valueLevelList = new HashSet<>();
            }

            boolean add = true;

            Iterator<String> it = valueLevelList.iterator();
            String value = "$." + existsParamMatched.substring(0, existsParamMatched.lastIndexOf("."));
            while (it.hasNext()) {
                String check = it.next();
                if (!StringUtils.equals(value, check) && isPathPrefix(check, value)) {
                    it.remove();
                }

                if (isPathPrefix(value, check)) {
                    add = false;
                }
            }

            if (add) {
                valueLevelList.add(value);
            }
            nameToVaule.put("$.", valueLevelList);
        }

        // If the loop ran, this key was just given a value, so the root is added only when the
        // loop never ran: "y" with "a.b.c" gives "$.a.b.c"→"$.".
        if (targetPath.lastIndexOf(".") > 0) {
            Set<String> valueLevelList = null;
            if ((valueLevelList = nameToVaule.get("$." + targetPath)) == null) {
                valueLevelList = new HashSet<>();
            }
            boolean add = true;

            Iterator<String> it = valueLevelList.iterator();
            while (it.hasNext()) {
                String check = it.next();
                if (check.contains("$.")) {
                    add = false;
                }
            }

            if (add) {
                valueLevelList.add("$.");
            }
            nameToVaule.put("$." + targetPath, valueLevelList);
        }
    }

    /**
     * Stores "namePath##valuePath" from the parents of both paths under the source: "$.a.b" with
     * "$.x.y" stores "$.a##$.x". Both arguments need a dot, or substring gets -1 and throws
     * StringIndexOutOfBoundsException; pairs whose parents are both "$" are skipped.
     */
    public void putPulling(String source, String name, String value) {
        String namePath = name.substring(0, name.lastIndexOf("."));
        String valuePath = value.substring(0, value.lastIndexOf("."));
        if (!"$".equals(namePath) || !"$".equals(valuePath)) {
            Set<String> nameAndValueSet = sourcePulling.get(source);
            if (CollectionUtils.isEmpty(nameAndValueSet)) {
                nameAndValueSet = new HashSet<>();
            }
            nameAndValueSet.add(namePath + SPLIT + valuePath);
            sourcePulling.put(source, nameAndValueSet);
        }
    }

    public List<ActionExecutionParamDTO> generate() {
        List<ActionExecutionParamDTO> result = new ArrayList<>();
        // HashMap order decides which of two names sharing a value comes first; the containment
        // checks below let the longer of two nested names win either way.
        for (String name : nameToVaule.keySet()) {
            Set<String> valueSet = nameToVaule.get(name);
            valueSet.forEach(e -> {
                ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                paramDTO.setType(ActionParamTypeEnum.PARAM);
                //修正移除最末的.
                paramDTO.setName(removeLastPoint(name));
                // Both lose a trailing dot, so the root key "$." becomes "$", the form clearResult
                // and removeConflictMapping test for.
                paramDTO.setValue(removeLastPoint(e));
                String existsName = valueToName.get(e);
                //不存在key
                if (StringUtils.isEmpty(existsName)) {
                    valueToName.put(e, name);
                    nameToExecutionParam.put(name, paramDTO);
                    result.add(paramDTO);
                }
                //存在value key
                else {
                    //如果当前的key比存在的key长 替换掉已存在的key
                    if (name.contains(existsName)) {
                        // The test above is substring containment, not a path-prefix test; the
                        // shorter name's DTO is taken back out before the longer one goes in.
                        result.remove(nameToExecutionParam.get(existsName));
                        valueToName.put(e, name);
                        nameToExecutionParam.put(name, paramDTO);
                        result.add(paramDTO);
                    }
                    //如果当前key比存在的key短 不处理
                    else if (existsName.contains(name)) {
                    } else {
                        // Unrelated names both keep the value, and valueToName now points at the
                        // later name for further checks.
                        valueToName.put(e, name);
                        nameToExecutionParam.put(name, paramDTO);
                        result.add(paramDTO);
                    }
                }
            });
        }
        // Runs before pulling entries are added, so only PARAM entries can be cleared.
        clearResult(result);
        Set<Map.Entry<String, Set<String>>> entries = sourcePulling.entrySet();
        for (Map.Entry<String, Set<String>> entry : entries) {
            String source = entry.getKey();
            Set<String> valueSet = entry.getValue();
            if (!CollectionUtils.isEmpty(valueSet)) {
                for (String val : valueSet) {
                    // Pulling names keep no trailing dot, unlike level keys.
                    String namePath = val.split(SPLIT)[0];
                    String valuePath = val.split(SPLIT)[1];
                    PullingActionExecutionParamDTO pullingParamDTO = new PullingActionExecutionParamDTO();
                    pullingParamDTO.setType(ActionParamTypeEnum.PULLING);
                    pullingParamDTO.setSource(source);
                    pullingParamDTO.setName(namePath);
                    pullingParamDTO.setValue(valuePath);
                    result.add(pullingParamDTO);
                }
            }
        }
        return removeConflictMapping(result);
    }

    /**
     * 跳过更深层级的映射
     * $.people.email  -> $.a
     * $.people.email.emailAddr  -> $.c
     * $.people.email.emailAddr.str  -> $.d
     * 结果 跳过d c
     * 特殊情况:
     * 有 $. 时,不做处理
     */
    private List<ActionExecutionParamDTO> removeConflictMapping(List<ActionExecutionParamDTO> result) {
        if (result.size() <= 1) {
            return result;
        }
        // Survivor set: starts with every entry and loses each one found conflicting, leaving
        // result intact while it is indexed.
        Set<ActionExecutionParamDTO> removedList = new HashSet<>(result);
        for (int i = 0; i < result.size() - 1; i++) {
            for (int j = i + 1; j < result.size(); j++) {
                ActionExecutionParamDTO dtoi = result.get(i);
                ActionExecutionParamDTO dtoj = result.get(j);
                // A root-named entry is never removed here and removes nothing.
                if(StringUtils.equals(dtoi.getName(),"$")){
                    break;
                }
                if (StringUtils.equals(dtoj.getName(), "$")) {
                    continue;
                }
                // When j's name equals or is an ancestor of i's and i's value does not extend j's,
                // i is dropped: j "$.people.email"→"$.a" against i
                // "$.people.email.emailAddr"→"$.c" drops i. Different types never conflict;
                // PULLING entries conflict only within one source.
                if (isPathPrefix(dtoj.getName(), dtoi.getName()) && !dtoi.getValue().startsWith(dtoj.getValue())
                        && StringUtils.equals(dtoi.getType().name(), dtoj.getType().name())) {
                    if (ActionParamTypeEnum.PULLING.equals(dtoi.getType())) {
                        PullingActionExecutionParamDTO dtoi1 = (PullingActionExecutionParamDTO) dtoi;
                        PullingActionExecutionParamDTO dtoj1 = (PullingActionExecutionParamDTO) dtoj;
                        if (StringUtils.equals(dtoi1.getSource(), dtoj1.getSource())) {
                            removedList.remove(dtoi);
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        removedList.remove(dtoi);
                        break;
                    }
                } else if (isPathPrefix(dtoi.getName(), dtoj.getName()) && !dtoj.getValue().startsWith(dtoi.getValue())
                        && StringUtils.equals(dtoi.getType().name(), dtoj.getType().name())) {
                    // Mirror case with j deeper: j is dropped and the scan over later j goes on.
                    if (ActionParamTypeEnum.PULLING.equals(dtoi.getType())) {
                        PullingActionExecutionParamDTO dtoi1 = (PullingActionExecutionParamDTO) dtoi;
                        PullingActionExecutionParamDTO dtoj1 = (PullingActionExecutionParamDTO) dtoj;
                        if (StringUtils.equals(dtoi1.getSource(), dtoj1.getSource())) {
                            removedList.remove(dtoj);
                        }
                    } else {
                        removedList.remove(dtoj);
                    }
                }

            }
        }

        // Copied from a HashSet, so the order of result is not kept.
        return new ArrayList<>(removedList);
    }

    /**
     * Level keys all start with "$.", so a one-entry result with one-character name and value is
     * the seeded "$"→"$" mapping, which is emptied.
     */
    private void clearResult(List<ActionExecutionParamDTO> result) {
        if(!CollectionUtils.isEmpty(result)&&result.size()==1&&
                result.get(0).getName().length()==1&&result.get(0).getValue().length()==1){
            result.clear();
        }
    }

    /**
     * True when prefix equals path or is an ancestor of it on a segment boundary.
     */
    private boolean isPathPrefix(String prefix, String path) {
        // The boundary test stops "$.a" matching "$.ab", while a prefix ending in "." such as "$."
        // matches every path under it.
        return path.startsWith(prefix) && (path.length() == prefix.length() || prefix.endsWith(".")
                || path.charAt(prefix.length()) == '.');
    }

    /**
     * "$.a." becomes "$.a" and "$." becomes "$"; null or empty input is returned unchanged.
     */
    private String removeLastPoint(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        int length = str.length();
        if (".".equals(String.valueOf(str.charAt(length - 1)))) {
            return str.substring(0, length - 1);
        }
        return str;
    }

}
