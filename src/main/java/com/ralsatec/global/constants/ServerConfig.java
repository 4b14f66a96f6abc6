/*
 * Holds the process-wide server settings in static fields: the current host, an optional host
 * list, a base URL and a list of host entries parsed from text. Endpoint ties each request to a
 * server kind and a relative path and builds its URL on demand from the host set at that moment,
 * so URLs follow later setHost or setHosts calls. setHosts makes the first element of the list the
 * current host. parseEntries replaces the entry list with per-path or global host overrides parsed
 * line by line.
 */
package com.ralsatec.global.constants;

import com.ralsatec.global.config.HostEntry;
import com.ralsatec.global.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerConfig {
    // 主机地址
    private static String host;
    // base地址
    private static String baseUrl;
    // 是否启用
    public static boolean enabled = true;
    
    /**
     * Each constant pairs a ServerKind with a path relative to the host; __NULL has neither.
     */
    public enum Endpoint {
        
        INIT(ServerKind.SERVER, "v1/sys/init.lg"), // 初始化
        
        TOURIST_LOGIN(ServerKind.SERVER, "v1/login/qklgn.lg"), // 游客登录
        THIRD_LOGIN(ServerKind.SERVER, "v1/login/lgn.lg"), // 第三方登录
        UN_NAME_LOGIN(ServerKind.SERVER, "v1/login/unameLgn.lg"), // 用户名登录
        ACCOUNT_PSD_LOGIN(ServerKind.SERVER, "v1/login/extLgn.lg"), // 账号密码登录
        
        TOURIST_BIND(ServerKind.SERVER, "v1/user/bindGuest.lg"), // 游客帐号绑定
        THIRD_BIND(ServerKind.SERVER, "v1/user/bind.lg"), // 第三方帐号绑定
        QUERY_BIND(ServerKind.SERVER, "v1/user/bindstatus.lg"), // 查询是否已绑定
        SET_PWD(ServerKind.SERVER, "v1/user/setPwd.lg"), // 设置/修改密码
        
        DEVICE_REGISTER(ServerKind.SERVER, "v1/sys/device.lg"), // 设备上报、激活
        
        PAY_ORDER(ServerKind.SERVER, "v1/pay/gp/placeOrder.lg"), // 请求支付订单
        NOTIFY_ORDER(ServerKind.SERVER, "v1/pay/gp/notifyOrder.lg"), // GP通知订单
        
        USER_INFO(ServerKind.SERVER, "v1/pay/gp/userInfo.lg"),
        
        CHECK_REG(ServerKind.SERVER, "v1/login/checkreg.lg"), // 用户名注册
        
        UPDATE_AGREEMENT(ServerKind.SERVER, "v1/sys/confirmAgreement.lg"), // 确认协议版本号
        
        PAY_TYPE_LIST(ServerKind.SERVER, "v1/paytype/payTypeList.lg"), // 获取支付渠道
        PAY_ORDER_MYCARD(ServerKind.SERVER, "v1/pay/mycard/placeOrder.lg"), // 请求MYCARD支付订单
        PAY_ORDER_HMS(ServerKind.SERVER, "v1/pay/hw/placeOrder.lg"), // 请求HW支付订单
        NOTIFY_HMS_ORDER(ServerKind.SERVER, "v1/pay/hw/notifyOrder.lg"),// HW 发货
        PAY_ORDER_VIVO(ServerKind.SERVER, "v1/pay/vivo/placeOrder.lg"), // 请求VIVO支付订单
        PAY_ORDER_OPPO(ServerKind.SERVER, "v1/pay/oppo/placeOrder.lg"), // 请求OPPO支付订单
        PAY_ORDER_ONE_STORE(ServerKind.SERVER,"v1/pay/onestore/placeOrder.lg"),// 请求One Store支付订单
        NOTIFY_ONE_STORE_ORDER(ServerKind.SERVER, "v1/pay/onestore/notifyOrder.lg"),// One Store 发货
        PAY_ORDER_BAZAAR(ServerKind.SERVER, "v1/pay/cafebazaar/placeOrder.lg"), // 请求Bazaar支付订单
        NOTIFY_BAZAAR_ORDER(ServerKind.SERVER, "v1/pay/cafebazaar/notifyOrder.lg"), // Bazaar 发货
        PAY_GP_LIST(ServerKind.SERVER,"v1/paytype/gpGoodsIds.lg"), // 获取gp支付列表

        ACTION_LOGOUT(ServerKind.SERVER, "v1/user/actionLogout.lg"),
        PAY_XSOLLA(ServerKind.SERVER, "v1/xsolla/user/getStoreUrl") ,// 获取Xsolla商店地址
        __NULL(null, null);

        // 服务器类型
        private ServerKind kind;
        // 请求路径
        private String path;

        Endpoint(ServerKind kind, String path) {
            this.kind = kind;
            this.path = path;
        }

        public String getPath() {
            return path;
        }
        
        /**
         * Joins host and path with no separator, so the host must be set and end with a slash:
         * host "h/" with INIT gives "h/v1/sys/init.lg". With no kind, as for __NULL, the bare path
         * is returned, which here is null.
         */
        public String getUrl() {
            if (kind != null) {
                return kind.getHostName() + path;
            }
            return path;
        }
    }

    // 服务器类型
    private enum ServerKind {
        // 每次读取当前配置的主机
        SERVER(new Object() {
            @Override
            public String toString() {
                return host;
            }
        });
        
        private Object hostProvider;
        
        ServerKind(Object hostProvider) {
            this.hostProvider = hostProvider;
        }

        // 获取服务器的主机名
        public String getHostName() {
            return hostProvider.toString();
        }
        
        
    }

    // 设置baseUrl
    public static void setBaseUrl(String baseUrl) {
        ServerConfig.baseUrl = baseUrl;
    }

    // 多主机，外部配置
    private static String[] hosts;

    /**
     * A non-empty array sets host to its first element and stores the array itself, not a copy;
     * null or an empty array clears both. For {"a/", "b/"}, host becomes "a/" and getHosts returns
     * that same array.
     */
    public static void setHosts(String[] hosts) {
        if (hosts != null && hosts.length != 0) {
            host = hosts[0];
            ServerConfig.hosts = hosts;
        }else{
            host = null;
            ServerConfig.hosts = null;
        }
    }

    // 获取baseUrl
    public static String getBaseUrl() {
        return baseUrl;
    }

    // 设置主机
    public static void setHost(String host) {
        // Changes only host, so afterwards getHost and the first element of getHosts can differ.
        ServerConfig.host = host;
    }

    // 获取主机
    public static String getHost() {
        return host;
    }
    
    private static List<HostEntry> entries = new ArrayList<>();

    /**
     * 每行一项："path;host" 指定path生效，或只有 "host" 全局生效
     * 
     * @param hostSettings
     */
    public static void parseEntries(String hostSettings) {
        // Null or empty input leaves an empty list. Each non-blank trimmed line splits on ";": one
        // segment is a global host, two are a path then a host, and more than two set no host.
        // Segments are not trimmed, and String.split drops trailing empty strings, so "x;" counts
        // as global host x. HostEntry's equals and hashCode decide duplicates, and only the first
        // is kept, in input order. For example, "p;h1\nh2\nh2" yields path p with host h1, then
        // global host h2.
        Set<HostEntry> seenEntries = new HashSet<>();
        List<HostEntry> entryList = new ArrayList<>();
        if (hostSettings != null && hostSettings.length() > 0) {
            final String[] settingItems = hostSettings.split("\n");
            for (String settingItem : settingItems) {
                settingItem = settingItem.trim();
                if (settingItem.length() == 0) {
                    continue;
                }
                String[] segments = settingItem.split(";");
                HostEntry entry = new HostEntry();
                if (segments.length == 1) {
                    entry.setHost(segments[0]); // 全局生效
                } else if (segments.length == 2) {
                    entry.setPath(segments[0]); // 指定path生效
                    entry.setHost(segments[1]);
                }
                if (StringUtils.isEmpty(entry.getHost())) {
                    continue;
                }
                if (!seenEntries.contains(entry)) {
                    entryList.add(entry);
                    seenEntries.add(entry);
                }
            }
        }
        // The field is replaced by a fully built list rather than filled in place.
        entries = entryList;
    }
    
    /**
     * Returns the stored list itself, so changes made through it alter the configuration.
     */
    public static List<HostEntry> getEntries() {
        return entries;
    }

    /**
     * Returns the stored array, the same one passed to setHosts.
     */
    public  static  String[] getHosts()
    {
        return  hosts;
    }
}
