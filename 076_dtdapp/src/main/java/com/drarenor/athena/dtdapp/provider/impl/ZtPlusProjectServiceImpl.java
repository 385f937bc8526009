/*
 * Builds Zentao team, effort and score statistics by reading rows from ZtPlusProjectMapper and
 * folding them in memory into view objects. The per-user and per-project methods follow one
 * pattern. A first pass adds each task's in-range estimate through spread, and a second pass adds
 * recorded effort hours. Both passes fill the same LinkedHashMap entry, so a key seen in either
 * pass appears once, in first-seen order. An account filter goes through userId, where a blank
 * account means no filter. getDateToProjectConsumedVoList regroups the per-project result by date,
 * and getUserScore ranks copied score rows with rank.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.dtdapp.dao.zentao.ZtUserDAO;
import com.drarenor.athena.dtdapp.mapperzentao.ZtPlusProjectMapper;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.ProjectTeamDetailDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.ProjectWithTeamInfoDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.UserEffortDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.UserProjectConsumedDetailDto;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtProjectDTO;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtUserScoreDTO;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.DateToProjectConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectTeamConsumedInfoVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectTeamDetailVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectWithTeamInfoVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.UserEstimateAndConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.UserProjectConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ZtUserScoreVO;
import com.drarenor.athena.dtdapp.provider.IZtPlusProjectService;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Team, effort, milestone and score statistics from Zentao. A task's estimate is spread evenly over the days from its
 * planned start to its deadline, and only the days within [startDate, endDate] count; consumed hours are the efforts
 * (zt_effort) recorded within those dates.
 */
@Service
public class ZtPlusProjectServiceImpl implements IZtPlusProjectService {

    /**
     * Value passed as the deleted-flag argument of the effort and department-user queries.
     */
    private static final String NOT_DELETED = "0";

    /**
     * Status value passed to the team task query of getProjectTeamDetailList and
     * getUserEstimateAndConsumedList.
     */
    private static final String CANCELLED = "cancel";

    @Autowired
    private ZtPlusProjectMapper ztPlusProjectMapper;

    @Autowired
    private ZtUserDAO ztUserDAO;

    @Override
    public Collection<ProjectWithTeamInfoVo> getProjectWithTeamInfoList(String account, String projectName, String status) {
        // Rows come back one per project member, so they are grouped by project id; LinkedHashMap
        // keeps the mapper's project order. Passing null instead of account fetches whole teams,
        // so the totals below cover every member and not only the given account.
        Map<Integer, List<ProjectWithTeamInfoDto>> members = new LinkedHashMap<>();
        for (ProjectWithTeamInfoDto row : ztPlusProjectMapper.getProjectWithTeamInfoList(null, projectName, status)) {
            members.computeIfAbsent(row.getProjectId(), k -> new ArrayList<>()).add(row);
        }
        List<ProjectWithTeamInfoVo> result = new ArrayList<>();
        for (List<ProjectWithTeamInfoDto> team : members.values()) {
            // A project is kept only when account is one of its members; otherwise the whole group
            // is skipped.
            if (team.stream().noneMatch(m -> m.getAccount().equals(account))) {
                continue;
            }
            // Project-level fields are taken from the first row of the group, while the estimate
            // and consumed totals are sums over all member rows.
            ProjectWithTeamInfoDto p = team.get(0);
            ProjectWithTeamInfoVo vo = new ProjectWithTeamInfoVo(p.getProjectId(), p.getProjectName(), p.getStatus(),
                    team.stream().mapToDouble(ProjectWithTeamInfoDto::getEstimate).sum(),
                    team.stream().mapToDouble(ProjectWithTeamInfoDto::getConsumed).sum(), p.getBegin(), p.getEnd());
            // One consumed-info entry per member row, in row order.
            team.forEach(m -> vo.getConsumedInfoVos().add(new ProjectTeamConsumedInfoVo(m.getUserName(), m.getRole(), m.getEstimate(), m.getConsumed())));
            result.add(vo);
        }
        return result;
    }

    @Override
    public Collection<ProjectTeamDetailVo> getProjectTeamDetailList(int projectId, String account, String startDate, String endDate) {
        // Keyed by user id so a user met in the task pass and in the effort pass shares one entry;
        // order follows first appearance.
        Map<Integer, ProjectTeamDetailVo> users = new LinkedHashMap<>();
        // Null means all users; an account with no matching user gives -1, so the filter stays on
        // rather than widening to everyone.
        Integer userId = userId(account);
        for (ProjectTeamDetailDto task : ztPlusProjectMapper.getProjectTeamDetailList(projectId, startDate, endDate, CANCELLED)) {
            if (userId == null || userId == task.getUserId()) {
                ProjectTeamDetailVo vo = users.computeIfAbsent(task.getUserId(), k -> new ProjectTeamDetailVo(task.getUserName(), task.getRole()));
                // spread records the task's per-day share in dateEstimate and returns the part
                // that fell within [startDate, endDate], which is what the total estimate grows
                // by.
                vo.setEstimate(vo.getEstimate() + spread(vo.getDateEstimate(), task.getStarted(), task.getEnded(), task.getEstimate(), startDate, endDate));
            }
        }
        // Efforts are added after the tasks, so a user with effort but no task in range still gets
        // an entry, with no estimate added to it.
        for (UserEffortDto effort : ztPlusProjectMapper.getProjectUserEffort(projectId, startDate, endDate, NOT_DELETED)) {
            if (userId == null || userId == effort.getUserId()) {
                ProjectTeamDetailVo vo = users.computeIfAbsent(effort.getUserId(), k -> new ProjectTeamDetailVo(effort.getUserName(), effort.getRole()));
                vo.setConsumed(vo.getConsumed() + effort.getConsumed());
                // Several efforts on the same date are summed into one dateConsumed entry.
                vo.getDateConsumed().merge(effort.getDate(), effort.getConsumed(), Double::sum);
            }
        }
        return users.values();
    }

