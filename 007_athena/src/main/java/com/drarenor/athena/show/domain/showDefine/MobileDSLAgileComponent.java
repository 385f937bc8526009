/*
 * Mobile DSL component adding a generation time, data rows, a conclusion text, a render graph and
 * nested child components.
 */
package com.drarenor.athena.show.domain.showDefine;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.domain.agileDataDTO.MobileDSLAgileData;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class MobileDSLAgileComponent extends AbstractComponent {
    private String generateTime;
    private List<MobileDSLAgileData> data;
    private String dataConclusion;
    /**
     * Typed as Object, so readers must cast it.
     */
    private Object renderGraph;
    private List<AbstractComponent> dynamicLayout;
}
