/*
 * Manages projects, their versions and the links between standard APIs and project versions, using
 * three DAOs plus the standard API service. Read methods assemble ProjectDto results by loading
 * projects first and then their versions in a separate query. Write methods are transactional and
 * roll back on any Exception. Hutool Assert failures throw IllegalArgumentException, so a failed
 * check undoes every save made earlier in the same call. The acting user for audit fields comes
 * from ApiMgmtServiceContextHolder.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;

import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dto.ApiBindProjectVersionReqDto;
import com.drarenor.athena.apimgmt.dto.PageReqCondition;
import com.drarenor.athena.apimgmt.dto.Pagination;
import com.drarenor.athena.apimgmt.dto.ProjectDto;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersion;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.service.impl.ApiMgmtStandardApiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApiMgmtProjectService {
    @Autowired
    private ApiMgmtProjectDao projectDao;
    @Autowired
    private ApiMgmtProjectVersionDao projectVersionDao;
    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;
    @Autowired
    private ApiMgmtStandardApiService apiService;

    /**
     * Falls back to Project.DEFAULT_PROJECT when no project has the code, whereas
     * getProjectIdByCodeOrNull returns null in that case.
     */
    public Long getProjectIdByCodeOrDefault(String projectCode){
        Project project = projectDao.getByCode(projectCode);
        if(project!=null){
            return project.getProjectId();
        }
        return Project.DEFAULT_PROJECT;
    }

    public Long getProjectIdByCodeOrNull(String projectCode){
        Project project = projectDao.getByCode(projectCode);
        if(project!=null){
            return project.getProjectId();
        }
        return null;
    }

    /**
     * Counts and pages with the same condition, then loads versions for every project on the page
     * in one query and groups them by project id. A project without versions gets a null version
     * list, not an empty one.
     */
    public Pagination<ProjectDto> queryProjectPage(PageReqCondition<String> pageReqCondition){
        Long count=projectDao.pageCount(pageReqCondition);
        List<Project> projects = projectDao.selectPageable(pageReqCondition);
        List<ProjectDto> res = projects.stream().map(ProjectDto::create).collect(Collectors.toList());

        List<Long> projectIds = projects.stream().map(Project::getProjectId).collect(Collectors.toList());
        List<ProjectVersion> pvs = projectVersionDao.selectByProjectIds(projectIds);
        Map<Long, List<ProjectVersion>> versionMap = pvs.stream().collect(Collectors.groupingBy(p -> p.getProjectId()));
        res.forEach(r->{
            r.setProjectVersionList(versionMap.get(r.getProjectId()));
        });
        Pagination<ProjectDto> projectDtoPagination = Pagination.buildPagination(pageReqCondition, res, count);
        return projectDtoPagination;
    }

    public List<ProjectDto> queryProject() {
        List<Project> projects = projectDao.selectAll();
        List<ProjectDto> res = new ArrayList<>();

        Iterator<Project> iterator = projects.iterator();
        while (iterator.hasNext()){
            Project next = iterator.next();
            // Only the first project with this name moves to the front; break ends the scan, and
            // the remaining projects keep the DAO's order behind it.
            if("Athena".equals(next.getProjectName())){
                res.add(ProjectDto.create(next));
                iterator.remove();
                break;
            }
        }
        res.addAll(projects.stream().map(ProjectDto::create).collect(Collectors.toList()));

        // One existence query marks projects that have at least one version; the empty check skips
        // the query when there are no projects, and unmatched projects keep their default flag.
        List<Long> projectIds = res.stream().map(Project::getProjectId).collect(Collectors.toList());
        if(!projectIds.isEmpty()){
            Set<Long> existProjectIds = projectVersionDao.selectExistVersionProjectId(projectIds);
            for (ProjectDto re : res) {
                if(existProjectIds.contains(re.getProjectId())){
                    re.setHasVersions(true);
                }
            }
        }
        return res;
    }

    public List<ProjectVersion> queryProjectVersion(Long projectId){
        List<ProjectVersion> projectVersions = projectVersionDao.selectByProjectIds(Arrays.asList(projectId));
        return projectVersions;
    }


    @Transactional(rollbackFor = Exception.class)
    public Boolean addProject(ProjectDto projectDto) throws Exception {
        // Project names must be unique across all projects, so a second project with an existing
        // name fails before anything is saved.
        Long count = projectDao.countByName(projectDto.getProjectName());
        Assert.isTrue(count.equals(0L), "已经存在同名的产品");
        Project project = projectDto.createProject();
        String userId = ApiMgmtServiceContextHolder.getUserId();
        project.setCreateBy(userId);
        project.setEditBy(userId);
        Project newProject = projectDao.save(project);

        List<ProjectVersion> projectVersionList = projectDto.getProjectVersionList();
        if(CollUtil.isNotEmpty(projectVersionList)){
            // Version names in the request must be distinct: names v1, v1, v2 give a set of size 2
            // against a list of 3, and the failing assertion rolls back the project just saved.
            Set<String> versionNameSet = projectVersionList.stream().map(ProjectVersion::getProjectVersionName).collect(Collectors.toSet());
            Assert.isTrue(versionNameSet.size()==projectVersionList.size(),"版本名称存在重复");
            // Each version is attached to the id of the project returned by save, whatever project
            // id it arrived with.
            projectVersionList.forEach(p->p.setProjectId(newProject.getProjectId()));
            projectVersionDao.batchSave(projectVersionList);
        }
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteProject(Long projectId) {
        // Deletion is refused while any API relation refers to the project; otherwise the project,
        // its versions and the project id held on APIs are all removed in one transaction.
        Long count = projectVersionRelationDao.countByProjectId(projectId);
        Assert.isTrue(count.equals(0L), "该产品有关联的api不能删除");

        projectDao.deleteById(projectId);
        projectVersionDao.deleteByProjectId(projectId);

        apiService.removeProjectId(projectId);
        return true;
    }


    @Transactional(rollbackFor = Exception.class)
    public Boolean updateProject(ProjectDto projectDto) throws Exception {
        Project project = projectDao.selectById(projectDto.getProjectId());
        Assert.notNull(project,"产品不存在");
        // The uniqueness check runs only when the name changes, so an unchanged name is not
        // counted as its own duplicate.
        if(!project.getProjectName().equals(projectDto.getProjectName())){
            Long count = projectDao.countByName(projectDto.getProjectName());
            Assert.isTrue(count.equals(0L), "已经存在同名的产品");
            project.setProjectName(projectDto.getProjectName());
        }
        project.setProjectRemark(projectDto.getProjectRemark());
        project.setProjectDesc(projectDto.getProjectDesc());
        project.setEditTime(new Date());
        project.setEditBy(ApiMgmtServiceContextHolder.getUserId());
        projectDao.save(project);

        List<ProjectVersion> oldProjectVersions = projectVersionDao.selectByProjectIds(Arrays.asList(project.getProjectId()));
        List<ProjectVersion> newVersionList = new ArrayList<>();
        List<ProjectVersion> deleteVersionList = new ArrayList<>();
        List<ProjectVersion> updateVersionList = new ArrayList<>();
        List<ProjectVersion> projectVersionList = projectDto.getProjectVersionList();
        // Versions are diffed by id against the stored ones. An empty request list deletes every
        // stored version, and when nothing is stored, every requested version is inserted
        // regardless of its id.
        if(CollUtil.isEmpty(projectVersionList)){
            deleteVersionList.addAll(oldProjectVersions);
        }else {
            Set<String> versionNameSet = projectVersionList.stream().map(ProjectVersion::getProjectVersionName).collect(Collectors.toSet());
            Assert.isTrue(versionNameSet.size()==projectVersionList.size(),"版本名称存在重复");
            if(oldProjectVersions.isEmpty()){
                newVersionList.addAll(projectVersionList);
            }else {
                // Example: stored ids 1 and 2 with request ids 2 and null. Version 1 is deleted,
                // version 2 gets the new name and remark on the loaded entity, and the null-id
                // version is inserted.
                Set<Long> reqVersionIds = projectVersionList.stream().map(ProjectVersion::getProjectVersionId).collect(Collectors.toSet());
                Map<Long,ProjectVersion> oldVersionMap = new HashMap<>();
                for (ProjectVersion oldProjectVersion : oldProjectVersions) {
                    oldVersionMap.put(oldProjectVersion.getProjectVersionId(),oldProjectVersion);
                }
                for (ProjectVersion projectVersion : oldProjectVersions) {
                    if(!reqVersionIds.contains(projectVersion.getProjectVersionId())){
                        deleteVersionList.add(projectVersion);
                    }
                }
                for (ProjectVersion projectVersion : projectVersionList) {
                    if(oldVersionMap.containsKey(projectVersion.getProjectVersionId())){
                        ProjectVersion pv = oldVersionMap.get(projectVersion.getProjectVersionId());
                        pv.setProjectVersionName(projectVersion.getProjectVersionName());
                        pv.setRemark(projectVersion.getRemark());
                        updateVersionList.add(pv);
                    }else {
                        newVersionList.add(projectVersion);
                    }
                }
            }

        }
        // 删除掉的版本如果关联了api，则报错
        if(!deleteVersionList.isEmpty()){
            // A failed assertion here throws after the project row was saved, and rollbackFor
            // Exception undoes that save as well.
            List<Long> projectVersionIds = deleteVersionList.stream().map(ProjectVersion::getProjectVersionId).collect(Collectors.toList());
            Long count = projectVersionRelationDao.countByProjectVersionId(projectVersionIds);
            Assert.isTrue(count.equals(0L),"删除的版本有关联的api，无法删除");

            projectVersionDao.deleteByIds(projectVersionIds);
        }
        if(!updateVersionList.isEmpty()){
            // Updates write the stored entities, so only name and remark change and their other
            // fields stay as loaded.
            projectVersionDao.batchUpdate(updateVersionList);
        }
        if(!newVersionList.isEmpty()){
            // New versions are bound to this project's id before insert, whatever project id the
            // request gave them.
            newVersionList.forEach(p->p.setProjectId(project.getProjectId()));
            projectVersionDao.batchSave(newVersionList);
        }

        return true;
    }


    @Transactional(rollbackFor = Exception.class)
    public Boolean apiBindProjectVersion(ApiBindProjectVersionReqDto apiBindProjectVersionReqDto) throws Exception {
        List<Long> apiIds = apiBindProjectVersionReqDto.getApiIds();
        Long projectId = apiBindProjectVersionReqDto.getProjectId();
        List<Long> projectVersionIds = apiBindProjectVersionReqDto.getProjectVersionIds();

        // Each API's relations are replaced, not merged: its existing rows are deleted first and
        // new ones written afterwards.
        for (Long apiId : apiIds) {
            List<ProjectVersionRelation> relations = projectVersionRelationDao.selectByApiId(apiId);
            if(!relations.isEmpty()){
                projectVersionRelationDao.deleteByApiId(apiId);
            }

            String userId = ApiMgmtServiceContextHolder.getUserId();
            // Without version ids, a single relation links the API to the project with no version.
            // With ids, one relation is written per version, so ids 7 and 8 give two rows for the
            // API.
            if(CollUtil.isEmpty(projectVersionIds)){
                ProjectVersionRelation projectVersionRelation = new ProjectVersionRelation();
                projectVersionRelation.setProjectId(projectId);
                StandardApi standardApi = new StandardApi();
                standardApi.setId(apiId);
                projectVersionRelation.setStandardApi(standardApi);
                projectVersionRelation.setCreatedTime(new Date());
                projectVersionRelation.setCreatedBy(userId);
                projectVersionRelationDao.save(projectVersionRelation);
            }else {
                List<ProjectVersionRelation> newProjectVersionList = projectVersionIds.stream().map(p -> {
                    ProjectVersionRelation projectVersionRelation = new ProjectVersionRelation();
                    projectVersionRelation.setProjectVersionId(p);
                    projectVersionRelation.setProjectId(projectId);
                    projectVersionRelation.setCreatedTime(new Date());
                    projectVersionRelation.setCreatedBy(userId);
                    StandardApi standardApi = new StandardApi();
                    standardApi.setId(apiId);
                    projectVersionRelation.setStandardApi(standardApi);
                    return projectVersionRelation;
                }).collect(Collectors.toList());
                projectVersionRelationDao.batchSave(newProjectVersionList);
            }

            // After its relations are rewritten, the API's own project id is set to the same
            // project.
            apiService.updateProjectId(apiId,projectId);
        }

        return true;
    }

    /**
     * The assertion throws when the project does not exist; otherwise its versions are loaded with
     * getByProjectId and attached to the DTO.
     */
    public ProjectDto getProjectDetail(Long projectId){
        Project project = projectDao.selectById(projectId);
        Assert.notNull(project,"未查询到产品");
        ProjectDto projectDto = ProjectDto.create(project);
        List<ProjectVersion> projectVersions = projectVersionDao.getByProjectId(projectId);
        projectDto.setProjectVersionList(projectVersions);
        return projectDto;
    }

}
