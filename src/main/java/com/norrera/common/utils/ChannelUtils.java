/*
 * Maps the app's distribution channel to a numeric identifier string. getChannelName reads the
 * channel name from the BOOM_CHANNEL meta-data of the application, and getChannelIdByChannelName
 * either returns a fixed resource value or looks that name up in CHANNEL_NAMES and returns the
 * entry at the same position in CHANNEL_IDS. The two arrays are parallel, so their order is the
 * only link between a name and its id.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norrera.R;

/**
 * Positions matter: an entry added to or removed from CHANNEL_NAMES must be matched at the same
 * index in CHANNEL_IDS, or every later name resolves to the wrong id.
 */
public class ChannelUtils {
    // 自训渠道号
    public static final String[] CHANNEL_NAMES = {"appchina", "baoruan", "wangyiweibo",
            "360liulanqi", "lexun", "huajun", "tongbu", "suning",
            "haixin", "aliyun", "amazon", "feifan", "sougoumarket",
            "weixinguangdiantong", "taobaozhushou", "baifen1", "baifen2", "baifen3", "baifen4", "baifen5", "baifen6",
            "baifen7", "baifen8", "baifen9", "baifen10", "youmi1", "youmi2", "youmi3", "youmi4", "youmi5",
            "youmi6","youmi7", "youmi8", "youmi9", "youmi10", "weiju", "daoyoudao1","daoyoudao2", "daoyoudao3",
            "wanpu1","wanpu2", "wanpu3", "wanpu4","wanpu5", "wanpu6", "wanpu7","wanpu8", "wanpu9", "wanpu10",
            "jiashi1","jiashi2", "jiashi3", "jiashi4","jiashi5", "duomeng1", "duomeng2","duomeng3", "duomeng4", "duomeng5","duomeng6",
            "duomeng7","duomeng8", "duomeng9", "duomeng10","nduo", "wandoujia", "mm", "mumayi", "anzhi",
            "3g", "_360", "youyi", "tencent", "wangyi","jifeng", "souhu", "10mao", "android",
            "meizu", "liqu", "maolai", "baidu", "weixin",
            "zhifubao", "mshangpin", "kexin", "feiliu", "lianxiang",
            "huaweizhihuyun", "coolpad", "aolai", "xiaomi", "sanxing", "sina",
            "shangpin", "jingli", "oppo", "weibo", "wostore", "uc", "sougou","jiuyao","ShangPinTest","huawei101","toutiao_shangpin","toutiao_ts",
            "vivo", "hm_oblue_001"};
    // 自训渠道号数字标识
    public static final String[] CHANNEL_IDS = {"9", "64", "71", "72", "73", "74", "75", "76", "77", "78", "79", "80",
            "81", "87", "89",
            "58001", "58002", "58003", "58004", "58005", "58006", "58007", "58008", "58009", "58010",
            "55001", "55002", "55003", "55004", "55005",
            "55006","55007", "55008", "55009", "55010", "65",
            "660001", "660002", "660003",
            "57001", "57002", "57003", "57004", "57005",
            "57006", "57007", "57008", "57009", "57010",
            "670001", "670002", "670003","670004", "670005",
            "57001", "57002", "57003", "57004", "57005",
            "57006", "57007", "57008", "57009", "57010",
            "10", "12", "13", "14", "15",
            "16", "18", "19", "20", "22",
            "23", "24", "26", "27", "28","29","3", "33",
            "36", "37", "4", "40", "43",
            "45", "47", "48", "5", "50", "51", "52", "6",
            "620001","630001","61","69","68","70","7","123456789","101","102","103","10001",
            "2001"};


    /**
     * 获取当前渠道名称
     *
     * @param context
     * @return 当前渠道名称
     */
    public static String getChannelName(Context context) {
        // Starts empty so that any failure in the lookup below, including an unknown package,
        // leaves an empty name.
        String channelName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is needed for metaData to be filled in; without the flag it stays
                // null and the name stays empty.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // If the bundle exists but has no BOOM_CHANNEL key, getString returns
                        // null, so callers can receive null as well as an empty string.
                        channelName = applicationInfo.metaData.getString("BOOM_CHANNEL");
                    }
                }
            }
        } catch (Exception e) {
        }
        return channelName;
    }

    /**
     * 根据渠道名获取渠道对应数字标识
     *
     * @param context
     * @return 渠道数字标识
     */
    public static String getChannelIdByChannelName(Context context){
        // When the isOpenAdmaster resource flag is true, the id comes straight from the channelId
        // string resource and the manifest channel is not read at all.
        if (context.getResources().getBoolean(R.bool.isOpenAdmaster)){
            return context.getResources().getString(R.string.channelId);
        }else{
            String channelName = ChannelUtils.getChannelName(context);
            // -1 marks "not found"; the scan stops at the first equal name, so "appchina" at index
            // 0 yields "9" and "baoruan" at index 1 yields "64".
            int channelId = -1;
            for (int i = 0; i < ChannelUtils.CHANNEL_NAMES.length; i++) {
                // Calling equals on the array entry rather than on channelName keeps a null name
                // from throwing; it simply matches nothing.
                if (ChannelUtils.CHANNEL_NAMES[i].equals(channelName)) {
                    channelId = i;
                    break;
                }
            }
            // An unknown, empty or null channel name gives an empty id.
            return channelId != -1 ? ChannelUtils.CHANNEL_IDS[channelId] : "";
        }

    }

}
