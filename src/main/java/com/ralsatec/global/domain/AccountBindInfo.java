/*
 * Reads an account-binding response into one bind flag and one nickname per login platform, on top
 * of the code and message that ApiResult reads. Callers run parseJson on the response object and
 * then use the getters, and getRawJson hands back the whole response text as it was received.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class AccountBindInfo extends ApiResult {

    private int fbBind;
    private String fbNickName;
    private int googleBind;
    private String googleNickName;
    private int twitterBind;
    private String twitterNickName;
    private int lineBind;
    private String lineNickName;
    private int huaweiBind;
    private String huaweiNickName;
    private int oppoBind;
    private String oppoNickName;
    /**
     * Full text of the response object, taken before any field is read, so it also holds keys this
     * class does not parse.
     */
    private String rawJson;

    public int getFbBind() {
        return fbBind;
    }

    public String getFbNickName() {
        return fbNickName;
    }

    public int getGoogleBind() {
        return googleBind;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public int getHuaweiBind() {
        return huaweiBind;
    }

    public String getHuaweiNickName() {
        return huaweiNickName;
    }

    public String getRawJson() {
        return rawJson;
    }

    public int getLineBind() {
        return lineBind;
    }

    public String getLineNickName() {
        return lineNickName;
    }

    public int getOppoBind() {
        return oppoBind;
    }

    public String getOppoNickName() {
        return oppoNickName;
    }

    public int getTwitterBind() {
        return twitterBind;
    }

    public String getTwitterNickName() {
        return twitterNickName;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        rawJson = jsonObject.toString();
        super.parseJson(jsonObject);

        jsonObject.optString("uid", "");
        // Each bind flag falls back to 0 and each nickname to an empty string when its key is
        // absent, so a missing platform reads as unbound with no name rather than as null.
        fbBind = jsonObject.optInt("fbBind", 0);
        fbNickName = jsonObject.optString("fbNickName", "");
        googleBind = jsonObject.optInt("googleBind", 0);
        googleNickName = jsonObject.optString("googleNickName", "");
        twitterBind = jsonObject.optInt("twitterBind", 0);
        twitterNickName = jsonObject.optString("twitterNickName", "");
        lineBind = jsonObject.optInt("lineBind", 0);
        lineNickName = jsonObject.optString("lineNickName", "");
        huaweiBind = jsonObject.optInt("huaweiBind", 0);
        huaweiNickName = jsonObject.optString("huaweiNickName", "");
        oppoBind = jsonObject.optInt("oppoBind", 0);
        oppoNickName = jsonObject.optString("oppoNickName", "");
    }
}
