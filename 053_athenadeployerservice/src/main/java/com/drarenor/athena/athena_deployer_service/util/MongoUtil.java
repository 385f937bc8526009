/*
 * Two factories, each returning a new empty ArrayList of maps on every call, so callers can fill
 * their result without affecting later calls.
 */
package com.drarenor.athena.athena_deployer_service.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MongoUtil {

    public static List<HashMap<String,Object>> getMongoCollection(){
        List<HashMap<String,Object>> initMongoList = new ArrayList<>();
        return initMongoList;
    }

    public static List<HashMap<String,Object>> getCommonMongoCollection(){
        List<HashMap<String,Object>> initMongoList = new ArrayList<>();
        return initMongoList;
    }
}
