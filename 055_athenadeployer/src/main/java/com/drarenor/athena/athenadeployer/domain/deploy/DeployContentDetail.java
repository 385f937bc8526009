/*
 * Groups deploy count records under a single application name; the list is null until set.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployContentDetail {

    private String application;

    private List<DeployDetail> deployList;

}
