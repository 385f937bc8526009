package com.drarenor.athena.atdm.datasource.domain;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Action implements Serializable {

    /**
     * Action name
     */
    private String title;

    /**
     * action id
     */
    private String actionId;

    /**
     * action type, values like INSERT
     */
    private String actionType;

    /**
     * invoke type tells us whether to use ACL or ESP to call the data source
     */
    private String invokeType;

    /**
     * ACTION_CATEGORY; only ESP is handled by initParas
     */
    private String category;

    /**
     * service id
     */
    private ActionServiceId serviceId;

    /**
     * paras flow execution parameters
     */
    private Map<String,Object> paras;

    /**
     * business unit business unit parameters
     */
    private Map<String,String> businessUnit;

    /**
     * actionParams contains action parameters and various description information, but they are all description information that needs to be parsed
     */
    private List<ActionParameterMapping> actionParams;

    /**
     * extension field info
     */
    private Map<String,Object> extendedFields;

    /**
     * whether to compress
     */
    private Boolean needCompress = false;

    /**
     * whether to enable combined posting
     * default is true
     */
    private Boolean enableCombinedPost=true;

    /**
     * Leaves needCompress false and enableCombinedPost true; the Lombok all-args constructor sets
     * them from its arguments instead.
     */
    public Action(String title, String actionId, String actionType, String invokeType, String category,
            ActionServiceId serviceId, Map<String, Object> paras, Map<String, String> businessUnit,
            List<ActionParameterMapping> actionParams, Map<String, Object> extendedFields) {
        this.title = title;
        this.actionId = actionId;
        this.actionType = actionType;
        this.invokeType = invokeType;
        this.category = category;
        this.serviceId = serviceId;
        this.paras = paras;
        this.businessUnit = businessUnit;
        this.actionParams = actionParams;
        this.extendedFields = extendedFields;
    }

    /**
     * Builds the ESP request body as {"std_data": {"parameter": {...}}}. Any category other than
     * "ESP", including null, throws a BusinessException.
     */
    public Map<String, Object> initParas(Map<String, Object> realParameter){

        if("ESP".equals(this.getCategory())){
            Map<String, Object> serviceParameter = new HashMap<>();
            Map<String, Object> std_data = new HashMap<>();
            Map<String, Object> parameter = new HashMap<>();
            serviceParameter.put("std_data",std_data);
            std_data.put("parameter",parameter);
            // enterprise_no and site_no are seeded as empty strings first, so a caller value under
            // the same key overwrites them.
            parameter.put("enterprise_no","");
            parameter.put("site_no","");
            // A null realParameter still yields the envelope with only the two seeded keys.
            if(realParameter!=null){
                // keys starting with "uiBot" are not passed on to the service
                realParameter.forEach((itemKey, itemValue) -> {
                    // A null key in realParameter would throw a NullPointerException here.
                    if(!itemKey.startsWith("uiBot")){
                        parameter.put(itemKey,itemValue);
                    }
                });
            }
            return serviceParameter;
        }else {
            // This throws for WF as well as any other category, because only ESP is accepted
            // above.
            throw BusinessException.create(ErrorCodeEnum.UNSUPPORTED_CATEGORY.getErrCode(), "目前支持ESP,WF2种ACTION_CATEGORY");
        }
    }
}
