/*
 * Back-fills entry records for employees read through EmployeeDAO, paging through them in id order
 * and skipping each employee_no that already has a record. Organizations are loaded once into a
 * map, and each supervisor's employee row is cached, which gives the manager's number, name and
 * email. Inserts are single-row and the method has no @Transactional, so a failure keeps the rows
 * inserted before it.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.dtdapp.dao.st.EmployeeDAO;
import com.drarenor.athena.dtdapp.dao.st.OrganizationDAO;
import com.drarenor.athena.dtdapp.mapper.EmployeeEntryInfoMapper;
import com.drarenor.athena.dtdapp.pojo.dto.InitEmployeeInfoReqDTO;
import com.drarenor.athena.dtdapp.pojo.entity.EmployeeEntryInfo;
import com.drarenor.athena.dtdapp.pojo.entity.st.Employee;
import com.drarenor.athena.dtdapp.pojo.entity.st.Organization;
import com.drarenor.athena.dtdapp.provider.IInitEmployeeInfoService;
import com.drarenor.athena.dtdapp.util.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates the entry info of every employee (st_employee) that has none yet, page by page (batchSize), with the
 * supervisor of the employee's organization as manager. Answers the number of entries created.
 */
@Slf4j
@Service
public class InitEmployeeInfoServiceImpl implements IInitEmployeeInfoService {

    @Autowired
    private EmployeeDAO employeeDAO;

    @Autowired
    private OrganizationDAO organizationDAO;

    @Autowired
    private EmployeeEntryInfoMapper employeeEntryInfoMapper;

    @Override
    public Object employeeInit(InitEmployeeInfoReqDTO initEmployeeInfoReqDTO) throws Exception {
        // Falls back to the batch size of a fresh InitEmployeeInfoReqDTO when there is no request
        // or no size; the value must be positive, because the page count divides by it.
        int batchSize = initEmployeeInfoReqDTO == null || initEmployeeInfoReqDTO.getBatchSize() == null
                ? new InitEmployeeInfoReqDTO().getBatchSize() : initEmployeeInfoReqDTO.getBatchSize();
        // Only emp_no is selected. The set grows as records are created, so it also guards against
        // duplicates during this run.
        Set<String> known = employeeEntryInfoMapper.selectList(new LambdaQueryWrapper<EmployeeEntryInfo>().select(EmployeeEntryInfo::getEmp_no))
                .stream().map(EmployeeEntryInfo::getEmp_no).collect(Collectors.toSet());
        // When two organizations share an org_no, the merge function keeps the first one listed.
        Map<String, Organization> orgs = organizationDAO.list().stream()
                .collect(Collectors.toMap(Organization::getOrg_no, Function.identity(), (a, b) -> a));
        // Caches supervisors by employee number. computeIfAbsent stores nothing when getOne
        // returns null, so a supervisor with no employee row is queried again for each of their
        // employees.
        Map<String, Employee> managers = new HashMap<>();
        int created = 0;
        Page<Employee> page = new Page<>(1, batchSize);
        do {
            // Ordering by id keeps page boundaries stable from one query to the next.
            page = employeeDAO.page(page, new LambdaQueryWrapper<Employee>().orderByAsc(Employee::getId));
            for (Employee employee : page.getRecords()) {
                // add returns false for an emp_no that is already known, which covers both stored
                // records and a number repeated in the employee table.
                if (!known.add(employee.getEmployee_no())) {
                    continue;
                }
                EmployeeEntryInfo info = new EmployeeEntryInfo().setEmp_no(employee.getEmployee_no())
                        .setEmp_name(employee.getEmployee_name()).setEmp_email(employee.getEmail())
                        .setCreate_date(DateUtils.getDateTimeNow()).setUpdate_date(DateUtils.getDateTimeNow());
                Organization org = orgs.get(employee.getOrg_no());
                if (org != null && org.getOrg_supervisor_id() != null) {
                    // last("limit 1") makes getOne see at most one row, so duplicate employee
                    // numbers do not raise a too-many-results error.
                    Employee manager = managers.computeIfAbsent(org.getOrg_supervisor_id(), no -> employeeDAO.getOne(
                            new LambdaQueryWrapper<Employee>().eq(Employee::getEmployee_no, no).last("limit 1")));
                    // Reached only when the organization and its supervisor id exist; a supervisor
                    // with no employee row leaves just the manager email null.
                    info.setManager_no(org.getOrg_supervisor_id()).setManager_name(org.getOrg_supervisor())
                            .setManager_email(manager == null ? null : manager.getEmail());
                }
                employeeEntryInfoMapper.insert(info);
                created++;
            }
            page = new Page<>(page.getCurrent() + 1, batchSize);
        } while (page.getCurrent() <= Math.max(1, (employeeDAO.count() + batchSize - 1) / batchSize));
        log.info("employee entry info created: {}", created);
        return created;
    }
}
