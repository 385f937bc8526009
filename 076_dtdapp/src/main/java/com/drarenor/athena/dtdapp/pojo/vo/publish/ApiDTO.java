/*
 * MyBatis-Plus maps this class to the "api" table; each instance holds one API's name, invocation
 * type, URL, category and its description and remark in three language columns.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each setter return this, so several fields can be set in one expression.
 */
@Data
@Accessors(chain = true)
@TableName(value = "api")
public class ApiDTO {
    private Long id;
    private String name;
    private String invoked_type;
    private String description_zh_tw;
    private String description_zh_cn;
    private String description_en;
    private String remark_zh_tw;
    private String remark_zh_cn;
    private String remark_en;
    private String url;
    private String category;
}
