package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardAbstractDTO;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.util.ActivityUtils;
import com.drarenor.athena.atmc.common.util.ManualTaskUtil;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmOperationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class BacklogAbstractParentService {

    private static final Logger log = LoggerFactory.getLogger(BacklogAbstractParentService.class);

    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private AglieService aglieService;
    @Autowired
    private BpmBacklogActionCreateService bpmBacklogActionCreateService;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private CommonBacklogAbstractService commonBacklogAbstractService;

    /**
     * Key in the agile service response map that holds the rendered summary layout string.
     */
    private static final String SUMMARY_LAYOUT_STR = "summaryLayoutStr";
    /**
     * Message key formatted with two arguments: the original backlog's name and the time elapsed
     * since its end time.
     */
    private static final String BACKLOG_OVERDUE_TASK_MSG = "backlog.overdue.task.msg";
    private Map<String,String> userLangMap = new HashMap<>();

    /**
     * Works on a backlog object the caller has already loaded and changes it in place. Check items
     * are filled by the shared service instead of the local dispatch. The result carries
     * summaryLayout, not summaryLayoutStr, and no history message.
     */
    public TaskCardAbstractDTO getTardAbstract(long workItemId, AuthoredUser user, BacklogBO backlogBO) {
        //逾时处理待办
        if(backlogBO.getOverdueWorkitemId() != null && backlogBO.getOverdueWorkitemId() > 0){
            backlogBO.setName("{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}");
            backlogBO.setTmTaskId("__uibot__");
            backlogBO.setTmActivityId("uibot_overdue_task");
            backlogBO.setTmPattern("UIBOT");
            backlogBO.setTmCategory("UIBOT");
            //查詢原流單
            Backlog originalBacklog = commonBacklogAbstractService.getOriginalBacklog(backlogBO.getOverdueWorkitemId());

            // A fresh list replaces any existing check items, so the overdue card shows only the
            // one line built below.
            List<Map<String, Object>> checkItems = new ArrayList<>();
            backlogBO.setCheckItems(checkItems);
            Map<String, Object> map = new HashMap<>();
            // Argument 0 is the original name resolved for the current language, and argument 1 is
            // the interval from the original end time to now.
            map.put("item", messageUtils.getMessageWithFormat(BACKLOG_OVERDUE_TASK_MSG,
                    new Object[]{MessageUtils.getMessageByCurrentLanguage(originalBacklog.getName()), TimeUtils.dateInterval(originalBacklog.getEndTime(), LocalDateTime.now())}));
            checkItems.add(map);
            // The operation text is resolved to the current language right away, while the name
            // above stays as the multilingual JSON string.
            backlogBO.setOperation(MessageUtils.getMessageByCurrentLanguage("{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}"));
        }
        //数据不一致
        if(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(backlogBO.getType())){
            backlogBO.setName("{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}");
        }
        commonBacklogAbstractService.setCheckItems(user,backlogBO);
        TaskCardAbstractDTO taskCardAbstractDTO = new TaskCardAbstractDTO();
        taskCardAbstractDTO.setBacklogId(workItemId);
        taskCardAbstractDTO.setCheckItems(backlogBO.getCheckItems());
        taskCardAbstractDTO.setSummaryLayout(backlogBO.getSummaryLayout());
        taskCardAbstractDTO.setTodoItems(backlogBO.getTodoItems());
        taskCardAbstractDTO.setOperation(backlogBO.getOperation());
        taskCardAbstractDTO.setError(backlogBO.getError());
        return taskCardAbstractDTO;
    }

    public TaskCardAbstractDTO getBacklogCardById(long workItemId, AuthoredUser user, String flag) {
        return new TaskCardAbstractDTO();
    }

    private void setTodo(AuthoredUser authoredUser,BacklogBO backlogBO) {
        //手动任务不查询待办数量
        if(ManualTaskUtil.isManualTask(backlogBO.getTmTaskId(), backlogBO.getTmActivityId())){
            return;
        }
        // This call sits outside the try block, so an exception here reaches the caller instead of
        // the error map.
        Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser, backlogBO.getId(), null);

        try {
            BaseResultDTO<HashMap> actionResponse = aglieService.getTaskCardDataSize(backlogBO.getTmTaskId(),backlogBO.getTmActivityId(), activityData);
            HashMap data = actionResponse.getResponse();
            if(data==null || data.size() ==0 || !data.containsKey("title")){
                return;
            }
            List<Map<String, Object>> todo = new ArrayList<>();
            Map<String, Object> ci = new HashMap<>();
            // The display language comes from the user's metadata and falls back to zh_TW when
            // empty.
            String langName = userService.getUserLangMetadataAllTenant(authoredUser.getUserId(),authoredUser.getToken());
            if(org.springframework.util.StringUtils.isEmpty(langName)){
                langName = "zh_TW";
            }
            Map<String, Object> activityDataMap = (Map<String, Object>) activityData;

            // type为89时显示数据不一致异常数量
            if(activityDataMap.get("type")!=null && Integer.valueOf(activityDataMap.get("type").toString())==89) {
                ci.put("item", String.format(messageUtils.getMessageByLangName("data.uniformity.exception.size",langName), data.get("size")));
            }else{//普通的外部流程还是看板流程
                // The parts are joined without separators. For example, title "Orders" and size 5
                // give "Orders5" followed by the localized term text.
                String item = MessageFormat.format("{0}{1}{2}", data.get("title"), data.get("size"), messageUtils.getMessageByLangName("data.summary.term",langName));
                // The abnormal count is appended after a full-width comma only when it is above
                // zero.
                if(data.containsKey("abnormalSize") && Integer.valueOf(data.get("abnormalSize").toString())>0){
                    item +="，"+String.format(messageUtils.getMessageByLangName("data.uniformity.abnormal.size",langName), data.get("abnormalSize"));
                }
                ci.put("item", item);
            }
            todo.add(ci);
            backlogBO.setTodoItems(todo);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            backlogBO.setError(error);
        }
    }
    /**
     * Writes the newly computed layout into the task_summary_layout column of the backlog row with
     * this id. The null entity means only the column set in the wrapper is updated.
     */
    private void updateSummaryLayoutCache(Long backlogId, String summaryLayout) {
        UpdateWrapper<Backlog> updateWrapper = new UpdateWrapper();
        updateWrapper.eq("id", backlogId).set("task_summary_layout", summaryLayout);
        backlogMapper.update(null, updateWrapper);
    }
    /**
     * Main card entry point. Unlike getTardAbstract, it loads the backlog itself and returns
     * summaryLayoutStr and historyMessage.
     */
    public TaskCardAbstractDTO getBacklogCardByIdAbstract(long workItemId, AuthoredUser user, String flag, boolean needHistoryInfo) {
        //查询待办卡片数据
        BacklogBO backlogBO = backlogMapper.selectBacklogForCard(workItemId);
        if(null == backlogBO){
            //backlog表没有查到，直接返回空待办
            return TaskCardAbstractDTO.builder().backlogId(workItemId).todoItems(Collections.emptyList()).build();
        }
        //逾时处理待办
        if (backlogBO.getOverdueWorkitemId() != null && backlogBO.getOverdueWorkitemId() > 0) {
            backlogBO.setName("{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}");
            backlogBO.setTmTaskId("__uibot__");
            backlogBO.setTmActivityId("uibot_overdue_task");
            backlogBO.setTmPattern("UIBOT");
            backlogBO.setTmCategory("UIBOT");
            //查詢原流單
            Backlog originalBacklog = commonBacklogAbstractService.getOriginalBacklog(backlogBO.getOverdueWorkitemId());

            List<Map<String, Object>> checkItems = new ArrayList<>();
            backlogBO.setCheckItems(checkItems);
            Map<String, Object> map = new HashMap<>();
            map.put("item", messageUtils.getMessageWithFormat(BACKLOG_OVERDUE_TASK_MSG,
                    new Object[]{MessageUtils.getMessageByCurrentLanguage(originalBacklog.getName()), TimeUtils.dateInterval(originalBacklog.getEndTime(), LocalDateTime.now())}));
            checkItems.add(map);
            backlogBO.setOperation(MessageUtils.getMessageByCurrentLanguage("{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}"));
        }
        //数据不一致
        if (GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(backlogBO.getType())) {
            backlogBO.setName("{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}");
        }
        setCheckItemsAbstract(user, backlogBO, flag, needHistoryInfo);
        TaskCardAbstractDTO taskCardAbstractDTO = new TaskCardAbstractDTO();
        taskCardAbstractDTO.setBacklogId(workItemId);
        taskCardAbstractDTO.setCheckItems(backlogBO.getCheckItems());
        taskCardAbstractDTO.setSummaryLayoutStr(backlogBO.getSummaryLayoutStr());
        taskCardAbstractDTO.setHistoryMessage(backlogBO.getHistoryMessage());
        taskCardAbstractDTO.setTodoItems(backlogBO.getTodoItems());
        taskCardAbstractDTO.setOperation(backlogBO.getOperation());
        taskCardAbstractDTO.setError(backlogBO.getError());
        return taskCardAbstractDTO;
    }

    private void setCheckItemsAbstract(AuthoredUser authoredUser, BacklogBO backlogBO, String flag, boolean needHistoryInfo) {
        //uibot待办不设置检查项
        if ((Objects.equals("UIBOT", backlogBO.getTmPattern()) && Objects.equals("UIBOT", backlogBO.getTmCategory()))) {
            return;
        }
        // Looks up the activity's task-card page definition. Every branch below reads from it.
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(backlogBO.getTmTaskId(), backlogBO.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
        backlogBO.setSubName(themeActivity.getStartApproveActivityName());
        //提供建议
        if (Objects.equals("MECHANISM", backlogBO.getTmPattern())
                        && Objects.equals("SUGGESTION", backlogBO.getTmCategory())) {
            commonBacklogAbstractService.setReasonToCheckItems(backlogBO, themeActivity);
            return;
        }
        //机制审批
        if (Objects.equals("MECHANISM", backlogBO.getTmPattern())
                        && Objects.equals("APPROVAL", backlogBO.getTmCategory())) {
            commonBacklogAbstractService.setMechanismAppovalCheckItems(backlogBO, themeActivity);
            return;
        }
        //调派
        if (Objects.equals("ADJUSTMENT", backlogBO.getTmPattern())
                        && Objects.equals("ADJUSTMENT", backlogBO.getTmCategory())) {
            commonBacklogAbstractService.setReasonToCheckItems( backlogBO, themeActivity);
            return;
        }
        //职位变动待办
        if (Objects.equals("MECHANISM", backlogBO.getTmPattern())
                        && Objects.equals("POSITIONSUGGESTION", backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems( backlogBO, themeActivity);
            return;
        }
        //职位变动待办审批
        if (Objects.equals("MECHANISM", backlogBO.getTmPattern())
                        && Objects.equals("POSITIONAPPROVAL", backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems( backlogBO, themeActivity);
            return;
        }

        boolean needCountData = true;//是否需要从资料概括查待办
        if (themeActivity.hasCheckItems()) {
            backlogBO.setCheckItems(ActivityUtils.getCheckItemsResult(themeActivity.getCheckItems(), 0));
            needCountData = false;
        }
        if (themeActivity.hasOperations()) {
            // Only the first operation's description is used.
            Optional<TmOperationDTO> tmActivityOption = themeActivity.getPages().getOperations().stream().findFirst();
            tmActivityOption.ifPresent(x -> backlogBO.setOperation(x.getDescription()));

            needCountData = false;
        }
        if (themeActivity.existSummaryFields()) {
            setSummaryLayoutAbstract(authoredUser, backlogBO, themeActivity, flag, needHistoryInfo);
            needCountData = false;
        }

        //没有检查项、操作及资料概括时才查询待办数量
        if (needCountData) {
            setTodo(authoredUser, backlogBO);
        }
        // Cleared only on this generic path. The pattern-specific returns above leave it as
        // loaded.
        backlogBO.setBpmActivityId(null);
    }

    /**
     * Produces summaryLayoutStr and possibly historyMessage, either from the backlog's cached text
     * or from the agile service.
     */
    private void setSummaryLayoutAbstract(AuthoredUser authoredUser, BacklogBO backlogBO, TmActivityResponseDTO themeActivity, String flag, boolean needHistoryInfo) {
        Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser, backlogBO.getId(), null);
        try {
            Map<String, Object> activityDataMap = (Map<String, Object>) activityData;
            // Adds the history flag to the edit-action map that is sent as the request data. This
            // changes the map returned by getEditActions.
            activityDataMap.put("needHistoryInfo",needHistoryInfo);
            // The layout request is sent before the cache test below, so a cache hit still makes
            // this call and then ignores its response.
            BaseResultDTO<Map> actionResponse = aglieService.getTaskCardLayoutAbstract(backlogBO.getTmTaskId(),backlogBO.getTmActivityId(), backlogBO.getId(), activityDataMap, flag,null,null);
            Map responseMap = actionResponse.getResponse();
            // A cache hit needs card caching enabled and non-empty cached text. On a hit,
            // historyMessage is not set.
            if(themeActivity.isCardCache() && !StringUtils.isEmpty(backlogBO.getSummaryLayoutCacheText())){
                backlogBO.setSummaryLayoutStr(backlogBO.getSummaryLayoutCacheText());
            }else{
                // A missing or null layout key gives an empty string. That empty string is also
                // what gets cached, and since empty cached text fails the test above, the next
                // call fetches again.
                String summaryLayoutStr = "";
                if(responseMap.containsKey(SUMMARY_LAYOUT_STR) && responseMap.get(SUMMARY_LAYOUT_STR) != null){
                    summaryLayoutStr = responseMap.get(SUMMARY_LAYOUT_STR).toString();
                }
                backlogBO.setSummaryLayoutStr(summaryLayoutStr);
                //历史信息
                if(responseMap.containsKey("historyMessage") && responseMap.get("historyMessage") != null){
                    String historyMessage = responseMap.get("historyMessage").toString();
                    backlogBO.setHistoryMessage(historyMessage);
                }
                //更新缓存
                if(themeActivity.isCardCache()){
                    updateSummaryLayoutCache(backlogBO.getId(),summaryLayoutStr);
                }
            }
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            Map<String, Object> error = new HashMap<>();
            error.put("error",e.getMessage());
            backlogBO.setError(error);
        }
    }

    /**
     * Adds one to the read count of the backlog row with this id. If there is none, it uses the
     * BPM activity work item with the same id instead. It returns the number of backlog rows
     * updated, or always 0 on the work-item path, including when neither row exists.
     */
    public int readCount(long workitemId, AuthoredUser user) {
        Backlog backlog = backlogMapper.selectById(workitemId);
        if(backlog == null){
            //非待办
            BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
            if(workitem != null){
                workitem.setReadCount(workitem.getReadCount() + 1);
                bpmActivityWorkitemMapper.updateById(workitem);
            }
            return 0;
        }
        backlog.setReadCount(backlog.getReadCount() + 1);
        return backlogMapper.updateById(backlog);
    }
}
