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
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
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
public class BpmBacklogAbstractService extends BacklogAbstractParentService {
    private static final Logger log = LoggerFactory.getLogger(BpmBacklogAbstractService.class);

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
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private CommonBacklogAbstractService commonBacklogAbstractService;

    private static final String SUMMARY_LAYOUT_STR = "summaryLayoutStr";

    private static final String BACKLOG_OVERDUE_TASK_MSG = "backlog.overdue.task.msg";

    private Map<String,String> userLangMap = new HashMap<>();



    @Override
    public TaskCardAbstractDTO getBacklogCardById(long workItemId, AuthoredUser user,String flag) {
        BacklogBO backlogBO = backlogMapper.selectBacklogForCard(workItemId);
        if (null == backlogBO) {
            return TaskCardAbstractDTO.builder().backlogId(workItemId).todoItems(Collections.emptyList()).build();
        }
        return getTardAbstract(workItemId, user, backlogBO);

    }


    private void setTodo(AuthoredUser authoredUser,BacklogBO backlogBO) {
        if (ManualTaskUtil.isManualTask(backlogBO.getTmTaskId(), backlogBO.getTmActivityId())) {
            return;
        }
        // This call sits outside the try block, so its exceptions reach the caller instead of
        // being recorded on the backlog.
        Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser,backlogBO.getId(),null);

