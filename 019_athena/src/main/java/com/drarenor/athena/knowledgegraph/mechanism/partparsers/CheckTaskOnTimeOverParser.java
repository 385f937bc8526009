/*
 * Turns a checkTaskOnTimeOver mechanism part into a monitor rule and a chain of pre-activities on
 * a DriveAbilityBo, then emits graph statements for those activities. parse validates the part and
 * branches on checkJob. For taskOver it builds either a monitor rule plus one time-filter script
 * or, when the field source is METADATA, an ESP API fetch followed by a server-side time filter.
 * For taskReport it builds a backlog lookup and a script that finds performers missing from the
 * monitored data. Each activity built is stored on the part as activityWidget0 or activityWidget1,
 * and generateCypher reads those slots, so parse must run on the same part first.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.kg.monitorRule.DynamicParam;
import com.drarenor.athena.domain.monitorRule.MonitorRule;
import com.drarenor.athena.knowledgegraph.enums.MechanismParameterTypeEnum;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.mechanism.bo.DriveAbilityBo;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.CheckTaskOnTimeOverPart;
import com.drarenor.athena.mechanism.pre.parts.SourceSchedulePart;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.condition.ByTimeCondition;
import com.drarenor.athena.mechanism.widgets.condition.OnTimeCheckRange;
import com.drarenor.athena.mechanism.widgets.condition.OnTimeCheckType;
import com.drarenor.athena.mechanism.widgets.condition.OnTimeCheckUnit;
import com.drarenor.athena.mechanism.widgets.source.ScheduleSourceWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import jodd.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * mechanismPreData:
 * {
 * "checkComplete": {
 * "checkDayType":...,
 * "checkRange":"before",
 * "checkDay":"1",
 * "checkUnit":"day"
 * "checkField":planEndTime
 *
 * },
 * "code":"checkTaskOnTimeOver",
 * "name":...
 * }
 */
@Service
public class CheckTaskOnTimeOverParser extends AbstractMechanismPartParser {
    /**
     * Used to flag the target task for scheduled detail and to look up task names.
     */
    @Autowired
    private DataMapService dataMapService;

