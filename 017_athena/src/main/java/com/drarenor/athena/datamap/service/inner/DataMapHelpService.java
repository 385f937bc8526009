package com.drarenor.athena.datamap.service.inner;

import java.util.Map;

import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DataMapHelpService {

    @Autowired
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactory;

    public void executeCypher(String cypher, Map<String, Object> param) {
        // Runs the parameterised Cypher on a new session of this factory, and the query result is
        // discarded.
        sessionFactory.openSession().query(cypher, param);
    }
}
