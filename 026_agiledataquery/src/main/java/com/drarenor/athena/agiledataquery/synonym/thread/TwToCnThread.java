package com.drarenor.athena.agiledataquery.synonym.thread;

import com.drarenor.athena.agiledataquery.synonym.dao.SynonymRest;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.service.impl.SynonymUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Runs as a Runnable and does nothing when the list is null or empty. Otherwise each synonym is
 * passed through SynonymUtil.twToCn, collecting the returned objects, and then updateList is saved
 * through the DAO in a single saveAll call.
 */
public class TwToCnThread implements Runnable{

    private SynonymRest synonymDao;

    private List<Synonym> updateList;

    public TwToCnThread(SynonymRest synonymDao, List<Synonym> updateList) {
        this.synonymDao = synonymDao;
        this.updateList = updateList;
    }

    @Override
    public void run() {
        if (CollectionUtils.isNotEmpty(updateList)){
            List<Synonym> list = new ArrayList<>();
            for (Synonym synonym : updateList) {
                Synonym synonym1 = SynonymUtil.twToCn(synonym);
                list.add(synonym1);
            }

            synonymDao.saveAll(updateList);
        }
    }
}
