/*
 * Serves the work-report back end: employee and organization lookup, project maintenance, daily
 * report entry, approval and history, and a sync of Zt products, projects and efforts into local
 * tables. Every public method takes a request map, round-trips it through fastjson and reads its
 * payload from std_data.parameter, where arrays such as search_info, project_info or
 * work_report_info drive the work. Nearly every query and write is scoped by
 * LoginUserUtils.getTenantSid(); the Zt tables and a few id-based reads are not. Search conditions
 * are rewritten into a SQL fragment through StringUtils.builderSQL and applied to a MyBatis-Plus
 * wrapper, and paging only happens when use_has_next is true.
 */
package com.drarenor.athena.dtdapp.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.dtdapp.dao.st.EmployeeDAO;
import com.drarenor.athena.dtdapp.dao.st.OrganizationDAO;
import com.drarenor.athena.dtdapp.dao.st.ProjectDAO;
import com.drarenor.athena.dtdapp.dao.st.ProjectEmployeeRelationDAO;
import com.drarenor.athena.dtdapp.dao.st.ProjectProductRelationDAO;
import com.drarenor.athena.dtdapp.dao.st.WorkReportDetailDAO;
import com.drarenor.athena.dtdapp.dao.st.ZtTypeAssociationsDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtEffortDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProductDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProductplanDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtProjectDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtStoryDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtTaskDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtUserDAO;
import com.drarenor.athena.dtdapp.pojo.dto.st.ProjectDTO;
import com.drarenor.athena.dtdapp.pojo.dto.st.ProjectEmployeeRelationDTO;
import com.drarenor.athena.dtdapp.pojo.dto.st.SearchDTO;
import com.drarenor.athena.dtdapp.pojo.dto.st.WorkReportDetailDTO;
import com.drarenor.athena.dtdapp.pojo.entity.st.Employee;
import com.drarenor.athena.dtdapp.pojo.entity.st.Organization;
import com.drarenor.athena.dtdapp.pojo.entity.st.Project;
import com.drarenor.athena.dtdapp.pojo.entity.st.ProjectEmployeeRelation;
import com.drarenor.athena.dtdapp.pojo.entity.st.ProjectProductRelation;
import com.drarenor.athena.dtdapp.pojo.entity.st.WorkReportDetail;
import com.drarenor.athena.dtdapp.pojo.entity.st.ZtTypeAssociations;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtEffort;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProductplan;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.st.AuditWorkReportVO;
import com.drarenor.athena.dtdapp.pojo.vo.st.EmployeeVO;
import com.drarenor.athena.dtdapp.pojo.vo.st.OrgVO;
import com.drarenor.athena.dtdapp.pojo.vo.st.ProductVO;
import com.drarenor.athena.dtdapp.pojo.vo.st.ProjectVO;
import com.drarenor.athena.dtdapp.pojo.vo.st.WorkReportDetailVO;
import com.drarenor.athena.dtdapp.util.LoginUserUtils;
import com.drarenor.athena.dtdapp.util.StringUtils;
import com.drarenor.athena.esp.sdk.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WorkReportService {
    private static final Logger log = LoggerFactory.getLogger(WorkReportService.class);
    @Autowired
    private EmployeeDAO employeeDAO;

    @Autowired
    private OrganizationDAO organizationDAO;

    @Autowired
    private ProjectDAO projectDAO;

    @Autowired
    private ProjectProductRelationDAO projectProductRelationDAO;

    @Autowired
    private WorkReportDetailDAO workReportDetailDAO;

    @Autowired
    private ProjectEmployeeRelationDAO projectEmployeeRelationDAO;

    @Autowired
    private ZtTaskDAO ztTaskDAO;

    @Autowired
    private ZtTypeAssociationsDAO ztTypeAssociationsDAO;

    @Autowired
    private WorkReportService workReportService;

    @Autowired
    private ZtProductDAO ztProductDAO;

    @Autowired
    private ZtProjectDAO ztProjectDAO;

    @Autowired
    private ZtEffortDAO ztEffortDAO;

    @Autowired
    private ZtUserDAO ztUserDAO;

    @Autowired
    private ZtProductplanDAO ztProductplanDAO;

    @Autowired
    private ZtStoryDAO ztStoryDAO;

    /**
     * Returns a map whose employee_info holds EmployeeVO objects. total_results and has_next are
     * added only when search_info is non-empty and use_has_next is true. Without search_info every
     * tenant employee is returned unpaged. Each VO gets its approver's name, its organization's
     * name and supervisor name, and manage_* fields only when the organization's supervisor id is
     * itself an employee of the tenant.
     */
    public Map queryEmployeeInfo(Map map){
        log.info("queryEmployeeInfo:{}", map);

        // Serialising the raw map and parsing it back gives a JSONObject, so nested keys can be
        // read with typed getters. A missing std_data or parameter object makes these chained
        // calls throw NullPointerException.
        JSONObject obj = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = obj.getJSONObject("std_data").getJSONObject("parameter").getJSONArray("search_info");

        /**
         * 分页设置
         */
        Integer page = obj.getJSONObject("std_data").getJSONObject("parameter").getObject("page_no",Integer.class);
        Integer size = obj.getJSONObject("std_data").getJSONObject("parameter").getObject("page_size",Integer.class);
        Boolean use_has_next = obj.getJSONObject("std_data").getJSONObject("parameter").getObject("use_has_next",Boolean.class);

        List<EmployeeVO> result = new ArrayList<>();
        LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();

        List<Employee> employees = new ArrayList<>();
        Map<String, Object> stringObjectMap = new HashMap<>();

        // employee_no to employee_name lookup, used for approver names. Collectors.toMap is called
        // here without a merge function, so two tenant employees sharing an employee_no raise
        // IllegalStateException. A null employee_name raises NullPointerException, because the
        // collector stores values through HashMap.merge.
        List<Employee> employees1 = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, String> empMap = employees1.stream().collect(Collectors.toMap(s -> s.getEmployee_no(), s -> s.getEmployee_name()));

        // With no search conditions this branch does no paging, so the result map never carries
        // total_results or has_next in that case.
        if(jsonArray==null||jsonArray.size()==0){
            employees=employeeDAO.getBaseMapper().selectList(new QueryWrapper<Employee>().lambda().eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        }else {

            List<SearchDTO> searchDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),SearchDTO.class);
            employeeLambdaQueryWrapper.eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
            // The conditions are concatenated into one SQL text. The text opens with "(" here and
            // is closed after the loop. builderSQL receives the text built so far, and its return
            // value is appended to it.
            String sql = "";
            sql += "(";
            for (SearchDTO searchDTO : searchDTOS){
                String field = searchDTO.getSearch_field();
                switch (field){
                    // An org_name search becomes an org_no IN search. Organizations whose name
                    // contains the first search value are looked up, and their numbers become the
                    // value list. When none match, the list holds the single value "000000", so
                    // builderSQL always gets a non-empty list.
                    case "org_name":
                        LambdaQueryWrapper<Organization> organizationLambdaQueryWrapper = new LambdaQueryWrapper<>();
                        organizationLambdaQueryWrapper.like(Organization::getOrg_name,searchDTO.getSearch_value().get(0)).eq(Organization::getTenantsid, LoginUserUtils.getTenantSid());;
                        List<Organization> organizations = organizationDAO.getBaseMapper().selectList(organizationLambdaQueryWrapper);
                        List<String> objects = new ArrayList<>();
                        if(organizations==null||organizations.size()==0){
                            objects.add("000000");
                        }else{
                            for (Organization organization : organizations){
                                objects.add(organization.getOrg_no());
                            }
                        }
                        searchDTO.setSearch_operator("in");
                        searchDTO.setSearch_field("org_no");
                        searchDTO.setSearch_value(objects);
                        sql+=StringUtils.builderSQL(searchDTO,sql);
                        break;
                    default:
                        sql+=StringUtils.builderSQL(searchDTO,sql);
                }
            }
            sql+=")";
            // apply adds the finished fragment as one more AND condition, next to the tenant
            // filter.
            employeeLambdaQueryWrapper.apply(sql);
            // Page's constructor takes long arguments, so page_no and page_size are unboxed here.
            // Both must be present whenever search_info is non-empty, even when use_has_next is
            // false.
            Page<Employee> pages = new Page<>(page,size);
            // Only a true use_has_next pages the query. A false or absent flag returns every
            // match.
            if(use_has_next != null && use_has_next){
                Page<Employee> employeePage = employeeDAO.getBaseMapper().selectPage(pages,employeeLambdaQueryWrapper);
                employees = employeePage.getRecords();
                stringObjectMap.put("total_results",employeePage.getTotal());
                stringObjectMap.put("has_next",employeePage.hasNext());
            }else{
                employees =employeeDAO.getBaseMapper().selectList(employeeLambdaQueryWrapper);
            }
        }

        // A second full employee load keyed by employee_no, with (a, b) -> a keeping the first row
        // on a duplicate key. It checks that an organization's supervisor id names a real employee
        // and supplies that employee's email.
        List<Employee> allEmp =employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Employee> employeeMap = allEmp.stream().collect(Collectors.toMap(Employee::getEmployee_no, Function.identity(), (a, b) -> a));

        if (CollectionUtils.isNotEmpty(employees)) {
            List<Organization> organizations = organizationDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Organization>().eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()));
            // Organizations keyed by org_no; on a duplicate org_no the first row read wins.
            Map<String, Organization> orgMap = organizations.stream().collect(Collectors.toMap(Organization::getOrg_no, Function.identity(), (a, b) -> a));
            // 处理转换后的列表
            employees.forEach(e -> {
                EmployeeVO employeeVO = new EmployeeVO();
                BeanUtils.copyProperties(e, employeeVO);
                // An empty approval_no is normalised, so both approval fields come back as empty
                // strings rather than null. Otherwise the name comes from empMap, and it is null
                // when the approver number is not a tenant employee.
                if(StringUtil.isEmpty(employeeVO.getApproval_no())){
                    employeeVO.setApproval_name("");
                    employeeVO.setApproval_no("");
                }else {
                    employeeVO.setApproval_no(e.getApproval_no());
                    employeeVO.setApproval_name(empMap.get(e.getApproval_no()));
                }
                Organization organization = orgMap.get(e.getOrg_no());
                if (organization != null) {
                    employeeVO.setOrg_name(organization.getOrg_name());
                    employeeVO.setOrg_supervisor_name(organization.getOrg_supervisor());
                    // manage_no, manage_name and manage_email are filled only when
                    // org_supervisor_id matches a tenant employee. org_supervisor_name is copied
                    // from the organization either way.
                    if (employeeMap.containsKey(organization.getOrg_supervisor_id())) {
                        employeeVO.setManage_no(organization.getOrg_supervisor_id());
                        employeeVO.setManage_name(organization.getOrg_supervisor());
                        employeeVO.setManage_email(employeeMap.get(organization.getOrg_supervisor_id()).getEmail());
                    }
                }

                result.add(employeeVO);
            });
        }
        stringObjectMap.put("employee_info",result);
        return stringObjectMap;
    }

    @Transactional
    public List updateEmployeeInfo(Map map){
        log.info("queryEmployeeInfo:{}", map);

        JSONObject obj = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = obj.getJSONObject("std_data").getJSONObject("parameter").getJSONArray("employee_info");

        if(jsonArray==null||jsonArray.size()==0){
            throw new DWRuntimeException("no data to update");
        }

        List<Employee> updateEmployees = JSON.parseArray(JSON.toJSONString(jsonArray),Employee.class);
        updateEmployees.forEach(e->{
            // An entry whose employee_no matches no row changes nothing. The affected-row count
            // returned by update is not checked.
            employeeDAO.update(e,new UpdateWrapper<Employee>().lambda()
                    .eq(Employee::getEmployee_no,e.getEmployee_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        });
        return updateEmployees;
    }

    /**
     * Returns the tenant's active organizations (status 'Y') as OrgVO objects, each with
     * org_hierarchy. It returns all of them, or only those whose org_no appears in org_info. The
     * hierarchy only follows parents that are in the returned set, because orgMap is built from
     * this same filtered list.
     */
    public List queryOrgInfo(Map map){
        log.info("queryEmployeeInfo:{}", map);

        JSONObject obj = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = obj.getJSONObject("std_data").getJSONObject("parameter").getJSONArray("org_info");

        /**
         * 查询部门
         */
        List<Organization> organizations = null;
        if(jsonArray==null||jsonArray.size()==0){
            organizations=organizationDAO.getBaseMapper().selectList(new QueryWrapper<Organization>().lambda().eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()).eq(Organization::getStatus,'Y'));
        }else{
            List<Organization> query = JSON.parseArray(JSON.toJSONString(jsonArray),Organization.class);
            // Only org_no is read from each org_info entry; all other fields in the entry are
            // ignored.
            List<String> orgNos = query.stream().map(Organization::getOrg_no).collect(Collectors.toList());
            /**
             * 获取指定部门
             */
            organizations=organizationDAO.getBaseMapper().selectList(
                    new QueryWrapper<Organization>().lambda().in(Organization::getOrg_no,orgNos).eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()).eq(Organization::getStatus,'Y')
            );
        }
        /**
         * Organization转化为OrgVO
         */

        Map<String, Organization> orgMap = organizations.stream().collect(Collectors.toMap(Organization::getOrg_no, Function.identity(),(a,b)->a));
        List<OrgVO> result = new ArrayList<>();
        organizations.forEach(e->{
            OrgVO orgVO = new OrgVO();
            BeanUtils.copyProperties(e,orgVO);
            // org_hierarchy is built top-down. push inserts at the front of the LinkedList, so the
            // organization's own number goes in first and each ancestor found by getOrgHierarchy
            // lands before it. For C under B under A, the pushes give [C], then [B, C], then [A,
            // B, C].
            LinkedList<String> orgHierarchyList = new LinkedList<>();
            orgHierarchyList.push(e.getOrg_no());
            getOrgHierarchy(e.getSuper_org_no(),orgMap,orgHierarchyList);
            orgVO.setOrg_hierarchy(orgHierarchyList);
            result.add(orgVO);
        });

        return result;
    }
    /**
     * Recursive form of the upward walk. It pushes superOrgNo to the front of the list when that
     * number exists in orgMap, then continues with its parent through getOrgHierarchy. An empty or
     * unknown number ends the walk without changes.
     */
    private void getOrgHierarchy1(String superOrgNo, Map<String, Organization> orgMap, LinkedList<String> orgHierarchyList) {
        if(StringUtil.isEmpty(superOrgNo)){
            return;
        }
        Organization organization = orgMap.get(superOrgNo);
        if (organization != null) {
            orgHierarchyList.push(superOrgNo);
            getOrgHierarchy(organization.getSuper_org_no(), orgMap, orgHierarchyList);
            return;
        }
    }
    /**
     * Walks upward from superOrgNo with an explicit stack instead of recursion, pushing each
     * organization found in orgMap onto the front of orgHierarchyList. The walk stops at a number
     * missing from orgMap, or at a parent already recorded in the list.
     */
    private void getOrgHierarchy(String superOrgNo, Map<String, Organization> orgMap, LinkedList<String> orgHierarchyList) {
        if (StringUtil.isEmpty(superOrgNo)) {
            return;
        }

        Stack<String> orgStack = new Stack<>();
        orgStack.push(superOrgNo);

        // Each pop handles one level and pushes at most one parent, so the stack never holds more
        // than one number at a time.
        while (!orgStack.isEmpty()) {
            String currentOrgNo = orgStack.pop();
            Organization organization = orgMap.get(currentOrgNo);
            if (organization != null) {
                orgHierarchyList.push(currentOrgNo);
                String parentOrgNo = organization.getSuper_org_no();
                // A parent already in the list is not pushed again. A cycle such as A under B
                // under A therefore ends once both are recorded, instead of looping forever.
                if (StringUtil.isNotEmpty(superOrgNo) && !orgHierarchyList.contains(parentOrgNo)) {
                    orgStack.push(parentOrgNo);
                }
            }
        }
    }

    /**
     * Returns work_report_info, a list of ProjectVO objects. Each project carries its leader, its
     * non-leader participants and, for type "2", its linked products. total_results and has_next
     * are added only when paging. Without search_info, the optional project_info entries filter by
     * project_type and manage_status. With search_info, the conditions go through builderSQL.
     */
    public Map<String,Object> queryProject(Map map) throws DWException {
        log.info("queryProjectInfo:{}",map);
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("search_info");
        JSONArray projectJsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("project_info");
        // searchDTOs is only read in the branch below where search_info is non-empty.
        List<SearchDTO> searchDTOs = JSON.parseArray(JSON.toJSONString(jsonArray),SearchDTO.class);
        /**
         * 分页设置
         */
        Integer page = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_no",Integer.class);
        Integer size = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_size",Integer.class);
        Boolean use_has_next = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("use_has_next",Boolean.class);
        /**
         * 分页设置初始化
         */
        Page<Project> pages = new Page<>();

        Map<String, Object> stringObjectMap = new HashMap<>();
        List<Project> projectList = new ArrayList<>();
        List<ProjectVO> projectVOS = new ArrayList<>();
        /**
         * 根据条件查询项目
         */
        if(jsonArray==null||jsonArray.size()==0){
            // On this path page_no and page_size must be set, because the Page constructor unboxes
            // them.
            if(use_has_next != null && use_has_next){
                pages = new Page<>(page,size);
                Page<Project> projectPage = null;
                // Without project_info, the page covers all tenant projects.
                if(projectJsonArray==null||projectJsonArray.size()==0){
                    projectPage = projectDAO.getBaseMapper().selectPage(pages,new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));

                }else{
                    // Each project_info entry runs its own selectPage into the same Page object
                    // and overwrites projectPage. Only the last entry's filter therefore decides
                    // the returned rows and counts. Empty fields in an entry are left out of its
                    // filter.
                    List<Project> projects = JSON.parseArray(JSON.toJSONString(projectJsonArray),Project.class);
                    for (Project project : projects){
                        projectPage = projectDAO.getBaseMapper().selectPage(pages,new LambdaQueryWrapper<Project>()
                                .eq(StringUtil.isNotEmpty(project.getProject_type()),Project::getProject_type,project.getProject_type())
                                .eq(StringUtil.isNotEmpty(project.getManage_status()),Project::getManage_status,project.getManage_status())
                                .eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                    }
                }
                projectList = projectPage.getRecords();
                stringObjectMap.put("total_results",pages.getTotal());
                stringObjectMap.put("has_next",projectPage.hasNext());
            }else{
                // When not paging, project_info is not applied and every tenant project is
                // returned.
                projectList=projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
            }
            if(projectList==null){
                throw new DWException ("table is not data");
            }
            for(Project project : projectList){
                ProjectVO projectVO = new ProjectVO();
                BeanUtils.copyProperties(project,projectVO);
                // Type "2" projects carry products. Their relations, newest update first, are
                // resolved to the product's Project row by project_code, and relations whose
                // product row is missing are dropped. The loop after this if-else sets product
                // again for every type "2" project and replaces this list.
                if("2".equals(project.getProject_type())){
                    /**
                     * 项目包含产品
                     */
                    LambdaQueryWrapper<ProjectProductRelation> wrapper = new LambdaQueryWrapper<>();
                    wrapper.eq(ProjectProductRelation::getProject_id,project.getProject_code()).orderByDesc(ProjectProductRelation::getUpdate_time).eq(ProjectProductRelation::getTenantsid, LoginUserUtils.getTenantSid());
                    List<ProjectProductRelation> projectProductRelationList = projectProductRelationDAO.getBaseMapper().selectList(wrapper);
                    List<ProductVO> productList = new ArrayList<>();
                    for(ProjectProductRelation projectProductRelation : projectProductRelationList) {
                        Project product = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, projectProductRelation.getProduct_id()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                        if (Objects.nonNull(product)) {
                            ProductVO productVO = new ProductVO();
                            BeanUtils.copyProperties(product, productVO);
                            productList.add(productVO);
                        }
                    }
                    projectVO.setProduct(productList);
                }
                projectVOS.add(projectVO);
            }
        }else{
            /**
             * 根据条件搜索
             */
            LambdaQueryWrapper<Project> projectLambdaQueryWrapper = new LambdaQueryWrapper<>();
            projectLambdaQueryWrapper.eq(Project::getTenantsid, LoginUserUtils.getTenantSid());
            String sql = "";
            sql += "(";
            for (SearchDTO searchDTO : searchDTOs){
                String field = searchDTO.getSearch_field();
                switch (field){
                    // A project_leader search matches employees whose name contains the first
                    // value. It collects the projects in which any of them has role "1", then
                    // rewrites the condition as project_code IN those projects.
                    case "project_leader":
                        LambdaQueryWrapper<Employee> wrapper = new LambdaQueryWrapper<>();
                        wrapper.like(Employee::getEmployee_name,searchDTO.getSearch_value().get(0));
                        wrapper.eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
                        List<Employee> employees =employeeDAO.getBaseMapper().selectList(wrapper);
                        List<String> list = new ArrayList<>();
                        if(employees!=null&&employees.size()!=0){
                            List<ProjectEmployeeRelation> projectEmployeeRelationS = new ArrayList<>();
                            for (Employee employee :employees){
                                LambdaQueryWrapper<ProjectEmployeeRelation> relationLambdaQueryWrapper = new LambdaQueryWrapper<>();
                                relationLambdaQueryWrapper.eq(ProjectEmployeeRelation::getEmployee_no,employee.getEmployee_no())
                                        .eq(ProjectEmployeeRelation::getEmployee_role,"1")
                                        .eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
                                List<ProjectEmployeeRelation> projectEmployeeRelations =
                                        projectEmployeeRelationDAO.getBaseMapper().selectList(relationLambdaQueryWrapper);
                                projectEmployeeRelationS.addAll(projectEmployeeRelations);
                            }
                            // When the matched employees lead no project, the condition becomes
                            // project_code with the single value "000000", and the operator is
                            // left as the caller sent it. continue skips the shared builderSQL
                            // call below, so the condition is appended exactly once.
                            if(projectEmployeeRelationS==null||projectEmployeeRelationS.size()==0){
                                searchDTO.setSearch_field("project_code");
                                list.add("000000");
                                searchDTO.setSearch_value(list);
                                sql+=StringUtils.builderSQL(searchDTO,sql);
                                continue;
                            }
                            for (ProjectEmployeeRelation projectEmployeeRelation: projectEmployeeRelationS){
                                list.add(projectEmployeeRelation.getProject_id());
                            }
                            searchDTO.setSearch_field("project_code");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(list);
                        }else{
                            // No employee matched the name. This is the same rewrite as above,
                            // appended by the builderSQL call after the if-else.
                            searchDTO.setSearch_field("project_code");
                            list.add("000000");
                            searchDTO.setSearch_value(list);
                        }
                        sql+=StringUtils.builderSQL(searchDTO,sql);
                        break;
                    default:
                        sql+=StringUtils.builderSQL(searchDTO,sql);
                }
            }
            sql+=")";
            projectLambdaQueryWrapper.apply(sql);

            // Search results are paged the same way as in queryEmployeeInfo, and here
            // total_results is read from projectPage.
            if(use_has_next != null && use_has_next){
                pages = new Page<>(page,size);
                Page<Project> projectPage = projectDAO.getBaseMapper().selectPage(pages,projectLambdaQueryWrapper);
                projectList = projectPage.getRecords();
                stringObjectMap.put("total_results",projectPage.getTotal());
                stringObjectMap.put("has_next",projectPage.hasNext());
            }else{
                projectList = projectDAO.getBaseMapper().selectList(projectLambdaQueryWrapper);
            }
            // Search results are copied without products. The loop below adds products, leader and
            // participants to the VOs of both branches.
            for(Project project : projectList){
                ProjectVO projectVO = new ProjectVO();
                BeanUtils.copyProperties(project,projectVO);
                projectVOS.add(projectVO);
            }
        }
        /**
         * 设置项目负责人信息
         */
        for (ProjectVO projectVO: projectVOS){
            // This loop handles every VO from either branch. For type "2" projects, the products
            // are refilled with name and code only. The project's relations are then split: the
            // employee with role "1" becomes project_leader, and everyone else goes to
            // project_participants with their name filled.
            if("2".equals(projectVO.getProject_type())){
                /**
                 * 项目包含产品
                 */
                LambdaQueryWrapper<ProjectProductRelation> wrapper = new LambdaQueryWrapper<>();
                wrapper.eq(ProjectProductRelation::getProject_id,projectVO.getProject_code()).orderByDesc(ProjectProductRelation::getUpdate_time).eq(ProjectProductRelation::getTenantsid, LoginUserUtils.getTenantSid());
                List<ProjectProductRelation> projectProductRelationList = projectProductRelationDAO.getBaseMapper().selectList(wrapper);
                List<ProductVO> productList = new ArrayList<>();
                for(ProjectProductRelation projectProductRelation : projectProductRelationList) {
                    Project product = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, projectProductRelation.getProduct_id()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                    if (Objects.nonNull(product)) {
                        ProductVO productVO = new ProductVO();
                        productVO.setProduct_name(product.getProject_name());
                        productVO.setProject_code(product.getProject_code());
                        productList.add(productVO);
                    }
                }
                projectVO.setProduct(productList);
            }
            // Leader fields default to empty strings, so a project without a role "1" relation
            // still returns non-null values. If several role "1" rows exist, the last one read
            // wins.
            projectVO.setProject_leader_id("");
            projectVO.setProject_leader("");
            LambdaQueryWrapper<ProjectEmployeeRelation> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(ProjectEmployeeRelation::getProject_id,projectVO.getProject_code()).eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
            List<ProjectEmployeeRelation> projectEmployeeRelationList = projectEmployeeRelationDAO.getBaseMapper().selectList(queryWrapper);
            List<ProjectEmployeeRelationDTO> projectEmployeeRelationDTOList = new ArrayList<>();
            for (ProjectEmployeeRelation projectEmployeeRelation : projectEmployeeRelationList){
                ProjectEmployeeRelationDTO projectEmployeeRelationDTO = new ProjectEmployeeRelationDTO();
                BeanUtils.copyProperties(projectEmployeeRelation,projectEmployeeRelationDTO);
                projectEmployeeRelationDTOList.add(projectEmployeeRelationDTO);
            }
            LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper =null;
            List<ProjectEmployeeRelationDTO> projectEmployeeRelationDTOS = new ArrayList<>();
            for (ProjectEmployeeRelationDTO projectEmployeeRelationDTO : projectEmployeeRelationDTOList){
                employeeLambdaQueryWrapper= new LambdaQueryWrapper<>();
                employeeLambdaQueryWrapper.eq(Employee::getEmployee_no,projectEmployeeRelationDTO.getEmployee_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
                Employee employee = employeeDAO.getBaseMapper().selectOne(employeeLambdaQueryWrapper);
                // A relation pointing to an employee missing from the tenant is skipped, so it
                // appears neither as leader nor as participant.
                if(employee==null){
                    continue;
                }
                if("1".equals(projectEmployeeRelationDTO.getEmployee_role())){
                    projectVO.setProject_leader(employee.getEmployee_name());
                    projectVO.setProject_leader_id(employee.getEmployee_no());
                }else{
                    projectEmployeeRelationDTO.setEmployee_name(employee.getEmployee_name());
                    projectEmployeeRelationDTOS.add(projectEmployeeRelationDTO);
                }
            }
            projectVO.setProject_participants(projectEmployeeRelationDTOS);

        }
        stringObjectMap.put("work_report_info",projectVOS);
        return stringObjectMap;
    }
    /**
     * Updates each project in project_info and rebuilds its relations: products for type "2",
     * participants when a list is given, and always a fresh leader row. With rollbackFor =
     * Exception.class, any exception, checked ones included, undoes every delete and insert made
     * for earlier entries in the same call.
     */
    @Transactional(rollbackFor = Exception.class)
    public List updateProject(Map map) throws DWException {

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("project_info");

        if(jsonArray==null||jsonArray.size()==0){
            throw new DWException("no data to update");
        }
        List<ProjectDTO> projectDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),ProjectDTO.class);
        for (ProjectDTO projectDTO:projectDTOS){
            LambdaQueryWrapper<Project> queryWrapper = new LambdaQueryWrapper<>();
            // The project is found by project_code when one is given. With a null code, the code
            // condition is dropped and project_name identifies the row instead. A match is
            // required, because the found project's code is read in every branch below.
            queryWrapper.eq(projectDTO.getProject_code()!=null,Project::getProject_code,projectDTO.getProject_code()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid());
            if(projectDTO.getProject_code()==null){
                queryWrapper.eq(Project::getProject_name,projectDTO.getProject_name());
            }
            Project project = projectDAO.getBaseMapper().selectOne(queryWrapper);
            // For type "2", product links are replaced wholesale. All relations of this project
            // are deleted, then one is inserted per product, with that product's project_code as
            // product_id. An empty or missing product list leaves the project with no products.
            if("2".equals(projectDTO.getProject_type())){
                /**
                 * 项目
                 */
                LambdaQueryWrapper<ProjectProductRelation> wapper = new LambdaQueryWrapper<>();
                wapper.eq(ProjectProductRelation::getProject_id,project.getProject_code()).eq(ProjectProductRelation::getTenantsid, LoginUserUtils.getTenantSid());
                projectProductRelationDAO.remove(wapper);
                /**
                 * 检查产品是否为空
                 */
                if(projectDTO.getProduct() == null||projectDTO.getProduct().size()==0){

                }else{
                    List<ProductVO> productList = projectDTO.getProduct();
                    for(ProductVO product : productList){
                        ProjectProductRelation projectProductRelation = new ProjectProductRelation();
                        projectProductRelation.setProject_id(project.getProject_code());
                        projectProductRelation.setProduct_id(product.getProject_code());
                        projectProductRelation.setTenantsid(LoginUserUtils.getTenantSid());
                        projectProductRelationDAO.getBaseMapper().insert(projectProductRelation);
                    }
                }
            }else if("1".equals(projectDTO.getProject_type())){
                /**
                 * 产品
                 */
                LambdaQueryWrapper<ProjectProductRelation> wapper = new LambdaQueryWrapper<>();
                // For type "1", the relations in which this project is the project_id side are
                // deleted and none are inserted.
                wapper.eq(ProjectProductRelation::getProject_id,project.getProject_code()).eq(ProjectProductRelation::getTenantsid, LoginUserUtils.getTenantSid());
                projectProductRelationDAO.remove(wapper);
            }
            // The update copies the DTO onto a fresh Project and forces the stored project_code,
            // so the code found above is kept even when the entry was identified by name.
            // updateById keys on project1's id, which only the DTO copy can supply.
            Project project1 = new Project();
            BeanUtils.copyProperties(projectDTO,project1);
            project1.setProject_code(project.getProject_code());
            projectDAO.getBaseMapper().updateById(project1);
            /**
             * 判断参与人是否为空
             */
            if(projectDTO.getProject_participants() != null){
                // A non-null participant list, even an empty one, replaces all relations of the
                // project, leader rows included. Ids are cleared before copying so each insert
                // gets a newly generated key. A null list removes only the role "1" rows.
                LambdaQueryWrapper<ProjectEmployeeRelation> relationLambdaQueryWrapper = new LambdaQueryWrapper<>();
                relationLambdaQueryWrapper.eq(ProjectEmployeeRelation::getProject_id,project.getProject_code()).eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
                projectEmployeeRelationDAO.remove(relationLambdaQueryWrapper);
                List<ProjectEmployeeRelationDTO> projectParticipants = projectDTO.getProject_participants();
                for (ProjectEmployeeRelationDTO projectEmployeeRelationDTO : projectParticipants){
                    ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
                    projectEmployeeRelationDTO.setId(null);
                    BeanUtils.copyProperties(projectEmployeeRelationDTO,projectEmployeeRelation);
                    projectEmployeeRelation.setProject_id(project.getProject_code());
                    projectEmployeeRelation.setTenantsid(LoginUserUtils.getTenantSid());
                    projectEmployeeRelationDAO.getBaseMapper().insert(projectEmployeeRelation);
                }
            }else{
                LambdaQueryWrapper<ProjectEmployeeRelation> leaderWrapper = new LambdaQueryWrapper<>();
                leaderWrapper.eq(ProjectEmployeeRelation::getProject_id,project.getProject_code()).eq(ProjectEmployeeRelation::getEmployee_role,"1").eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
                projectEmployeeRelationDAO.remove(leaderWrapper);
            }
            /**
             * 设置负责人信息
             */
            ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
            // A new role "1" row is inserted after either branch, so the leader relation is always
            // rebuilt from project_leader_id.
            projectEmployeeRelation.setEmployee_no(projectDTO.getProject_leader_id());
            projectEmployeeRelation.setEmployee_role("1");
            projectEmployeeRelation.setProject_id(project.getProject_code());
            projectEmployeeRelation.setTenantsid(LoginUserUtils.getTenantSid());
            projectEmployeeRelationDAO.getBaseMapper().insert(projectEmployeeRelation);
        }
        /**
         * 取出更新后的值进行返回
         */
        List<ProjectDTO> projectDTOS1 = JSON.parseArray(JSON.toJSONString(jsonArray),ProjectDTO.class);
        List<Project> projects = new ArrayList<>();
        // Projects are read back by the project_code sent in the input. An entry sent with only
        // project_name has a null code, an equality against null matches no row, and so that entry
        // is absent from the result.
        for(ProjectDTO projectDTO : projectDTOS1){
            List<Project> projectS = projectDAO.getBaseMapper().selectList(new QueryWrapper<Project>().lambda().eq(Project::getProject_code,projectDTO.getProject_code()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
            projects.addAll(projectS);
        }
        return projects;
    }

    public List updateProjectStatus(Map map,String status) throws DWException {
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("project_info");
        List<Project> projects = new ArrayList<>();
        if(jsonArray==null||jsonArray.size()==0){
            throw new DWException("no data to update");
        }
        List<ProjectDTO> projectDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),ProjectDTO.class);
        for (ProjectDTO projectDTO:projectDTOS){
            LambdaQueryWrapper<Project> queryWrapper = new LambdaQueryWrapper<>();
            // Same lookup as updateProject: by code, or by name when the code is null.
            queryWrapper.eq(projectDTO.getProject_code()!=null,Project::getProject_code,projectDTO.getProject_code()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid());
            if(projectDTO.getProject_code()==null){
                queryWrapper.eq(Project::getProject_name,projectDTO.getProject_name());
            }
            // Only manage_status is set on the update entity. MyBatis-Plus leaves null properties
            // out of the SET clause by default, so the other columns keep their stored values.
            Project project = new Project();
            project.setManage_status(status);
            queryWrapper.eq(Project::getTenantsid, LoginUserUtils.getTenantSid());
            projectDAO.getBaseMapper().update(project,queryWrapper);
            // Reading back with the same wrapper returns the updated row. selectOne raises an
            // exception when the wrapper matches more than one project, and adds null to the
            // result when it matches none.
            Project project1 = projectDAO.getBaseMapper().selectOne(queryWrapper);
            projects.add(project1);
        }
        return projects;
    }
    /**
     * Inserts each project in project_info with manage_status "N", then its optional parent link,
     * its participants and its leader row. It returns the projects found by the submitted names.
     * With rollbackFor = Exception.class, a failure on any entry undoes every insert of the call.
     */
    @Transactional(rollbackFor = Exception.class)
    public List createProject(Map map) throws DWException {

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("project_info");

        if(jsonArray==null||jsonArray.size()==0){
            throw new DWException("no data to insert");
        }
        List<ProjectDTO> projectDTOs = JSON.parseArray(JSON.toJSONString(jsonArray),ProjectDTO.class);
        /**
         * 循环插入数据
         */
        for (ProjectDTO projectDTO : projectDTOs){
            Project project = new Project();
            BeanUtils.copyProperties(projectDTO,project);
            project.setManage_status("N");
            // project_code is derived from the generated id, so the row is inserted first and
            // updated once the id is known. For example, id 42 gives the code "42".
            projectDAO.getBaseMapper().insert(project);
            project.setProject_code(project.getId().toString());
            projectDAO.getBaseMapper().updateById(project);
            // A type "1" entry that names a parent project gets one relation: the parent's code as
            // project_id and the new code as product_id. This is the same shape updateProject
            // writes for the products of type "2" projects.
            if("1".equals(projectDTO.getProject_type())&&projectDTO.getProject()!=null&&projectDTO.getProject().getProject_code()!=null){
                Project project11 = projectDTO.getProject();
                ProjectProductRelation projectProductRelation = new ProjectProductRelation();
                projectProductRelation.setProject_id(project11.getProject_code());
                projectProductRelation.setProduct_id(project.getProject_code());
                projectProductRelation.setTenantsid(LoginUserUtils.getTenantSid());
                projectProductRelationDAO.getBaseMapper().insert(projectProductRelation);
            }

            // A missing participant list is treated as empty. Ids are cleared so each relation row
            // gets its own generated key.
            List<ProjectEmployeeRelationDTO> projectParticipants = projectDTO.getProject_participants() == null ? new ArrayList<>() : projectDTO.getProject_participants();
            for (ProjectEmployeeRelationDTO projectEmployeeRelationDTO : projectParticipants){
                ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
                projectEmployeeRelationDTO.setId(null);
                BeanUtils.copyProperties(projectEmployeeRelationDTO,projectEmployeeRelation);
                projectEmployeeRelation.setProject_id(project.getProject_code());
                projectEmployeeRelation.setTenantsid(LoginUserUtils.getTenantSid());
                projectEmployeeRelationDAO.getBaseMapper().insert(projectEmployeeRelation);
            }
            /**
             * 设置负责人信息
             */
            ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
            // The leader relation with role "1" is inserted for every entry, after the
            // participants.
            projectEmployeeRelation.setEmployee_no(projectDTO.getProject_leader_id());
            projectEmployeeRelation.setEmployee_role("1");
            projectEmployeeRelation.setProject_id(project.getProject_code());
            projectEmployeeRelation.setTenantsid(LoginUserUtils.getTenantSid());
            projectEmployeeRelationDAO.getBaseMapper().insert(projectEmployeeRelation);

        }
        // Results are read back by project_name, so an existing tenant project with the same name
        // is returned alongside the new one.
        List<ProjectDTO> projectDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),ProjectDTO.class);
        List<Project> projects = new ArrayList<>();
        for(ProjectDTO projectDTO : projectDTOS){
            List<Project> projectS = projectDAO.getBaseMapper().selectList(new QueryWrapper<Project>().lambda().eq(Project::getProject_name,projectDTO.getProject_name()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
            projects.addAll(projectS);
        }
        return projects;
    }
    /**
     * Builds a day-by-day list for each person in work_report_info. Stored report rows come first,
     * then Zt effort records for requested dates that have no stored row, then an empty row for
     * each date still uncovered. The Zt and filler steps only run when the entry's status is "3",
     * whether sent or defaulted. When use_has_next is set, the combined list is cut to one page in
     * memory.
     */
    public List<WorkReportDetailVO> queryWorkReportInfo(Map map) throws DWException{
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_info");
        // report_date_list entries are compared as strings with dates formatted yyyy-MM-dd. They
        // must use that form to be recognised as covered and removed below.
        List<WorkReportDetailDTO> workReportDetailDTOs = JSON.parseArray(JSON.toJSONString(jsonArray),WorkReportDetailDTO.class);
        /**
         * 分页设置
         */
        Integer page = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_no",Integer.class);
        Integer size = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_size",Integer.class);
        Boolean use_has_next = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("use_has_next",Boolean.class);
        /**
         * 分页设置初始化
         */
        Page<WorkReportDetail> pages = new Page<>();
        Map<String, Object> stringObjectMap = new HashMap<>();
        List<WorkReportDetail> workReportDetailList= null;
        List<WorkReportDetailVO> workReportDetailVOList = new ArrayList<>();
        /**
         * 查询项目名字
         */
        List<Project> projectList = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        // Project code to project. toMap without a merge function throws IllegalStateException
        // when two tenant projects share a code.
        Map<String, Project> projectMap = projectList.stream().collect(Collectors.toMap(a -> a.getProject_code(), b -> b));
        /**
         * 获取数据库的工时
         */
        for (WorkReportDetailDTO workReportDetailDTO :workReportDetailDTOs){
            // Each entry must match exactly one tenant employee by email. That employee's number,
            // email and report_frequency are copied onto every row produced for the entry.
            List<String> dateList = new ArrayList<>();
            log.info("id={}", LoginUserUtils.getTenantSid());
            LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();
            employeeLambdaQueryWrapper.eq(Employee::getEmail,workReportDetailDTO.getEmail()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
            Employee employee = employeeDAO.getBaseMapper().selectOne(employeeLambdaQueryWrapper);
            // This first query has no status or seq filter. It collects every date that already
            // has a stored row for the employee, in any status, so those dates are never refilled
            // from Zt or with empty rows.
            LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            queryWrapper.in(workReportDetailDTO.getReport_date_list()!=null,WorkReportDetail::getReport_date,workReportDetailDTO.getReport_date_list());
            queryWrapper.like(StringUtil.isNotEmpty(workReportDetailDTO.getWork_content()),WorkReportDetail::getWork_content,workReportDetailDTO.getWork_content());
            queryWrapper.eq(StringUtil.isNotEmpty(workReportDetailDTO.getReport_type()),WorkReportDetail::getReport_type,workReportDetailDTO.getReport_type());
            queryWrapper.eq(StringUtil.isNotEmpty(workReportDetailDTO.getReport_source()),WorkReportDetail::getReport_source,workReportDetailDTO.getReport_source());
            List<WorkReportDetail> workReportDetails = workReportDetailDAO.getBaseMapper().selectList(queryWrapper);
            for (WorkReportDetail workReportDetail : workReportDetails){
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String format = sf.format(workReportDetail.getReport_date());
                dateList.add(format);
            }
            // The same wrapper is then narrowed to build the returned rows. A sent status filters
            // by that status. With neither status nor seq, the entry is switched to status "3",
            // which also enables the Zt and filler steps below. With a seq but no status, no
            // status filter applies.
            if(StringUtil.isNotEmpty(workReportDetailDTO.getStatus())){
                queryWrapper.eq(StringUtil.isNotEmpty(workReportDetailDTO.getStatus()),WorkReportDetail::getStatus,workReportDetailDTO.getStatus());
            }else if (workReportDetailDTO.getSeq()==null){
                workReportDetailDTO.setStatus("3");
                queryWrapper.eq(WorkReportDetail::getStatus,"3");
            }
            queryWrapper.eq(workReportDetailDTO.getSeq()!=null,WorkReportDetail::getSeq,workReportDetailDTO.getSeq());
            queryWrapper.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            // Stored rows come back with from_zentao false. belong_project is kept only when it
            // names a tenant project; otherwise both project fields become empty strings.
            workReportDetailList= workReportDetailDAO.getBaseMapper().selectList(queryWrapper);
            WorkReportDetailVO workReportDetailVO = null;
            for (WorkReportDetail reportDetail : workReportDetailList){
                workReportDetailVO = new WorkReportDetailVO();
                BeanUtils.copyProperties(reportDetail,workReportDetailVO);
                workReportDetailVO.setReport_frequency(employee.getReport_frequency());
                workReportDetailVO.setEmail(employee.getEmail());
                workReportDetailVO.setFrom_zentao(false);

                if(!com.baomidou.mybatisplus.core.toolkit.StringUtils.isEmpty(reportDetail.getBelong_project())){
                    if(projectMap.containsKey(reportDetail.getBelong_project())){
                        workReportDetailVO.setBelong_project(reportDetail.getBelong_project());
                        workReportDetailVO.setBelong_project_name(projectMap.get(reportDetail.getBelong_project()).getProject_name());
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }
                }else {
                    workReportDetailVO.setBelong_project_name("");
                    workReportDetailVO.setBelong_project("");
                }

                workReportDetailVOList.add(workReportDetailVO);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String format = sf.format(reportDetail.getReport_date());
                dateList.add(format);
            }
            // After removeAll, report_date_list holds only the requested dates with no stored row.
            // dateList may hold the same date more than once, which removeAll tolerates.
            if(workReportDetailDTO.getReport_date_list()!=null){
                workReportDetailDTO.getReport_date_list().removeAll(dateList);
            }
            /**
             * 查询禅道工时数据
             */
            if(CollectionUtils.isNotEmpty(workReportDetailDTO.getReport_date_list())&& StringUtils.isNotEmpty(workReportDetailDTO.getStatus())&&workReportDetailDTO.getStatus().equals("3")){
                // Zt records are consulted only when uncovered dates remain and the entry's status
                // is "3". The Zt user is matched by email and must not be deleted.
                ZtUser ztuser = ztUserDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtUser>().eq(ZtUser::getEmail,employee.getEmail()).eq(ZtUser::getDeleted,"0"));
                // An employee without a Zt account is logged and skipped. continue moves to the
                // next entry, so no Zt rows are added for this one, but the filler pass below
                // still covers its dates.
                if(ztuser==null){
                    log.error("email={}",employee.getEmail());
                    continue;
                }
                /**
                 * 按日期查询禅道工时
                 */
                LambdaQueryWrapper<ZtEffort> ztEffortqueryWrapper = new LambdaQueryWrapper<>();
                // Efforts are matched on the Zt account and the remaining date strings, and
                // deleted efforts are excluded.
                ztEffortqueryWrapper.eq(ZtEffort::getAccount,ztuser.getAccount());
                ztEffortqueryWrapper.in(workReportDetailDTO.getReport_date_list()!=null,ZtEffort::getDate,workReportDetailDTO.getReport_date_list());
                ztEffortqueryWrapper.eq(ZtEffort::getDeleted,"0");
                List<ZtEffort> ztEfforts = ztEffortDAO.getBaseMapper().selectList(ztEffortqueryWrapper);
                for (ZtEffort ztEffort : ztEfforts){
                    workReportDetailVO = new WorkReportDetailVO();
                    // Each effort becomes a VO according to its objectType, with fixed type and
                    // source codes per branch. belong_project is built as zt_project_<id> or
                    // zt_product_<id>, the same codes updateZtProject and updateZtProduct store.
                    // The name therefore resolves once those syncs have run.
                    if("task".equals(ztEffort.getObjectType())){
                        ZtTask ztTask = ztTaskDAO.getBaseMapper().selectOne(new QueryWrapper<ZtTask>().lambda().eq(ZtTask::getId,ztEffort.getObjectID()));
                        if(ztTask != null){
                            // The BigDecimal is built from Float.toString rather than from the
                            // float itself, which keeps the short decimal form: 1.1f becomes 1.10,
                            // not 1.10000002384. ROUND_DOWN then truncates to two places, so 2.345
                            // gives 2.34.
                            workReportDetailVO.setPlan_hour(new BigDecimal(Float.toString(ztTask.getEstimate())).setScale(2,BigDecimal.ROUND_DOWN));
                        }
                        // Task types that begin with spec or cult are folded to one name before
                        // the association lookup; for example, specReview is looked up as
                        // specification. The length check keeps substring from throwing on types
                        // shorter than four characters.
                        if(ztTask != null&&ztTask.getType().length()>=4&&"spec".equals(ztTask.getType().substring(0,4))){
                            ztTask.setType("specification");
                        }
                        if(ztTask != null&&ztTask.getType().length()>=4&&"cult".equals(ztTask.getType().substring(0,4))){
                            ztTask.setType("cultivate");
                        }
                        // A task with no association row, and an effort whose task row is missing,
                        // both get report type "13".
                        ZtTypeAssociations ztTypeAssociations = ztTask == null ? null : getZtTypeAssociationsByZtTaskType(ztTask.getType());
                        if (ztTypeAssociations == null){
                            log.info("=====not found ztTypeAssociations===>"+(ztTask == null ? null : ztTask.getType()));
                            workReportDetailVO.setReport_type("13");
                        }else{
                            workReportDetailVO.setReport_type(ztTypeAssociations.getType_no());
                        }

                        workReportDetailVO.setReport_source("PROJECT");
                        // A task project id of 0 leaves both project fields empty. A non-zero id
                        // with no local Project keeps the code but leaves the name unset.
                        if(ztTask != null&&ztTask.getProject() != 0){
                            workReportDetailVO.setBelong_project("zt_project_"+ztTask.getProject());
                            if(projectMap.containsKey("zt_project_"+ztTask.getProject())){
                                workReportDetailVO.setBelong_project_name(projectMap.get("zt_project_"+ztTask.getProject()).getProject_name());
                            }
                        }else {
                            workReportDetailVO.setBelong_project_name("");
                            workReportDetailVO.setBelong_project("");
                        }
                    }else if("story".equals(ztEffort.getObjectType())){
                        // Story and productplan efforts belong to a product. Their code is
                        // zt_product_ plus the story's or the plan's product id.
                        ZtStory ztStory = ztStoryDAO.getBaseMapper().selectOne(new QueryWrapper<ZtStory>().lambda().eq(ZtStory::getId,ztEffort.getObjectID()));
                        workReportDetailVO.setReport_source("PROJECT");
                        workReportDetailVO.setReport_type("16");
                        if(ztStory != null&&ztStory.getProduct() != 0){
                            workReportDetailVO.setBelong_project("zt_product_"+ztStory.getProduct());
                            if(projectMap.containsKey("zt_product_"+ztStory.getProduct())){
                                workReportDetailVO.setBelong_project_name(projectMap.get("zt_product_"+ztStory.getProduct()).getProject_name());
                            }
                        }else {
                            workReportDetailVO.setBelong_project_name("");
                            workReportDetailVO.setBelong_project("");
                        }
                    }else if ("productplan".equals(ztEffort.getObjectType())){
                        ZtProductplan ztProductplan = ztProductplanDAO.getBaseMapper().selectOne(new QueryWrapper<ZtProductplan>().lambda().eq(ZtProductplan::getId,ztEffort.getObjectID()));
                        workReportDetailVO.setReport_source("PROJECT");
                        workReportDetailVO.setReport_type("16");
                        if(ztProductplan != null&&ztProductplan.getProduct() != 0){
                            workReportDetailVO.setBelong_project("zt_product_"+ztProductplan.getProduct());
                            if(projectMap.containsKey("zt_product_"+ztProductplan.getProduct())){
                                workReportDetailVO.setBelong_project_name(projectMap.get("zt_product_"+ztProductplan.getProduct()).getProject_name());
                            }
                        }else {
                            workReportDetailVO.setBelong_project_name("");
                            workReportDetailVO.setBelong_project("");
                        }
                    }else if("custom".equals(ztEffort.getObjectType())){
                        // Custom efforts set only source and type, so belong_project stays unset.
                        workReportDetailVO.setReport_source("OTHER");
                        workReportDetailVO.setReport_type("16");
                    }else if("bug".equals(ztEffort.getObjectType())){
                        workReportDetailVO.setReport_source("PROJECT");
                        workReportDetailVO.setReport_type("7");
                        if(ztEffort.getProject() != null &&ztEffort.getProject() != 0){
                            workReportDetailVO.setBelong_project("zt_project_"+ztEffort.getProject());
                            if(projectMap.containsKey("zt_project_"+ztEffort.getProject())){
                                workReportDetailVO.setBelong_project_name(projectMap.get("zt_project_"+ztEffort.getProject()).getProject_name());
                            }
                        }else {
                            workReportDetailVO.setBelong_project_name("");
                            workReportDetailVO.setBelong_project("");
                        }
                    }else if ("feedback".equals(ztEffort.getObjectType())){
                        // Feedback efforts use their project when it is non-zero. When the project
                        // is 0 or null, they fall back to the effort's own product field.
                        workReportDetailVO.setReport_type("18");
                        workReportDetailVO.setReport_source("PROJECT");
                        /**
                         * 无项目所属填 使用产品所属
                         */
                        if(ztEffort.getProject() != null &&ztEffort.getProject() != 0){
                            workReportDetailVO.setBelong_project("zt_project_"+ztEffort.getProject());
                            if(projectMap.containsKey("zt_project_"+ztEffort.getProject())){
                                workReportDetailVO.setBelong_project_name(projectMap.get("zt_project_"+ztEffort.getProject()).getProject_name());
                            }
                        }else if(com.baomidou.mybatisplus.core.toolkit.StringUtils.isNotEmpty(ztEffort.getProduct())&& !",,".equals(ztEffort.getProduct())){
                            // product is a comma-separated list, and its last element is used:
                            // ",5," splits into "" and "5", giving zt_product_5. The value ",," is
                            // excluded because split drops trailing empty strings and returns an
                            // empty array, which would make the index -1.
                            workReportDetailVO.setBelong_project("zt_product_"+ztEffort.getProduct().split(",")[ztEffort.getProduct().split(",").length-1]);
                            if(projectMap.containsKey("zt_product_"+ztEffort.getProduct().split(",")[ztEffort.getProduct().split(",").length-1])){
                                String projectName = projectMap.get("zt_product_"+ztEffort.getProduct().split(",")[ztEffort.getProduct().split(",").length-1]).getProject_name();
                                workReportDetailVO.setBelong_project_name(projectName);
                            }
                        }else {
                            workReportDetailVO.setBelong_project_name("");
                            workReportDetailVO.setBelong_project("");
                        }
                    }
                    // These fields are common to every effort. Efforts of a type not listed above
                    // get only these. The row is marked from_zentao true and status "3", and its
                    // hours use the same Float.toString conversion and truncation as plan_hour.
                    workReportDetailVO.setZentao_effort_id(ztEffort.getId().toString());
                    workReportDetailVO.setEmployee_no(employee.getEmployee_no());
                    workReportDetailVO.setEmail(employee.getEmail());
                    workReportDetailVO.setReport_date(ztEffort.getDate());
                    workReportDetailVO.setReport_frequency(employee.getReport_frequency());
                    workReportDetailVO.setFrom_zentao(true);
                    workReportDetailVO.setActual_hour(new BigDecimal(Float.toString(ztEffort.getConsumed())).setScale(2,BigDecimal.ROUND_DOWN));
                    workReportDetailVO.setUnfinished_hour(new BigDecimal(Float.toString(ztEffort.getLeft())).setScale(2,BigDecimal.ROUND_DOWN));
                    workReportDetailVO.setWork_content(ztEffort.getWork());
                    workReportDetailVO.setStatus("3");
                    /**
                     * 处理日期用于补位填充
                     */
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    String format = sf.format(workReportDetailVO.getReport_date());
                    dateList.add(format);
                    // Each effort's date is removed from report_date_list right away. This keeps
                    // the filler pass below from adding an empty row for a date Zt already
                    // covered.
                    if(workReportDetailDTO.getReport_date_list()!=null){
                        workReportDetailDTO.getReport_date_list().removeAll(dateList);
                    }
                    workReportDetailVOList.add(workReportDetailVO);
                }
            }
        }
        /**
         * 日期应填未填补充
         */
        for(WorkReportDetailDTO workReportDetailDTO : workReportDetailDTOs){
            // Filler pass. For each date still left in report_date_list, an empty row copied from
            // the request entry is added. This happens only when the entry's status is "3" and the
            // employee has no stored row of any status for that date. report_date_list must be
            // non-null here, since it is iterated directly.
            log.info("id={}", LoginUserUtils.getTenantSid());
            LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();
            employeeLambdaQueryWrapper.eq(Employee::getEmail,workReportDetailDTO.getEmail()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
            Employee employee = employeeDAO.getBaseMapper().selectOne(employeeLambdaQueryWrapper);
            List<String> reportDateList= workReportDetailDTO.getReport_date_list();
            for (String date : reportDateList){
                LambdaQueryWrapper<WorkReportDetail> allqw=new LambdaQueryWrapper<>();
                allqw.eq(workReportDetailDTO.getReport_date_list()!=null,WorkReportDetail::getReport_date,date);
                allqw.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
                List<WorkReportDetail> workReportDetails = workReportDetailDAO.getBaseMapper().selectList(allqw);
                if("3".equals(workReportDetailDTO.getStatus())&&(workReportDetails==null||workReportDetails.size()==0)&&!CollectionUtils.isNotEmpty(workReportDetails)){
                    WorkReportDetailVO workReportDetailVO= new WorkReportDetailVO();
                    BeanUtils.copyProperties(workReportDetailDTO,workReportDetailVO);
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // A date that does not parse as yyyy-MM-dd is logged, and the row keeps
                        // whatever report_date the request entry carried.
                        java.util.Date parse = ft.parse(date);
                        workReportDetailVO.setReport_date(parse);
                    } catch (Exception e) {
                        log.info("日期转换错误");
                    }
                    StringUtils.noNullStringAttr(workReportDetailVO);
                    workReportDetailVOList.add(workReportDetailVO);
                }
            }
        }
        // In-memory paging. With page 2 and size 10 over 25 rows, startIndex is min(10, 25) = 10
        // and endIndex is min(20, 25) = 20. Page 4 gives startIndex min(30, 25) = 25 and an empty
        // list. page_no and page_size must be set on this path, because they are unboxed. subList
        // returns a view backed by the full list.
        if(use_has_next != null&&(use_has_next||workReportDetailVOList == null||workReportDetailVOList.isEmpty())){
            int startIndex = Math.min((page - 1) * size, workReportDetailVOList.size());
            int endIndex = Math.min(startIndex + size, workReportDetailVOList.size());
            List<WorkReportDetailVO> pagelist = workReportDetailVOList.subList(startIndex, endIndex);
            return pagelist;
        }
        return workReportDetailVOList;
    }
    /**
     * Finds the tenant employee with this email and status "Y". It returns null when none matches,
     * and selectOne raises an exception when several do.
     */
    private Employee getEmployeeByEmail(String email){
        Long tenantSid = LoginUserUtils.getTenantSid();
        log.info("id={}", tenantSid);
        LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();
        employeeLambdaQueryWrapper.eq(Employee::getEmail,email).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()).eq(Employee::getStatus,"Y");
        return employeeDAO.getBaseMapper().selectOne(employeeLambdaQueryWrapper);
    }

    /**
     * Maps a Zt task type to its ZtTypeAssociations row, or returns null when there is none. The
     * lookup has no tenant condition.
     */
    private ZtTypeAssociations getZtTypeAssociationsByZtTaskType(String type){
        LambdaQueryWrapper<ZtTypeAssociations> lambdaQueryWrapper =new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(ZtTypeAssociations::getZt_report_type,type);
        return ztTypeAssociationsDAO.getBaseMapper().selectOne(lambdaQueryWrapper);
    }

    /**
     * Saves each entry of work_report_info with the given status. A row is found by the employee's
     * number and seq, updated in place when it exists and inserted otherwise, and every saved row
     * is returned as a VO. The employee comes from the entry's email. When that email is empty,
     * the email condition is dropped and only the tenant filter remains.
     */
    @Transactional
    public List CreateOrUpdateWorkReportInfo(Map map,String status) throws DWException, ParseException{
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_info");
        List<WorkReportDetailVO> workReportDetailS = new ArrayList<>();
        WorkReportDetail getWorkReportDetail = new WorkReportDetail();
        if(jsonArray==null||jsonArray.size()==0){
            throw new DWException("no data to create or update");
        }
        List<WorkReportDetailDTO> workReportDetailDTOs = JSON.parseArray(JSON.toJSONString(jsonArray),WorkReportDetailDTO.class);

        /**
         * 查询项目名字
         */
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Project> projectHashMap = projects.stream().collect(Collectors.toMap(project -> project.getProject_code(), project -> project));

        for (WorkReportDetailDTO workReportDetail : workReportDetailDTOs){
            LambdaQueryWrapper<Employee> employeeQueryWrapper = new LambdaQueryWrapper<>();
            employeeQueryWrapper.eq(StringUtil.isNotEmpty(workReportDetail.getEmail()),Employee::getEmail,workReportDetail.getEmail()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
            Employee employee= employeeDAO.getBaseMapper().selectOne(employeeQueryWrapper);
            LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no())
                    .eq(WorkReportDetail::getSeq,workReportDetail.getSeq()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            // A null seq gives an equality on null, which matches no row, so such entries are
            // always inserted.
            getWorkReportDetail = workReportDetailDAO.getBaseMapper().selectOne(queryWrapper);
            workReportDetail.setEmployee_no(employee.getEmployee_no());
            WorkReportDetail workReportDetail1 = new WorkReportDetail();
            workReportDetail1.setZentao_effort_id(workReportDetail.getZentao_effort_id());
            // employee_no was set on the DTO just above, so this copy carries it into the entity
            // along with the other fields.
            BeanUtils.copyProperties(workReportDetail,workReportDetail1);
            workReportDetail1.setTenantsid(LoginUserUtils.getTenantSid());
            // Without report_date, the first entry of report_date_list, in yyyy-MM-dd form,
            // becomes the date. A malformed value throws ParseException, which the method
            // declares.
            if(workReportDetail.getReport_date() == null){
                SimpleDateFormat  ft = new SimpleDateFormat("yyyy-MM-dd");
                Date parse=ft.parse(workReportDetail.getReport_date_list().get(0));
                workReportDetail1.setReport_date(parse);
            }
            /**
             * 设置状态
             */
            workReportDetail1.setStatus(status);
            // New rows get a seq equal to their generated id, which needs the insert first and a
            // second update. intValue keeps only the low 32 bits, so seq equals id only while id
            // fits in an int. The row is then re-read by id so the VO carries columns filled by
            // the database.
            if(getWorkReportDetail==null){
                workReportDetailDAO.getBaseMapper().insert(workReportDetail1);
                workReportDetail1.setSeq(workReportDetail1.getId().intValue());
                workReportDetailDAO.getBaseMapper().updateById(workReportDetail1);
                getWorkReportDetail=workReportDetailDAO.getById(workReportDetail1.getId());
            }else{
                // Existing rows are updated through the employee-and-seq wrapper and then read
                // back with it.
                workReportDetailDAO.getBaseMapper().update(workReportDetail1,queryWrapper);
                getWorkReportDetail = workReportDetailDAO.getBaseMapper().selectOne(queryWrapper);
            }
            WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
            BeanUtils.copyProperties(getWorkReportDetail,workReportDetailVO);
            // The project name comes from the tenant project map. belong_project is taken from the
            // submitted entry, or set to an empty string when none was sent.
            if(projectHashMap.containsKey(getWorkReportDetail.getBelong_project())){
                Project project=projectHashMap.get(workReportDetailVO.getBelong_project());
                workReportDetailVO.setBelong_project_name(project.getProject_name());
                workReportDetailVO.setBelong_project(StringUtils.isNotEmpty(workReportDetail.getBelong_project())?workReportDetail.getBelong_project():"");
            }else {
                workReportDetailVO.setBelong_project_name("");
                workReportDetailVO.setBelong_project("");
            }

            workReportDetailS.add(workReportDetailVO);
        }
        return workReportDetailS;
    }

    /**
     * Deletes the tenant rows whose seq matches each entry of work_report_info and always returns
     * null. An entry without seq matches nothing. There is no employee condition, so any tenant
     * row with that seq is removed.
     */
    public List deleteWorkReportInfo(Map map) throws DWException {
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_info");
        /**
         * 判断数据为空
         */
        if(jsonArray==null||jsonArray.size()==0) {
            throw new DWException ("data is empty");
        }
        List<WorkReportDetail> workReportDetails = JSON.parseArray(JSON.toJSONString(jsonArray),WorkReportDetail.class);
        workReportDetails.stream().forEach(workReportDetail -> {
            workReportDetailDAO.getBaseMapper().delete(new LambdaQueryWrapper<WorkReportDetail>().eq(WorkReportDetail::getSeq,workReportDetail.getSeq()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid()));
        });
        return null;
    }

    public List<WorkReportDetailVO> auditWorkReportInfo(Map map) throws DWException{
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_infos");
        ArrayList<WorkReportDetailVO> returnWorkReportDetail = new ArrayList<>();
        if(jsonArray==null||jsonArray.size()==0){
            throw new DWException("data is empty");
        }
        /**
         * 查询项目名字
         */
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Project> projectHashMap = projects.stream().collect(Collectors.toMap(project -> project.getProject_code(), project -> project));

        List<AuditWorkReportVO> auditWorkReportVOS =  JSON.parseArray(JSON.toJSONString(jsonArray),AuditWorkReportVO.class);
        for (AuditWorkReportVO auditWorkReportVO : auditWorkReportVOS){
            List<Long> ids = new ArrayList<>();
            List<WorkReportDetail> updateWorkReportDetails = new ArrayList<>();
            for (WorkReportDetailVO workReportDetailVO:auditWorkReportVO.getWork_report_info()){
                LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
                queryWrapper.eq(WorkReportDetail::getId,workReportDetailVO.getId()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
                // A per-id count confirms the row belongs to the current tenant before it is
                // updated, because updateBatchById keys on id alone.
                if(workReportDetailDAO.getBaseMapper().selectCount(queryWrapper) == 0){
                    continue;
                }
                // The update entity holds only id, audit_opinion, status and, for status "2", an
                // empty task_id, so all other columns stay as stored.
                WorkReportDetail updateWorkReport = new WorkReportDetail();
                updateWorkReport.setId(workReportDetailVO.getId());
                ids.add(workReportDetailVO.getId());
                updateWorkReport.setAudit_opinion(workReportDetailVO.getAudit_opinion());
                updateWorkReport.setStatus(workReportDetailVO.getStatus());
                /**
                 * 审批拒绝使对应任务清空
                 */
                if("2".equals(workReportDetailVO.getStatus())){
                    updateWorkReport.setTask_id("");
                }
                updateWorkReportDetails.add(updateWorkReport);
            }
            workReportDetailDAO.updateBatchById(updateWorkReportDetails);
            List<WorkReportDetail> returnWorkReportDetails = new ArrayList<>();
            if (!CollectionUtils.isEmpty(ids)) {
                // Rows are re-read by id without a tenant condition. Every id collected here has
                // already passed the tenant check.
                returnWorkReportDetails = workReportDetailDAO.getBaseMapper().selectList(new LambdaQueryWrapper<WorkReportDetail>().in(WorkReportDetail::getId, ids));
            }

            for (WorkReportDetail workReportDetail :returnWorkReportDetails){
                LambdaQueryWrapper<Employee> lambdaQueryWrapper = new LambdaQueryWrapper<>();
                Employee employee = employeeDAO.getBaseMapper().selectOne(lambdaQueryWrapper.eq(Employee::getEmployee_no,workReportDetail.getEmployee_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
                BeanUtils.copyProperties(workReportDetail,workReportDetailVO);
                if(projectHashMap.containsKey(workReportDetail.getBelong_project())){
                    Project project=projectHashMap.get(workReportDetailVO.getBelong_project());
                    workReportDetailVO.setBelong_project_name(project.getProject_name());
                    workReportDetailVO.setBelong_project(!com.baomidou.mybatisplus.core.toolkit.StringUtils.isEmpty(workReportDetail.getBelong_project())?workReportDetailVO.getBelong_project():"");
                }else {
                    workReportDetailVO.setBelong_project_name("");
                    workReportDetailVO.setBelong_project("");
                }
                workReportDetailVO.setEmail(employee.getEmail());
                returnWorkReportDetail.add(workReportDetailVO);
            }
        }
        return returnWorkReportDetail;
    }

    /**
     * Parses work_report_infos into DTOs and hands them to needAuditWorkReportInfo, which returns
     * AuditWorkReportVO entries grouped by employee and date.
     */
    public List queryNeedAuditWorkReportInfo(Map map) throws Exception {
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_infos");
        List<WorkReportDetailDTO> workReportDetailDTOs = JSON.parseArray(JSON.toJSONString(jsonArray),WorkReportDetailDTO.class);
        return needAuditWorkReportInfo(workReportDetailDTOs);
    }

/*
* 查看待填报页面
* */
    private List needAuditWorkReportInfo(List<WorkReportDetailDTO> workReportDetailDTOs) throws DWException, ParseException {
        // Collects the reports an approver has to review and groups them per employee and report
        // date. Each DTO carries a task_id and a report_status: "N" selects rows with status "0",
        // and "Y" selects rows with status "1" or "2". If rows with that task_id already exist,
        // they are used directly. Otherwise getWorkReportDetailVO collects rows from two groups:
        // the approver's direct reports, and members without an approver in organizations the
        // approver supervises. It stamps those rows with the task_id as it goes.
        ArrayList<WorkReportDetailVO> returnWorkReportDetailVOs = new ArrayList<>();
        List<WorkReportDetail> returnWorkReportDetail = new ArrayList<>();
        List<AuditWorkReportVO> auditWorkReportVOS = new ArrayList<>();
        /**
         * 缓存日期查询数据
         */
        ArrayList<WorkReportDetailVO> workReportDetailVOS = new ArrayList<>();
        /**
         * 查询项目名字
         */
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Project> projectHashMap = projects.stream().collect(Collectors.toMap(project -> project.getProject_code(), project -> project));
        // workReportDetailVOS serves as a per-DTO buffer. The branches below fill it, and its
        // contents are moved into returnWorkReportDetailVOs and cleared before the next DTO.
        for(WorkReportDetailDTO workReportDetailDTO : workReportDetailDTOs){
            LambdaQueryWrapper<WorkReportDetail> lambdaQueryWrapper = new LambdaQueryWrapper<>();
            // These are the tenant's reports already stamped with this task_id. Whether any exist
            // decides which of the two branches runs.
            lambdaQueryWrapper.eq(WorkReportDetail::getTask_id,workReportDetailDTO.getTask_id()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            List<WorkReportDetail> taskS = workReportDetailDAO.getBaseMapper().selectList(lambdaQueryWrapper);
            if(CollectionUtils.isNotEmpty(taskS)){
                List<WorkReportDetail> workReportDetails = new ArrayList<>();

                for (WorkReportDetail workReportDetail : taskS){
                    // A report_status other than "N" or "Y" selects none of these rows.
                    if("N".equals(workReportDetailDTO.getReport_status())&&"0".equals(workReportDetail.getStatus())){
                        workReportDetails.add(workReportDetail);
                    }else if("Y".equals(workReportDetailDTO.getReport_status())&&("1".equals(workReportDetail.getStatus())||"2".equals(workReportDetail.getStatus()))){
                        workReportDetails.add(workReportDetail);
                    }
                }
                for (WorkReportDetail workReportDetail : workReportDetails){
                    WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
                    BeanUtils.copyProperties(workReportDetail,workReportDetailVO);
                    if(projectHashMap.containsKey(workReportDetail.getBelong_project())){
                        Project project=projectHashMap.get(workReportDetail.getBelong_project());
                        workReportDetailVO.setBelong_project_name(project.getProject_name());
                        workReportDetailVO.setBelong_project(StringUtil.isNotEmpty(workReportDetail.getBelong_project())?workReportDetail.getBelong_project():"");
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }
                    Employee employee = employeeDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Employee>().eq(Employee::getEmployee_no,workReportDetail.getEmployee_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                    workReportDetailVO.setEmail(employee.getEmail());
                    workReportDetailVO.setEmployee_name(employee.getEmployee_name());
                    workReportDetailVOS.add(workReportDetailVO);
                }
            }else{
                // The approver must be an active employee found by email. The first group is
                // everyone whose approval_no equals the approver's number.
                Employee employee = getEmployeeByEmail(workReportDetailDTO.getEmail());
                List<Employee> employees1 = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().eq(Employee::getApproval_no, employee.getEmployee_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                for (Employee employee1 :  employees1){
                    getWorkReportDetailVO(workReportDetailDTO, employee1,workReportDetailVOS);
                }
                // The direct reports' rows are moved out and the buffer cleared before the
                // organization pass. The organization pass's rows are moved out at the end of the
                // loop body.
                returnWorkReportDetailVOs.addAll(workReportDetailVOS);
                workReportDetailVOS.clear();

                // Second group: members of organizations this approver supervises who have no
                // approval_no set, so their reports fall to the supervisor.
                List<Organization> organizationS=  organizationDAO.getBaseMapper().selectList(new QueryWrapper<Organization>().lambda().eq(Organization::getOrg_supervisor_id,employee.getEmployee_no()).eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()));
                organizationS.forEach(organization -> {
                    List<Employee> employees = employeeDAO.getBaseMapper().selectList(
                              new QueryWrapper<Employee>().lambda()
                                      .eq(Employee::getOrg_no, organization.getOrg_no())
                                      .and(wrapper -> wrapper.isNull(Employee::getApproval_no).or().eq(Employee::getApproval_no, ""))
                                      .eq(Employee::getTenantsid, LoginUserUtils.getTenantSid())
                      );
                    for (Employee employee1 : employees){
                        getWorkReportDetailVO(workReportDetailDTO, employee1,workReportDetailVOS);
                    }
                });
            }
            returnWorkReportDetailVOs.addAll(workReportDetailVOS);
            workReportDetailVOS.clear();
        }

        // 格式化日期的 DateFormat
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // reportStatus is one variable for the whole loop. Every entry built below therefore
        // receives the value from the last row with status "0", "1" or "2"; rows with any other
        // status leave it unchanged.
        String reportStatus = null;
        // 使用 HashMap 进行分类
        Map<String, Map<String, List<WorkReportDetailVO>>> classifiedReport = new HashMap<>();
        // 按员工和日期分组
        for (WorkReportDetailVO report : returnWorkReportDetailVOs) {
            // 将日期格式化为 "yyyy-MM-dd"
            String employee_no = report.getEmployee_no();
            // Dates are formatted as yyyy-MM-dd so that rows of the same day fall into one group,
            // whatever their time part.
            String date = outputFormat.format(report.getReport_date());
            // status must be non-null, since equals is called on it.
            String status = report.getStatus();
            // 状态0对应N，状态1、2对应Y
            if(status.equals("0")){
               reportStatus = "N";
            } else if (status.equals("1")||status.equals("2")){
                reportStatus = "Y";
            }

            if (!classifiedReport.containsKey(employee_no)) {
                // 如果employee_no不存在,创建对应的map
                classifiedReport.put(employee_no, new HashMap<>());
            }
            if (!classifiedReport.get(employee_no).containsKey(date)) {
                // 如果date不存在,创建对应的list
                classifiedReport.get(employee_no).put(date, new ArrayList<>());
            }

            // 将report添加到相应的list中
            classifiedReport.get(employee_no).get(date).add(report);
        }

        // Both levels are HashMaps, so the entries come out in no particular order of employee or
        // date.
        for (String employee_no : classifiedReport.keySet()) {
            for (String date : classifiedReport.get(employee_no).keySet()) {
                AuditWorkReportVO entry = new AuditWorkReportVO();
                //根据employee_no查employee_name
                Employee employee = employeeDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Employee>().eq(Employee::getEmployee_no, employee_no).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                // The employee is re-read for each employee and date pair only to fill
                // employee_name.
                entry.setEmployee_name(employee.getEmployee_name());
                entry.setEmployee_no(employee_no);
                entry.setReport_date(date);
                entry.setReport_status(reportStatus);
                entry.setWork_report_info(classifiedReport.get(employee_no).get(date));
                auditWorkReportVOS.add(entry);
            }
        }
        return auditWorkReportVOS;
    }

    /**
     * Stamps the DTO's task_id onto one employee's untasked rows with status "0". It then appends
     * that employee's matching rows, enriched with project name, email and employee name, to the
     * given list and returns that list. Stamping comes first so that an "N" request, which filters
     * on this task_id, includes the rows just stamped.
     */
    private List<WorkReportDetailVO> getWorkReportDetailVO(WorkReportDetailDTO workReportDetailDTO, Employee employee,List<WorkReportDetailVO> workReportDetailVOS) {
        LambdaQueryWrapper<WorkReportDetail> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        List<WorkReportDetail> taskS;
        lambdaQueryWrapper.eq(WorkReportDetail::getTask_id,workReportDetailDTO.getTask_id()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
        taskS = workReportDetailDAO.getBaseMapper().selectList(lambdaQueryWrapper);
        LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
        //对task_id为空或为null的数据填报状态为0的数据赋值待填报id
        queryWrapper.and(i-> i.isNull(WorkReportDetail::getTask_id).or().eq(WorkReportDetail::getTask_id,"")).eq(WorkReportDetail::getStatus,"0").eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no()).eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
        // task_id counts as unset when it is null or an empty string, and both forms are matched.
        List<WorkReportDetail> workReportDetails = workReportDetailDAO.getBaseMapper().selectList(queryWrapper);
        for (WorkReportDetail workReportDetail : workReportDetails){
            workReportDetail.setTask_id(workReportDetailDTO.getTask_id());
            // Each row is written back individually, and the whole loaded row is passed to
            // updateById, not just task_id.
            workReportDetailDAO.updateById(workReportDetail);
        }

        LambdaQueryWrapper<WorkReportDetail> lambdaQueryWrapper1 = new LambdaQueryWrapper<>();
        lambdaQueryWrapper1.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no());
        lambdaQueryWrapper1.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
        //如果状态为Y，则查询状态为1、2且task_id对应的数据
        if("Y".equals(workReportDetailDTO.getReport_status())){
            // For "Y", rows with status "1" or "2" are read, restricted to the task_id only when
            // one is given. For "N", only status "0" rows carrying this task_id are read. Any
            // other report_status adds no filter, so all of the employee's rows are returned.
            ArrayList<String> status = new ArrayList<>();
            status.add("1");
            status.add("2");
            lambdaQueryWrapper1.in(WorkReportDetail::getStatus,status);
            lambdaQueryWrapper1.eq(StringUtils.isNotEmpty(workReportDetailDTO.getTask_id()),WorkReportDetail::getTask_id, workReportDetailDTO.getTask_id());
        }else if("N".equals(workReportDetailDTO.getReport_status())){
            lambdaQueryWrapper1.eq(WorkReportDetail::getStatus,"0").eq(WorkReportDetail::getTask_id,workReportDetailDTO.getTask_id());
        }
        List<WorkReportDetail> workReportDetailS= workReportDetailDAO.getBaseMapper().selectList(lambdaQueryWrapper1);
        for (WorkReportDetail workReportDetail : workReportDetailS) {
            WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
            BeanUtils.copyProperties(workReportDetail, workReportDetailVO);

            // 查询所属项目
            Project project = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, workReportDetail.getBelong_project()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
            // The project is looked up per row by code. An unknown or empty belong_project leaves
            // both project fields empty.
            if(project != null) {
                workReportDetailVO.setBelong_project_name(project.getProject_name());
                workReportDetailVO.setBelong_project(StringUtil.isNotEmpty(workReportDetail.getBelong_project()) ? workReportDetail.getBelong_project() : "");
            } else {
                workReportDetailVO.setBelong_project_name("");
                workReportDetailVO.setBelong_project("");
            }

            workReportDetailVO.setEmail(employee.getEmail());
            workReportDetailVO.setEmployee_name(employee.getEmployee_name());
            workReportDetailVOS.add(workReportDetailVO);
        }
        return workReportDetailVOS;
    }

    public List<WorkReportDetail> getWarningWorkReportInfo(Map map){
        return null;
    }

    /**
     *审批人信息查找
     * @param map
     * @return
     * @throws DWException
     */
    public List<Employee> getApproverInfo(Map map) throws DWException {
        // Returns the active employees who have reports waiting, meaning rows with status "0" and
        // no task_id. An approver qualifies when any employee naming them in approval_no has such
        // a row. An organization's active supervisor qualifies when such a row belongs to a member
        // with no approver, or with an approver whose status is "N". The result is de-duplicated
        // and limited to status "Y".
        ArrayList<Employee> employees = new ArrayList<>();
        List<WorkReportDetail> workReportDetails = new ArrayList<>();

        /**
         *获取有审批人的list
         */
        List<Employee> emp_nos = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().and(i->i.isNotNull(Employee::getApproval_no).ne(Employee::getApproval_no,"")).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        /**
         * 通过工号分组
         */
        Map<String, List<String>> approvalMap = emp_nos.stream()
                .collect(Collectors.groupingBy(Employee::getApproval_no,
                        Collectors.mapping(Employee::getEmployee_no, Collectors.toList())));
        // approvalMap maps each approver number to the employee numbers that name it. For example,
        // two employees naming approver 100 give the entry 100 -> [their two numbers]. Its keys
        // are the approver numbers.
        List<String> approval_nos=  new ArrayList<>(approvalMap.keySet()) ;
        /**
         * 获取审批人列表
         */
        List<Employee> approvals = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().in(Employee::getEmployee_no,approval_nos).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        /**
         * 获取离职的审批人
         */
        List<Employee> approvals_deport = approvals.stream().filter(employee -> "N".equals(employee.getStatus())).collect(Collectors.toList());
        /**
         * 获取离职的审批人employee_no
         */
        List<String> approval_nos_deport = approvals_deport.stream().map(employee -> employee.getEmployee_no()).collect(Collectors.toList());
        /**
         *在职人数组合
         */
        for (String s : approvalMap.keySet()){
            // For each approver, a single count over all of their reporters' waiting rows decides
            // whether that approver is included.
            LambdaQueryWrapper<WorkReportDetail> workReportDetailLambdaQueryWrapper = new LambdaQueryWrapper<>();
            workReportDetailLambdaQueryWrapper.in(WorkReportDetail::getEmployee_no, approvalMap.get(s));
            workReportDetailLambdaQueryWrapper.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            workReportDetailLambdaQueryWrapper.eq(WorkReportDetail::getStatus, "0");
            workReportDetailLambdaQueryWrapper.and(wrapper -> wrapper.isNull(WorkReportDetail::getTask_id).or().eq(WorkReportDetail::getTask_id, ""));
            Long reportCount = workReportDetailDAO.getBaseMapper().selectCount(workReportDetailLambdaQueryWrapper);
            if(reportCount>0){
                LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();
                // The approver is re-read by number within the tenant. An inactive one may be
                // added here; the final status filter drops it.
                Employee employee = employeeDAO.getBaseMapper().selectOne(employeeLambdaQueryWrapper.eq(Employee::getEmployee_no,s).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                employees.add(employee);
            }
        }
        /**
         * 查询部门
         */
        List<Organization> organizations = organizationDAO.getBaseMapper().selectList(new QueryWrapper<Organization>().lambda().eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()));
        for (Organization organization : organizations){
            /**
             * 未填审批人
             * 或审批人非在职人员
             */
            List<Employee> employeeList = employeeDAO.getBaseMapper().selectList(new QueryWrapper<Employee>().lambda().eq(Employee::getOrg_no,organization.getOrg_no())
                    .and(wrapper -> wrapper.isNull(Employee::getApproval_no).or()
                            .eq(Employee::getApproval_no,"").or().in(CollectionUtils.isNotEmpty(approval_nos_deport),Employee::getApproval_no,approval_nos_deport))
                    .eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
            // employeeList holds this organization's members who have no approver or, when
            // departed approvers exist, one of them as approver. The in condition is skipped when
            // that departed list is empty.
            LambdaQueryWrapper<WorkReportDetail> lambdaQueryWrapper = new LambdaQueryWrapper<>();
            workReportDetails = new ArrayList<>();
            ArrayList<String> emp_noList = new ArrayList<>();
            for (Employee allEmployee :employeeList){
                emp_noList.add(allEmployee.getEmployee_no());
            }
            lambdaQueryWrapper= new LambdaQueryWrapper<>();
            // An organization without such members is skipped, which also keeps an empty list out
            // of the in condition below.
            if(emp_noList==null||emp_noList.size()==0){
                continue;
            }else{
                lambdaQueryWrapper.in(WorkReportDetail::getEmployee_no,emp_noList);
            }
            lambdaQueryWrapper.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            lambdaQueryWrapper.eq(WorkReportDetail::getStatus,"0");
            lambdaQueryWrapper.and(wrapper->wrapper.isNull(WorkReportDetail::getTask_id).or().eq(WorkReportDetail::getTask_id,""));
            Long reportCount = workReportDetailDAO.getBaseMapper().selectCount(lambdaQueryWrapper);
            if(reportCount>0){
                // Only an active supervisor of the organization is added; a missing or inactive
                // supervisor adds nobody.
                LambdaQueryWrapper<Employee> eq = new LambdaQueryWrapper<Employee>().eq(Employee::getEmployee_no, organization.getOrg_supervisor_id()).eq(Employee::getStatus, "Y").eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
                Employee employee = employeeDAO.getBaseMapper().selectOne(eq);
                if (employee!=null)
                employees.add(employee);
            }
        }
        // distinct relies on Employee.equals, so the same person found by both passes is merged
        // only if equals compares content.
        List<Employee> collect = employees.stream().distinct().filter(employee -> "Y".equals(employee.getStatus())).collect(Collectors.toList());
        return collect;
    }

    /*
     * 查看审批历史
     * */
    public List getWorkReportByStatus(Map map) {
        // Returns each requested employee's rows with the requested status, optionally narrowed by
        // report_date and seq, newest update first. Each row gets its project name, email,
        // report_frequency and from_zentao. The employee must be active and found by email.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("work_report_info");
        List<WorkReportDetailDTO> workReportDetailDTOs = JSON.parseArray(JSON.toJSONString(jsonArray), WorkReportDetailDTO.class);
        List<WorkReportDetail> workReportDetailList = null;
        List<WorkReportDetailVO> workReportDetailVOList = new ArrayList<>();

        // 查询项目名字
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Project> projectHashMap = projects.stream().collect(Collectors.toMap(project -> project.getProject_code(), project -> project));

        for (WorkReportDetailDTO workReportDetailDTO : workReportDetailDTOs) {
            Employee employee = getEmployeeByEmail(workReportDetailDTO.getEmail());
            LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(WorkReportDetail::getEmployee_no, employee.getEmployee_no())
                    .eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
            queryWrapper.eq(workReportDetailDTO.getReport_date() != null, WorkReportDetail::getReport_date, workReportDetailDTO.getReport_date());

            // status is compared even when absent. A null status gives an equality on null, which
            // matches no row.
            queryWrapper.eq(WorkReportDetail::getStatus, workReportDetailDTO.getStatus());
            queryWrapper.eq(workReportDetailDTO.getSeq() != null, WorkReportDetail::getSeq, workReportDetailDTO.getSeq());
            queryWrapper.orderByDesc(WorkReportDetail::getUpdate_time);
            queryWrapper.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());

            workReportDetailList = workReportDetailDAO.getBaseMapper().selectList(queryWrapper);
            WorkReportDetailVO workReportDetailVO = null;
            for (WorkReportDetail reportDetail : workReportDetailList) {
                workReportDetailVO = new WorkReportDetailVO();
                BeanUtils.copyProperties(reportDetail, workReportDetailVO);
                // When belong_project is a known tenant project, it is replaced by that project's
                // own code; otherwise both project fields become empty.
                if(projectHashMap.containsKey(reportDetail.getBelong_project())){
                    Project project=projectHashMap.get(reportDetail.getBelong_project());
                    workReportDetailVO.setBelong_project_name(project.getProject_name());
                    workReportDetailVO.setBelong_project(project.getProject_code());
                }else {
                    workReportDetailVO.setBelong_project_name("");
                    workReportDetailVO.setBelong_project("");
                }
                workReportDetailVO.setReport_frequency(employee.getReport_frequency());
                workReportDetailVO.setEmail(employee.getEmail());
                workReportDetailVO.setFrom_zentao(reportDetail.getFrom_zentao());
                workReportDetailVOList.add(workReportDetailVO);

            }
        }

        return workReportDetailVOList;
    }

    /**
     * 查看历史页面
     */
    public Map<String,Object>  getHistoryWorkReport(Map map){
        // Searches the tenant's report rows for the history page. Each search_info condition on a
        // person, organization, approver or project is first resolved to employee numbers or
        // project codes, then rewritten as an IN condition for builderSQL. Other fields pass
        // straight through. Rows are paged when use_has_next is true and enriched with employee,
        // organization, approver, report type label and project name.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("search_info");
        /**
         * 分页设置
         */
        Integer page = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_no",Integer.class);
        // page_no and page_size are unboxed into Page's long constructor just below, before
        // use_has_next is checked, so both must be present on every call.
        Integer size = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("page_size",Integer.class);
        /**
         * 分页属性查找
         */
        Boolean use_has_next = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getObject("use_has_next",Boolean.class);
        /**
         * 分页设置初始化
         */
        Page<WorkReportDetail> pages = new Page<>(page,size);
        Map<String, Object> stringObjectMap = new HashMap<>();

        LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
        /**
         * 查询禅道类型关联
         */
        List<ZtTypeAssociations> ztTypeAssociations = ztTypeAssociationsDAO.getBaseMapper().selectList(new QueryWrapper<>());
        /**
         * ZT类型关联缓存
         */
        Map<String,String> stringZtTypeAssociationsMap = new HashMap<>();
        // Maps type_no to report_type, so each row's report_type can be swapped for its label
        // below. When type_no values repeat, the last row read wins.
        for(ZtTypeAssociations ztTypeAssociation : ztTypeAssociations){
            stringZtTypeAssociationsMap.put(ztTypeAssociation.getType_no(),ztTypeAssociation.getReport_type());
        }
        LambdaQueryWrapper<Employee> getEmployee = new LambdaQueryWrapper<>();
        List<String> stringList=new ArrayList<>();
        String sql = "";
        queryWrapper.eq(WorkReportDetail::getTenantsid, LoginUserUtils.getTenantSid());
        /**
         * 条件搜索查询
         */
        if(jsonArray==null||jsonArray.size()==0){

        }else{
            List<SearchDTO> searchDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),SearchDTO.class);
            /**
             * 数据初步筛选
             */

            sql += "(";
            for (SearchDTO searchDTO : searchDTOS){
                String field = searchDTO.getSearch_field();
                switch (field){
                    // The email, employee_name and org_no searches all match employees with a LIKE
                    // on the first value and become employee_no IN their numbers. When none match,
                    // the value list becomes the single value "000000" and the operator is left as
                    // sent.
                    case "email":
                        LambdaQueryWrapper<Employee> employeeLambdaQueryWrapper = new LambdaQueryWrapper<>();
                        employeeLambdaQueryWrapper.like(Employee::getEmail,searchDTO.getSearch_value().get(0)).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
                        List<Employee> employees2 = employeeDAO.getBaseMapper().selectList(employeeLambdaQueryWrapper);
                        List<String> employeeNos = new ArrayList<>();
                        if(CollectionUtils.isNotEmpty(employees2)){
                            for (Employee emp : employees2){
                                employeeNos.add(emp.getEmployee_no());
                            }
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(employeeNos);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            employeeNos.add("000000");
                            searchDTO.setSearch_value(employeeNos);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    case "employee_name":
                        getEmployee = new LambdaQueryWrapper<Employee>().like(Employee::getEmployee_name, searchDTO.getSearch_value().get(0)).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());
                        List<Employee> employee2 = employeeDAO.getBaseMapper().selectList(getEmployee);
                        List<String> list = new ArrayList<>();
                        if(CollectionUtils.isNotEmpty(employee2)){
                            for (Employee emp : employee2){
                                list.add(emp.getEmployee_no());
                            }
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(list);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            list.add("000000");
                            searchDTO.setSearch_value(list);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    case "org_no":
                        getEmployee = new LambdaQueryWrapper<Employee>().like(Employee::getOrg_no, searchDTO.getSearch_value().get(0)).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());;
                        List<Employee> employees = employeeDAO.getBaseMapper().selectList(getEmployee);
                        if(CollectionUtils.isNotEmpty(employees)){
                            List<String> strings =new ArrayList<>();
                            for (Employee employee1 : employees){
                                strings.add(employee1.getEmployee_no());
                            }
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(strings);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            List<String> list1 = new ArrayList<>();
                            list1.add("000000");
                            searchDTO.setSearch_value(list1);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    // An org_name search gathers the employees of every organization whose name
                    // contains the value. An organization without members adds nothing to the
                    // list.
                    case "org_name":
                        LambdaQueryWrapper<Organization> eq = new LambdaQueryWrapper<Organization>().like(Organization::getOrg_name, searchDTO.getSearch_value().get(0)).eq(Organization::getTenantsid, LoginUserUtils.getTenantSid());
                        List<Organization> organizations = organizationDAO.getBaseMapper().selectList(eq);
                        List<String> strings1= new ArrayList<>();
                        if(CollectionUtils.isNotEmpty(organizations)){
                            for(Organization organization : organizations){
                                getEmployee = new LambdaQueryWrapper<Employee>().eq(Employee::getOrg_no, organization.getOrg_no()).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());;
                                List<Employee> employees1 = employeeDAO.getBaseMapper().selectList(getEmployee);
                                for (Employee employee1 : employees1){
                                    strings1.add(employee1.getEmployee_no());
                                }
                            }
                        }
                        if(CollectionUtils.isNotEmpty(strings1)){
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(strings1);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            List<String> list2 = new ArrayList<>();
                            list2.add("000000");
                            searchDTO.setSearch_value(list2);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    // A belong_project_name search becomes belong_project IN the codes of the
                    // projects whose name contains the value. The break sits inside the if, so
                    // when no project matches, control falls into the approval_no case, which then
                    // compares the same text with approval_no.
                    case "belong_project_name":
                        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().like(Project::getProject_name, searchDTO.getSearch_value().get(0)).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                        if(CollectionUtils.isNotEmpty(projects)){
                            List<String> strings =new ArrayList<>();
                            for (Project project : projects){
                                strings.add(project.getProject_code());
                            }
                            searchDTO.setSearch_field("belong_project");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(strings);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                            break;
                        }
                        // 无匹配项目时继续按 approval_no 处理
                    case "approval_no":
                        // approval_no is matched exactly, unlike the LIKE searches above, and
                        // becomes employee_no IN the matched reporters.
                        getEmployee=new LambdaQueryWrapper<Employee>().eq(Employee::getApproval_no, searchDTO.getSearch_value().get(0)).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());;
                        List<Employee> employees1 = employeeDAO.getBaseMapper().selectList(getEmployee);
                        if(CollectionUtils.isNotEmpty(employees1)){
                            List<String> strings =new ArrayList<>();
                            for (Employee employee1 : employees1){
                                strings.add(employee1.getEmployee_no());
                            }
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(strings);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            List<String> list1 = new ArrayList<>();
                            list1.add("000000");
                            searchDTO.setSearch_value(list1);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    // approval_name takes two lookups: first the employees whose name contains the
                    // value, then the employees whose approval_no is one of their numbers.
                    case "approval_name":
                        List<Employee> employees11 = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().like(Employee::getEmployee_name, searchDTO.getSearch_value().get(0)).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
                        List<String> collect = employees11.stream().map(e -> e.getEmployee_no()).collect(Collectors.toList());
                        getEmployee=new LambdaQueryWrapper<Employee>().in(Employee::getApproval_no, collect).eq(Employee::getTenantsid, LoginUserUtils.getTenantSid());;
                        List<Employee> employees3 = employeeDAO.getBaseMapper().selectList(getEmployee);
                        if(CollectionUtils.isNotEmpty(employees3)){
                            List<String> strings =new ArrayList<>();
                            for (Employee employee1 : employees3){
                                strings.add(employee1.getEmployee_no());
                            }
                            searchDTO.setSearch_field("employee_no");
                            searchDTO.setSearch_operator("in");
                            searchDTO.setSearch_value(strings);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }else{
                            searchDTO.setSearch_field("employee_no");
                            List<String> list1 = new ArrayList<>();
                            list1.add("000000");
                            searchDTO.setSearch_value(list1);
                            sql+=StringUtils.builderSQL(searchDTO,sql);
                        }
                        break;
                    default:
                        sql+=StringUtils.builderSQL(searchDTO,sql);
                }
            }
            sql+=")";

            // As in queryEmployeeInfo, the closed fragment becomes one extra condition next to the
            // tenant filter. With no search_info, only the tenant filter applies.
            queryWrapper.apply(sql);
        }
        List<WorkReportDetail> workReportDetailS = null;
        /**
         * 是否需要分页
         */
        if(use_has_next != null && use_has_next){
            Page<WorkReportDetail> workReportDetailPage = workReportDetailDAO.getBaseMapper().selectPage(pages,queryWrapper);
            workReportDetailS = workReportDetailPage.getRecords();
            stringObjectMap.put("total_results",workReportDetailPage.getTotal());
            stringObjectMap.put("has_next",workReportDetailPage.hasNext());
        }else{
            workReportDetailS=workReportDetailDAO.getBaseMapper().selectList(queryWrapper);
        }
        ArrayList<WorkReportDetailVO> workReportDetailVOS = new ArrayList<>();

        // Employee and organization maps used for enrichment. toMap without a merge function
        // throws IllegalStateException on a duplicate employee_no or org_no.
        List<Employee> employeeList = employeeDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Employee>().eq(Employee::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Employee> employeeMap = employeeList.stream().collect(Collectors.toMap(a -> a.getEmployee_no(), a -> a));
        List<Organization> organizationList = organizationDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Organization>().eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String, Organization> organizationMap = organizationList.stream().collect(Collectors.toMap(a -> a.getOrg_no(), a -> a));

        for (WorkReportDetail workReportDetail : workReportDetailS){

            WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
            BeanUtils.copyProperties(workReportDetail,workReportDetailVO);
            Employee employee = employeeMap.get(workReportDetail.getEmployee_no());
            workReportDetailVO.setEmployee_name(employee.getEmployee_name());
            workReportDetailVO.setEmail(employee.getEmail());
            workReportDetailVO.setTitle(employee.getTitle());
            // report_type is swapped for its label through stringZtTypeAssociationsMap. It becomes
            // null when the stored code has no association row.
            workReportDetailVO.setReport_type(stringZtTypeAssociationsMap.get(workReportDetailVO.getReport_type()));
            workReportDetailVO.setOrg_no(employee.getOrg_no());
            workReportDetailVO.setOrg_name(organizationMap.get(employee.getOrg_no()).getOrg_name());
            // The approver's number and name are filled only when approval_no refers to a tenant
            // employee; otherwise both are empty strings.
            workReportDetailVO.setApproval_no(employeeMap.containsKey(employee.getApproval_no())?employeeMap.get(employee.getApproval_no()).getEmployee_no():"");
            workReportDetailVO.setApproval_name(employeeMap.containsKey(employee.getApproval_no())?employeeMap.get(employee.getApproval_no()).getEmployee_name():"");

            // The organization is read again from the database, and its name overwrites the one
            // taken from organizationMap.
            Organization organization = organizationDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Organization>().eq(Organization::getOrg_no, employee.getOrg_no()).eq(Organization::getTenantsid, LoginUserUtils.getTenantSid()));
            workReportDetailVO.setOrg_name(organization.getOrg_name());
            if(StringUtil.isNotEmpty(workReportDetail.getBelong_project())) {
                Project project = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, workReportDetail.getBelong_project()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                if (project!=null){
                    workReportDetailVO.setBelong_project_name(project.getProject_name());
                }
            }
            workReportDetailVOS.add(workReportDetailVO);
        }

        stringObjectMap.put("work_report_info",workReportDetailVOS);
        return stringObjectMap;
    }

    /**
     * Copies every ZtProduct into the Project table as a type "1" project coded zt_product_<id>.
     * The product's po becomes its role "1" employee when that account maps to an active employee
     * by email. Projects and leader relations loaded up front are matched by code, and their ids
     * are reused so saveOrUpdateBatch updates them instead of inserting duplicates. Writes are
     * batched and the remainder flushed at the end, all within one transaction.
     */
    @Transactional
    public void updateZtProduct(){
        List<Project> projectList = new ArrayList<>();
        List<ProjectEmployeeRelation> projectEmployeeRelationList = new ArrayList<>();
        // Tenant projects keyed by code; a later project with the same code replaces the earlier
        // one in the map.
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String,Project> projectMap = new HashMap<>();
        for(Project project : projects){
            projectMap.put(project.getProject_code(),project);
        }
        LambdaQueryWrapper<ProjectEmployeeRelation> queryWrapper = new LambdaQueryWrapper<ProjectEmployeeRelation>().eq(ProjectEmployeeRelation::getEmployee_role, "1").eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
        List<ProjectEmployeeRelation> projectEmployeeRelations = projectEmployeeRelationDAO.getBaseMapper().selectList(queryWrapper);
        Map<String,ProjectEmployeeRelation> projectEmployeeRelationMap = new HashMap<>();
        for (ProjectEmployeeRelation projectEmployeeRelation : projectEmployeeRelations){
            // One leader relation per project_id. When a project has several role "1" rows, the
            // last one read is the one updated.
            projectEmployeeRelationMap.put(projectEmployeeRelation.getProject_id(),projectEmployeeRelation);
        }

        List<ZtProduct> ztProducts=ztProductDAO.getBaseMapper().selectList(new QueryWrapper<>());
        for (ZtProduct ztProduct : ztProducts){
            Project project =new Project();
            project.setProject_code("zt_product_"+ztProduct.getId());
            project.setProject_name(ztProduct.getName());
            project.setProject_type("1");
            /**
             * 映射产品状态
             */
            switch (ztProduct.getStatus()){
                // A switch on a null String throws NullPointerException, so each product's status
                // must be set. A status other than normal or closed leaves manage_status null.
                case "normal":
                    project.setManage_status("Y");
                    break;
                case "closed":
                    project.setManage_status("V");
                    break;
                default:
                    break;
            }
            /**
             * 判断是否已存在
             */
            if (projectMap.containsKey(project.getProject_code())){
                // Reusing the stored id turns the save into an update for a product synced before.
                project.setId(projectMap.get(project.getProject_code()).getId());
            }
            projectList.add(project);
            projectMap.put(project.getProject_code(),project);
            /**
             * 超过1000条更新
             */
            if(projectList.size()%1000==0){
                projectDAO.saveOrUpdateBatch(projectList);
                projectList.clear();
            }
            /**
             * 产品产品经理信息
             */
            if(StringUtil.isNotEmpty(ztProduct.getPo())){
                // The product's po is a Zt account. It is resolved to an undeleted Zt user and
                // then to an active employee by email. A missing user or employee skips only the
                // leader step, because the project is already queued.
                ZtUser ztUser = ztUserDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtUser>().eq(ZtUser::getAccount, ztProduct.getPo()).eq(ZtUser::getDeleted,"0"));
                if(ztUser==null){
                    continue;
                }
                Employee employee = getEmployeeByEmail(ztUser.getEmail());
                if(employee==null){
                    continue;
                }
                ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
                projectEmployeeRelation.setProject_id(project.getProject_code());
                projectEmployeeRelation.setEmployee_no(employee.getEmployee_no());
                projectEmployeeRelation.setEmployee_role("1");
                /**
                 * 判断是否存在
                 */
                if(projectEmployeeRelationMap.containsKey(project.getProject_code())){
                    // An existing leader relation of the project is updated in place; otherwise a
                    // new relation is inserted.
                    projectEmployeeRelation.setId(projectEmployeeRelationMap.get(project.getProject_code()).getId());
                }
                projectEmployeeRelationList.add(projectEmployeeRelation);
                /**
                 * 超过500条更新
                 */
                if(projectEmployeeRelationList.size()%500==0){
                    projectEmployeeRelationDAO.saveOrUpdateBatch(projectEmployeeRelationList);
                    projectEmployeeRelationList.clear();
                }

            }
        }
        /**
         * 最后缓存部分批量执行
         */
        if(!projectList.isEmpty()){
            // Writes whatever is left in each buffer after the loop.
            projectDAO.saveOrUpdateBatch(projectList);
            projectList.clear();
        }
        if(!projectEmployeeRelationList.isEmpty()){
            projectEmployeeRelationDAO.saveOrUpdateBatch(projectEmployeeRelationList);
            projectEmployeeRelationList.clear();
        }

    }

    /**
     * Same sync as updateZtProduct, but for ZtProject rows: type "2", code zt_project_<id>, and
     * the leader taken from the project's po. The statuses wait, pause and cancel map to
     * manage_status "N", doing maps to "Y", and done and closed map to "V". Any other status
     * leaves manage_status null, and a null status throws in the switch.
     */
    @Transactional
    public  void updateZtProject(){
        List<Project> projectList = new ArrayList<>();
        List<ProjectEmployeeRelation> projectEmployeeRelationList = new ArrayList<>();
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String,Project> projectMap = new HashMap<>();
        for(Project project : projects){
            projectMap.put(project.getProject_code(),project);
        }
        LambdaQueryWrapper<ProjectEmployeeRelation> queryWrapper = new LambdaQueryWrapper<ProjectEmployeeRelation>().eq(ProjectEmployeeRelation::getEmployee_role, "1").eq(ProjectEmployeeRelation::getTenantsid, LoginUserUtils.getTenantSid());
        List<ProjectEmployeeRelation> projectEmployeeRelations = projectEmployeeRelationDAO.getBaseMapper().selectList(queryWrapper);
        Map<String,ProjectEmployeeRelation> projectEmployeeRelationMap = new HashMap<>();
        for (ProjectEmployeeRelation projectEmployeeRelation : projectEmployeeRelations){
            projectEmployeeRelationMap.put(projectEmployeeRelation.getProject_id(),projectEmployeeRelation);
        }

        List<ZtProject> ztProjects=ztProjectDAO.getBaseMapper().selectList(new QueryWrapper<>());
        for (ZtProject ztProject : ztProjects){
            Project project =new Project();
            project.setProject_code("zt_project_"+ztProject.getId());
            project.setProject_name(ztProject.getName());
            project.setProject_type("2");
            /**
             * 映射项目状态
             */
            switch (ztProject.getStatus()){
                case "wait":
                case "pause":
                case "cancel":
                    project.setManage_status("N");
                    break;
                case "doing":
                    project.setManage_status("Y");
                    break;
                case "done":
                case "closed":
                    project.setManage_status("V");
                    break;
                default:
                    break;
            }
            /**
             * 判断是否已存在
             */
            if (projectMap.containsKey(project.getProject_code())){
                // Reusing the stored id makes saveOrUpdateBatch update a project synced before.
                project.setId(projectMap.get(project.getProject_code()).getId());
            }
            projectList.add(project);
            projectMap.put(project.getProject_code(),project);
            /**
             * 超过1000条更新
             */
            if(projectList.size()%1000==0){
                projectDAO.saveOrUpdateBatch(projectList);
                projectList.clear();
            }
            /**
             * 项目负责人信息
             */
            if(StringUtil.isNotEmpty(ztProject.getPo())){
                // A po with no undeleted Zt user, or no active employee, skips only the leader
                // relation.
                ZtUser ztUser = ztUserDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtUser>().eq(ZtUser::getAccount, ztProject.getPo()).eq(ZtUser::getDeleted,"0"));
                if(ztUser==null){
                    continue;
                }
                Employee employee = getEmployeeByEmail(ztUser.getEmail());
                if(employee==null){
                    continue;
                }
                ProjectEmployeeRelation projectEmployeeRelation = new ProjectEmployeeRelation();
                projectEmployeeRelation.setProject_id(project.getProject_code());
                projectEmployeeRelation.setEmployee_no(employee.getEmployee_no());
                projectEmployeeRelation.setEmployee_role("1");
                /**
                 * 判断是否存在
                 */
                if(projectEmployeeRelationMap.containsKey(project.getProject_code())){
                    projectEmployeeRelation.setId(projectEmployeeRelationMap.get(project.getProject_code()).getId());
                }
                projectEmployeeRelationList.add(projectEmployeeRelation);
                /**
                 * 超过500条更新
                 */
                if(projectEmployeeRelationList.size()%500==0){
                    projectEmployeeRelationDAO.saveOrUpdateBatch(projectEmployeeRelationList);
                    projectEmployeeRelationList.clear();
                }
            }

        }
        /**
         * 最后缓存部分批量执行
         */
        if(!projectList.isEmpty()){
            projectDAO.saveOrUpdateBatch(projectList);
            projectList.clear();
        }
        if(!projectEmployeeRelationList.isEmpty()){
            projectEmployeeRelationDAO.saveOrUpdateBatch(projectEmployeeRelationList);
            projectEmployeeRelationList.clear();
        }
    }
    /**
     * 拉取禅道数据
     */
    @Transactional
    public List getZtWorkReport(Map map) throws DWException{
        // For each entry of zentao_work_report, reads the employee's Zt efforts on the requested
        // dates and returns them as report VOs, preferring stored rows. An effort already saved
        // under its zentao_effort_id is returned from the database when its status is "3" and
        // omitted otherwise. Stored status "3" rows on the same dates with from_zentao false are
        // appended afterwards. The employee must be active, and both the employee and the Zt user
        // are found by the entry's email.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        JSONArray jsonArray = jsonObject.getJSONObject("std_data")
                .getJSONObject("parameter").getJSONArray("zentao_work_report");
        if(jsonArray==null||jsonArray.size()==0) {
            throw new DWException("no date");
        }
        WorkReportDetailVO workReportDetailVO = null;
        List<WorkReportDetailVO> workReportDetailVOList = new ArrayList<>();
        List<WorkReportDetailDTO> workReportDetailDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),WorkReportDetailDTO.class);
        List<Project> projectList = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String,Project> projectMap = projectList.stream().collect(Collectors.toMap(a->a.getProject_code(),b->b));
        for(WorkReportDetailDTO reportDetailDTO : workReportDetailDTOS){
            Employee employee =getEmployeeByEmail(reportDetailDTO.getEmail());
            ZtUser ztuser = ztUserDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<ZtUser>().eq(ZtUser::getEmail,reportDetailDTO.getEmail()).eq(ZtUser::getDeleted,"0"));
            /**
             * 按日期查询禅道工时
             */
            LambdaQueryWrapper<ZtEffort> ztEffortqueryWrapper = new LambdaQueryWrapper<>();
            // Efforts are matched on the Zt account. Without report_date_list, every undeleted
            // effort of the account is read.
            ztEffortqueryWrapper.eq(ZtEffort::getAccount,ztuser.getAccount());
            ztEffortqueryWrapper.in(reportDetailDTO.getReport_date_list()!=null,ZtEffort::getDate, reportDetailDTO.getReport_date_list());
            ztEffortqueryWrapper.eq(ZtEffort::getDeleted,"0");

            List<ZtEffort> ztEfforts = ztEffortDAO.getBaseMapper().selectList(ztEffortqueryWrapper);

            for (ZtEffort ztEffort : ztEfforts){
                workReportDetailVO = new WorkReportDetailVO();
                // The mapping mirrors queryWorkReportInfo, with two differences: stories and
                // product plans must also be undeleted, and there is no feedback branch. Efforts
                // of other types get only the common fields set below.
                if("task".equals(ztEffort.getObjectType())){
                    ZtTask ztTask = ztTaskDAO.getBaseMapper().selectOne(new QueryWrapper<ZtTask>().lambda().eq(ZtTask::getId,ztEffort.getObjectID()));
                    if(ztTask != null){
                        // Same Float.toString conversion and two-place truncation as in
                        // queryWorkReportInfo.
                        workReportDetailVO.setPlan_hour(new BigDecimal(Float.toString(ztTask.getEstimate())).setScale(2,BigDecimal.ROUND_DOWN));
                    }
                    if(ztTask != null&&ztTask.getType().length()>=4&&"spec".equals(ztTask.getType().substring(0,4))){
                        ztTask.setType("specification");
                    }
                    if(ztTask != null&&ztTask.getType().length()>=4&&"cult".equals(ztTask.getType().substring(0,4))){
                        ztTask.setType("cultivate");
                    }
                    ZtTypeAssociations ztTypeAssociations = ztTask == null ? null : getZtTypeAssociationsByZtTaskType(ztTask.getType());
                    if (ztTypeAssociations == null){
                        workReportDetailVO.setReport_type("13");
                    }else{
                        workReportDetailVO.setReport_type(ztTypeAssociations.getType_no());
                    }
                    workReportDetailVO.setReport_source("PROJECT");
                    if(ztTask != null&&ztTask.getProject() != 0){
                        workReportDetailVO.setBelong_project("zt_project_"+ztTask.getProject());
                        if(projectMap.containsKey("zt_project_"+ztTask.getProject())){
                            workReportDetailVO.setBelong_project_name(projectMap.get("zt_project_"+ztTask.getProject()).getProject_name());
                        }
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }
                }else if("story".equals(ztEffort.getObjectType())){
                    ZtStory ztStory = ztStoryDAO.getBaseMapper().selectOne(new QueryWrapper<ZtStory>().lambda().eq(ZtStory::getId,ztEffort.getObjectID()).eq(ZtStory::getDeleted,"0"));
                    workReportDetailVO.setReport_source("PROJECT");
                    workReportDetailVO.setReport_type("16");
                    if(ztStory != null&&ztStory.getProduct() != 0){

                        workReportDetailVO.setBelong_project("zt_product_"+ztStory.getProduct());
                        if(projectMap.containsKey("zt_product_"+ztStory.getProduct())){
                            workReportDetailVO.setBelong_project_name(projectMap.get("zt_product_"+ztStory.getProduct()).getProject_name());
                        }
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }

                }else if ("productplan".equals(ztEffort.getObjectType())){
                    ZtProductplan ztProductplan = ztProductplanDAO.getBaseMapper().selectOne(new QueryWrapper<ZtProductplan>().lambda().eq(ZtProductplan::getId,ztEffort.getObjectID()).eq(ZtProductplan::getDeleted,"0"));
                    workReportDetailVO.setReport_source("PROJECT");
                    workReportDetailVO.setReport_type("16");
                    if(ztProductplan != null&&ztProductplan.getProduct() != 0){

                        workReportDetailVO.setBelong_project("zt_product_"+ztProductplan.getProduct());
                        if(projectMap.containsKey("zt_product_"+ztProductplan.getProduct())){
                            workReportDetailVO.setBelong_project_name(projectMap.get("zt_product_"+ztProductplan.getProduct()).getProject_name());
                        }
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }
                }else if("custom".equals(ztEffort.getObjectType())){
                    workReportDetailVO.setReport_source("OTHER");
                    workReportDetailVO.setReport_type("16");
                }else if("bug".equals(ztEffort.getObjectType())) {
                    workReportDetailVO.setReport_source("PROJECT");
                    workReportDetailVO.setReport_type("7");
                    if(ztEffort.getProject() != null &&ztEffort.getProject() != 0){
                        workReportDetailVO.setBelong_project("zt_project_"+ztEffort.getProject());
                        if(projectMap.containsKey("zt_project_"+ztEffort.getProject())){
                            workReportDetailVO.setBelong_project_name(projectMap.get("zt_project_"+ztEffort.getProject()).getProject_name());
                        }
                    }else {
                        workReportDetailVO.setBelong_project_name("");
                        workReportDetailVO.setBelong_project("");
                    }
                }
                workReportDetailVO.setZentao_effort_id(ztEffort.getId().toString());
                workReportDetailVO.setEmployee_no(employee.getEmployee_no());
                workReportDetailVO.setEmail(employee.getEmail());
                workReportDetailVO.setReport_date(ztEffort.getDate());
                workReportDetailVO.setReport_frequency(employee.getReport_frequency());
                workReportDetailVO.setFrom_zentao(true);
                workReportDetailVO.setActual_hour(new BigDecimal(Float.toString(ztEffort.getConsumed())).setScale(2, BigDecimal.ROUND_DOWN));
                workReportDetailVO.setUnfinished_hour(new BigDecimal(Float.toString(ztEffort.getLeft())).setScale(2, BigDecimal.ROUND_DOWN));
                workReportDetailVO.setWork_content(ztEffort.getWork());
                workReportDetailVO.setStatus("3");

                /**
                 * 判断是否存在 补充数据
                 */
                LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
                // A stored row for this employee and effort id means the effort was saved before,
                // so the stored version takes the place of the freshly mapped one.
                queryWrapper.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no());
                queryWrapper.eq(WorkReportDetail::getZentao_effort_id, ztEffort.getId());
                queryWrapper.eq(WorkReportDetail::getTenantsid,LoginUserUtils.getTenantSid());
                WorkReportDetail workInfo = workReportDetailDAO.getBaseMapper().selectOne(queryWrapper);
                /**
                 * 存在则从数据库读数据
                 */
                if(workInfo!=null){
                    // Only a stored row with status "3" is returned; a saved effort in any other
                    // status is left out of the list.
                    if("3".equals(workInfo.getStatus())){
                        WorkReportDetailVO workVO1=new WorkReportDetailVO();
                        BeanUtils.copyProperties(workInfo, workVO1);
                        workVO1.setReport_frequency(employee.getReport_frequency());
                        workVO1.setEmail(employee.getEmail());
                        workVO1.setFrom_zentao(false);
                        // A non-empty stored belong_project must resolve to a tenant project,
                        // since the found project's name is read directly.
                        if(StringUtils.isNotEmpty(workInfo.getBelong_project())) {
                            Project project = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, workInfo.getBelong_project()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                            workVO1.setBelong_project_name(project.getProject_name());
                        }else {
                            workVO1.setBelong_project_name("");
                            workVO1.setBelong_project("");
                        }
                        workReportDetailVOList.add(workVO1);
                    }
                }else{
                    workReportDetailVOList.add(workReportDetailVO);
                }
            }
            // Second source: stored status "3" rows on the requested dates with from_zentao false.
            // Each is returned with the employee's frequency and email, and its project name
            // resolved.
            LambdaQueryWrapper<WorkReportDetail> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no());
            queryWrapper.eq(WorkReportDetail::getTenantsid,LoginUserUtils.getTenantSid());
            queryWrapper.eq(WorkReportDetail::getStatus,"3");
            queryWrapper.in(WorkReportDetail::getReport_date,reportDetailDTO.getReport_date_list());
            queryWrapper.eq(WorkReportDetail::getFrom_zentao,false);

            List<WorkReportDetail> workReportDetails = workReportDetailDAO.getBaseMapper().selectList(queryWrapper);

            /**
             * 禅道数据未同到禅道部分填充
             */
            for(WorkReportDetail workReportDetail : workReportDetails){
                WorkReportDetailVO workVO1=new WorkReportDetailVO();
                BeanUtils.copyProperties(workReportDetail, workVO1);
                workVO1.setReport_frequency(employee.getReport_frequency());
                workVO1.setEmail(employee.getEmail());
                workVO1.setFrom_zentao(false);
                if(StringUtils.isNotEmpty(workReportDetail.getBelong_project())) {
                    // 查询所属项目
                    Project project = projectDAO.getBaseMapper().selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProject_code, workReportDetail.getBelong_project()).eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
                    workVO1.setBelong_project_name(project.getProject_name());
                }else {
                    workVO1.setBelong_project_name("");
                    workVO1.setBelong_project("");
                }
                workReportDetailVOList.add(workVO1);
            }

        }
        return workReportDetailVOList;
    }
    /**
     * 补充工时查询
     */
    public Map<String,Object> getSupplementaryWorkReport(Map map) throws DWException {
        // Returns the rows that an active employee, found by the top-level email parameter,
        // entered with from_supplement true, newest report_date first. search_info can narrow the
        // rows, and they are paged when use_has_next is true. Each row gets the email, the
        // employee's name and, when belong_project is set, the project's name.
        JSONObject obj = JSON.parseObject(JSON.toJSONString(map));
        String email =  obj.getJSONObject("std_data").getJSONObject("parameter").getObject("email",String.class);
        JSONArray jsonArray = obj.getJSONObject("std_data").getJSONObject("parameter").getJSONArray("search_info");
        /**
         * 获取分页数据
         */
        Integer page = obj.getJSONObject("std_data").getJSONObject("parameter").getObject("page_no",Integer.class);
        Integer size= obj.getJSONObject("std_data").getJSONObject("parameter").getObject("page_size",Integer.class);
        /**
         * 判断是否需要分页
         */
        Boolean use_has_next = obj.getJSONObject("std_data").getJSONObject("parameter").getObject("use_has_next",Boolean.class);

        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        List<WorkReportDetail> workReportDetails = new ArrayList<>();
        /**
         * 查询项目名字
         */
        List<Project> projects = projectDAO.getBaseMapper().selectList(new LambdaQueryWrapper<Project>().eq(Project::getTenantsid, LoginUserUtils.getTenantSid()));
        Map<String,Project> projectMap = new HashMap<>();
        for(Project project : projects){
            projectMap.put(project.getProject_code(),project);
        }
        List<WorkReportDetailVO>  workReportDetailVOS = new ArrayList<>();
        Employee employee=getEmployeeByEmail(email);
        LambdaQueryWrapper<WorkReportDetail> queryWrapper1 = new LambdaQueryWrapper<>();
        queryWrapper1.eq(WorkReportDetail::getEmployee_no,employee.getEmployee_no())
                .eq(WorkReportDetail::getFrom_supplement,true).eq(WorkReportDetail::getTenantsid,LoginUserUtils.getTenantSid());
        // report_date descending is added again after the search conditions, so ORDER BY lists the
        // same column twice, which leaves the order unchanged.
        queryWrapper1.orderByDesc(WorkReportDetail::getReport_date);
        if(jsonArray==null||jsonArray.size()==0){

        }else{
            List<SearchDTO> searchDTOS = JSON.parseArray(JSON.toJSONString(jsonArray),SearchDTO.class);
            // Here sql is replaced by builderSQL's return value for each condition instead of
            // appended to, and no enclosing parentheses are added as in the other searches.
            String sql = "";
            for (SearchDTO searchDTO : searchDTOS) {
                String search_field= searchDTO.getSearch_field();
                switch (search_field){
                    case "email":
                        // An email search is pinned to the requesting employee's own number,
                        // whatever value was sent.
                        searchDTO.setSearch_field("employee_no");
                        List<String> strings =new ArrayList<>();
                        strings.add(employee.getEmployee_no());
                        searchDTO.setSearch_value(strings);
                        sql=StringUtils.builderSQL(searchDTO,sql);
                        break;
                    default:
                        sql=StringUtils.builderSQL(searchDTO,sql);
                }
            }
            queryWrapper1.eq(WorkReportDetail::getTenantsid,LoginUserUtils.getTenantSid());
            queryWrapper1.apply(sql);
        }
        /**
         * 降序查询
         */
        queryWrapper1.orderByDesc(WorkReportDetail::getReport_date);
        if(use_has_next != null && use_has_next){
            // Here page_no and page_size are unboxed only when paging is requested.
            Page<WorkReportDetail> pages = new Page<>(page,size);
            Page<WorkReportDetail> workReportDetailPage = workReportDetailDAO.getBaseMapper().selectPage(pages,queryWrapper1);
            workReportDetails = workReportDetailPage.getRecords();
            stringObjectHashMap.put("total_results",workReportDetailPage.getTotal());
            stringObjectHashMap.put("has_next",workReportDetailPage.hasNext());
        }else{
            workReportDetails=workReportDetailDAO.getBaseMapper().selectList(queryWrapper1);
        }
        for(WorkReportDetail workReportDetail : workReportDetails){
            WorkReportDetailVO workReportDetailVO = new WorkReportDetailVO();
            BeanUtils.copyProperties(workReportDetail,workReportDetailVO);
            workReportDetailVO.setEmail(email);
            if(StringUtil.isNotEmpty(workReportDetail.getBelong_project())){
                // A non-empty belong_project must be a tenant project code, because the map result
                // is dereferenced directly.
                workReportDetailVO.setBelong_project_name(projectMap.get(workReportDetailVO.getBelong_project()).getProject_name());
            }
            workReportDetailVO.setEmployee_name(employee.getEmployee_name());
            workReportDetailVOS.add(workReportDetailVO);
        }
        stringObjectHashMap.put("work_report_info",workReportDetailVOS);
        return  stringObjectHashMap;
    }
}
