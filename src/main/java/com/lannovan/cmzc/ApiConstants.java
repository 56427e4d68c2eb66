package com.lannovan.cmzc;

import android.os.Environment;

/**
 * 公共常量
 */
public class ApiConstants {

    // 分享图片的本地路径（启动时从 assets/shareImage.png 复制）
    public static final String SHARE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cmzc/shareImage.png";
    // 行情详情分享用的图片路径
    public static final String SHARE_IMAGE_PATH_ALT = Environment.getExternalStorageDirectory().getPath() + "/cmzc/shareImageMarket.png";

    // 委托方向，下标 1 买入、2 卖出
    public static final String[] ORDER_DIRECTION_NAMES = {"", "买入", "卖出"};
    // 委托状态，下标为状态值；4、5 为撤单
    public static final String[] ORDER_STATUS_NAMES = {"未报", "已报", "部成", "已成", "部撤", "已撤"};
}
