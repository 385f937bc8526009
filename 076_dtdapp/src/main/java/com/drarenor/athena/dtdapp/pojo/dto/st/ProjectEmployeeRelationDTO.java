/*
 * Adds the member's display name to the project-employee relation entity, so one object carries
 * the relation and its name.
 */
package com.drarenor.athena.dtdapp.pojo.dto.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.ProjectEmployeeRelation;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProjectEmployeeRelationDTO extends ProjectEmployeeRelation {

    /**
     * 成员名称
     */

    private String employee_name;

}
