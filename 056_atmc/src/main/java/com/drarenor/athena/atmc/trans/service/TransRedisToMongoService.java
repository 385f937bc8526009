/*
 * Contract for a transfer that takes a size and a type and returns a CountUtil tally.
 */
package com.drarenor.athena.atmc.trans.service;

import com.drarenor.athena.atmc.util.CountUtil;

public interface TransRedisToMongoService {
    CountUtil transFromRedisToMongo(int size, int type);
}
