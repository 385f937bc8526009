/*
 * Builds a task board for a department from the non-deleted users of the department and its
 * sub-departments. It loads their tasks in one query, assigns each task to a member, and fills
 * per-task and per-member figures. A department-wide summary follows. Available hours are eight
 * times workingDays per member, then times the number of listed members. Every rate goes through
 * rate, so zero denominators give 0.00% and all percentages carry two decimals.
 */
package com.drarenor.athena.dtdapp.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.dtdapp.dao.zentao.ZtUserDAO;
import com.drarenor.athena.dtdapp.mapperzentao.ZtDJHolidayDateMapper;
import com.drarenor.athena.dtdapp.mapperzentao.ZtPlusProjectMapper;
import com.drarenor.athena.dtdapp.pojo.constants.Constant;
import com.drarenor.athena.dtdapp.pojo.dto.ztkanban.queryTaskReq;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtDJHolidayDate;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskProjectVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskRespVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskSummaryVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskTotalVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskVO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Task statistics of the members of a department (and its sub-departments) over a period: per member the
 * tasks assigned to or finished by them, and a summary against the working hours of the period (8 a day).
 */
@Service
public class DtdappProjectService {

    private static final BigDecimal HOURS_PER_DAY = BigDecimal.valueOf(8);

    @Autowired
    private ZtPlusProjectMapper ztPlusProjectMapper;

    @Autowired
    private ZtDJHolidayDateMapper ztDJHolidayDateMapper;

    @Autowired
    private ZtUserDAO ztUserDAO;

    public ZtTaskRespVO queryTaskListByCondition(queryTaskReq taskReq, Integer scene) {
        // Sub-department ids plus the department itself.
        List<Integer> deptIds = new ArrayList<>(ztPlusProjectMapper.getSubDeptIds(taskReq.getDeptId()));
        deptIds.add(taskReq.getDeptId());
        List<ZtUser> users = ztUserDAO.list(new LambdaQueryWrapper<ZtUser>().in(ZtUser::getDept, deptIds).eq(ZtUser::getDeleted, "0"));
        // With no users the response is empty and no summary is computed.
        if (users.isEmpty()) {
            return new ZtTaskRespVO();
        }
        // Keyed by account; if two users share an account the first one is kept.
        Map<String, ZtUser> userMap = users.stream().collect(Collectors.toMap(ZtUser::getAccount, Function.identity(), (a, b) -> a));
        List<ZtTaskProjectVO> tasks = ztPlusProjectMapper.queryTaskListByCondition(taskReq, userMap.keySet());
        // A task belongs to its assignee when the assignee is a member, otherwise to whoever
        // finished it.
        Map<String, List<ZtTaskProjectVO>> tasksByUser = tasks.stream()
                .collect(Collectors.groupingBy(t -> userMap.containsKey(t.getAssignedTO()) ? t.getAssignedTO() : t.getFinishedBy()));
        // For example, 5 working days give 40 available hours per member.
        BigDecimal availableHours = HOURS_PER_DAY.multiply(BigDecimal.valueOf(
                workingDays(LocalDate.parse(taskReq.getStartTime()), LocalDate.parse(taskReq.getEndTime()))));

        List<ZtTaskVO> taskList = new ArrayList<>();
        for (ZtUser user : users) {
            List<ZtTaskProjectVO> userTasks = tasksByUser.getOrDefault(user.getAccount(), Collections.emptyList());
            // In the with-project scene, members without tasks are left out, which also drops them
            // from the summary counts and the total available hours.
            if (userTasks.isEmpty() && Constant.QUERY_TASK_LIST_SCENE_WITH_PROJECT.equals(scene)) {
                continue;
            }
            for (ZtTaskProjectVO task : userTasks) {
                task.setRealname(user.getRealname());
                task.setRole(user.getRole());
                // Progress is consumed / (consumed + left). Deviation is (consumed - estimate) /
                // estimate, so consumed 12 against estimate 10 gives 20.00%, and under-running
                // gives a negative rate.
                task.setTaskProgress(progress(task.getConsumed(), task.getLeft()));
                task.setWorkHourDeviationRate(rate(nullToZero(task.getConsumed()).subtract(nullToZero(task.getEstimate())), task.getEstimate()));
                // Null dates become empty strings.
                task.setEstStartedStr(Objects.toString(task.getEstStarted(), ""));
                task.setDeadlineStr(Objects.toString(task.getDeadline(), ""));
            }
            taskList.add(new ZtTaskVO(user.getAccount(), user.getRealname(), user.getRole(), total(userTasks, availableHours), userTasks));
        }

        ZtTaskSummaryVO summary = new ZtTaskSummaryVO();
        summary.setPersonNum(taskList.size());
        summary.setDevNum(taskList.stream().filter(t -> "dev".equals(t.getRole())).count());
        summary.setQaNum(taskList.stream().filter(t -> "qa".equals(t.getRole())).count());
        // Total capacity scales with the listed members: 40 hours each for 3 members gives 120, so
        // an estimate of 90 gives an expected utilization of 75.00%.
        BigDecimal allHours = availableHours.multiply(BigDecimal.valueOf(taskList.size()));
        summary.setAvailableDuration(allHours.longValue());
        // Department totals are sums of the per-member totals, which already treat null hours as
        // zero.
        BigDecimal estimate = taskList.stream().map(t -> t.getTaskTotal().getEstimate()).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal consumed = taskList.stream().map(t -> t.getTaskTotal().getConsumed()).reduce(BigDecimal.ZERO, BigDecimal::add);
        summary.setTotalEstimate(estimate);
        summary.setTotalConsumed(consumed);
        summary.setTotalWorkHourDeviationRate(rate(consumed.subtract(estimate), estimate));
        summary.setTotalExpectedUtilizationRate(rate(estimate, allHours));
        summary.setTotalActualUtilizationRate(rate(consumed, allHours));
        return new ZtTaskRespVO(summary, taskList);
    }

