package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.knowledgegraph.service.TagSystemService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataMapTagSystemService {

    @Autowired
    TagSystemService tagSystemService;

    public void syncTags(Map<String, Object> param) {
        tagSystemService.syncTags(param);
    }

    public void cleanTags(Map<String, Object> param) {
        tagSystemService.cleanTags(param);
    }
}
