/*
 * Extends the organization entity with a list of strings for its hierarchy.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.Organization;
import lombok.Data;

import java.util.List;

@Data
public class OrgVO extends Organization {
    private List<String> org_hierarchy;
}
