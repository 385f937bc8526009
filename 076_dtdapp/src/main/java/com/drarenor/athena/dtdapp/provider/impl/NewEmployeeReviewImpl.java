/*
 * Answers review queries about new employees and keeps counted snapshots of them. The detail
 * queries start from new_employees_review_detail rows chosen by details(); reviewInfo then merges
 * the five summary tables, the mentor row, the goals and the plans into one VO, copying properties
 * by name through Spring BeanWrapper. updateNewcomerStatistics walks every detail row, sorts
 * employee emails into category groups, and writes one new_employee_review_proportion row whose
 * columns are named in CATEGORIES. The report methods read the newest such row back. Group keys in
 * the code, the stage array and CATEGORIES must all agree with the entity property names.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.eai.DigiSrvcode;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.NewEmployeeReviewProportionMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.NewEmployeesReviewDetailMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.NewEmployeesReviewMentorMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.ProbationaryPeriodGoalsMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.ProbationaryPeriodPlansMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.SummaryOneMonthDetailsMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.SummaryOneWeekMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.SummaryThreeMonthDetailsMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.SummaryTwoMonthDetailsMapper;
import com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper.SummaryTwoWeekDetailsMapper;
import com.drarenor.athena.dtdapp.pojo.dto.newemployeereview.NewEmployeesInfoDTO;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeeReviewProportion;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeesReviewDetail;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.NewEmployeesReviewMentor;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.ProbationaryPeriodGoals;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.ProbationaryPeriodPlans;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.SummaryOneWeekDetails;
import com.drarenor.athena.dtdapp.pojo.vo.newemployeereview.NewEmployeeReviewInfoVO;
import com.drarenor.athena.dtdapp.pojo.vo.newemployeereview.NewEmployeeReviewInfoVO2;
import com.drarenor.athena.dtdapp.pojo.vo.newemployeereview.ProbationaryPeriodGoalsVO;
import com.drarenor.athena.dtdapp.pojo.vo.newemployeereview.ProbationaryPeriodPlanVO;
import com.drarenor.athena.dtdapp.pojo.vo.newemployeereview.ReviewProportionVO;
import com.drarenor.athena.dtdapp.pojo.enums.Status;
import com.drarenor.athena.dtdapp.provider.INewEmployeeReview;
import com.drarenor.athena.dtdapp.util.LoginUserUtils;
import com.drarenor.athena.dtdapp.util.AttachmentUtils;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The review of a new employee: the entry record (new_employees_review_detail) with the summaries of the first week,
 * two weeks, one, two and three months (fields prefixed one_week_, two_week_, ...), the mentor's ratings and
 * attachments, the probation goals and the one-week summary's plans. std_data.parameter filters by employee_email,
 * leader_email (the manager's or tutor's) and status. dtdapp.newcomer.statistics.update counts the newcomers per category
 * (summary stages done or overdue, mentor rating, status, entry date) into new_employees_review_proportion; the monthly
 * report ids answer the categories of the latest count.
 */
@Service
public class NewEmployeeReviewImpl implements INewEmployeeReview {

    /**
     * Names of properties found on both the mentor entity and the VO; each raw value is turned
     * into an attachment object, replacing whatever copy() set under the same name.
     */
    private static final String[] MENTOR_ATTACHMENTS = {"attachment_one_week", "attachment_two_week", "attachment_one_month",
            "attachment_two_month", "attachment_three_month", "attachment"};

    /**
     * Status value compared with the employee_status strings; probation employees form the base of
     * every P: share.
     */
    private static final String PROBATION = Status.PROBATION.getValue();

