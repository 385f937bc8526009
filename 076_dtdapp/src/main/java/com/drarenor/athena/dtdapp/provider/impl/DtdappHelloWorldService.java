/*
 * Serves fixed greeting strings and two diagnostic calls. testDataSource runs three read probes in
 * a set order: a MyBatis XML mapper query, a full task listing through ZtTaskDAO, and a
 * MyBatis-Plus lambda query on check items. Each probe logs its list and size, and testDataSource
 * returns null. getDept calls the EOC department lookup with null and discards its result, then
 * returns employee info for a one-element list of codes.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.dtdapp.dao.DorDoDCheckItemDAO;
import com.drarenor.athena.dtdapp.dao.zentao.ZtTaskDAO;
import com.drarenor.athena.dtdapp.mapper.AnonymousOpinionsMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckItem;
import com.drarenor.athena.dtdapp.pojo.entity.OpinionsInfo;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.provider.IHelloWorldService;
import com.drarenor.athena.dtdapp.service.DtdappEocService;
import com.drarenor.athena.dtdapp.service.DtdappIamService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DtdappHelloWorldService implements IHelloWorldService {

    private static final Logger log = LoggerFactory.getLogger(DtdappHelloWorldService.class);

    @Autowired
    private DorDoDCheckItemDAO dorDoDCheckItemDAO;

    @Autowired
    private AnonymousOpinionsMapper anonymousOpinionsMapper;

    @Autowired
    private ZtTaskDAO ztTaskDAO;

    @Autowired
    private DtdappIamService iamService;

    @Autowired
    private DtdappEocService eocService;

    @Override
    public Object helloWorld() {
        return "dtdapp welcome";
    }

    @Override
    public Object postHelloWorld() {
        return "method:post dtdapp welcome";
    }

    @Override
    public Object entry() {
        return null;
    }

    @Override
    public Object testDataSource() {
        // The calls run in sequence, so an exception from an earlier probe propagates out before
        // the later probes run.
        getFromMybatisXml();
        getZt();
        getdtdapp();
        return null;
    }

    private void getFromMybatisXml() {
        log.info("========start getFromMybatisXml=========");
        List<OpinionsInfo> opinions = anonymousOpinionsMapper.selectListAEC(20L, "schag7bvbz887pdb");
        log.info("getFromMybatisXml:{}", opinions);

        log.info("getFromMybatisXml:{}", opinions.size());

        log.info("=======finish getFromMybatisXml==========");
    }

    private void getdtdapp() {
        log.info("=======start getdtdapp==========");
        // The lambda wrapper takes the id column from the getter reference instead of a
        // column-name string, and matches id equal to 1.
        List<DorDodCheckItem> dos = dorDoDCheckItemDAO.getBaseMapper().selectList(new QueryWrapper<DorDodCheckItem>().lambda().eq(DorDodCheckItem::getId,1));

        log.info("getdtdapp:{}", dos);

        log.info("getdtdapp:{}", dos.size());

        log.info("========finish getdtdapp=========");
    }


    private void getZt() {
        log.info("=======start getZt==========");
        // list() with no condition loads every task row, so both log lines grow with the table.
        List<ZtTask> maps = ztTaskDAO.list();
        log.info("getZt:{}",maps.size());
        log.info("getZt:{}",maps);
        log.info("=======finish getZt==========");
    }


    @Override
    public Object getDept() throws Exception{

        // The return value is ignored, and how a null argument is handled is up to the EOC
        // service.
        eocService.getDeptInfo(null);

        List<String> czbhs = new ArrayList<>();
        czbhs.add("21905");
        // Exceptions from either EOC call reach the caller through the declared throws clause.
        return eocService.getEmployeeInfo(czbhs);
    }

}
