/*
 * Registers a Spring service bean named chart_scatter extending ChartBuildBase; the transShow
 * override is empty, so this hook adds nothing to chart building.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.ChartBuildBase;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.Option;

import org.springframework.stereotype.Service;

@Service("chart_scatter")
public class ChartBuildScatterImpl extends ChartBuildBase {
    @Override
    protected void transShow(MetadataField metadataField, ChartBase chartBase, Option option, BuildContext buildContext) {

    }
}
