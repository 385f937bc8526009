/*
 * Finds the metric datasets a solution step refers to and registers each one, by alias, in the
 * list returned by SolutionStepExecutionFacade.getSolutionStepMetrics(). findMetrics walks the
 * step's own dataset object and its select, join, filter, having and union entries, recursing into
 * subqueries and unions, and passes every dataset object to datasetObjectMetricAnalyzer. A metric
 * that is a step's top-level dataset object gets copies of that step's filter, having and group-by
 * that keep only operands whose source is the metric's alias. Metrics found anywhere else get none
 * of these. Each new metric then has its data fetched through an IScraper when
 * context.isNeedData() is true, or is otherwise turned into an export Metric with a JSON condition
 * schema.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.Metric;
import com.drarenor.athena.executionengine.model.input.SolutinStep.BaseObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DataObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DatasetObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Filter;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildren;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildrenRight;
import com.drarenor.athena.executionengine.model.input.SolutinStep.GroupBy;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Having;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Join;
import com.drarenor.athena.executionengine.model.input.SolutinStep.On;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Select;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Union;
import com.drarenor.athena.executionengine.model.solutionStep.SolutionStepMetric;
import com.drarenor.athena.executionengine.service.facade.analyzer.IDataValueExtractor;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepMetricAnalyzerFacade;
import com.drarenor.athena.executionengine.service.facade.data.IScraper;
import com.drarenor.athena.executionengine.service.facade.execution.IExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.execution.ISolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.execution.impl.SolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.drarenor.athena.executionengine.vo.MetricResultVo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SolutionStepMetricAnalyzer implements ISolutionStepMetricAnalyzerFacade {
    private static final Logger LOGGER = LoggerFactory.getLogger(SolutionStepMetricAnalyzer.class);
    /**
     * Turns a step-result value into the constant that a filter or having right operand compares
     * against, using the content and the operator.
     */
    @Autowired
    private IDataValueExtractor dataValueExtractor;

    private IExecutionFacade executionFacade;
    /**
     * Runs a nested sub-step when a filter or having operand is a subQuery dataset, so that its
     * result shows up in the trans data map.
     */
    private ISolutionStepExecutionFacade solutionStepExecutionFacade;

    @Autowired
    public void setExecutionFacade(IExecutionFacade executionFacade) {
        this.executionFacade = executionFacade;
    }

    @Autowired
    public void setSolutionStepExecutionFacade(ISolutionStepExecutionFacade solutionStepExecutionFacade) {
        this.solutionStepExecutionFacade = solutionStepExecutionFacade;
    }

    /**
     * Entry point. The Integer index is unboxed when it is passed on, so a null index throws
     * before any analysis starts.
     */
    @Override
    public void analyseMetric(SolutionStep solutionStep, SolutionStepContext context, Integer solutionStepIndex) {
        findMetrics(solutionStep, solutionStepIndex, context);
    }

    /**
     * Scans the parts of a step in a fixed order: dataset object, select, join, filter, having,
     * union. The same alias may come up in several parts, but only its first sighting registers a
     * metric, so that order decides which conditions the metric gets.
     */
    private void findMetrics(SolutionStep solutionStep, int solutionStepIndex, SolutionStepContext context) {
        LOGGER.info("开始查找solutionStep中的Metric:{},stepIndex:{}", solutionStep.getAlias(), solutionStepIndex);
        DatasetObject datasetObject = solutionStep.getDatasetObject();
        //查找datasetObject中的指标
        datasetObjectMetricAnalyzer(solutionStep, datasetObject, solutionStepIndex, context);
        //查找selectList中的指标
        List<Select> selectList = solutionStep.getSelect();
        if (selectList != null) {
            LOGGER.info("开始查找selectList中的Metric:{},stepIndex:{}", selectList.size(), solutionStepIndex);
            for (Select select : selectList) {
                // Select, join and filter-operand metrics are passed with a null base step. They
                // are registered with no filter, having, group-by, compute list, sort or select of
                // their own.
                datasetObjectMetricAnalyzer(null, select.getDatasetObject(), solutionStepIndex, context);
            }
        }
        //查找joinList中的指标
        List<Join> joinList = solutionStep.getJoin();
        if (joinList != null) {
            LOGGER.info("开始查找joinList中的Metric:{},stepIndex:{}", joinList.size(), solutionStepIndex);
            for (Join join : joinList) {
                datasetObjectMetricAnalyzer(null, join.getDatasetObject(), solutionStepIndex, context);
            }
        }
        //查找filter和having中的指标
        Filter filter = solutionStep.getFilter();
        // This pass visits the filter and having operand datasets again, even when building the
        // top-level metric's filter already registered them. The alias check in
        // datasetObjectMetricAnalyzer makes the repeat a no-op.
        if (filter != null && filter.getChildren() != null) {
            LOGGER.info("开始查找filter中的Metric:filter,stepIndex:{}", solutionStepIndex);
            List<FilterHavingChildren> childrenList = filter.getChildren();
            filterHavingMetricAnalyzer(childrenList, solutionStepIndex, context);
        }
        Having having = solutionStep.getHaving();
        if (having != null && having.getChildren() != null) {
            LOGGER.info("开始查找having中的Metric:having,stepIndex:{}", solutionStepIndex);
            filterHavingMetricAnalyzer(having.getChildren(), solutionStepIndex, context);
        }
        //查找unionList中的指标
        List<Union> unionList = solutionStep.getUnion();
        if (unionList != null) {
            LOGGER.info("开始查找unionList中的Metric:{},stepIndex:{}", unionList.size(), solutionStepIndex);
            for (Union union : unionList) {
                SolutionStep unionSolutionStep = union.getSubQuery();
                // Each union sub-step is scanned as a full step under the same step index, so its
                // top-level metric gets conditions scoped to that sub-step.
                findMetrics(unionSolutionStep, solutionStepIndex, context);
            }
        }
    }

    /**
     * baseSolutionStep is non-null only for a step's own top-level dataset object. It is the step
     * whose conditions get copied and scoped to the metric alias.
     */
    private void datasetObjectMetricAnalyzer(SolutionStep baseSolutionStep, DatasetObject datasetObject, int solutionStepIndex, SolutionStepContext context) {
        if (datasetObject != null) {
            LOGGER.info("datasetObjectMetricAnalyzer开始...");
            //初始化指标信息
            String datasetType = datasetObject.getDatasetType();
            // "metric" and "metricDataset" match in any letter case, but "dataset" matches only in
            // lower case. The raw type string is later used to pick the scraper.
            if ("metric".equalsIgnoreCase(datasetType) || "metricDataset".equalsIgnoreCase(datasetType) || "dataset".equals(datasetType)) {
                LOGGER.info("datasetObjectMetricAnalyzer分析datasetObject为Metric...");
                String alias = datasetObject.getAlias();
                List<SolutionStepMetric> metrics = SolutionStepExecutionFacade.getSolutionStepMetrics();
                // Duplicate aliases are skipped entirely. A second reference to an alias already
                // in the list neither re-fetches data nor updates conditions.
                if (metrics.stream().noneMatch(item -> item.getAlias().equals(alias))) {
                    LOGGER.info("datasetObjectMetricAnalyzer分析datasetObject为Metric，且指标没有重复出现，开始指标取数...");
                    SolutionStepMetric metric = new SolutionStepMetric();
                    metric.setMetric(datasetObject.getMetric());
                    metric.setAlias(alias); //填写别名
                    // The object was just created, so this gives 1 when its initial count is null
                    // or 0. It only adds 1 to a preset non-zero count.
                    metric.setCount(metric.getCount() != null && metric.getCount() != 0 ? metric.getCount() + 1 : 1);
                    //获取filter
                    Filter filter = baseSolutionStep == null ? null : createrMetricFilter((baseSolutionStep).getFilter(), alias, solutionStepIndex, context);
                    metric.setFilter(filter);
                    //获取having
                    Having having = baseSolutionStep == null ? null : createMetricHaving(baseSolutionStep.getHaving(), alias, solutionStepIndex, context);
                    metric.setHaving(having);
                    //获取groupby
                    List<GroupBy> groupByList = baseSolutionStep == null ? null : createMetricGroupBy(baseSolutionStep.getGroupby(), baseSolutionStep.getJoin(), baseSolutionStep.getSelect(), alias);
                    metric.setGroupBy(groupByList);
                    metric.setComputeList(baseSolutionStep == null ? null : baseSolutionStep.getComputeList());
                    metric.setSort(baseSolutionStep == null ? null : baseSolutionStep.getSort());
                    metric.setSelect(baseSolutionStep == null ? null : baseSolutionStep.getSelect());
                    // Model id and code are looked up by the metric name, not the alias. A name
                    // missing from either mapping leaves that value null.
                    metric.setModelId(context.getModelIdMapping().get(metric.getMetric()));
                    metric.setModelCode(context.getModelCodeMapping().get(metric.getMetric()));
                    // The metric is added to the shared list only after fetching or export
                    // building succeeds. An exception here leaves the alias unregistered, so a
                    // later reference will try again.
                    if (context.isNeedData()) {
                        //需要数据时直接取数
                        fetchData(metric, context,datasetType);
                    } else {
                        //构建metric的下参数
                        buildMetricExportConditions(metric);
                    }
                    //添加到指标列表
                    metrics.add(metric);
                }
            }else if ("subquery".equalsIgnoreCase(datasetType)){
                LOGGER.info("datasetObjectMetricAnalyzer分析datasetObject为subquery,继续往下查找...");
                findMetrics(datasetObject.getSubQuery(),solutionStepIndex,context);
            }
        }
    }

    /**
     * Every key in the schema is present, even when it has no content. Empty or missing parts are
     * stored as explicit nulls rather than left out.
     */
    private void buildMetricExportConditions(SolutionStepMetric metric) {
        JSONObject dynamicSchema = new JSONObject();
        // 添加groupBy
        dynamicSchema.put("groupBy", CollectionUtils.isEmpty(metric.getGroupBy()) ? null : JSONArray.parseArray(JSONArray.toJSONString(metric.getGroupBy())));
        dynamicSchema.put("filter", metric.getFilter() == null || CollectionUtils.isEmpty(metric.getFilter().getChildren()) ? null : JSONObject.parseObject(JSONObject.toJSONString(metric.getFilter())));
        dynamicSchema.put("having", metric.getHaving() == null || CollectionUtils.isEmpty(metric.getHaving().getChildren()) ? null : JSONObject.parseObject(JSONObject.toJSONString(metric.getHaving())));
        dynamicSchema.put("computeList", metric.getComputeList() == null || metric.getComputeList().isEmpty() ? null : metric.getComputeList());
        dynamicSchema.put("sort", CollectionUtils.isEmpty(metric.getSort()) ? null : JSONArray.parseArray(JSONObject.toJSONString(metric.getSort())));
        // Export entries are also kept unique by alias, separately from the step metric list. An
        // alias already exported keeps its first schema.
        List<Metric> metricList = SolutionStepExecutionFacade.getExportMetrics();
        if (metricList.stream().noneMatch(m -> m.getAlias().equals(metric.getAlias()))) {
            Metric mObj = new Metric(metric.getMetric(), dynamicSchema, metric.getAlias());
            metricList.add(mObj);
        }
        // dsl parse out metric list
        SolutionStepExecutionFacade.setExportMetrics(metricList);
    }

    /**
     * Walks a filter or having tree depth-first. It registers every metric dataset found in right
     * operands at any nesting level, without building any conditions.
     */
    private void filterHavingMetricAnalyzer(List<FilterHavingChildren> childrenList, int solutionStepIndex, SolutionStepContext context) {
        for (FilterHavingChildren child : childrenList) {
            List<FilterHavingChildrenRight> childrenRightList = child.getRight();
            if (childrenRightList != null) {
                for (FilterHavingChildrenRight childRight : childrenRightList) {
                    datasetObjectMetricAnalyzer(null, childRight.getDatasetObject(), solutionStepIndex, context);
                }
            }
            List<FilterHavingChildren> childrenInChildrenList = child.getChildren();
            if (childrenInChildrenList != null) {
                filterHavingMetricAnalyzer(childrenInChildrenList, solutionStepIndex, context);
            }
        }
    }


    /**
     * Returns a fresh Filter even for null input, keeping the original logic operator and
     * rebuilding its children scoped to the source alias.
     */
    private Filter createrMetricFilter(Filter filter, String source, int solutionStepIndex, SolutionStepContext context) {
        Filter newFilter = new Filter();
        if (filter != null) {
            newFilter.setLogic(filter.getLogic());
            List<FilterHavingChildren> childrenList = filter.getChildren();
            List<FilterHavingChildren> newChildrenList = createFilterOrHavingChildren(childrenList, source, solutionStepIndex, context);
            newFilter.setChildren(newChildrenList);
        }
        return newFilter;
    }

    /**
     * Mirrors createrMetricFilter for having. A null having yields an empty Having whose children
     * stay unset, and buildMetricExportConditions treats that as no having.
     */
    private Having createMetricHaving(Having having, String source, int solutionStepIndex, SolutionStepContext context) {
        Having newHaving = new Having();
        if (having == null) {
            return newHaving;
        }
        newHaving.setLogic(having.getLogic());
        List<FilterHavingChildren> childrenList = having.getChildren();
        List<FilterHavingChildren> newChildrenList = createFilterOrHavingChildren(childrenList, source, solutionStepIndex, context);
        newHaving.setChildren(newChildrenList);
        return newHaving;
    }

    /**
     * 根据过滤条件创建相应的FilterHavingChildren对象列表
     *
     * @param childrenList     原始的过滤和分组子条件列表
     * @param source           数据源的标识符
     * @param solutionStepIndex solution当前步骤
     * @return 新的FilterHavingChildren对象列表
     */
    private List<FilterHavingChildren> createFilterOrHavingChildren(List<FilterHavingChildren> childrenList, String source, int solutionStepIndex, SolutionStepContext context) {
        // Every input child yields one output child, so the tree keeps its shape and
        // logic/operator values even where operands from other sources are dropped. Example: for
        // source "m1", a child with left m1.amount, operator ">" and right {dataObject m2.amount}
        // becomes left m1.amount, ">" and a right list holding one empty operand.
        List<FilterHavingChildren> newChildrenList = new ArrayList<>();
        if (childrenList != null) {
            for (FilterHavingChildren child : childrenList) {
                FilterHavingChildren newChild = new FilterHavingChildren();
                newChild.setLogic(child.getLogic());
                newChild.setOperator(child.getOperator());
                BaseObject newChildLeft = new BaseObject();
                // A left operand from another source is not copied and not set, so the new child
                // keeps whatever left a fresh FilterHavingChildren has. Only a null original left
                // is set to null explicitly.
                if (child.getLeft() != null && child.getLeft().getSource().equals(source)) {
                    BeanUtils.copyProperties(child.getLeft(), newChildLeft);
                    newChild.setLeft(newChildLeft);
                } else if (child.getLeft() == null) {
                    newChild.setLeft(null);
                }
                List<FilterHavingChildrenRight> childrenRigthList = child.getRight();
                LOGGER.info("createFilterOrHavingChildren.right:{}", JSONObject.toJSONString(childrenRigthList));
                if (!CollectionUtils.isEmpty(childrenRigthList)) {
                    List<FilterHavingChildrenRight> newChildrenRigthList = new ArrayList<>();
                    for (FilterHavingChildrenRight childRight : childrenRigthList) {
                        // A data-object operand always adds an entry to the right list. Its data
                        // object is copied only when its source matches, so positions are kept but
                        // foreign operands become empty.
                        if (childRight.getDataObject() != null) {
                            FilterHavingChildrenRight newChildRight = new FilterHavingChildrenRight();
                            if (childRight.getDataObject().getSource().equals(source)) {
                                BaseObject newBaseObject = new BaseObject();
                                BeanUtils.copyProperties(childRight.getDataObject(), newBaseObject);
                                newChildRight.setDataObject(newBaseObject);
                            }
                            newChildrenRigthList.add(newChildRight);
                        } else if (childRight.getDatasetObject() != null) {
                            Object rightData = null;
                            DatasetObject datasetObject = childRight.getDatasetObject();
                            // Dataset types are matched in exact case here: "metric", "step" and
                            // "subQuery". Any other type leaves rightData null, and the operand is
                            // dropped.
                            if ("metric".equals(datasetObject.getDatasetType())){
                                // 先进行指标取数
                                datasetObjectMetricAnalyzer(null, datasetObject, solutionStepIndex, context);
                                // The metric is registered and, when data is needed, fetched
                                // first, so that its data can be read by alias right after.
                                rightData = SolutionStepExecutionFacade.getMetricData(datasetObject.getAlias());
                            }else if("step".equals(datasetObject.getDatasetType())){
                                // 从已有的step数据中取值
                                if (SolutionStepExecutionFacade.getTransDataMap().containsKey(datasetObject.getStep())) {
                                    // Step results are looked up by the step key, not the alias.
                                    // The raw value is then reduced by the extractor according to
                                    // the content and the child's operator.
                                    rightData = SolutionStepExecutionFacade.getTransDataMap().get(datasetObject.getStep());
                                    rightData = dataValueExtractor.extract(datasetObject.getContent(), child.getOperator(), rightData);
                                }
                            }else if("subQuery".equals(datasetObject.getDatasetType())){
                                // 先进行subQuery子任务取数
                                // 执行子任务
                                solutionStepExecutionFacade.doSolutionStep(datasetObject.getSubQuery(), context, solutionStepIndex);
                                // The sub-step runs first. Its output is then looked up by the
                                // dataset alias, and if nothing is stored under that alias the
                                // operand is dropped.
                                if (SolutionStepExecutionFacade.getTransDataMap().containsKey(datasetObject.getAlias())) {
                                    rightData = SolutionStepExecutionFacade.getTransDataMap().get(datasetObject.getAlias());
                                }
                            }
                            // An unresolved dataset operand is only logged and adds nothing to the
                            // right list. A child whose only operand fails ends up with an empty,
                            // non-null right list.
                            if (rightData == null) {
                                LOGGER.info(String.format("agiledata_%s_右child为datasetObject未取到数据:%s",
                                        "SolutionStepMetricAnalyzer.createFilterOrHavingChildren", JSONObject.toJSONString(childRight.getDatasetObject())));
                            } else {
                                BaseObject newBaseObject = new BaseObject();
                                newBaseObject.setContentType("const");
                                newBaseObject.setDataType("string");
                                newBaseObject.setSource(source);
                                // The resolved value must be a String for this cast. It becomes a
                                // constant string operand attributed to the metric's own source
                                // alias, so later steps see it as a plain literal.
                                newBaseObject.setContent((String) rightData);
                                FilterHavingChildrenRight newChildRight = new FilterHavingChildrenRight();
                                newChildRight.setDataObject(newBaseObject);
                                newChildrenRigthList.add(newChildRight);
                            }
                        }
                    }
                    newChild.setRight(newChildrenRigthList);
                } else {
                    // An empty or missing right list is normalised to null, unlike the empty list
                    // left behind when every dataset operand fails to resolve.
                    newChild.setRight(null);
                }
                List<FilterHavingChildren> childChildrenList = child.getChildren();
                if (childChildrenList != null) {
                    newChild.setChildren(createFilterOrHavingChildren(childChildrenList, source, solutionStepIndex, context));
                }
                newChildrenList.add(newChild);
            }
        }
        LOGGER.info("createFilterOrHavingChildren:{}", JSONObject.toJSONString(newChildrenList));
        return newChildrenList;
    }

    /**
     * Builds the group-by in three stages: join-on fields first, then explicit group-by fields,
     * then select fields. Example for source "m1": on m1.date = d.date gives [date]; group-by
     * [m1.date, m1.region] adds only region; a string select field city adds city, giving [date,
     * region, city].
     */
    private List<GroupBy> createMetricGroupBy(List<GroupBy> groupByList, List<Join> joinList, List<Select> selectList, String source) {
        List<GroupBy> newGroupByList = new ArrayList<>();
        if (groupByList == null) {
            groupByList = new ArrayList<>();
        }
        // 从join.on中获取groupby，如果on里存在指标，那么on也要作为groupby维度
        List<GroupBy> onGroupByList = new ArrayList<>();
        // Each join must carry a non-null on list whose conditions have non-null left and right
        // operands, since they are read without checks. Fields found this way are not checked for
        // duplicates among themselves.
        if (!CollectionUtils.isEmpty(joinList)) {
            for (Join join : joinList) {
                List<On> on = join.getOn();
                for (On onItem : on) {
                    if (source.equals(onItem.getLeft().getSource()) && "field".equals(onItem.getLeft().getContentType())) {
                        GroupBy groupBy = new GroupBy();
                        BeanUtils.copyProperties(onItem.getLeft(), groupBy);
                        onGroupByList.add(groupBy);
                    }
                    if (source.equals(onItem.getRight().getSource()) && "field".equals(onItem.getRight().getContentType())) {
                        GroupBy groupBy = new GroupBy();
                        BeanUtils.copyProperties(onItem.getRight(), groupBy);
                        onGroupByList.add(groupBy);
                    }
                }
            }
        }
        newGroupByList.addAll(onGroupByList);
        // Explicit group-by fields need a matching source and are skipped when an entry with the
        // same content and source already exists.
        for (GroupBy groupBy : groupByList) {
            if (groupBy.getSource().equals(source)
                    && newGroupByList.stream().noneMatch(item -> item.getContent().equals(groupBy.getContent()) && item.getSource().equals(groupBy.getSource()))) {
                GroupBy newGroupBy = new GroupBy();
                BeanUtils.copyProperties(groupBy, newGroupBy);
                newGroupByList.add(newGroupBy);
            }
        }
        // A null select list adds no fields; callers pass the step's select as is.
        for (Select select : selectList == null ? new ArrayList<Select>() : selectList) {
            DataObject dataObject = select.getDataObject();
            // Select fields are added whatever their source, and only when their data type is not
            // "number" and they are plain fields. Both data and content types must be non-null.
            if (dataObject != null && !dataObject.getDataType().equals("number") && dataObject.getContentType().equals("field")) {
                String content = dataObject.getContent();
                // Duplicates are found by content alone here, so a select field named like an
                // existing group-by of another source is not added.
                if (newGroupByList.stream().noneMatch(groupBy1 -> groupBy1.getContent().equals(content))) {
                    GroupBy newGroupBy = new GroupBy();
                    BeanUtils.copyProperties(dataObject, newGroupBy);
                    newGroupByList.add(newGroupBy);
                }
            }
        }
        return newGroupByList;
    }

    /**
     * Picks the scraper by the dataset type string from the input, so that string must match a
     * registered IScraper key exactly, including its case.
     */
    public void fetchData(SolutionStepMetric metric, SolutionStepContext context, String dataSetType) {
        MetricResultVo result = ContextUtils.getBean(dataSetType, IScraper.class).fetchData(metric, context);
        // WriteMapNullValue keeps null-valued keys during the round trip, so the parsed JSON has
        // the same keys as the result data object.
        JSONObject resultJson = JSONObject.parseObject(
            JSONObject.toJSONString(result.getData(), SerializerFeature.WriteMapNullValue));

        // String.valueOf lets both a Boolean true and the string "true" turn on debug capture of
        // the scraper's debug data.
        if (context.getParam().containsKey("debug") &&
            "true".equals(String.valueOf(context.getParam().get("debug")))) {
            SolutionStepExecutionFacade.setDebugDtoListLocal(result.getDebugDto());
        }

        // When the result has no "data" entry, the metric's data is left unset and only a warning
        // log records the full response.
        if (resultJson.get("data") != null) {
            JSONArray jsonArray = resultJson.getJSONArray("data");
            metric.setData(jsonArray);
            LogUtils.buildAgileLog("getMetricData", LogUtils.SUCCESS, "", "指标取数成功，具体数据不展示", "");

            LOGGER.info(String.format("agiledata_%s_取指标数据出参:指标取数共取出数据%s条",
                "SolutionStepMetricAnalyzer.getMetricData", jsonArray.size()));
        } else {
            LOGGER.info(String.format("agiledata_%s_取指标数据出参:%s",
                "SolutionStepMetricAnalyzer.getMetricData", "未取到数据"));
            LogUtils.buildAgileLog("getMetricData", LogUtils.WARING, "", JSONObject.toJSONString(
                resultJson), "检查下入参与pulldata日志，检查是否取数过程中存在问题");
        }
    }
}
