/*
 * Keeps app settings as strings in a private SharedPreferences file and hands them out as text,
 * JSON or typed objects. A background preload copies defaults from the bundled preload.json asset,
 * base64-decoded, into the store on first run. A background network update fetches newer values
 * with Retrofit, decodes and stores them, and records a marker, app version and request time. The
 * two background jobs share the NetworkRecievered flag so a preload stops once network data has
 * landed. The JSON, array and object getters memoise parsed results in a static cache that each
 * successful network update empties.
 */
package com.solnevik.LiveTrailer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.LiveTrailer.TrailerApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 配置文件读取代理
 */
public class OnlineConfigAgent {
    private static final String TAG = "OnlineConfigAgent";

    public static final String CONFIG_URL = "https://cfg.config-host.example/api/getallconfig.ashx";
    private static final String KEY_LASTUPDATE = "online_lastupdate";
    private static final String KEY_LASTREQUEST_VER = "online_lastrequest_ver";
    private static final String KEY_LASTREQUEST = "online_lastrequest";
    /**
     * 10 * 60 * 1000 = 600000 ms, so a repeat update for the same app version within ten minutes
     * of the last recorded request is skipped.
     */
    private static final long EXPIRED_REQUEST = 10 * 60 * 1000;

    private static final String CFG_APP_KEY = "YOUR_CONFIG_APP_ID";
    /**
     * Sent as "appver" and saved under KEY_LASTREQUEST_VER; if the saved value differs, the next
     * update ignores the ten-minute window and sends an empty lastupdate.
     */
    private static String CFG_APP_VER = String.valueOf(1000000);


    public static final String CFG_FL_KEY = "Festival_BEF_FL";

    // Filled by the getters and cleared by a network update on its own thread.
    private static ConcurrentHashMap<String, Object> sConfigCache = new ConcurrentHashMap<>();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static OnlineConfigAgent sAgentInstance = null;

    //是否收到了网络请求
    boolean NetworkRecievered = false;

    /**
     * Holds every config value plus the three bookkeeping keys above, so a config key with one of
     * those names would clash with them.
     */
    private SharedPreferences sp;

    private OnlineConfigAgent() {
        // Uses the application object rather than a passed Context, so TrailerApp.instance must
        // already be set before the first getInstance call.
        sp = TrailerApp.instance.getSharedPreferences("app_config_sp", Context.MODE_PRIVATE);
    }

    /**
     * 获取单例
     */
    public static OnlineConfigAgent getInstance() {
        // The outer null check skips locking once the instance exists; the inner check inside the
        // class lock stops two threads that both saw null from building two agents.
        if (sAgentInstance == null) {
            synchronized (OnlineConfigAgent.class) {
                if (sAgentInstance == null)
                    sAgentInstance = new OnlineConfigAgent();
            }
        }
        return sAgentInstance;
    }

