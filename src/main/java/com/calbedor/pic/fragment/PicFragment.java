/*
 * Loads paged picture-set listings as JSON and shows them as a list of cover images with titles
 * and relative times, plus a topic section. createPage turns each topic and list entry into an
 * object whose url field holds that entry's images array as a JSON string. Before storing, it
 * merges per-image titles and descriptions from the imagesatrributes text. Clicking an entry or
 * topic passes that string to PicDetailActivity as EXTRA_IMAGES, where it is parsed back into
 * pages.
 */
package com.calbedor.pic.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.types.Topic;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.log.Log;
import com.calbedor.yinchuannews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicFragment extends TRSDocumentFragment {
    @Override
    protected String getRequestUrl(int index) {
        // Strips a trailing index.json so both forms of the base URL give the same result: base
        // pic/index.json with index 0 gives pic/index.json, and with index 2 gives
        // pic/index_2.json.
        String url = getUrl().endsWith("index.json") ? getUrl().substring(0, getUrl()
                .length() - "index.json".length()) : getUrl();
        url += index == 0 ? "index.json" : String.format("index_%s.json", index);
        Log.e("url", url);
        return url;
    }

    @Override
    protected Page createPage(String value) {
        Page page = new Page();

        List<Topic> topicList = new ArrayList<Topic>();
        try {
            JSONObject obj = new JSONObject(value);
            // topic_datas is read before page_info, so a response without topic_datas also leaves
            // the page count and index unset.
            JSONArray arr = obj.getJSONArray("topic_datas");
            // page_count and page_index arrive as strings; a missing field throws JSONException,
            // caught below, while a non-numeric one throws NumberFormatException, which is not
            // caught here.
            page.setCount(Integer.parseInt(obj.getJSONObject("page_info").getString("page_count")));
            page.setIndex(Integer.parseInt(obj.getJSONObject("page_info").getString("page_index")));
            for (int i = 0; i < arr.length(); i++) {
                Topic topic = new Topic();
                topic.setTitle(arr.getJSONObject(i).getString("title"));
                // The cover is the first image's imageurl; an empty images array throws and ends
                // the topic loop, keeping the topics added so far.
                topic.setImgUrl(arr.getJSONObject(i).getJSONArray("images").getJSONObject(0)
                        .getString("imageurl"));

                JSONArray imgArrays = arr.getJSONObject(i).getJSONArray("images");
                // 解析imagesatrributes字段
                if (arr.getJSONObject(i).has("imagesatrributes")) {
                    String picDesc = arr.getJSONObject(i).getString("imagesatrributes");
                    // Passing the image count gives picInfo exactly one row per image, so
                    // updateImageInfo can index it by image position.
                    String[][] picInfo = parseImageInfo(picDesc, imgArrays.length());
                    // 将解析到的imagesatrributes数据写入imagename,imagedesc属性
                    updateImageInfo(imgArrays, picInfo);
                }
                // The array, now carrying any merged imagename and imagedesc, is stored as text in
                // the url field for PicDetailActivity to parse.
                topic.setUrl(imgArrays.toString());// 注，url为图片集，不是正常的URL地址
                topicList.add(topic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        page.setTopicList(topicList);

        // Parsed in a separate try, so a failure in the topic section does not stop the list
        // entries from being read.
        List<ListItem> datalist = new ArrayList<ListItem>();
        try {
            JSONArray arrlist = new JSONObject(value).getJSONArray("datas");
            for (int i = 0; i < arrlist.length(); i++) {
                ListItem listItem = new ListItem();
                listItem.setTitle(arrlist.getJSONObject(i).getString("title"));
                listItem.setImgUrl(arrlist.getJSONObject(i).getJSONArray("images")
                        .getJSONObject(0).getString("imageurl"));
                // lastupdatetime must match the yyyy-MM-dd HH:mm:ss pattern that formatTime
                // parses.
                listItem.setDate(arrlist.getJSONObject(i).getString("lastupdatetime"));

                JSONArray imgArrays = arrlist.getJSONObject(i).getJSONArray("images");
                // 解析imagesatrributes字段

                if (arrlist.getJSONObject(i).has("imagesatrributes")) {
                    String picDesc = arrlist.getJSONObject(i).getString("imagesatrributes");
                    String[][] picInfo = parseImageInfo(picDesc, imgArrays.length());
                    // 将解析到的imagesatrributes数据写入imagename,imagedesc属性
                    updateImageInfo(imgArrays, picInfo);
                }
                listItem.setUrl(imgArrays.toString());
                datalist.add(listItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        page.setDataList(datalist);
        return page;
    }

    /**
     * Writes the title (column 0) and the description (column 2) into each image object; the
     * author column is not used. A null cell makes JSONObject.put remove that key, so an image
     * without a title field loses any imagename it had.
     */
    private void updateImageInfo(JSONArray imgArray, String[][] imgInfo) throws JSONException {
        for (int i = 0; i < imgArray.length(); i++) {
            JSONObject imgObj = imgArray.getJSONObject(i);
            String[] info = imgInfo[i];
            imgObj.put("imagename", info[0]);
            imgObj.put("imagedesc", info[2]);
        }
    }

    /**
     * 针对单个图集接口中的imagesatrributes字段，将其由字符串形式的描述信息
     * 格式化为二维字符串数组,第一维对应每张图片，第二维固定为3个单位
     *
     * @param desc  原始字符串数据
     * @param count 图片总数
     * @return 二维字符串数组, [0]--Title, [1]--Author, [2]--Desc
     */
    private String[][] parseImageInfo(String desc, int count) {
        String INFOTITLE = "INFOTITLE::";
        String INFOAUTHOR = "INFOAUTHOR::";
        String INFODESC = "INFODESC::";
        // Each row starts with three null cells, so an image without a matching segment keeps an
        // all-null row.
        String[][] arrs = new String[count][];
        for (int i = 0; i < arrs.length; i++) {
            arrs[i] = new String[3];
        }

        if (desc != null && (desc = desc.trim()).length() > 0) {
            // 请注意|符号在正则表达式中的特殊意义
            String[] infoList = desc.split("\\|\\|");
            for (int i = 0; i < infoList.length && i < arrs.length; i++) {
                // Fields within a segment are split on ,, and a field with any other prefix is
                // skipped.
                String[] infoDetail = infoList[i].split(",,");
                for (String str : infoDetail) {
                    // Trimmed before the prefix checks, so spaces around the separators are
                    // allowed.
                    str = str.trim();
                    if (str.startsWith(INFOTITLE)) {
                        arrs[i][0] = str.substring(INFOTITLE.length());
                    } else if (str.startsWith(INFOAUTHOR)) {
                        arrs[i][1] = str.substring(INFOAUTHOR.length());
                    } else if (str.startsWith(INFODESC)) {
                        arrs[i][2] = str.substring(INFODESC.length());
                    }
                }
            }
        }
        return arrs;
    }

    @Override
    protected AbsListAdapter createAdapter() {
        return new adapter(getActivity());
    }

    /**
     * Returns how long ago time was, in days, else hours, else minutes, measured against the
     * device clock.
     */
    private String formatTime(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date imgDate = sdf.parse(time);// 接口返回的时间字符串转为日期
        // 当前时间
        Date currDate = new Date();
        long gap = currDate.getTime() - imgDate.getTime();
        // Hours and minutes are remainders after whole days and hours. Example: a gap of 26 hours
        // gives day 1 and the days form, 90 minutes gives day 0 and hour 1 and the hours form, and
        // 5 minutes gives the minutes form.
        long day = gap / (24 * 60 * 60 * 1000);// 相差天
        long hour = (gap / (60 * 60 * 1000) - day * 24);// 相差小时
        long min = ((gap / (60 * 1000)) - day * 24 * 60 - hour * 60);// 相差分钟
        // Any negative gap, meaning a time in the future, makes day, hour or minute negative and
        // falls through to the final within-an-hour text; a zero gap gives 0 minutes.
        return day > 0 ? day + "天前" : day == 0 && hour > 0 ? hour + "小时前" : day == 0 && hour == 0
                && min >= 0 ? min + "分钟前" : "一小时之内";
    }

    // 内部类adapter
    class adapter extends AbsListAdapter {
        public adapter(Context context) {
            super(context);
        }

        @Override
        public int getViewID() {
            return R.layout.splendid_pic_item;
        }

        @Override
        public void updateView(View view, int position, View convertView, ViewGroup parent) {
            super.updateView(view, position, convertView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.imgid);
            TextView text = (TextView) view.findViewById(R.id.textid);
            TextView textTime = (TextView) view.findViewById(R.id.texttime);
            ListItem listItem = getItem(position);
            String imgUrl = listItem.getImgUrl();

            ImageDownloader.Builder builder = new ImageDownloader.Builder();
            builder.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(imgUrl, img).start();

            DisplayMetrics dm = new DisplayMetrics();// 获取屏幕尺寸
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Width follows the screen; the height is a fixed 150 density-independent pixels
            // scaled by the display density, for example 450 px at density 3.
            img.getLayoutParams().width = dm.widthPixels;// 设置imageview的宽

            img.getLayoutParams().height = (int) (dm.density * 150);// 设置高度

            // Titles longer than 15 characters are cut to their first 15 plus "...", so a
            // 20-character title shows 15 characters and the dots.
            text.setText(listItem.getTitle().length() > 15 ? listItem.getTitle().substring(0, 15)
                    + "..." : listItem.getTitle());

            // An unparsable date is printed and leaves textTime with whatever text it already had.
            try {
                textTime.setText(formatTime(listItem.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onItemClick(ListItem item) {
        super.onItemClick(item);
        // url holds the images array text built in createPage, not a web address; no EXTRA_INDEX
        // is sent, so the detail view opens on the first image.
        String images = item.getUrl();
        if (images == null || images.length() == 0) {
            Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
            return;
        }
        Intent mIntent = new Intent(getActivity(), PicDetailActivity.class);
        mIntent.putExtra(PicDetailActivity.EXTRA_IMAGES, images);
        startActivity(mIntent);

    }

    @Override
    protected void onTopicClick(Topic topic) {
        // Same check and launch as onItemClick, but without calling the superclass handler.
        String images = topic.getUrl();
        if (images == null || images.length() == 0) {
            Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
            return;
        }
        Intent mIntent = new Intent(getActivity(), PicDetailActivity.class);
        mIntent.putExtra(PicDetailActivity.EXTRA_IMAGES, images);
        startActivity(mIntent);
    }

    @Override
    public String getTitle() {
        return "精彩美图";
    }

}
