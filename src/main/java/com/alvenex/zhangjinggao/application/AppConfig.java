/*
 * Stores the login token, session and server address in the private "app_config" preferences,
 * reached through the single INSTANCE. Each getter returns "" when its key was never saved, and
 * each setter writes asynchronously with apply.
 */
package com.alvenex.zhangjinggao.application;

import android.content.Context;
import android.content.SharedPreferences;

/** Token, session and server address of the app, kept in preferences across starts. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up on every call through App.getInstance(), so this works only
     * after App.onCreate has run.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString("token", "");
    }

    public void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public String getSession() {
        return prefs().getString("session", "");
    }

    public void setSession(String session) {
        prefs().edit().putString("session", session).apply();
    }

    public String getHostUrl() {
        return prefs().getString("hostUrl", "");
    }

    public void setHostUrl(String hostUrl) {
        prefs().edit().putString("hostUrl", hostUrl).apply();
    }
}