    /** employees column, count column, share column of new_employees_review_proportion, and the share's base (P: probation, A: all) with the title */
    private static final String[][] CATEGORIES = {
            {"probation_new_employees", "probation_new_employee_sum", null, "P:试用新员工人员"},
            {"one_week_employees", "one_week_sum", "one_week_proportion", "P:1周考核人数"},
            {"two_week_employees", "two_week_sum", "two_week_proportion", "P:2周考核人数"},
            {"two_week_to_one_month_employees", "two_week_to_one_month", "two_week_to_one_month_proportion", "P:考核1个月人数"},
            {"one_month_employees", "one_month_sum", "one_month_proportion", "P:大于等于1个月人数"},
            {"will_entry_employees", "will_entry_sum", "will_entry_proportion", "A:即将入职人数"},
            {"overdue_employees", "overdue_task", "overdue_proportion", "P:逾期未完成人数"},
            {"depart_employees", "depart", "depart_proportion", "A:已离职的新进员工数"},
            {"teaching_rating_6_employees", "teaching_rating_6", "teaching_rating_6_proportion", "P:试教不合格人数"},
            {"teaching_rating_7_8_employees", "teaching_rating_7_8", "teaching_rating_7_8_proportion", "P:试教可上岗等级人数"},
            {"teaching_rating_9_10_employees", "teaching_ration_9_10", "teaching_ration_9_10_proportion", "P:试教良好等级人数"},
            {"teaching_more_than_10_employees", "teaching_more_than_10", "teaching_more_than_10_proportion", "P:课程大于10次人数"},
            {"acceptance_report_employees", "acceptance_report", "acceptance_report_proportion", "P:已上传验收报告人数"},
            {"formal_employees_employees", "formal_employees", "formal_employees_proportion", "A:已转正式人员"},
            {"no_number_of_permanent_employees_employees", "no_number_of_permanent_employees", "no_number_of_permanent_employees_proportion", "A:未编码人员"},
            {"total_teaching_rating_6_employees", "total_teaching_rating_6", "total_teaching_rating_6_proportion", "A:累计试教不合格人数"},
            {"total_teaching_rating_7_8_employees", "total_teaching_rating_7_8", "total_teaching_rating_7_8_proportion", "A:累计试教可上岗等级人数"},
            {"total_teaching_rating_9_10_employees", "total_teaching_rating_9_10", "total_teaching_rating_9_10_proportion", "A:累计试教良好等级人数"}};

    @Autowired
    private NewEmployeesReviewDetailMapper detailMapper;
    @Autowired
    private NewEmployeeReviewProportionMapper proportionMapper;
    @Autowired
    private NewEmployeesReviewMentorMapper mentorMapper;
    @Autowired
    private ProbationaryPeriodGoalsMapper goalsMapper;
    @Autowired
    private ProbationaryPeriodPlansMapper plansMapper;
    /**
     * The five summary mappers are used raw, with QueryWrapper<Object> and the column name
     * new_employees_review_detail_id, so each summary table needs that column.
     */
    @Autowired
    private SummaryOneWeekMapper oneWeekMapper;
    @Autowired
    private SummaryTwoWeekDetailsMapper twoWeekMapper;
    @Autowired
    private SummaryOneMonthDetailsMapper oneMonthMapper;
    @Autowired
    private SummaryTwoMonthDetailsMapper twoMonthMapper;
    @Autowired
    private SummaryThreeMonthDetailsMapper threeMonthMapper;

    /**
     * Returns every detail row matching the filters, in id order, each expanded by reviewInfo; no
     * match gives an empty list, not an error.
     */
    @Override
    public DWEAIResult getNewEmployeeReviewDetail(Map<String, String> queryMap, String body) throws Exception {
        List<NewEmployeeReviewInfoVO> result = new ArrayList<>();
        for (NewEmployeesReviewDetail detail : details(body)) {
            result.add(reviewInfo(detail));
        }
        return success(Collections.singletonMap("new_employee_review_info", result));
    }

    /**
     * Takes the first match in id order; more than one match is not an error.
     */
    @Override
    public DWEAIResult getNewEmployeeReviewDetailOne(Map<String, String> queryMap, String body) throws Exception {
        List<NewEmployeesReviewDetail> details = details(body);
        if (details.isEmpty()) {
            throw new DWBusinessException("no review of the new employee");
        }
        // Round-trips through JSON to change the type: fields are matched by their JSON names, and
        // any field that VO2 lacks is dropped.
        NewEmployeeReviewInfoVO2 info = JSON.parseObject(JSON.toJSONString(reviewInfo(details.get(0))), NewEmployeeReviewInfoVO2.class);
        return success(Collections.singletonMap("new_employee_review_info", info));
    }

