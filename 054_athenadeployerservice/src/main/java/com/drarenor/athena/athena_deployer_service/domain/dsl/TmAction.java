/*
 * Describes one action in the DSL on top of TmActionBase: dispatch and backfill settings, nested
 * attached and combined actions, a completion check and submit options. Lombok @Data generates the
 * accessors except for trackCode, whose hand-written getter returns SUBMIT when the code is blank.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TmAction extends TmActionBase {
    /**
     * 可回填的参数
     */
    private List<Object> backFills;
    /**
     * @deprecated 使用dispatch替代
     * {@link #dispatch}
     */
    @Deprecated
    private Boolean dispatchBPM;
    /**
     * 是否触发BPM
     */
    private boolean dispatch;

    private boolean terminateProcess;


    /**
     * These children are TmAction objects too, as are combineActions, so action definitions can
     * nest to any depth.
     */
    private List<TmAction> attachActions;

    /**
     * "addShowFileds":
     * [{
     * "key":"wmStrInPlan_listInStorehouses_mstrc_opposingSiteId",
     * "text":"门店"
     * },
     * {
     * "key":"wmStrInPlan_listInStorehouses_mstrc_receiveDepartmentId",
     * "text":"入庫部門"
     * }]
     */
    private List<Map<String, String>> addShowFileds;

    /**
     * 复合动作中检查完成的动作
     */
    private TmQueryAction checkCompleteAction;

    /**
     * 是否在检查完成后才执行动作
     */
    private Boolean executeAfterCheckCompleted;

    private String returnText;

    /**
     * 提交类型
     */
    private SubmitType submitType;


    private String actionScript;

    /**
     * Primitive booleans such as this one default to false when absent, unlike the nullable
     * Boolean fields.
     */
    private boolean defaultAction;

    private String targetDataState;

    private ConfirmDTO confirm;

    private List<TmAction> combineActions;
    /**
     * 是否忽略与上一个action的关系
     */
    private Boolean ignoreRule;
    private String trackCode;

    public void setTrackCode(String trackCode) {
        this.trackCode = trackCode;
    }

    /**
     * 未设置时返回 "SUBMIT"
     */
    public String getTrackCode() {
        // Blank covers null, empty and whitespace-only values; for example, "  " reads back as
        // SUBMIT while the stored field stays unchanged.
        return StrUtil.isNotBlank(trackCode)? trackCode: "SUBMIT";
    }

}
