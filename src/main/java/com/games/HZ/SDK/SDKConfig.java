package com.games.HZ.SDK;

/**
 * @category: 关于SDK配置的描述
 */
public class SDKConfig {
	
	
	//----------------内部SDK配置----------------
	//SDK核心频道码
	public static final String BDC_SDK_PROJECT_ID = "";
    //SDK内部渠道码
    public static final String BDC_SDK_APPID = "898";
    //SDK内部渠道名
    public static final String BDC_SDK_APPNAME = "Google港澳台";
	
	//----------------端游SDK配置----------------	
    //SDK服务器地址
	public static final String APP_SERVER_ID = "https://sdk-server.example/srv/";
	//GameID
	public static final String APP_GAME_ID = "15";
	//ProductCode
	public static final String APP_PRODUCT_CODE = "34";
	//ProductKey
	public static final String APP_KEY = "YOUR_PRODUCT_KEY";
	//ProjectID
	public static final String APP_PROJECT_ID = "10034";
	
	//facebook应用id
	public final static String FACEBOOK_APPID  = "YOUR_FACEBOOK_APP_ID";
	
	//twitter key
	public final static String TWITTER_KEY  = "";
	
	//twitter secret
	public final static String TWITTER_SECRET  = "";
	
}
