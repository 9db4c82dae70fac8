/*
 * Sends a logout GET request that carries the stored form hash and cookie, and counts a reply
 * containing "succeed" as a successful logout. onPostExecute turns the Boolean into a call to one
 * of two empty hooks, onSuccess or onError, which callers override to react.
 */
package com.calbedor.userinfo.tasks;

import android.util.Log;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;

import java.io.IOException;

import net.endlessstudio.util.Util;

public class LogOutTask extends AsyncTask<Object, Object, Boolean> {


    @Override
    protected Boolean doInBackground(Object... voids) {
        boolean isLogout = false;
        String url = "http://bbs.news.example/api/mobile/index.php?module=login&action=logout&&formhash=" + UserInfo.getFormHash();
        try {
            Util.HttpResult result = Util.doGet(url,UserInfo.getCookie());
            String strResult = result.getResponseString("utf-8");
            Log.e("UserInfoViewController","Logout result:" + strResult);
            // This is a plain substring test, so "succeed" anywhere in the reply counts. An
            // IOException leaves the result false.
            if (strResult.contains("succeed")) {
                isLogout = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLogout;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The null check runs before unboxing, so a null result goes to onError instead of
        // throwing.
        if (aBoolean != null && aBoolean) {
            onSuccess();
        } else {
            onError();
        }
    }

    public void onSuccess() {

    }

    public void onError() {

    }
}