    /**
     * 加载预加载配置
     */
    public void loadPreloadConfig(Context context, final Callback<Void, Integer> callback) {
        // The work runs on a new thread, so an Activity is swapped for its application context to
        // avoid holding the Activity until the job ends.
        final Context finalContext = (context instanceof Activity) ? context.getApplicationContext() : context;
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                BufferedSource bufferedSource = null;
                try {
                    // A set marker means either this preload already finished or a network update
                    // stored its own marker, and in both cases the asset is not read again; the
                    // callback is not invoked on this path.
                    if (sp.getString(KEY_LASTUPDATE, null) != null) {
                        //已经加载过了
                        return;
                    }
                    bufferedSource = Okio.buffer(Okio.source(finalContext.getAssets().open("preload.json")));
                    JSONObject jsonObject = JSON.parseObject(bufferedSource.readUtf8());
                    for (String key : jsonObject.keySet()) {
                        // Checked before each key, so a network update that lands mid-loop stops
                        // further asset writes; keys already present in the store are never
                        // overwritten, so earlier network values win over the asset.
                        if (NetworkRecievered) {
                            break;
                        } else if (!sp.contains(key))
                            sp.edit()
                                    .putString(key, Util.base64Decode(jsonObject.getString(key)))
                                    .apply();
                    }
                    //标记为已经加载过了
                    // unless a network update came in meanwhile: its own marker stays.
                    if (!NetworkRecievered) {
                        // "0" marks the preload as done and is the lastupdate value sent by the
                        // next network request.
                        sp.edit().putString(KEY_LASTUPDATE, "0").apply();
                    }
                    if (!NetworkRecievered && callback != null) {
                        // Reports 1 only when the asset was fully applied with no network update
                        // seen; an IOException while opening or reading the asset skips the
                        // callback.
                        callback.call(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The source is closed whether or not parsing succeeded; it stays null when
                    // the early return happens before the asset is opened.
                    if (bufferedSource != null) {
                        try {
                            bufferedSource.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe();
    }

    /**
     * Set on the caller's thread and cleared in the worker's finally block, so a second call while
     * a fetch is running returns at once.
     */
    boolean isUpdating = false;

    /**
     * 更新远程的配置
     */
    public void updateOnlineConfig(Context context) {
        final Context finalContext = (context instanceof Activity) ? context.getApplicationContext() : context;
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    // Any exception, including network failures from the synchronous Retrofit
                    // call, is printed here, and the finally block still releases isUpdating.
                    updateOnlineConfigFromNetwork(finalContext);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    isUpdating = false;
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe();
    }

    /**
     * 更新远程的配置
     */
    private void updateOnlineConfigFromNetwork(Context context) throws Throwable {
        // Null before any preload or update has run; that null is then sent unchanged as
        // lastupdate unless the version check below replaces it.
        String lastUpdate = sp.getString(KEY_LASTUPDATE, null);
        long lastrequestStamp = sp.getLong(KEY_LASTREQUEST, 0);
        if (sp.getString(KEY_LASTREQUEST_VER, "0").equalsIgnoreCase(CFG_APP_VER)) {
            // Math.abs also treats a stored time ahead of the clock as recent: a timestamp five
            // minutes in the future still gives a gap under 600000 ms and skips the fetch.
            if (Math.abs(lastrequestStamp - System.currentTimeMillis()) < EXPIRED_REQUEST) {
                return;
            }
        } else {
            // An empty lastupdate is sent after a version change while the stored marker stays
            // until the response overwrites it.
            lastUpdate = "";
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appid", CFG_APP_KEY);
        paramsMap.put("appver", CFG_APP_VER);
        paramsMap.put("lastupdate", lastUpdate);

        // execute() blocks this worker thread until the response arrives.
        retrofit2.Response<JSONObject> response = Util.getRetrofit()
                .requestOnlineConfig(CFG_APP_KEY, CFG_APP_VER, lastUpdate)
                .execute();
        JSONObject result = response.body();
        // Anything other than status 1, or an empty body, writes nothing, so KEY_LASTREQUEST is
        // unchanged and the next call may fetch again at once.
        if (result != null && result.getIntValue("status") == 1) {
            String r = result.getString("r");
            try {
                // Replaces r with its numeric form when "r" reads as a long, e.g. 12345 becomes
                // "12345"; if that read throws, the plain string from above is kept.
                r = result.getLongValue("r") + "";
            } catch (Exception e) {
            }
            JSONObject responseData = result.getJSONObject("msg");
            // Each key in "msg" is base64-decoded and written, replacing older values including
            // ones from the preload.
            if (responseData != null && !responseData.isEmpty()) {
                for (String key : responseData.keySet()) {
                    sp.edit()
                            .putString(key, Util.base64Decode(responseData.getString(key)))
                            .apply();
                }
                // The array and object getters return cached entries without reading the store, so
                // without this clear they would keep serving values parsed before the update.
                sConfigCache.clear();
                // Stops a preload still running from writing its marker over this one.
                NetworkRecievered = true;
                // The marker, version and request time go in one edit after the values, so they
                // describe the data just stored.
                sp
                        .edit()
                        .putString(KEY_LASTUPDATE, r)
                        .putString(KEY_LASTREQUEST_VER, CFG_APP_VER)
                        .putLong(KEY_LASTREQUEST, System.currentTimeMillis())
                        .apply();
            } else {
                //认为当前已经是最新的
                sp.edit().putLong(KEY_LASTREQUEST, System.currentTimeMillis()).apply();
            }
        }

    }

    /**
     * 获取某一项参数
     */
    public String getConfigParams(String key, String def) {
        // Returns the decoded string as stored, or def when the key is absent.
        return sp.getString(key, def);
    }

    public String getBaikeUrl(Context context) {
        // With no stored BAIKE_URL the literal text in the second argument is returned as is.
        return getConfigParams("BAIKE_URL", "WebAction.URL_BAIKE");
    }

    /**
     * 获取某一项参数
     */
    public JSONObject getConfigParamsAsJSONObject(Context context, String key, String def) {
        String cache_key = "json_" + key;
        // The cached value is kept only if both parses below throw; otherwise it is replaced by a
        // fresh parse on every call.
        JSONObject o = (JSONObject) sConfigCache.get(cache_key);
        try {
            o = JSON.parseObject(getConfigParams(key, def));
        } catch (Throwable e) {
            // A stored value that fails to parse falls back to parsing def, and a def that also
            // fails leaves o as the cached value or null.
            if (def != null) {
                try {
                    o = JSON.parseObject(def);
                } catch (Throwable e1) {
                }
            }
        }
        if (o != null) {
            sConfigCache.put(cache_key, o);
        }
        return o;
    }

    /**
     * 获取多项参数
     */
    public JSONArray getConfigParamsAsJSONArray(Context context, String key, String def) {
        String cache_key = "jsonarr_" + key;
        // Separate prefixes ("json_", "jsonarr_", "obj_") let the same config key be cached as an
        // object, an array and a typed object at once without clashing.
        if (sConfigCache.containsKey(cache_key)) {
            return (JSONArray) sConfigCache.get(cache_key);
        }
        // A null result is not cached, so a missing value is parsed again on each call; a parse
        // exception is not caught here and reaches the caller.
        JSONArray r = JSON.parseArray(getConfigParams(key, def));
        if (r != null) {
            sConfigCache.put(cache_key, r);
        }
        return r;
    }

    /**
     * 获取某一项参数
     */
    public <T> T getConfigParamsAsObject(Context context, String key, String def, Class<T> classType) {
        String cache_key = "obj_" + key;
        if (sConfigCache.containsKey(cache_key)) {
            // The cast is unchecked, so a cached object stored for one classType is returned as-is
            // even when a later call asks for another type.
            return (T) sConfigCache.get(cache_key);
        }
        T r = JSON.parseObject(getConfigParams(key, def), classType);
        if (r != null) {
            sConfigCache.put(cache_key, r);
        }
        return r;
    }


    /**
     * Overloads from here on pass a null default.
     */
    public String getConfigParams(Context context, String key) {
        return getConfigParams(key, null);
    }

    /**
     * 获取某一项参数
     */
    public JSONObject getConfigParamsAsJSONObject(Context context, String key) {
        return getConfigParamsAsJSONObject(context, key, null);
    }

    /**
     * 获取多项参数
     */
    public JSONArray getConfigParamsAsJSONArray(Context context, String key) {
        return getConfigParamsAsJSONArray(context, key, null);
    }

    /**
     * 获取某一项参数
     */
    public <T> T getConfigParamsAsObject(Context context, String key, Class<T> classType) {
        return getConfigParamsAsObject(context, key, null, classType);
    }

    public JSONObject getFestivalPushCfg(Context context){
        // Default map from a festival name to a message; several messages carry a {Y} placeholder
        // that this code does not fill.
        String cfg = "{\n" +
                "    \"中国共产党建党日\": \"今天是中国共产党建党{Y}周年纪念日。\",\n" +
                "    \"南京大屠杀纪念日\": \"今天是南京大屠杀{Y}周年纪念日。\",\n" +
                "    \"世界无烟日\": \"世界无烟日，少吸一支烟，多交一个朋友。\",\n" +
                "    \"感恩节\": \"感恩节，所有的话语都抵不过最实际的行动。\",\n" +
                "    \"端午节\": \"端午节，菖蒲粽子迎端午，龙舟竞发祭屈原。\",\n" +
                "    \"香港回归\": \"今天是香港回归祖国{Y}周年纪念日。\",\n" +
                "    \"立秋\": \"立秋，凉风习习降白露，寒蝉低鸣引秋光。\",\n" +
                "    \"光棍节\": \"光棍节，愿天下所有光棍都找到属于自己的真爱。\",\n" +
                "    \"大暑\": \"大暑，及时补水防中暑，仙草凤梨来解乏。\",\n" +
                "    \"复活节\": \"复活节，记得今天要跟兔子一起砸彩蛋哦！\",\n" +
                "    \"七夕节\": \"七夕节，阅尽此间春色去，借得银河鹊桥来。\",\n" +
                "    \"雨水\": \"雨水，两岸晓烟杨柳绿，一园春雨杏花红。\",\n" +
                "    \"立夏\": \"立夏，恰逢一年春光去，且将樱笋饯春归。\",\n" +
                "    \"南方小年\": \"南方小年，每时每刻，都有一道菜唤醒家的记忆。\",\n" +
                "    \"中秋节\": \"中秋节，八月十五在今日，花好月圆俱欢颜。\",\n" +
                "    \"情人节\": \"2月14日情人节：那件疯狂的小事，叫做爱情。\",\n" +
                "    \"白露\": \"白露，秋雨降露白如银，丝丝凉意入梦来。\",\n" +
                "    \"谷雨\": \"谷雨，晨采春茶飨贵客，午摘香椿待归人。\",\n" +
                "    \"夏至\": \"夏至，东边日出西边雨，道是无晴却有晴。\",\n" +
                "    \"小雪\": \"小雪，喜腌腊肉晒鱼干，乐打糍粑吃刨汤！\",\n" +
                "    \"父亲节\": \"父亲节，你的品格永远是我最好的榜样。\",\n" +
                "    \"惊蛰\": \"惊蛰，春雷万花竟争艳，黄鹂百禽喜求友。\",\n" +
                "    \"中元节\": \"中元节，扫墓祭祖在追思，民德归厚有永福。\",\n" +
                "    \"芒种\": \"芒种，东风染尽三千顷，折鹭飞来无处停。\",\n" +
                "    \"元旦节\": \"元旦节，元亨利贞吉祥日，秉烛待旦喜迎春。\",\n" +
                "    \"国际护士节\": \"国际护士节，向白衣天使们道一声：辛苦了！\",\n" +
                "    \"妇女节\": \"妇女节，三月佳期属今日，中华巾帼半天天。\",\n" +
                "    \"腊八节\": \"腊八节，侵凌雪色还萱草，漏泄春光有柳条。\",\n" +
                "    \"大雪\": \"大雪，三九进补恰适时，来年安康无病事。\",\n" +
                "    \"孔子诞辰\": \"今天是孔子诞辰{Y}周年纪念日。\",\n" +
                "    \"愚人节\": \"愚人节，我故意中恶作剧，是想看到你灿烂的笑颜。\",\n" +
                "    \"平安夜\": \"平安夜，一定要多收苹果喔！\",\n" +
                "    \"植树节\": \"植树节，喜观树海葱茏日，笑见山花烂熳时。。\",\n" +
                "    \"儿童节\": \"儿童节，祝愿祖国的花朵们都茁壮成长。\",\n" +
                "    \"世界环境保护日\": \"世界环境日，保护环境，从点滴做起。\",\n" +
                "    \"九·一八事变纪念日\": \"今天是九·一八事变{Y}周年纪念日。\",\n" +
                "    \"七七事变纪念日\": \"今天是七七事变{Y}周年纪念日。\",\n" +
                "    \"春节\": \"春节，爆竹声中一岁除，春风送暖入屠苏。\",\n" +
                "    \"霜降\": \"霜降，芙蓉花落叶满天，栗子红柿满嘴甜。\",\n" +
                "    \"消费者权益日\": \"消费者权益日：12315你打了么？\",\n" +
                "    \"元宵节\": \"元宵节，张灯结彩闹夜市，舞龙猜谜乐欢娱。\",\n" +
                "    \"母亲节\": \"母亲节，三春晖恩深似海，寸草情意如云天。\",\n" +
                "    \"教师节\": \"教师节，遍地蕙兰思化雨，满园桃李谢春风。\",\n" +
                "    \"立冬\": \"立冬，篱菊已尽孟冬月，岭梅初放小春天。\",\n" +
                "    \"小寒\": \"小寒，冷在三九补一冬，来年安康无病痛。\",\n" +
                "    \"世界地球日\": \"世界地球日，保卫地球就是保卫我们的未来！\",\n" +
                "    \"龙抬头\": \"龙抬头，翻云覆雨兴万象，驱邪纳吉佑兆民。\",\n" +
                "    \"重阳节\": \"重阳节，菊酒金樽配茱萸，知己人约黄昏后。\",\n" +
                "    \"劳动节\": \"劳动节，劳动的成果是所有果实中最甜美的。\",\n" +
                "    \"小满\": \"小满，苦菜鲜嫩尽可采，麦浪虽起尚未全。\",\n" +
                "    \"万圣夜\": \"万圣夜，出门请务必带上一盏南瓜灯。\",\n" +
                "    \"除夕夜\": \"除夕夜，三六五日一守岁，辞旧迎新庆春来。\",\n" +
                "    \"大寒\": \"大寒，一年最冻是此时，春将近也别无碍。\",\n" +
                "    \"抗日战争胜利纪念日\": \"今天是抗日战争胜利{Y}周年纪念日。\",\n" +
                "    \"北方小年\": \"北方小年，过小年吃年糕，喜祭灶神多欢笑。\",\n" +
                "    \"世界湿地日\": \"世界湿地日，健康的湿地，和谐的自然。\",\n" +
                "    \"日本无条件投降日\": \"今天是日本无条件投降{Y}周年纪念日。\",\n" +
                "    \"清明\": \"清明节，祭祖踏青两相便，清明时节心自闲。\",\n" +
                "    \"春分\": \"春分，燕雀归来识旧巢，雷鸣花落知多少？\",\n" +
                "    \"寒露\": \"寒露，鸿雁南飞一人行，山楂石榴摘不停。\",\n" +
                "    \"冬至\": \"冬至，最是严寒数九天，羊肉汤锅围着转！\",\n" +
                "    \"国庆节\": \"国庆节，向伟大祖国母亲的{Y}周岁生日致敬！\",\n" +
                "    \"处暑\": \"处暑，酷热秋虎来余袭，枣梨柿子凑赶集。\",\n" +
                "    \"小暑\": \"小暑，竹深树密虫鸣处，时有微凉不是风。\",\n" +
                "    \"秋分\": \"秋分，天干物燥静安神，该蟹归蒸正当时。\",\n" +
                "    \"圣诞节\": \"圣诞节，白胡子爷爷驾着驯鹿雪橇送礼物来啦！\",\n" +
                "    \"立春\": \"立春，春风一拂千山绿，南燕双归万户春。\"\n" +
                "}";
        // A stored "FesPushCfg" that parses wins; the inline JSON is used when it is missing or
        // fails to parse.
        return getConfigParamsAsJSONObject(context, "FesPushCfg",cfg);
    }

    public JSONObject getWeatherCityConfig(Context context){
        // Default JSON with one "cnhot" array of cityname and citycode pairs.
        String weatherCityConfig = "{\"cnhot\":[\n" +
                "    {\"cityname\":\"北京\",\"citycode\":\"101010100\"},\n" +
                "    {\"cityname\":\"天津\",\"citycode\":\"101030100\"},\n" +
                "    {\"cityname\":\"上海\",\"citycode\":\"101020100\"},\n" +
                "    {\"cityname\":\"重庆\",\"citycode\":\"101040100\"},\n" +
                "    {\"cityname\":\"沈阳\",\"citycode\":\"101070101\"},\n" +
                "    {\"cityname\":\"大连\",\"citycode\":\"101070201\"},\n" +
                "    {\"cityname\":\"长春\",\"citycode\":\"101060101\"},\n" +
                "    {\"cityname\":\"哈尔滨\",\"citycode\":\"101050101\"},\n" +
                "    {\"cityname\":\"郑州\",\"citycode\":\"101180101\"},\n" +
                "    {\"cityname\":\"武汉\",\"citycode\":\"101200101\"},\n" +
                "    {\"cityname\":\"长沙\",\"citycode\":\"101250101\"},\n" +
                "    {\"cityname\":\"广州\",\"citycode\":\"101280101\"},\n" +
                "    {\"cityname\":\"深圳\",\"citycode\":\"101280601\"},\n" +
                "    {\"cityname\":\"南京\",\"citycode\":\"101190101\"},\n" +
                "    {\"cityname\":\"杭州\",\"citycode\":\"101210101\"},\n" +
                "    {\"cityname\":\"福州\",\"citycode\":\"101230101\"},\n" +
                "    {\"cityname\":\"成都\",\"citycode\":\"101270101\"},\n" +
                "    {\"cityname\":\"济南\",\"citycode\":\"101120101\"},\n" +
                "    {\"cityname\":\"石家庄\",\"citycode\":\"101090101\"},\n" +
                "    {\"cityname\":\"南昌\",\"citycode\":\"101240101\"},\n" +
                "    {\"cityname\":\"昆明\",\"citycode\":\"101290101\"},\n" +
                "    {\"cityname\":\"合肥\",\"citycode\":\"101220101\"},\n" +
                "    {\"cityname\":\"西安\",\"citycode\":\"101110101\"},\n" +
                "    {\"cityname\":\"南宁\",\"citycode\":\"101300101\"},\n" +
                "    {\"cityname\":\"太原\",\"citycode\":\"101100101\"},\n" +
                "    {\"cityname\":\"呼和浩特\",\"citycode\":\"101080101\"},\n" +
                "    {\"cityname\":\"贵阳\",\"citycode\":\"101260101\"},\n" +
                "    {\"cityname\":\"兰州\",\"citycode\":\"101160101\"}]}";


        // Same fallback as the festival config: a parsable stored "WeatherCityList" is returned,
        // else the inline default.
        return getConfigParamsAsJSONObject(context, "WeatherCityList", weatherCityConfig);
    }

}
