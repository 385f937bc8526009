/*
 * Groups an employee's email, a status, the leader's email and further emails.
 */
package com.drarenor.athena.dtdapp.pojo.dto.newemployeereview;

import lombok.Data;

@Data
public class NewEmployeesInfoDTO {

    String employee_email;

    String emails;

    String status;

    String leader_email;
}
