/*
 * Exposes MyBatis-Plus BaseMapper's generic CRUD for JobBenchImport rows, adding no queries.
 */
package com.drarenor.athena.semc.mapper.bench;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.JobBenchImport;

public interface JobBenchImportMapper extends BaseMapper<JobBenchImport> {

}
