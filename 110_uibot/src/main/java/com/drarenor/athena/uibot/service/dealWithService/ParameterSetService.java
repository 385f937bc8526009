/*
 * Moves the API parameters of a page's first query data source into the page's own parameter map.
 * getParameters does this only when the action has paras. When the page has no parameter, the
 * action's paras become the page parameter directly. When it has one, they are wrapped by toMap
 * under the page's first parameter key. In both cases the action's paras are cleared. toMap
 * overwrites API paras with the non-empty values found in the page parameter lists, keeping only
 * keys the API already defines.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <h2>参数设定</h2>
 */
@Component
public class ParameterSetService<T extends PageDefine> {


    /**
     * Returns the same instance it was given, changed in place; without a data source set or list
     * it is returned untouched.
     */
    public T getParameters(T pageDefine) {
        if(pageDefine.getDataSourceSet() == null || pageDefine.getDataSourceSet().getDataSourceList() == null ){
            return pageDefine;
        }
        //取第一个查询数据源
        DataSourceDTO dto = pageDefine.getDataSourceSet().getFirstDataQuery();

        //参数设定
        Map<String, Object> newParas = new HashMap<>();
        if (dto.getAction().getParas() != null) {
            if (pageDefine.getParameter() != null) {
                // Only the first key of the parameter map is kept, mapped to toMap's list. The map
                // must be non-empty, since next() on an empty map's iterator throws
                // NoSuchElementException.
                Collection<Object> page_paras = pageDefine.getParameter().values();
                //转化为 newParasList , 传入 toMap 方法 , api paras 集合需要转化为 Map类型。
                newParas.put(pageDefine.getParameter().entrySet().iterator().next().getKey(), toMap(page_paras, dto.getAction().getParas()));
            } else {
                newParas = dto.getAction().getParas();
            }

            // The action's paras map is the one toMap updated in place; clearing it on the action
            // leaves the page parameter as the only holder.
            pageDefine.setParameter(newParas);
            //paras 置为 null , 使用 parameter
            dto.getAction().setParas(null);
        }
        return pageDefine;
    }


    /**
     * Each page parameter value must be a list, since it is cast to ArrayList; its JSON object
     * entries update the API paras map in place. Example: value [{"a":1,"b":""}] with paras
     * {"a":0,"c":2} makes paras {"a":1,"c":2} and returns [paras]. Here b is skipped as empty, and
     * keys absent from paras are ignored. The same map is added once per updated key, so the list
     * can hold repeated references to it.
     */
    private List toMap(Collection<Object> paras, Map<String, Object> page_paras_map) {
        //parameter
        Map<String, Object> paras_map = new HashMap<>();
        List newParasList = new ArrayList();

        for (Object paras_key_obj : paras) {

            if (paras_key_obj != null) {
                ArrayList paras_key_oArr = (ArrayList) paras_key_obj;

                JSONArray paras_jsonArray = JSONArray.fromObject(paras_key_oArr);

                for (Object paras_item : paras_jsonArray) {
                    if (paras_item instanceof JSONObject) {
                        //转化为jsonObject对象
                        JSONObject paras_jsonObject = (JSONObject) paras_item;

                        Iterator paras_sIterator = paras_jsonObject.keySet().iterator();
                        while (paras_sIterator.hasNext()) {
                            String paras_key = paras_sIterator.next().toString();
                            //如果 paras_item 的值不为空 , 存入 page_paras_map
                            if (paras_key != null && StringUtils.isNotEmpty(String.valueOf(paras_jsonObject.get(paras_key)))
                                    && !"null".equals(String.valueOf(paras_jsonObject.get(paras_key)))) {
                                if (page_paras_map != null && (page_paras_map.keySet().contains(paras_key))) {
                                    //保留原有key，更新不为空的para,避免更换api时 parameter集合 key 和 paras 集合 key 不同,需要比较
                                    page_paras_map.put(paras_key, paras_jsonObject.get(paras_key));
                                    newParasList.add(page_paras_map);
                                }
                            }
                        }
                    }
                }
            }

        }

        return newParasList;
    }

}
