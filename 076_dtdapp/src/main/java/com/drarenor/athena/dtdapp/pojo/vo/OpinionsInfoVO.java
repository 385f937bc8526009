/*
 * Holds one feedback record's fields as a serializable value object, with accessors that Lombok
 * generates.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chain = true, each setter returns this, so several fields can be set in one expression.
 */
@Data
@Accessors(chain = true)
public class OpinionsInfoVO implements Serializable {

	private Long id;
	// 状态
	private String status;
	//申请人名称
	private String apply_name;
	//问题描述
	private String problem_description;
	//  回访电话
	private String follow_up_call;
	//创建人
	private String create_by;
	//创建时间
	private Date create_date;

}