    @Override
    public Collection<UserEstimateAndConsumedVo> getUserEstimateAndConsumedList(int projectId, String account, String startDate, String endDate) {
        // Same two-pass aggregation as getProjectTeamDetailList; only the view type differs, and
        // it also carries the user id.
        Map<Integer, UserEstimateAndConsumedVo> users = new LinkedHashMap<>();
        Integer userId = userId(account);
        for (ProjectTeamDetailDto task : ztPlusProjectMapper.getProjectTeamDetailList(projectId, startDate, endDate, CANCELLED)) {
            if (userId == null || userId == task.getUserId()) {
                UserEstimateAndConsumedVo vo = users.computeIfAbsent(task.getUserId(), k -> new UserEstimateAndConsumedVo(task.getUserId(), task.getUserName(), task.getRole()));
                vo.setEstimate(vo.getEstimate() + spread(vo.getDateEstimate(), task.getStarted(), task.getEnded(), task.getEstimate(), startDate, endDate));
            }
        }
        for (UserEffortDto effort : ztPlusProjectMapper.getProjectUserEffort(projectId, startDate, endDate, NOT_DELETED)) {
            if (userId == null || userId == effort.getUserId()) {
                UserEstimateAndConsumedVo vo = users.computeIfAbsent(effort.getUserId(), k -> new UserEstimateAndConsumedVo(effort.getUserId(), effort.getUserName(), effort.getRole()));
                vo.setConsumed(vo.getConsumed() + effort.getConsumed());
                vo.getDateConsumed().merge(effort.getDate(), effort.getConsumed(), Double::sum);
            }
        }
        return users.values();
    }

    @Override
    public Collection<UserProjectConsumedVo> getUserProjectConsumedList(int userId, String startDate, String endDate) {
        // Keyed by project id; the first row seen for a project, task or effort, supplies its name
        // and dates.
        Map<Integer, UserProjectConsumedVo> projects = new LinkedHashMap<>();
        for (UserProjectConsumedDetailDto task : ztPlusProjectMapper.getUserProjectConsumedList(userId, startDate, endDate)) {
            UserProjectConsumedVo vo = projects.computeIfAbsent(task.getProjectId(), k -> new UserProjectConsumedVo(task.getProjectName(), task.getProjectId(), task.getBegin(), task.getEnd()));
            vo.setEstimate(vo.getEstimate() + spread(vo.getDateEstimate(), task.getStarted(), task.getEnded(), task.getEstimate(), startDate, endDate));
        }
        // A project with effort but no task in range still appears, with only consumed hours.
        for (UserEffortDto effort : ztPlusProjectMapper.getUserProjectEffort(userId, startDate, endDate)) {
            UserProjectConsumedVo vo = projects.computeIfAbsent(effort.getProjectId(), k -> new UserProjectConsumedVo(effort.getProjectName(), effort.getProjectId(), effort.getProjectBegin(), effort.getProjectEnd()));
            vo.setConsumed(vo.getConsumed() + effort.getConsumed());
            vo.getDateConsumed().merge(effort.getDate(), effort.getConsumed(), Double::sum);
        }
        return projects.values();
    }

    @Override
    public List<DateToProjectConsumedVo> getDateToProjectConsumedVoList(String account, String startDate, String endDate) {
        // Unlike getUserProjectConsumedList, which always takes a user id, a blank account here
        // gives an empty list.
        Integer userId = userId(account);
        if (userId == null) {
            return Collections.emptyList();
        }
        // A TreeMap on yyyy-MM-dd strings keeps the dates in ascending order, and the returned
        // list keeps that order.
        Map<String, DateToProjectConsumedVo> dates = new TreeMap<>();
        for (UserProjectConsumedVo project : getUserProjectConsumedList(userId, startDate, endDate)) {
            // projectOn looks up or creates the date entry and the project entry inside it, so
            // each read and write lands on the same object. A project therefore appears under
            // every date where it has estimate or consumed hours.
            project.getDateEstimate().forEach((date, hours) -> projectOn(dates, date, project).setEstimate(projectOn(dates, date, project).getEstimate() + hours));
            project.getDateConsumed().forEach((date, hours) -> projectOn(dates, date, project).setConsumed(projectOn(dates, date, project).getConsumed() + hours));
        }
        return new ArrayList<>(dates.values());
    }

