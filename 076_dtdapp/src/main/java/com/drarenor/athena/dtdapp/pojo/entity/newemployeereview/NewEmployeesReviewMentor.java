/*
 * Holds one row of the new_employees_review_mentor table as a mutable MyBatis-Plus entity. The
 * field comments describe one new hire, reviewed at five checkpoints: one week, two weeks, one
 * month, two months and three months. Each checkpoint has a score, an explanation, a key-event
 * score and text, a total score, an attachment and a coaching plan. After these come the
 * acceptance score, the retention decision, the tenant, audit and contact fields. Lombok's @Data
 * supplies getters, equals, hashCode and toString. The explicit setters each assign one field and
 * return this, so calls chain, as in new
 * NewEmployeesReviewMentor().setOwner_emp_no(no).setRating_one_week(4).
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.sql.Date;

/**
 * <p>
 * 新人到职评核主表（新人导师）
 * </p>
 */

@Data
@Accessors(chain = true)
@TableName("new_employees_review_mentor")
public class NewEmployeesReviewMentor {

    
    /**
     * The key is left to the database. IdType.AUTO makes MyBatis-Plus rely on the column's
     * auto-increment instead of generating an id itself, so leave this null when inserting. After
     * a successful insert MyBatis-Plus writes the generated key back into this field.
     */
    @TableId(type = IdType.AUTO)
    private Long new_employees_review_mentor_id;

    /**
     * 新人到职评核(新人员工)id
     */
    private Long new_employees_review_detail_id;

    /**
     * 员工号
     */
    private String owner_emp_no;

    /**
     * 员工名称
     */
    private String owner_emp_name;

    /**
     * 一周评分
     */
    private Integer rating_one_week;

    /**
     * 一周评分说明
     */
    private String rating_one_week_explanation;

    /**
     * 一周关键事件评分
     */
    private Integer key_rating_events_one_week;

    /**
     * 一周关键事件
     */
    private String key_events_one_week;

    /**
     * 一周总评分
     */
    private Integer rating_one_week_all;

    /**
     * 一周附件
     */
    private String attachment_one_week;

    /**
     * 一周建议计划目标辅导计划
     */
    private String goal_plan_suggested_one_week;

    /**
     * 二周评分
     */
    private Integer rating_two_week;

    /**
     * 二周评分说明
     */
    private String rating_two_week_explanation;

    /**
     * 二周关键事件评分
     */
    private Integer key_rating_events_two_week;

    /**
     * 二周关键事件
     */
    private String key_events_two_week;

    /**
     * 二周总评分
     */
    private Integer rating_two_week_all;

    /**
     * 二周附件
     */
    private String attachment_two_week;

    /**
     * 二周建议计划目标辅导计划
     */
    private String goal_plan_suggested_two_week;

    /**
     * 一个月评分
     */
    private Integer rating_one_month;

    /**
     * 一个月评分说明
     */
    private String rating_one_month_explanation;

    /**
     * 一个月关键事件
     */
    private String key_events_one_month;

    /**
     * 一个月关键事件评分
     */
    private Integer key_rating_events_one_month;

    /**
     * 一个月总评分
     */
    private Integer rating_one_month_all;

    /**
     * 一个月附件
     */
    private String attachment_one_month;

    /**
     * 一个月建议计划目标辅导计划
     */
    private String goal_plan_suggested_one_month;

    /**
     * 二个月评分
     */
    private Integer rating_two_month;

    /**
     * 二个月评分说明
     */
    private String rating_two_month_explanation;

    /**
     * 二个月关键事件评分
     */
    private Integer key_rating_events_two_month;

    /**
     * 二个月关键事件
     */
    private String key_events_two_month;

    /**
     * 二个月总评分
     */
    private Integer rating_two_month_all;

    /**
     * 二个月附件
     */
    private String attachment_two_month;

    /**
     * 二个月建议计划目标辅导计划
     */
    private String goal_plan_suggested_two_month;

    /**
     * 三个月评分
     */
    private Integer rating_three_month;

    /**
     * 三个月评分说明
     */
    private String rating_three_month_explanation;

    /**
     * 三个月关键事件评分
     */
    private Integer key_rating_events_three_month;

    /**
     * 三个月关键事件
     */
    private String key_events_three_month;

    /**
     * 三个月总评分
     */
    private Integer rating_three_month_all;

    /**
     * 三个月附件
     */
    private String attachment_three_month;

    /**
     * 三个月建议计划目标辅导计划
     */
    private String goal_plan_suggested_three_month;

