/*
 * Chooses a language key for the device's country from a JSON config in the raw resource
 * langconfig, falling back to "EN". getLang reads the whole resource through getConfigTxt, then
 * scans an array of objects. It returns the langkey of the first object whose includes string
 * contains the country code.
 */
package com.lannetra.chess.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lannetra.chess.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LangUtil {
    public static String TAG="LangUtil";
    /**
     * The volatile field and the second null check inside the lock make this double-checked
     * singleton hand a fully built instance to other threads.
     */
    private static volatile LangUtil instance=null;
    private LangUtil (){}
    public static LangUtil getInstance() {
        if (instance == null){
            synchronized(LangUtil .class ){
                if (instance == null){
                    instance = new LangUtil() ;
                }
            }
        }
        return instance;
    }

    public String getLang(Context context){
        String lang="EN";
        String country=context.getResources().getConfiguration().locale.getCountry();
        try {
            String configText=getConfigTxt(context);
            if(TextUtils.isEmpty(configText)){
                return lang;
            }
            JSONArray arr = new JSONArray(configText);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                String includes=json.getString("includes");
                // A plain substring test decides the match, so array order matters: the first
                // entry whose includes text contains, for example, "TW" wins.
                if(includes.indexOf(country) >-1){
                    return json.getString("langkey");
                }
            }
        }catch (Exception e){
            // A malformed entry or a missing field ends the scan, and the method falls back to
            // "EN".
            e.printStackTrace();
        }
        return lang;
    }

    public String getConfigTxt(Context context){
        String result = "";
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            in = context.getResources().openRawResource(R.raw.langconfig);
            isr = new InputStreamReader(in);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                result += line+"\n";
            }
            br.close();
            isr.close();
            in.close();
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
