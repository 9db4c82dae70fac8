/*
 * Tab host for the picture channels. It loads the channel list from the base URL with index.json
 * appended, sets type 20021 on every parsed channel, shows three tabs at a time and sets a fixed
 * top bar title.
 */
package com.calbedor.pic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.fragment.TabFragment;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;

import java.util.List;

import org.json.JSONException;

public class PicTabsFragment extends TabFragment {
    @Override
    public String getUrl() {
        return super.getUrl() + "index.json";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getTab().setTabCountOnDisplay(3);
        // Posted so it runs after layout, when getWidth returns the measured tab width; the offset
        // is one third of it, matching the three tabs on display.
        getTab().post(new Runnable() {
            @Override
            public void run() {
                getTab().setScrollOffset(getTab().getWidth() / 3);
            }
        });
        return view;
    }

    @Override
    protected List<Channel> createChannelList(String json) throws JSONException {
        List<Channel> channelList = super.createChannelList(json);
        for (Channel channel : channelList) {
            channel.setType("20021");// 精彩美图类型
        }
        return channelList;
    }

    @Override
    public String getTitle() {
        return "精彩美图";
    }

    @Override
    protected void updateTopBar(TopBar topbar) {
        super.updateTopBar(topbar);
        topbar.setTitleText("精彩美图");
    }

}
