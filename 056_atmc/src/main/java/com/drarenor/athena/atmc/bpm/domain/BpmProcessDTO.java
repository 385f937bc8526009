/*
 * Holds one BPM process instance's fields, from requester and serial numbers to timing, state,
 * tenant and free-form JSON data, as a Lombok-generated data object with accessors, equality and a
 * builder.
 */
package com.drarenor.athena.atmc.bpm.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmProcessDTO {

    /**
     * 申请者
     */
    private String requesterId;
    /**
     * 流程ID
     */
    private String processId;
    /**
     * 流程实例编号
     */
    private String processSerialNumber;

    /**
     * 主流程实例编号
     */
    private String mainProcessSerialNumber;

    /**
     * 流程名称
     */
    private String processName;

    /**
     * 流程主题
     */
    private String subject;

    /**
     * 流程创建时间
     */
    private LocalDateTime createTime;

    /**
     * 流程状态
     */
    private Integer state;

    /**
     * 流程结束时间
     */
    private LocalDateTime closedTime;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * api口令
     */
    private String token;

    /**
     * 是否紧急项目
     */
    private Integer emergency;

    /**
     * 任务ID
     */
    private String tmTaskId;

    /**
     * 流程数据
     */
    private JSONObject data;

    /**
     * 子状态标识
     */
    private Integer subState;

    /**
     * BPM引擎
     */
    private String engine;

    /**
     * Being static, this constant belongs to the class, so the builder, constructors and generated
     * accessors all leave it out.
     */
    public static final int BPM_PROCESS_EMERGENCY = 25;

    /**
     * Although declared after the constant, this is still an instance field, so it is the last
     * all-args constructor parameter.
     */
    private String traceId;


}
