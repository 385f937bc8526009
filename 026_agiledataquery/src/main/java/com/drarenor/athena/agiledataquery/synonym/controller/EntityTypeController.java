/*
 * REST endpoints under /restful/service/entityType for two kinds of entity type. Tenant-scoped
 * entity types are keyed by tid, while system entity types are kept in a separate set with no
 * tenant. Every endpoint delegates to EntityTypeService and returns either the service result or
 * null.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.dao.EntityTypeRest;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.SystemEntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;
import com.drarenor.athena.agiledataquery.synonym.service.EntityTypeService;
import com.drarenor.athena.agiledataquery.synonym.service.SynonymService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/entityType")
public class EntityTypeController {
    @Autowired
    private EntityTypeService entityTypeService;
    @Autowired
    private SynonymService synonymService;
    @Autowired
    private EntityTypeRest entityTypeRest;

    @PostMapping("/creatOrUpdate")
    public Object creatOrUpdate(@RequestBody EntityType entityTypeVo) throws IOException {
        entityTypeService.insert(entityTypeVo);
        return null;
    }

    @GetMapping("/getList")
    public List<EntityType> getList(String tid) throws IOException {
        return entityTypeService.findList(tid);
    }

    @GetMapping("/getPage")
    public Object getPage(String tid, int pageNum, int pageSize) throws IOException {
        return entityTypeService.getPage(tid, pageNum, pageSize);
    }

    @PostMapping("/delete")
    public Object delete(@RequestBody DeleteVo deleteVo) {
        entityTypeService.delete(deleteVo.getTid(), deleteVo.getId());
        return null;
    }


    @PostMapping("/insertSysEntity")
    public Object insertSysEntity(@RequestBody SystemEntityType entityTypeVo) {
        ArrayList<SystemEntityType> list = new ArrayList<>();
        list.add(entityTypeVo);
        entityTypeService.insertSystemEntityType(list);
        return null;
    }

    @GetMapping("/getSysList")
    public Object getSysList() {
        return entityTypeService.getAllSystemEntityType();
    }

    @GetMapping("/getSysPage")
    public Object getSysPage(String entityName, int pageNum, int pageSize) {
        return entityTypeService.getSystemEntityTypePage(pageNum, pageSize, entityName);
    }

    @PostMapping("/deleteSys")
    public Object deleteSys(@RequestBody DeleteVo deleteVo) {
        entityTypeService.deleteSystemEntityType(deleteVo.getId());
        return null;
    }

}
