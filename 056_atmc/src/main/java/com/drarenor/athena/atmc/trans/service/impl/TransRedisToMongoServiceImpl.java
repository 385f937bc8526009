/*
 * Spring service that hands each transfer call to TranslateDataDao, logs the returned CountUtil as
 * JSON at info level, and returns that same object to the caller.
 */
package com.drarenor.athena.atmc.trans.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.trans.dao.TranslateDataDao;
import com.drarenor.athena.atmc.trans.service.TransRedisToMongoService;
import com.drarenor.athena.atmc.util.CountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransRedisToMongoServiceImpl implements TransRedisToMongoService {

    private static final Logger log = LoggerFactory.getLogger(TransRedisToMongoServiceImpl.class);
    @Autowired
    private TranslateDataDao translateDataDao;

    @Override
    public CountUtil transFromRedisToMongo(int size, int type) {
        // Size and type pass straight through, and all transfer work and counting happen inside
        // the DAO.
        CountUtil res = translateDataDao.transRedisToMongo(size, type);
        // JsonUtils serializes the whole tally so it appears in one log line.
        log.info("迁移统计：[{}]", JsonUtils.objectToString(res));
        return res;
    }
}
