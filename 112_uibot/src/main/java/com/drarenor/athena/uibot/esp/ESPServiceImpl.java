/*
 * Queries two remote services with JSON POST requests: the tenant's product list from the MDC
 * service, and operation data from an ESP endpoint. Both methods catch any exception, log it, and
 * return an empty result instead, so callers get no failure from these calls.
 */
package com.drarenor.athena.uibot.esp;

import com.drarenor.athena.uibot.aspect.MockData;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.esp.ESPService;
import com.drarenor.athena.uibot.support.esp.EspOperationDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service("espService")
public class ESPServiceImpl implements ESPService{
    private Logger logger = LoggerFactory.getLogger(ESPServiceImpl.class);

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    EnvProperties envProperties;

    /**
     * Shortcut that sends an empty api_name.
     */
    @Override
    public List<String> getTenantProductListGet(String tenantId) {
        return getTenantProductListGet(tenantId,"");
    }

    /**
     * 获取客户设定的产品列表
     * @param tenantId
     * @return productList
     */
    @MockData(type = "tenantProductList")
    @Override
    public List<String> getTenantProductListGet(String tenantId,String apiName) {

        HttpHeaders headerMap = new HttpHeaders();
        // Content-Type is set explicitly so that the map body is serialised as JSON.
        headerMap.add("Content-Type", "application/json;charset=UTF-8");

        // The request body becomes {"tenant_id": ..., "api_name": ...}.
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("tenant_id", tenantId);
        paraMap.put("api_name", apiName);

        String uri = envProperties.getMdcUri()
                + "/restful/standard/mdc/TenantProductOperationList/Get";

        HttpEntity httpEntity = new HttpEntity(paraMap,headerMap);

        try {
            // The reply is read as a raw Map rather than a typed DTO, and only its
            // prod_eoc_mapping entry is used.
            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(uri,
                    httpEntity, Map.class);
            Map resultDTO = responseEntity.getBody();


            List<String> products = new ArrayList<>();
            // A null or empty reply, or one without prod_eoc_mapping, yields an empty list.
            if (MapUtils.isNotEmpty(resultDTO)) {
                if(resultDTO.containsKey("prod_eoc_mapping")){
                    JSONArray productArr = JSONArray.fromObject(resultDTO.get("prod_eoc_mapping"));
                    if(productArr != null){
                        Iterator productIterator = productArr.iterator();
                        while(productIterator.hasNext()){
                            // Each element is turned into a JSONObject and only its prod_name is
                            // kept. For example, prod_eoc_mapping [{prod_name: A}, {eoc: x}] gives
                            // [A].
                            JSONObject pro = JSONObject.fromObject(productIterator.next());

                            if(pro.get("prod_name") != null){
                                products.add(pro.getString("prod_name"));
                            }
                        }
                    }else{
                        return products;
                    }
                }else{
                    return products;
                }
                return products;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // Any failure, including connection errors or a reply that cannot be converted, is
            // logged and turned into an empty list.
            logger.error(e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Posts an empty JSON object to the ESP base URI joined with the given path and returns the
     * decoded EspOperationDTO.
     */
    @Override
    public EspOperationDTO getEspApiData(String url) {
        HttpHeaders headerMap = new HttpHeaders();
        headerMap.add("Content-Type", "application/json;charset=UTF-8");

        Map<String, Object> paraMap = new HashMap<String, Object>();

        String uri = envProperties.getEspUri() + url;

        HttpEntity httpEntity = new HttpEntity(paraMap,headerMap);

        try {
            ResponseEntity<EspOperationDTO> responseEntity = restTemplate.postForEntity(uri,
                    httpEntity, EspOperationDTO.class);
            EspOperationDTO resultDTO = responseEntity.getBody();

            return resultDTO;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure, callers get a new default EspOperationDTO rather than an exception.
            return new EspOperationDTO();
        }
    }
}
