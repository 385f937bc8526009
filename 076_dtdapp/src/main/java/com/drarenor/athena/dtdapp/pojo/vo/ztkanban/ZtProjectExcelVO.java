package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 禅道项目表 ZtProjectExcelVO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ContentRowHeight(15)
@HeadRowHeight(20)
public class ZtProjectExcelVO {

    /**
     * 项目ID
     */
    @ExcelIgnore
    private String id;

    /**
     * 项目名称
     */
    @ExcelProperty(value = "项目名称", index = 0)
    private String name;

    /**
     * 项目状态
     */
    @ExcelProperty(value = "项目状态", index = 1)
    private String status;

    /**
     * 项目计划开始
     */
    @ExcelProperty(value = "计划开始", index = 2)
    private String begin;

    /**
     * 项目计划完成
     */
    @ExcelProperty(value = "计划完成", index = 3)
    private String end;

    /**
     * 当前冲刺
     */
    @ExcelProperty(value = "当前冲刺", index = 4)
    private String sprint_name;
    /**
     * 冲刺计划开始
     */
    @ExcelProperty(value = "冲刺计划开始", index = 5)
    private String sprint_begin;
    /**
     * 冲刺计划完成
     */
    @ExcelProperty(value = "冲刺计划完成", index = 6)
    private String sprint_end;

    /**
     * 总需求数
     */
    @ExcelProperty(value = "总需求数", index = 7)
    private Integer total_demand;

    /**
     * 已完成需求数
     */
    @ExcelProperty(value = "已完成需求数", index = 8)
    private Integer completed_demand;

    /**
     * 剩余需求数
     */
    @ExcelProperty(value = "剩余需求数", index = 9)
    private Integer residue;

}
