/*
 * Chainable Lombok holder that describes a data source by its ESP action id, its parameter
 * mappings and any attached DataSource actions.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import com.drarenor.athena.athenadeployer.domain.pageView.DataSource;
import com.drarenor.athena.athenadeployer.domain.pageView.ParamMapping;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DataSourceDesign {

    /**
     * ESP动作id
     */
    private String actionId;

    /**
     * 参数定义
     */
    private List<ParamMapping> params;

    /**
     * 附加动作
     */
    private List<DataSource> attachActions;
}