        try {
            BaseResultDTO<HashMap> actionResponse = aglieService.getTaskCardDataSize(backlogBO.getTmTaskId(),
                    backlogBO.getTmActivityId(), activityData);
            HashMap data = actionResponse.getResponse();
            if (data == null || data.size() == 0 || !data.containsKey("title")) {
                return;
            }
            List<Map<String, Object>> todo = new ArrayList<>();
            Map<String, Object> ci = new HashMap<>();
            String langName = userService.getUserLangMetadataAllTenant(authoredUser.getUserId(),authoredUser.getToken());
            // An empty language from the user service falls back to zh_TW for every message lookup
            // below.
            if(StringUtils.isEmpty(langName)){
                langName = "zh_TW";
            }

            // 数据异常排除待办特殊处理
            Map<String, Object> activityDataMap = (Map<String, Object>) activityData;
            // Type 89 marks a data-uniformity exclusion task, whose line is a localized template
            // with only the size filled in. A failing cast or a non-numeric type raises an
            // exception that the catch below records.
            if (activityDataMap.get("type") != null
                    && Integer.valueOf(activityDataMap.get("type").toString()) == 89) {
                ci.put("item", String.format(messageUtils.getMessageByLangName("data.uniformity.exception.size",
                        langName), data.get("size")));
            } else {
                // MessageFormat formats numbers with locale grouping, so title "Orders" and size
                // 1234 give "Orders1,234" followed by the localized term suffix.
                String item = MessageFormat.format("{0}{1}{2}", data.get("title"),
                        data.get("size"), messageUtils.getMessageByLangName("data.summary.term", langName));

                // 数据不一致的待办特殊处理
                if (data.containsKey("abnormalSize") && Integer.valueOf(data.get("abnormalSize").toString()) > 0) {
                    // A positive abnormalSize appends a full-width comma and the localized
                    // abnormal-count message; a non-integer value throws and is recorded as an
                    // error.
                    item += "，" + String.format(messageUtils.getMessageByLangName(
                            "data.uniformity.abnormal.size", langName), data.get("abnormalSize"));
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
     * Writes the given layout into task_summary_layout for one backlog id; with a null entity,
     * only the column set on the wrapper is updated.
     */
    private void modifySummaryLayoutCache(Long backlogId, String summaryLayout) {
        UpdateWrapper<Backlog> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id", backlogId)
                .set("task_summary_layout", summaryLayout);
        backlogMapper.update(null, updateWrapper);
    }

    /**
     * Missing rows give the same empty card as getBacklogCardById; otherwise the record is
     * adjusted in memory and enriched before its card fields are copied out.
     */
    @Override
    public TaskCardAbstractDTO getBacklogCardByIdAbstract(long workItemId, AuthoredUser user,String flag,boolean needHistoryInfo) {
        BacklogBO backlogBO = backlogMapper.selectBacklogForCard(workItemId);
        if (null == backlogBO) {
            return TaskCardAbstractDTO.builder().backlogId(workItemId).todoItems(Collections.emptyList()).build();
        }

        // 对于出现逾时处理的backlog，添加逾时卡片信息
        if (backlogBO.getOverdueWorkitemId() != null && backlogBO.getOverdueWorkitemId()>0) {
            // Overdue items are shown as a fixed UIBOT card; setting both pattern and category to
            // UIBOT makes setCheckItemsAbstract return at once, so the check item and operation
            // built here are kept.
            backlogBO.setName("{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}");
            backlogBO.setTmTaskId("__uibot__");
            backlogBO.setTmActivityId("uibot_overdue_task");
            backlogBO.setTmPattern("UIBOT");
            backlogBO.setTmCategory("UIBOT");

            // The original backlog is loaded through the overdue workitem id so that its name and
            // end time can go into the message.
            Backlog originalBacklog = commonBacklogAbstractService.getOriginalBacklog(backlogBO.getOverdueWorkitemId());
            List<Map<String, Object>> checkItems = new ArrayList<>();
            backlogBO.setCheckItems(checkItems);
            Map<String, Object> map = new HashMap<>();
            // The message gets two arguments: the original task name in the current language and
            // the time elapsed from its end time to now.
            map.put("item", messageUtils.getMessageWithFormat(BACKLOG_OVERDUE_TASK_MSG, new Object[]{MessageUtils.getMessageByCurrentLanguage(originalBacklog.getName()), TimeUtils.dateInterval(originalBacklog.getEndTime(), LocalDateTime.now())}));
            checkItems.add(map);
            backlogBO.setOperation(MessageUtils.getMessageByCurrentLanguage("{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}"));
        }

        // 数据不一致的特殊处理
        if (GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(backlogBO.getType())) {
            // Data-uniformity backlogs only get a fixed name here; their card content still goes
            // through setCheckItemsAbstract.
            backlogBO.setName("{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}");
        }
        setCheckItemsAbstract(user,backlogBO,flag,needHistoryInfo);
        // Only card-content fields are copied; the name and theme-map identifiers set above stay
        // on the record.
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

    /**
     * Picks how the card is filled from the task pattern and category, checked in order. UIBOT
     * cards return before any theme-map call, and the MECHANISM and ADJUSTMENT variants delegate
     * to the common service and return, skipping the reset of bpmActivityId at the end.
     */
    private void setCheckItemsAbstract(AuthoredUser authoredUser,BacklogBO backlogBO,String flag,boolean needHistoryInfo) {
        // 呼叫 theme-map 取得 activity 的欄位資訊
        if(Objects.equals("UIBOT", backlogBO.getTmPattern())
                && Objects.equals("UIBOT",backlogBO.getTmCategory())){
            return;
        }
        // Fetches the activity's task-card page metadata, which drives every branch below.
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(backlogBO.getTmTaskId(),
                backlogBO.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
        backlogBO.setSubName(themeActivity.getStartApproveActivityName());

        //新版建議卡片
        if(Objects.equals("MECHANISM", backlogBO.getTmPattern())
                && Objects.equals("SUGGESTION",backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems(backlogBO,themeActivity);
            return;
        }

        //新版審批卡片
        if(Objects.equals("MECHANISM", backlogBO.getTmPattern())
                && Objects.equals("APPROVAL",backlogBO.getTmCategory())){
            commonBacklogAbstractService.setMechanismAppovalCheckItems(backlogBO,themeActivity);
            return;
        }

        //新版調整卡片
        if(Objects.equals("ADJUSTMENT", backlogBO.getTmPattern())
                && Objects.equals("ADJUSTMENT",backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems(backlogBO,themeActivity);
            return;
        }

        //新版陞遷建議卡片
        if(Objects.equals("MECHANISM", backlogBO.getTmPattern())
                && Objects.equals("POSITIONSUGGESTION",backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems(backlogBO,themeActivity);
            return;
        }
        //新版陞遷審批卡片
        if(Objects.equals("MECHANISM", backlogBO.getTmPattern())
                && Objects.equals("POSITIONAPPROVAL",backlogBO.getTmCategory())){
            commonBacklogAbstractService.setReasonToCheckItems(backlogBO,themeActivity);
            return;
        }

        boolean needCountData = true; // 当 checkItems、operation 和摘要欄位都不存在时，调用计数接口获取待办
        // 欄位中有 checkItems，填入 backlog.checkItems
        if (themeActivity.hasCheckItems()) {
            // Check items are built from the theme-map definition starting at index 0.
            backlogBO.setCheckItems(ActivityUtils.getCheckItemsResult(themeActivity.getCheckItems(),0));
            needCountData =false;
        }

        if (themeActivity.hasOperations()) {
            // Only the description of the first operation is used as the card's operation text.
            Optional<TmOperationDTO> tmActivityOption = themeActivity.getPages().getOperations().stream().findFirst();
            tmActivityOption.ifPresent(x -> {
                backlogBO.setOperation(x.getDescription());
            });
            needCountData =false;
        }
        if (themeActivity.existSummaryFields()) {
            setSummaryLayoutAbstract(authoredUser,backlogBO, themeActivity,flag,needHistoryInfo);
            needCountData =false;
        }

        if (needCountData) {
            setTodo(authoredUser,backlogBO);
        }

        // Cleared only on this default path; the earlier returns leave bpmActivityId as loaded.
        backlogBO.setBpmActivityId(null);
    }


    /**
     * Requests the rendered summary layout from the remote service and stores it, the history
     * message and, when caching is enabled, a cached copy. Errors are recorded on the backlog
     * instead of being thrown.
     */
    private void setSummaryLayoutAbstract(AuthoredUser authoredUser,BacklogBO backlogBO, TmActivityResponseDTO themeActivity,String flag,boolean needHistoryInfo) {
        // Called outside the try block, so its failures reach the caller.
        Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser,backlogBO.getId(),null);

        try {
            Map<String,Object> activityDataMap = (Map<String, Object>) activityData;
            // Adds needHistoryInfo to the map returned by getEditActions, so the remote call knows
            // whether to include history.
            activityDataMap.put("needHistoryInfo",needHistoryInfo);
            BaseResultDTO<Map> actionResponse = aglieService.getTaskCardLayoutAbstract(backlogBO.getTmTaskId(),
                    backlogBO.getTmActivityId(),backlogBO.getId(), activityDataMap,flag,null,null);
            Map responseMap = actionResponse.getResponse();

            // 欄位中有 summaryLayoutStr 、判斷是否需要即時填入
            if (themeActivity.isCardCache() && !StringUtils.isEmpty(backlogBO.getSummaryLayoutCacheText())) {
                    // With caching on and a non-empty cached text, the stored layout wins; the
                    // remote response fetched above is ignored, so historyMessage stays unset.
                    backlogBO.setSummaryLayoutStr(backlogBO.getSummaryLayoutCacheText());
            } else {
                String summaryLayoutStr = "";
                // A missing or null summaryLayoutStr becomes an empty string, which is also what
                // gets cached when caching is on.
                if (responseMap.containsKey(SUMMARY_LAYOUT_STR) && responseMap.get(SUMMARY_LAYOUT_STR) != null) {
                    summaryLayoutStr = responseMap.get(SUMMARY_LAYOUT_STR).toString();
                }
                backlogBO.setSummaryLayoutStr(summaryLayoutStr);
                // historyMessage is set only when the response holds a non-null value.
                if(responseMap.containsKey("historyMessage") && responseMap.get("historyMessage")!=null){
                    String historyMessage = responseMap.get("historyMessage").toString();
                    backlogBO.setHistoryMessage(historyMessage);
                }
                // 判斷是否需要cache
                if (themeActivity.isCardCache()) {
                    // cache to db backlog.summaryLayoutCacheText
                    modifySummaryLayoutCache(backlogBO.getId(), summaryLayoutStr);
                }
            }
        } catch (Exception e) {
            // The message is stored under the "error" key; fields set before the failure remain on
            // the backlog.
            log.warn(e.getMessage(),e);
            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            backlogBO.setError(error);
        }

    }



    /**
     * Returns the row count from updating the backlog; when no backlog exists, the BPM workitem
     * counter is raised instead and 0 is returned whether or not that row exists.
     */
    @Override
    public int readCount(long workitemId, AuthoredUser user) {
        Backlog backlog = backlogMapper.selectById(workitemId);
        if(backlog == null){
            BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
            if(workitem != null){
                // Reads the current count, adds one and writes the whole entity back by id.
                workitem.setReadCount(workitem.getReadCount()+1);
                bpmActivityWorkitemMapper.updateById(workitem);
            }
            return 0;
        }
        backlog.setReadCount(backlog.getReadCount()+1);
        return backlogMapper.updateById(backlog);
    }


}
