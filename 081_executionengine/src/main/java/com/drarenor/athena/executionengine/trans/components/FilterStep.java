/*
 * Keeps or rejects rows of the previous steps' table-shaped data according to a tree of filter
 * rules. doDealData checks that the input is a list. doFilter then runs dataFilter on every row,
 * sorts the rows into matching and non-matching lists, logs the counts and returns one of the
 * lists. dataFilter walks the rule list, recurses into nested groups and stops early on and/or.
 * Each leaf compares a column value against a value from getRightValue. That value may come from a
 * constant, another column, mechanism data, a shared variable fetched once and cached on the trans
 * data manager, or a system value, and date values on both sides become numbers before comparison.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.FilterItem;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.service.client.impl.ThemeMapClient;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.operator.OperatorFactory;
import com.drarenor.athena.executionengine.util.DateUtils;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.google.common.collect.Lists;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 数据过滤组件相关服务类
 */
@Component("filter")
public class FilterStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterStep.class);
    @Resource
    private ThemeMapClient themeMapClient;

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try {
            Object inputData = getCurrentData(step.getPrevStepNameList());
            if (!(inputData instanceof List)) {
                LOGGER.warn("过滤组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！", step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
            if(CollectionUtils.isEmpty(dataList)){
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            dealResult.setSuccess(doFilter(dataList,step.getStepElement()));
            return dealResult;
        } catch (Exception e) {
            LOGGER.error("执行filter组件过滤异常");
            throw e;
        }
    }

    private List<Map<String, Object>> doFilter(List<Map<String, Object>> dataList, StepElement stepElement) {
        List<FilterItem> itemList = stepElement.getRules();
        if(CollectionUtils.isEmpty(itemList)){
            return dataList;
        }
        List<Map<String, Object>> matchData = Lists.newArrayList();
        List<Map<String, Object>> noMatchData = Lists.newArrayList();
        // The first rule's logiType is used as the combinator for the whole top-level rule list.
        FilterItem outerFilterItem = itemList.get(0);
        //针对所有数据，逐行执行过滤控制
        dataList.forEach(data->{
            boolean isMatch = dataFilter(data,itemList,outerFilterItem.getLogiType(),stepElement.getNullJudge());
            if(isMatch){
                matchData.add(data);
            }else {
                noMatchData.add(data);
            }
        });
        LogUtils.buildAgileLog("transFilterData",LogUtils.SUCCESS,String.format("过滤前数据条数:%s  过滤条件:%s",CollectionUtils.isEmpty(dataList) ? "null or empty" : dataList.size(),JSONObject.toJSON(itemList)),
                String.format("过滤后数据条数:%s  不符合记录条数:%s",CollectionUtils.isEmpty(matchData) ? "null or empty" : matchData.size(),CollectionUtils.isEmpty(noMatchData) ? "null or empty" : noMatchData.size()),
                "1.打开指标配置界面，找到相关指标的计算节点设置。\n2.检查过滤条件，确认其逻辑运算符、比较值等是否正确。\n3.调整过滤设置，保存并重新发版。\n4.若问题未解决，联系平台技术支持人员并提供指标信息。");
        // When isEject is true the step returns the rows that failed the rules, so matching rows
        // are dropped instead of kept.
        return stepElement.getIsEject() ? noMatchData : matchData;
    }

    /**
     * isMatch starts true, so an empty rule list matches. The result is the value of the last item
     * evaluated: "and" stops at the first false, "or" stops at the first true, and any other
     * logiType evaluates every item, so the last one decides. Example: "or" over [false, true,
     * false] stops at the second item and returns true.
     */
    private boolean dataFilter(Map<String, Object> data,List<FilterItem> itemList,String logiType,String nullJudge) {
        boolean isMatch = true;
        //遍历过滤集合
        for (FilterItem filterItem : itemList) {
            // Any item whose logiType is not "single" is treated as a group. Its own logiType
            // becomes the combinator for its children, and its result stands as this item's value.
            if(!"single".equalsIgnoreCase(filterItem.getLogiType())){
                //递归调用dataFilter实现多个过滤条件所产生的嵌套递归逻辑
                isMatch = dataFilter(data,filterItem.getFilterItems(),filterItem.getLogiType(),nullJudge);
            }else {
                //获取左值，可能为null
                Object leftValue = getLeftValue(filterItem, data);
                //获取右值，可能为null
                Map.Entry<String, Object> rightValueEntry = getRightValue(filterItem, data);
                //引用指标没有取到指标值，不影响其他过滤条件继续进行
                if(rightValueEntry.getKey().equals("0")){
                    isMatch = true;
                }else {
                    //根据运算策略定位并执行相应Function
                    if(leftValue == null){
                        //retain需要保留空值数据 所以结果为true
                        isMatch = "retain".equalsIgnoreCase(nullJudge);
                    }else{
                        try {
                            isMatch = OperatorFactory.getOperatorFunction(filterItem.getOp())
                                    .apply(leftValue, rightValueEntry.getValue());
                        } catch (Exception e) {
                            LOGGER.error("dataFilter执行失败",e);
                            isMatch = false;
                            // Returning here ends evaluation of the current level with false
                            // whatever its logiType, and the enclosing level carries on with that
                            // false.
                            return isMatch;
                        }
                    }
                }
            }
            //如果当前为and关系,逻辑判断为false，直接跳出递归调用循环【与判断当前包含一个false就可以判断为false】
            if("and".equalsIgnoreCase(logiType) && !isMatch){
                break;
            }
            //如果当前为or关系，逻辑判断为true，直接跳出递归调用循环【或判断当前包含一个true就可以判断为true】
            if("or".equalsIgnoreCase(logiType) && isMatch){
                break;
            }
        }
        return isMatch;
    }

    private Object getLeftValue(FilterItem filterItem,Map<String, Object> data) {
        Object leftValue = data.get(filterItem.getLeft());
        if (leftValue == null) {
            return null;
        }
        if("date".equalsIgnoreCase(filterItem.getLeftValueType()) || "datetime".equalsIgnoreCase(filterItem.getLeftValueType())){
            // Date and datetime columns are parsed with leftDateFormat into a long, so the
            // operator compares numbers. The right side gets the same conversion.
            return DateUtils.convertTimeToLong(String.valueOf(leftValue),filterItem.getLeftDateFormat());
        }
        return leftValue;
    }

    //过滤组件获取右值方法
    private Map.Entry<String, Object> getRightValue(FilterItem filterItem,Map<String, Object> data) {
        Object rightValue = null;
        // "1" means the right value was resolved normally, and only the commonvar branch switches
        // it to "0".
        String rightValueStatus = "1";
        if("constant".equalsIgnoreCase(filterItem.getType())){
            rightValue = filterItem.getRight();
        }else if("column".equalsIgnoreCase(filterItem.getType())){
            rightValue = data.get(filterItem.getRight());
        }else if("var".equalsIgnoreCase(filterItem.getType())){
            rightValue = getTransDataManager().getMechanismData(filterItem.getRight());
        }else if("commonvar".equalsIgnoreCase(filterItem.getType())){
            Map<String, Object> commonVarMap = getTransDataManager().getCommonVarCollection();
            // A shared variable is fetched from the theme-map client only when it is not yet
            // cached, one name per request. The map is stored back on the trans data manager, so
            // later rows and rules reuse it. A missing or null response is cached as null, which
            // is not refetched and later yields status "0".
            if(commonVarMap == null || !commonVarMap.containsKey(filterItem.getRight())){
                List<String> varList = Lists.newArrayList();
                varList.add(filterItem.getRight());
                //调用theme-map实现共享变量值获取
                JSONObject respData = themeMapClient.querySmartDataVariable(getTransDataManager().getTenantId(),varList,getTransDataManager().getToken());
                commonVarMap = commonVarMap == null ? (new HashMap<>()) : commonVarMap;
                commonVarMap.put(filterItem.getRight(), Optional.ofNullable(respData).map(item -> item.get(filterItem.getRight())).orElse(null));
                getTransDataManager().setCommonVarCollection(commonVarMap);
            }
            if(commonVarMap.get(filterItem.getRight()) != null){
                // A cached entry is expected to be a JSON object. Its "status" must be "1" for its
                // "value" to be used as the right operand.
                JSONObject commonVar = (JSONObject) commonVarMap.get(filterItem.getRight());
                String status = commonVar.getString("status");
                if("1".equals(status)){
                    rightValue = ((JSONObject)commonVarMap.get(filterItem.getRight())).get("value");
                }else {
                    rightValueStatus = "0";
                }
            }else {
                rightValueStatus = "0";
            }
        }else if("systemvar".equalsIgnoreCase(filterItem.getType())){
            switch (filterItem.getRight()){
                case "s_runTime":
                    rightValue = DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
                    // Setting rightDateFormat on the rule lets the date conversion below parse the
                    // generated timestamp when rightValueType is date or datetime. The change
                    // stays on the FilterItem, so it also applies to later rows.
                    filterItem.setRightDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;
                case "s_runDate":
                    rightValue = DateUtils.getCurrentDateTime("yyyy-MM-dd");
                    filterItem.setRightDateFormat("yyyy-MM-dd");
                    break;
                case "s_userName":
                    rightValue = getTransDataManager().getLoginUserName();
                    break;
                case "s_userId":
                    rightValue = getTransDataManager().getUserId();
                    break;
                // An unrecognised system variable name leaves rightValue null.
                default:
                    break;
            }
        }else {
            LOGGER.warn("dataFilter, 在逻辑判断的右侧，未预期的数据类型");
        }
        if("date".equalsIgnoreCase(filterItem.getRightValueType()) || "datetime".equalsIgnoreCase(filterItem.getRightValueType())) {
            // Converts the right operand to a long using rightDateFormat, so it can be compared
            // with a left value converted the same way.
            rightValue = DateUtils.convertTimeToLong(String.valueOf(rightValue), filterItem.getRightDateFormat());
        }
        if("collection".equalsIgnoreCase(filterItem.getRightValueType())){
            // For rightValueType "collection", the value's text is parsed as a JSON array, so
            // "[1,2]" becomes a two-element JSONArray for the operator.
            rightValue = JSONArray.parseArray(String.valueOf(rightValue));
        }
        // The pair carries the resolution status as key and the operand as value, and dataFilter
        // checks the key before comparing.
        return new AbstractMap.SimpleImmutableEntry<>(rightValueStatus, rightValue);
    }
}
