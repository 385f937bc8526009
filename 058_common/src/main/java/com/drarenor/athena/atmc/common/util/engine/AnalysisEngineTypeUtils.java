/*
 * Tells whether a record id belongs to PTM by probing flow-engine tables, and offers two lookups
 * through MyBatis-Plus mappers. Each method fetches its JdbcTemplate or mapper from the Spring
 * context through SpringUtil at call time, so none can run before that context is up. An id counts
 * as PTM unless one of the given tables holds a row with that id.
 */
package com.drarenor.athena.atmc.common.util.engine;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * AnalysisEngineTypeUtils
 */
public class AnalysisEngineTypeUtils {

    private AnalysisEngineTypeUtils() {
    }

    public static boolean isPtm(Long id, FlowEngineTableEnum table) {
        return isPtm(id, Collections.singletonList(table));
    }

    /**
     * A null id counts as PTM without any query. Otherwise tables are probed in list order and the
     * first hit returns false: with tables [A, B] and the id found in A, B is never queried. An
     * empty list yields true.
     */
    public static boolean isPtm(Long id, List<FlowEngineTableEnum> tables) {
        if (id == null) {
            return true;
        }
        for (FlowEngineTableEnum table : tables) {
            if (existsInFlowEngine(id, table)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one count(1) query per call, with the id bound as a parameter and the table name taken
     * from the enum's value; a null count is read as absent.
     */
    static boolean existsInFlowEngine(Long id, FlowEngineTableEnum table) {
        Integer count = SpringUtil.getBean(JdbcTemplate.class)
                .queryForObject("select count(1) from " + table.getValue() + " where id = ?", Integer.class, id);
        return count != null && count > 0;
    }

    public static List<Task> queryTaskByMainTaskId(Long mainTaskId) {
        return SpringUtil.getBean(TaskMapper.class).selectList(new QueryWrapper<Task>().eq("main_task_id", mainTaskId));
    }

    public static List<BpmActivityWorkitem> queryActivityByStepId(Set<String> stepIds) {
        return SpringUtil.getBean(BpmActivityWorkitemMapper.class).selectList(new QueryWrapper<BpmActivityWorkitem>().in("activity_step_id", stepIds));
    }
}
