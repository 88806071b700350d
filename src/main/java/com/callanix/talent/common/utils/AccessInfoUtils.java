/*
 * Builds the access-info object for a numeric third-party account type and computes the Renren
 * request signature. createAccessInfo maps the type to a BaseAccessInfo subtype and stores the
 * type on it; getRenrenSignature sorts and joins the parameters, appends the secret and hashes the
 * result with StringToMD5.
 */
package com.callanix.talent.common.utils;

import com.callanix.talent.common.entity.BaseAccessInfo;
import com.callanix.talent.common.entity.DoubanAccessInfo;
import com.callanix.talent.common.entity.RenrenAccessInfo;
import com.callanix.talent.common.entity.SinaWeiBoAccessInfo;
import com.callanix.talent.common.entity.TencentWeiBoAccessInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 第三方账号的访问信息：按类型建对象，人人网请求的签名。
 * 类型：1 新浪微博，2 腾讯微博，3 人人网，4 豆瓣。
 */
public class AccessInfoUtils {
    private static final int TYPE_SINA = 1;
    private static final int TYPE_TENCENT = 2;
    private static final int TYPE_RENREN = 3;
    private static final int TYPE_DOUBAN = 4;

    /**
     * 按类型新建访问信息并设好类型，未知的类型返回 null.
     */
    public static BaseAccessInfo createAccessInfo(int type) {
        BaseAccessInfo accessInfo;
        switch (type) {
            case TYPE_SINA:
                accessInfo = new SinaWeiBoAccessInfo();
                break;
            case TYPE_TENCENT:
                accessInfo = new TencentWeiBoAccessInfo();
                break;
            case TYPE_RENREN:
                accessInfo = new RenrenAccessInfo();
                break;
            case TYPE_DOUBAN:
                accessInfo = new DoubanAccessInfo();
                break;
            default:
                // Returns before setType is reached, so callers must check for null when the type
                // is unknown, e.g. 0 or 5.
                return null;
        }
        accessInfo.setType(type);
        return accessInfo;
    }

    /**
     * 人人网签名：各 "k=v" 排序后连在一起，接上 secret，取 MD5（小写十六进制）.
     */
    public static String getRenrenSignature(List<String> params, String secret) {
        // Sorting a copy leaves the caller's list in its original order.
        List<String> sorted = new ArrayList<String>(params);
        // Natural String order compares the whole "k=v" strings, so "b=1" and "a=2" are joined as
        // "a=2b=1" before the secret is appended.
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String param : sorted) {
            sb.append(param);
        }
        sb.append(secret);
        return new StringToMD5(sb.toString()).getMD5String();
    }
}
