package com.ralsatec.global.oversea;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the account name and password records kept by earlier SDK versions: a JSON array of
 * {accountName, password}, most recent first, stored DesMd5Codec-encrypted under "records" in the
 * preferences file "hgsdk_account_records". Nothing in this version writes it.
 */
public class AccountRecordStore {

    private static final String PREFS_NAME = "hgsdk_account_records";
    /**
     * Also passed as the second argument to DesMd5Codec.decrypt, so changing it changes the
     * decrypt call as well as the lookup.
     */
    private static final String KEY_RECORDS = "records";

    /**
     * Returns an empty list when there are no records or they cannot be read.
     */
    public static List<AccountRecord> getAccountRecords(Context context) {
        List<AccountRecord> records = new ArrayList<>();
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String stored = sp.getString(KEY_RECORDS, null);
            if (stored == null) {
                return records;
            }
            String json = DesMd5Codec.decrypt(stored, KEY_RECORDS);
            if (json == null) {
                return records;
            }
            // Non-array JSON or a non-object item throws. The catch then returns the records read
            // up to that point.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountRecord record = new AccountRecord();
                record.accountName = item.optString("accountName");
                record.password = item.optString("password");
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }
}
