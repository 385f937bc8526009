package com.drarenor.athena.atmc.search.service;

/**
 * SearchRecordService
 */
public interface SearchRecordService {

}