    /**
     * 录取分数
     */
    private Integer acceptance_score;

    /**
     * 是否可留任
     */
    private String is_retainable;

    /**
     * 不留任理由
     */
    private String reason_for_not_retaining;

    /**
     * Numeric tenant key, kept next to the String tenant_id below. Nothing in this class links the
     * two, so setting one leaves the other unchanged.
     */
    private Long tenantsid;

    private String tenant_id;

    /**
     * 创建人
     */
    private String create_by;

    /**
     * 创建时间
     */
    private Date create_date;

    /**
     * 修改人
     */
    private String modified_by;

    /**
     * 修改时间
     */
    private Date modified_date;

    /**
     * Display name stored apart from create_by, and modifier_name likewise apart from modified_by.
     * No setter updates its partner, so a name and its id only match if the caller sets both.
     */
    private String creator_name;

    private String modifier_name;

    /**
    * 员工邮箱
    */
    private String owner_emp_email;

    /**
     * 部门主管邮箱
     */
    private String manager_email;

    /**
     * 导师邮箱
     */
    private String tutor_email;

    /**
     * 到职时间（入职时间）
     */
    private String employment_date;

    /**
     * 导师名称
     */
    private String tutor_name;

    /**
     * 导师号
     */
    private String tutor_no;

    /**
     * 打卡是否盖章
     */
    private Boolean is_card_issued;

    /**
     * 附件
     */
    private String attachment;

    public NewEmployeesReviewMentor setNew_employees_review_mentor_id(final Long new_employees_review_mentor_id) {
        this.new_employees_review_mentor_id = new_employees_review_mentor_id;
        return this;
    }

    /**
     * Link to the new-hire detail record this mentor review belongs to. It is stored as given,
     * with no check here that such a record exists.
     */
    public NewEmployeesReviewMentor setNew_employees_review_detail_id(final Long new_employees_review_detail_id) {
        this.new_employees_review_detail_id = new_employees_review_detail_id;
        return this;
    }

    public NewEmployeesReviewMentor setOwner_emp_no(final String owner_emp_no) {
        this.owner_emp_no = owner_emp_no;
        return this;
    }

    public NewEmployeesReviewMentor setOwner_emp_name(final String owner_emp_name) {
        this.owner_emp_name = owner_emp_name;
        return this;
    }

    /**
     * Scores are boxed Integers, so a period not yet rated can stay null instead of reading as
     * zero. The same layout repeats for the two-week, one-month, two-month and three-month blocks
     * that follow.
     */
    public NewEmployeesReviewMentor setRating_one_week(final Integer rating_one_week) {
        this.rating_one_week = rating_one_week;
        return this;
    }

    public NewEmployeesReviewMentor setRating_one_week_explanation(final String rating_one_week_explanation) {
        this.rating_one_week_explanation = rating_one_week_explanation;
        return this;
    }

    public NewEmployeesReviewMentor setKey_rating_events_one_week(final Integer key_rating_events_one_week) {
        this.key_rating_events_one_week = key_rating_events_one_week;
        return this;
    }

    public NewEmployeesReviewMentor setKey_events_one_week(final String key_events_one_week) {
        this.key_events_one_week = key_events_one_week;
        return this;
    }

    /**
     * The total is not computed from rating_one_week and key_rating_events_one_week. Whatever
     * value is passed is stored, so keeping the total consistent with its two parts is up to the
     * caller.
     */
    public NewEmployeesReviewMentor setRating_one_week_all(final Integer rating_one_week_all) {
        this.rating_one_week_all = rating_one_week_all;
        return this;
    }

    /**
     * Per-period attachment held as a plain String. The class neither parses nor splits it, so its
     * format is whatever the writer used.
     */
    public NewEmployeesReviewMentor setAttachment_one_week(final String attachment_one_week) {
        this.attachment_one_week = attachment_one_week;
        return this;
    }

    public NewEmployeesReviewMentor setGoal_plan_suggested_one_week(final String goal_plan_suggested_one_week) {
        this.goal_plan_suggested_one_week = goal_plan_suggested_one_week;
        return this;
    }

    public NewEmployeesReviewMentor setRating_two_week(final Integer rating_two_week) {
        this.rating_two_week = rating_two_week;
        return this;
    }

    public NewEmployeesReviewMentor setRating_two_week_explanation(final String rating_two_week_explanation) {
        this.rating_two_week_explanation = rating_two_week_explanation;
        return this;
    }

