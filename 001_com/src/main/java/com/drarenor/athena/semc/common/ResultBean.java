/*
 * Deprecated response wrapper on BaseResultDTO that starts every instance at status 200 and adds a
 * lang field; success wraps any object as the response.
 */
package com.drarenor.athena.semc.common;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import lombok.Data;

@Deprecated
@Data
public class ResultBean extends BaseResultDTO {

    private static final long serialVersionUID = 1L;
    //当前多语言环境
    private String lang;


    public ResultBean(){
        setStatus(200);
    }

    public static ResultBean success(Object obj){
        ResultBean resultBean = new ResultBean();
        resultBean.setResponse(obj);
        return resultBean;
    }

}
