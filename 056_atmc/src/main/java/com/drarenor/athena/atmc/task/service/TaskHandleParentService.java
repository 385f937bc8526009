/*
 * Groups query task rows into time buckets (day, week, month or quarter, chosen by a type code)
 * and, within each bucket, by person in charge. Each group keeps a copy of its first row's fields,
 * counts its rows and collects distinct main task ids. The groups are then flattened and sorted by
 * bucket label in descending order.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class TaskHandleParentService {

    /**
     * 按时间区间和负责人汇总任务，统计数量并拼接主任务id，结果按时间区间倒序
     */
    public Collection<QueryTaskVO> handleTimeInterval(String timeInterval, List<QueryTaskVO> queryTaskList) {
        // Maps bucket label to charge to the aggregated row.
        Map<String, Map<String, QueryTaskVO>> resultMap = Maps.newHashMap();
        for (QueryTaskVO queryTaskVO:queryTaskList){
            String queryTimeInterval = getQueryTimeInterval(timeInterval, queryTaskVO);
            // A new bucket is seeded with a zero-count entry for the current charge, so the next
            // lookup finds that entry instead of creating another.
            Map<String, QueryTaskVO> chargeTaskMap = resultMap.computeIfAbsent(queryTimeInterval, interval -> {
                QueryTaskVO taskVO = new QueryTaskVO();
                BeanUtils.copyProperties(queryTaskVO, taskVO);
                taskVO.setTimeInterval(interval);
                taskVO.setTotal("0");
                taskVO.setMainTaskId("");
                Map<String, QueryTaskVO> map = Maps.newHashMap();
                map.put(taskVO.getCharge(), taskVO);
                return map;
            });
            QueryTaskVO taskVOExtend = chargeTaskMap.computeIfAbsent(queryTaskVO.getCharge(), charge -> {
                QueryTaskVO taskVO = new QueryTaskVO();
                BeanUtils.copyProperties(queryTaskVO, taskVO);
                taskVO.setTimeInterval(queryTimeInterval);
                taskVO.setTotal("0");
                taskVO.setMainTaskId("");
                return taskVO;
            });
            // The id list starts empty, so ids are appended with a leading comma: after main ids
            // a, b, a it reads ",a,b", and the repeated a is skipped.
            if(!Arrays.asList(taskVOExtend.getMainTaskId().split(",")).contains(queryTaskVO.getMainTaskId())){
                taskVOExtend.setMainTaskId(taskVOExtend.getMainTaskId()+","+queryTaskVO.getMainTaskId());
            }
            // The total is stored as a string, then parsed, incremented and written back for each
            // row; three rows give "3".
            taskVOExtend.setTotal(Integer.parseInt(taskVOExtend.getTotal()) + 1 + "");

        }
        List<QueryTaskVO> results = Lists.newArrayList();
 
        resultMap.forEach((timeIntervalKey, chargeTaskMap) -> {
           results.addAll(chargeTaskMap.values());
        });
        // Labels compare as strings of the form MM-dd~MM-dd, so the order follows month and day
        // only.
        results.sort((task1, task2) -> task2.getTimeInterval().compareTo(task1.getTimeInterval()));
        return results;
    }

    private String getQueryTimeInterval(String timeIntervalType, QueryTaskVO queryTaskVO) {
        String queryTimeInterval = null;
        // Type 1 uses the creation day as both ends of the label.
        if ("1".equals(timeIntervalType)) {
            queryTimeInterval = TimeUtils.format(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd")+"~"+TimeUtils.format(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd");
        } else if ("2".equals(timeIntervalType)) {
            String timeStr = TimeUtils.getThisWeekTimeInterval("yyyy-MM-dd HH:mm:ss", TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            // The week helper's result is split on a comma into start and end, and characters 5 to
            // 9 of each (the MM-dd part of a yyyy-MM-dd string) form the label.
            queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
        } else if ("3".equals(timeIntervalType)) {
            String timeStr = TimeUtils.getThisMonthInterval(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
        } else if ("4".equals(timeIntervalType)) {
            String timeStr = TimeUtils.getThisQuarterInterval("yyyy-MM-dd HH:mm:ss", TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
        }
        // Any other type code leaves the label null.
        return queryTimeInterval;
    }

}
