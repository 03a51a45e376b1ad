package com.dravadex.xyhs.entity;

public class BaseEntity<T> {
    public int code;        // 响应码 0-成功 非0-失败
    public String msg;       // 提示信息
    public T data;          // 业务结果
    public String code_key;  //失败的相关标识key

    /**
     * Only code 0 counts as success. Any other value is a failure described by msg and code_key.
     */
    public boolean isOk() {
        return code == 0;
    }
}
