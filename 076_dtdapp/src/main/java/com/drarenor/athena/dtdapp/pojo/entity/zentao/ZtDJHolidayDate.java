package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDate;

import lombok.Data;

/**
 * A day that differs from the plain week: a weekday off (type Constant.DATE_TYPE_HOLIDAY) or a weekend day at work
 * (Constant.DATE_TYPE_WORKING).
 */
@Data
@TableName("zt_dj_holiday_date")
public class ZtDJHolidayDate {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private LocalDate date;
    /**
     * Holds Constant.DATE_TYPE_HOLIDAY or DATE_TYPE_WORKING; dates with no row follow the plain
     * week.
     */
    private Integer type;
}
