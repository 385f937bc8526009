/*
 * Runs the select part of one solution step against rows kept in the shared trans data map of
 * SolutionStepExecutionFacade, under the key "stepIndex-alias". It first adds row-number columns
 * through custom sorts and computes per-row derived columns. Then it either projects rows directly
 * (no group by) or groups, aggregates, de-duplicates and applies a having filter. Last, it trims
 * rows to the selected columns and hands off to the sort, limit or union step bean, or re-stores
 * the result under the bare alias. Each transformation is a JSON criteria definition with a
 * "technique" and a "schema", converted by transDefinitionConvertor and run by TransEngine. Every
 * helper writes its result back into the same map entry, so later steps must re-read the entry
 * rather than reuse older references.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.BaseObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DataObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DatasetObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Filter;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildren;
import com.drarenor.athena.executionengine.model.input.SolutinStep.FilterHavingChildrenRight;
import com.drarenor.athena.executionengine.model.input.SolutinStep.GroupBy;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Having;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Select;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Sort;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepAnalyzer;
import com.drarenor.athena.executionengine.service.facade.convert.trans.ITransDefinitionConvertor;
import com.drarenor.athena.executionengine.service.facade.execution.impl.SolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.trans.TransDataManger;
import com.drarenor.athena.executionengine.trans.TransEngine;
import com.drarenor.athena.executionengine.util.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SelectSolutionStepAnalyzer is a Spring Bean component that analyzes the 'select' SolutionStep.
 * It implements the ISolutionStepAnalyzer interface which defines methods for executing steps in a solution.
 */ //指定 Spring Bean 的名称为 "selectStep"，表示当前 Bean 的名称为 "selectStep"
@Service("selectStep")
public class SelectSolutionStepAnalyzer implements ISolutionStepAnalyzer {

