/*
 * Records each task-engine step of a task as a route detail row and links it to a route.
 * addRouteDetail skips a step already stored for the same task. It builds the step's pass by
 * appending its activity id to the predecessor's pass, then lets RouteService.dealRoute find,
 * extend or create the route for that pass. Finally it stores the step's forecast activities as
 * JSON and inserts the detail.
 */
package com.drarenor.athena.atmc.route.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.route.RouteDetailMapper;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.route.RouteDetail;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.github.pagehelper.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RouteDetailService {
    private static final Logger log = LoggerFactory.getLogger(RouteDetailService.class);

    @Autowired
    private RouteDetailMapper routeDetailMapper;

    @Autowired
    private RouteService routeService;

    @Autowired
    EnvProperties envProperties;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    private TaskEngineService taskEngineService;

    public RouteDetail addRouteDetail(BpmActivityStepDTO bpmActivityStepDTO,Long bpmActivityId,String themeMapActivityName,Long taskId,String tenantId){
        log.info("任务引擎生成路线bpmActivityId：{}",bpmActivityId);
        // Returns null without writing anything when the step or its bpm activity id is missing;
        // callers also get null for a step that was already recorded.
        if(null==bpmActivityStepDTO || null==bpmActivityId){
            return null;
        }
        log.info("任务引擎生成路线taskUid：{}",bpmActivityStepDTO.getTaskUid());
        String taskUid = bpmActivityStepDTO.getTaskUid();
        //先查这个节点有没有添加路线详情 防止重复
        RouteDetail detailData = routeDetailMapper.getRouteDetailByTaskUid(taskUid,taskId);
        log.info("任务引擎生成路线detailData：{}",detailData);
        // A detail already stored under this taskUid within the task means the step was handled
        // before, so returning here keeps the insert from running twice for it.
        if(null!=detailData){
            return null;
        }
        //top节点为空
        String preTaskUid = bpmActivityStepDTO.getSourceTaskUid();
        String activityId = bpmActivityStepDTO.getActivityId();
        String pass = activityId;   //当前节点到该节点的前面所有节点的集合
        String prePass = "";
        Map<String, RouteDetail> routeDetailMap = new HashMap<>();
        // With a source step, the pass is that step's stored pass plus this activity: prePass
        // "A,B" and activity "C" give "A,B,C". Without one, pass is only the activity id and
        // prePass stays empty, which dealRoute reads as the first activity of the task.
        if(StringUtil.isNotEmpty(preTaskUid)){
            RouteDetail preRouteDetail = routeDetailMapper.getRouteDetailByTaskUid(preTaskUid,taskId);
            //如果有前一个节点 生成Pass  不为空的话不是主题轴第一个节点
            prePass = preRouteDetail.getPass();
            //把前一个节点pass和现在id拼接
            pass=prePass+","+activityId;
            log.info("任务引擎生成路线preRouteDetail：{}",preRouteDetail);
        }
        //先获取路线id  判断有没有路线记录
        Route route = routeService.dealRoute(taskId,prePass,pass);
        log.info("任务引擎生成路线route：{}",route);
        // dealRoute has already inserted or updated the route row, so routeId is available before
        // the detail is built.
        Long routeId = route.getId();

        //预测节点组装
        String forecastActivity = "";
        List<Map> forecastActivityList = taskEngineService.getForeCastTask(taskUid);
        // A null or empty forecast list leaves forecastActivity as an empty string, and
        // RouteService.getForecastActivity adds no forecast entries for a detail like that.
        if(forecastActivityList!=null && forecastActivityList.size()>0){
            forecastActivity = JsonUtils.objectToString(forecastActivityList);
        }

        //组装路线详情数据
        RouteDetail routeDetail = RouteDetail.builder().
                bpmActivityId(bpmActivityId).
                taskUid(taskUid).
                preTaskUid(preTaskUid).
                tmActivityId(activityId).
                tmActivityName(themeMapActivityName).
                inputDescribe(bpmActivityStepDTO.getInputDataStateDescribe()).
                pass(pass).
                routeId(routeId).
                forecastActivity(forecastActivity).
                tenantId(tenantId).
                taskId(taskId).
                build();
        //增加路线详情
        routeDetailMapper.insert(routeDetail);

        return routeDetail;
    }



}
