/*
 * Turns the profile carried in a parsed JWT into a user record, and that record into a TenantInfo.
 * create reads the token subject as JSON text and binds its "profile" object to these fields by
 * key name. convertTenantInfo then copies the enterprise id, the organisation name and the user id
 * and name.
 */
package com.drarenor.athena.http.distribution;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.TenantInfo;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import lombok.Data;

@Data
public class FxUser {
    private String pwd_ttl_expire;
    private String abjtype;
    private String c_obj;
    private String isFirstLogin;
    private String primerKey;
    private String c_user;
    private String c_per_n1;
    private String daecurr;
    private String c_dept_n1;
    private Integer c_ent;
    private String c_ent_n1;
    private String c_objtype;
    private String c_lanc_n1;
    private String eff_time;
    private String c_lang;
    private String c_org;
    private String c_curr;
    private String c_dept;
    private String c_user_n1;
    private String c_per;
    private String pwd_ttl_expire_rule;
    private String c_org_n1;

    /**
     * The subject must be JSON text that holds a "profile" object. Profile keys with no matching
     * field are not bound, and fields with no matching key stay null.
     */
    public static FxUser create(Jws<Claims> claimsJws) {
        String subject = claimsJws.getBody().getSubject();
        JSONObject subjectJson = JSONObject.parseObject(subject);
        JSONObject profileJson = subjectJson.getJSONObject("profile");
        return profileJson.toJavaObject(FxUser.class);
    }

    public TenantInfo convertTenantInfo() {
        TenantInfo tenantInfo = new TenantInfo();

        // c_ent must be set, because calling toString or longValue on a null Integer throws. For
        // example, c_ent 42 gives tenant id "42" and tenant sid 42L.
        tenantInfo.setTenantId(this.getC_ent().toString());
        tenantInfo.setTenantSid(this.getC_ent().longValue());
        tenantInfo.setTenantName(this.getC_org_n1());
        tenantInfo.setName(this.getC_user_n1());
        tenantInfo.setId(this.getC_user());

        return tenantInfo;
    }


}
