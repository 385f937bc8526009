/*
 * Handles EAI requests that create, update and read purchase orders together with their commodity
 * lines and each line's attachment files. Every handler pulls std_data.parameter out of the JSON
 * body, maps the JSON to VOs, copies them onto entities with BeanUtils and writes through the
 * three mappers, then wraps the answer in success under a single key. The write handlers run in
 * one transaction that rolls back on any exception, so a bad order late in a list undoes the rows
 * already written for earlier ones. Reads rebuild the same nested shape that writes accept, with
 * each line's files under attachment.data.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.eai.DigiSrvcode;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.athena.dtdapp.mapper.CommodityAttachmentMapper;
import com.drarenor.athena.dtdapp.mapper.CommodityInfoMapper;
import com.drarenor.athena.dtdapp.mapper.PurchaseInfoMapper;
import com.drarenor.athena.dtdapp.pojo.entity.CommodityAttachment;
import com.drarenor.athena.dtdapp.pojo.entity.CommodityInfo;
import com.drarenor.athena.dtdapp.pojo.entity.PurchaseInfo;
import com.drarenor.athena.dtdapp.pojo.vo.CommodityInfoVO;
import com.drarenor.athena.dtdapp.pojo.vo.PurchaseInfoVO;
import com.drarenor.athena.dtdapp.provider.IProcureSercive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Purchase orders (purchase_info) with their commodity lines (commodity_info) and the lines' attachments
 * (commodity_attachment), read and written from the std_data.parameter of the EAI requests.
 */
@Slf4j
@Service
public class ProcureServiceImpl implements IProcureSercive {

    @Autowired
    private PurchaseInfoMapper purchaseInfoMapper;

    @Autowired
    private CommodityInfoMapper commodityInfoMapper;

