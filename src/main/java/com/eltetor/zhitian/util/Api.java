/*
 * Holds base URLs for the Retrofit clients built by RetrofitFactory, as the weather services do
 * with WEATHER_INFO_URL, and fixed values for query parameters declared in ApiInterface.
 */
package com.eltetor.zhitian.util;

public class Api {
    /**
     * Retrofit resolves relative paths against a base URL up to its last slash, so these bases end
     * in a slash. BING_URL alone has none.
     */
    public static final String ARTAND = "https://m.artand.cn/";
    public static final String MEI_ZI = "http://m.mmjpg.com/";
    public static final String MEIZITU = "http://m.meizitu.com/";
    public static final String EASTER_EGG = "http://m.mm131.com/";
    public static final String NATIONAL_GEOGRAPHIC = "http://www.nationalgeographic.com.cn/";
    public static final String JIN_SHAN = "http://open.iciba.com/";

    /**
     * Base for getWeatherInfo, whose relative path all is appended to it.
     */
    public static final String WEATHER_INFO_URL = "http://tj.nineton.cn/Heart/index/";
    public static final String ONE_URL = "http://v3.wufazhuce.com:8000/api/";
    public static final String BING_URL = "http://www.bing.com";
    public static final String BING_IMAGE_URL = "http://www.bing.com/";
    public static final String MEIZHI_URL = "http://gank.io/api/data/";
    public static final String HITOKOTO_URL = "http://api.hitokoto.cn/";
    public static final String AVATAR_QUOTE_URL = "http://api.avatardata.cn/MingRenMingYan/";
    /**
     * Sent as the key query parameter of getQuote and getHistoryToday.
     */
    public static final String AVATAR_QUOTE_KEY = "YOUR_AVATAR_API_KEY";
    public static final String HISTORY_TODAY = "http://api.avatardata.cn/HistoryToday/";


    /**
     * UUID, PLATFORM, CHANNEL and VERSION_CODE fill the matching query parameters of getOneImage
     * and getOneInfo.
     */
    public static final String UUID = "YOUR_UUID";
    public static final String PLATFORM = "android";
    public static final String CHANNEL = "wdj";
    public static final String VERSION_CODE = "4.0.2";

    /**
     * FORMAT, IDX and COUNT match the format, idx and n parameters of getBingImage.
     */
    public static final String FORMAT = "js";
    public static final int IDX = 0;
    public static final int COUNT = 1;

}
