package com.drarenor.athena.agiledataquery.service;

public interface ICommandService {

    /**
     * All three methods look up command intentions for a metric code; the second also narrows by
     * data set.
     */
    Object queryCommandIntentions(String metricCode) throws Exception;

    Object dataSetCommandIntentions(String metricCode, String dataSet) throws Exception;

    Object queryAllCommandIntentions(String metricCode) throws Exception;


}
