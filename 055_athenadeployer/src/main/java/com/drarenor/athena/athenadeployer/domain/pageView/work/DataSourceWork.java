/*
 * Chained-setter bean describing one action source. It holds the action id, service name, type and
 * title, Multilingual texts keyed by string, ParamMapping entries, attached DataSource entries and
 * a list of data key strings.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.DataSource;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.drarenor.athena.athenadeployer.domain.pageView.ParamMapping;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DataSourceWork {
    private List<DataSource> attachActions;
    private String type;
    private Map<String,Multilingual> language;
    private String serviceName;
    private List<ParamMapping> actionParams;
    /**
     * A primitive int, so it reads as 0 when never set and can never be null.
     */
    private int sequence;
    private String title;
    private List<String> dataKeys;
    private String actionId;
}
