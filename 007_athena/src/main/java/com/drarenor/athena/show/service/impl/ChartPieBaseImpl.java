/*
 * Registers the chart builder bean named "chart_pie", which takes its behaviour from
 * ChartBuildBase and overrides the transShow hook with an empty body, so that step changes nothing
 * here.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.ChartBuildBase;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.Option;

import org.springframework.stereotype.Service;

@Service("chart_pie")
public class ChartPieBaseImpl extends ChartBuildBase {


    @Override
    protected void transShow(MetadataField metadataField, ChartBase chartBase, Option option, BuildContext buildContext) {

    }

}