    /**
     * Selects this parser only for parts whose code is exactly checkTaskOnTimeOver; parse casts
     * the part to CheckTaskOnTimeOverPart on that basis.
     */
    @Override
    public boolean accept(MechanismPart part){
        return "checkTaskOnTimeOver".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException {
        CheckTaskOnTimeOverPart checkPart = (CheckTaskOnTimeOverPart) part;
        // Rejects the part when checkComplete is missing, or when neither a fixed checkDay nor a
        // checkVariableCode is given, because the time window needs one of them.
        if(null == checkPart.getCheckComplete() || (checkPart.getCheckComplete().getCheckDay() == null && checkPart.getCheckComplete().getCheckVariableCode() == null))
            throw new DWBusinessException("checkDay is requird by CheckTaskOnTimeOverPart");
        // The logic must be a DriveAbilityBo whose check source already carries a monitor rule;
        // both branches write into that rule.
        DriveAbilityBo logic = (DriveAbilityBo) context.getLogic();
        ScheduleSourceWidget checkSource = logic.getCheckSource();
        MonitorRule rule = checkSource.getMonitorRule();
        // Both lists are created lazily here because every branch below appends to them. An
        // existing list is kept, so its earlier entries stay in front.
        if(null == rule.getStaticParams()) {
            rule.setStaticParams(new ArrayList<>());
        }
        if(null == logic.getPreActivities()){
            logic.setPreActivities(new ArrayList<>());
        }
        String checkJob = checkPart.getCheckComplete().getCheckJob();
        if(null==checkJob){
            throw new DWBusinessException("checkJob is required by CheckTaskOnTimeOverPart");
        }
        // checkJob is compared case-insensitively; any other non-null value passes validation but
        // adds nothing.
        if("taskOver".equalsIgnoreCase(checkJob)){
            handleForTimePoint(context, checkPart, rule, logic);
        }else if("taskReport".equalsIgnoreCase(checkJob)){
            //检查异常申报
            rule.setMonitorActionId("mechanism_CheckTaskReportAction");
            //源设置，动作目标
            SourceWidget targetSource = context.getTargetSource();
            //参数1
            DynamicParam param1=new DynamicParam();
            // workCode carries the target task code and workType the fixed value TASK, as static
            // parameters of the report action.
            param1.setParam_name("workCode");
            param1.setParam_value(targetSource.getTarget());
            rule.getStaticParams().add(param1);
            //参数2
            DynamicParam param2=new DynamicParam();
            param2.setParam_name("workType");
            param2.setParam_value("TASK");
            rule.getStaticParams().add(param2);
            //定制监控项的日期参数
            String dynamicParams="[{\"param_name\":\"startTime\",\"param_target\":\"MONITOR_ACTION\",\"param_type\":\"DATE_TIME\",\"rule\":{\"add_day\":\"0\",\"day\":\"0\",\"period\":\"DAY\",\"range\":\"0\",\"time_type\":\"START\"},\"source_name\":\"monitor_time\"},{\"param_name\":\"endTime\",\"param_target\":\"MONITOR_ACTION\",\"param_type\":\"DATE_TIME\",\"rule\":{\"add_day\":\"0\",\"day\":\"0\",\"period\":\"DAY\",\"range\":\"0\",\"time_type\":\"END\"},\"source_name\":\"monitor_time\"}]";
            // The two dynamic parameters give the monitor action a startTime and an endTime, taken
            // as the START and END of the monitor_time day with zero offsets.
            rule.setDynamicParamsDto(dynamicParams);

            //第一个节点
            ActivityWidget activityWidget0 = new ActivityWidget();
            // First step: a POST to the task engine's backlog query for open items of the target
            // task definition.
            activityWidget0.setType("http");
            activityWidget0.setConfig(new HashMap<>());
            activityWidget0.getConfig().put("executionMode", "script");
            activityWidget0.getConfig().put("method", "post");
            activityWidget0.getConfig().put("domain", "taskengine");
            activityWidget0.getConfig().put("contentType", "json");
            activityWidget0.getConfig().put("url", "/restful/standard/ptm/v2/api/backlog/list/by-condition");
            Map<String, String> scriptMode0 = new HashMap<>();
            //requestScript
            String requestScript0 = "var request = {\"taskDefCode\":\"#taskDefCode#\",\"closed\":false}; return request;";
            // Inlines the target task code into the request so that only that task's open backlog
            // items are queried.
            requestScript0 = requestScript0.replaceAll("#taskDefCode#",targetSource.getTarget());
            scriptMode0.put("requestScript", requestScript0);
            //responseScript
            String responseScript0="var response = $(response);var datas = response.response.data; var userIds = [];var cards = [];for(var idx in datas){    var item = datas[idx];    try{        if(userIds.indexOf(item.performerId)==-1){            userIds.push(item.performerId);cards.push(item)         }     }catch (e){}}return {\"success\":true,\"processVariable\":{\"userIds\":userIds,\"cards\":cards}}";
            // The response script keeps the first card for each distinct performerId and passes
            // userIds and cards to the next step as process variables.
            scriptMode0.put("responseScript", responseScript0);

            activityWidget0.getConfig().put("scriptMode", scriptMode0);
            activityWidget0.setName("获取任务待办人员列表");
            logic.getPreActivities().add(activityWidget0);
            // Stored on the part so that generateCypher can emit it; the second activity goes into
            // the other slot.
            checkPart.setActivityWidget0(activityWidget0);

            //第二个节点
            ActivityWidget activityWidget1 = new ActivityWidget();
            activityWidget1.setType("script");
            activityWidget1.setConfig(new HashMap<>());
            activityWidget1.getConfig().put("executionMode", "script");
            //scriptMode
            Map<String, String> scriptMode = new HashMap<>();
            scriptMode.put("requestScript","");
            //responseScript
            String responseScript = "var userIds1 = $(userIds);var cards = $(cards);var datas = $(data)[0].datas;var userIds2 = [];var list1 = [];var list2=[];for(var idx in datas){    try{        var item = datas[idx];        if(userIds2.indexOf(item.userId)==-1){            userIds2.push(item.userId);        }    }catch (e){ }} for(var idx1 in userIds1){    var userid1 = userIds1[idx1];    if(userIds2.indexOf(userid1)==-1){        list1.push(userid1);    }} for(var idx2 in cards){var card = cards[idx2];if(list1.indexOf(card.performerId)!=-1){list2.push(card);}} return {    processVariable:{        list1:list1,list:list2    }}";
            // Compares the first step's userIds with the userId values in $(data)[0].datas. It
            // collects each performer missing from that data into list1, and the cards of those
            // performers into list. For example, performers A and B with data holding only A give
            // list1 [B] and list [B's card].
            scriptMode.put("responseScript", responseScript);
            activityWidget1.getConfig().put("scriptMode", scriptMode);
            activityWidget1.setName("寻找不在埋点数据中的用户");
            logic.getPreActivities().add(activityWidget1);
            checkPart.setActivityWidget1(activityWidget1);

            // 设置参数转化
            context.getNamedParams().put("im_userId", "$(list)[*].personInCharge");
            context.getNamedParams().put("im_performerId", "$(performerId)");
        }

    }

    /**
     * 处理时间点类型的监控
     *
     */
    private void handleForTimePoint(MechanismParseContext context, CheckTaskOnTimeOverPart checkPart, MonitorRule rule, DriveAbilityBo logic) {
        // Any source other than exactly METADATA, null included, gets a monitor rule over open
        // tasks plus one filter script. METADATA instead fetches the data through the ESP API and
        // filters it server-side, and sets no monitor action id or named parameters here.
        if(!"METADATA".equals(checkPart.getCheckComplete().getBusinessFieldSource())){
            setMonitorRule(context, rule);
            setActivityWidget0(checkPart, logic);
            // 设置参数转化
            context.getNamedParams().put("im_userId", "$(list)[*].personInCharge");
            context.getNamedParams().put("im_performerId", "$(performerId)");
        }else{
            createActivityForGetDataFromEspApi(checkPart, logic);
            createActivityForFilterData(checkPart, logic);
            // Runs after the two activities are added. It marks the task for scheduled detail and
            // the logic for light detection.
            tagLightDetection(context, logic);
        }
    }

    /**
     * 标记任务进行聚灯测算
     * @param context
     * @param logic
     */
    private void tagLightDetection(MechanismParseContext context, DriveAbilityBo logic) {
        // The Task carries only its code, the schedule-detail flag and the tenant version, which
        // is all the schedule-flag update is given.
        Task task = new Task();
        task.setCode(context.getTargetSource().getTarget());
        task.setNeedScheduledTaskDetail(Boolean.TRUE);
        task.setVersion(context.getTenantVersion());
        dataMapService.updateTaskScheduleFlag(task);
        logic.setNeedLightDetection(Boolean.TRUE);
        // Each parse assigns a new project code: a random UUID with its hyphens removed, which is
        // 32 hex characters.
        logic.setProjectCode(UUID.randomUUID().toString().trim().replaceAll("-", ""));

    }

    /**
     * 调用espApi获取数据
     * @param checkPart
     * @param logic
     */
    private static void createActivityForGetDataFromEspApi(CheckTaskOnTimeOverPart checkPart, DriveAbilityBo logic) {
        // First METADATA step: a POST to the thememap InvokeEspApi endpoint, which forwards the
        // espApi and espReq process variables.
        ActivityWidget activityWidget = new ActivityWidget();
        activityWidget.setType("http");
        activityWidget.setConfig(new HashMap<>());
        activityWidget.getConfig().put("executionMode", "script");
        activityWidget.getConfig().put("method", "post");
        activityWidget.getConfig().put("domain", "thememap");
        activityWidget.getConfig().put("contentType", "json");
        activityWidget.getConfig().put("url", "/restful/service/knowledgegraph/mechanismEnhancement/InvokeEspApi");

        //requestScript
        String kgRequestScript = "var request = { \"espApi\": \"$(espApi)\", \"requestParams\": $(espReq)}; return request;";

        // fullPath is spliced into a quoted JavaScript property lookup, so it acts as a single
        // literal key under response rather than a dotted path. The selected value becomes
        // dataList for the filter step.
        String kgResponseScript = "var data = $(response); var processData = data['response']['" + checkPart.getCheckComplete().getFullPath() + "']; return {processVariable: { dataList: processData} }";
        HashMap<Object, Object> scriptMode2 = new HashMap<>();
        scriptMode2.put("requestScript", kgRequestScript);
        scriptMode2.put("responseScript", kgResponseScript);
        activityWidget.getConfig().put("scriptMode", scriptMode2);
        activityWidget.setName("调用espApi获取数据");
        logic.getPreActivities().add(activityWidget);
        checkPart.setActivityWidget0(activityWidget);
    }

    /**
     * 创建筛选数据的活动
     * @param checkPart
     * @param logic
     */
    private static void createActivityForFilterData(CheckTaskOnTimeOverPart checkPart, DriveAbilityBo logic) {
        ActivityWidget activityWidget = new ActivityWidget();
        activityWidget.setType("http");
        activityWidget.setConfig(new HashMap<>());
        activityWidget.getConfig().put("executionMode", "script");
        activityWidget.getConfig().put("method", "post");
        activityWidget.getConfig().put("domain", "thememap");
        activityWidget.getConfig().put("contentType", "json");
        activityWidget.getConfig().put("url", "/restful/service/knowledgegraph/mechanismEnhancement/FilterByTimeCondition");

        //requestScript
        String kgRequestScript = "var request = { \"dataList\": $(dataList), \"businessCondition\": #businessCondition#, \"byTimeCondition\": #byTimeCondition#}; return request;";


        // The business condition is serialised to JSON and inlined as a literal object. replace,
        // unlike replaceAll, inserts that text verbatim.
        String businessConditionStr = JSON.toJSONString(checkPart.getCheckComplete().getBusinessCondition());
        kgRequestScript = kgRequestScript.replace("#businessCondition#", businessConditionStr);

        ByTimeCondition byTimeCondition = new ByTimeCondition();
        byTimeCondition.setCheckField(checkPart.getCheckComplete().getCheckField());
        // checkRange, checkUnit and checkDayType must be present and must match an
        // OnTimeCheckRange, OnTimeCheckUnit or OnTimeCheckType constant after upper-casing,
        // otherwise valueOf throws IllegalArgumentException and parsing stops.
        byTimeCondition.setCheckRange(OnTimeCheckRange.valueOf(checkPart.getCheckComplete().getCheckRange().toUpperCase()));
        // checkNumber is the parsed checkDay, for example "3" gives 3, but only for a
        // non-MECHANISM_PARAMETER type with a non-empty checkDay. Otherwise it is 0 and
        // checkVariableCode carries the value. A non-numeric checkDay throws NumberFormatException
        // here.
        byTimeCondition.setCheckNumber(!(OnTimeCheckType.MECHANISM_PARAMETER.name().equalsIgnoreCase(checkPart.getCheckComplete().getCheckDayType())) && !StringUtil.isEmpty(checkPart.getCheckComplete().getCheckDay()) ? Integer.parseInt(checkPart.getCheckComplete().getCheckDay()) : 0);
        byTimeCondition.setCheckUnit(OnTimeCheckUnit.valueOf(checkPart.getCheckComplete().getCheckUnit().toUpperCase()));
        byTimeCondition.setCheckType(OnTimeCheckType.valueOf(checkPart.getCheckComplete().getCheckDayType().toUpperCase()));
        byTimeCondition.setCheckVariableCode(checkPart.getCheckComplete().getCheckVariableCode());
        kgRequestScript = kgRequestScript.replace("#byTimeCondition#", JSON.toJSONString(byTimeCondition));
        // The filtered response is exposed twice, as taskBizData and as list.
        String kgResponseScript = "var data = $(response); var processData = data['response']; return {processVariable: { taskBizData: processData, list : processData} }";
        HashMap<Object, Object> scriptMode2 = new HashMap<>();
        scriptMode2.put("requestScript", kgRequestScript);
        scriptMode2.put("responseScript", kgResponseScript);
        activityWidget.getConfig().put("scriptMode", scriptMode2);
        activityWidget.setName("返回包含业务数据的任务");
        logic.getPreActivities().add(activityWidget);
        checkPart.setActivityWidget1(activityWidget);
    }

    private static void setActivityWidget0(CheckTaskOnTimeOverPart checkPart, DriveAbilityBo logic) {
        //第一个节点
        ActivityWidget activityWidget1 = new ActivityWidget();
        // A script activity with an empty request script that only filters data produced earlier
        // in the chain.
        activityWidget1.setType("script");
        activityWidget1.setConfig(new HashMap<>());
        activityWidget1.getConfig().put("executionMode", "script");
        //scriptMode
        Map<String, String> scriptMode = new HashMap<>();
        scriptMode.put("requestScript","");
        //responseScript
        String timePoint = Optional.ofNullable(checkPart.getCheckComplete().getCheckField()).orElse("planEndTime");
        //判断单位并转化
        String unit = checkPart.getCheckComplete().getCheckUnit();
        // factor converts one checkUnit into seconds. A null or unknown unit keeps 1, so checkDay
        // is read as seconds. A month is fixed at 30 days, which is 2,592,000 seconds.
        int factor = 1;
        if(null != unit){
            if("week".equalsIgnoreCase(unit))
                factor = 60  * 60 * 24 * 7;
            else if("month".equalsIgnoreCase(unit))
                factor = 60  * 60 * 24 * 30; // 暂定一个月为30天
            else if("hour".equalsIgnoreCase(unit))
                factor = 60  * 60 ;
            else if("day".equalsIgnoreCase(unit))
                factor = 60  * 60 * 24 ;
            else if("minute".equalsIgnoreCase(unit))
                factor = 60 ;
        }
        // The script computes the window as checkDay * factor seconds, converts it to milliseconds
        // as dayTime, and keeps each item whose parsed time satisfies #checkCondition#. Items that
        // throw are logged and skipped. For example, checkDay 2 with unit day gives 2 * 86400 =
        // 172,800 s, so dayTime is 172,800,000 ms.
        String responseScript = "var day = #checkDay# * "+factor+";var data = $(data)[0].data;var timeNow = new Date().getTime();var dayTime=day * 1000;var list = [];for(var idx in data){   try {       var item = data[idx];       var timeItem = Date.parse(item." + timePoint + ");       if(#checkCondition#) {           list.push(item);       }   } catch (e) {       console.log(e)   }} return {   processVariable: {       list: list   }}";
        // An exact, case-sensitive match of checkDayType against the MECHANISM_PARAMETER value
        // selects a variable window instead of a fixed number.
        if(MechanismParameterTypeEnum.MECHANISM_PARAMETER.getValue().equals(checkPart.getCheckComplete().getCheckDayType())){
            String checkRange = checkPart.getCheckComplete().getCheckRange();
            //判断before 还是 after
            String checkCondition = "before".equals(checkRange) ? "timeItem - timeNow > dayTime" : "timeNow - timeItem > dayTime";
            // The day count becomes a #<checkVariableCode># token in the script instead of a
            // number. The condition depends only on whether checkRange is exactly before.
            responseScript = responseScript.replaceAll("#checkDay#", "#" + checkPart.getCheckComplete().getCheckVariableCode() + "#").replaceAll("#checkCondition#",checkCondition);
        } else {
            String checkDayStr = checkPart.getCheckComplete().getCheckDay();
            long checkDay;
            try {
                checkDay = Long.parseLong(checkDayStr);
            }catch (NumberFormatException e){
                // A checkDay that is null or not a whole number falls back to 99999999.
                checkDay = 99999999;
            }
            // A negative checkDay or a checkRange of "before" keeps items whose time is more than
            // |dayTime| in the future, and any other case keeps items already past by more than
            // dayTime.
            String checkCondition = (checkDay < 0 || "before".equals(checkPart.getCheckComplete().getCheckRange())) ? "timeItem - timeNow > Math.abs(dayTime)" : "timeNow - timeItem > dayTime" ;
            // checkDay is written as a literal, so -3 becomes var day = -3 * factor and dayTime is
            // negative; this is why the future test compares against Math.abs(dayTime).
            responseScript = responseScript.replaceAll("#checkDay#",checkDay+"").replaceAll("#checkCondition#",checkCondition);
        }
        scriptMode.put("responseScript", responseScript);
        activityWidget1.getConfig().put("scriptMode", scriptMode);
        activityWidget1.setName("过滤不合适的任务");
        logic.getPreActivities().add(activityWidget1);
        // Stored as activityWidget0 even though the local is named activityWidget1; this path
        // leaves activityWidget1 unset.
        checkPart.setActivityWidget0(activityWidget1);
    }

    private static void setMonitorRule(MechanismParseContext context, MonitorRule rule) {
        // Called only from the non-METADATA taskOver path. The action id plus the static
        // parameters taskDefCode = target and closed = "false" select open tasks of the target
        // definition.
        rule.setMonitorActionId("mechanism_CheckTaskOnTimeOverAction");
        //源设置，动作目标
        SourceWidget targetSource = context.getTargetSource();
        //参数1
        DynamicParam param1=new DynamicParam();
        param1.setParam_name("taskDefCode");
        param1.setParam_value(targetSource.getTarget());
        rule.getStaticParams().add(param1);
        //参数2
        DynamicParam param2=new DynamicParam();
        param2.setParam_name("closed");
        param2.setParam_value("false");
        rule.getStaticParams().add(param2);
    }

    /**
     * Builds a locale-keyed name map that starts with empty zh_CN and zh_TW entries. If the task
     * response has lang.name, that map replaces it wholesale; otherwise zh_CN is set from the
     * top-level name. The capacity source must be a SourceSchedulePart.
     */
    private JSONObject getTaskName(MechanismParseContext context){
        JSONObject nameLang = new JSONObject();
        nameLang.put("zh_CN", "");
        nameLang.put("zh_TW", "");

        SourceSchedulePart sourceSchedulePart = (SourceSchedulePart) context.getCapacity().getSource();
        String taskCode = sourceSchedulePart.getTargetSource().getTarget();
        Object response = dataMapService.getTaskName(taskCode);
        // A null response returns the two empty entries. Otherwise the response is round-tripped
        // through JSON so that it can be read as a JSONObject whatever its type.
        if (response != null) {
            JSONObject task = JSONObject.parseObject(JSON.toJSONString(response));
            JSONObject lang = task.getJSONObject("lang");
            if (lang != null && lang.containsKey("name")) {
                nameLang =  lang.getJSONObject("name");
            } else {
                nameLang.put("zh_CN", task.getString("name"));
            }
        }
        return nameLang;
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode){
        CheckTaskOnTimeOverPart checkPart = (CheckTaskOnTimeOverPart) part;
        checkPart.getCheckComplete();
        ActivityWidget activityWidget0 = checkPart.getActivityWidget0();
        ActivityWidget activityWidget1 = checkPart.getActivityWidget1();
        // Each slot is emitted only if parse filled it, widget0 before widget1, both under
        // parentNode.
        if(null != activityWidget0) {
            super.generateCypherActivity(context, activityWidget0, parentNode);
        }
        if(null != activityWidget1) {
            super.generateCypherActivity(context, activityWidget1, parentNode);
        }
    }

    /**
     * Parses a fixed two-element dynamic-parameter array, with the same entries as the taskReport
     * dynamicParams string, into DynamicParam objects and prints them re-serialised.
     */
    public static void main(String[] args){
        String str = " [" +
                "            {" +
                "                \"source_name\": \"monitor_time\"," +
                "                \"rule\": {" +
                "                    \"period\": \"DAY\"," +
                "                    \"range\": \"0\"," +
                "                    \"day\": \"0\"," +
                "                    \"add_day\": \"0\"," +
                "                    \"time_type\": \"START\"" +
                "                }," +
                "                \"param_name\": \"startTime\"," +
                "                \"param_type\": \"DATE_TIME\"," +
                "                \"param_target\": \"MONITOR_ACTION\"" +
                "            }," +
                "            {" +
                "                \"source_name\": \"monitor_time\"," +
                "                \"rule\": {" +
                "                    \"period\": \"DAY\"," +
                "                    \"range\": \"0\"," +
                "                    \"day\": \"0\"," +
                "                    \"add_day\": \"0\"," +
                "                    \"time_type\": \"END\"" +
                "                }," +
                "                \"param_name\": \"endTime\"," +
                "                \"param_type\": \"DATE_TIME\"," +
                "                \"param_target\": \"MONITOR_ACTION\"" +
                "            }" +
                "        ]";
        List<DynamicParam> dynamicParams = JSON.parseArray(str, DynamicParam.class);
        System.out.println(JSON.toJSONString(dynamicParams));
    }

}
