/*
 * Turns an "advancedAssignDefinition" mechanism part into an assignee on the AssignAbilityBo, and
 * builds the activities that fill that assignee at run time. parse stores the widget and sets an
 * assignee whose performer is the process variable MECHANISM_EXECUTOR + capacity code.
 * generatePreActivities builds three activities in order: an ESP call that loads task data, an ESP
 * call that loads basic data, and a script that matches the two. The ESP response scripts write
 * the variables MECHANISM_TASK_DATA/MECHANISM_BASIC_DATA + capacity code. The script reads those
 * variables and writes the executor variable that the assignee points to.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.definition.Identity;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.knowledgegraph.service.impl.TaskService;
import com.drarenor.athena.mechanism.bo.AssignAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.pre.MechanismCapacity;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.AdvancedAssignRulePart;
import com.drarenor.athena.mechanism.pre.parts.SourceAssignPart;
import com.drarenor.athena.mechanism.vo.FieldVO;
import com.drarenor.athena.mechanism.vo.SourceFieldVO;
import com.drarenor.athena.mechanism.vo.TargetFieldVO;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.activity.EspActivityWidget;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;

import io.seata.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdvancedAssignDefinitionParser extends AbstractMechanismPartParser {

    private static final Logger log = LoggerFactory.getLogger(AdvancedAssignDefinitionParser.class);

    /**
     * The three prefixes are joined to the capacity code to form process variable names; with code
     * "c1" this one gives "_mechanism_taskData_c1".
     */
    public static final String MECHANISM_TASK_DATA = "_mechanism_taskData_";
    public static final String MECHANISM_BASIC_DATA = "_mechanism_basicData_";
    /**
     * The script activity writes this variable, and generateUserDefinition reads it through a
     * "$(...)" placeholder, so both must use the same capacity code.
     */
    public static final String MECHANISM_EXECUTOR = "_executorByMechanism_";
    /**
     * generateConfig compares these ignoring case, while getProcessVariableKey uses exact equals;
     * callers pass the constants themselves.
     */
    public static final String TYPE_TASK = "task";
    public static final String TYPE_BASIC_DATA = "basicData";

    /**
     * Used only in generateConfig, to fetch the task-detail or basic-data activity definition by
     * code.
     */
    @Autowired
    private TaskService taskService;

    @Override
    public boolean accept(MechanismPart part) {
        // Selection depends only on the part code; parse then assumes the part is an
        // AdvancedAssignRulePart.
        return "advancedAssignDefinition".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException {
        AdvancedAssignRulePart assignRulePart = (AdvancedAssignRulePart) part;
        assignRulePart.getType();
        MechanismAbility logic = context.getLogic();
        // The context logic must be an AssignAbilityBo, or the cast throws ClassCastException.
        AssignAbilityBo bo = (AssignAbilityBo) logic;
        //时机机制code
        String capacityCode = context.getCapacity().getCode();
        //将高级指派定义设置到机制上
        AdvancedUserDefinitionWidget advancedUserDefinitionWidget = assignRulePart.getAdvancedUserDefinitionWidget();
        // The widget stored here is the one that generatePreActivities expects later, together
        // with the same capacity.
        bo.setAdvancedUserDefinitionWidget(advancedUserDefinitionWidget);
        // The assignee does not name users directly; it names the executor variable for this
        // capacity, which only the generated script activity fills.
        bo.setAssignTo(this.generateUserDefinition(capacityCode));
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode) {

    }

    /**
     * With capacityCode "c1", the single identity has performer type "user" and value
     * "$(_executorByMechanism_c1)".
     */
    private UserDefinition generateUserDefinition(String capacityCode) {
        UserDefinition userDefinition = new UserDefinition();
        //执行人选择策略：选择所有人
        userDefinition.setChoosePolicy("all");
        //执行方式：或签
        userDefinition.setProcessType("signOr");
        //设置身份
        Identity identity = new Identity();
        identity.setPerformerType("user");
        identity.setPerformerValue("$(" + MECHANISM_EXECUTOR + capacityCode + ")");
        userDefinition.setIdentities(Arrays.asList(identity));
        return userDefinition;
    }

    /**
     * The order of the list is the run order: both ESP fetches come first, so their process
     * variables exist before the script reads them. The capacity's source must be a
     * SourceAssignPart, and the widget must carry a source field.
     */
    public List<ActivityWidget> generatePreActivities(final AdvancedUserDefinitionWidget advancedUserDefinitionWidget, MechanismCapacity mechanismCapacity) throws DWBusinessException {
        List<ActivityWidget> activityWidgets = new ArrayList<>();
        String capacityCode = mechanismCapacity.getCode();
        SourceFieldVO sourceField = advancedUserDefinitionWidget.getSourceField();
        //任务明细code
        MechanismPart assignSource = mechanismCapacity.getSource();
        SourceAssignPart sourcePart = (SourceAssignPart) assignSource;
        // The task code is the target of the source part's target source; generateConfig uses it
        // to look up the "task-detail" definition.
        String taskCode = sourcePart.getTargetSource().getTarget();
        //生成获取任务数据的ESP活动
        EspActivityWidget taskEspActivityWidget = generateEspActivityWidget(sourceField.getTaskField(), taskCode, TYPE_TASK, capacityCode);
        activityWidgets.add(taskEspActivityWidget);
        //生成获取主数据数据的ESP活动
        EspActivityWidget basicDataEspActivityWidget = generateEspActivityWidget(sourceField.getTaskField(), sourceField.getBasicDataCode(), TYPE_BASIC_DATA, capacityCode);
        activityWidgets.add(basicDataEspActivityWidget);
        //生成脚本活动
        ActivityWidget activityWidget = this.generateScriptActivityWidget(advancedUserDefinitionWidget, capacityCode);
        activityWidgets.add(activityWidget);
        return activityWidgets;
    }

    private ActivityWidget generateScriptActivityWidget(final AdvancedUserDefinitionWidget advancedUserDefinitionWidget, String capacityCode) throws DWBusinessException {
        ActivityWidget activityWidget = new ActivityWidget();
        // A new random code on every call, so codes differ each time activities are generated.
        activityWidget.setCode(UUID.randomUUID().toString());
        activityWidget.setType("script");
        SourceFieldVO sourceField = advancedUserDefinitionWidget.getSourceField();
        TargetFieldVO targetField = advancedUserDefinitionWidget.getTargetField();
        // These keys equal what getProcessVariableKey returns for TYPE_TASK and TYPE_BASIC_DATA,
        // so the script reads exactly what the ESP activities wrote.
        String taskDataVariableKey = MECHANISM_TASK_DATA + capacityCode;
        String basicDataVariableKey = MECHANISM_BASIC_DATA + capacityCode;
        //响应脚本
        StringBuilder response = new StringBuilder();

        /**
         * var taskData = $(_mechanism_taskData_xxx);
         * var basicData = $(_mechanism_basicData_xxx);
         * var sourceTaskFieldVal = taskData[0].errorType;
         * var executorByMechanism;
         * for(var i = 0; i < basicData.length; i++) {
         *  var sourceBasicFieldVal= basicData[i].errorType;
         *  if(sourceBasicFieldVal === sourceTaskFieldVal){
         *      executorByMechanism = basicData[i].errorExecutor;
         *      break;
         *  }
         * }
         * return {
         * 'success': true,
         * 'processVariable': {
         * '_executorByMechanism_xxx': executorByMechanism
         *  },
         * 'errorMessage': ''
         * };
         */

        response.append("var taskData = $(" + taskDataVariableKey + ");\n")
                .append("var basicData = $(" + basicDataVariableKey + ");\n")
                .append("var sourceTaskFieldVal = taskData[0]." + sourceField.getTaskField().getData_name() + ";\n")
                .append("var executorByMechanism; \n")
                .append("for(var i = 0; i < basicData.length; i++) {\n")
                .append(" var sourceBasicFieldVal = basicData[i]." + sourceField.getBasicDataField().getData_name() + ";\n")
                .append(" if(sourceBasicFieldVal === sourceTaskFieldVal){\n")
                .append(" executorByMechanism = basicData[i]." + targetField.getBasicDataField().getData_name() + ";\n")
                .append(" break; \n")
                .append(" } \n")
                .append("} \n")
                .append("return {\n")
                .append("'success': true,\n")
                .append("'processVariable': {\n")
                .append("'").append(MECHANISM_EXECUTOR + capacityCode).append("': executorByMechanism \n")
                .append(" },\n")
                .append("'errorMessage': '' \n")
                .append("};");

        // The assembled script compares only taskData[0] with each basic-data row using ===, and
        // takes the target field of the first equal row because of the break. If no row matches,
        // the executor stays undefined. If taskData is empty, taskData[0] is undefined and reading
        // its field throws.
        Map<String, Object> config = new HashMap<>();
        config.put("executionMode", "script");
        Map<String, Object> scriptModeMap = new HashMap<>();
        scriptModeMap.put("responseScript", response.toString());
        config.put("scriptMode", scriptModeMap);
        activityWidget.setConfig(config);
        return activityWidget;
    }

    /**
     * Any exception from generateConfig, including its own DWBusinessException, is logged and
     * rethrown as a new DWBusinessException that keeps only the message.
     */
    private EspActivityWidget generateEspActivityWidget(FieldVO fieldVO, String code, String type, String capacityCode) throws DWBusinessException {
        EspActivityWidget espActivityWidget = new EspActivityWidget();
        espActivityWidget.setCode(UUID.randomUUID().toString());
        espActivityWidget.setType("esp");

        Map<String, Object> config = null;
        try {
            config = generateConfig(fieldVO, code, type, capacityCode);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DWBusinessException(e.getMessage());
        }
        espActivityWidget.setConfig(config);
        return espActivityWidget;
    }

    /**
     * Fetches the activity definition, picks one data source in it, and builds request and
     * response scripts around that source's service name and action parameters.
     */
    private Map<String, Object> generateConfig(FieldVO fieldVO, String code, String type, String capacityCode) throws Exception {
        Object activityDefinition = null;
        // TYPE_TASK in any case selects the "task-detail" definition; every other type selects
        // "basic-data".
        if (TYPE_TASK.equalsIgnoreCase(type)) {
            activityDefinition = taskService.getActivityDefinition(code, "task-detail");
        } else {
            activityDefinition = taskService.getActivityDefinition(code, "basic-data");
        }
        if (activityDefinition == null) {
            throw new DWBusinessException("not found " + type + " Definition ,code:" + code);
        }
        // The JSON round trip turns whatever object the service returns into a JSONObject, so its
        // keys can be read generically.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(activityDefinition));
        JSONObject dataSources = jsonObject.getJSONObject("dataSources");
        JSONObject pages = jsonObject.getJSONObject("pages");
        // "pages" must be present, since it is dereferenced directly; "dataStates" may be missing.
        JSONArray dataStates = pages.getJSONArray("dataStates");
        String schema = null;
        if (dataStates != null) {
            // Only the first data state is consulted; its submitType.schema names the preferred
            // data source.
            JSONObject submitType = dataStates.getJSONObject(0).getJSONObject("submitType");
            schema = submitType == null ? null : submitType.getString("schema");
        }
        JSONObject dataSourceJson = null;
        if (schema != null) {
            dataSourceJson = dataSources.getJSONObject(schema);
        }
        // This is the fallback when there is no schema, or the schema is not a key of dataSources.
        // Example: with no dataStates, the first key in dataSources' iteration order is used. An
        // empty dataSources throws here, and the caller rewraps it.
        if (dataSourceJson == null) {
            schema = String.valueOf(dataSources.keySet().toArray()[0]);
            dataSourceJson = dataSources.getJSONObject(schema);
        }
        String serviceName = dataSourceJson.getString("serviceName");
        JSONArray actionParams = dataSourceJson.getJSONArray("actionParams");
        StringBuilder requestParam = new StringBuilder();

        //用于拼接请求脚本中的变量
        StringBuilder variableParam = new StringBuilder();
        // Each action parameter becomes one "'name':value," entry, trailing comma included.
        // PROCESS_VARIABLE values are emitted as bare identifiers and also declared from the
        // process variable of the same name.
        if (CollectionUtils.isNotEmpty(actionParams)) {
            for (int i = 0; i < actionParams.size(); i++) {
                JSONObject actionParam = actionParams.getJSONObject(i);
                String paramType = actionParam.getString("type");
                String name = actionParam.getString("name");
                String typeConverter = actionParam.getString("typeConverter");
                Object value = actionParam.get("value");

                if ("PROCESS_VARIABLE".equals(paramType)) {
                    //处理process变量值的拼接
                    // 'uid':uid
                    requestParam.append("'").append(name).append("':").append(value).append(",\n");
                    //var uid = $(uid);
                    variableParam.append("var ").append(value).append(" = $(").append(value).append(");\n");
                } else {
                    // With no typeConverter the value is single-quoted as a string literal. With a
                    // typeConverter it is inserted raw, so {name:"n", value:5,
                    // typeConverter:"int"} gives "'n':5,".
                    if (StringUtils.isEmpty(typeConverter)) {
                        //处理String类型拼接
                        // 'name1':'value1',
                        requestParam.append("'").append(name).append("':").append("'").append(value).append("',\n");
                    } else {
                        //处理非String类型拼接
                        // 'name1':value1,
                        requestParam.append("'").append(name).append("':").append(value).append(",\n");
                    }
                }
            }
        }
        //拼接请求脚本
        StringBuilder request = new StringBuilder();
        // With one string parameter name1/value1 the script is "return {\n std_data: {\n
        // parameter: {\n'name1':'value1',\n\n} \n} \n};", with any "var x = $(x);" lines placed
        // before it.
        request.append(variableParam.toString()).append("return {\n std_data: {\n parameter: {\n").append(requestParam.toString()).append("\n} \n} \n};");


        //响应脚本
        StringBuilder response = new StringBuilder();

        // The schema name is used both as a JS variable name and as the key in
        // response.std_data.parameter. An empty response counts as success and stores ''.
        // Execution code '0' stores parameter[schema]. Anything else fails with the execution
        // description. The stored variable is named by getProcessVariableKey.
        response.append("var response = $(response);\n")
                .append("var tSuccess = true;\n")
                .append("var tErrorMessage = '';\n")
                .append("if (Object.keys(response).length===0){tErrorMessage='Success';var ").append(schema).append("=''}\n")
                .append("else if (response['std_data']['execution']['code'] == '0') { \n")
                .append("tErrorMessage = 'Success';\n")
                .append("var ").append(schema).append("= response['std_data']['parameter']['").append(schema).append("'];\n")
                .append("} else {\n")
                .append("tSuccess = false;\n")
                .append("tErrorMessage = response['std_data']['execution']['description'];")
                .append("}\n")
                .append("return {\n")
                .append("'success': tSuccess,\n")
                .append("'processVariable': {\n")
                .append("'").append(getProcessVariableKey(type, capacityCode)).append("': ").append(schema).append("\n")
                .append(" },\n")
                .append("'errorMessage': tErrorMessage \n")
                .append("};");

        Map<String, Object> config = new HashMap<>();

        config.put("serviceName", serviceName);
        // product is set to an explicit null entry, and async is the string "false", not a
        // boolean.
        config.put("product", null);
        config.put("executionMode", "script");
        config.put("async", "false");
        Map<String, Object> headerMap = new HashMap<>();
        // The token header is a "$(...)" placeholder rather than a literal value; it is
        // substituted like the other process variable references.
        headerMap.put("security-token", "$(_ActLatelySecurityToken)");
        config.put("headers", headerMap);

        Map<String, Object> scriptModeMap = new HashMap<>();
        //脚本模式
        scriptModeMap.put("responseScript", response.toString());
        scriptModeMap.put("requestScript", request.toString());
        config.put("scriptMode", scriptModeMap);
        return config;
    }

    /**
     * Exact, case-sensitive match: only "task" gives the task-data key, and any other type,
     * including null, gives the basic-data key.
     */
    private String getProcessVariableKey(String type, String capacityCode) {
        //任务明细
        if (TYPE_TASK.equals(type)) {
            return MECHANISM_TASK_DATA + capacityCode;
        } else { //主数据
            return MECHANISM_BASIC_DATA + capacityCode;
        }
    }

    /**
     * Builds sample scripts from fixed values and prints them to standard output. Unlike
     * generateConfig, its response script has no empty-response branch, and its match loop has no
     * break, so the last equal row wins.
     */
    public static void main(String[] args) {
        StringBuilder requestParam = new StringBuilder();

        //用于拼接请求脚本中的变量
        StringBuilder variableParam = new StringBuilder();

        //拼接请求脚本
        StringBuilder request = new StringBuilder();
        // With both builders empty, this prints a request script whose parameter object is empty.
        request.append(variableParam.toString()).append("return {\n std_data: {\n parameter: {\n").append(requestParam.toString()).append("\n}, \n}, \n};");
        System.out.println(request.toString());
        System.out.println("============");

        // The sample schema "task_info" becomes both the JS variable and the parameter key read
        // from the response.
        String schema = "task_info";
        //响应脚本
        StringBuilder response = new StringBuilder();

        response.append("var response = $(response);\n")
                .append("var tSuccess = true;\n")
                .append("var tErrorMessage = '';\n")
                .append("if (response['std_data']['execution']['code'] == '0') { \n")
                .append("tErrorMessage = 'Success';\n")
                .append("var ").append(schema).append("= response['std_data']['parameter']['").append(schema).append("'];\n")
                .append("} else {\n")
                .append("tSuccess = false;\n")
                .append("tErrorMessage = response['std_data']['execution']['description'];\n")
                .append("return {\n")
                .append("'success': tSuccess,\n")
                .append("'processVariable': {\n")
                .append("'").append(MECHANISM_TASK_DATA).append("': ").append(schema).append("\n")
                .append(" },\n")
                .append("'errorMessage': tErrorMessage \n")
                .append("};");
        System.out.println(response.toString());
        System.out.println("============");


        // With this code the sample variables become "_mechanism_taskData_capacityCode" and
        // "_mechanism_basicData_capacityCode".
        String capacityCode = "capacityCode";
        String taskDataVariableKey = AdvancedAssignDefinitionParser.MECHANISM_TASK_DATA + capacityCode;
        String basicDataVariableKey = AdvancedAssignDefinitionParser.MECHANISM_BASIC_DATA + capacityCode;
        SourceFieldVO sourceField = new SourceFieldVO();
        FieldVO fieldVO = new FieldVO();
        fieldVO.setData_name("errorType");

        sourceField.setTaskField(fieldVO);
        // The same FieldVO serves as both the task field and the basic-data field, so both sides
        // of the comparison read "errorType".
        sourceField.setBasicDataField(fieldVO);
        // A SourceFieldVO stands in for the target field; only its basicDataField
        // ("errorExecutor") is read.
        SourceFieldVO targetField = new SourceFieldVO();
        FieldVO errorExecutorField = new FieldVO();
        errorExecutorField.setData_name("errorExecutor");
        targetField.setBasicDataField(errorExecutorField);
        StringBuilder scriptResponse = new StringBuilder();

        /**
         * var taskData = $(_mechanism_taskData_xxx);
         * var basicData = $(_mechanism_basicData_xxx);
         * var sourceTaskFieldVal = taskData[0].errorType;
         * var executorByMechanism;
         * for(var i = 0; i < basicData.length; i++) {
         *  var sourceBasicFieldVal= basicData[i].errorType;
         *  if(sourceBasicFieldVal === sourceTaskFieldVal){
         *      executorByMechanism = basicData[i].errorExecutor;
         *  }
         * }
         * return {
         * 'success': true,
         * 'processVariable': {
         * '_executorByMechanism_xxx': executorByMechanism
         *  },
         * 'errorMessage': ''
         * };
         */

        scriptResponse.append("var taskData = $(" + taskDataVariableKey + ");\n")
                .append("var basicData = $(" + basicDataVariableKey + ");\n")
                .append("var sourceTaskFieldVal = taskData[0]." + sourceField.getTaskField().getData_name() + ";\n")
                .append("var executorByMechanism; \n")
                .append("for(var i = 0; i < basicData.length; i++) {\n")
                .append(" var sourceBasicFieldVal = basicData[i]." + sourceField.getBasicDataField().getData_name() + ";\n")
                .append(" if(sourceBasicFieldVal === sourceTaskFieldVal){\n")
                .append(" executorByMechanism = basicData[i]." + targetField.getBasicDataField().getData_name() + ";\n")
                .append(" } \n")
                .append("} \n")
                .append("return {\n")
                .append("'success': true,\n")
                .append("'processVariable': {\n")
                .append("'").append(MECHANISM_EXECUTOR + capacityCode).append("': executorByMechanism \n")
                .append(" },\n")
                .append("'errorMessage': '' \n")
                .append("};");
        System.out.println(scriptResponse.toString());
    }


}