    /**
     * Each report method names the employees columns of the CATEGORIES rows it wants; rows come
     * out in CATEGORIES order, whatever order the names are passed in.
     */
    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportDate(Map<String, String> queryMap, String body) throws Exception {
        return report("probation_new_employees", "will_entry_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportTaskCardCompletionStatus(Map<String, String> queryMap, String body) throws Exception {
        return report("one_week_employees", "two_week_employees", "two_week_to_one_month_employees", "one_month_employees", "overdue_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportOnDutySituation(Map<String, String> queryMap, String body) throws Exception {
        return report("formal_employees_employees", "no_number_of_permanent_employees_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportRetentionSituation(Map<String, String> queryMap, String body) throws Exception {
        return report("depart_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportScore(Map<String, String> queryMap, String body) throws Exception {
        return report("teaching_rating_6_employees", "teaching_rating_7_8_employees", "teaching_rating_9_10_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportCheckAndAccept(Map<String, String> queryMap, String body) throws Exception {
        return report("acceptance_report_employees", "teaching_more_than_10_employees");
    }

    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportAcceptanceRating(Map<String, String> queryMap, String body) throws Exception {
        return report("total_teaching_rating_6_employees", "total_teaching_rating_7_8_employees", "total_teaching_rating_9_10_employees");
    }

    /**
     * emails is split on commas exactly as given, without trimming, so "a, b" looks for " b" with
     * its leading space; rows come back ordered by detail id.
     */
    @Override
    public DWEAIResult getNewEmployeeReviewMonthlyReportDetail(Map<String, String> queryMap, String body) throws Exception {
        String emails = parameter(body).getEmails();
        if (StringUtils.isEmpty(emails)) {
            throw new DWBusinessException("emails is required");
        }
        List<NewEmployeeReviewInfoVO> result = new ArrayList<>();
        for (NewEmployeesReviewDetail detail : detailMapper.selectList(new LambdaQueryWrapper<NewEmployeesReviewDetail>()
                .in(NewEmployeesReviewDetail::getOwner_emp_email, Arrays.asList(emails.split(",")))
                .orderByAsc(NewEmployeesReviewDetail::getNew_employees_review_detail_id))) {
            result.add(reviewInfo(detail));
        }
        return success(Collections.singletonMap("new_employee_review_info", result));
    }

    @Override
    public DWEAIResult getNewEmployeeReviewStatusUpdate(Map<String, String> queryParams, String requestBody) throws Exception {
        NewEmployeesInfoDTO info = parameter(requestBody);
        if (StringUtils.isAnyEmpty(info.getEmployee_email(), info.getStatus())) {
            throw new DWBusinessException("employee_email and status are required");
        }
        // Sets employee_status on every detail row of that owner email and answers how many rows
        // changed; zero rows means the email has no review, which throws.
        int updated = detailMapper.update(null, new LambdaUpdateWrapper<NewEmployeesReviewDetail>()
                .set(NewEmployeesReviewDetail::getEmployee_status, info.getStatus())
                .eq(NewEmployeesReviewDetail::getOwner_emp_email, info.getEmployee_email()));
        if (updated == 0) {
            throw new DWBusinessException("no review of the new employee " + info.getEmployee_email());
        }
        return success(Collections.singletonMap("updated", updated));
    }

    @Override
    public DWEAIResult updateNewcomerStatistics(Map<String, String> queryParams, String requestBody) throws Exception {
        // LocalDate.now() uses the server's default time zone; every day count and the snapshot
        // date use this one value.
        LocalDate today = LocalDate.now();
        // A null wrapper selects every row; total and every A: share are based on this full count.
        List<NewEmployeesReviewDetail> details = detailMapper.selectList(null);
        // Counts probation newcomers per tutor email. A tutor with 11 of them puts each of those
        // 11 newcomers into teaching_more_than_10; a tutor with exactly 10 does not.
        Map<String, Long> tutorLoad = details.stream().filter(d -> PROBATION.equals(d.getEmployee_status()) && d.getTutor_email() != null)
                .collect(Collectors.groupingBy(NewEmployeesReviewDetail::getTutor_email, Collectors.counting()));
        // Maps each category key to the distinct emails that fall into it, in first-seen order; a
        // category nobody reaches stays absent and later counts as empty.
        Map<String, List<String>> groups = new HashMap<>();
        for (NewEmployeesReviewDetail detail : details) {
            Long id = detail.getNew_employees_review_detail_id();
            String email = detail.getOwner_emp_email();
            String status = detail.getEmployee_status();
            // employment_date must start with an ISO yyyy-MM-dd date. Only the first 10 characters
            // are parsed, so a trailing time part is ignored, while a shorter or differently
            // formatted value throws.
            LocalDate entry = StringUtils.isEmpty(detail.getEmployment_date()) ? null : LocalDate.parse(detail.getEmployment_date().substring(0, 10));
            // One mentor query per detail row; limit 1 keeps selectOne from failing when several
            // mentor rows exist.
            NewEmployeesReviewMentor mentor = mentorMapper.selectOne(new LambdaQueryWrapper<NewEmployeesReviewMentor>()
                    .eq(NewEmployeesReviewMentor::getNew_employees_review_detail_id, id).last("limit 1"));
            // The latest stage that has a rating wins, checked in the order three months, two
            // months, one month, two weeks, one week. Example: 7 after one week and 9 after one
            // month give 9.
            Integer rating = mentor == null ? null : Stream.of(mentor.getRating_three_month(), mentor.getRating_two_month(), mentor.getRating_one_month(),
                    mentor.getRating_two_week(), mentor.getRating_one_week()).filter(Objects::nonNull).findFirst().orElse(null);
            // Future entry dates count regardless of status, and one employee can sit in several
            // groups at once.
            if (entry != null && entry.isAfter(today)) {
                add(groups, "will_entry_employees", email);
            }
            if (Status.DEPART.getValue().equals(status)) {
                add(groups, "depart_employees", email);
            }
            // Both formal statuses count as formal; among those, an empty owner_emp_no also puts
            // the employee in the no-number group.
            if (Status.FORMAL.getValue().equals(status) || Status.BEFORMAL.getValue().equals(status)) {
                add(groups, "formal_employees_employees", email);
                if (StringUtils.isEmpty(detail.getOwner_emp_no())) {
                    add(groups, "no_number_of_permanent_employees_employees", email);
                }
            }
            // The cumulative rating groups take employees of any status; the plain teaching_rating
            // groups further down take probation employees only.
            if (rating != null) {
                add(groups, "total_teaching_rating_" + ratingLevel(rating) + "_employees", email);
            }
            // Everything below counts probation employees only.
            if (!PROBATION.equals(status)) {
                continue;
            }
            add(groups, "probation_new_employees", email);
            // Days since entry; without an entry date this is 0, so no stage can be overdue.
            long days = entry == null ? 0 : ChronoUnit.DAYS.between(entry, today);
            boolean overdue = false;
            // stages[i] names the group that a finished summary i counts toward; Math.min(i, 3)
            // sends both the two-month and the three-month summaries to one_month_employees.
            String[] stages = {"one_week_employees", "two_week_employees", "two_week_to_one_month_employees", "one_month_employees", null};
            BaseMapper[] mappers = {oneWeekMapper, twoWeekMapper, oneMonthMapper, twoMonthMapper, threeMonthMapper};
            // Due day of each summary, index-aligned with mappers.
            int[] dueDays = {7, 14, 30, 60, 90};
            for (int i = 0; i < mappers.length; i++) {
                boolean done = mappers[i].selectCount(new QueryWrapper<Object>().eq("new_employees_review_detail_id", id)) > 0;
                if (done) {
                    add(groups, stages[Math.min(i, 3)], email);
                }
                // Overdue when any missing summary is past its due day. Example: 20 days in, with
                // the one-week summary done and the two-week summary missing, 20 >= 14 makes it
                // overdue; the one-month check, 20 >= 30, adds nothing.
                overdue |= !done && days >= dueDays[i];
            }
            if (overdue) {
                add(groups, "overdue_employees", email);
            }
            if (rating != null) {
                add(groups, "teaching_rating_" + ratingLevel(rating) + "_employees", email);
            }
            // Uses tutorLoad from above: more than 10 probation newcomers share this tutor.
            if (tutorLoad.getOrDefault(detail.getTutor_email(), 0L) > 10) {
                add(groups, "teaching_more_than_10_employees", email);
            }
            // A non-empty mentor attachment counts as an uploaded acceptance report.
            if (mentor != null && StringUtils.isNotEmpty(mentor.getAttachment())) {
                add(groups, "acceptance_report_employees", email);
            }
        }
        // Base of every P: share; an absent group means 0 probation employees.
        int probation = groups.getOrDefault("probation_new_employees", Collections.emptyList()).size();
        // Creator and tenant come from LoginUserUtils for the calling request.
        NewEmployeeReviewProportion snapshot = new NewEmployeeReviewProportion().setYear(today.getYear()).setDate(java.sql.Date.valueOf(today))
                .setTotal(details.size()).setCreate_time(new Date()).setCreate_by(LoginUserUtils.getLoginUserId()).setTenantsid(LoginUserUtils.getTenantSid());
        // BeanWrapper writes by property name, so each CATEGORIES column must be a property of
        // NewEmployeeReviewProportion with a fitting type, or the write throws at run time.
        BeanWrapper to = new BeanWrapperImpl(snapshot);
        for (String[] category : CATEGORIES) {
            List<String> emails = groups.getOrDefault(category[0], Collections.emptyList());
            // Emails are stored joined with commas; an empty group gives an empty string and a
            // count of 0.
            to.setPropertyValue(category[0], String.join(",", emails));
            to.setPropertyValue(category[1], emails.size());
            if (category[2] != null) {
                // The title's prefix picks the base: P uses the probation count, A the number of
                // all detail rows. Example: 3 of 8 probation employees give 3 / 8 = 0.375, rounded
                // HALF_UP to 0.38. A base of 0 yields 0 instead of dividing.
                int base = category[3].startsWith("P") ? probation : details.size();
                to.setPropertyValue(category[2], base == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(emails.size()).divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP));
            }
        }
        // Each run inserts a new row; earlier snapshots stay, and report() reads the one with the
        // highest id.
        proportionMapper.insert(snapshot);
        return success(Collections.singletonMap("id", snapshot.getId()));
    }

    /** the categories of the latest statistics (dtdapp.newcomer.statistics.update): count, share and emails of each */
    private DWEAIResult report(String... employeesColumns) {
        // Newest snapshot by highest id; when there is none, every report answers an empty list.
        NewEmployeeReviewProportion snapshot = proportionMapper.selectOne(new LambdaQueryWrapper<NewEmployeeReviewProportion>()
                .orderByDesc(NewEmployeeReviewProportion::getId).last("limit 1"));
        List<ReviewProportionVO> rows = new ArrayList<>();
        for (String[] category : CATEGORIES) {
            // Only the requested employees columns are emitted, one row each.
            if (snapshot != null && Arrays.asList(employeesColumns).contains(category[0])) {
                BeanWrapper from = new BeanWrapperImpl(snapshot);
                ReviewProportionVO row = new ReviewProportionVO();
                // substring(2) drops the P: or A: prefix and leaves the title.
                row.setTitle(category[3].substring(2));
                row.setNumber((Integer) from.getPropertyValue(category[1]));
                // The probation category has no share column, so its proportion stays null.
                row.setProportion(category[2] == null ? null : (BigDecimal) from.getPropertyValue(category[2]));
                // Every row repeats the snapshot's probation count, whatever base its own share
                // used.
                row.setProbation_total(snapshot.getProbation_new_employee_sum());
                // P categories are tagged with the probation status; A categories carry null.
                row.setEmployee_status(category[3].startsWith("P") ? PROBATION : null);
                row.setEmails((String) from.getPropertyValue(category[0]));
                rows.add(row);
            }
        }
        return success(Collections.singletonMap("review_proportion", rows));
    }

    /**
     * Buckets a rating into the suffix used in the group keys: up to 6 gives "6", 7 or 8 gives
     * "7_8", and anything higher, including above 10, gives "9_10". Example: 8 leads to
     * teaching_rating_7_8_employees.
     */
    private static String ratingLevel(int rating) {
        return rating <= 6 ? "6" : rating <= 8 ? "7_8" : "9_10";
    }

    /**
     * Adds an email to a group only once; the linear contains check keeps first-seen order without
     * a separate set.
     */
    private static void add(Map<String, List<String>> groups, String group, String email) {
        List<String> emails = groups.computeIfAbsent(group, k -> new ArrayList<>());
        if (!emails.contains(email)) {
            emails.add(email);
        }
    }

    /**
     * Each filter applies only when its value is non-empty, so with none given all detail rows are
     * returned in id order. The leader condition is wrapped in and(...), which keeps its OR
     * between manager_email and tutor_email inside parentheses, so it does not loosen the email or
     * status filters.
     */
    private List<NewEmployeesReviewDetail> details(String body) {
        NewEmployeesInfoDTO info = parameter(body);
        return detailMapper.selectList(new LambdaQueryWrapper<NewEmployeesReviewDetail>()
                .eq(StringUtils.isNotEmpty(info.getEmployee_email()), NewEmployeesReviewDetail::getOwner_emp_email, info.getEmployee_email())
                .and(StringUtils.isNotEmpty(info.getLeader_email()), w -> w.eq(NewEmployeesReviewDetail::getManager_email, info.getLeader_email())
                        .or().eq(NewEmployeesReviewDetail::getTutor_email, info.getLeader_email()))
                .eq(StringUtils.isNotEmpty(info.getStatus()), NewEmployeesReviewDetail::getEmployee_status, info.getStatus())
                .orderByAsc(NewEmployeesReviewDetail::getNew_employees_review_detail_id));
    }

    private NewEmployeeReviewInfoVO reviewInfo(NewEmployeesReviewDetail detail) {
        Long id = detail.getNew_employees_review_detail_id();
        NewEmployeeReviewInfoVO vo = new NewEmployeeReviewInfoVO();
        // Detail properties are copied first, under their own names; later copies may overwrite
        // any name they share.
        copy(detail, vo, "");
        // The term is turned into trimmed text, whatever type the entity holds it as.
        vo.setProbationary_period_term(String.valueOf(detail.getProbationary_period_term()).trim());
        // Insertion order fixes the prefix for each summary table; for example, a property x of
        // the one-month summary lands on the VO's one_month_x, if the VO has that property.
        Map<String, BaseMapper> summaries = new LinkedHashMap<>();
        summaries.put("one_week_", oneWeekMapper);
        summaries.put("two_week_", twoWeekMapper);
        summaries.put("one_month_", oneMonthMapper);
        summaries.put("two_month_", twoMonthMapper);
        summaries.put("three_month_", threeMonthMapper);
        summaries.forEach((prefix, mapper) -> {
            List<?> rows = mapper.selectList(new QueryWrapper<Object>().eq("new_employees_review_detail_id", id));
            // Only the first row of a summary is used; a missing summary leaves its prefixed
            // fields unset.
            if (!rows.isEmpty()) {
                copy(rows.get(0), vo, prefix);
            }
        });
        NewEmployeesReviewMentor mentor = mentorMapper.selectOne(new LambdaQueryWrapper<NewEmployeesReviewMentor>()
                .eq(NewEmployeesReviewMentor::getNew_employees_review_detail_id, id).last("limit 1"));
        if (mentor != null) {
            // Mentor properties are copied without a prefix and after the detail ones, so on a
            // shared name the mentor value wins whenever it is not null.
            copy(mentor, vo, "");
            BeanWrapper from = new BeanWrapperImpl(mentor);
            BeanWrapper to = new BeanWrapperImpl(vo);
            // Runs after copy(), so the converted attachments replace the raw stored strings.
            for (String attachment : MENTOR_ATTACHMENTS) {
                to.setPropertyValue(attachment, AttachmentUtils.getAttachment((String) from.getPropertyValue(attachment)));
            }
        }
        List<ProbationaryPeriodGoalsVO> goals = new ArrayList<>();
        for (ProbationaryPeriodGoals goal : goalsMapper.selectList(new LambdaQueryWrapper<ProbationaryPeriodGoals>()
                .eq(ProbationaryPeriodGoals::getNew_employees_review_detail_id, id).orderByAsc(ProbationaryPeriodGoals::getGoal_id))) {
            ProbationaryPeriodGoalsVO goalVO = new ProbationaryPeriodGoalsVO();
            // Copied twice, under plain names and with the goal_ prefix, so VO fields in either
            // naming get filled; goals come in goal_id order.
            copy(goal, goalVO, "");
            copy(goal, goalVO, "goal_");
            goals.add(goalVO);
        }
        vo.setProbationary_period_goals(goals);
        List<ProbationaryPeriodPlanVO> plans = new ArrayList<>();
        // Plans hang off the one-week summary, so without that summary the plan list is empty.
        SummaryOneWeekDetails oneWeek = oneWeekMapper.selectOne(new LambdaQueryWrapper<SummaryOneWeekDetails>()
                .eq(SummaryOneWeekDetails::getNew_employees_review_detail_id, id).last("limit 1"));
        if (oneWeek != null) {
            for (ProbationaryPeriodPlans plan : plansMapper.selectList(new LambdaQueryWrapper<ProbationaryPeriodPlans>()
                    .eq(ProbationaryPeriodPlans::getSummary_one_week_details_id, oneWeek.getSummary_one_week_details_id()))) {
                ProbationaryPeriodPlanVO planVO = new ProbationaryPeriodPlanVO();
                copy(plan, planVO, "");
                // Copied under plain names and plan_ prefixed names, as with the goals above.
                copy(plan, planVO, "plan_");
                plans.add(planVO);
            }
        }
        vo.setProbationary_period_plan(plans);
        return vo;
    }

    /** sets each property of target named prefix + a property of source that has a value, of a type the value fits */
    private static void copy(Object source, Object target, String prefix) {
        BeanWrapper from = new BeanWrapperImpl(source);
        BeanWrapper to = new BeanWrapperImpl(target);
        // getPropertyDescriptors includes class; the target's class property is not writable, so
        // the check below skips it.
        for (PropertyDescriptor property : from.getPropertyDescriptors()) {
            String name = prefix + property.getName();
            // A property without a getter reads as null and is skipped like any other null value,
            // so nulls never overwrite what an earlier copy set.
            Object value = property.getReadMethod() == null ? null : from.getPropertyValue(property.getName());
            // The target type must accept the source's declared type; for example, an Integer
            // source and a String target of the same name are left alone, not converted.
            if (value != null && to.isWritableProperty(name) && to.getPropertyType(name).isAssignableFrom(property.getPropertyType())) {
                to.setPropertyValue(name, value);
            }
        }
    }

    /**
     * A missing std_data or parameter gives an empty DTO, which details() treats as no filter at
     * all.
     */
    private static NewEmployeesInfoDTO parameter(String body) {
        JSONObject stdData = JSON.parseObject(body).getJSONObject("std_data");
        JSONObject parameter = stdData == null ? null : stdData.getJSONObject("parameter");
        return parameter == null ? new NewEmployeesInfoDTO() : parameter.toJavaObject(NewEmployeesInfoDTO.class);
    }

    private static DWEAIResult success(Map<String, Object> parameter) {
        // Every answer uses the success code, the string 0 and the message success, with the
        // payload map as given.
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "success", parameter);
    }
}
