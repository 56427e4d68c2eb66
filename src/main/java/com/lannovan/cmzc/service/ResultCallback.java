package com.lannovan.cmzc.service;

/**
 * 下载进度与结果回调：result 为 Integer 百分比或 "finish"
 */
public interface ResultCallback {

    void onResult(Object result);
}