    // The logger instance
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectSolutionStepAnalyzer.class);

    // Autowired by Spring
    private ITransDefinitionConvertor transDefinitionConvertor; // The transDefinitionConvertor


    /**
     * Autowiring of TransDefinitionConvertor by Spring
     *
     * @param transDefinitionConvertor The TransDefinitionConvertor to autowire
     */
    @Autowired
    public void setITransDefinitionConvertor(ITransDefinitionConvertor transDefinitionConvertor) {
        // Every trans helper in this class converts its criteria definition through this
        // convertor, so it must be injected before any step runs.
        this.transDefinitionConvertor = transDefinitionConvertor;
    }

    @Override
    public void executeStep(SolutionStep solutionStep, int stepIndex, ISolutionStepAnalyzer nextStep, SolutionStepContext context) {
    }

    /**
     * Main entry: every stage reads the current rows from the shared map and writes its output
     * back under the same dataKey.
     */
    @Override
    public void executeStep(SolutionStep solutionStep, int stepIndex, SolutionStepContext context) {
        // 将 stepIndex 和 solutionStep.getAlias() 用 "-" 连接，赋值给 key
        String dataKey = stepIndex + "-" + solutionStep.getAlias();
        // A null here comes from a missing map or a missing key, and it skips the whole step,
        // including the final rename to the alias.
        Object selectData = (SolutionStepExecutionFacade.getTransDataMap() != null && SolutionStepExecutionFacade.getTransDataMap().containsKey(dataKey))?SolutionStepExecutionFacade.getTransDataMap().get(dataKey):null; // 从 transDataMap 中获取数据
        LOGGER.info("selectStep开始执行selectData==null:{}",selectData==null?"true":"false");
        if (selectData != null) {
            // 5. 获取 solutionStep 中的 select 列表
            List<Select> selectList = solutionStep.getSelect();

            //针对特殊的 select
            List<Select> computeSelectList = new ArrayList<>();
            // Calculate selects are sorted into two lists: those whose compute chain contains
            // RowNumber, and those whose chain contains one of the listed per-row functions. A
            // chain that mixes both puts the select in both lists.
            List<Select> specialComputeSelectList = new ArrayList<>();
            selectList.forEach(select -> {
                // For a calculate select, content is the name of a chain in computeList; each
                // chain entry carries a calFunction.
                if ("calculate".equals(select.getDataObject().getContentType())) {
                    String computeName = select.getDataObject().getContent();
                    JSONArray computeArray = solutionStep.getComputeList().getJSONArray(computeName);
                    for (int j = 0; j < computeArray.size(); j++) { //RowNumber 的函数不走;
                        String computeType = computeArray.getJSONObject(j).getString("calFunction");

                        // One RowNumber entry anywhere in the chain is enough; the contains check
                        // keeps a select from being added twice when several entries match.
                        if ("RowNumber".equalsIgnoreCase(computeType) && !specialComputeSelectList.contains(select)) {
                            specialComputeSelectList.add(select);
                        }

                        // Matching is case-insensitive, because the function name is upper-cased
                        // before the lookup in this upper-case list.
                        List<String> methodList = Arrays.stream("WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT".split(",")).collect(Collectors.toList());
                        if (methodList.contains(computeType.toUpperCase()) && !computeSelectList.contains(select)) {
                            computeSelectList.add(select);
                        }
                    }
                }
            });

            // Each row-number select becomes a "sorts" trans in custom mode, which numbers rows
            // inside each partition into the chain's newField.
            if (!specialComputeSelectList.isEmpty()) { //有rowNumber
                for (Select select : specialComputeSelectList) {

                    JSONArray rowNumberGroupFields = new JSONArray();
                    String computeName = select.getDataObject().getContent();
                    JSONArray computeArray = solutionStep.getComputeList().getJSONArray(computeName);
                    // Only the first chain entry's overParams is read. Partition sorts are
                    // appended to this orderBy array in place, so they come after the configured
                    // orderBy entries and also stay in the step's compute list.
                    JSONArray oderByJson = computeArray.getJSONObject(0).getJSONObject("overParams").getJSONArray("orderBy");
                    JSONArray partitionArray = computeArray.getJSONObject(0).getJSONObject("overParams").getJSONArray("partition");
                    // Without a partition array the row number runs over the orderBy entries
                    // alone, and no group fields are sent.
                    if (partitionArray != null) {
                        for (int j = 0; j < partitionArray.size(); j++) {
                            JSONObject partition = partitionArray.getJSONObject(j);
                            String content = partition.getString("content");
                            // A plain field partition is used both as a group field and as an
                            // extra ascending sort key.
                            if("field".equalsIgnoreCase(partition.getString("contentType"))) {
                                rowNumberGroupFields.add(content);
                                // The partition JSON is re-read as a DataObject so the added Sort
                                // carries the same descriptor as the partition.
                                DataObject dataObject = JSON.parseObject(partition.toJSONString(), DataObject.class);
                                Sort sort = new Sort();
                                sort.setDataObject(dataObject);
                                sort.setOrder("asc"); //固定正序
                                // The Sort is serialized and re-parsed so it is added in the same
                                // JSONObject form as the configured orderBy entries.
                                oderByJson.add(JSONObject.parseObject(JSONObject.toJSONString(sort)));
                            }
                            else { //分区为函数时，先计算出新字段
                                // A function partition is first turned into a derived column; data
                                // is read fresh from the map because earlier partitions may have
                                // replaced it.
                                Object tempData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                                // Serializing with WriteMapNullValue keeps null-valued keys, so
                                // the key set of the first row lists every column.
                                JSONArray dataArray = JSONArray.parseArray(JSON.toJSONString(tempData, SerializerFeature.WriteMapNullValue));
                                // With no rows, this partition is skipped entirely: no derived
                                // column, group field or sort key is added.
                                if(!dataArray.isEmpty()){
                                    JSONObject data = dataArray.getJSONObject(0);
                                    Set<String> fieldKeys = data.keySet();
                                    // The helper writes the data with the new column back into the
                                    // map, so the sort below runs on it. It can return null when
                                    // the chain is missing or the calculation yields null.
                                    String newField = doRowNumberCalculate(content, solutionStep.getComputeList(), fieldKeys, tempData, context, dataKey);
                                    rowNumberGroupFields.add(newField);
                                    DataObject dataObject = JSON.parseObject(partition.toJSONString(), DataObject.class);
                                    // The derived column is then referenced as a plain field, so
                                    // the sort treats it like any partition field.
                                    dataObject.setContent(newField); //换一下
                                    dataObject.setContentType("field"); //换一下
                                    Sort sort = new Sort();
                                    sort.setDataObject(dataObject);
                                    sort.setOrder("asc"); //固定正序
                                    oderByJson.add(JSONObject.parseObject(JSONObject.toJSONString(sort)));
                                }
                            }

                        }
                    }


                        // Example: partition [dept], orderBy [salary desc], first entry newField
                        // "rn" gives fields [dept], sort [salary desc, dept asc], sortName "rn".
                        JSONObject sortJSON = new JSONObject();
                        sortJSON.put("fields",rowNumberGroupFields); //源数据字段
                        sortJSON.put("sort",oderByJson); //排序字段
                        sortJSON.put("mode","custom");
                        sortJSON.put("sortName",computeArray.getJSONObject(0).getString("newField")); //rowNumber
                        JSONObject criteriaDefinition = new JSONObject();
                        criteriaDefinition.put("technique", "sorts");
                        criteriaDefinition.put("schema", sortJSON);
                        JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);//condition
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put(dataKey, SolutionStepExecutionFacade.getTransDataMap().get(dataKey));
                        // The engine receives a map keyed by dataKey together with the tenant, eoc
                        // map and token from the context.
                        TransDataManger transDataManger = new TransDataManger(jsonObject, dataMap, context.getTenantId(), context.getEocMap(),context.getToken());
                        TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
                        Object resultData = transEngine.runEngine(transDataManger);
                        // The numbered rows replace the map entry, so later row-number selects and
                        // the later stages see the new column.
                        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, resultData);
                    }

            }


            // This branch runs when groupby is null or empty; otherwise the group branch below
            // runs.
            if (!CollectionUtils.isNotEmpty(solutionStep.getGroupby())) { //没有group by


                    JSONArray newDataArray = new JSONArray();

                    // Each per-row calculation re-reads the entry, because the previous
                    // calculation replaced it with rows that carry its new column.
                    if (!computeSelectList.isEmpty()) {
                        for (Select select : computeSelectList) {
                            selectData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                            doSelectCalculate(select, solutionStep.getComputeList(), selectData, context, dataKey);
                        }

                    }

                    // A fresh copy of the current rows, with null values kept, is what gets
                    // projected below.
                    JSONArray dataArray = JSONArray.parseArray(JSON.toJSONString(SolutionStepExecutionFacade.getTransDataMap().get(dataKey), SerializerFeature.WriteMapNullValue));
                    
                    // 6. 对数据进行处理
                    // 遍历数据数组
                    for (int i = 0; i < dataArray.size(); i++) {
                        // 创建一个新的 JSON 对象
                        JSONObject newJsonObject = new JSONObject();
                        // 获取数据数组中的一个对象
                        JSONObject data = dataArray.getJSONObject(i);
                        // 获取数据对象的键集合
                        Set<String> keys = data.keySet();

                        // 遍历键集合
                        for (String key : keys) {
                            //如果select中包括该字段，放入新的数据中
                            if (selectList.stream().anyMatch(select -> key.equals(select.getDataObject().getContent()))) {
                                // 将键值对添加到新的 JSON 对象中
                                newJsonObject.put(key, data.get(key));
                            }
                        }

                        //给const 字段值
                        selectList.forEach(select -> {
                            // A const select adds its literal content under its alias to every
                            // projected row.
                            if ("const".equals(select.getDataObject().getContentType())) {
                                DataObject dataObject = select.getDataObject();
                                newJsonObject.put(dataObject.getAlias(), dataObject.getContent());
                            }
                        });

                        // Rows that keep no selected key and get no const value are dropped.
                        if (!newJsonObject.isEmpty()) {
                            newDataArray.add(newJsonObject);
                        }
                    }
                    // The projected rows replace the entry even when they are empty; the fallback
                    // below may then overwrite them.
                    SolutionStepExecutionFacade.getTransDataMap().put(dataKey, newDataArray);


                    // This runs only when rows existed but none kept any key. That means no field
                    // select matched a column and no const select is present, for example a select
                    // that holds only aggregate functions.
                    if (newDataArray.isEmpty() && !dataArray.isEmpty()) {
                        //暂时获取select的所有函数
                        List<String> selectFunctionName = selectList.stream().filter(select -> "calculate".equals(select.getDataObject().getContentType())).map(select -> select.getDataObject().getContent()).collect(Collectors.toList());
                        JSONObject computeList = solutionStep.getComputeList();
                        // createFunctionFields drops chains that contain per-row or RowNumber
                        // functions, so only aggregate-style chains reach the group trans.
                        JSONArray functionFields = createFunctionFields(selectFunctionName, computeList);
                        Map<String, Object> dataMap = new HashMap<>();
                        // selectData is the map value read before the last per-row calculation
                        // ran, or the value read at the start of the step when there were none.
                        dataMap.put(dataKey, selectData);

                        // An empty group field list makes the group trans aggregate the whole data
                        // set; a COUNT chain, for example, yields a single row.
                        Object result = doGroupTrans(new JSONArray(), functionFields, dataMap, context);
                        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, result);

                    }



            }
            else { //有group by
                // With a group by, the group stage runs first; the select columns are trimmed
                // afterwards.
                JSONArray groupFields = new JSONArray();
                //有groupby，则先进行group，再处理筛选字段（select）

                Object tempData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                JSONArray dataArray = JSONArray.parseArray(JSON.toJSONString(tempData, SerializerFeature.WriteMapNullValue));
                // With no rows, this branch changes nothing and the map keeps the empty data.
                if(!dataArray.isEmpty()){
                        JSONObject data = dataArray.getJSONObject(0);
                        // Column names come from the first row only, and these names are used to
                        // check that calculation parameters exist.
                        Set<String> fieldKeys = data.keySet();

                        // 7. 对 groupby 进行处理
                        for (GroupBy groupBy : solutionStep.getGroupby()) {
                            // 如果 groupBy 的内容类型为 "field"，则将其添加到 groupFields 中
                            if ("field".equals(groupBy.getContentType())) {
                                // Field group-bys are added as they are, without a duplicate
                                // check.
                                groupFields.add(groupBy.getContent());
                            }
                            // 如果 groupBy 的内容类型为 "calculate"，则根据需要创建类似于 functionFields 的结构并合并使用
                            else if ("calculate".equals(groupBy.getContentType())) {
                                // Data is re-read for each calculate group-by, because an earlier
                                // one may already have replaced the entry with an extra column.
                                tempData = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                                // On success the returned GroupBy names the derived column. If the
                                // calculation returns null, the original object comes back and its
                                // content is the chain name.
                                GroupBy newGroupBy = doGroupCalculate(groupBy, solutionStep.getComputeList(), fieldKeys, tempData, context, dataKey);
                                // Two calculate group-bys that resolve to the same column are
                                // added to the group fields only once.
                                if (!groupFields.contains(newGroupBy.getContent())) {
                                    groupFields.add(newGroupBy.getContent());
                                }
                            }
                        }

                        // 9. 进行 group 以及distinct
                        Map<String, Object> dataMap = new HashMap<>();
                        // The data map now holds the rows with any derived group-by columns added
                        // by doGroupCalculate.
                        dataMap.put(dataKey, SolutionStepExecutionFacade.getTransDataMap().get(dataKey));
                        JSONObject computeList = solutionStep.getComputeList();
                        Set<String> computeKeys = computeList.keySet();

                        // All chains are offered, but per-row and RowNumber chains are skipped
                        // inside createFunctionFields, so only aggregate chains become function
                        // fields.
                        JSONArray functionFields = createFunctionFields(new ArrayList<>(computeKeys), computeList);
                        // Example: group field region with a chain SUM(amount) and newField total
                        // gives one row per region with region and total, which is then
                        // de-duplicated on those columns.
                        Object resultData = doGroupTrans(groupFields, functionFields, dataMap, context);
                        // 处理 having 过滤
                        if (solutionStep.getHaving() != null && resultData != null) {
                            Having having = solutionStep.getHaving();

                            // The having tree is rebuilt: calculate operands become the columns
                            // their chains produced, and dataset operands become const JSON
                            // strings.
                            List<FilterHavingChildren> newChildren = dealHavingChildren(having.getChildren(), computeList, context, stepIndex,solutionStep.getDatasetObject().getAlias());
                            JSONObject criteriaDefinition = new JSONObject();
                            criteriaDefinition.put("technique", "filter");

                            Filter filter = new Filter();
                            filter.setLogic(having.getLogic());
                            // If no having child survives the rebuild, no filter runs and the
                            // group result is kept unfiltered.
                            if (CollectionUtils.isNotEmpty(newChildren)) {
                                filter.setChildren(newChildren);
                                criteriaDefinition.put("schema", JSONObject.parseObject(JSONObject.toJSONString(filter)));
                                JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);//condition
                                LOGGER.info("filterStep执行trans入参:{}", JSONObject.toJSONString(jsonObject));

                                dataMap = new HashMap<>();
                                // The filter runs on the group result directly, not on the map
                                // entry, which still holds the data from before the group.
                                dataMap.put(dataKey, resultData);
                                TransDataManger transDataManger = new TransDataManger(jsonObject, dataMap, context.getTenantId(), context.getEocMap(),context.getToken());
                                TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
                                resultData = transEngine.runEngine(transDataManger);
                            }

                        }

                        // Stored only when rows existed; the filtered or grouped result replaces
                        // the entry.
                        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, resultData);
                }

            }

            // 16. 获取所有select的字段集合
            List<String> columnList = new ArrayList<>();
            // Builds the final output column names. A const select contributes its alias, a
            // calculate select its chain's output column, and anything else its content. Selects
            // without a data object are left out.
            for (Select select : selectList) {
                if (select.getDataObject() != null) {
                    String contentType = select.getDataObject().getContentType();
                    switch (contentType) {
                        case "const":
                            columnList.add(select.getDataObject().getAlias());
                            break;
                        case "calculate":
                            String computeName = select.getDataObject().getContent();
                            JSONArray computeArray = solutionStep.getComputeList().getJSONArray(computeName);
                            // The last entry of a chain is its final output, so its newField is
                            // the column name.
                            String newField = computeArray.getJSONObject(computeArray.size() - 1).getString("newField");
                            columnList.add(newField);
                            break;
                        default:
                            columnList.add(select.getDataObject().getContent());
                            break;
                    }
                }
            }
            // 17. 根据字段集合过滤数据
            if (!columnList.isEmpty()) {
                // Trims every row to the computed column list. Example: selects region (field), a
                // SUM chain with newField total, and a const with alias tag give the columns
                // region, total and tag.
                Object data = SolutionStepExecutionFacade.getTransDataMap().get(dataKey);
                JSONArray dataArray = JSONArray.parseArray(JSON.toJSONString(data, SerializerFeature.WriteMapNullValue));

                JSONArray newDataArray = new JSONArray();
                for (int i = 0; i < dataArray.size(); i++) {
                    JSONObject newJsonObject = new JSONObject();
                    JSONObject rowData = dataArray.getJSONObject(i);
                    Set<String> keys = rowData.keySet();

                    for (String key : keys) {
                        // Keys are compared exactly and with case, so a column must match its
                        // select name character for character.
                        if (columnList.stream().anyMatch(key::equals)) {
                            newJsonObject.put(key, rowData.get(key));
                        }
                    }

                    // Rows left without any listed column are dropped from the result.
                    if (!newJsonObject.isEmpty()) {
                        newDataArray.add(newJsonObject);
                    }
                }

                // The trimmed rows replace the entry that the follow-up steps read.
                SolutionStepExecutionFacade.getTransDataMap().put(dataKey, newDataArray);
            }

            // 18. 判断是否有其他操作（如排序、联合等）
            if (CollectionUtils.isNotEmpty(solutionStep.getSort())) {
                // Only one follow-up runs: sort first, else limit, else union. The rename to the
                // alias below happens only when none of them is present.
                ISolutionStepAnalyzer sortStep = (ISolutionStepAnalyzer) ContextUtils.getBean("sortStep");
                sortStep.executeStep(solutionStep, stepIndex, context);
            } else if (solutionStep.getLimit() != null) {
                ISolutionStepAnalyzer limitStep = (ISolutionStepAnalyzer) ContextUtils.getBean("limitStep");
                limitStep.executeStep(solutionStep, stepIndex, context);
            } else if (CollectionUtils.isNotEmpty(solutionStep.getUnion())) {
                // Union is handed off only when the step has neither sort nor limit.
                ISolutionStepAnalyzer unionStep = (ISolutionStepAnalyzer) ContextUtils.getBean("unionStep");
                unionStep.executeStep(solutionStep, stepIndex, context);
            } else {
                // With no follow-up, the result moves from "stepIndex-alias" to the plain alias
                // and the indexed key is removed.
                SolutionStepExecutionFacade.getTransDataMap().put(solutionStep.getAlias(), SolutionStepExecutionFacade.getTransDataMap().get(dataKey)); //将当前的key，重新定义为alias
                SolutionStepExecutionFacade.getTransDataMap().remove(dataKey);
            }
        }
    }


    /**
     * Builds a "group" trans over groupFields with aggregate functionFields, runs it on dataMap,
     * then de-duplicates the result. Both arrays may be empty.
     */
    public Object doGroupTrans(JSONArray groupFields, JSONArray functionFields, Map<String, Object> dataMap, SolutionStepContext context){

        JSONObject schema = new JSONObject();
        schema.put("groupFields", groupFields);
        schema.put("functionFields", functionFields);
        JSONArray distinctFields = new JSONArray();
        for(int i = 0;i < functionFields.size();i++) {
            String methodName = functionFields.getJSONObject(i).getString("method");
            // This is a case-sensitive substring test on a comma-joined string, not a match
            // against separate names.
            if("count,sum,average,min,max,group,variance,stddev,accSum".contains(methodName)) {
                distinctFields.add(functionFields.getJSONObject(i).getString("newFields"));
            }
        }
        // distinctFields is non-empty whenever there is a group field, so a grouped call always
        // runs the distinct pass.
        distinctFields.addAll(groupFields);

        schema.put("distinctFields", distinctFields); //additional distinct
        JSONObject criteriaDefinition = new JSONObject();
        criteriaDefinition.put("technique", "group");
        criteriaDefinition.put("schema", schema);
        // The convertor turns the abstract definition into the engine's configuration, which is
        // what gets logged and passed to TransDataManger.
        JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);//condition
        LOGGER.info("selectStep执行trans入参:{}", JSONObject.toJSONString(jsonObject));
        TransDataManger transDataManger = new TransDataManger(jsonObject, dataMap, context.getTenantId(), context.getEocMap(),context.getToken());
        TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
        Object result = transEngine.runEngine(transDataManger);
        // With no aggregate columns and no group fields, the group output is returned without the
        // distinct pass.
        if(!distinctFields.isEmpty()){
            // The group fields are added a second time, so the distinct list names them twice.
            distinctFields.addAll(groupFields); //结果需要增加group字段参与 distinct
            result = doDistinctTrans(distinctFields, result, context);
        }

        return result;

    }



    /**
     * Runs a "distinct" trans over the named fields; data is passed to TransDataManger as it is,
     * not wrapped in a map keyed by dataKey.
     */
    public Object doDistinctTrans(JSONArray distinctFields, Object data, SolutionStepContext context){

        JSONObject schema = new JSONObject();
        schema.put("distinctFields", distinctFields);
        JSONObject criteriaDefinition = new JSONObject();
        criteriaDefinition.put("technique", "distinct");
        criteriaDefinition.put("schema", schema);
        JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);//condition
        LOGGER.info("distinctStep执行trans入参:{}", JSONObject.toJSONString(jsonObject));
        TransDataManger transDataManger = new TransDataManger(jsonObject, data, context.getTenantId(), context.getEocMap(),context.getToken());
        TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
        return transEngine.runEngine(transDataManger);

    }

    /**
     * Turns each named compute chain into group function-field definitions. A chain is skipped as
     * a whole when any entry is a per-row or RowNumber function, so only fully aggregate chains
     * are emitted.
     */
    public JSONArray createFunctionFields(List<String> computeKeys, JSONObject computeList) {
        JSONArray functionFields = new JSONArray();
        // 遍历计算列表
        for (String computeKey : computeKeys) {
            // 获取计算数组
            JSONArray computeArray = computeList.getJSONArray(computeKey);

            // The same per-row function list as in executeStep, matched after upper-casing.
            List<String> methodList = Arrays.stream("WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT".split(",")).collect(Collectors.toList());

            // One matching entry is enough to drop the whole chain, even if the other entries are
            // aggregates.
            if (computeArray.stream().anyMatch(compute -> {
                String functionName = ((JSONObject)compute).getString("calFunction");

                return methodList.contains(functionName.toUpperCase()) || functionName.equalsIgnoreCase("RowNumber");
            })) { //暂时屏蔽各种特殊函数
                continue;
            }

            // 遍历计算数组
            for (int i = 0; i < computeArray.size(); i++) {
                // 获取计算对象
                JSONObject compute = computeArray.getJSONObject(i);
                // 创建 functionField 对象
                JSONObject function = new JSONObject();
                // Method names are lower-cased here, so doGroupTrans tests the lower-case name
                // against its list.
                function.put("method", compute.getString("calFunction").toLowerCase());

                // 创建字段数组
                JSONArray fields = new JSONArray();
                // Only each parameter's content is kept as a field name; its contentType is not
                // passed on.
                JSONArray parameters = compute.getJSONArray("params");
                for (int j = 0; j < parameters.size(); j++) {
                    JSONObject parameter = parameters.getJSONObject(j);
                    fields.add(parameter.getString("content"));
                }

                // 设置字段数组
                function.put("fields", fields);
                // 设置其他属性

                function.put("valueType", compute.getString("valueType"));
                // Example: entry {calFunction SUM, params [amount], valueType decimal, newField
                // total} gives {method sum, fields [amount], valueType decimal, newFields total}.
                // The key is plural, and doGroupTrans reads it under that name.
                function.put("newFields", compute.getString("newField"));
                // 将 functionField 对象添加到列表中
                functionFields.add(function);
            }

        }
        return  functionFields;
    }


    /**
     * 对绑定函数的 groupBy 进行动态函数绑定，并更新数据转换数据映射
     *
     * @param groupBy     groupBy 对象
     * @param computeList 动态函数定义
     * @param fieldKeys   字段键集合
     * @param data        数据对象
     * @param context     执行上下文
     * @param dataKey     数据映射中的键
     * @return 函数消费后的 groupBy 对象
     */
    public GroupBy doGroupCalculate(GroupBy groupBy, JSONObject computeList, Set<String> fieldKeys, Object data, SolutionStepContext context, String dataKey) {
        // Computes the derived column behind a calculate group-by and returns a field GroupBy that
        // names it; non-calculate group-bys come back unchanged.
        GroupBy newObject = new GroupBy();
        if (!"calculate".equals(groupBy.getContentType())) {
            return groupBy;
        }
        String computeName = groupBy.getContent();

        JSONArray newComputeJsonArray = new JSONArray();
        // The chain is looked up by the group-by's content, which names an entry in computeList.
        JSONArray computeJsonArray = computeList.getJSONArray(computeName);
        // 遍历 computeJsonArray 的每个元素
        for (int i = 0; i < computeJsonArray.size(); i++) {
            JSONObject compute = computeJsonArray.getJSONObject(i);
            // 获取 calFunction 的值
            String calFunction = compute.getString("calFunction");
            List<String> methodList = Arrays.stream("WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT".split(",")).collect(Collectors.toList());

            // Entries that are not per-row functions are only logged and left out of the
            // calculation.
            if (!methodList.contains(calFunction.toUpperCase())) {
                // 输出日志，表示计算暂不支持
                LOGGER.info("selectStep执行doCalculate.trans中计算暂不支持:{}", compute.getString("calFunction"));
            } else {
                // 遍历 params 数组中的每个元素
                JSONArray parameters = compute.getJSONArray("params");
                boolean flag = false;
                for (int j = 0; j < parameters.size(); j++) {
                    JSONObject parameter = parameters.getJSONObject(j);
                    // 判断 parameter 中的 content 是否在 fieldKeys 中存在
                    if (!fieldKeys.contains(parameter.getString("content")) && "field".equals(parameter.getString("contentType"))) {
                        flag = true;
                        LOGGER.info("selectStep执行doCalculate.trans中计算列不存在于数据集中:{}", parameter.toJSONString());
                    }
                }

                // An entry with any missing field parameter is dropped, while the other entries
                // still run.
                if (!flag) {
                    newComputeJsonArray.add(compute);
                }
            }
        }

        // doCalculate runs even when every entry was dropped, in which case it gets an empty rule
        // array.
        Object calculateResult = doCalculate(newComputeJsonArray, data, context);
        if (calculateResult == null) {
            LOGGER.info("selectStep.doGroupCalculate执行doCalculate.trans出参为null");
            return groupBy;
        }

        // The column name comes from the last entry of the full chain, not of the filtered list.
        JSONObject lastCalculateFunction = computeJsonArray.getJSONObject(computeJsonArray.size() - 1);
        newObject.setContent(lastCalculateFunction.getString("newField"));
        newObject.setSource(groupBy.getSource());
        newObject.setContentType("field");
        // The new group-by's data type is the last entry's valueType, while source and alias are
        // copied from the original.
        newObject.setDataType(lastCalculateFunction.getString("valueType"));
        newObject.setAlias(groupBy.getAlias());

        // The rows with the derived column replace the map entry, so the group trans that follows
        // uses them.
        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, calculateResult);

        return newObject;
    }

    /**
     * 对绑定函数的 select 字段执行动态函数，并更新数据转换数据映射
     *
     * @param select      select 对象
     * @param computeList 动态函数定义
     * @param data        数据对象
     * @param context     执行上下文
     * @param dataKey     数据映射中的键
     */
    public void doSelectCalculate(Select select, JSONObject computeList, Object data, SolutionStepContext context, String dataKey) {
        // Runs a calculate select's chain and stores the rows with its new column. It returns
        // without change for non-calculate or null data objects.
        if (select.getDataObject() == null) {
            return;
        }
        if (!"calculate".equals(select.getDataObject().getContentType())) {
            return;
        }
        String computeName = select.getDataObject().getContent();

        JSONArray computeJsonArray = computeList.getJSONArray(computeName);
        // 遍历 computeJsonArray 的每个元素
        for (int j = 0; j < computeJsonArray.size(); j++) { //RowNumber 的函数不走;
            String computeType = computeJsonArray.getJSONObject(j).getString("calFunction");
            List<String> methodList = Arrays.stream("WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT".split(",")).collect(Collectors.toList());
            if (!methodList.contains(computeType.toUpperCase())) {
                return;
            }
        }


        // Unlike the group and row-number paths, the full chain runs with no check that field
        // parameters exist.
        Object calculateResult = doCalculate(computeJsonArray, data, context);
        if (calculateResult == null) {
            LOGGER.info("selectStep.doSelectCalculate执行doCalculate.trans出参为null");
            return;
        }


        // On a non-null result the entry is replaced, and executeStep re-reads it before the next
        // calculation.
        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, calculateResult);

    }

    /**
     * 动态消费函数
     *
     * @param ruleJson 消费函数json
     * @param data     数据对象
     * @return 函数消费后的元素
     */
    private Object doCalculate(JSONArray ruleJson, Object data, SolutionStepContext context) {
        // Wraps a chain of function entries as the rule of a "calculate" trans and returns the
        // engine's output, which may be null.
        JSONObject schema = new JSONObject();
        schema.put("rule", ruleJson);
        JSONObject criteriaDefinition = new JSONObject();
        criteriaDefinition.put("technique", "calculate");
        criteriaDefinition.put("schema", schema);
        JSONObject jsonObject = transDefinitionConvertor.convert(criteriaDefinition);//condition
        LOGGER.info("selectStep执行doCalculate.trans入参:{}", JSONObject.toJSONString(jsonObject));
        // The data is handed to the engine as it is, together with tenant, eoc map and token from
        // the context.
        TransDataManger transDataManger = new TransDataManger(jsonObject, data, context.getTenantId(), context.getEocMap(),context.getToken());
        TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
        return transEngine.runEngine(transDataManger);
    }

    /**
     * 处理 having 子结点
     *
     * @param children    having 子结点列表
     * @param computeList having 子结点为 calculate 结点时，对应的 conputeList，执行动态消费函数
     * @return having 子结点列表新对象
     */
    private List<FilterHavingChildren> dealHavingChildren(List<FilterHavingChildren> children, JSONObject computeList, SolutionStepContext context, int stepIndex,String alias) {
        // Rebuilds having children recursively into new objects, so the step's own having tree is
        // never modified.
        List<FilterHavingChildren> newChildren = new ArrayList<>();
        // A null or empty list yields an empty list, which also ends the recursion.
        if (CollectionUtils.isEmpty(children)) {
            return newChildren;
        }
        for (FilterHavingChildren filterHavingChildren : children) {
            FilterHavingChildren newChild = new FilterHavingChildren();
            newChild.setOperator(filterHavingChildren.getOperator());
            newChild.setLogic(filterHavingChildren.getLogic());
            // A null left operand, as on a grouping node, leaves the left side unset.
            BaseObject leftObject = createCalculateBaseObject(filterHavingChildren.getLeft(), computeList);
            if (leftObject != null) {
                newChild.setLeft(leftObject);
            }

            List<FilterHavingChildrenRight> newRightList = new ArrayList<>();
            // A grouping node carries no right list; its nested children are handled below.
            List<FilterHavingChildrenRight> rightList = filterHavingChildren.getRight() == null ? new ArrayList<>() : filterHavingChildren.getRight();
            for (FilterHavingChildrenRight filterHavingChildrenRight : rightList) {
                FilterHavingChildrenRight newChildRight = new FilterHavingChildrenRight();
                // A data-object operand is rewritten so that a calculate reference points to the
                // column its chain produced.
                if (filterHavingChildrenRight.getDataObject() != null) { //处理数据对象
                    BaseObject rightObject = createCalculateBaseObject(filterHavingChildrenRight.getDataObject(), computeList);
                    if (rightObject != null) {
                        newChildRight.setDataObject(rightObject);
                    }
                    else {
                        newChildRight = null;
                    }


                }
                else { //处理数据集对象
                    // A dataset operand is resolved to rows. metric reads metric data by alias,
                    // step reads the map entry named by the step, and subQuery runs the dataset
                    // step and then reads "stepIndex-subAlias".
                    DatasetObject datasetObject = filterHavingChildrenRight.getDatasetObject();
                    Object rightData = null;
                            // Unknown dataset types or missing keys leave rightData null, and that
                            // null is serialized into the const below.
                            if ("metric".equals(datasetObject.getDatasetType())) {
                                rightData = SolutionStepExecutionFacade.getMetricData(datasetObject.getAlias());
                            } else if ("step".equals(datasetObject.getDatasetType())) {
                                Map<String, Object> dataMap = SolutionStepExecutionFacade.getTransDataMap();
                                if (dataMap.containsKey(datasetObject.getStep())) {
                                    rightData = dataMap.get(datasetObject.getStep());
                                }
                            }
                            else if ("subQuery".equals(datasetObject.getDatasetType())) {
                                // The subquery runs with the same stepIndex, and its result is
                                // written into the shared map, where it is then read back.
                                DatasetObjectSolutionStepAnalyzer datasetObjectSolutionStepAnalyzer = (DatasetObjectSolutionStepAnalyzer) ContextUtils.getBean("datasetObjectStep");
                                datasetObjectSolutionStepAnalyzer.executeStep(datasetObject.getSubQuery(), stepIndex, context);
                                Map<String, Object> dataMap = SolutionStepExecutionFacade.getTransDataMap();
                                String key = stepIndex+"-"+datasetObject.getSubQuery().getAlias();
                                if (dataMap.containsKey(key)) {
                                    rightData = dataMap.get(key);
                                }
                            }
                            BaseObject baseObject = new BaseObject();
                    // The resolved rows become one JSON string constant, which the filter compares
                    // against; null values are kept in the JSON.
                    baseObject.setContent(JSONObject.toJSONString(rightData, SerializerFeature.WriteMapNullValue));
                    // The constant's source is set to the alias of the step's dataset object.
                    baseObject.setSource(alias);
                    baseObject.setContentType("const");
                    baseObject.setDataType("string");
                    newChildRight.setDataObject(baseObject);
                }
                if (newChildRight != null) {
                    newRightList.add(newChildRight);
                }
            }
            // The right list is set only when at least one operand survived.
            if (CollectionUtils.isNotEmpty(newRightList)) {
                newChild.setRight(newRightList);
            }

            //处理 having 子结点的 children
            List<FilterHavingChildren> childChildren = dealHavingChildren(filterHavingChildren.getChildren(), computeList, context, stepIndex, alias);
            if (CollectionUtils.isNotEmpty(childChildren)) {
                newChild.setChildren(childChildren);
            }
            // A child without a left side or without any right side is dropped, unless it is a
            // grouping node that keeps nested children.
            if (newChild.getLeft() != null && CollectionUtils.isNotEmpty(newChild.getRight()) || CollectionUtils.isNotEmpty(newChild.getChildren())) {
                newChildren.add(newChild);
            }
        }
        return newChildren;
    }

    /**
     * 创建动态函数的 baseObject
     * 若 baseObject 的 contentType 为 calculate，则生成对应的新对象
     *
     * @param baseObject  动态函数的 baseObject
     * @param computeList 对应的 compute 结点路径属性
     * @return 新的 baseObject；baseObject 为空（分组结点没有左侧）时为 null
     */
    private BaseObject createCalculateBaseObject(BaseObject baseObject, JSONObject computeList) {
        // Returns a copy of the operand; a calculate operand becomes a field reference to the
        // newField of its chain's last entry.
        if (baseObject == null) {
            return null;
        }
        BaseObject newBaseObject = new BaseObject();
        if ("calculate".equals(baseObject.getContentType())) {
            newBaseObject = new BaseObject();
            JSONArray computeArray = computeList.getJSONArray(baseObject.getContent());
            // The last chain entry holds the final output column, as elsewhere in this class.
            JSONObject lastComputeJson = computeArray.getJSONObject(computeArray.size() - 1);
            String newFieldName = lastComputeJson.getString("newField");
            newBaseObject.setContent(newFieldName);
            newBaseObject.setContentType("field");
            newBaseObject.setSource(baseObject.getSource());
            // Unlike doGroupCalculate, the data type comes from the operand itself, not from the
            // chain's valueType.
            newBaseObject.setDataType(baseObject.getDataType());
            return newBaseObject;
        }
        // Spring's copyProperties makes a shallow copy of the non-calculate operand's properties.
        BeanUtils.copyProperties(baseObject, newBaseObject);
        return newBaseObject;
    }


    /**
     * Computes a function-based row-number partition as a derived column and returns that column's
     * name, or null when the chain is missing or the result is null.
     */
    public String doRowNumberCalculate(String computeName, JSONObject computeList, Set<String> fieldKeys, Object data, SolutionStepContext context, String dataKey) {

        String newFieldName = null;
        // An unknown chain name returns null at once, without touching the data.
        if (!computeList.containsKey(computeName)) { //没有找到
            return null;
        }
        JSONArray newComputeJsonArray = new JSONArray();
        JSONArray computeJsonArray = computeList.getJSONArray(computeName);
        // 遍历 computeJsonArray 的每个元素
        for (int i = 0; i < computeJsonArray.size(); i++) {
            JSONObject compute = computeJsonArray.getJSONObject(i);
            // 获取 calFunction 的值
            String calFunction = compute.getString("calFunction");
            List<String> methodList = Arrays.stream("WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT".split(",")).collect(Collectors.toList());

            if (!methodList.contains(calFunction.toUpperCase())) {
                // 输出日志，表示计算暂不支持
                LOGGER.info("selectStep执行doRowNumberCalculate.trans中计算暂不支持:{}", compute.getString("calFunction"));
            } else {
                // The name is set for every supported entry, so the last supported entry wins,
                // even one later dropped for a missing field.
                newFieldName = compute.getString("newField"); //确认字段名称
                // 遍历 params 数组中的每个元素
                JSONArray parameters = compute.getJSONArray("params");
                boolean flag = false;
                for (int j = 0; j < parameters.size(); j++) {
                    JSONObject parameter = parameters.getJSONObject(j);
                    // 判断 parameter 中的 content 是否在 fieldKeys 中存在
                    if (!fieldKeys.contains(parameter.getString("content")) && "field".equals(parameter.getString("contentType"))) {
                        flag = true;
                        LOGGER.info("selectStep执行doRowNumberCalculate.trans中计算列不存在于数据集中:{}", parameter.toJSONString());
                    }
                }

                if (!flag) {
                    newComputeJsonArray.add(compute);
                }
            }
        }

        // As in doGroupCalculate, only supported entries whose field parameters exist are run.
        Object calculateResult = doCalculate(newComputeJsonArray, data, context);
        if (calculateResult == null) {
            LOGGER.info("selectStep.doRowNumberCalculate执行doCalculate.trans出参为null");
            return null;
        }

        // The rows with the new column replace the map entry, so the row-number sort reads them.
        SolutionStepExecutionFacade.getTransDataMap().put(dataKey, calculateResult);

        return newFieldName;
    }

}
