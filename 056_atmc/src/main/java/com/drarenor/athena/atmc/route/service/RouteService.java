/*
 * Maintains routes, which are branching paths of activities within a task, and assembles them for
 * display. dealRoute runs as each step is recorded: it extends the route ending at the
 * predecessor, reuses a route that already covers the path, or opens a new branch route numbered
 * within the main task. Reads go from getRouteByMainTaskId to getRouteByTaskId to
 * getRouteDetailDTO. That method rebuilds each route's activity list from its stored pass, adds
 * names, milestones and combined states through getActivityState, and appends entries from
 * getForecastActivity. Pass strings are comma-joined activity ids and serve as lookup keys for
 * both routes and details.
 */
package com.drarenor.athena.atmc.route.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.route.RouteDetailMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.route.RouteDetail;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.route.model.RouteDTO;
import com.drarenor.athena.atmc.route.model.RouteDetailDTO;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RouteService {
    private static final Logger log = LoggerFactory.getLogger(RouteService.class);

    @Autowired
    private RouteMapper routeMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private RouteDetailMapper routeDetailMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private PtmTransformService ptmTransformService;

    /**
     * 处理路线数据
     * @param taskId
     * @param prePass
     * @param pass
     * @return
     */
    public Route dealRoute(Long taskId,String prePass,String pass){
        // Returns an existing route or a new one; in each case its pass equals or starts with the
        // given pass.
        Route route = new Route();
        boolean isFirstActivity = StringUtil.isEmpty(prePass);
        // isFirstActivity is taken before prePass is replaced with "&", so the first-activity
        // check and the branch index use the caller's value while only the pass lookup below uses
        // "&".
        prePass = StringUtil.isNotEmpty(prePass) ? prePass : "&";
        boolean isAddNewRoute = false;    //是否加一条新路线
        boolean isUpdateRoute = false;    //是否更新路线数据

        //判断前一个pass有没有路线数据
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("task_id",taskId);
        paramMap.put("pass",prePass);
        List<Route> routeList = routeMapper.selectByMap(paramMap);
        // A route of this task whose pass ends exactly at the predecessor is the one this step
        // continues, so it is extended in place rather than branched.
        if(routeList!=null && routeList.size()>0){
            isUpdateRoute = true;
        }else{
            //判断原来有没有这条路线
            QueryWrapper queryWrapper = new QueryWrapper();
            // Otherwise a route whose pass begins with the new pass (a text prefix match) already
            // contains this path, so the first such route is returned unchanged.
            queryWrapper.eq("task_id",taskId);
            queryWrapper.likeRight("pass",pass);
            List<Route> routes = routeMapper.selectList(queryWrapper);
            if(routes==null || routes.size()==0){
                isAddNewRoute = true;
            }else{
                route = routes.get(0);
            }
        }
        log.info("任务引擎生成路线isUpdateRoute：{}",isUpdateRoute);
        //处理数据
        if(isUpdateRoute){
            // Extending: pass "A,B" becomes "A,B,C" and the row is updated, so the next step from
            // C finds this route again by its new pass.
            route = routeList.get(0);
            route.setPass(pass);
            routeMapper.updateById(route);
        //新增一条路线
        }else if(isAddNewRoute){
            //查询出主任务id
            Task task = taskMapper.selectById(taskId);
            // Order, name and selection are counted over the main task, so routes of all tasks
            // under it share one numbering.
            Long mainTaskId = task.getMainTaskId();

            Integer maxRouteOrder = routeMapper.selectMaxOrderByMainTaskId(mainTaskId);//maybe = null
            // With no routes yet the maximum is null and is treated as 0, so the first route gets
            // order 1 and the name 路线1.
            if(maxRouteOrder==null){
                maxRouteOrder = 0;
            }
            int routeOrder = maxRouteOrder + 1;
            String routeName = "路线"+routeOrder;
            //查看这个主任务下面有没有路线，如果有则按照最大order生成order和name，并且设置为不选中路线
            int totalRouteNum = routeMapper.countRouteNumByMainTaskId(mainTaskId);
            // Only the first route under a main task starts selected (1); later ones start at 0
            // until changeSelected switches them.
            int selected = totalRouteNum > 0 ? 0:1;
            //生成分支索引
            Integer branchIndex = null;
            if(!isFirstActivity){
                // branchIndex counts the activities before the branch point: prePass "A,B" gives
                // 2. getRouteDetailDTO fetches that many earlier details, because a branch route
                // holds only details from the branch point on. A first activity leaves it null,
                // marking an original route.
                branchIndex = prePass.split(",").length;
            }
            // Example: given a route "A,B,C" and a new step D from B, no route has pass "A,B" and
            // none starts with "A,B,D", so a new route with pass "A,B,D" and branchIndex 2 is
            // inserted.
            route.setId(SnowflakeIdWorker.getInstance().newId());
            route.setRouteName(routeName);
            route.setPass(pass);
            route.setMainTaskId(mainTaskId);
            route.setTaskId(taskId);
            route.setRouteOrder(routeOrder);
            route.setSelected(selected);
            route.setBranchIndex(branchIndex);
            route.setCreateDate(LocalDateTime.now());
            route.setModifyDate(LocalDateTime.now());
            routeMapper.insert(route);
        }
        return route;
    }

    /**
     * 根据主任务id获取所有路线数据 每个大任务下所有子任务路线
     * @param mainTaskId
     * @return
     */
    public List<Map<String, Object>> getRouteByMainTaskId(String mainTaskId) {
        // An empty main task id gives an empty list, not null.
        List<Map<String, Object>> resultList = new ArrayList<>();
        if(StringUtil.isEmpty(mainTaskId)){
            return resultList;
        }
        //是大任务 返回任务下面所有任务id list
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("main_task_id",mainTaskId);
        List<Task> taskList = taskMapper.selectByMap(paramMap);
        // 如果我们没有拿到 再去新任务端拿
        if(taskList == null || taskList.size() == 0){
            // When no local task has this main task id, the whole result comes from
            // ptmTransformService instead.
            resultList = ptmTransformService.getRouteByProjectCardId(mainTaskId);
        }else{
            for (Task task : taskList) {
                List<RouteDTO> routeDTOList = getRouteByTaskId(task.getId(), task.getTmTaskId(), task.getCompositionId());
                // getRouteByTaskId returns null for a task without routes, so such tasks are left
                // out rather than listed with empty routes.
                if(routeDTOList!=null && routeDTOList.size()>0){
                    Map<String, Object> routeMap = new HashMap<>();
                    routeMap.put("mainTaskId",task.getMainTaskId());
                    routeMap.put("taskId",task.getId());
                    routeMap.put("emergency",task.getEmergency());
                    routeMap.put("routes",routeDTOList);
                    resultList.add(routeMap);
                }
            }
        }


        return resultList;
    }

    //返回综合编排路线数据 - 组装数据
    //最后组装返回
    public List<RouteDTO> getRouteByTaskId(Long taskId, String tmTaskId, String compositionId) {
        // Returns null, not an empty list, when taskId is null or the task has no routes;
        // getRouteByMainTaskId checks for both null and empty.
        List<RouteDTO> resultList = new ArrayList<>();
        if(taskId == null){
            return null;
        }
        //先根据子任务id查询所有路线 拆分路线为详情对象按照前端格式返回
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("task_id",taskId);
        List<Route> routeList = routeMapper.selectByMap(paramMap);
        if(routeList==null || routeList.size()==0){
            return null;
        }

        for (Route route : routeList) {
            //判断有没有额外分支节点 获取节点组合
            List<RouteDetailDTO> routeDetailDTOList = getRouteDetailDTO(route, tmTaskId, compositionId, taskId);
            // Stored names begin with the two characters 路线 written by dealRoute; substring(2)
            // drops them and the localized prefix from changeRouteNamePre is put in front of the
            // number.
            RouteDTO routeDTO = new RouteDTO();
            routeDTO.setId(route.getId());
            //替换路线name中的路线二字 提前获取好多语言的值
            routeDTO.setRouteName(changeRouteNamePre()+route.getRouteName().substring(2));
            routeDTO.setPass(route.getPass());
            routeDTO.setTaskId(route.getTaskId());
            routeDTO.setMainTaskId(route.getMainTaskId());
            routeDTO.setSelected(route.getSelected());
            routeDTO.setBranchIndex(route.getBranchIndex());
            routeDTO.setRouteOrder(route.getRouteOrder());
            routeDTO.setActivities(routeDetailDTOList);
            resultList.add(routeDTO);
        }
        return resultList;
    }

    //获取路线详情数据组合
    public List<RouteDetailDTO> getRouteDetailDTO(Route route,String tmTaskId,String compositionId,Long taskId){
        // Entries are rebuilt from the route's pass rather than from the detail rows. Each
        // activity in the pass therefore gets one entry even when no detail matches it, and
        // forecast entries follow the real ones.
        List<RouteDetailDTO> RouteDetailDTOList = new ArrayList<>();
        Long routeId = route.getId();
        List<RouteDetail> routeDetailList = new ArrayList();
        //有分支索引的是分支路线 没赋值索引的就是原路线
        Integer branchIndex = route.getBranchIndex();
        // A null branchIndex marks an original route. A branch route stores only details from its
        // branch point on, so the shared earlier details must be recovered.
        boolean isBranch = branchIndex!=null;
        //根据路线id找到该路线下所有节点详情
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("route_id",routeId);
        List<RouteDetail> branchRouteDetailList = routeDetailMapper.selectByMap(paramMap);
        // A route without detail rows yields an empty list, and no forecast entries are added for
        // it.
        if(branchRouteDetailList==null || branchRouteDetailList.size()==0){
            return RouteDetailDTOList;
        }
        //无分支直接使用该路线详情 有分支则补上分支前的节点
        if(!isBranch){
            routeDetailList = branchRouteDetailList;
        }else{
            // The array is filled from its last slot backwards so that it ends up in path order.
            // For branchIndex 2 and pass "A,B,D" with only D stored, slot 1 gets the detail found
            // by D's preTaskUid (B) and slot 0 the one found by B's preTaskUid (A), giving A, B,
            // D.
            RouteDetail[] preRouteDetailArr = new RouteDetail[branchIndex];
            paramMap.clear();
            paramMap.put("task_id",route.getTaskId());
            //从大到小遍历找出父节点 找到父节点再用父节点的前一个节点去找  因为大的节点数据更多 所以有重复节点
            for (int i = branchIndex-1; i >= 0; i--) {
                String preTaskUid = "";
                if(i==branchIndex-1){
                    //id 为 branchIndex-1 也就是最后一个连接分支的节点 以这个节点前面的id为准
                    preTaskUid = branchRouteDetailList.get(0).getPreTaskUid();
                }else{
                    //下一位也就是上一次循环的preTaskUId
                    preTaskUid = preRouteDetailArr[i+1].getPreTaskUid();
                }
                paramMap.put("task_uid",preTaskUid);
                // Each lookup matches by task and taskUid and takes the first row; the same
                // paramMap is reused, with task_uid overwritten each time round the loop.
                preRouteDetailArr[i] = routeDetailMapper.selectByMap(paramMap).get(0);
            }
            routeDetailList.addAll(Arrays.asList(preRouteDetailArr));
            routeDetailList.addAll(branchRouteDetailList);
        }

        //装配路线详情DTO
        Map<String,RouteDetail> routeDetailMap = new HashMap<>();
        // Keys are the route id plus a detail's own pass, so the detail for the n-th activity is
        // found under the first n ids of the route's pass.
        for (RouteDetail routeDetail : routeDetailList) {
            routeDetailMap.put(routeId+"_"+routeDetail.getPass(),routeDetail);
        }

        // activityPassArr holds the running prefixes of the pass: "A,B,D" gives "A", "A,B" and
        // "A,B,D", matching the pass each detail stored when it was added.
        String[] passArr = route.getPass().split(",");
        String[] activityPassArr = new String[passArr.length];
        for(int i=0;i<passArr.length;i++){
            String activityId = passArr[i];
            if(i==0){
                activityPassArr[i]=activityId;
            }else{
                activityPassArr[i]=activityPassArr[i-1]+","+activityId;
            }
        }
        for(int i=0;i<passArr.length;i++){
            String activityId = passArr[i];
            RouteDetailDTO routeDetailDTO = new RouteDetailDTO();
            routeDetailDTO.setId(activityId);
            if(i!=0){
                routeDetailDTO.setParent(passArr[i-1]);
            }
            routeDetailDTO.setPass(activityPassArr[i]);
            //查询节点详情与节点定义数据
            RouteDetail routeDetail = routeDetailMap.get(route.getId()+"_"+routeDetailDTO.getPass());
            // The milestone flag comes from the activity definition whether or not a detail
            // exists; without a detail the entry carries only id, parent, pass and milestone.
            ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(tmTaskId, passArr[i], compositionId);
            if(activityDefine!=null){
                routeDetailDTO.setTmMilestone(activityDefine.getTmMilestone());
            }
            if(routeDetail!=null){
                //获取节点名称和描述
                BpmActivity bpmActivity = bpmActivityMapper.selectById(routeDetail.getBpmActivityId());
                //获取节点多语言值
                routeDetailDTO.setName(messageUtils.getMessageByCurrentLanguage(bpmActivity.getTmActivityName()));
                if(StringUtil.isNotEmpty(routeDetail.getInputDescribe())){
                    routeDetailDTO.setDescription(routeDetail.getInputDescribe());
                }
                //查询状态分别值 非预测数据
                getActivityState(routeDetailDTO,routeDetail,activityDefine);
            }
            // Entries built from the pass are real activities; only getForecastActivity sets this
            // flag to true.
            routeDetailDTO.setForecastActivity(false);
            RouteDetailDTOList.add(routeDetailDTO);
        }
        //获取预测节点数据
        List<RouteDetailDTO> forecastRouteDetailList = getForecastActivity(route.getPass(), route.getId(), routeDetailMap);
        // A forecast activity without a local definition falls back to the theme map service for
        // its milestone flag, and stays unset if that returns null.
        forecastRouteDetailList.forEach(x->{
            ActivityDefine activityDefine1 = activityDefineMapper.selectByTaskIdAndActivityId(tmTaskId, x.getId(), compositionId);
            if(activityDefine1!=null){
                x.setTmMilestone(activityDefine1.getTmMilestone());
            } else{
                //调用主题地图获取节点信息
                TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, x.getId(), TmPageName.PROJECT_CARD_NAME.getValue());
                if(tmActivityResponseDTO!=null){
                    x.setTmMilestone(tmActivityResponseDTO.isMilestone());
                }
            }
        });
        RouteDetailDTOList.addAll(forecastRouteDetailList);

        return RouteDetailDTOList;
    }


    /**
     * 获取预测节点DTO
     * @param pass
     * @param routeId
     * @param routeDetailMap
     * @return
     */
    private List<RouteDetailDTO> getForecastActivity(String pass,Long routeId,Map<String,RouteDetail> routeDetailMap){
        //pass或路线id为空时不返回预测节点
        List<RouteDetailDTO> detailDTOList = new ArrayList<>();
        if(StringUtil.isEmpty(pass) || routeId==null){return detailDTOList;}
        String[] passArr = pass.split(",");
        // Forecasts are read only from the detail of the route's last activity, whose pass equals
        // the whole route pass. Its JSON is the list that RouteDetailService.addRouteDetail
        // stored.
        RouteDetail lastRouteDetail = routeDetailMap.get(routeId + "_" + pass);
        if(lastRouteDetail!=null && StringUtil.isNotEmpty(lastRouteDetail.getForecastActivity())){
            List<Map<String,String>> forecastList = JsonUtils.jsonToObject(lastRouteDetail.getForecastActivity(),List.class);
            for(int i=0;i<forecastList.size();i++){
                Map<String, String> map = forecastList.get(i);
                String activityId = map.get("activityId");
                String activityName = messageUtils.getMessageByCurrentLanguage(map.get("activityName"));
                String parent = "";
                String forecastPass="";
                // Forecast entries form a chain: for pass "A,B" with forecasts X then Y, X gets
                // parent B and pass "A,B,X", and Y gets parent X and pass "A,B,X,Y".
                if(i==0){
                    parent = passArr[passArr.length-1];
                    forecastPass = pass+","+activityId;
                }else{
                    parent = forecastList.get(i-1).get("activityId");
                    forecastPass = detailDTOList.get(i-1).getPass()+","+activityId;
                }
                RouteDetailDTO routeDetailDTO = new RouteDetailDTO();
                routeDetailDTO.setId(activityId);
                routeDetailDTO.setParent(parent);
                routeDetailDTO.setPass(forecastPass);
                routeDetailDTO.setName(activityName);
                routeDetailDTO.setForecastActivity(true);
                //-1为预测状态
                routeDetailDTO.setState(-1);
                detailDTOList.add(routeDetailDTO);
            }

        }
        return detailDTOList;
    }

    /**
     * @param routeDetailDTO 返回参数DTO
     * @param routeDetail
     * @param activityDefine
     */
    //查询具体节点状态 根据pass查询数据库所有节点 如果一个所有节点都是完成状态，组合节点都完成，则显示完成。有部分是未启动，显示部分完成，其余情况都显示执行中
    private void getActivityState(RouteDetailDTO routeDetailDTO,RouteDetail routeDetail,ActivityDefine activityDefine){

        // All details of the task sharing this exact pass are counted together, so a node made of
        // several steps gets one combined state.
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("task_id",routeDetail.getTaskId());
        paramMap.put("pass",routeDetailDTO.getPass());
        List<RouteDetail> routeDetailList = routeDetailMapper.selectByMap(paramMap);
        if(routeDetailList==null || routeDetailList.size()==0){
            return;
        }

        // These counters decide the combined state below. States 3 and 0 give MIXED, 3 and 1 give
        // EXECUTEING, only 3s give COMPLETED, and only 0s fall through to UNKNOWN.
        int finishedCount=0;       //已完成数量
        int noBeginCount=0;        //未开始数量
        int executeCount=0;        //执行中数量
        int overdueFinishedCount=0;//已完成且逾期数量
        boolean isOverdue=false;   //是否逾期
        boolean isException = false;//是否异常
        for(RouteDetail detail : routeDetailList){
            BpmActivity bpmActivity = bpmActivityMapper.selectById(detail.getBpmActivityId());
            Integer state = bpmActivity.getState();
            LocalDateTime actualEndTime = bpmActivity.getClosedTime();
            LocalDateTime planEndTime = bpmActivity.getPlanEndTime();
            // Overdue completion compares closed time with planned end; a missing time on either
            // side is not counted.
            if (state>=3) {
                //状态>=3都算已完成
                finishedCount++;
                //完成且实际结束时间大于计划结束时间 计算逾期数量
                if(actualEndTime!=null && planEndTime!=null && actualEndTime.isAfter(planEndTime)){
                    overdueFinishedCount++;
                }
            }else if (state==0) {
                //未启动
                noBeginCount++;
            }else {
                //其他状态都算执行中
                executeCount++;
            }
            //判断推动任务是否逾期，预估完工日期<当前时间，则为逾期
            if(planEndTime!=null && (state > ActivityState.UNKNOWN.getCode() && state < ActivityState.COMPLETED.getCode()) && LocalDateTime.now().isAfter(planEndTime)){
                isOverdue = true;
            }
            //如果有任意推动任务异常，则认为异常
            if(bpmActivity.isException()){
                isException = true;
            }
        }

        // 如果有任何节点是执行中，组合状态就是执行中；否则如果既有未开始的，也有已完工，则是部分完工；否则如果有已完成的，则是完成；
        if(executeCount > 0){
            routeDetailDTO.setState(ActivityState.EXECUTEING.getValue());
        }else if(noBeginCount > 0 && finishedCount > 0){
            routeDetailDTO.setState(ActivityState.MIXED.getValue());
        }else if(finishedCount > 0){
            routeDetailDTO.setState(ActivityState.COMPLETED.getValue());
        }else {
            routeDetailDTO.setState(ActivityState.UNKNOWN.getValue());
        }
        // Without an activity definition, actionDefined, executeType and overdueFinishedCount stay
        // unset.
        if(activityDefine!=null){
            //判断动作定义 None为未定义，其余都返回有动作定义
            routeDetailDTO.setActionDefined(!"NONE".equals(activityDefine.getTmCategory()));
            //判断执行方式 自动为自动化执行，手动为手动
            if(activityDefine.getTmExecuteType()){
                routeDetailDTO.setExecuteType(activityDefine.getTmExecuteType());
                //自动化执行单独显示逾期完成数量
                routeDetailDTO.setOverdueFinishedCount(overdueFinishedCount);
            }
        }
        // 数据赋值
        routeDetailDTO.setFinishedCount(finishedCount);
        routeDetailDTO.setNoBeginCount(noBeginCount);
        routeDetailDTO.setExecuteCount(executeCount);
        routeDetailDTO.setOverdue(isOverdue);
        routeDetailDTO.setException(isException);
    }

    //改变路线是否被选中
    public int changeSelected(Long oldRouteId ,Long newRouteId){
        // Returns -1 when either id is missing; otherwise it returns the row count from updating
        // the new route.
        if(oldRouteId==null || newRouteId==null){
            return -1;
        }
        // The old route is deselected first and its update count is ignored; both entities carry
        // only id and selected.
        Route oldRoute = new Route();
        oldRoute.setId(oldRouteId);
        oldRoute.setSelected(0);
        routeMapper.updateById(oldRoute);
        Route newRoute = new Route();
        newRoute.setId(newRouteId);
        newRoute.setSelected(1);
        // If no local route has the new id, ptmTransformService is asked to make it the default
        // route, and a true answer is reported as one updated row.
        int result = routeMapper.updateById(newRoute);
        // 如果routeId发现没有 则从转换表里发现有 则更新为默认路线
        if(result == 0 && ptmTransformService.setDefaultRoute(newRouteId)){
            result = 1;
        }
        return result;
    }

    //根据taskId获取路线数据
    public Route getRouteByTaskId(Long taskId) {
        if(taskId==null){
            return null;
        }
        //判断原来有没有这条路线
        QueryWrapper queryWrapper = new QueryWrapper();
        // Returns the first route of the task in the order the mapper lists them, or null when
        // there is none.
        queryWrapper.eq("task_id",taskId);
        List<Route> routeList = routeMapper.selectList(queryWrapper);
        if(routeList==null || routeList.size()==0){
            return null;
        }else{
            return routeList.get(0);
        }
    }

    public String changeRouteNamePre(){
        // The JSON maps each language key (zh_TW, en_US, zh_CN) to the word for route, and
        // messageUtils resolves it for the current language.
        String routeNamePreAll = "{\"zh_TW\":\"路線\",\"en_US\":\"Route\",\"zh_CN\":\"路线\"}";
        return messageUtils.getMessageByCurrentLanguage(routeNamePreAll);
    }
}