    @Autowired
    private CommodityAttachmentMapper commodityAttachmentMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public DWEAIResult createPurchaseOrder(Map<String, String> queryMap, String body) throws Exception {
        // purchaseInfos has already thrown unless the list is non-empty and every order carries a
        // purchase_no.
        List<PurchaseInfoVO> orders = purchaseInfos(body);
        for (PurchaseInfoVO order : orders) {
            // The check runs order by order inside the transaction. If one request repeats a
            // number, the first copy is inserted before the second copy is checked, so the second
            // count is 1, it throws, and both are rolled back.
            if (purchaseInfoMapper.selectCount(new LambdaQueryWrapper<PurchaseInfo>().eq(PurchaseInfo::getPurchase_no, order.getPurchase_no())) > 0) {
                throw new DWBusinessException("purchase_no " + order.getPurchase_no() + " already exists");
            }
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            BeanUtils.copyProperties(order, purchaseInfo);
            purchaseInfoMapper.insert(purchaseInfo);
            // A missing commodity_info list is treated as empty, so the order row is inserted with
            // no lines.
            for (CommodityInfoVO commodity : order.getCommodity_info() == null ? Collections.<CommodityInfoVO>emptyList() : order.getCommodity_info()) {
                CommodityInfo commodityInfo = new CommodityInfo();
                // setPurchase_no returns the VO, so each line is stamped with its order's number,
                // replacing any number it was sent with. The same stamped VO then goes to
                // saveAttachment.
                BeanUtils.copyProperties(commodity.setPurchase_no(order.getPurchase_no()), commodityInfo);
                commodityInfoMapper.insert(commodityInfo);
                saveAttachment(commodity);
            }
        }
        // The answer echoes only the numbers, for example [{"purchase_no":"P1"}], not the stored
        // rows.
        return success("purchase_info", orders.stream().map(o -> Collections.singletonMap("purchase_no", o.getPurchase_no())).collect(Collectors.toList()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public DWEAIResult updatePurchaseOrder(Map<String, String> queryMap, String body) throws Exception {
        List<PurchaseInfoVO> orders = purchaseInfos(body);
        for (PurchaseInfoVO order : orders) {
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            BeanUtils.copyProperties(order, purchaseInfo);
            // The order is matched by purchase_no. Zero affected rows means no such order exists.
            if (purchaseInfoMapper.update(purchaseInfo, new LambdaQueryWrapper<PurchaseInfo>().eq(PurchaseInfo::getPurchase_no, order.getPurchase_no())) == 0) {
                throw new DWBusinessException("purchase_no " + order.getPurchase_no() + " does not exist");
            }
            // Without commodity_info the order's lines are left as they are. Lines given here must
            // already exist, because updateCommodities only updates and never inserts.
            if (order.getCommodity_info() != null) {
                updateCommodities(order.getCommodity_info().stream().map(c -> c.setPurchase_no(order.getPurchase_no())).collect(Collectors.toList()));
            }
        }
        // The orders are reread, so the answer shows their stored state after the update.
        return success("purchase_info", getPurchaseInfos(orders.stream().map(PurchaseInfoVO::getPurchase_no).collect(Collectors.toList())));
    }

    @Override
    public DWEAIResult getPurchaseOrder(Map<String, String> queryMap, String body) throws Exception {
        // With no purchase_no array the list is null, and getPurchaseInfos then returns every
        // order.
        JSONArray purchaseNos = parameter(body).getJSONArray("purchase_no");
        return success("purchase_info", getPurchaseInfos(purchaseNos == null ? null : purchaseNos.toJavaList(String.class)));
    }

    @Override
    public DWEAIResult getCommodityInfo(Map<String, String> queryMap, String body) throws Exception {
        String supplierNo = parameter(body).getString("supplier_no");
        // isEmpty rejects both a missing value and "".
        if (StringUtils.isEmpty(supplierNo)) {
            throw new DWBusinessException("supplier_no is required");
        }
        return success("commodity_info", commodities(new LambdaQueryWrapper<CommodityInfo>().eq(CommodityInfo::getSupplier_no, supplierNo)));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public DWEAIResult updateCommodityInfo(Map<String, String> queryMap, String body) throws Exception {
        JSONArray lines = parameter(body).getJSONArray("commodity_info");
        // Unlike updatePurchaseOrder, lines here are not stamped, so each line must carry its own
        // purchase_no.
        List<CommodityInfoVO> commodities = lines == null ? Collections.emptyList() : lines.toJavaList(CommodityInfoVO.class);
        updateCommodities(commodities);
        // Each updated line is reported as purchase_no:commodity_cod, for example "P1:C7".
        return success("commodity_info", commodities.stream().map(c -> c.getPurchase_no() + ":" + c.getCommodity_cod()).collect(Collectors.toList()));
    }

    /**
     * A line is identified by purchase_no together with commodity_cod. The first line that is not
     * found throws, and the caller's transaction rolls back every earlier update.
     */
    private void updateCommodities(List<CommodityInfoVO> commodities) throws DWBusinessException {
        for (CommodityInfoVO commodity : commodities) {
            CommodityInfo commodityInfo = new CommodityInfo();
            BeanUtils.copyProperties(commodity, commodityInfo);
            if (commodityInfoMapper.update(commodityInfo, new LambdaQueryWrapper<CommodityInfo>().eq(CommodityInfo::getPurchase_no, commodity.getPurchase_no())
                    .eq(CommodityInfo::getCommodity_cod, commodity.getCommodity_cod())) == 0) {
                throw new DWBusinessException("commodity " + commodity.getCommodity_cod() + " of purchase_no " + commodity.getPurchase_no() + " does not exist");
            }
            // A null attachment keeps the line's files. A present one replaces all of them, so
            // {"data": []} deletes every file of the line.
            if (commodity.getAttachment() != null) {
                commodityAttachmentMapper.delete(new LambdaQueryWrapper<CommodityAttachment>().eq(CommodityAttachment::getPurchase_no, commodity.getPurchase_no())
                        .eq(CommodityAttachment::getCommodity_cod, commodity.getCommodity_cod()));
                saveAttachment(commodity);
            }
        }
    }

    private void saveAttachment(CommodityInfoVO commodity) {
        // Files are read from attachment.data. A missing attachment or missing data array inserts
        // nothing.
        JSONArray files = commodity.getAttachment() == null ? null : commodity.getAttachment().getJSONArray("data");
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject file = new JSONObject(files.getJSONObject(i));
            // Any id sent with a file is dropped so it is not written into the new row.
            file.remove("id");
            // The file row takes its keys from the line, overriding any purchase_no or
            // commodity_cod inside the file entry.
            commodityAttachmentMapper.insert(file.toJavaObject(CommodityAttachment.class)
                    .setPurchase_no(commodity.getPurchase_no()).setCommodity_cod(commodity.getCommodity_cod()));
        }
    }

    /**
     * A null or empty list turns off the in filter, so every order is returned, ordered by id.
     */
    private List<PurchaseInfoVO> getPurchaseInfos(List<String> purchaseNos) {
        List<PurchaseInfoVO> result = new ArrayList<>();
        for (PurchaseInfo purchaseInfo : purchaseInfoMapper.selectList(new LambdaQueryWrapper<PurchaseInfo>()
                .in(purchaseNos != null && !purchaseNos.isEmpty(), PurchaseInfo::getPurchase_no, purchaseNos).orderByAsc(PurchaseInfo::getId))) {
            PurchaseInfoVO vo = new PurchaseInfoVO();
            BeanUtils.copyProperties(purchaseInfo, vo);
            // Each order costs one query for its lines, and each line one more query for its
            // files.
            result.add(vo.setCommodity_info(commodities(new LambdaQueryWrapper<CommodityInfo>().eq(CommodityInfo::getPurchase_no, purchaseInfo.getPurchase_no()))));
        }
        return result;
    }

    private List<CommodityInfoVO> commodities(LambdaQueryWrapper<CommodityInfo> wrapper) {
        List<CommodityInfoVO> result = new ArrayList<>();
        // This adds ordering to the caller's wrapper, so every caller passes a fresh wrapper.
        for (CommodityInfo commodityInfo : commodityInfoMapper.selectList(wrapper.orderByAsc(CommodityInfo::getId))) {
            CommodityInfoVO vo = new CommodityInfoVO();
            BeanUtils.copyProperties(commodityInfo, vo);
            List<CommodityAttachment> files = commodityAttachmentMapper.selectList(new LambdaQueryWrapper<CommodityAttachment>()
                    .eq(CommodityAttachment::getPurchase_no, commodityInfo.getPurchase_no()).eq(CommodityAttachment::getCommodity_cod, commodityInfo.getCommodity_cod()));
            // A line with no files still gets {"data": []}, the same shape saveAttachment reads on
            // input.
            result.add(vo.setAttachment(new JSONObject().fluentPut("data", files)));
        }
        return result;
    }

    private static List<PurchaseInfoVO> purchaseInfos(String body) throws DWBusinessException {
        JSONArray orders = parameter(body).getJSONArray("purchase_info");
        List<PurchaseInfoVO> result = orders == null ? Collections.emptyList() : orders.toJavaList(PurchaseInfoVO.class);
        // One order without a number rejects the whole request, as does an empty or absent
        // purchase_info.
        if (result.isEmpty() || result.stream().anyMatch(o -> StringUtils.isEmpty(o.getPurchase_no()))) {
            throw new DWBusinessException("purchase_info with purchase_no is required");
        }
        return result;
    }

    private static JSONObject parameter(String body) {
        // A missing std_data or parameter gives an empty object, so callers' lookups return null
        // instead of failing.
        JSONObject stdData = JSON.parseObject(body).getJSONObject("std_data");
        JSONObject parameter = stdData == null ? null : stdData.getJSONObject("parameter");
        return parameter == null ? new JSONObject() : parameter;
    }

    private static DWEAIResult success(String key, Object value) {
        // Every handler's answer goes through here, with the platform success code and a
        // single-entry map.
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "success", Collections.singletonMap(key, value));
    }
}