    @Override
    public List<ZtProjectDTO> getMilestoneByName(String name, Integer projectId) {
        return ztPlusProjectMapper.getProjectByName(name, projectId);
    }

    @Override
    public List<ZtProjectDTO> getProgramByParentId(Integer parentId) {
        // The single parent is wrapped in a list because the query takes several parents; null is
        // passed as its second argument.
        return ztPlusProjectMapper.getProjectChildrenByParent(Collections.singletonList(parentId), null);
    }

    @Override
    public List<ZtUser> getUserByDept(Integer parentId, String account) {
        // The parent department is added after its sub-departments so that its own users are
        // included.
        List<Integer> deptIds = new ArrayList<>(ztPlusProjectMapper.getSubDeptIds(parentId));
        deptIds.add(parentId);
        List<ZtUser> users = ztPlusProjectMapper.getUserByDeptList(deptIds, NOT_DELETED);
        if (StringUtils.isNotEmpty(account)) {
            // With an account given, the list is narrowed to that one user, and it is empty when
            // the account is outside these departments.
            users.removeIf(user -> !account.equals(user.getAccount()));
        }
        return users;
    }

    @Override
    public List<ZtUserScoreVO> getUserScore(Integer year, Integer month, String company) {
        List<ZtUserScoreVO> result = new ArrayList<>();
        for (ZtUserScoreDTO score : ztPlusProjectMapper.getUserScoreList(year, month, company)) {
            ZtUserScoreVO vo = new ZtUserScoreVO();
            // Properties are copied by matching name and type; ranks are filled in afterwards.
            BeanUtils.copyProperties(score, vo);
            result.add(vo);
        }
        // Month and year ranks are computed independently, each over the whole list.
        rank(result, ZtUserScoreVO::getMonthScore, ZtUserScoreVO::setMonthRank);
        rank(result, ZtUserScoreVO::getYearScoreTotal, ZtUserScoreVO::setYearRank);
        return result;
    }

    @Override
    public List<ZtTask> getUserScoreTask(String account, String lastDate) {
        return ztPlusProjectMapper.getTaskByFinishUser(Collections.singletonList(account), lastDate);
    }

    /**
     * Gives null for a blank account, -1 when no user has the account, and the first row's id when
     * several users do.
     */
    private Integer userId(String account) {
        if (StringUtils.isEmpty(account)) {
            return null;
        }
        ZtUser user = ztUserDAO.getOne(new LambdaQueryWrapper<ZtUser>().eq(ZtUser::getAccount, account).last("limit 1"));
        return user == null ? -1 : user.getId();
    }

    /**
     * Returns the project's entry under date, creating the date bucket and the project entry as
     * needed, so callers can add to it directly.
     */
    private static ProjectConsumedVo projectOn(Map<String, DateToProjectConsumedVo> dates, String date, UserProjectConsumedVo project) {
        return dates.computeIfAbsent(date, DateToProjectConsumedVo::new).getProjectConsumedVos()
                .computeIfAbsent(project.getProjectId(), id -> new ProjectConsumedVo(id, project.getProjectName()));
    }

    /** adds the task's share of each day within [from, to] to dateEstimate and answers their sum */
    private static double spread(Map<String, Double> dateEstimate, String started, String ended, double estimate, String from, String to) {
        // Both dates must be non-null ISO strings (yyyy-MM-dd); LocalDate.parse throws otherwise.
        LocalDate start = LocalDate.parse(started);
        LocalDate end = LocalDate.parse(ended);
        // The estimate is split over every calendar day from start to deadline inclusive. For
        // example, 10 hours over 5 days gives 2 per day; if 3 of those days lie within [from, to],
        // 2 is added to each and 6 is returned. When end is before start, the loop does not run
        // and nothing is added.
        double perDay = estimate / (ChronoUnit.DAYS.between(start, end) + 1);
        double sum = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            if (!day.isBefore(LocalDate.parse(from)) && !day.isAfter(LocalDate.parse(to))) {
                dateEstimate.merge(day.toString(), perDay, Double::sum);
                sum += perDay;
            }
        }
        return sum;
    }

    /** rank 1 for the highest score; equal scores share a rank */
    private static void rank(List<ZtUserScoreVO> scores, Function<ZtUserScoreVO, Integer> score, BiConsumer<ZtUserScoreVO, Integer> setRank) {
        // A null score ranks as 0.
        ToIntFunction<ZtUserScoreVO> value = s -> score.apply(s) == null ? 0 : score.apply(s);
        // A copy is sorted so the caller's list keeps its order; ranks are written onto the same
        // objects.
        List<ZtUserScoreVO> sorted = new ArrayList<>(scores);
        sorted.sort(Comparator.comparingInt(value).reversed());
        int rank = 0;
        for (int i = 0; i < sorted.size(); i++) {
            // A new rank is the position after any ties, so scores 90, 80, 80, 70 get ranks 1, 2,
            // 2, 4.
            if (i == 0 || value.applyAsInt(sorted.get(i)) != value.applyAsInt(sorted.get(i - 1))) {
                rank = i + 1;
            }
            setRank.accept(sorted.get(i), rank);
        }
    }
}
