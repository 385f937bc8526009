/*
 * Holds one BPM activity step: its identifiers, timing, tenant and token context, workitems, copy
 * recipients and a free-form JSON data payload. Lombok generates the accessors, equals, hashCode,
 * toString, a builder and both constructors. getPlanEndTime has no field of its own and reads its
 * value out of that payload each time it is called.
 */
package com.drarenor.athena.atmc.common.domain.bpm;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityStepDTO {

    /**
     * 步骤id
     */
    private String activityId;

    /**
     * 步骤名称
     */
    private String activityName;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 关闭时间
     */
    private LocalDateTime closedTime;

    private String tenantId;

    private String tenantSid;

    private String token;

    private String processSerialNumber;

    /**
     * 本区分注册、审批
     */
    private String bpmnType;

    private String bpmActivityId;

    private String bpmActivityName;

    private JSONObject bpmSignReason;

    private Integer state;

    private List<BpmStepWorkitemDTO> workitemList;

    /**
     * Free-form JSON payload; its "_planEndTime" key is the only entry this class reads itself.
     */
    private JSONObject data;

    private String bpmActivityOID;

    /**
     * 抄送
     */
    private Map<String, List<String>> informer;

    /**
     * 主要记录步骤 驳回  加签  改派和 跳转 这些状态
     */
    private Integer subState;

    private String taskUid;

    private String sourceTaskUid;

    /**
     * 表单数据状态的描述 例如退货单数据发生变化
     */
    private String inputDataStateDescribe;

    /**
     * 配置步骤执行类型（原始值）
     * allpass 会签  anypass 或签  ''  清空 协作步骤场景用不到
     */
    private String bpmnApproveType;

    /**
     * 非BPM任务的分类 notificationTask CC任务 currentNode 当前节点任务  bpmTask Bpm任务
     * 审批 当前节点&协作步骤的取值 当前节点 currentNode 协作步骤 bpmTask
     * 抄送 当前节点 CC任务
     */
    private String taskType;

    /**
     * Returns null when data is null, lacks "_planEndTime", or holds an empty string there, so
     * callers must handle null.
     */
    public LocalDateTime getPlanEndTime() {
        if(data != null && data.containsKey("_planEndTime") && !StringUtils.isEmpty(data.getString("_planEndTime") )){
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // The text must match yyyy-MM-dd HH:mm:ss exactly, with a two-digit month and a
            // 24-hour hour. Any other shape makes parse throw DateTimeParseException rather than
            // return null.
            return LocalDateTime.parse(data.getString("_planEndTime"), dateTimeFormatter);
        }
        return null;
    }
}
