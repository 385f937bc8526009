/*
 * Serves kanban data read through the zentao DAOs: program trees, paged project and story lists
 * with derived counts and hours, completion totals, department and program trees, and Excel
 * downloads. Programs, projects and sprints share one table, told apart by type and linked by
 * parent id. Many entry points turn a program id into its lowest programs with getProgram1, then
 * into projects with getGrade4Project, then into sprints and linked stories. Project and story
 * lists are built in memory, filtered, sorted by a comparator built from ascend/descend strings,
 * and paged with skip/limit; the product/module story list pages in the DAO instead. The Excel
 * methods reuse the paged queries and must run on a thread bound to a servlet request, whose
 * response they write.
 */
package com.drarenor.athena.dtdapp.service;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.drarenor.athena.dtdapp.dao.zentao.ZtBugDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtDeptDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtModuleDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProductDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProductplanDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProjectDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProjectStoryDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtStoryDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtTaskDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtUserDAO;
import com.drarenor.athena.dtdapp.pojo.constants.Constant;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtBug;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtDept;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtModule;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProductplan;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProjectStory;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.enums.KanBanStatus;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.DemandVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.PageVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtDeptVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtModuleLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectExcelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryExcelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryVO;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ZtKanBanService {

    /**
     * Used only by the three Excel exports, which log write failures at info level and do not
     * rethrow them.
     */
    private static final Logger log = LoggerFactory.getLogger(ZtKanBanService.class);

    /**
     * Programs, projects and sprints are all rows reached through this DAO, told apart by their
     * type column ("program", "project", "sprint") and nested through their parent id.
     */
    @Autowired
    private ZtProjectDAO ztProjectDAO;

    /**
     * Link rows between projects or sprints and stories, read only for their project and story
     * columns to turn container ids into story ids.
     */
    @Autowired
    private ZtProjectStoryDAO ztProjectStoryDAO;

    @Autowired
    private ZtTaskDAO ztTaskDAO;

    @Autowired
    private ZtBugDAO ztBugDAO;

    @Autowired
    private ZtStoryDAO ztStoryDAO;

    @Autowired
    private ZtProductDAO ztProductDAO;

    @Autowired
    private ZtModuleDAO ztModuleDAO;

    @Autowired
    private ZtProductplanDAO ztProductplanDAO;


    /**
     * Users are looked up by account to replace a story's assignedTo with the real name, and
     * listed per department in queryUserList.
     */
    @Autowired
    private ZtUserDAO ztUserDAO;


    /**
     * Supplies the flat department list that queryDeptList nests into a tree.
     */
    @Autowired
    private ZtDeptDAO ztDeptDAO;

    /**
     * Null dates are handled before the sort order is read, so a missing date sorts after any
     * present one even when sortOrder is empty or unknown: (null, d, null) returns 1 and (d, null,
     * null) returns -1. Rows without a date therefore sink to the end in both directions. Two
     * present dates are ordered only for "ascend" or "descend"; any other value returns 0 and
     * leaves the tie to the next key.
     */
    private static int compareValuesDate(LocalDate value1, LocalDate value2, String sortOrder) {
        if (value1 == null && value2 == null) {
            return 0;
        }
        if (value1 == null) {
            return 1;
        }
        if (value2 == null) {
            return -1;
        }
        if (StringUtils.isEmpty(sortOrder)) {
            return 0;
        }
        if ("ascend".equals(sortOrder)) {
            return value1.compareTo(value2);
        } else if ("descend".equals(sortOrder)) {
            return value2.compareTo(value1);
        }
        return 0;
    }

    /**
     * Returns 0 for an empty or unrecognised order, so the caller falls through to its next key.
     * "descend" swaps the arguments instead of negating: (3, 7, "descend") gives
     * Integer.compare(7, 3) = 1, which places 7 first.
     */
    private static int compareValuesInt(int value1, int value2, String sortOrder) {
        if (StringUtils.isEmpty(sortOrder)) {
            return 0;
        }
        if ("ascend".equals(sortOrder)) {
            return Integer.compare(value1, value2);
        } else if ("descend".equals(sortOrder)) {
            return Integer.compare(value2, value1);
        }
        return 0;
    }

    /**
     * Follows the same order rules as compareValuesInt. Float.compare unboxes the arguments and
     * ranks NaN above every other value.
     */
    private static int compareValuesFloat(Float value1, Float value2, String sortOrder) {
        if (StringUtils.isEmpty(sortOrder)) {
            return 0;
        }
        if ("ascend".equals(sortOrder)) {
            return Float.compare(value1, value2);
        } else if ("descend".equals(sortOrder)) {
            return Float.compare(value2, value1);
        }
        return 0;
    }

    /**
     * Builds the program tree from one fixed root id. Only nodes of type program appear; projects
     * and sprints are left out.
     */
    public List<ZtProjectLevelVO> getProgramLevel() {
        List<String> programIds = new ArrayList<>();
        programIds.add("394900");
        return getProgramsWithLevels(programIds);
    }


    /**
     * Recursively builds a node for every non-deleted program whose parent is in programIds. One
     * call yields the programs one level down, each with its direct child programs attached. Each
     * child then gets its own subtree from a recursive call with its id, so the tree ends where a
     * program has no child programs. Each node costs one child query, so deep trees issue many
     * small queries.
     */
    private List<ZtProjectLevelVO> getProgramsWithLevels(List<String> programIds) {
        List<ZtProjectLevelVO> programs = new ArrayList<>();

        // Rows of any type are fetched, but only programs pass the type check below.
        List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getParent, programIds).eq(ZtProject::getDeleted, "0"));
        for (ZtProject project : ztProjects) {
            if ("program".equals(project.getType())) {
                // Only program-type children are queried, so every child here is a program.
                List<ZtProject> childProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getParent, project.getId().toString()).eq(ZtProject::getType, "program").eq(ZtProject::getDeleted, "0"));
                ZtProjectLevelVO projectLevelVO = new ZtProjectLevelVO();
                projectLevelVO.setId(project.getId());
                projectLevelVO.setName(project.getName());
                projectLevelVO.setChildren(convertToProjectLevelVOs(childProjects));
                programs.add(projectLevelVO);

                // Because childProjects holds only programs, this check passes whenever the list
                // is non-empty. Each child VO then gets its subtree from a recursive call with its
                // own id, filling the children that convertToProjectLevelVOs left unset.
                if (!childProjects.isEmpty()) {
                    // 如果子项目下还有子项目则继续递归
                    if (hasProgramChild(childProjects)) {
                        for (ZtProjectLevelVO ztProjectLevelVO : projectLevelVO.getChildren()) {
                            List<String> collect = new ArrayList<>();
                            collect.add(ztProjectLevelVO.getId().toString());
                            ztProjectLevelVO.setChildren(getProgramsWithLevels(collect));
                        }
                    }
                }
            }
        }
        return programs;
    }

    /**
     * Copies only id and name; children are left for the caller to fill.
     */
    private List<ZtProjectLevelVO> convertToProjectLevelVOs(List<ZtProject> projects) {
        List<ZtProjectLevelVO> projectLevelVOs = new ArrayList<>();
        for (ZtProject project : projects) {
            ZtProjectLevelVO projectLevelVO = new ZtProjectLevelVO();
            projectLevelVO.setId(project.getId());
            projectLevelVO.setName(project.getName());
            projectLevelVOs.add(projectLevelVO);
        }
        return projectLevelVOs;
    }


    /**
     * Descends from the given program ids to the lowest programs, those whose direct children
     * include a project, and returns those program rows. Example: root R has programs A and B, A
     * holds only projects, and B holds program C, which holds projects. The pass on R returns A
     * and queues B. The recursive pass on B returns C. The result is [A, C].
     */
    private List<ZtProject> getProgram1(List<String> programIds) {
        List<String> programIds2 = new ArrayList<>();
        List<ZtProject> programs = new ArrayList<>();
        for (String programId : programIds) {
            // The id is wrapped in an array for in(). The row must exist and not be deleted,
            // because its id is read on the next line.
            ZtProject program = ztProjectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getId, new Object[]{programId}).eq(ZtProject::getDeleted, "0"));
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getParent, program.getId()).eq(ZtProject::getDeleted, "0"));

            // For each child of the given program: a program whose own children include another
            // program is queued for a deeper pass; a program with no program children, or with no
            // children at all, is returned as it is; a project child is handled by the branch
            // below.
            for (ZtProject project : ztProjects) {
                // 如果下级项目中有项目同时还有子项目，则继续向下查找
                if ("program".equals(project.getType())) {
                    List<ZtProject> childProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getParent, project.getId().toString()).eq(ZtProject::getDeleted, "0"));
                    // 如果子项目下还有子项目则继续递归
                    if (!childProjects.isEmpty()) {
                        if (hasProgramChild(childProjects)) {
                            programIds2.add(project.getId().toString());
                        } else {
                            programs.add(project);
                        }
                    } else {
                        programs.add(project);
                    }
                    // 遍历到项目就是最后一级项目，结束判断,退出该项目所在的循环添加上级项目
                } else if ("project".equals(project.getType())) {
                    // A project child means the given program is itself a lowest program. The
                    // break stops scanning siblings, so program children listed after this project
                    // are not examined.
                    programs.add(program);
                    break;
                }
            }
            // Queued programs are resolved by a recursive call, and its lowest programs are
            // appended after the ones found at this level.
            if (!programIds2.isEmpty()) {
                programs.addAll(getProgram1(programIds2));
            }
        }
        return programs;
    }

    /**
     * Returns true as soon as one element has type program, and false for an empty list.
     */
    private boolean hasProgramChild(List<ZtProject> projects) {
        for (ZtProject project : projects) {
            if ("program".equals(project.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据项目集id和类型输出对应的项目/迭代列表
     *
     * @param id
     * @param type
     * @param isShowAll
     * @return
     */
    public List<ZtProject> getProjectByProgramAndType(String id, String type, Boolean isShowAll) {
        // Resolves id to its lowest programs and returns their direct children of the requested
        // type. ne(!isShowAll, ...) adds the status <> closed condition only when isShowAll is
        // false. isShowAll must be non-null, because it is unboxed.
        List<Integer> ids = new ArrayList<>();
        List<ZtProject> program = getProgram(id);
        ids = program.stream().map(a -> a.getId()).collect(Collectors.toList());
        List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getParent, ids).eq(ZtProject::getType, type).eq(ZtProject::getDeleted, "0").ne(!isShowAll, ZtProject::getStatus, "closed"));
        return ztProjects;
    }

    /**
     * Wraps one program id for getProgram1, using the default id when it is empty.
     */
    private List<ZtProject> getProgram(String id) {
        List<String> programIds = new ArrayList<>();
        // 若无指定项目集id则取默认值
        if (StringUtils.isEmpty(id)) {
            id = "4004";
        }
        programIds.add(id);
        return getProgram1(programIds);
    }


    /**
     * 创建一个比较器lambda表达式
     *
     * @param begin_sort            项目开始时间
     * @param end_sort              项目结束时间
     * @param total_demand_sort     项目关联的需求总数
     * @param completed_demand_sort 项目关联的完成需求总数
     * @param residue_sort          项目剩余需求总数
     * @return
     */
    private Comparator<ZtProjectVO> createComparator1(String begin_sort, String end_sort, String total_demand_sort, String completed_demand_sort, String residue_sort) {
        // Keys are compared in a fixed priority: begin date, end date, total demand, completed
        // demand, then remaining demand. The first non-zero result wins. Dates are parsed with the
        // ISO yyyy-MM-dd format of LocalDate.parse. compareValuesDate orders null dates before it
        // checks the sort string, so projects without a begin date move to the end even when every
        // sort argument is null, as in the Excel export.
        return (p1, p2) -> {
            // 比较项目开始时间
            LocalDate date1 = null;
            LocalDate date2 = null;
            if (StringUtils.isNotEmpty(p1.getBegin())) {
                date1 = LocalDate.parse(p1.getBegin());
            }
            if (StringUtils.isNotEmpty(p2.getBegin())) {
                date2 = LocalDate.parse(p2.getBegin());
            }
            int beginComparison = compareValuesDate(date1, date2, begin_sort);
            // Returning at the first non-zero result makes each later key act only as a
            // tie-breaker.
            if (beginComparison != 0) return beginComparison;

            // 当开始时间相等时，比较项目截止时间
            LocalDate endDate1 = null;
            LocalDate endDate2 = null;
            if (StringUtils.isNotEmpty(p1.getEnd())) {
                endDate1 = LocalDate.parse(p1.getEnd());
            }
            if (StringUtils.isNotEmpty(p2.getEnd())) {
                endDate2 = LocalDate.parse(p2.getEnd());
            }
            int endComparison = compareValuesDate(endDate1, endDate2, end_sort);
            if (endComparison != 0) return endComparison;

            // An int key with an empty sort string yields 0 and is skipped. For example, with only
            // residue_sort = "descend", projects that tie on dates are ordered by remaining
            // demand, largest first.
            int totalDemandComparison = compareValuesInt(p1.getTotal_demand(), p2.getTotal_demand(), total_demand_sort);
            if (totalDemandComparison != 0) return totalDemandComparison;

            int completedDemandComparison = compareValuesInt(p1.getCompleted_demand(), p2.getCompleted_demand(), completed_demand_sort);
            if (completedDemandComparison != 0) return completedDemandComparison;

            int residueSortComparison = compareValuesInt(p1.getResidue(), p2.getResidue(), residue_sort);
            if (residueSortComparison != 0) return residueSortComparison;

            return 0;
        };
    }


    /**
     * 获取项目概况列表加上分页
     *
     * @param projectId
     * @param page
     * @param size
     * @param isShowAll
     * @return
     */
    public PageVO<ZtProjectVO> getProjectByProgramAndProject(String projectId, Integer page, Integer size, Boolean isShowAll, String begin_sort, String end_sort, String total_demand_sort, String completed_demand_sort, String residue_sort) {
        // Every project under the program is loaded and enriched before sorting and paging, so the
        // sort order spans all pages, not just the current one. isShowAll must be non-null.
        List<ZtProject> grade4Project = getGrade4Project(projectId);
        if (!isShowAll) {
            // Closed projects are removed before counting, so the total and the paging exclude
            // them.
            grade4Project = grade4Project.stream().filter(project -> !"closed".equals(project.getStatus())).collect(Collectors.toList());
        }
        PageVO<ZtProjectVO> pageVO = new PageVO<>();
        pageVO.setPage(Long.valueOf(page));
        pageVO.setSize(Long.valueOf(size));
        pageVO.setTotal(new Integer(grade4Project.size()).longValue());
        // hasNext compares the page count with the current page, which is 1-based as the skip
        // below shows. A total of 23 with size 10 gives ceil(2.3) = 3 pages, so page 2 has a next
        // page and page 3 does not.
        pageVO.setHasNext((int) Math.ceil((double) pageVO.getTotal() / pageVO.getSize()) > pageVO.getPage());
        List<ZtProjectVO> ztProjectVOS = new ArrayList<>();
        for (ZtProject ztProject : grade4Project) {
            ZtProjectVO ztProjectVO = new ZtProjectVO();
            BeanUtils.copyProperties(ztProject, ztProjectVO);
            // 根据当前日期和截止时间判断项目是否延期
            LocalDate now = LocalDate.now();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Only wait and doing projects can be marked. The end string must match yyyy-MM-dd or
            // the parse throws. The new status is set only on the returned VO; no update is issued
            // here.
            if ("wait".equals(ztProjectVO.getStatus()) || "doing".equals(ztProjectVO.getStatus())) {
                LocalDate end = LocalDate.parse(ztProjectVO.getEnd(), dateTimeFormatter);
                // isAfter is strict, so a project that ends today is not yet overdue.
                boolean before = now.isAfter(end);
                // 延期后项目状态修改为extension
                if (before == true) {
                    ztProjectVO.setStatus("extension");
                }
            }
            // One sprint query and one story query run for each project, so the cost grows with
            // the number of projects, not with the page size.
            List<ZtProject> sprints = ztProjectDAO.getProjectByProgramAndType(ztProjectVO.getId().toString(), "sprint");
            // The sprint entities are changed in memory, so the sprint list attached below shows
            // the derived extension status.
            for (ZtProject sprint : sprints) {
                if ("wait".equals(sprint.getStatus()) || "doing".equals(sprint.getStatus())) {
                    LocalDate end = LocalDate.parse(sprint.getEnd(), dateTimeFormatter);
                    boolean before = now.isAfter(end);
                    // 延期后项目状态修改为extension
                    if (before == true) {
                        sprint.setStatus("extension");
                    }
                }
            }
            // Stories are counted by status: closed counts as completed, active counts as
            // remaining, and any other status counts only in the total. For example, 5 stories
            // with 2 closed, 2 active and 1 in another status give total 5, completed 2 and
            // residue 2.
            List<ZtStory> ztStories = ztStoryDAO.getProjectDemandByProjectId(ztProject.getId());

            Long closedCount = ztStories.stream()
                    .filter(ztStory -> "closed".equals(ztStory.getStatus()))
                    .count();
            Long activeCount = ztStories.stream()
                    .filter(ztStory -> "active".equals(ztStory.getStatus()))
                    .count();
            ztProjectVO.setTotal_demand(ztStories.size());
            ztProjectVO.setCompleted_demand(closedCount.intValue());
            ztProjectVO.setResidue(activeCount.intValue());

            ztProjectVO.setSprint_list(sprints);
            ztProjectVOS.add(ztProjectVO);
        }
        // Sorting runs on the full list before skip/limit. Page 2 with size 10 skips (2 - 1) * 10
        // = 10 rows and takes the next 10.
        ztProjectVOS.sort(createComparator1(begin_sort, end_sort, total_demand_sort, completed_demand_sort, residue_sort));
        List<ZtProjectVO> subList = ztProjectVOS.stream()
                .skip((page - 1) * size)
                .limit(size)
                .collect(Collectors.toList());
        pageVO.setProject(subList);

        return pageVO;
    }

    /**
     * 根据项目id获取四级及以下的项目
     *
     * @param id
     * @return
     */
    private List<ZtProject> getGrade4Project(String id) {
        // Returns the projects the kanban lists for an id: the project itself when the id names a
        // project, and otherwise the non-deleted children of the lowest programs below it.
        List<ZtProject> resultProjectIds = new ArrayList<>();
        ZtProject project = ztProjectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getId, id).eq(ZtProject::getDeleted, "0"));
        // A missing or deleted row, or a row that is a program, falls through to the program
        // search.
        if (project != null && "project".equals(project.getType())) {
            resultProjectIds.add(project);
            return resultProjectIds;
        }

        if (StringUtils.isEmpty(id)) {
            id = "4004";
        }
        List<String> parentIds = new ArrayList<>();
        parentIds.add(id);
        // Children of the lowest programs are returned whatever their type. Callers remove closed
        // ones when they need to.
        List<ZtProject> program1 = getProgram1(parentIds);
        List<Integer> collect = program1.stream().map(a -> a.getId()).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(program1)) {
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getParent, collect).eq(ZtProject::getDeleted, "0"));
            resultProjectIds.addAll(ztProjects);
        } else {
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getParent, id).eq(ZtProject::getDeleted, "0"));
            if (!CollectionUtils.isEmpty(ztProjects)) {
                resultProjectIds.addAll(ztProjects);
            }
        }

        return resultProjectIds;
    }

    /**
     * 根据项目集id获取所有下级迭代/项目
     *
     * @param ids
     * @return
     */
    public List<ZtProject> getSprintByProgramAndType(List<String> ids, String sprint, Boolean isShowAll) {
        // For each program id, collects the sprint-type rows whose parent is one of that program's
        // projects, and concatenates the results. isShowAll must be non-null. When it is false,
        // closed projects are dropped before their sprints are looked up, but the sprints' own
        // status is not filtered.
        ArrayList<ZtProject> returnZtProjects = new ArrayList<>();
        if (CollectionUtils.isEmpty(ids)) {
            // 默认值
            ids = new ArrayList<>();
            ids.add("4004");
        }
        for (String id : ids) {
            List<ZtProject> grade4Project = getGrade4Project(id);
            if (!isShowAll) {
                grade4Project = grade4Project.stream().filter(project -> !"closed".equals(project.getStatus())).collect(Collectors.toList());
            }
            List<String> projectIds = grade4Project.stream().map(a -> a.getId().toString()).collect(Collectors.toList());
            // Only id and name are selected for the returned sprints. An empty projectIds list,
            // for example when every project is closed, adds no sprints.
            if (CollectionUtils.isEmpty(projectIds)) {
                continue;
            }
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().select(ZtProject::getId, ZtProject::getName).in(ZtProject::getParent, projectIds).eq(ZtProject::getDeleted, "0").eq(ZtProject::getType, sprint));
            returnZtProjects.addAll(ztProjects);
        }
        return returnZtProjects;
    }

    /**
     * 创建一个比较器lambda表达式
     *
     * @param id_sort                     需求id
     * @param plan_end_sort               需求所属计划截止时间
     * @param pri_sort                    需求优先级
     * @param estimate_sort               需求预估工时
     * @param consumed_sort               需求消耗工时
     * @param associated_tasks_number_sort 需求关联任务数量
     * @param associated_bugs_number_sort  需求关联缺陷数量
     * @return
     */
    private Comparator<ZtStoryVO> createComparator2(String id_sort, String plan_end_sort,
                                                    String pri_sort, String estimate_sort, String consumed_sort,
                                                    String associated_tasks_number_sort, String associated_bugs_number_sort) {
        // Unlike createComparator1, each key is consulted only when its sort string is non-empty.
        // With all sort strings null, every pair compares as 0, and the stable List.sort keeps the
        // query order. Keys apply in this order: id, plan end, priority, estimate, consumed hours,
        // task count, bug count. Ids and priorities are strings parsed as ints, so they compare
        // numerically: under ascend, id 9 sorts before id 10.
        return (p1, p2) -> {

            if (!StringUtils.isEmpty(id_sort)) {
                int idSortComparison = compareValuesInt(Integer.parseInt(p1.getId()), Integer.parseInt(p2.getId()), id_sort);
                if (idSortComparison != 0) return idSortComparison;
            }

            // 需求所属计划截止时间排序
            if (!StringUtils.isEmpty(plan_end_sort)) {
                LocalDate date1 = null;
                LocalDate date2 = null;
                if (StringUtils.isNotEmpty(p1.getPlan_end())) {
                    date1 = LocalDate.parse(p1.getPlan_end());
                }
                if (StringUtils.isNotEmpty(p2.getPlan_end())) {
                    date2 = LocalDate.parse(p2.getPlan_end());
                }
                int planEndComparison = compareValuesDate(date1, date2, plan_end_sort);
                if (planEndComparison != 0) return planEndComparison;
            }

            // 需求优先级排序
            if (!StringUtils.isEmpty(pri_sort)) {
                int priComparison = compareValuesInt(Integer.parseInt(p1.getPri()), Integer.parseInt(p2.getPri()), pri_sort);
                if (priComparison != 0) return priComparison;
            }

            // 需求预估工时排序
            if (!StringUtils.isEmpty(estimate_sort)) {
                int estimateComparison = compareValuesInt(p1.getEstimate(), p2.getEstimate(), estimate_sort);
                if (estimateComparison != 0) return estimateComparison;
            }

            // 需求消耗工时排序
            if (!StringUtils.isEmpty(consumed_sort)) {
                int consumedSortComparison = compareValuesFloat(p1.getConsumed(), p2.getConsumed(), consumed_sort);
                if (consumedSortComparison != 0) return consumedSortComparison;
            }

            // 需求关联任务数量排序
            if (!StringUtils.isEmpty(associated_tasks_number_sort)) {
                int associatedTasksNumberSortComparison = compareValuesInt(p1.getAssociated_tasks_number(), p2.getAssociated_tasks_number(), associated_tasks_number_sort);
                if (associatedTasksNumberSortComparison != 0) return associatedTasksNumberSortComparison;
            }

            // 需求关联缺陷数量排序
            if (!StringUtils.isEmpty(associated_bugs_number_sort)) {
                int associatedBugsNumberSortComparison = compareValuesInt(p1.getAssociated_bugs_number(), p2.getAssociated_bugs_number(), associated_bugs_number_sort);
                if (associatedBugsNumberSortComparison != 0) return associatedBugsNumberSortComparison;
            }
            return 0;
        };
    }

    /**
     * 根据项目id或迭代id获取对应的项目需求/迭代需求
     *
     * @param programId
     * @param projectIds
     * @param sprintId
     * @param page
     * @param size
     * @param isShowAll
     * @return
     */
    public PageVO<ZtStoryVO> getStoryByProjectOrSprint(String programId, List<Integer> projectIds, String sprintId, Integer page, Integer size, Boolean isShowAll, String status, String id_sort, String plan_end_sort, String pri_sort, String estimate_sort, String consumed_sort, String associated_tasks_sort, String associated_bugs_sort) {
        // The method switches on status, so status must be non-null; a null String in a switch
        // throws NullPointerException. "completed" keeps stages closed and released, "unfinished"
        // keeps the rest, and any other value keeps all stories.
        List<ZtStoryVO> ztStoryVOS = getStoryByProjectOrSprint(programId, projectIds, sprintId, isShowAll);
        switch (status) {
            case "completed":
                ztStoryVOS = ztStoryVOS.stream()
                        .filter(ztStoryVO -> "closed".equals(ztStoryVO.getStage()) || "released".equals(ztStoryVO.getStage()))
                        .collect(Collectors.toList());
                break;
            case "unfinished":
                ztStoryVOS = ztStoryVOS.stream()
                        .filter(ztStoryVO -> !"closed".equals(ztStoryVO.getStage()) && !"released".equals(ztStoryVO.getStage()))
                        .collect(Collectors.toList());
                break;
            default:
                // Handle other status
                break;
        }

        // The total is taken after the stage filter but before paging, so it counts matching
        // stories across all pages.
        Integer storyCountByProjectId = ztStoryVOS.size();
        ztStoryVOS.sort(createComparator2(id_sort, plan_end_sort, pri_sort, estimate_sort, consumed_sort, associated_tasks_sort, associated_bugs_sort));

        // Paging is done in memory after sorting. Page 1 with size 20 returns rows 0 to 19.
        List<ZtStoryVO> subList = ztStoryVOS.stream()
                .skip((page - 1) * size)
                .limit(size)
                .collect(Collectors.toList());
        PageVO<ZtStoryVO> ztProjectVOPageVO = new PageVO<>();
        ztProjectVOPageVO.setPage(Long.valueOf(page));
        ztProjectVOPageVO.setSize(Long.valueOf(size));
        ztProjectVOPageVO.setProject(subList);
        ztProjectVOPageVO.setPage(Long.valueOf(page));
        ztProjectVOPageVO.setSize(Long.valueOf(size));
        ztProjectVOPageVO.setTotal(storyCountByProjectId.longValue());
        // For example, 41 matching stories with size 20 give 3 pages, so hasNext is true for pages
        // 1 and 2.
        ztProjectVOPageVO.setHasNext((int) Math.ceil((double) ztProjectVOPageVO.getTotal() / ztProjectVOPageVO.getSize()) > ztProjectVOPageVO.getPage());
        return ztProjectVOPageVO;
    }


    /**
     * description : { 根据项目id或迭代id获取对应的项目需求/迭代需求 }
     *
     * @return
     * @Param: programId, projectIds, sprintId, isShowAll
     */
    private List<ZtStoryVO> getStoryByProjectOrSprint(String programId, List<Integer> projectIds, String sprintId, Boolean isShowAll) {
        // Builds story VOs with task, bug, product, module, plan and assignee data for one of
        // three scopes: a single sprint, explicit project ids, or all projects under a program
        // plus their direct children. The scope ids are looked up in the project-story link table.
        // Stories, tasks and bugs are then fetched in bulk and joined in memory through maps keyed
        // by story id.
        List<ZtStoryVO> ztStoryVOS = new ArrayList<>();
        List<Integer> sprintIds = new ArrayList<>();
        List<ZtStory> storys = new ArrayList<>();
        Date sprintStart = null;
        Date sprintEnd = null;
        //1. 根据项目id或迭代id查询项目id/迭代id
        if (StringUtils.isEmpty(sprintId)) {
            // With no project ids, the scope is every project under the program plus each
            // project's non-deleted children. Stories linked to either a project or one of its
            // sprints are therefore included.
            if (CollectionUtils.isEmpty(projectIds)) {
                // 从节点开始向下获取所有级别的项目迭代信息
                List<ZtProject> grade4Project = getGrade4Project(programId);
                // 根据isShowAll判断是否要移除关闭状态的项目
                if (!isShowAll) {
                    grade4Project = grade4Project.stream().filter(project -> !"closed".equals(project.getStatus())).collect(Collectors.toList());
                }
                List<Integer> getProjectIds = grade4Project.stream().map(t -> t.getId()).collect(Collectors.toList());

                List<ZtProject> ztProjects = CollectionUtils.isEmpty(getProjectIds) ? new ArrayList<>() : ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getParent, getProjectIds).eq(ZtProject::getDeleted, "0"));
                sprintIds.addAll(getProjectIds);
                sprintIds.addAll(ztProjects.stream().map(a -> a.getId()).collect(Collectors.toList()));
            } else {
                // Given project ids are used as they are, without checking their type or status.
                sprintIds.addAll(projectIds);
            }
        } else {
            // A sprint id must name a non-deleted sprint row; otherwise get(0) below throws
            // IndexOutOfBoundsException.
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().select(ZtProject::getId, ZtProject::getRealBegan, ZtProject::getRealEnd).in(ZtProject::getId, new Object[]{sprintId}).eq(ZtProject::getDeleted, "0").eq(ZtProject::getType, "sprint"));
            sprintIds = ztProjects.stream().map(t -> t.getId()).collect(Collectors.toList());
            sprintStart = ztProjects.get(0).getRealBegan();
            sprintEnd = ztProjects.get(0).getRealEnd();
        }

        //2. 根据迭代id/项目id获取对应的需求id
        List<ZtProjectStory> ztProjectStories = CollectionUtils.isEmpty(sprintIds) ? new ArrayList<>() : ztProjectStoryDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProjectStory>().select(ZtProjectStory::getProject, ZtProjectStory::getStory).in(ZtProjectStory::getProject, sprintIds));
        List<Integer> storyIds = ztProjectStories.stream().map(a -> a.getStory()).collect(Collectors.toList());

        //3. 根据需求id获取需求信息
        if (!CollectionUtils.isEmpty(storyIds)) {
            storys = ztProjectStoryDAO.getStoryByProjectId(storyIds);
        }

        List<ZtTask> allZtTasks;
        List<ZtBug> allZtBugs;
        if (!CollectionUtils.isEmpty(storys)) {
            //4.根据需求id（及迭代id）获取任务信息和缺陷信息
            if (!StringUtils.isEmpty(sprintId)) {
                // With a sprint id, tasks and bugs are limited to that execution.
                allZtTasks = ztTaskDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtTask>().select(ZtTask::getId, ZtTask::getConsumed, ZtTask::getLeft, ZtTask::getStatus, ZtTask::getStory).in(ZtTask::getStory, storyIds).eq(ZtTask::getDeleted, "0").eq(ZtTask::getExecution, sprintId));
                allZtBugs = ztBugDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtBug>().select(ZtBug::getId, ZtBug::getStory, ZtBug::getStatus).in(ZtBug::getStory, storyIds).eq(ZtBug::getExecution, sprintId));
            } else {
                allZtTasks = ztTaskDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtTask>().select(ZtTask::getId, ZtTask::getConsumed, ZtTask::getLeft, ZtTask::getStatus, ZtTask::getStory).in(ZtTask::getStory, storyIds).eq(ZtTask::getDeleted, "0"));
                // This branch runs only when sprintId is empty, so bugs are not limited by
                // execution.
                allZtBugs = ztBugDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtBug>().select(ZtBug::getId, ZtBug::getStory, ZtBug::getStatus).in(ZtBug::getStory, storyIds));
            }
        } else {
            allZtTasks = new ArrayList<>();
            allZtBugs = new ArrayList<>();
        }
        // 将任务按照需求Id存储到集合里
        Map<String, List<ZtTask>> ztTaskMap = allZtTasks.stream()
                .filter(task -> task.getStory() != null)
                .collect(Collectors.groupingBy(task -> task.getStory().toString()));
        // 将缺陷按照需求Id存储到集合里
        Map<String, List<ZtBug>> ztBugMap = allZtBugs.stream()
                .filter(ztBug -> ztBug.getStory() != null)
                .collect(Collectors.groupingBy(bug -> bug.getStory().toString()));

        // The product, module, plan and user tables are read whole, with only the needed columns,
        // then indexed by id, or by account for users. Collectors.toMap throws
        // IllegalStateException when a key repeats, so these ids and accounts must be unique.
        List<ZtProduct> allZtProducts = ztProductDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProduct>().select(ZtProduct::getId, ZtProduct::getName));
        // 将产品信息存入集合
        Map<Integer, ZtProduct> ztProductMap = allZtProducts.stream()
                .collect(Collectors.toMap(
                        ZtProduct::getId, // key mapper
                        product -> product // value mapper
                ));

        List<ZtModule> allZtModules = ztModuleDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtModule>().select(ZtModule::getId, ZtModule::getName));
        // 将模块信息存入集合
        Map<Integer, ZtModule> ztModuleMap = allZtModules.stream()
                .collect(Collectors.toMap(
                        ZtModule::getId, // key mapper
                        ztModule -> ztModule // value mapper
                ));

        List<ZtProductplan> allZtProductplans = ztProductplanDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProductplan>().select(ZtProductplan::getId, ZtProductplan::getEnd));
        // 将产品计划信息存入集合
        Map<String, ZtProductplan> ztProductplanMap = allZtProductplans.stream()
                .collect(Collectors.toMap(
                        ZtProductplan::getId, // key mapper
                        ztProductplan -> ztProductplan // value mapper
                ));

        List<ZtUser> allZtUsers = ztUserDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtUser>().select(ZtUser::getId, ZtUser::getAccount, ZtUser::getRealname));
        // 将指派给信息存入集合
        Map<String, ZtUser> ztUserMap = allZtUsers.stream()
                .collect(Collectors.toMap(
                        ZtUser::getAccount, // 使用account作为键
                        ztUser -> ztUser // 使用ZtUser对象作为值
                ));

        // BeanUtils.copyProperties fills the VO from the story first. The derived fields set
        // afterwards overwrite any copied values of the same name.
        ztStoryVOS = storys.stream().map(story -> {
            ZtStoryVO ztStoryVO = new ZtStoryVO();

            // 将Story对象的属性复制到StoryVO对象中
            BeanUtils.copyProperties(story, ztStoryVO);

            // 获取Story对应的任务列表
            List<ZtTask> getZtTasks = ztTaskMap.getOrDefault(story.getId(), new ArrayList<>());

            // 计算任务的消耗工时和剩余工时之和，填充到StoryVO中
            double consumedSum = getZtTasks.stream().collect(Collectors.summingDouble(ZtTask::getConsumed));
            double leftSum = getZtTasks.stream().collect(Collectors.summingDouble(ZtTask::getLeft));

            // 填充ZtStoryVO的字段
            ztStoryVO.setConsumed((float) consumedSum);
            ztStoryVO.setLeft((float) leftSum);

            // A task counts as completed when its status value is done or closed. For example,
            // tasks in done, doing and closed give 3 associated and 2 completed.
            ztStoryVO.setAssociated_tasks_number(getZtTasks.size());
            // 统计完成任务数和关联的任务总数
            Long completed_tasks_number = getZtTasks.stream().filter(task -> "done".equals(task.getStatus().getValue()) || "closed".equals(task.getStatus().getValue())).count();
            ztStoryVO.setCompleted_tasks_number(completed_tasks_number.intValue());

            // A bug counts as completed when it is resolved or closed.
            List<ZtBug> getZtBugs = ztBugMap.getOrDefault(story.getId(), new ArrayList<>());
            ztStoryVO.setAssociated_bugs_number(getZtBugs.size());
            // 统计完成缺陷数和关联的缺陷总数
            Long completed_bugs_number = getZtBugs.stream().filter(bug -> "resolved".equals(bug.getStatus()) || "closed".equals(bug.getStatus())).count();
            ztStoryVO.setCompleted_bugs_number(completed_bugs_number.intValue());

            // 通过产品id获取对应的产品信息
            ZtProduct ztProduct = ztProductMap.get(ztStoryVO.getProduct());
            // A missing product or module gives an empty name, while a missing plan leaves
            // plan_end null.
            ztStoryVO.setProduct_name(ztProduct == null ? "" : ztProduct.getName());
            // 通过模块id获取对应的模块信息
            ZtModule ztModule = ztModuleMap.get(ztStoryVO.getModule());
            ztStoryVO.setModule_name(ztModule == null ? "" : ztModule.getName());
            // 通过计划id获取对应的计划截止时间
            ZtProductplan ztProductplan = ztProductplanMap.get(story.getPlan());
            ztStoryVO.setPlan_end(ztProductplan == null ? null : ztProductplan.getEnd());
            // 通过账号返回关联的真实姓名
            ZtUser ztUser = ztUserMap.get(story.getAssignedTo());
            // The copied account is replaced by the user's real name. When no user has that
            // account, assignedTo becomes null.
            ztStoryVO.setAssignedTo(ztUser == null ? null : ztUser.getRealname());

            return ztStoryVO;

        }).collect(Collectors.toList());

        return ztStoryVOS;
    }

    /**
     * description : { 获取指定项目集下的产品信息（找到项目集下的所有项目，并根据项目id找到对应的产品信息） }
     *
     * @return
     * @Param: programId
     */
    public List<ZtProduct> getProductByProgram(String programId, Boolean isShowAll) {
        // Finds products through the program's projects: getProjectByProgramAndType returns the
        // non-deleted project-type rows under the lowest programs, and the DAO maps those project
        // ids to products. When isShowAll is false, closed projects are excluded first and closed
        // products afterwards. isShowAll must be non-null.
        if (StringUtils.isEmpty(programId)) {
            programId = "4004";
        }
        //获取所有项目id
        List<ZtProject> projectList = getProjectByProgramAndType(programId, "project", isShowAll);
        List<Integer> projectIds = projectList.stream().map(project -> project.getId()).collect(Collectors.toList());

        List<ZtProduct> ztProducts = ztProductDAO.getProductByProject(projectIds);
        if (!isShowAll) {
            ztProducts = ztProducts.stream().filter(ztProduct -> !"closed".equals(ztProduct.getStatus())).collect(Collectors.toList());
        }
        return ztProducts;
    }

    /**
     * 根据产品获取模块
     *
     * @param programId
     * @param productId
     * @param isShowAll
     * @return
     */
    public List<ZtModuleLevelVO> getModuleByProduct(String programId, String productId, Boolean isShowAll) {
        // An explicit productId, parsed as an int, takes precedence over programId; otherwise
        // every product of the program is used. Only story modules are fetched, with id, name and
        // parent, and buildHierarchy nests them.
        List<Integer> productIds = new ArrayList<>();
        if (StringUtils.isEmpty(productId)) {
            List<ZtProduct> productByProgram = getProductByProgram(programId, isShowAll);
            productIds = productByProgram.stream().map(a -> a.getId()).collect(Collectors.toList());
        } else {
            productIds.add(Integer.parseInt(productId));
        }
        List<ZtModule> ztModules = ztModuleDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtModule>().select(ZtModule::getId, ZtModule::getName, ZtModule::getParent).in(ZtModule::getRoot, productIds).eq(ZtModule::getType, "story").eq(ZtModule::getDeleted, "0"));
        List<ZtModuleLevelVO> ztModuleLevelVOS = buildHierarchy(ztModules);
        return ztModuleLevelVOS;
    }

    /**
     * Indexes every module by id, then attaches each one to its parent's children; modules whose
     * parent is null or 0 become roots. A module whose parent is not in the fetched set is
     * attached nowhere and drops out of the result. Example: modules 1 (parent 0), 2 (parent 1)
     * and 3 (parent 9, not fetched) give one root, 1, with child 2, and module 3 is omitted. Root
     * and child order follows the map's iteration order, not the query order.
     */
    private List<ZtModuleLevelVO> buildHierarchy(List<ZtModule> ztModules) {
        // Map to store ZtModuleLevelVO by id
        Map<Integer, ZtModuleLevelVO> voMap = ztModules.stream()
                .map(module -> new ZtModuleLevelVO(module.getId(), module.getName(), module.getParent(), new ArrayList<>()))
                .collect(Collectors.toMap(ZtModuleLevelVO::getId, vo -> vo));

        // List to store root nodes
        List<ZtModuleLevelVO> rootModules = new ArrayList<>();

        // Populate children for each node
        for (ZtModuleLevelVO vo : voMap.values()) {
            if (vo.getParent() == null || vo.getParent() == 0) {
                rootModules.add(vo);
            } else {
                ZtModuleLevelVO parentVO = voMap.get(vo.getParent());
                if (parentVO != null) {
                    if (CollectionUtils.isEmpty(parentVO.getChildren())){
                        parentVO.setChildren(new ArrayList<>());
                    }
                    parentVO.getChildren().add(vo);
                }
            }
        }

        return rootModules;
    }

    /**
     * 根据模块或产品获取需求
     *
     * @param programId
     * @param productId
     * @param moduleIds
     * @param page
     * @param size
     * @param isShowAll
     * @param id_sort
     * @param plan_end_sort
     * @param pri_sort
     * @param estimate_sort
     * @param consumed_sort
     * @param associated_tasks_sort
     * @param associated_bugs_sort
     * @return
     */
    public PageVO<ZtStoryVO> getStoryByProductOrModule(String programId, String productId, List<String> moduleIds, Integer page, Integer size, Boolean isShowAll, String status, String id_sort, String plan_end_sort, String pri_sort, String estimate_sort, String consumed_sort, String associated_tasks_sort, String associated_bugs_sort) {
        // Unlike the project view, the status filter, sorting and paging are delegated to the DAO.
        // This method only gathers story ids by module, by product, or by all products of the
        // program, then asks the DAO for a count and for one page.
        List<String> storyIds;

        if (CollectionUtils.isEmpty(moduleIds)) {
            if (StringUtils.isEmpty(productId)) {
                List<ZtProduct> productByProgram = getProductByProgram(programId, isShowAll);
                List<Integer> productIds = productByProgram.stream().map(ZtProduct::getId).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(productIds)) {
                    // Returns null, not an empty page, when no products or stories are found. The
                    // Excel export then writes an empty sheet.
                    return null;
                }
                storyIds = ztStoryDAO.getStoryIdByProductIds(productIds);
            } else {
                int productIdInt = Integer.parseInt(productId);
                List<Integer> productIds = new ArrayList<>();
                productIds.add(productIdInt);
                storyIds = ztStoryDAO.getStoryIdByProductIds(productIds);
            }
        } else {
            // The direct children of the given modules are appended to the caller's list in place
            // before stories are looked up. Only one level is added, so grandchildren are not
            // included, and the list must be modifiable.
            List<ZtModule> ztModules = ztModuleDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtModule>().select(ZtModule::getId).in(ZtModule::getParent, moduleIds).eq(ZtModule::getDeleted, "0"));
            moduleIds.addAll(ztModules.stream().map(a -> a.getId().toString()).collect(Collectors.toList()));
            storyIds = ztStoryDAO.getStoryIdByModuleIds(moduleIds);
        }

        if (storyIds == null || storyIds.isEmpty()) {
            return null;
        }

        // page1 is the row offset and size1 the end row of the page. Page 3 with size 10 gives 20
        // and 30. Both go to the DAO together with the sort strings and the status.
        Integer page1 = (page - 1) * size;
        Integer size1 = page * size;

        Long total = ztStoryDAO.getStoryByProductIdOrModuleIdSum(storyIds,status);

        List<ZtStoryVO> ztStoryVOS = ztStoryDAO.getStoryByProductIdOrModuleId(storyIds, id_sort, plan_end_sort, pri_sort, estimate_sort, consumed_sort, associated_tasks_sort, associated_bugs_sort,page1,size1,status);

        PageVO<ZtStoryVO> ztProjectVOPageVO = new PageVO<>();
        ztProjectVOPageVO.setPage(Long.valueOf(page));
        ztProjectVOPageVO.setSize(Long.valueOf(size));
        ztProjectVOPageVO.setProject(ztStoryVOS);
        ztProjectVOPageVO.setTotal(total);
        ztProjectVOPageVO.setPage(Long.valueOf(page));
        // The reported size shrinks to the total when fewer rows exist. A total of 4 with size 10
        // reports size 4, so hasNext is ceil(4 / 4) = 1 > 1, which is false.
        ztProjectVOPageVO.setSize(ztProjectVOPageVO.getTotal() > size ? Long.valueOf(size) : ztProjectVOPageVO.getTotal());
        ztProjectVOPageVO.setHasNext((int) Math.ceil((double) ztProjectVOPageVO.getTotal() / ztProjectVOPageVO.getSize()) > ztProjectVOPageVO.getPage());
        return ztProjectVOPageVO;
    }


    /**
     * 项目或迭代导出Excel
     * @param programId
     * @param page
     * @param size
     * @param isShowAll
     */
    public void getProjectToExcel(String programId, Integer page, Integer size, Boolean isShowAll) {
        // Response headers are set before the query runs. Page, size and isShowAll are passed
        // through, so only one page of projects is exported, and all sort arguments are null.
        // Project status is converted through KanBanStatus.fromValue before writing.
        HttpServletResponse response = getHttpServletResponse();

        PageVO<ZtProjectVO> projectByProgramAndProject = getProjectByProgramAndProject(programId, page, size, isShowAll,null,null,null,null,null);
        ArrayList<ZtProjectExcelVO> ztProjectExcelVOS = new ArrayList<>();
        for (ZtProjectVO ztProjectVO : projectByProgramAndProject.getProject()) {
            ZtProjectExcelVO ztProjectExcelVO = new ZtProjectExcelVO();
            BeanUtils.copyProperties(ztProjectVO, ztProjectExcelVO);
            ztProjectExcelVO.setStatus(KanBanStatus.fromValue(ztProjectVO.getStatus()));
            if (!CollectionUtils.isEmpty(ztProjectVO.getSprint_list())) {
                for (ZtProject ztProject : ztProjectVO.getSprint_list()) {
                    ztProjectExcelVO.setSprint_name(ztProject.getName());
                    ztProjectExcelVO.setSprint_begin(ztProject.getBegin());
                    ztProjectExcelVO.setSprint_end(ztProject.getEnd());
                }
            }
            ztProjectExcelVOS.add(ztProjectExcelVO);
        }
        try {
            // EasyExcel takes the header row from ZtProjectExcelVO and writes the rows into one
            // sheet directly on the response stream. A failure is logged with its message only.
            EasyExcel.write(response.getOutputStream(), ZtProjectExcelVO.class)
                    .sheet("项目详情表")
                    .doWrite(ztProjectExcelVOS);
        } catch (Exception e) {
            log.info(e.getMessage());
        }
    }

    /**
     * 项目或迭代下需求导出Excel
     * @param programId
     * @param projectId
     * @param sprintId
     * @param page
     * @param size
     * @param isShowAll
     * @param status
     */
    public void getStoryByProjectToExcel(String programId, List<Integer> projectId, String sprintId, Integer page, Integer size, Boolean isShowAll, String status) {
        // Exports one page of project or sprint stories with no sorting. status must be non-null
        // because the paged method switches on it. Status and stage are converted through
        // KanBanStatus before writing.
        HttpServletResponse response = getHttpServletResponse();
        PageVO<ZtStoryVO> ztStoryVOPageVO = getStoryByProjectOrSprint(programId, projectId, sprintId, page, size, isShowAll, status, null, null, null, null, null, null, null);
        ArrayList<ZtStoryExcelVO> ztStoryExcelVOS = new ArrayList<>();
        for (ZtStoryVO ztStoryVO : ztStoryVOPageVO.getProject()) {
            ZtStoryExcelVO ztStoryExcelVO = new ZtStoryExcelVO();
            BeanUtils.copyProperties(ztStoryVO, ztStoryExcelVO);
            ztStoryExcelVO.setStatus(KanBanStatus.fromValue(ztStoryVO.getStatus()));
            ztStoryExcelVO.setStage(KanBanStatus.fromValue(ztStoryVO.getStage()));
            ztStoryExcelVOS.add(ztStoryExcelVO);
        }
        try {
            EasyExcel.write(response.getOutputStream(), ZtStoryExcelVO.class)
                    .sheet("项目需求表")
                    .doWrite(ztStoryExcelVOS);
        } catch (Exception e) {
            log.info(e.getMessage());
        }
    }

    /**
     * 产品或模块下需求导出Excel
     * @param programId
     * @param productId
     * @param moduleId
     * @param page
     * @param size
     * @param isShowAll
     * @param status
     */
    public void getStoryByProductToExcel(String programId, String productId, List<String> moduleId, Integer page, Integer size, Boolean isShowAll, String status) {
        // The called method appends child module ids to moduleId in place.
        HttpServletResponse response = getHttpServletResponse();
        PageVO<ZtStoryVO> storyByProduct = getStoryByProductOrModule(programId, productId, moduleId, page, size, isShowAll, status, null, null, null, null, null, null, null);
        ArrayList<ZtStoryExcelVO> ztStoryExcelVOS = new ArrayList<>();
        for (ZtStoryVO ztStoryVO : storyByProduct == null ? new ArrayList<ZtStoryVO>() : storyByProduct.getProject()) {
            ZtStoryExcelVO ztStoryExcelVO = new ZtStoryExcelVO();
            BeanUtils.copyProperties(ztStoryVO, ztStoryExcelVO);
            ztStoryExcelVO.setStatus(KanBanStatus.fromValue(ztStoryVO.getStatus()));
            ztStoryExcelVO.setStage(KanBanStatus.fromValue(ztStoryVO.getStage()));
            ztStoryExcelVOS.add(ztStoryExcelVO);
        }
        try {
            EasyExcel.write(response.getOutputStream(), ZtStoryExcelVO.class)
                    .sheet("产品需求表")
                    .doWrite(ztStoryExcelVOS);
        } catch (Exception e) {
            log.info(e.getMessage());
        }
    }


    @SneakyThrows
    private HttpServletResponse getHttpServletResponse() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        HttpServletResponse response = ((ServletRequestAttributes) requestAttributes).getResponse();
        response.setCharacterEncoding("utf-8");
        String fileName = URLEncoder.encode("项目详情表".concat(".xlsx"), "UTF-8");
        response.setHeader("content-type", "application/octet-stream");
        response.setHeader("content-disposition", "attachment;filename=" + fileName);
        return response;
    }

    /**
     * 获取项目/迭代下的需求完成情况（总需求数、已完成需求数、未完成需求数、总计划点、总消耗时间）
     * @param programId
     * @param projectIds
     * @param sprintId
     * @param isShow
     * @return
     */
    public DemandVO getProjectDemandCompleteStatus(String programId, List<Integer> projectIds, String sprintId, Boolean isShow) {
        // Resolves the same three scopes as the private story loader (a sprint, explicit projects,
        // or a program), then sums story points and consumed task hours for all, completed and
        // unfinished stories. Completed means stage closed or released; every other stage, null
        // included, counts as unfinished, so the two counts always add up to the story count.
        // isShow must be non-null.
        List<ZtStoryVO> ztStoryVOS = new ArrayList<>();
        List<Integer> sprintIds = new ArrayList<>();
        List<ZtStory> storys = new ArrayList<>();
        //1. 根据项目id或迭代id查询项目id/迭代id
        if (StringUtils.isEmpty(sprintId)) {
            if (CollectionUtils.isEmpty(projectIds)) {
                // 从节点开始向下获取所有级别的项目迭代信息
                List<ZtProject> grade4Project = getGrade4Project(programId);
                // 根据isShow判断是否要移除关闭状态的项目
                if (!isShow) {
                    grade4Project = grade4Project.stream().filter(project -> !"closed".equals(project.getStatus())).collect(Collectors.toList());
                }
                List<Integer> getProjectIds = grade4Project.stream().map(t -> t.getId()).collect(Collectors.toList());

                List<ZtProject> ztProjects = CollectionUtils.isEmpty(getProjectIds) ? new ArrayList<>() : ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().in(ZtProject::getParent, getProjectIds).eq(ZtProject::getDeleted, "0"));
                sprintIds.addAll(getProjectIds);
                sprintIds.addAll(ztProjects.stream().map(a -> a.getId()).collect(Collectors.toList()));
            } else {
                sprintIds.addAll(projectIds);
            }
        } else {
            // A missing sprint does not throw here: sprintIds stays empty and every total is zero.
            List<ZtProject> ztProjects = ztProjectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProject>().select(ZtProject::getId, ZtProject::getRealBegan, ZtProject::getRealEnd).in(ZtProject::getId, new Object[]{sprintId}).eq(ZtProject::getDeleted, "0").eq(ZtProject::getType, "sprint"));
            sprintIds = ztProjects.stream().map(t -> t.getId()).collect(Collectors.toList());
        }

        //2. 根据迭代id/项目id获取对应的需求id
        List<ZtProjectStory> ztProjectStories = CollectionUtils.isEmpty(sprintIds) ? new ArrayList<>() : ztProjectStoryDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtProjectStory>().select(ZtProjectStory::getProject, ZtProjectStory::getStory).in(ZtProjectStory::getProject, sprintIds));
        List<Integer> storyIds = ztProjectStories.stream().map(a -> a.getStory()).collect(Collectors.toList());

        //3. 根据需求id获取需求信息
        if (!CollectionUtils.isEmpty(storyIds)) {
            storys = ztProjectStoryDAO.getStoryByProjectId(storyIds);
        }

        List<ZtTask> allZtTasks;
        // When a sprint id is given, tasks are limited to that sprint's execution, as in the story
        // loader.
        if (!CollectionUtils.isEmpty(storys)) {
            //4.根据需求id（及迭代id）获取任务信息
            if (!StringUtils.isEmpty(sprintId)) {
                allZtTasks = ztTaskDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtTask>().select(ZtTask::getId, ZtTask::getConsumed, ZtTask::getLeft, ZtTask::getStatus, ZtTask::getStory).in(ZtTask::getStory, storyIds).eq(ZtTask::getDeleted, "0").eq(ZtTask::getExecution, sprintId));
            } else {
                allZtTasks = ztTaskDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtTask>().select(ZtTask::getId, ZtTask::getConsumed, ZtTask::getLeft, ZtTask::getStatus, ZtTask::getStory).in(ZtTask::getStory, storyIds).eq(ZtTask::getDeleted, "0"));
            }
        } else {
            allZtTasks = new ArrayList<>();
        }
        // 将任务按照需求Id存储到集合里
        Map<String, List<ZtTask>> ztTaskMap = allZtTasks.stream()
                .filter(task -> task.getStory() != null)
                .collect(Collectors.groupingBy(task -> task.getStory().toString()));


        // Only consumed and left hours and task counts are filled, since the totals need no bugs
        // or lookup names.
        ztStoryVOS = storys.stream().map(story -> {
            ZtStoryVO ztStoryVO = new ZtStoryVO();

            // 将Story对象的属性复制到StoryVO对象中
            BeanUtils.copyProperties(story, ztStoryVO);

            // 获取Story对应的任务列表
            List<ZtTask> getZtTasks = ztTaskMap.getOrDefault(story.getId(), new ArrayList<>());

            // 计算任务的消耗工时和剩余工时之和，填充到StoryVO中
            double consumedSum = getZtTasks.stream().collect(Collectors.summingDouble(ZtTask::getConsumed));
            double leftSum = getZtTasks.stream().collect(Collectors.summingDouble(ZtTask::getLeft));

            // 填充ZtStoryVO的字段
            ztStoryVO.setConsumed((float) consumedSum);
            ztStoryVO.setLeft((float) leftSum);

            ztStoryVO.setAssociated_tasks_number(getZtTasks.size());
            // 统计完成任务数和关联的任务总数
            Long completed_tasks_number = getZtTasks.stream().filter(task -> "done".equals(task.getStatus().getValue()) || "closed".equals(task.getStatus().getValue())).count();
            ztStoryVO.setCompleted_tasks_number(completed_tasks_number.intValue());

            return ztStoryVO;

        }).collect(Collectors.toList());

        // 统计需求数据
        int estimateSum = ztStoryVOS.stream().mapToInt(ZtStory::getEstimate).sum();
        // Estimates are summed as ints, and consumed hours are summed step by step through add,
        // which works in BigDecimal. For example, stories with 1.5 and 2.25 consumed hours give
        // 3.75.
        List<Float> collect = ztStoryVOS.stream().map(ztStoryVO -> ztStoryVO.getConsumed()).collect(Collectors.toList());
        float consumedSum = 0;
        for (Float a : collect) {
            consumedSum = add(consumedSum, a);
        }
        // 已完成的需求数据
        List<ZtStoryVO> completedStorys = ztStoryVOS.stream().filter(ztStoryVO -> "closed".equals(ztStoryVO.getStage()) || "released".equals(ztStoryVO.getStage())).collect(Collectors.toList());
        int completedEstimate = completedStorys.stream().mapToInt(ZtStory::getEstimate).sum();
        List<Float> completedStorysConsumed = completedStorys.stream().map(ztStoryVO -> ztStoryVO.getConsumed()).collect(Collectors.toList());
        float completedStorysConsumedSum = 0;
        for (Float a : completedStorysConsumed) {
            completedStorysConsumedSum = add(completedStorysConsumedSum, a);
        }
        // 未完成的需求数据
        List<ZtStoryVO> unfinishedStorys = ztStoryVOS.stream().filter(ztStoryVO -> !"closed".equals(ztStoryVO.getStage()) && !"released".equals(ztStoryVO.getStage())).collect(Collectors.toList());
        int unfinishedEstimate = unfinishedStorys.stream().mapToInt(ZtStory::getEstimate).sum();
        List<Float> unfinishedStorysConsumed = unfinishedStorys.stream().map(ztStoryVO -> ztStoryVO.getConsumed()).collect(Collectors.toList());
        float unfinishedStorysConsumedSum = 0;
        for (Float a : unfinishedStorysConsumed) {
            unfinishedStorysConsumedSum = add(unfinishedStorysConsumedSum, a);
        }

        DemandVO demandVO = new DemandVO();
        demandVO.setStory_sum(ztStoryVOS.size());
        demandVO.setCompleted_story_sum(completedStorys.size());
        demandVO.setUnfinished_story_sum(unfinishedStorys.size());
        demandVO.setTotal_story_points_sum(estimateSum);
        demandVO.setTotal_consume(consumedSum);
        demandVO.setCompleted_story_points_sum(completedEstimate);
        demandVO.setCompleted_consume(completedStorysConsumedSum);
        demandVO.setUnfinished_story_points_sum(unfinishedEstimate);
        demandVO.setUnfinished_consume(unfinishedStorysConsumedSum);

        return demandVO;
    }

    /**
     * 获取产品/模块下的需求完成情况（总需求数、已完成需求数、未完成需求数、总计划点、总消耗时间）
     * @param programId
     * @param productId
     * @param moduleIds
     * @param isShow
     * @return
     */
    public DemandVO getProductDemandCompleteStatus(String programId, String productId, List<String> moduleIds, Boolean isShow) {
        // Computes the same totals as getProjectDemandCompleteStatus, but stories come straight
        // from the story table by product or module instead of through project links. It returns
        // null when no products or stories are found, instead of a zeroed result.
        List<ZtStory> storys;
        List<ZtStoryVO> ztStoryVOS;
        if (CollectionUtils.isEmpty(moduleIds)) {
            if (StringUtils.isEmpty(productId)) {
                List<ZtProduct> productByProgram = getProductByProgram(programId, isShow);
                List<Integer> productIds = productByProgram.stream().map(ZtProduct::getId).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(productIds)) {
                    return null;
                }
                storys = ztStoryDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtStory>().in(ZtStory::getProduct, productIds).eq(ZtStory::getDeleted, "0"));
            } else {
                int productIdInt = Integer.parseInt(productId);
                storys = ztStoryDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtStory>().eq(ZtStory::getProduct, productIdInt).eq(ZtStory::getDeleted, "0"));
            }
        } else {
            // As in getStoryByProductOrModule, the direct child modules are appended to the
            // caller's moduleIds list, one level deep.
            List<ZtModule> ztModules = ztModuleDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtModule>().select(ZtModule::getId).in(ZtModule::getParent, moduleIds).eq(ZtModule::getDeleted, "0"));
            moduleIds.addAll(ztModules.stream().map(a -> a.getId().toString()).collect(Collectors.toList()));
            storys = ztStoryDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtStory>().in(ZtStory::getModule, moduleIds).eq(ZtStory::getDeleted, "0"));
        }

        if (storys == null || storys.isEmpty()) {
            return null;
        }

        List<ZtTask> allZtTasks;
        // Story ids are strings, which matches the string keys of the task map built below.
        List<String> storyIds = storys.stream().map(s -> s.getId()).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(storys)) {
            // 根据需求id获取任务信息
            allZtTasks = ztTaskDAO.getBaseMapper().selectList(new LambdaQueryWrapper<ZtTask>().select(ZtTask::getId, ZtTask::getConsumed, ZtTask::getLeft, ZtTask::getStatus, ZtTask::getStory).in(ZtTask::getStory, storyIds).eq(ZtTask::getDeleted, "0"));
        } else {
            allZtTasks = new ArrayList<>();
        }

        Map<String, List<ZtTask>> ztTaskMap = allZtTasks.stream()
                .filter(task -> task.getStory() != null)
                .collect(Collectors.groupingBy(task -> task.getStory().toString()));
        // Clearing the list does not empty the map, whose groups are separate lists that hold the
        // same task objects.
        allZtTasks.clear();
        // The grouped tasks are copied into a ConcurrentHashMap that the parallel stream below
        // reads. collect keeps the stories' encounter order despite the parallel map step.
        ConcurrentHashMap<String, List<ZtTask>> concurrentHashMap = new ConcurrentHashMap<>();
        ztTaskMap.forEach((key, value) -> concurrentHashMap.put(key, value));
        ztStoryVOS = storys.parallelStream().map(story -> {
            ZtStoryVO ztStoryVO = new ZtStoryVO();

            // 将Story对象的属性复制到StoryVO对象中
            BeanUtils.copyProperties(story, ztStoryVO);

            // 获取Story对应的任务列表
            List<ZtTask> getZtTasks = concurrentHashMap.getOrDefault(story.getId(), new ArrayList<>());

            // 计算任务的消耗工时之和，填充到StoryVO中
            double consumedSum = getZtTasks.stream().collect(Collectors.summingDouble(ZtTask::getConsumed));

            // 填充ZtStoryVO的字段
            ztStoryVO.setConsumed((float) consumedSum);

            return ztStoryVO;

        }).collect(Collectors.toList());

        // 统计需求数据
        int estimateSum = ztStoryVOS.stream().mapToInt(ZtStory::getEstimate).sum();
        List<Float> collect = ztStoryVOS.stream().map(ztStoryVO -> ztStoryVO.getConsumed()).collect(Collectors.toList());
        float consumedSum = 0;
        for (Float a : collect) {
            consumedSum = add(consumedSum, a);
        }
        // 已完成的需求数据
        List<ZtStoryVO> completedStorys = ztStoryVOS.stream().filter(ztStoryVO -> "closed".equals(ztStoryVO.getStage()) || "released".equals(ztStoryVO.getStage())).collect(Collectors.toList());
        int completedEstimate = completedStorys.stream().mapToInt(ZtStory::getEstimate).sum();
        // Completed and unfinished hours are summed as doubles and then cast to float, instead of
        // going through add.
        float completedStorysConsumedSum = (float) completedStorys.stream().mapToDouble(ZtStoryVO::getConsumed).sum();

        // 未完成的需求数据
        List<ZtStoryVO> unfinishedStorys = ztStoryVOS.stream().filter(ztStoryVO -> !"closed".equals(ztStoryVO.getStage()) && !"released".equals(ztStoryVO.getStage())).collect(Collectors.toList());
        int unfinishedEstimate = unfinishedStorys.stream().mapToInt(ZtStory::getEstimate).sum();
        float unfinishedStorysConsumedSum = (float) unfinishedStorys.stream().mapToDouble(ZtStoryVO::getConsumed).sum();

        DemandVO demandVO = new DemandVO();
        demandVO.setStory_sum(ztStoryVOS.size());
        demandVO.setCompleted_story_sum(completedStorys.size());
        demandVO.setUnfinished_story_sum(unfinishedStorys.size());
        demandVO.setTotal_story_points_sum(estimateSum);
        demandVO.setTotal_consume(consumedSum);
        demandVO.setCompleted_story_points_sum(completedEstimate);
        demandVO.setCompleted_consume(completedStorysConsumedSum);
        demandVO.setUnfinished_story_points_sum(unfinishedEstimate);
        demandVO.setUnfinished_consume(unfinishedStorysConsumedSum);

        return demandVO;
    }

    /**
     * 提供相加方法精确计算
     *
     * @param v1
     * @param v2
     * @return
     */
    private static Float add(float v1, float v2) {
        // Each float becomes a BigDecimal through its shortest decimal string, so the sum is exact
        // in decimal before a single rounding back to float. For example, 0.1f and 0.2f become 0.1
        // and 0.2 and sum to exactly 0.3 before conversion.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.add(b2).floatValue();
    }

    /**
     * Loads the departments for deptId from the DAO; a null id falls back to a constant department
     * id. Each row is copied to a VO, the VOs are linked by parent id, and the rows with the
     * smallest grade are returned as roots. Because the VOs are shared, each root carries its full
     * subtree. Example: rows of grade 2, 3 and 4 chained by parent give one root of grade 2, whose
     * child holds the grade 4 row.
     */
    public List<ZtDeptVO> queryDeptList(@RequestParam Integer deptId) {
        deptId = ObjectUtils.isEmpty(deptId) ? Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_DEPT_ID : deptId;
        List<ZtDept> deptList = ztDeptDAO.queryDeptList(deptId);
        if (CollectionUtils.isEmpty(deptList)) {
            // An empty result returns a new empty list rather than null.
            return Lists.newArrayList();
        }
        List<ZtDeptVO> deptRespList = deptList.stream().map(x -> {
            ZtDeptVO ztDeptVO = new ZtDeptVO();
            BeanUtils.copyProperties(x, ztDeptVO);
            return ztDeptVO;
        }).collect(Collectors.toList());

        // The list is non-empty at this point, so get() has a value. Grades must be non-null for
        // the comparison.
        Integer parentGrade = deptList.stream().map(ZtDept::getGrade).min(Integer::compareTo).get();
        //记录树路径
        for (ZtDeptVO dept : deptRespList) {
            // Linking compares every pair, so it takes n squared steps for n departments. A row
            // whose parent is not in the list stays unattached and is not returned unless it has
            // the smallest grade.
            deptRespList.forEach(t -> {
                if (dept.getId().equals(t.getParent())) {
                    if (dept.getChildren() == null) {
                        dept.setChildren(Lists.newArrayList());
                    }
                    dept.getChildren().add(t);
                }
            });
        }
        // Filtering by the minimum grade returns only top-level rows; the nested rows stay
        // reachable through children.
        return deptRespList.stream().filter(v -> parentGrade.equals(v.getGrade())).collect(Collectors.toList());
    }

    /**
     * Passes deptId straight to the DAO with no default, unlike the other query methods.
     */
    public List<ZtUser> queryUserList(Integer deptId) {
        return ztUserDAO.queryUserList(deptId);
    }

    /**
     * Builds a tree over program rows the same way queryDeptList does. A null id falls back to a
     * constant program id, the VOs are linked by parent, and the ones with the smallest grade are
     * returned as roots.
     */
    public List<ZtProjectLevelVO> queryProgramList(Integer programId) {

        programId = ObjectUtils.isEmpty(programId) ? Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_PROGRAM_ID : programId;
        List<ZtProject> programList = ztProjectDAO.queryProgramList(programId);

        if (CollectionUtils.isEmpty(programList)) {
            return Lists.newArrayList();
        }

        List<ZtProjectLevelVO> programVOList = programList.stream().map(x -> {
            ZtProjectLevelVO projectLevelVO = new ZtProjectLevelVO();
            BeanUtils.copyProperties(x, projectLevelVO);
            return projectLevelVO;
        }).collect(Collectors.toList());

        Integer parentGrade = programList.stream().map(ZtProject::getGrade).min(Integer::compareTo).get();

        for (ZtProjectLevelVO projectLevelVO : programVOList) {
            programVOList.forEach(t -> {
                if (projectLevelVO.getId().equals(t.getParent())) {
                    if (projectLevelVO.getChildren() == null) {
                        projectLevelVO.setChildren(Lists.newArrayList());
                    }
                    projectLevelVO.getChildren().add(t);
                }
            });
        }
        return programVOList.stream().filter(v -> parentGrade.equals(v.getGrade())).collect(Collectors.toList());
    }

    /**
     * Returns the DAO's projects for the program as a flat list of VOs with no children filled. A
     * null id uses the constant program id.
     */
    public List<ZtProjectLevelVO> queryProjectList(Integer programId) {
        programId = ObjectUtils.isEmpty(programId) ? Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_PROGRAM_ID : programId;
        List<ZtProject> projectList = ztProjectDAO.queryProjectList(programId);
        if (CollectionUtils.isEmpty(projectList)) {
            return Lists.newArrayList();
        }
        return projectList.stream().map(x -> {
            ZtProjectLevelVO projectLevelVO = new ZtProjectLevelVO();
            BeanUtils.copyProperties(x, projectLevelVO);
            return projectLevelVO;
        }).collect(Collectors.toList());
    }

    /**
     * Returns a flat list like queryProjectList, using the same constant program id when id is
     * null.
     */
    public List<ZtProjectLevelVO> querySprintList(Integer id) {
        id = ObjectUtils.isEmpty(id) ? Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_PROGRAM_ID : id;
        List<ZtProject> sprintList = ztProjectDAO.querySprintList(id);
        if (CollectionUtils.isEmpty(sprintList)) {
            return Lists.newArrayList();
        }
        return sprintList.stream().map(x -> {
            ZtProjectLevelVO projectLevelVO = new ZtProjectLevelVO();
            BeanUtils.copyProperties(x, projectLevelVO);
            return projectLevelVO;
        }).collect(Collectors.toList());
    }
}
