/*
 * Runs an ordered list of solution steps for one request on the calling thread and turns the last
 * step's output into a JSON response, or, for export, passes the metrics gathered during the steps
 * to the export facade. For each step, the metric analyzer runs first; then, if the context still
 * needs data, the step manager runs the step. Results, step metrics, export metrics and debug
 * records live in static ThreadLocal holders with public static accessors, so code on the same
 * thread can read and fill them between steps. Both entry points clear these holders in finally
 * blocks so a pooled thread starts the next request empty. After each step, execute renames output
 * fields to their select aliases; at the end it translates coded values through the dataset
 * dictionaries and adds debug info when asked.
 */
package com.drarenor.athena.executionengine.service.facade.execution.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.dto.runinfo.ActionExecutionDto;
import com.drarenor.athena.executionengine.dto.runinfo.DebugDto;
import com.drarenor.athena.executionengine.model.Metric;
import com.drarenor.athena.executionengine.model.input.ExportInput;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DataObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Select;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.model.input.SolutionStepInput;
import com.drarenor.athena.executionengine.model.solutionStep.SolutionStepMetric;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepMetricAnalyzerFacade;
import com.drarenor.athena.executionengine.service.facade.analyzer.impl.SolutionStepManager;
import com.drarenor.athena.executionengine.service.facade.execution.ISolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.export.IExportFacade;
import com.drarenor.athena.executionengine.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SolutionStepExecutionFacade implements ISolutionStepExecutionFacade {

  private static final Logger LOGGER = LoggerFactory.getLogger(SolutionStepExecutionFacade.class);

  /**
   * Per-thread step metrics looked up by getMetricData. getSolutionStepMetrics creates the list
   * lazily, and execute and export remove it when they finish.
   */
  private static final ThreadLocal<List<SolutionStepMetric>> metricLocal = new ThreadLocal<>();

  /**
   * Per-thread map from step alias to that step's result data. Nothing in this class creates it,
   * so execute washes results only if code on this thread has called setTransDataMap.
   */
  private static final ThreadLocal<Map<String,Object>> transDataLocal = new ThreadLocal<>();

  /**
   * Per-thread metrics collected for export. export reads it with a plain get after all steps have
   * run, so it sees null if nothing was stored.
   */
  private static final ThreadLocal<List<Metric>> exportMetricLocal = new ThreadLocal<>();

  /**
   * Per-thread debug records appended through setDebugDtoListLocal and read back by
   * createDebugInfo.
   */
  private static final ThreadLocal<List<DebugDto>> debugDtoListLocal = new ThreadLocal<>();
  private ISolutionStepMetricAnalyzerFacade solutionStepMetricAnalyzerFacade;
  @Autowired
  private IExportFacade exportFacade;
  private SolutionStepManager solutionStepManager;

  @Autowired
  public void setSolutionStepMetricAnalyzerFacade(ISolutionStepMetricAnalyzerFacade solutionStepMetricAnalyzerFacade) {
    this.solutionStepMetricAnalyzerFacade = solutionStepMetricAnalyzerFacade;
  }

  @Autowired
  public void setSolutionStepManager(SolutionStepManager solutionStepManager) {
    this.solutionStepManager = solutionStepManager;
  }

  /**
   * Returns null when validation fails. When there is no result for the last step, it returns an
   * object whose data is an empty array. Otherwise it returns data plus debug. Exceptions are
   * logged and rethrown, and the finally block clears three holders whatever the outcome.
   */
  @Override
  public Object execute(SolutionStepInput solutionStepInput) {
    try {

      LOGGER.info(String.format("agiledata_%s_指标接收的参数:%s",
              "SolutionStepExecutionFacade.execute",
              JSONObject.toJSONString(solutionStepInput)));

      // 消耗时间
      long startTime = System.currentTimeMillis();

      // 前置参数校验
      if(!checkSolutionStepParams(solutionStepInput)){
        return null;
      }

      // needData starts true and is checked again for every step inside doSolutionStep. The
      // analyzer gets this same context object before each execution.
      SolutionStepContext context = createSolutionStepContext(solutionStepInput);
      context.setNeedData(true);
      // Serializes and reparses the raw step JSON to get typed SolutionStep objects. List order is
      // the execution order, and the index passed along is each step's position.
      List<SolutionStep> solutionStepList = JSONArray.parseArray(JSONObject.toJSONString(solutionStepInput.getSolutionStep()), SolutionStep.class);
      int solutionStepIndex = 0;
      // 最后一个步骤的别名
      String lastStepKey = "";
      for (SolutionStep solutionStep : solutionStepList) {
        // 执行步骤
        this.doSolutionStep(solutionStep, context, solutionStepIndex);
        // 设置出参分析－添加出参检查
        if(transDataLocal.get() != null){
          // Replaces the step's stored result with its washed copy, so later steps and the final
          // response see alias-named fields rather than source field names.
          transDataLocal.get().put(solutionStep.getAlias(),
                  this.washResultData(transDataLocal.get().get(solutionStep.getAlias()),solutionStep.getSelect(),solutionStep.getComputeList()));
        }
        solutionStepIndex++;
        // Only the last iteration sets lastStepKey. For example, with three steps the index
        // becomes 3 after the third one, which equals the size, so that step's alias is kept.
        if(solutionStepIndex == solutionStepList.size()){
          lastStepKey = solutionStep.getAlias();
        }
      }

      long timeTaken = System.currentTimeMillis() - startTime;
      LOGGER.info("执行引擎SolutionStepExecute总耗时 :{}ms",timeTaken);
      // 埋点日志
      Map<String, Object> dataMap = transDataLocal.get();
      LogUtils.buildAgileLog("analyseSolutionStepDefine",
              LogUtils.SUCCESS,
              String.format("指标接收的参数:%s", JSONObject.toJSONString(solutionStepInput))
              ,String.format("指标接收的出参:%s ",JSONObject.toJSONString(dataMap)),
              "如果对返回结果有异议，可以查看后续详细的执行步骤日志");

      // 构造出参
      JSONObject response = new JSONObject();
      // 无数据的情况返回空数组

      if (dataMap == null || !dataMap.containsKey(lastStepKey)) {
        // In this branch the response holds only an empty data array and no debug key.
        LOGGER.info(String.format("agiledata_%s_指标接收的出参:*未查询到数据*", "SolutionStepExecutionFacade.execute"));
        response.put("data", new JSONArray());
        return response;
      }
      // 对结果集进行字典翻译
      List<Object> dictionary = context.getDatasetDictionaryMapping().values().stream().flatMap(Collection::stream).collect(Collectors.toList());
      // The cast expects the last step's value to be a JSONArray, which washResultData produces
      // whenever the data it got was non-empty.
      response.put("data", this.doTranslate((JSONArray) dataMap.get(lastStepKey), dictionary));

      response.put("debug", this.createDebugInfo(context));
      LOGGER.info(String.format("agiledata_%s_指标接收的出参:%s", "SolutionStepExecutionFacade.execute", response));
      return response;
    } catch (Exception exception) {
      LOGGER.error(String.format("agiledata_%s_指标接收的出参:%s", "SolutionStepExecutionFacade.execute", exception));
      throw exception;
    } finally {
      // 防止内存泄漏
      transDataLocal.remove();
      debugDtoListLocal.remove();
      metricLocal.remove();
    }
  }

  /**
   * 进行字典翻译
   * @param dataCenterData
   * @param dictionary
   * @return
   */
  private JSONArray doTranslate(JSONArray dataCenterData, List<Object> dictionary) {
    // 是否需要进行语义翻译(语义接口可以传空字典体，兼容数组空以及空对象)
    if (CollectionUtils.isEmpty(dictionary) || CollectionUtils.isEmpty(dataCenterData)) {
      // An empty dictionary list, or empty or null data, returns the input as it is.
      return dataCenterData;
    }
    // Builds a lookup from each dictionary's name to a map of enum value to description. For
    // example, a dictionary named status with an enum value 1 described as Open turns a row cell
    // status 1 into Open. Every dictionary entry is expected to carry an enums array.
    JSONArray dic = JSONArray.parseArray(JSONObject.toJSONString(dictionary));
    Map<String, JSONObject> allDicMap = new HashMap<>();
    dic.stream().forEach(obj -> {
      JSONArray enums = ((JSONObject) obj).getJSONArray("enums");
      String name = ((JSONObject) obj).getString("name");
      JSONObject dicMap = new JSONObject();
      enums.forEach(item -> {
        JSONObject enumItem = (JSONObject) item;
        dicMap.put(enumItem.getString("value"), enumItem.getString("description"));
      });
      allDicMap.put(name, dicMap);
    });
    dataCenterData.forEach(item -> {
      JSONObject row = (JSONObject) item;
      row.forEach((key, value) -> {
        if (allDicMap.containsKey(key) && value != null) {
          // Only existing keys are overwritten, so the row's key set stays the same while it is
          // iterated. Lookup uses the value's string form, so 1 and "1" match alike. A value with
          // no matching enum is replaced by null. Rows are changed in place.
          row.put(key, allDicMap.get(key).get(value.toString()));
        }
      });
    });
    return dataCenterData;
  }

  /**
   * 执行步骤处理
   *
   * @param solutionStep
   * @param context
   * @param solutionStepIndex
   */
  @Override
  public void doSolutionStep(SolutionStep solutionStep, SolutionStepContext context, int solutionStepIndex) {
    //L3 分析出需要执行的步骤集合
    solutionStepMetricAnalyzerFacade.analyseMetric(solutionStep, context, solutionStepIndex);
    // Execution is skipped when the analyzer leaves the context's needData flag false.
    if (context.isNeedData()) {
      //L3 执行步骤集合
      solutionStepManager.executeSolutionStep(solutionStep, solutionStepIndex, context);
    }
  }

  /**
   * Runs every step like execute, but without parameter checks, result washing, translation or
   * debug output. It then builds an ExportInput from this thread's export metrics and the request
   * data, and returns what the export facade returns. All four holders are cleared afterwards.
   */
  @Override
  public List<ExportDataDto> export(SolutionStepInput solutionStepInput) {
    try {
      LOGGER.info(String.format("agiledata_%s_接收的参数:%s",
              "SolutionStepExecutionFacade.export",
              JSONObject.toJSONString(solutionStepInput)));

      // An empty or missing step list is only logged; processing continues with no steps.
      if (solutionStepInput.getSolutionStep() == null || solutionStepInput.getSolutionStep().isEmpty()) {
        LOGGER.error(String.format("agiledata_%s_接收的step参数:%s",
                "SolutionStepExecutionFacade.export",
                JSONObject.toJSONString(solutionStepInput.getSolutionStep())));
      }

      // Unlike execute, this path does not set needData, so doSolutionStep sees whatever the new
      // context or the analyzer holds.
      SolutionStepContext context = createSolutionStepContext(solutionStepInput);
      List<SolutionStep> solutionStepList = JSONArray.parseArray(JSONObject.toJSONString(solutionStepInput.getSolutionStep()), SolutionStep.class);
      int solutionStepIndex = 0;
      // Each step is run with its position in the list as its index.
      for (SolutionStep solutionStep : solutionStepList) {
        this.doSolutionStep(solutionStep, context, solutionStepIndex);
        solutionStepIndex++;
      }

      // 获取Metric集合
      List<Metric> metricList = exportMetricLocal.get();

      // 构建入参集合
      ExportInput exportInput = new ExportInput();
      // dataSource and userId are read from sysParam only when the key exists, and become null
      // otherwise. sysParam must not be null here, because isEmpty is called on it directly.
      exportInput.setDatasource(!solutionStepInput.getSysParam().isEmpty() && solutionStepInput.getSysParam().containsKey("dataSource") ? String.valueOf(solutionStepInput.getSysParam().get("dataSource")) : null);
      exportInput.setMetrics(metricList);
      exportInput.setEocMaps(this.convertEocMaps(solutionStepInput.getEocMaps()));
      // Permissions are copied into a fresh JSONObject by serializing and reparsing them.
      exportInput.setPermissions(JSONObject.parseObject(JSONObject.toJSONString(context.getPermissions())));
      exportInput.setUserId(!solutionStepInput.getSysParam().isEmpty() && solutionStepInput.getSysParam().containsKey("userId") ? String.valueOf(solutionStepInput.getSysParam().get("userId")) : null);
      exportInput.setTenantId(solutionStepInput.getTenantId());
      return exportFacade.exportData(exportInput);
    } catch (Exception ex) {
      throw ex;
    } finally {
      // 防止内存泄漏
      exportMetricLocal.remove();
      metricLocal.remove();
      transDataLocal.remove();
      debugDtoListLocal.remove();
    }
  }

  /**
   * Copies tenant id, EOC maps, system params and the current service token into a new context.
   * The first EOC map, or an empty map, becomes the default eocMap. Each extension key is
   * optional: permissions also sets roles, as an empty list when absent; productLineInfo is stored
   * as given; and datasets fill the per-dataset mappings.
   */
  private SolutionStepContext createSolutionStepContext(SolutionStepInput solutionStepInput) {
    SolutionStepContext context = new SolutionStepContext();
    context.setTenantId(solutionStepInput.getTenantId());
    context.setEocMaps(this.convertEocMaps(solutionStepInput.getEocMaps()));
    context.setEocMap(solutionStepInput.getEocMaps() != null && !solutionStepInput.getEocMaps().isEmpty() ? solutionStepInput.getEocMaps().get(0) : new HashMap<>());
    context.setParam(solutionStepInput.getSysParam());
    context.setToken(DWServiceContext.getContext().getToken());
    // 内层信息识别 避免扩展参数内参数不全导致的未知异常
    if (solutionStepInput.getExtension() != null && !solutionStepInput.getExtension().isEmpty()) {
      if (solutionStepInput.getExtension().containsKey("permissions")) {
        JSONObject permissions = solutionStepInput.getExtension().getJSONObject("permissions");
        context.setPermissions(permissions.toJavaObject(new TypeReference<Map<String, Object>>() {
        }));
        if (permissions.containsKey("roles")) {
          context.setRoles(permissions.getJSONArray("roles").toJavaObject(new TypeReference<List<String>>() {
          }));
        } else {
          context.setRoles(new ArrayList<>());
        }
      }
      if (solutionStepInput.getExtension().containsKey("productLineInfo")) {
        context.setProductLineInfo(solutionStepInput.getExtension().getJSONArray("productLineInfo"));
      }
      // 获取数据集相关数据
      if (!solutionStepInput.getExtension().isEmpty() && solutionStepInput.getExtension().containsKey("datasets")) {
        JSONArray datasets = solutionStepInput.getExtension().getJSONArray("datasets");
        List<JSONObject> javaObject = datasets.toJavaObject(new TypeReference<List<JSONObject>>() {});
        this.initDatasetInfo(javaObject,context);
      }
    }
    return context;
  }

  /**
   * 初始化数据集配置数据
   * @param datasets
   * @param context
   */
  private void initDatasetInfo(List<JSONObject> datasets,SolutionStepContext context){
    // Each dataset is keyed by its datasetId in four context maps: model id, model code, mapping
    // fields and dictionary. A repeated datasetId overwrites the earlier entry, and missing keys
    // are stored as null.
    datasets.forEach(datasetInfo -> {
      String datasetId = datasetInfo.getString("datasetId");
      String modelId = datasetInfo.getString("modelId");
      String modelCode = datasetInfo.getString("modelCode");
      JSONObject mappingFields = datasetInfo.getJSONObject("mappingFields");
      // 设置模型Id关联
      context.getModelIdMapping().put(datasetId,modelId);
      context.getModelCodeMapping().put(datasetId,modelCode);
      // 设置字段属性集合
      context.getDatasetFieldsMapping().put(datasetId,mappingFields);
      // 设置字典集合
      context.getDatasetDictionaryMapping().put(datasetId,datasetInfo.getJSONArray("dictionary"));
    });
  }

  /**
   * Makes a shallow copy of each non-empty map into a new HashMap and drops empty maps. Null or
   * empty input yields an empty mutable list. For example, [{a:1}, {}] becomes [{a:1}].
   */
  private List<Map<String, Object>> convertEocMaps(List<Map<String, Object>> eocMaps) {
    List<Map<String, Object>> eocMapList = new ArrayList<>();
    if (eocMaps == null || eocMaps.isEmpty()) {
      return eocMapList;
    }
    for (Map<String, Object> eocMap : eocMaps) {
      Map<String, Object> objectMap = new HashMap<>();
      if (eocMap.isEmpty()) {
        continue;
      }
      for (String key : eocMap.keySet()) {
        objectMap.put(key, eocMap.get(key));
      }
      eocMapList.add(objectMap);
    }
    return eocMapList;
  }

 /**
  * Returns the data of the first metric on this thread whose alias equals the argument, or null
  * when none matches or its data is null. A metric with count 1 is removed from the list after
  * this lookup, so later calls no longer find it. With any other count it stays, and its count is
  * not changed here. alias must not be null, because equals is called on it.
  */
 public static Object getMetricData(String alias){
    List<SolutionStepMetric> metrics = getSolutionStepMetrics();
    if (CollectionUtils.isNotEmpty(metrics)) {
      Optional<SolutionStepMetric> metricOptional = metrics.stream().filter(solutionStepMetric -> alias.equals(solutionStepMetric.getAlias())).findFirst();
      if (metricOptional.isPresent()) {
        // 返回该指标数据集
        SolutionStepMetric metric = metricOptional.get();
        if (metric.getData() != null) {
          // 计数为1时拆卸掉已经被使用过的指标数据集
          if (metric.getCount() - 1 == 0) {
            metrics.remove(metric);
          }
          return metric.getData();
        }
      }
    }
    return null;
  }

  /**
   * 出参清洗：按select定义将字段重命名为别名
   * @param data
   * @param selectList
   * @param computeList
   * @return
   */
  private Object washResultData(Object data,List<Select> selectList,JSONObject computeList){
    // Null or empty data is returned unchanged. Otherwise the data is serialized with null values
    // kept, so keys holding null are still renamed. Each row is rebuilt as a copy in a new
    // JSONArray.
    LOGGER.info("washResultData开始...");

    if(data == null){
      LOGGER.info("washResultData的数据为null直接返回...");
      return data;
    }

    JSONArray jsonArray = JSONArray.parseArray(JSONArray.toJSONString(data, SerializerFeature.WriteMapNullValue));

    if(jsonArray.isEmpty()){
      LOGGER.info("washResultData的数据为空集合直接返回...");
      return data;
    }

    LOGGER.info("washResultData的数据条目数量:{}",jsonArray.size());

    JSONArray newData = new JSONArray();
    for (int i = 0; i < jsonArray.size(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      JSONObject newJSONObject = JSONObject.parseObject(JSONObject.toJSONString(jsonObject));
      // Loops over the original row's keys while renaming in the copy, so removing keys does not
      // disturb the iteration.
      Set<String> keySet = jsonObject.keySet();
      for (String key:keySet) {
        // Every select is checked against each key. For example, the select {contentType: field,
        // content: amt, alias: total} turns row {amt: 5} into {total: 5}. A key that already
        // equals the alias is left as it is.
        selectList.forEach(select -> {
          DataObject selectObject = select.getDataObject();
          if(selectObject!=null){
            if(!"calculate".equals(selectObject.getContentType())){
              if(key.equals(selectObject.getContent()) && !key.equals(selectObject.getAlias())){
                String alias = selectObject.getAlias();
                newJSONObject.put(alias,newJSONObject.get(key));
                newJSONObject.remove(key);
              }
            }else{
              // A calculate select matches the newField of the last entry in the compute array
              // named by its content, so computeList must hold a non-empty array under that name.
              JSONArray computeArray = computeList.getJSONArray(selectObject.getContent());
              JSONObject lastComputeObject = computeArray.getJSONObject(computeArray.size()-1);
              String newField = lastComputeObject.getString("newField");
              if(key.equals(newField) && !key.equals(selectObject.getAlias())){
                String alias = selectObject.getAlias();
                newJSONObject.put(alias,newJSONObject.get(key));
                newJSONObject.remove(key);
              }
            }
          }

        });
      }
      newData.add(newJSONObject);
    }

    return newData;
  }

  /**
   * Returns an empty object unless sysParam has debug equal to "true"; a boolean true also passes
   * through String.valueOf. Otherwise it lists each debug record's metric execution info in stored
   * order. It merges the action lists of all records by key, so a later record with the same key
   * replaces an earlier one.
   */
  public JSONObject createDebugInfo(SolutionStepContext context) {
    JSONObject jsonObject = new JSONObject();
    if (context.getParam().containsKey("debug") && "true".equals(String.valueOf(context.getParam().get("debug")))) {
      List<DebugDto> debugDtoList = getDebugDtoListLocal();
      JSONArray metricRunningInfoArray = new JSONArray();
      JSONObject metricRunningDetail = new JSONObject();
      for (DebugDto debugDto : debugDtoList) {
        JSONObject metricRunningInfo = JSONObject.parseObject(JSONObject.toJSONString(debugDto.getMetricExecutionDto()));
        metricRunningInfoArray.add(metricRunningInfo);
        if (debugDto.getActionExecutionDtosMap() != null) {
          for (Map.Entry<String, List<ActionExecutionDto>> entry : debugDto.getActionExecutionDtosMap().entrySet()) {
            List<ActionExecutionDto> actionExecutionDtoList = entry.getValue();
            // Reverses the record's own list in place before serializing it, so the detail shows
            // the actions in the opposite order from how they were stored.
            Collections.reverse(actionExecutionDtoList);
            metricRunningDetail.put(entry.getKey(), JSONObject.parseArray(JSONObject.toJSONString(actionExecutionDtoList)));
          }
        }
      }
      jsonObject.put("metricRunningInfo", metricRunningInfoArray);
      jsonObject.put("metricRunningDetail", metricRunningDetail);
    }
    return jsonObject;
  }

  /**
   * 指标接收参数校验
   * @param solutionStepInput
   */
  public boolean checkSolutionStepParams(SolutionStepInput solutionStepInput){
    // 校验入参SysParam
    if (solutionStepInput.getSysParam() == null || solutionStepInput.getSysParam().isEmpty()) {
      // Checks run in order: sysParam, steps, tenant id, then every select. The first failure
      // writes its own log record, tagged SUCCESS like the normal path, and returns false at once,
      // after which execute returns null.
      LogUtils.buildAgileLog("analyseSolutionStepDefine",
              LogUtils.SUCCESS,
              String.format("指标接收的参数:%s", JSONObject.toJSONString(solutionStepInput))
              ,"指标接收的出参:{null}",
              "调用入参缺少sysParam内容，确认边缘数据中台当前是否有发版操作");
      return false;
    }
    // 校验入参solutionStep
    if (solutionStepInput.getSolutionStep() == null || solutionStepInput.getSolutionStep().isEmpty()) {
      LogUtils.buildAgileLog("analyseSolutionStepDefine",
              LogUtils.SUCCESS,
              String.format("指标接收的参数:%s", JSONObject.toJSONString(solutionStepInput))
              ,"指标接收的出参:{null}",
              "调用入参信息异常，请联系语义相关人员排查语义分析否存在问题");
      return false;
    }

    if(StringUtils.isEmpty(solutionStepInput.getTenantId())){
      LogUtils.buildAgileLog("analyseSolutionStepDefine",
              LogUtils.SUCCESS,
              String.format("指标接收的参数:%s", JSONObject.toJSONString(solutionStepInput))
              ,"指标接收的出参:{null}",
              "调用入参缺少TenantId，请联系敏捷数据引擎(ade)相关人员检查他们调用是否存在问题");
      return false;
    }

    // 校验入参select内容
    for(int i=0; i<solutionStepInput.getSolutionStep().size(); i++){
      // Every step must have a select array, and each select's dataObject must contain the
      // dataType, alias, contentType and content keys. Only the keys' presence is checked, so a
      // key holding null passes.
      JSONObject jsonObject = solutionStepInput.getSolutionStep().getJSONObject(i);
      JSONArray selectArray = jsonObject.getJSONArray("select");
      for(int j=0; j<selectArray.size(); j++){
        JSONObject selectObject = selectArray.getJSONObject(j);
        JSONObject dataObject = selectObject.getJSONObject("dataObject");
        if(dataObject==null ||
                !dataObject.containsKey("dataType") ||
                !dataObject.containsKey("alias") ||
                !dataObject.containsKey("contentType") ||
                !dataObject.containsKey("content")){
          LogUtils.buildAgileLog("analyseSolutionStepDefine",
                  LogUtils.SUCCESS,
                  String.format("指标接收的参数:%s", JSONObject.toJSONString(solutionStepInput))
                  ,"指标接收的出参:{null}",
                  "调用入参的select内容异常，请联系语义相关人员排查语义分析否存在问题");
          return false;
        }
      }
    }

    return true;
  }


  /**
   * Creates the list on first use, so callers always get a non-null list they can add to directly.
   */
  public static List<SolutionStepMetric> getSolutionStepMetrics() {
    // 取到的时候判空，取到后判断是否存在，不存在-new  防止取出空指针
    if(metricLocal.get() == null){
      metricLocal.set(new ArrayList<>());
    }
    return metricLocal.get();
  }

  public static void setSolutionStepMetrics(List<SolutionStepMetric> solutionStepMetrics) {
    // Replaces this thread's list; passing null makes the next getSolutionStepMetrics call start a
    // fresh list.
    metricLocal.set(solutionStepMetrics);
  }

  public static void releaseSolutionStepMetrics() {
    metricLocal.remove();
  }

  public static Map<String, Object> getTransDataMap() {
    // Returns null until setTransDataMap has been called on this thread; execute uses that null to
    // skip washing.
    return transDataLocal.get();
  }

  public static void setTransDataMap(Map<String, Object> transDataMap) {
    transDataLocal.set(transDataMap);
  }

  public static void releaseTransDataMap() {
    transDataLocal.remove();
  }

  /**
   * Creates the list lazily like getSolutionStepMetrics, whereas export reads the raw holder.
   */
  public static List<Metric> getExportMetrics() {
    // 取到的时候判空，取到后判断是否存在，不存在-new  防止取出空指针
    if(exportMetricLocal.get() == null){
      exportMetricLocal.set(new ArrayList<>());
    }
    return exportMetricLocal.get();
  }

  public static void setExportMetrics(List<Metric> exportMetrics) {
    exportMetricLocal.set(exportMetrics);
  }

  public static void releaseExportMetrics() {
    exportMetricLocal.remove();
  }

  /**
   * Creates the list on first use. Records pile up until execute or export clears them.
   */
  public static List<DebugDto> getDebugDtoListLocal() {
    // 取到的时候判空，取到后判断是否存在，不存在-new  防止取出空指针
    if(debugDtoListLocal.get() == null){
      debugDtoListLocal.set(new ArrayList<>());
    }
    return debugDtoListLocal.get();
  }

  /**
   * Appends one record, creating the list if needed, so callers never have to set up the holder
   * first.
   */
  public static void setDebugDtoListLocal(DebugDto debugDto) {
    // 取到的时候判空，取到后判断是否存在，不存在-new  防止取出空指针
    if(debugDtoListLocal.get() == null){
      debugDtoListLocal.set(new ArrayList<>());
    }
    debugDtoListLocal.get().add(debugDto);
  }

}
