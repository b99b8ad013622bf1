package com.v2.param;

public class BaseParam {
    /**
     * Shared by every parameter class that extends this one.
     */
    public String token;     //用户凭证 登录后唯一凭证
}
