/*
 * Applies a step's filter conditions to the rows that an earlier step stored in the shared trans
 * data map, then hands the step on to the select analyzer. executeStep reads the rows stored under
 * the key "stepIndex-alias" and rebuilds the filter tree through dealChildren. dealChildren drops
 * conditions it cannot resolve against the data and turns right-hand dataset references into
 * string constants. createCalculateBaseObject decides for each operand whether it is kept.
 * doCalculate first runs calculated columns through TransEngine and overwrites the stored rows
 * with the calculated ones. All of these read and write the same static map on
 * SolutionStepExecutionFacade, so the stored rows can change between the first read and the filter
 * run.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.BaseObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DatasetObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Filter;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildren;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildrenRight;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.service.facade.analyzer.IDataValueExtractor;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepAnalyzer;
import com.drarenor.athena.executionengine.service.facade.convert.trans.ITransDefinitionConvertor;
import com.drarenor.athena.executionengine.service.facade.execution.impl.SolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.trans.TransDataManger;
import com.drarenor.athena.executionengine.trans.TransEngine;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("filterStep")
public class FilterSolutionStepAnalyzer implements ISolutionStepAnalyzer {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterSolutionStepAnalyzer.class);

    /**
     * Reduces the stored rows of a referenced step to a single value for a right-hand side; it is
     * used only in the step branch of dealChildren.
     */
    @Autowired
    private IDataValueExtractor dataValueExtractor;

    private ITransDefinitionConvertor transDefinitionConvertor;

    /**
     * The convertor is injected through a setter. It builds the engine definitions for both the
     * filter run and the calculated columns.
     */
    @Autowired
    public void setITransDefinitionConvertor(ITransDefinitionConvertor transDefinitionConvertor) {
        this.transDefinitionConvertor = transDefinitionConvertor;
    }


    @Override
    public void executeStep(SolutionStep solutionStep, int stepIndex, ISolutionStepAnalyzer followingStep, SolutionStepContext context) {

    }

    /**
     * Does nothing at all, not even the select step, when the map has no entry for this step's
     * key. It also returns before the select step when the stored rows serialise to an empty
     * array.
     */
    @Override
    public void executeStep(SolutionStep solutionStep, int stepIndex, SolutionStepContext context) {
        // For example, step index 2 with alias orders gives the key "2-orders", the same form that
        // subquery results use in dealChildren.
        String dataKey = stepIndex + "-" + solutionStep.getAlias();
        Object filterData = null;
        if (SolutionStepExecutionFacade.getTransDataMap() != null && SolutionStepExecutionFacade.getTransDataMap().containsKey(dataKey)) {
            filterData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
        }
        LOGGER.info("filterStep开始执行filter==null:{}", filterData == null ? "true" : "false");
        if (filterData != null) {
            JSONObject criteriaDefinition = new JSONObject();
            criteriaDefinition.put("technique", "filter");
            Filter newFilter = new Filter();
            Filter filter = solutionStep.getFilter();
            newFilter.setLogic(filter.getLogic());
            // Round-trips through JSON text so that the stored value, whatever its Java type,
            // becomes a JSONArray of row objects.
            JSONArray dataArray = JSONArray.parseArray(JSON.toJSONString(filterData));
            //数据为空，则不执行后续操作
            if (CollectionUtils.isEmpty(dataArray)) {
                return;
            }
            // Only the first row's keys are taken as the dataset's columns, so a column that
            // appears only in later rows is treated as absent.
            JSONObject data = dataArray.getJSONObject(0);
            Set<String> dataFieldKeys = data.keySet();
            //取出select中的field，后续对左侧字段是否可以执行过滤进行判断
            List<String> selectedFieldKeys = solutionStep.getSelect().stream().filter(select -> select.getDataObject() != null).map(select -> select.getDataObject().getContent()).collect(Collectors.toList());
            Set<String> fieldKeys = new HashSet<>(selectedFieldKeys);
            // This call can replace the stored rows under dataKey as a side effect when a
            // condition uses a calculated column, and it can run subqueries that store their own
            // results in the map.
            List<FilterHavingChildren> newChildren = dealChildren(filter.getChildren(), solutionStep.getComputeList(), fieldKeys, dataFieldKeys, context, dataKey, stepIndex, solutionStep.getDatasetObject().getAlias(), data);
            // When no condition survives, no filter runs and the stored rows stay as they are; the
            // select step below still runs.
            if (CollectionUtils.isNotEmpty(newChildren)) {
                newFilter.setChildren(newChildren);
                criteriaDefinition.put("schema", JSONObject.parseObject(JSONObject.toJSONString(newFilter)));
                JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);
                LOGGER.info("filterStep执行trans入参:{}", JSONObject.toJSONString(jsonObject));
                // The rows are read again instead of reusing the earlier value because
                // dealChildren may have replaced them with rows that hold the calculated columns
                // the filter refers to.
                filterData = null;
                if (SolutionStepExecutionFacade.getTransDataMap() != null && SolutionStepExecutionFacade.getTransDataMap().containsKey(dataKey)) {
                    filterData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                }
                if (filterData != null) {
                    // The engine receives the rows in a map keyed by dataKey, whereas doCalculate
                    // passes the rows directly.
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put(dataKey, filterData);
                    TransDataManger transDataManger = new TransDataManger(jsonObject, dataMap, context.getTenantId(), context.getEocMap(), context.getToken());
                    TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
                    Object resultData = transEngine.runEngine(transDataManger);
                    // The filtered rows replace the unfiltered ones under the same key, so the
                    // select step and later steps see only the remaining rows.
                    SolutionStepExecutionFacade.getTransDataMap().put(dataKey, resultData);
                    // Logs the row count before and after the filter, serialising each value again
                    // to count it; a null result is logged as the text null.
                    LogUtils.buildAgileLog("filterData", LogUtils.SUCCESS, String.format("filterData过滤前数据条目数:%s,过滤条件:%s",
                                                                                JSONArray.parseArray(JSONObject.toJSONString(filterData)).size(),
                                                                                JSONObject.toJSONString(newFilter)),
                            String.format("filterData过滤后数据条目数:%s", resultData == null ? "null" : JSONArray.parseArray(JSONObject.toJSONString(resultData)).size()), "");
                }
            }
            // The select analyzer is looked up by bean name at call time. It runs on the same step
            // and index, so it reads whatever the shared map now holds for dataKey.
            ISolutionStepAnalyzer selectStep = (ISolutionStepAnalyzer) ContextUtils.getBean("selectStep");
            selectStep.executeStep(solutionStep, stepIndex, context);
        }
    }

    /**
     * Recursively copies filter conditions, keeping a condition only if both its left side and at
     * least one right side resolve; nested children are handled the same way, and a grouping node
     * is kept with the nested conditions that remain.
     */
    private List<FilterHavingChildren> dealChildren(List<FilterHavingChildren> children, JSONObject computeList, Set<String> fieldKeys, Set<String> dataFieldKeys, SolutionStepContext context, String dataKey, int stepIndex, String alias, JSONObject data) {
        // Returns a fresh list. A null or empty input gives an empty list, which executeStep
        // treats as no filter.
        List<FilterHavingChildren> newChildren = new ArrayList<>();
        if (CollectionUtils.isEmpty(children)) {
            return newChildren;
        }
        for (FilterHavingChildren filterHavingChildren : children) {
            FilterHavingChildren newChild = new FilterHavingChildren();
            newChild.setOperator(filterHavingChildren.getOperator());
            newChild.setLogic(filterHavingChildren.getLogic());
            //构建左侧baseobj
            BaseObject leftObject = createCalculateBaseObject(filterHavingChildren.getLeft(), filterHavingChildren.getLeft(), computeList, fieldKeys, dataFieldKeys, context, dataKey, data);
            if (leftObject != null) {
                newChild.setLeft(leftObject);
            }
            List<FilterHavingChildrenRight> newRightList = new ArrayList<>();
            List<FilterHavingChildrenRight> rightList = filterHavingChildren.getRight();
            if (CollectionUtils.isNotEmpty(rightList)) {
                for (FilterHavingChildrenRight filterHavingChildrenRight : rightList) {
                    FilterHavingChildrenRight newChildRight = new FilterHavingChildrenRight();
                    //右侧为数据对象
                    if (filterHavingChildrenRight.getDataObject() != null) {
                        //构建右侧baseobj
                        BaseObject rightObject = createCalculateBaseObject(filterHavingChildrenRight.getDataObject(), filterHavingChildren.getLeft(), computeList, fieldKeys, dataFieldKeys, context, dataKey, data);
                        if (rightObject != null) {
                            newChildRight.setDataObject(rightObject);
                            newRightList.add(newChildRight);
                        } else {
                            newChildRight = null;
                        }
                    } else {
                        DatasetObject datasetObject = filterHavingChildrenRight.getDatasetObject();
                        Object rightData = null;
                        // Each dataset type yields one value. Any other type, or a missing map
                        // entry, leaves rightData null.
                        if ("metric".equals(datasetObject.getDatasetType())) {
                            rightData = SolutionStepExecutionFacade.getMetricData(datasetObject.getAlias());
                        } else if ("step".equals(datasetObject.getDatasetType())) {
                            Map<String, Object> dataMap = SolutionStepExecutionFacade.getTransDataMap();
                            if (dataMap.containsKey(datasetObject.getStep())) {
                                rightData = dataMap.get(datasetObject.getStep());
                                // The raw stored value of the referenced step is reduced by the
                                // extractor, using the dataset's content and the condition's
                                // operator; the result is then used as a String below.
                                rightData = dataValueExtractor.extract(datasetObject.getContent(), filterHavingChildren.getOperator(), rightData);
                            }
                        } else if ("subQuery".equals(datasetObject.getDatasetType())) {
                            //执行子查询
                            DatasetObjectSolutionStepAnalyzer datasetObjectSolutionStepAnalyzer = (DatasetObjectSolutionStepAnalyzer) ContextUtils.getBean("datasetObjectStep");
                            // Runs the subquery synchronously with the current step index, so its
                            // result lands in the shared map under "stepIndex-subQueryAlias", for
                            // example "2-sub1", which is read right after.
                            datasetObjectSolutionStepAnalyzer.executeStep(datasetObject.getSubQuery(), stepIndex, context);
                            Map<String, Object> dataMap = SolutionStepExecutionFacade.getTransDataMap();
                            String key = stepIndex + "-" + datasetObject.getSubQuery().getAlias();
                            if (dataMap.containsKey(key)) {
                                rightData = dataMap.get(key);
                            }
                        }
                        // In both branches rightData must be null or a String; any other type
                        // makes the cast throw ClassCastException.
                        if (!"in".equals(filterHavingChildren.getOperator()) && !"nin".equals(filterHavingChildren.getOperator())) {
                            //非in，右侧数据整体作为常量
                            BaseObject newBaseObject = new BaseObject();
                            newBaseObject.setContentType("const");
                            newBaseObject.setDataType("string");
                            // A null rightData still yields a constant with null content, so the
                            // right side is added and the condition can survive.
                            newBaseObject.setContent((String) rightData);
                            newChildRight.setDataObject(newBaseObject);
                            newRightList.add(newChildRight);
                        } else {
                            String rightStr = (String) rightData;
                            //in，按逗号拆分为多个常量
                            if (StringUtils.isNotEmpty(rightStr)) {
                                // For example, "A,B,C" becomes three constant right sides A, B and
                                // C. The parts are not trimmed, so "A, B" keeps the leading space
                                // on B, and split discards trailing empty parts, so "A,," gives
                                // only A.
                                String[] split = rightStr.split(",");
                                for (String s : split) {
                                    FilterHavingChildrenRight inChildRight = new FilterHavingChildrenRight();
                                    BaseObject newBaseObject = new BaseObject();
                                    newBaseObject.setContentType("const");
                                    newBaseObject.setDataType("string");
                                    newBaseObject.setContent(s);
                                    inChildRight.setDataObject(newBaseObject);
                                    newRightList.add(inChildRight);
                                }
                            }
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(newRightList)) {
                newChild.setRight(newRightList);
            }
            // Nested children are resolved against the same rows and key, so a calculation inside
            // a child also updates the shared rows.
            List<FilterHavingChildren> childChildren = dealChildren(filterHavingChildren.getChildren(), computeList, fieldKeys, dataFieldKeys, context, dataKey, stepIndex, alias, data);
            if (CollectionUtils.isNotEmpty(childChildren)) {
                newChild.setChildren(childChildren);
            }
            //如果左侧为空或者右侧为空，则不生成该条件；分组结点保留其处理后的子条件
            if (newChild.getLeft() != null && CollectionUtils.isNotEmpty(newChild.getRight()) || CollectionUtils.isNotEmpty(newChild.getChildren())) {
                newChildren.add(newChild);
            }
        }

        return newChildren;
    }

    /**
     * Returns the operand to use in the new filter tree, or null to drop it. A datetime operand,
     * or any operand whose left side is datetime, is dropped before any other rule applies.
     * Calculated operands go to doCalculate, constants are kept only when the left field can be
     * filtered on, and every other content type is copied as is.
     */
    private BaseObject createCalculateBaseObject(BaseObject baseObject, BaseObject leftBaseObject, JSONObject computeList, Set<String> fieldKeys, Set<String> dataFieldKeys, SolutionStepContext context, String dataKey, JSONObject data) {
        if (baseObject == null || "datetime".equals(baseObject.getDataType()) || "datetime".equals(leftBaseObject.getDataType())) {
            return null;
        }
        BaseObject newBaseObject = new BaseObject();
        if ("calculate".equals(baseObject.getContentType())) {
            newBaseObject = doCalculate(baseObject, computeList, dataFieldKeys, context, dataKey);
            return newBaseObject;
        } else if ("const".equals(baseObject.getContentType())) {
            // A left field that is a select column keeps the constant; it falls through to the
            // plain copy at the end.
            if (!fieldKeys.contains(leftBaseObject.getContent())) {
                if (dataFieldKeys.contains(leftBaseObject.getContent())) {
                    for (String fieldKey : fieldKeys) {
                        //判断此字段是否参与了fieldKey字段的计算列
                        JSONArray computeArray = null;
                        if (computeList != null) {
                            computeArray = computeList.getJSONArray(fieldKey);
                        }
                        // The match is on the serialised JSON text of the compute definition. A
                        // left content of price therefore matches any parameter at any depth whose
                        // text is exactly "content":"price".
                        if (computeArray != null && computeArray.toString().contains("\"content\":\"" + leftBaseObject.getContent() + "\"")) {
                            // copyProperties fills a new object through matching getters and
                            // setters, so the request's operand is not handed on by reference.
                            BeanUtils.copyProperties(baseObject, newBaseObject);
                            return newBaseObject;
                        }
                    }
                    //如果不是select中的字段，但是在数据总额中存在，说明是在sql中计算的别名
                    String dataInfo = data.getString(leftBaseObject.getContent());
                    // The first row's value decides here: any value other than the string default,
                    // including a null value, keeps the constant.
                    if (!"default".equals(dataInfo)) {
                        BeanUtils.copyProperties(baseObject, newBaseObject);
                        return newBaseObject;
                    }
                }
                // The constant is dropped when the left field is neither selected nor present in
                // the first row, or when its first-row value is default.
                return null;
            } else {
                //时间字段处理为date
                if ("datetime".equals(baseObject.getDataType()) || "datetime".equals(leftBaseObject.getDataType())) {
                    BeanUtils.copyProperties(baseObject, newBaseObject);
                    newBaseObject.setDataType("date");
                    return newBaseObject;
                }
            }
        }
        BeanUtils.copyProperties(baseObject, newBaseObject);
        return newBaseObject;
    }

    /**
     * Runs the named compute definition from computeList against the stored rows and returns a
     * field operand that points at the column it produced. For example, take a definition whose
     * only step has the params price and cost, both of contentType field, and rows that have price
     * but no cost. That step is dropped, and the rule sent to the engine is empty.
     */
    private BaseObject doCalculate(BaseObject baseObject, JSONObject computeList, Set<String> dataFieldKeys, SolutionStepContext context, String dataKey) {
        BaseObject newObject = new BaseObject();
        // This method is only reached from createCalculateBaseObject with a calculate operand; any
        // other operand comes back unchanged.
        if (!"calculate".equals(baseObject.getContentType())) {
            return baseObject;
        }
        String computeName = baseObject.getContent();
        //过滤后的计算列
        JSONArray newComputeJsonArray = new JSONArray();
        //原始的计算列
        JSONArray computeJsonArray = computeList.getJSONArray(computeName);
        for (int i = 0; i < computeJsonArray.size(); i++) {
            JSONObject compute = computeJsonArray.getJSONObject(i);
            JSONArray parameters = compute.getJSONArray("params");
            boolean flag = false;
            for (int j = 0; j < parameters.size(); j++) {
                JSONObject parameter = parameters.getJSONObject(j);
                //如果计算中的字段不存在于数据集中，且类型为字段，不予执行
                if (!dataFieldKeys.contains(parameter.getString("content")) && "field".equals(parameter.getString("contentType"))) {
                    flag = true;
                    LOGGER.info("filterStep执行doCalculate.trans中计算列不存在于数据集中:{}", parameter.toJSONString());
                }
            }
            if (!flag) {
                newComputeJsonArray.add(compute);
            }
        }
        //调用trans执行计算列
        JSONObject schema = new JSONObject();
        schema.put("rule", newComputeJsonArray);
        JSONObject criteriaDefinition = new JSONObject();
        criteriaDefinition.put("technique", "calculate");
        criteriaDefinition.put("schema", schema);
        JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);
        LOGGER.info("filterStep执行doCalculate.trans入参:{}", JSONObject.toJSONString(jsonObject));
        // The stored rows are passed to the engine directly, not wrapped in a keyed map as in
        // executeStep.
        TransDataManger transDataManger = new TransDataManger(jsonObject, SolutionStepExecutionFacade.getTransDataMap().get(dataKey), context.getTenantId(), context.getEocMap(), context.getToken());
        TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
        Object calculateResult = transEngine.runEngine(transDataManger);
        // On a null result the calculate operand itself is returned, and the stored rows are left
        // unchanged.
        if (calculateResult == null) {
            LOGGER.info("filterStep执行doCalculate.trans出参为null");
            return baseObject;
        }
        // The new column's name and type come from the last entry of the original definition, even
        // if that entry was dropped from the rule above.
        JSONObject lastCalculateFunction = computeJsonArray.getJSONObject(computeJsonArray.size() - 1);
        newObject.setContent(lastCalculateFunction.getString("newField"));
        newObject.setSource(baseObject.getSource());
        newObject.setContentType("field");
        newObject.setDataType(lastCalculateFunction.getString("valueType"));
        // Overwrites the stored rows with the calculated ones, which is why executeStep reads the
        // map again before filtering.
        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, calculateResult);
        return newObject;
    }

}
