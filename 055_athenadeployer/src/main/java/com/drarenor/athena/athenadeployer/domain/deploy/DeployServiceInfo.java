/*
 * Describes a deploy service by id and name, with multilingual text per key and a list of friendly
 * links, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.deploy.pipline.FriendlyLink;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployServiceInfo {
    private String serviceId;
    private String serviceName;
    private Map<String, Multilingual> lang;
    private List<FriendlyLink> friendlyLinkList;
}
