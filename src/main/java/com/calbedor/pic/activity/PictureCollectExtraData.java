/*
 * Carries the extra data of a collected picture, the selected position and the picture list,
 * converted to and from JSON with Gson through its two public fields.
 */
package com.calbedor.pic.activity;

import com.google.gson.Gson;
import com.calbedor.types.ListItem;

import java.util.List;

/**
 * 精彩美图 收藏信息的Extra类
 *
 */
public class PictureCollectExtraData {


    public int index;
    public List<ListItem> itemList;
    public int getIndex() {
        return index;
    }

    public List<ListItem> getItemList() {
        return itemList;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static PictureCollectExtraData loadFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,PictureCollectExtraData.class);
    }
}
