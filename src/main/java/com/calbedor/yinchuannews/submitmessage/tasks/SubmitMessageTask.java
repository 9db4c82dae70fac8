/*
 * Posts a new thread to the forum's mobile API in the background and reports the outcome through
 * overridable callbacks. The caller first calls setContent or setMessageContent, which store the
 * title, body and attachment ids and capture the current hash, form hash and cookies from
 * UserInfo; then it runs the task. doInBackground builds a URL-encoded form, picks the endpoint by
 * whether attachments exist, and passes the response text to checkResult, which throws on any
 * reply other than the success value. onPostExecute sends a true result to onSuccess and anything
 * else to onError. A login rejection also logs the user out and opens the login screen first.
 */
package com.calbedor.yinchuannews.submitmessage.tasks;

import android.content.Context;

import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The execute parameters are not read; all input comes from the fields set by setContent.
 */
public class SubmitMessageTask extends AsyncTask<List<String>, Object, Boolean> {
    private
    Context mContext;
    private
    String content;
    private
    String title;
    private List<String> pictures; // 当前编辑的图片附件fid列表
    /**
     * These three values are copied from UserInfo when setContent runs, so a later login change is
     * not seen unless setContent is called again.
     */
    private String hash;
    private String formHash;
    private List<org.apache.http.cookie.Cookie> cookie;
    /**
     * Holds the failure for onError. Only the generic catch in doInBackground sets it, so on the
     * login-rejection path it keeps whatever value it had before.
     */
    private Throwable t;

    public SubmitMessageTask(Context context) {
        mContext = context;
    }

    public void setMessageContent(String title, String content) {
        this.setContent(title, content, null);
    }

    public void setContent(String title, String content, List<String> pictureFids) {
        // A null title becomes an empty subject, while a null content is stored as is.
        this.title = title == null ? "" : title;
        this.content = content;
        this.pictures = pictureFids;
        this.setHash(UserInfo.getHash());
        this.setFormHash(UserInfo.getFormHash());
        this.setCookie(UserInfo.getCookie());
    }

    @Override
    protected Boolean doInBackground(List<String>... params) {
        // The HashMap is built fresh on each run, so the same task object can build the form again
        // with the same values.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("subject", this.getTitle());
        postParams.put("message", this.getContent());
        postParams.put("formhash", this.getFormHash());
        postParams.put("hash", this.getHash());
        if (this.pictures != null) {
            for (String fid : this.pictures) {
                // Each attachment id adds a key such as "attachnew[42][description]" with an empty
                // value. A repeated id collapses into one key, though getContent still appends it
                // twice.
                postParams.put(String.format("attachnew[%s][description]", fid), "");
            }
        }

        // This is chosen by hasPicture, so an empty picture list uses the same endpoint as a null
        // one.
        String url = getRequestUrl();
        try {
            String resultString = Util.doUrlEncodedFormPost(url,
                    postParams, this.getCookie()).getResponseString("utf-8");
            // checkResult returns normally only on the success value; every other outcome leaves
            // through one of the catches below.
            checkResult(resultString);
            return true;
        } catch (InvalidLoginException e) {
            // InvalidLoginException extends IOException, so it must be caught before the generic
            // Exception handler or that handler would take it.
            UserInfo.logout(mContext);
            LoginActivity.show(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            t = e;
        }
        // Null rather than false marks failure; onPostExecute treats both the same way.
        return null;
    }

    private void checkResult(String result) throws JSONException, SubmitMessageFailedException, InvalidLoginException {
        // A reply without a "Message" object, or without "messageval" inside it, throws
        // JSONException, which doInBackground records as the failure.
        JSONObject msgObj = new JSONObject(result).getJSONObject("Message");
        String messageval = msgObj.getString("messageval");
        // Three outcomes: the exact success value returns; any value containing
        // "ogin_nopermission" counts as a login rejection, whether the first letter is upper or
        // lower case; anything else is a posting failure.
        if ("post_newthread_succeed".equals(messageval)) {
            // success
        } else if (messageval.contains("ogin_nopermission")) {
            throw new InvalidLoginException();
        } else {
            // Uses the server's messagestr when present, otherwise a fixed message meaning the
            // article could not be posted.
            throw new SubmitMessageFailedException(msgObj.has("messagestr") ? msgObj.getString("messagestr") : "发表文章失败");
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Checks for null before unboxing, since a failed run returns null.
        if (aBoolean != null && aBoolean) {
            onSuccess();
        } else {
            onError(t);
        }
    }

    /**
     * Empty hooks that subclasses override; onPostExecute calls exactly one of them per run.
     */
    public void onSuccess() {
    }

    public void onError(Throwable t) {
    }

    private boolean hasPicture() {
        return this.pictures != null && this.pictures.size() > 0;
    }


    /**
     * Appends one tag per attachment id. For example, content "hi" with ids ["7","9"] becomes
     * "hi\n[attachimg]7[/attachimg]\n[attachimg]9[/attachimg]".
     */
    private String getContent() {
        String content = this.content;
        if (hasPicture()) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.content);
            for (String pid : pictures) {
                sb.append(String.format("\n[attachimg]%s[/attachimg]", pid));
            }
            content = sb.toString();
        }
        return content;
    }

    public String getTitle() {
        return title;
    }


    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    public void setT(Throwable t) {
        this.t = t;
    }

    /**
     * Extends IOException so the same checked-exception path carries both server-side outcomes.
     */
    public static class InvalidLoginException extends IOException {
        public InvalidLoginException() {
        }

        public InvalidLoginException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidLoginException(String message, Throwable cause) {
            super(message, cause);
        }

        public InvalidLoginException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Its message is the server's messagestr or the default text, and it reaches onError through
     * the stored Throwable.
     */
    public static class SubmitMessageFailedException extends IOException {
        public SubmitMessageFailedException() {
        }

        public SubmitMessageFailedException(String detailMessage) {
            super(detailMessage);
        }

        public SubmitMessageFailedException(String message, Throwable cause) {
            super(message, cause);
        }

        public SubmitMessageFailedException(Throwable cause) {
            super(cause);
        }
    }

    public List<org.apache.http.cookie.Cookie> getCookie() {
        return cookie;
    }

    public void setCookie(List<org.apache.http.cookie.Cookie> cookie) {
        this.cookie = cookie;
    }


    public String getRequestUrl() {
        // The two endpoints differ only in their fid query value.
        if (hasPicture()) {
            // 带图片文章
            return "http://bbs.newsportal.example/api/mobile/index.php?module=newthread&fid=111&topicsubmit=yes";
        } else {
            // 无图片文章
            return "http://bbs.newsportal.example/api/mobile/index.php?module=newthread&fid=110&topicsubmit=yes";
        }
    }

}
