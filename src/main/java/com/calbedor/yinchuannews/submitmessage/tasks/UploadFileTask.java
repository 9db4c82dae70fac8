/*
 * Uploads one image file as a multipart form and yields the attachment id parsed from the
 * plain-text reply. The file path comes from the first execute argument, while the form hash,
 * hash, uid and cookies are read from UserInfo when the background work runs. onPostExecute calls
 * onSuccess with the id when parsing succeeded, and otherwise calls onError with the stored
 * IOException.
 */
package com.calbedor.yinchuannews.submitmessage.tasks;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.endlessstudio.util.Util;

public class UploadFileTask extends AsyncTask<String, Object, String> {

    private Throwable t;

    public UploadFileTask() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is used, so at least one path must be passed to execute.
        String filePath = params[0];
        String url = String.format("http://bbs.newsportal.example/api/mobile/?module=forumupload&type=image&simple=1&formhash=%s",
                UserInfo.getFormHash());

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("hash", UserInfo.getHash());
        fields.put("uid", UserInfo.getUid());
        fields.put("submit", "Submit");

        HashMap<String, File> files = new HashMap<String, File>();
        // The file sits under the "Filedata" part name, next to the plain fields above.
        files.put("Filedata", new File(filePath));

        try {
            Util.HttpResult result = Util.doMultiPartDataPost(url, fields, files, UserInfo.getCookie());

            String resultString = result.getResponseString("utf-8");
            if (resultString.startsWith("DISCUZUPLOAD")) {
                // The backslashes escape "|" because it is a regex operator. String.split drops
                // trailing empty fields, so a reply whose last field is empty gives fewer than
                // five parts and is rejected.
                String[] splitResult = resultString.split("\\|");
                // For a five-part reply such as "<prefix>|0|123|1|0", the fourth part is
                // non-empty, so "123" is returned.
                if (splitResult.length == 5 && splitResult[3].length() > 0) {
                    // success
                    return splitResult[2];
                }
            }
            throw new IOException("Can not parse result: " + result);
        } catch (IOException e) {
            t = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null result means failure, because doInBackground returns null on every failure path.
        if (s != null) {
            onSuccess(s);
        } else {
            onError(t);
        }
    }

    public void onSuccess(String s) {
    }

    public void onError(Throwable t) {
    }
}
