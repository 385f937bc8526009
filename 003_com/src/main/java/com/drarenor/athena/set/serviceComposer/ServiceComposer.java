/*
 * Named composer graph whose tasks are the nodes and whose links join them by from and to ids.
 */
package com.drarenor.athena.set.serviceComposer;

import java.util.List;
import lombok.Data;

@Data
public class ServiceComposer {

    private List<ServiceComposerLink> links;

    private List<ServiceComposerTask> tasks;

    private String name;

    private String id;
}
