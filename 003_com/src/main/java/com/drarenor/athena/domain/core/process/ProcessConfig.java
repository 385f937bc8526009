/*
 * Process layout kept as separate ProcessConfigNode and ProcessConfigLink lists.
 */
package com.drarenor.athena.domain.core.process;

import java.util.List;
import lombok.Data;

@Data
public class ProcessConfig {

    private List<ProcessConfigNode> nodes;

    private List<ProcessConfigLink> links;
}
