/*
 * List entry for a submitted message. It adds a nickname, an avatar and a picture list to ListItem
 * and keeps the message body in ListItem's summary field. The static create factory reads the
 * fulltitle, author, avatar_big and lastpost fields from a JSON object, builds a random list drawn
 * from DebugData.ICONS, and returns a new item.
 */
package com.calbedor.yinchuannews.submitmessage.types;

import com.calbedor.app.DebugData;
import com.calbedor.types.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONObject;

public class SubmitMessageItem extends ListItem {
    /**
     * Shared by all create calls and seeded with the current time, so the choices differ between
     * runs.
     */
    private static Random rand = new Random(System.currentTimeMillis());
    private
    String nick;
    private
    String avatar;
    // picture url
    private ArrayList<PictureInfo> pictureList = new ArrayList<PictureInfo>();

    /**
     * The body shares storage with the summary, so setSummary and setContent overwrite each other.
     */
    public String getContent() {
        return getSummary();
    }

    public void setContent(String content) {
        setSummary(content);
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<PictureInfo> getPictureList() {
        return pictureList;
    }

    public void setPictureList(ArrayList<PictureInfo> pictures) {
        // Copies into the existing list, so references from getPictureList stay valid. If the same
        // list is passed in, clear empties it first and the result is empty.
        pictureList.clear();
        pictureList.addAll(pictures);
    }

    public static SubmitMessageItem create(JSONObject obj) {
        JSONObjectHelper helper = new JSONObjectHelper(obj);
        String content = helper.getString("fulltitle", null);
        String nick = helper.getString("author", null);
        String avatar = helper.getString("avatar_big", null);
        String dateTime = helper.getString("lastpost", null);
        ArrayList<String> pictureList = new ArrayList<String>();

        // The count runs from 0 to ICONS.length - 1, and each pick may repeat an earlier icon.
        int picCount = rand.nextInt(DebugData.ICONS.length);
        for (int i = 0; i < picCount; i++) {
            String pic = DebugData.ICONS[rand.nextInt(DebugData.ICONS.length)];
            pictureList.add(pic);
        }

        if (rand.nextBoolean()) {
        }

        SubmitMessageItem item = new SubmitMessageItem();

        return item;
    }

    /**
     * Serializable so the picture entries can be serialized together with the item that holds
     * them.
     */
    public static class PictureInfo implements Serializable {
        public String url;
        public int width;
        public int height;
    }
}