    /**
     * Aggregates one member's tasks; with no tasks all sums are zero, the rates 0.00%, and the
     * date fields null with empty strings.
     */
    private ZtTaskTotalVO total(List<ZtTaskProjectVO> tasks, BigDecimal availableHours) {
        ZtTaskTotalVO total = new ZtTaskTotalVO();
        // Linked sets drop repeated ids and names while keeping first-seen order.
        Set<String> projectIds = new LinkedHashSet<>();
        Set<String> projectNames = new LinkedHashSet<>();
        tasks.forEach(t -> {
            projectIds.add(t.getProjectId());
            projectNames.add(t.getProjectName());
        });
        total.setProjectIdList(new ArrayList<>(projectIds));
        total.setProjectNameList(new ArrayList<>(projectNames));
        BigDecimal estimate = tasks.stream().map(t -> nullToZero(t.getEstimate())).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal consumed = tasks.stream().map(t -> nullToZero(t.getConsumed())).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Left hours are summed as a float, skipping nulls, to match the parameter type of
        // progress.
        float left = (float) tasks.stream().filter(t -> t.getLeft() != null).mapToDouble(ZtTaskProjectVO::getLeft).sum();
        total.setEstimate(estimate);
        total.setConsumed(consumed);
        total.setTaskProgress(progress(consumed, left));
        // Earliest planned start and latest deadline ignore tasks without those dates.
        total.setEarliestEstStarted(tasks.stream().map(ZtTaskProjectVO::getEstStarted).filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null));
        total.setEarliestEstStartedStr(Objects.toString(total.getEarliestEstStarted(), ""));
        total.setLatestDeadline(tasks.stream().map(ZtTaskProjectVO::getDeadline).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null));
        total.setLatestDeadlineStr(Objects.toString(total.getLatestDeadline(), ""));
        total.setEarliestRealStarted(tasks.stream().map(ZtTaskProjectVO::getRealStarted).filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null));
        total.setLatestFinishedDate(tasks.stream().map(ZtTaskProjectVO::getFinishedDate).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null));
        total.setWorkHourDeviationRate(rate(consumed.subtract(estimate), estimate));
        total.setExpectedUtilizationRate(rate(estimate, availableHours));
        total.setActualUtilizationRate(rate(consumed, availableHours));
        return total;
    }

    /**
     * Weekdays from start to end (both included), less the holidays and plus the weekend working days of ZtDJHolidayDate.
     */
    private long workingDays(LocalDate start, LocalDate end) {
        // Special days in range, keyed by date; a repeated date keeps the later row's type.
        Map<LocalDate, Integer> special = ztDJHolidayDateMapper.selectList(new LambdaQueryWrapper<ZtDJHolidayDate>()
                        .between(ZtDJHolidayDate::getDate, start, end)).stream()
                .collect(Collectors.toMap(ZtDJHolidayDate::getDate, ZtDJHolidayDate::getType, (a, b) -> b));
        long days = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            Integer type = special.get(day);
            // A day without a special entry counts when it is a weekday. A day with one counts
            // only if it has the working type, so a holiday on a weekday is dropped and a working
            // Saturday is added. A start after end gives 0.
            if (type == null ? !weekend : Constant.DATE_TYPE_WORKING.equals(type)) {
                days++;
            }
        }
        return days;
    }

    /**
     * Done over done plus remaining: consumed 6 and left 2 give 75.00%; both zero gives 0.00%.
     */
    private static String progress(BigDecimal consumed, Float left) {
        BigDecimal done = nullToZero(consumed);
        return rate(done, done.add(BigDecimal.valueOf(left == null ? 0 : left)));
    }

    /** part / whole as a percentage with two decimals, "0.00%" when whole is zero */
    private static String rate(BigDecimal part, BigDecimal whole) {
        if (whole == null || whole.signum() == 0) {
            return "0.00%";
        }
        // Rounded half-up to two decimals, so 15 of 60 gives 25.00%; toPlainString avoids exponent
        // notation.
        return part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    private static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
