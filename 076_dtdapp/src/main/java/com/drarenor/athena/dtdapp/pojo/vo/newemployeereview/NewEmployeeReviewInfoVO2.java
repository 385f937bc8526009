/*
 * Carries one reviewed new employee's probation review as a single flat record with no logic of
 * its own. It holds the employee's identity, department and reporting line (tutor and manager) and
 * onboarding checklist answers. Next comes one block of goal, summary, deviation and help fields
 * for each period (first week, second week, first to third month), each with its own review detail
 * id beside the top-level one. Influence ratings follow per period as Integer scores with key
 * events, explanations and suggestions, then the final acceptance score, retention decision and
 * card issuance. Yes/no answers are String values, and only the first-week block carries the four
 * weekly check answers.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import lombok.Data;

@Data
public class NewEmployeeReviewInfoVO2 {
    //新员工评价明细id(new_employees_review_detail)
    private Long new_employees_review_detail_id;
    //被评价人的员工编号
    private String owner_emp_no;
    //被评价人的员工姓名
    private String owner_emp_name;
    //被评价人的员工邮箱
    private String owner_emp_email;
    //被评价人的部门编号
    private String owner_dept_no;
    //被评价人的部门名称
    private String owner_dept_name;
    //被评价人的岗位
    private String job_title;
    //被评价人的层级
    private String job_level;
    //被评价人的在职状态
    private String employee_status;
    //被评价人的导师姓名
    private String tutor_name;
    //被评价人的导师工号
    private String tutor_no;
    //被评价人的导师邮箱
    private String tutor_email;
    //被评价人的经理姓名
    private String manager_name;
    //被评价人的经理工号
    private String manager_no;
    //被评价人的经理邮箱
    private String manager_email;
    //被评价人的员工属性
    private String employee_attribute;
    //被评价人的入职日期
    private String employment_date;
    //被评价人是否安排导师辅导
    private String is_arrange_tutoring;
    //被评价人是否领取培训资料
    private String is_get_training_materials;
    //被评价人是否申请系统账号
    private String is_apply_account;
    //被评价人是否加入工作组
    private String is_join_work_group;
    //被评价人是否下载办公工具
    private String is_download_tool;
    //被评价人是否由导师进行介绍
    private String is_introduction_by_mentor;
    //被评价人-第一周-试用期目标
    private String one_week_trial_period_goal;
    //被评价人-第一周-月度总结及计划
    private String one_week_monthly_summary_plan;
    //当前周期，明细偏差
    private String one_week_deviation_current_cycle;
    //当前周期，明细偏差原因
    private String one_week_deviation_reason_current_cycle;
    //下一周期，明细偏差
    private String one_week_deviation_next_cycle;
    //下一周期，明细偏差原因
    private String one_week_deviation_reason_next_cycle;
    //当周需要改善或需要帮助的地方
    private String one_week_help_needed;
    //被评价人-第一周-新员工评价明细id
    private Long one_week_new_employees_review_detail_id;
    //当周是否了解流程
    private String one_week_is_familiar_with_process;
    //当周是否完成周报
    private String one_week_is_weekly_report_completed;
    //当周是否与学院沟通
    private String one_week_is_communicated_with_academy;
    //是否每天同步工作进展
    private String one_week_is_daily_progress_synced;

    //以下字段为第二周
    //被评价人-第二周-试用期目标
    private String two_week_trial_period_goal;
    //被评价人-第二周-月度总结及计划
    private String two_week_monthly_summary_plan;
    //当前周期，明细偏差
    private String two_week_deviation_current_cycle;
    //当前周期，明细偏差原因
    private String two_week_deviation_reason_current_cycle;
    //下一周期，明细偏差
    private String two_week_deviation_next_cycle;
    //下一周期，明细偏差原因
    private String two_week_deviation_reason_next_cycle;
    //当周需要改善或需要帮助的地方
    private String two_week_help_needed;
    //被评价人-第二周-新员工评价明细id
    private Long two_week_new_employees_review_detail_id;

    //以下字段为第一个月
    //被评价人-第一个月-试用期目标
    private String one_month_trial_period_goal;
    //被评价人-第一个月-月度总结及计划
    private String one_month_monthly_summary_plan;
    //当前周期，明细偏差
    private String one_month_deviation_current_cycle;
    //当前周期，明细偏差原因
    private String one_month_deviation_reason_current_cycle;
    //下一周期，明细偏差
    private String one_month_deviation_next_cycle;
    //下一周期，明细偏差原因
    private String one_month_deviation_reason_next_cycle;
    //当月需要改善或需要帮助的地方
    private String one_month_help_needed;
    //被评价人-第一个月-新员工评价明细id
    private Long one_month_new_employees_review_detail_id;

    //以下字段为第二个月
    //被评价人-第二个月-试用期目标
    private String two_month_trial_period_goal;
    //被评价人-第二个月-月度总结及计划
    private String two_month_monthly_summary_plan;
    //当前周期，明细偏差
    private String two_month_deviation_current_cycle;
    //当前周期，明细偏差原因
    private String two_month_deviation_reason_current_cycle;
    //下一周期，明细偏差
    private String two_month_deviation_next_cycle;
    //下一周期，明细偏差原因
    private String two_month_deviation_reason_next_cycle;
    //当月需要改善或需要帮助的地方
    private String two_month_help_needed;
    //被评价人-第二个月-新员工评价明细id
    private Long two_month_new_employees_review_detail_id;

    //以下字段为第三个月
    //被评价人-第三个月-试用期目标
    private String three_month_trial_period_goal;
    //被评价人-第三个月-月度总结及计划
    private String three_month_monthly_summary_plan;
    //当前周期，明细偏差
    private String three_month_deviation_current_cycle;
    //当前周期，明细偏差原因
    private String three_month_deviation_reason_current_cycle;
    //下一周期，明细偏差
    private String three_month_deviation_next_cycle;
    //下一周期，明细偏差原因
    private String three_month_deviation_reason_next_cycle;
    //当月需要改善或需要帮助的地方
    private String three_month_help_needed;
    //被评价人-第三个月-新员工评价明细id
    private Long three_month_new_employees_review_detail_id;

    //以下字段为影响力第一周评分
    //被评价人-第一周-影响力评分
    private Integer rating_one_week;
    //被评价人-第一周-影响力-关键事项
    private String key_events_one_week;
    //被评价人-第一周-影响力-评分说明原因
    private String rating_one_week_explanation;
    //本周影响力关键事项合计总分
    private Integer key_rating_events_one_week;
    //综合影响力评分
    private Integer rating_one_week_all;
    //“目标计划”-评分改善及建议
    private String goal_plan_suggested_one_week;

    //以下字段为影响力第二周评分
    //被评价人-第二周-影响力评分
    private Integer rating_two_week;
    //被评价人-第二周-影响力-关键事项
    private String key_events_two_week;
    //被评价人-第二周-影响力-评分说明原因
    private String rating_two_week_explanation;
    //本周影响力关键事项合计总分
    private Integer key_rating_events_two_week;
    //综合影响力评分
    private Integer rating_two_week_all;
    //“目标计划”-评分改善及建议
    private String goal_plan_suggested_two_week;

    //以下字段为影响力第一个月评分
    //被评价人-第一个月-影响力评分
    private Integer rating_one_month;
    //被评价人-第一个月-影响力-评分说明原因
    private String rating_one_month_explanation;
    //本月影响力关键事项合计总分
    private Integer key_rating_events_one_month;
    //综合影响力评分
    private Integer rating_one_month_all;
    //被评价人-第一个月-影响力-关键事项
    private String key_events_one_month;
    //“目标计划”-评分改善及建议
    private String goal_plan_suggested_one_month;

    //以下字段为影响力第二个月评分
    //被评价人-第二个月-影响力评分
    private Integer rating_two_month;
    //被评价人-第二个月-影响力-评分说明原因
    private String rating_two_month_explanation;
    //本月影响力关键事项合计总分
    private Integer key_rating_events_two_month;
    //综合影响力评分
    private Integer rating_two_month_all;
    //被评价人-第二个月-影响力-关键事项
    private String key_events_two_month;
    //“目标计划”-评分改善及建议
    private String goal_plan_suggested_two_month;

    //以下字段为影响力第三个月评分
    //被评价人-第三个月-影响力评分
    private Integer rating_three_month;
    //被评价人-第三个月-影响力-评分说明原因
    private String rating_three_month_explanation;
    //本月影响力关键事项合计总分
    private Integer key_rating_events_three_month;
    //综合影响力评分
    private Integer rating_three_month_all;
    //被评价人-第三个月-影响力-关键事项
    private String key_events_three_month;
    //“目标计划”-评分改善及建议
    private String goal_plan_suggested_three_month;

    //被评价人-试用期评价-评分id
    private String evaluation_id;
    //被评价人-评分平均分
    private Integer acceptance_score;
    //被评价人-是否可留用
    private String is_retainable;
    //被评价人-不可留用原因
    private String reason_for_not_retaining;
    //被评价人-是否开卡发薪
    private String is_card_issued;
    /**
     * Audit fields recording who created the record and when. The times are plain String values,
     * so this class does no date parsing or formatting; the stored text is whatever the caller
     * sets.
     */
    private String create_by;
    private String create_time;
    /**
     * The update pair mirrors the creation pair: both are plain Strings that change only through
     * the generated setters, and this class gives them no default values.
     */
    private String update_by;
    private String update_time;
    //被评价人-新员工状态
    private String new_employee_status;
    //被评价人-用于判断是哪个试用期
    private String probationary_period_term;
    //用于判断是否现在能修改,默认是false
    private String is_edit = "false";
    //当前评分状态
    private String current_score_status;
}