    public NewEmployeesReviewMentor setKey_rating_events_two_week(final Integer key_rating_events_two_week) {
        this.key_rating_events_two_week = key_rating_events_two_week;
        return this;
    }

    public NewEmployeesReviewMentor setKey_events_two_week(final String key_events_two_week) {
        this.key_events_two_week = key_events_two_week;
        return this;
    }

    /**
     * The two-week total is likewise stored as passed, not summed from rating_two_week and
     * key_rating_events_two_week.
     */
    public NewEmployeesReviewMentor setRating_two_week_all(final Integer rating_two_week_all) {
        this.rating_two_week_all = rating_two_week_all;
        return this;
    }

    public NewEmployeesReviewMentor setAttachment_two_week(final String attachment_two_week) {
        this.attachment_two_week = attachment_two_week;
        return this;
    }

    public NewEmployeesReviewMentor setGoal_plan_suggested_two_week(final String goal_plan_suggested_two_week) {
        this.goal_plan_suggested_two_week = goal_plan_suggested_two_week;
        return this;
    }

    public NewEmployeesReviewMentor setRating_one_month(final Integer rating_one_month) {
        this.rating_one_month = rating_one_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_one_month_explanation(final String rating_one_month_explanation) {
        this.rating_one_month_explanation = rating_one_month_explanation;
        return this;
    }

    /**
     * In the one-month block the key-event text setter comes before the key-event score setter,
     * the reverse of the other periods. Both still only assign their own field.
     */
    public NewEmployeesReviewMentor setKey_events_one_month(final String key_events_one_month) {
        this.key_events_one_month = key_events_one_month;
        return this;
    }

    public NewEmployeesReviewMentor setKey_rating_events_one_month(final Integer key_rating_events_one_month) {
        this.key_rating_events_one_month = key_rating_events_one_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_one_month_all(final Integer rating_one_month_all) {
        this.rating_one_month_all = rating_one_month_all;
        return this;
    }

    public NewEmployeesReviewMentor setAttachment_one_month(final String attachment_one_month) {
        this.attachment_one_month = attachment_one_month;
        return this;
    }

    public NewEmployeesReviewMentor setGoal_plan_suggested_one_month(final String goal_plan_suggested_one_month) {
        this.goal_plan_suggested_one_month = goal_plan_suggested_one_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_two_month(final Integer rating_two_month) {
        this.rating_two_month = rating_two_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_two_month_explanation(final String rating_two_month_explanation) {
        this.rating_two_month_explanation = rating_two_month_explanation;
        return this;
    }

    public NewEmployeesReviewMentor setKey_rating_events_two_month(final Integer key_rating_events_two_month) {
        this.key_rating_events_two_month = key_rating_events_two_month;
        return this;
    }

    public NewEmployeesReviewMentor setKey_events_two_month(final String key_events_two_month) {
        this.key_events_two_month = key_events_two_month;
        return this;
    }

    /**
     * The two-month total follows the same rule as the earlier periods: it is stored verbatim,
     * with no arithmetic on the two-month score or key-event score.
     */
    public NewEmployeesReviewMentor setRating_two_month_all(final Integer rating_two_month_all) {
        this.rating_two_month_all = rating_two_month_all;
        return this;
    }

    public NewEmployeesReviewMentor setAttachment_two_month(final String attachment_two_month) {
        this.attachment_two_month = attachment_two_month;
        return this;
    }

    public NewEmployeesReviewMentor setGoal_plan_suggested_two_month(final String goal_plan_suggested_two_month) {
        this.goal_plan_suggested_two_month = goal_plan_suggested_two_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_three_month(final Integer rating_three_month) {
        this.rating_three_month = rating_three_month;
        return this;
    }

    public NewEmployeesReviewMentor setRating_three_month_explanation(final String rating_three_month_explanation) {
        this.rating_three_month_explanation = rating_three_month_explanation;
        return this;
    }

    public NewEmployeesReviewMentor setKey_rating_events_three_month(final Integer key_rating_events_three_month) {
        this.key_rating_events_three_month = key_rating_events_three_month;
        return this;
    }

    public NewEmployeesReviewMentor setKey_events_three_month(final String key_events_three_month) {
        this.key_events_three_month = key_events_three_month;
        return this;
    }

    /**
     * The three-month total is also taken as given, so after any edit to a period's parts its
     * total must be reset by the caller.
     */
    public NewEmployeesReviewMentor setRating_three_month_all(final Integer rating_three_month_all) {
        this.rating_three_month_all = rating_three_month_all;
        return this;
    }

    public NewEmployeesReviewMentor setAttachment_three_month(final String attachment_three_month) {
        this.attachment_three_month = attachment_three_month;
        return this;
    }

    public NewEmployeesReviewMentor setGoal_plan_suggested_three_month(final String goal_plan_suggested_three_month) {
        this.goal_plan_suggested_three_month = goal_plan_suggested_three_month;
        return this;
    }

    /**
     * The acceptance score is separate from the five period totals. This class does not derive it
     * from them or bound its range.
     */
    public NewEmployeesReviewMentor setAcceptance_score(final Integer acceptance_score) {
        this.acceptance_score = acceptance_score;
        return this;
    }

    /**
     * The retention decision is a String, not a Boolean like is_card_issued. Any text is accepted,
     * so readers and writers must agree on the values they compare against.
     */
    public NewEmployeesReviewMentor setIs_retainable(final String is_retainable) {
        this.is_retainable = is_retainable;
        return this;
    }

    /**
     * The reason is stored independently of is_retainable. Setting the decision neither requires a
     * reason nor clears an old one.
     */
    public NewEmployeesReviewMentor setReason_for_not_retaining(final String reason_for_not_retaining) {
        this.reason_for_not_retaining = reason_for_not_retaining;
        return this;
    }

    /**
     * This setter changes tenantsid only, so tenant_id keeps its previous value unless it is set
     * too.
     */
    public NewEmployeesReviewMentor setTenantsid(final Long tenantsid) {
        this.tenantsid = tenantsid;
        return this;
    }

    public NewEmployeesReviewMentor setTenant_id(final String tenant_id) {
        this.tenant_id = tenant_id;
        return this;
    }

    public NewEmployeesReviewMentor setCreate_by(final String create_by) {
        this.create_by = create_by;
        return this;
    }

    /**
     * java.sql.Date maps to an SQL DATE, which carries only the calendar day, so the time of day
     * should not be relied on in the audit timestamps.
     */
    public NewEmployeesReviewMentor setCreate_date(final Date create_date) {
        this.create_date = create_date;
        return this;
    }

    public NewEmployeesReviewMentor setModified_by(final String modified_by) {
        this.modified_by = modified_by;
        return this;
    }

    public NewEmployeesReviewMentor setModified_date(final Date modified_date) {
        this.modified_date = modified_date;
        return this;
    }

    public NewEmployeesReviewMentor setCreator_name(final String creator_name) {
        this.creator_name = creator_name;
        return this;
    }

    public NewEmployeesReviewMentor setModifier_name(final String modifier_name) {
        this.modifier_name = modifier_name;
        return this;
    }

    /**
     * The employee, manager and tutor email addresses are plain Strings, with no format check in
     * their setters.
     */
    public NewEmployeesReviewMentor setOwner_emp_email(final String owner_emp_email) {
        this.owner_emp_email = owner_emp_email;
        return this;
    }

    public NewEmployeesReviewMentor setManager_email(final String manager_email) {
        this.manager_email = manager_email;
        return this;
    }

    public NewEmployeesReviewMentor setTutor_email(final String tutor_email) {
        this.tutor_email = tutor_email;
        return this;
    }

    /**
     * The employment date is a String, unlike the java.sql.Date audit fields. It is kept exactly
     * as passed, and no date format is enforced or converted here.
     */
    public NewEmployeesReviewMentor setEmployment_date(final String employment_date) {
        this.employment_date = employment_date;
        return this;
    }

    public NewEmployeesReviewMentor setTutor_name(final String tutor_name) {
        this.tutor_name = tutor_name;
        return this;
    }

    /**
     * tutor_no, tutor_name and tutor_email are set separately. Changing the mentor means calling
     * all three, or the fields will describe different people.
     */
    public NewEmployeesReviewMentor setTutor_no(final String tutor_no) {
        this.tutor_no = tutor_no;
        return this;
    }

    /**
     * The field is a boxed Boolean, so it has three states: true, false and null when unset.
     * Because the field is boxed rather than a primitive boolean, Lombok names its getter
     * getIs_card_issued.
     */
    public NewEmployeesReviewMentor setIs_card_issued(final Boolean is_card_issued) {
        this.is_card_issued = is_card_issued;
        return this;
    }

    /**
     * A general attachment, apart from the five per-period attachment fields. Setting it leaves
     * those untouched.
     */
    public NewEmployeesReviewMentor setAttachment(final String attachment) {
        this.attachment = attachment;
        return this;
    }
}
