package com.drarenor.athena.agiledataquery.service;

public interface ICommandService {

    /**
     * The first and last look up command intentions for a metric code; the second gives a data set
     * app's intentions (appCode, version).
     */
    Object queryCommandIntentions(String metricCode) throws Exception;

    Object getDataSetCommandIntentions(String appCode, String version) throws Exception;

    Object queryAllCommandIntentions(String metricCode) throws Exception;


}
