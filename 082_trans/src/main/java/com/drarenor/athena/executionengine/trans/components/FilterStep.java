/*
 * Splits the previous step's rows into those that pass a nested rule tree and those that fail, and
 * returns the passing rows, or the failing ones when isEject is set. doFilter runs each row
 * through dataFilter, which walks the rules recursively with and/or short-circuiting. getLeftValue
 * reads the row column, and getRightValue resolves the right operand from a constant, another
 * column, mechanism data, a cached common variable or a system variable. OperatorFactory supplies
 * the comparison. Common variables fetched remotely are written back to the shared
 * transDataManager collection, so later rows and rules reuse them.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.operator.OperatorFactory;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.FilterItem;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.drarenor.athena.executionengine.trans.service.ITransThemeMapClient;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.google.common.collect.Lists;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 过滤组件
 */
@Component("filter")
public class FilterStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterStep.class);

    @Autowired
    private ITransThemeMapClient transThemeMapClient;

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try {
            //取出上一节点数据
            Object inputData = this.getCurrentData(step.getPrevStepNameList());
            // Non-list input fails softly through setDataNullFail, as in the distinct step; an
            // empty list succeeds with a new empty list.
            if(!(inputData instanceof List)){
                LOGGER.warn("过滤组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！",step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)inputData;
            if(CollectionUtils.isEmpty(dataList)){
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            //进行过滤
            dealResult.setSuccess(doFilter(dataList, step.getStepElement()));
            return dealResult;
        }catch (Exception e) {
            LOGGER.error("执行filter组件过滤异常");
            throw e;
        }
    }

    /**
     * 执行数据过滤
     */
    private List<Map<String, Object>> doFilter(List<Map<String, Object>> dataList, StepElement stepElement) {
        // With no rules, the original list is returned as is, whatever isEject says.
        List<FilterItem> itemList = stepElement.getRules();
        if(CollectionUtils.isEmpty(itemList)){
            return dataList;
        }
        //定义过滤后的结果集
        List<Map<String, Object>> matchData = Lists.newArrayList();
        List<Map<String, Object>> noMatchData = Lists.newArrayList();
        // Only the first rule's logiType decides how the top-level rules combine.
        FilterItem outerFilterItem = itemList.get(0);
        dataList.forEach(data->{
            boolean isMatch = dataFilter(data, itemList, outerFilterItem.getLogiType(), stepElement.getNullJudge());
            if(isMatch){
                matchData.add(data);
            }else{
                noMatchData.add(data);
            }
        });
        return stepElement.getIsEject() ? noMatchData:matchData;
    }
    /**
     * 根据logiType进行判断，进入真正的过滤逻辑
     */
    private boolean dataFilter(Map<String, Object> data, List<FilterItem> itemList, String logiType, String nullJudge) {
        // Starts true, so an empty rule group matches. With a logiType other than and/or there is
        // no short-circuit, and the last rule's result wins.
        boolean isMatch = true;
        for(FilterItem filterItem : itemList){
            // Any rule that is not "single" is a group: it recurses into its child rules, using
            // the group's own logiType.
            if(!"single".equalsIgnoreCase(filterItem.getLogiType())){
                isMatch = dataFilter(data,filterItem.getFilterItems(),filterItem.getLogiType(), nullJudge);
            }else{
                //获取左值
                Object leftValue = getLeftValue(filterItem, data);
                //获取右值并类型强转
                Map.Entry<String,Object> rightValueEntry = getRightValue(filterItem, data);
                /**
                 * getRightValue获取的值，如果是常量，
                 * 1.rightValueEntry.getKey()=1
                 * 2.rightValueEntry.getValue()=参数中的right
                 * 如果是变量，
                 * 1.正确拿到了变量值：
                 *      rightValueEntry.getKey()=1
                 *      rightValueEntry.getValue()=拿到的变量值
                 * 2.未拿到变量值：
                 *      rightValueEntry.getKey()=0
                 *      rightValueEntry.getValue()=未拿到的变量值（一般为null）
                 */
                //变量不存在的情况，视为匹配
                if(rightValueEntry.getKey().equals("0")){
                    // A variable that could not be resolved (status "0") makes the rule pass
                    // instead of excluding the row.
                    isMatch = true;
                }else if(leftValue==null){
                    //针对null值的规则，如果是保留状态(retain)，则返回true，否则返回false
                    isMatch = "retain".equalsIgnoreCase(nullJudge);
                }else{
                    try {
                        // An operator exception counts as a mismatch and returns at once. This
                        // ends only the current level, so a parent "or" group can still match
                        // through a later sibling.
                        isMatch = OperatorFactory.getOperatorFunction(filterItem.getOp()).apply(leftValue, rightValueEntry.getValue());
                    } catch (Exception e) {
                        LOGGER.error("dataFilter执行失败",e);
                        isMatch = false;
                        return isMatch;
                    }
                }
            }
            //短路逻辑，如果已经是and了但是isMatch=false，停止；如果已经是or，且isMatch=true，也可以停止
            if("and".equalsIgnoreCase(logiType) && !isMatch || "or".equalsIgnoreCase(logiType) && isMatch){
                break;
            }
        }
        return isMatch;
    }

    /**
     * 获取左值，日期类型转为时间戳
     */
    private Object getLeftValue(FilterItem filterItem, Map<String, Object> data) {
        // A missing column and an explicit null value both come back as null.
        Object leftValue = data.get(filterItem.getLeft());
        if(leftValue==null){
            return null;
        }
        if("date".equalsIgnoreCase(filterItem.getLeftValueType())
                || "datetime".equalsIgnoreCase(filterItem.getLeftValueType())){
            // Date and datetime left values are parsed into a long using leftDateFormat, so they
            // can be compared with a right value converted the same way.
            leftValue = DateUtils.convertTimeToLong(String.valueOf(leftValue), filterItem.getLeftDateFormat());
        }
        return leftValue;
    }

    /**
     * 根据右值的type，适配右值
     */
    private Map.Entry<String,Object> getRightValue(FilterItem filterItem, Map<String, Object> data) {
        Object rightValue = null;
        // The status stays "1" in every branch except commonvar, so a null var or column value
        // still reaches the operator.
        String rightValueStatus = "1";
        if("constant".equalsIgnoreCase(filterItem.getType())){
            rightValue = filterItem.getRight();
        }else if("column".equalsIgnoreCase(filterItem.getType())){
            rightValue = data.get(filterItem.getRight());
        }else if("var".equalsIgnoreCase(filterItem.getType())){//对应过滤-var
            rightValue = getTransDataManager().getMechanismData(filterItem.getRight());
        }else if("commonvar".equalsIgnoreCase(filterItem.getType())){//对应过滤-commonvar
            Map<String, Object> commonVarMap = getTransDataManager().getCommonVarCollection();
            // On a cache miss, only this one variable is queried. The result is stored even when
            // it is null, so a later lookup finds the key and skips the remote call.
            if (commonVarMap == null || !commonVarMap.containsKey(filterItem.getRight())){
                //变量中没有的变量单独处理
                List<String> varList = Lists.newArrayList();
                varList.add(filterItem.getRight());
                JSONObject respData = transThemeMapClient.querySmartDataVariable(getTransDataManager().getTenantId(),varList,getTransDataManager().getToken(), getTransDataManager().getSecurityToken());
                commonVarMap = (commonVarMap==null?new HashMap<>():commonVarMap);
                commonVarMap.put(filterItem.getRight(),Optional.ofNullable(respData).map(item -> item.get(filterItem.getRight())).orElse(null));
                getTransDataManager().setCommonVarCollection(commonVarMap);
            }
            // A cached entry is expected to be a JSONObject whose "status" is "1" when its "value"
            // is usable; any other status, or no entry, marks the variable unresolved.
            if(commonVarMap.get(filterItem.getRight())!=null){
                //status为1表示正常获取到值，否则表示未正常获取到值
                JSONObject commonVar = (JSONObject) commonVarMap.get(filterItem.getRight());
                String status = commonVar.getString("status");
                if("1".equals(status)){
                    rightValue = ((JSONObject)commonVarMap.get(filterItem.getRight())).get("value");
                }else{
                    rightValueStatus = "0";
                }
            }else{
                rightValueStatus = "0";
            }
        }else if("systemvar".equalsIgnoreCase(filterItem.getType())){
            // The run time and run date also set rightDateFormat on the rule itself, so the date
            // conversion below parses with the matching pattern. Unknown names leave the value
            // null.
            switch (filterItem.getRight()){
                case "s_runTime":
                    rightValue = DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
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
                default:
                    break;
            }
        }else{
            // An unknown right type leaves the value null with status "1", so the rule goes on to
            // the operator (unless the left value is null).
            LOGGER.warn("dataFilter, 在逻辑判断的右侧，未预期的数据类型");
        }
        //右值类型对应调参后，需要在这里对右值进行数据类型统一
        if("date".equalsIgnoreCase(filterItem.getRightValueType())
                || "datetime".equalsIgnoreCase(filterItem.getRightValueType())){
            rightValue = DateUtils.convertTimeToLong(String.valueOf(rightValue), filterItem.getRightDateFormat());
        }
        //集合类的调参,需要json化，对应调参数据类型为collection类型时会出现
        if("collection".equalsIgnoreCase(filterItem.getRightValueType())){
            // For a collection, the value's string form is parsed as a JSON array, e.g. "[1,2]"
            // becomes a two-element array for the operator.
            rightValue = JSONArray.parseArray(String.valueOf(rightValue));
        }
        // The entry's key carries the resolution status and its value the operand; dataFilter
        // checks the key before the operator runs.
        return new AbstractMap.SimpleImmutableEntry(rightValueStatus, rightValue);
    }

}
