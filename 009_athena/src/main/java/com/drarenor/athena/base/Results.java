package com.drarenor.athena.base;

/**
 * 描述：通用返回结果定义
 */
public interface Results {

    // 登录成功
    ResultBean LOGINSUCCESS = new ResultBean(100,"login success");

    // 登出成功
    ResultBean LOGOUTSUCCESS = new ResultBean(101,"logout success");

    // 未登录
    ResultBean NOTLOGIN = new ResultBean(401,"not login");

    // 访问受限
    ResultBean ACCESSDENIED = new ResultBean(403,"access denied");

    // 登录失败
    ResultBean LOGINFAILD = new ResultBean(-1,"Account or password error");

    // 验证码错误
    ResultBean VARIFYCODEERROR = new ResultBean(-1,"Incorrect verification code");

    // 登录次数过多
    ResultBean LoginTooMuch = new ResultBean(-1,"Too many logins");
}
