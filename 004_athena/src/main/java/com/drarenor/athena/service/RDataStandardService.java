/*
 * Contract for fetching the runtime dictionary entries stored under a given key.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.domain.RuntimeDictionary;

import java.util.List;

public interface RDataStandardService {

    List<RuntimeDictionary> getDictionary(String key);

}
