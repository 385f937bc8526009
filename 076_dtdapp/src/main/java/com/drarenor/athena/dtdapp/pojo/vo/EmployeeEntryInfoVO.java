/*
 * Adds two FileInfoData attachments to the inherited EmployeeEntryInfo fields; Lombok generates
 * their getters and setters.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import com.drarenor.athena.dtdapp.pojo.entity.EmployeeEntryInfo;
import lombok.Data;

@Data
public class EmployeeEntryInfoVO extends EmployeeEntryInfo {
	//申请人报到汇报附件
	private FileInfoData report_attachment;
	//直属主管审核附件
	private FileInfoData work_report_attachment;
}
