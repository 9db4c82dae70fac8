/*
 * Registers a forum account in one background run. The task asks the server whether the user name
 * is free, then whether the email is free, then posts the registration form and reads the returned
 * user name and uid. PreRegisterInfo supplies the form hash, cookie, server-side field names and
 * check URLs, so it must be filled in before the task runs. Any failure is caught, kept in t and
 * passed to onError, while success hands the user name and password to onSuccess. The nested
 * exception classes record which step failed.
 */
package com.calbedor.userinfo.tasks;

import android.content.Context;
import android.util.Log;

import com.calbedor.userinfo.types.PreRegisterInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<Object, Object, Boolean> {
    PreRegisterInfo preRegisterInfo;

    private String userName;
    private String email;
    private String password;

    /**
     * Holds the exception caught in doInBackground. It stays null on success and is what onError
     * receives.
     */
    private Throwable t;
    /**
     * Sent under the field name preRegisterInfo.seccode.name, together with seccodehash.
     */
    private String secCode;

    private Context context;

    public RegisterTask(Context context, PreRegisterInfo preRegisterInfo, String userName, String email, String password, String secCode) {
        this.context = context;
        this.preRegisterInfo = preRegisterInfo;
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.secCode = secCode;
    }

    @Override
    protected Boolean doInBackground(Object... voids) {
        try {
            // Each check throws on rejection, so the form post below happens only after both the
            // name and the email pass. Whatever a check throws ends up in t.
            checkUserName();
            checkEmail();
            // Keys other than regsubmit, formhash and seccodehash come from preRegisterInfo,
            // because the server chooses its form field names. The password is sent twice, under
            // both name and name1.
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("regsubmit", "yes");
            reqParams.put("formhash", preRegisterInfo.formhash);
            reqParams.put(preRegisterInfo.username.name, userName);
            reqParams.put(preRegisterInfo.password.name, password);
            reqParams.put(preRegisterInfo.password.name1, password);
            reqParams.put(preRegisterInfo.email.name, email);
            reqParams.put("seccodehash", preRegisterInfo.seccode.seccodehash);
            reqParams.put(preRegisterInfo.seccode.name, secCode);
            String url = "http://bbs.news.example/member.php?mod=register&inajax=yes&ajaxdata=json&apptrs=yes";
            Util.HttpResult result = Util.doUrlEncodedFormPost(url, reqParams, preRegisterInfo.cookie);
            String strResult = result.getResponseString("utf-8");
            // getJSONObject and getString throw JSONException when data, username or uid is
            // absent, and the catch treats that like an empty value.
            JSONObject obj = new JSONObject(strResult);
            JSONObject data = obj.getJSONObject("data");
            String registeredName = data.getString("username");
            String uid = data.getString("uid");
            // isEmpty also rejects whitespace, so a uid of " " fails here.
            if (StringUtil.isEmpty(registeredName) || StringUtil.isEmpty(uid)) {
                throw new RegisterFailedException();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            t = e;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean != null && aBoolean) {
            onSuccess(userName, password);
        } else {
            onError(t);
        }
    }


    /**
     * 检查用户名是否可用
     *
     * @throws InvalidUserNameException
     */
    private void checkUserName() throws InvalidUserNameException, IOException {
        // The encoded name is appended directly to checkAbsUrl, and URLEncoder uses UTF-8, so "a
        // b" becomes "a+b".
        String url = preRegisterInfo.username.checkAbsUrl + URLEncoder.encode(userName, "UTF-8") + "&ajaxdata=json";
        Util.HttpResult result = Util.doGet(url, preRegisterInfo.cookie);
        try {

            JSONObject obj = new JSONObject(result.getResponseString("utf-8"));
            String message = obj.getString("message");
            // Only the exact message "succeed" passes. Any other message becomes the exception
            // text, and a reply that isn't JSON gives an exception with no message.
            if (!"succeed".equals(message)) {
                throw new InvalidUserNameException(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InvalidUserNameException();
        }
    }

    /**
     * 检查邮箱是否可用
     *
     * @throws InvalidEmailException
     */
    private void checkEmail() throws InvalidEmailException, IOException {
        // Uses the same request and reply handling as checkUserName, applied to the email.
        String url = preRegisterInfo.email.checkAbsUrl + URLEncoder.encode(email, "UTF-8") + "&ajaxdata=json";
        Util.HttpResult result = Util.doGet(url, preRegisterInfo.cookie);
        try {
            JSONObject obj = new JSONObject(result.getResponseString("utf-8"));
            String message = obj.getString("message");
            if (!"succeed".equals(message)) {
                throw new InvalidEmailException(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InvalidEmailException();
        }
    }

    /**
     * 检查验证码
     *
     * @throws InvalidSecCodeException
     */
    private void checkSecCode() throws InvalidSecCodeException, IOException {
        // Unlike the other checks, secCode is appended without URL encoding. Success is judged by
        // the substring "[valid]" in the raw text, not by JSON.
        String url = preRegisterInfo.seccode.checkAbsUrl + secCode;
        Util.HttpResult result = Util.doGet(url, preRegisterInfo.cookie);
        System.out.println(result);
        String strResult = result.getResponseString("utf-8");
        Log.e("RegisterTask", "checkSecCode result:" + strResult);
        if (!strResult.contains("[valid]")) {
            throw new InvalidSecCodeException();
        }
    }

    /**
     * Empty hooks for callers to override; onPostExecute calls exactly one of them.
     */
    public void onSuccess(String userName, String password) {

    }

    public void onError(Throwable t) {

    }


    /**
     * Thrown by checkUserName with the server's message, or with no message when the reply cannot
     * be parsed.
     */
    public static class InvalidUserNameException extends Exception {
        public InvalidUserNameException() {
        }

        public InvalidUserNameException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidUserNameException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidUserNameException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Thrown by checkEmail with the server's message, or with no message when the reply cannot be
     * parsed.
     */
    public static class InvalidEmailException extends Exception {
        public InvalidEmailException() {
        }

        public InvalidEmailException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidEmailException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidEmailException(Throwable throwable) {
            super(throwable);
        }
    }


    /**
     * Thrown by checkSecCode when the reply lacks "[valid]".
     */
    public static class InvalidSecCodeException extends Exception {
        public InvalidSecCodeException() {
        }

        public InvalidSecCodeException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidSecCodeException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidSecCodeException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Thrown when the registration reply has an empty user name or uid.
     */
    public static class RegisterFailedException extends Exception {
        public RegisterFailedException() {
        }

        public RegisterFailedException(String detailMessage) {
            super(detailMessage);
        }

        public RegisterFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public RegisterFailedException(Throwable throwable) {
            super(throwable);
        }
    }
}
