/*
 * Card types for IM messages. Each card has a unique code, a simplified-Chinese and a
 * traditional-Chinese name, and a linked task type. Collect cards use task type 3, notification
 * uses 1 and consult cards use 2; meeting, form, conference and meal-voucher cards take theirs
 * from TaskTypeEnum. All lookups go through getCardTypeEnum, and the is*Card predicates test the
 * resolved card's task type or compare a single code.
 */
package com.drarenor.athena.ania.common.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum  CardTypeEnum {


    //MESSAGE>COLLECT(收集）
    COLLECT("collect","收集","收集",3),
    /**
     * All collect variants share task type 3, so task type alone cannot tell them apart; the code
     * string is the distinguishing key.
     */
    COLLECTFILE("collectFile","收集文件","收集文件",3),
    COLLECT_CONFIRM("collectConfirm","收集","收集",3),
    COLLECT_FILE_AND_DESC("collectFileAndDesc","收集文件","收集文件",3),
    COLLECT_DATETIME_RANGE_PRIOR("datetimeRangePrior","时间区间过长确认","時間區間過長確認",3),


    //MESSAGE>COLLECT(收集）—> 收集选项
    COLLECT_OPTION("collectOption","收集选项","收集選項",3),

    //MESSAGE>COLLECT(收集）->收集是否需人员
    COLLECTNEEDUSER("collectNeedUser","收集是否需人员","收集是否需人員",3),
    //MESSAGE>COLLECT(收集）->收集人员（无人）
    COLLECTNOUSER("collectNoUser","收集人员（无人）","收集人員（無人）",3),
    //MESSAGE>COLLECT(收集）->收集人员（有人）
    COLLECTHASUSER("collectHasUser","收集人员（有人）","收集人員（有人）",3),
    //MESSAGE>COLLECT(收集）->收集人员（选择）
    COLLECTCHOOSEUSER("collectChooseUser","收集人员（选择）","收集人員（選擇）",3),

    /**
     * 收集群组人员（有人）
     */
    COLLECTHASGROUPUSER("collectHasGroupUser","收集群组人员（有人）","收集群組人員（有人）",3),
    /**
     * 收集群组人员（选择）
     */
    COLLECTCHOOSEGROUPUSER("collectChooseGroupUser","收集群组人员（选择）","收集群組人員（選擇）",3),
    /**
     *  收集多协作人员（有人）
     */
    COLLECTCONCERTUSER("collectConcertUser","收集多协作人员（有人）","收集多協作人員（有人）",3),

    /**
     * 收集确定群组
     */
    COLLECTCHOOSEMANYGROUP("collectChooseManyGroup","收集确定群组（多个模糊匹配）","收集確定群組（多個模糊匹配）",3),

    /**
     *  收集人员群组
     */
    COLLECTUSERGROUP("collectUserGroup","收集人员群组","收集人員群組",3),


    // 通知的IM的Type
    NOTIFICATION("notification","通知","通知",1),

    // 协商的IM的type
    CONSULT("consult","协商","協商",2),
    /**
     * Consult follow-up stages keep task type 2, the same as CONSULT.
     */
    FAILAGAINCONSULT("failAgainConsult","协商失败再次协商","協商失敗再次協商",2),
    SOMECONSULT("someConsult","部分协商","部分協商",2),
    FAILCONSULT("failConsult","二次协商失败后处理","二次協商失敗後處理",2),
    RESTARTCONSULT("restartConsult","二次协商失败后更新要素再协商","二次協商失敗後更新要素再協商",2),
    SPECIFYCONSULT("specifyConsult","直接指定要素","直接指定要素",2),

    // 会议类卡片
    MINUTES_START_MEETING("minutesStartMeeting", "会议记录", "會議記錄", TaskTypeEnum.MEETING.getType()),
    /**
     * Meeting cards draw their task type from TaskTypeEnum.MEETING, and isMeetingCard selects
     * exactly these.
     */
    MINUTES_MEETING_MINUTES("minutesMeetingMinutes", "会议纪要", "會議紀要", TaskTypeEnum.MEETING.getType()),

    MEETING_MINUTES_CFM("meetingMinutesCfm", "确认会议纪要", "確認會議紀要", TaskTypeEnum.MEETING.getType()),

    MINUTES_BACK_LOG("minutesBackLog", "收集会议纪要待办", "收集會議紀要待辦", TaskTypeEnum.MEETING.getType()),

    // 待办类会议卡片
    MEETING_PENDING_MINUTES_CFM("meetingPendingMinutesCfm", "确认会议待办", "確認會議待辦", TaskTypeEnum.MEETINGPENDING.getType()),
    /**
     * Resolves to the MEETINGPENDING task type, which isMeetingPendingCard tests. The name text is
     * the same as MINUTES_BACK_LOG, but the code differs.
     */
    MEETING_PENDING_MINUTES_BACK_LOG("meetingPendingMinutesBackLog", "收集会议纪要待办", "收集會議紀要待辦", TaskTypeEnum.MEETINGPENDING.getType()),
    COLLECT_TASK("collectTask", "收集", "收集", TaskTypeEnum.COLLECT_TASK.getType()),
    /**
     * Unlike most entries, this code is upper snake case. Lookups are case-sensitive, so callers
     * must send it exactly as written.
     */
    COLLECT_VISITING_METHODS("COLLECT_VISITING_METHODS", "收集拜访方式", "收集拜訪方式", TaskTypeEnum.COLLECT_VISIT_METHODS.getType()),
    // 表单类
    COLLECT_MEETING_FROM("COLLECT_MEETING_FROM","会议表单","會議表單",TaskTypeEnum.GP_INPUT.getType()),
    /**
     * The three form cards share the GP_INPUT task type, which is what isFormCard tests.
     */
    COLLECT_QIAGONG_FROM("COLLECT_QIAGONG_FROM","洽公表单","洽公表單",TaskTypeEnum.GP_INPUT.getType()),
    COLLECT_REIMBURSE_FROM("COLLECT_REIMBURSE_FROM","报销表单","報銷表單",TaskTypeEnum.GP_INPUT.getType()),

    /**
     * 会务名单收集
     */
    CONFERENCE_LIST("conferenceList", "会务名单收集", "會務名單收集", TaskTypeEnum.COLLECT_CONFERENCELIST_TASK.getType()),
    /**
     * 会务信息确认
     */
    CONFERENCE_INFO_CONFIRM("conference_info_confirm", "会务信息确认", "會務信息確認", TaskTypeEnum.CONFERENCE_INFO_CONFIRM_TASK.getType()),
    /**
     *会务签到
     */
    CONFERENCE_SIGNIN("conference_signIn", "会务签到", "會務簽到", TaskTypeEnum.CONFERENCE_SIGNIN_TASK.getType()),
    /**
     * 附带餐券派发
     */
    MEAL_VOUCHER_SUBSIDIARY("meal_voucher_subsidiary", "附带餐券派发", "附帶餐券派發", TaskTypeEnum.MEAL_VOUCHER_ISSUANCE.getType()),
     /**
     * 餐券
     */
    MEAL_VOUCHER("meal_voucher", "餐券", "餐券", TaskTypeEnum.MEAL_VOUCHER_ISSUANCE.getType());


    private final String code;
    private final String name;
    /**
     * Holds the traditional-Chinese display name; name holds the simplified form.
     */
    private final String traditionalname;
    //关联的待办类型
    private final Integer taskType;

    /**
     * 获取卡片
     */
    public static CardTypeEnum getCardTypeEnum(String code) {
        // Returns null for a blank code. Otherwise it does a linear, case-sensitive scan,
        // returning the first exact match or null.
        if (StringUtils.isBlank(code)) {
            return null;
        } else {
            // Codes are unique across the constants, so the first match is the only match.
            for (CardTypeEnum elementEnum : values()) {
                if (elementEnum.code.equals(code)) {
                    return elementEnum;
                }
            }
            return null;
        }
    }

    /**
     * 判断是否是会议卡片
     */
    public static boolean isMeetingCard(String code) {
        // Returns false when the code is blank or unknown, because the nonNull check
        // short-circuits before the task-type comparison.
        CardTypeEnum cardTypeEnum = getCardTypeEnum(code);
        return Objects.nonNull(cardTypeEnum) && cardTypeEnum.getTaskType() == TaskTypeEnum.MEETING.getType();
    }

    /**
     * Same pattern as isMeetingCard, but tested against the MEETINGPENDING task type.
     */
    public static boolean isMeetingPendingCard(String code){
        CardTypeEnum cardTypeEnum = getCardTypeEnum(code);
        return Objects.nonNull(cardTypeEnum) && cardTypeEnum.getTaskType() == TaskTypeEnum.MEETINGPENDING.getType();
    }

    public static boolean isFormCard(String code){
        CardTypeEnum cardTypeEnum = getCardTypeEnum(code);
        return Objects.nonNull(cardTypeEnum) && cardTypeEnum.getTaskType() == TaskTypeEnum.GP_INPUT.getType();
    }

    public static boolean isCollectConcertUserCard(String code){
        // Calls equals on the constant's code, so a null argument returns false instead of
        // throwing. The check is by exact code, not by task type.
        return COLLECTCONCERTUSER.getCode().equals(code);
    }

    public static boolean isConferenceSignInCard(String code){
        // Checks the exact code, because CONFERENCE_SIGNIN has a task type of its own, not a
        // shared one.
        return CONFERENCE_SIGNIN.getCode().equals(code);
    }

    /**
     * Returns null for a blank or unknown code. For example, "consult" yields 2 and
     * "collectOption" yields 3.
     */
    public static Integer getCardTaskType(String code){
        CardTypeEnum cardTypeEnum = getCardTypeEnum(code);
        return Objects.nonNull(cardTypeEnum) ? cardTypeEnum.getTaskType() : null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTraditionalname() {
        return traditionalname;
    }

    public Integer getTaskType() {
        return taskType;
    }

    /**
     * The constructor stores all four fields as final, so each constant's code, names and task
     * type are fixed once the class loads.
     */
    private CardTypeEnum(final String code, final String name, final String traditionalname, final Integer taskType) {
        this.code = code;
        this.name = name;
        this.traditionalname = traditionalname;
        this.taskType = taskType;
    }
}
