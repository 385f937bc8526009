/*
 * Stores standard data names keyed by the data name string and builds ad hoc queries for them. The
 * private where step turns a map of condition keys into column conditions that fetch and
 * getRecordSize share, so both see the same filter; only fetch adds ordering and a LIMIT. add and
 * update stamp timestamps before writing.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardDataNameMapper;
import com.drarenor.athena.apimgmt.model.StandardDataName;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * Standard data names; fetch and getRecordSize filter by the given columns (dataName matches in part, the others
 * exactly; pageNum and pageSize page the result).
 */
@Primary
@Repository
public class ApiMgmtStandardDataNameDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardDataNameMapper, StandardDataName, String>
        implements ApiMgmtStandardDataNameDao {

    @Override
    public StandardDataName add(StandardDataName dataName) {
        // A caller-supplied buildTime is kept; the last update time is always reset to now.
        if (dataName.getBuildTime() == null) {
            dataName.setBuildTime(LocalDateTime.now());
        }
        dataName.setLastUpdateTime(LocalDateTime.now());
        baseMapper.insert(dataName);
        return dataName;
    }

    @Override
    public StandardDataName update(StandardDataName dataName) {
        dataName.setLastUpdateTime(LocalDateTime.now());
        baseMapper.updateById(dataName);
        return dataName;
    }

    @Override
    public Integer getRecordSize(Map<String, String> conditions) {
        // Counts the same filter fetch uses, without paging, so the count matches the total number
        // of rows across all pages.
        return baseMapper.selectCount(where(conditions)).intValue();
    }

    @Override
    public List<StandardDataName> fetch(Map<String, String> conditions) {
        QueryWrapper<StandardDataName> tWrapper = where(conditions).orderByDesc("last_update_time");
        // Paging is applied only when both keys are present; Integer.parseInt throws on
        // non-numeric text.
        if (conditions.get("pageNum") != null && conditions.get("pageSize") != null) {
            int tPageSize = Integer.parseInt(conditions.get("pageSize"));
            // For example, pageNum 3 and pageSize 20 give "LIMIT 40,20". A pageNum of 0 or below
            // is treated as 1, giving offset 0.
            tWrapper.last("LIMIT " + (Math.max(Integer.parseInt(conditions.get("pageNum")), 1) - 1) * tPageSize + "," + tPageSize);
        }
        return baseMapper.selectList(tWrapper);
    }

    @Override
    public Boolean getExist(String dataName) {
        // The data name is the primary key, so this is a single lookup by id.
        return baseMapper.selectById(dataName) != null;
    }

    @Override
    public List<String> getAllDataName() {
        return baseMapper.selectList(new LambdaQueryWrapper<StandardDataName>().select(StandardDataName::getDataName))
                .stream().map(StandardDataName::getDataName).collect(Collectors.toList());
    }

    /**
     * The distinct types in the language (zh_TW, zh_CN, en_US).
     */
    @Override
    public List<String> getAllType(String type) {
        return baseMapper.selectList(null).stream()
                .map(v -> "zh_TW".equals(type) ? v.getTypeZhTw() : "en_US".equals(type) ? v.getTypeEnUs() : v.getTypeZhCn())
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    @Override
    public List<StandardDataName> getDataNameOrderByTime() {
        return baseMapper.selectList(new LambdaQueryWrapper<StandardDataName>().orderByDesc(StandardDataName::getBuildTime));
    }

    @Override
    public Long getDataNameCount() {
        return baseMapper.selectCount(null);
    }

    @Override
    public Boolean delete(String dataName) {
        return baseMapper.deleteById(dataName) > 0;
    }

    /**
     * Data names in the approved status; with isFilterStsTask the dirty ones stay out.
     */
    @Override
    public List<StandardDataName> getDataNameByApprovedStatus(long approvedStatus, boolean isFilterStsTask) {
        LambdaQueryWrapper<StandardDataName> tWrapper = new LambdaQueryWrapper<StandardDataName>().eq(StandardDataName::getApprovedStatus, approvedStatus);
        if (isFilterStsTask) {
            // A row whose dirty value is null counts as not dirty and is kept.
            tWrapper.and(w -> w.isNull(StandardDataName::getDirty).or().eq(StandardDataName::getDirty, false));
        }
        return baseMapper.selectList(tWrapper);
    }

    private QueryWrapper<StandardDataName> where(Map<String, String> conditions) {
        QueryWrapper<StandardDataName> tWrapper = new QueryWrapper<>();
        conditions.forEach((k, v) -> {
            // Null values and the two paging keys never become conditions.
            if (v == null || "pageNum".equals(k) || "pageSize".equals(k)) {
                return;
            }
            // Converts camelCase keys to snake_case column names; for example, approvedStatus
            // becomes approved_status.
            String tColumn = StrUtil.toUnderlineCase(k);
            if ("dataName".equals(k)) {
                // A LIKE condition, so any row whose data_name contains the value matches.
                tWrapper.like("data_name", v);
            } else if (tColumn.matches("[a-z_]+")) {
                tWrapper.eq(tColumn, v);
            }
        });
        return tWrapper;
    }
}
