/*
 * Extends MyBatis-Plus IService<JobBench>, which supplies generic CRUD. It adds bench queries,
 * saving and deleting lanes and jobs, ordering them, and Excel import and export. readExcel
 * produces JobBenchImportVo rows from a file path, importReport accepts those rows, and
 * queryImportRecord pages through the stored import results.
 */
package com.drarenor.athena.semc.service.bench;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.bench.JobBench;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;
import com.drarenor.athena.semc.entity.bench.JobBenchImport;
import com.drarenor.athena.semc.vo.bench.JobBenchExportVo;
import com.drarenor.athena.semc.vo.bench.JobBenchImportVo;
import com.drarenor.athena.semc.vo.bench.JobBenchSaveVO;
import com.drarenor.athena.semc.vo.bench.OrderBenchLaneVO;
import com.drarenor.athena.semc.vo.bench.OrderLaneJobVO;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;

import java.util.List;

public interface JobBenchService extends IService<JobBench> {

    List<JobBench> queryAllBench(List<Long> groups, List<Long> groupSelfIds);

    List<JobBench> queryTempBenchList();

    List<JobBench> queryAuthAllBench(List<Long> groups);

    Long saveBench(JobBench jobBench);

    List<JobBench> selectByName(JobBench jobBench);

    Integer saveJobList(JobBenchSaveVO jobBenchSaveVO);

    List<JobBenchCustom> selectBySystem(JobBenchSaveVO jobBenchSave);

    Integer delLaneJob(JobBenchSaveVO jobSaveVO);

    /**
     * Deletes a lane by id alone, unlike delLaneJob, which takes a full JobBenchSaveVO.
     */
    Integer delBeanLane(Long id);

    Integer orderBenchLane(OrderBenchLaneVO orderVO);

    Integer orderLaneJob(OrderLaneJobVO orderVO);

    /**
     * Returns rows of the same JobBenchImportVo type that importReport takes, so a file is read
     * first and then imported.
     */
    List<JobBenchImportVo> readExcel(String filePath);

    ImportExcelResp importReport(List<JobBenchImportVo> list);

    PageInfoResp<JobBenchImport> queryImportRecord(QueryImportRecordReq req);


    List<JobBenchExportVo> exportReport();
}
