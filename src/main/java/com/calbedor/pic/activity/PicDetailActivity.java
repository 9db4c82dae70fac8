/*
 * Displays a set of images passed in as a JSON array string, one per ViewPager page, with a
 * caption, a page counter, and collect and share buttons for the current image. onCreate runs init
 * to read the intent extras and find the views. obtainRemoteData then parses the JSON into
 * mDataList and builds the pager. The page-change listener refreshes the captions and rebinds both
 * buttons for each selected page. mDataList and mViewMap are handed to PicGalleryAdapter, which
 * reads the same list and toggles the bars registered in the map.
 */
package com.calbedor.pic.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.collect.CollectItem;
import com.calbedor.pic.adapter.PicGalleryAdapter;
import com.calbedor.share.GoShare;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one image set in a ViewPager. EXTRA_IMAGES carries the set as a JSON array string.
 * EXTRA_INDEX optionally carries the start page as a decimal string.
 */
public class PicDetailActivity extends TRSFragmentActivity {
    private ViewPager mGallery;
    private RelativeLayout picTopTitleLayout, picDetaillayout, picFunctionLayout;
    private TextView picDetail_name, picDetail_picnum, picDetail_desc;
    private RelativeLayout picShareLayout;
    private Context mContext = this;
    private ImageView mImgShare;
    private ImageView mImgCollection;
    private String mArrImgs;         //请求返回的图片url集字符串
    public static final String EXTRA_IMAGES = "ArrImgs";
    public static final String EXTRA_INDEX = "index";
    /**
     * Start page as a decimal string; init sets it to "" when EXTRA_INDEX is absent, and an empty
     * value leaves the pager on its default first page.
     */
    private String mIndex;    //图片索引
    /**
     * Filled by dataFactory and shared by reference with PicGalleryAdapter and with each collect
     * record's extra data, so clearing or refilling it changes what the adapter shows.
     */
    private List<ListItem> mDataList = new ArrayList<ListItem>();


    /**
     * PicGalleryAdapter looks up "title_layout", "detail_layout" and "function_layout" by these
     * exact keys to hide or show the bars; renaming a key here would make those lookups return
     * null.
     */
    private Map<String, View> mViewMap = new HashMap<String, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before obtainRemoteData, because parsing reads mArrImgs and mIndex and the
        // adapter setup uses the views that init finds.
        setContentView(R.layout.pic_detail);
        init();
        obtainRemoteData();
        setLintener();

    }

    @Override
    public void onBtnBackClick(View v) {
        finish();
    }

    private void setLintener() {

    }

    public void sharelayoutclick(View v) {
    }

    public void shareEmptypositionClick(View v) {
        picShareLayout.setVisibility(View.GONE);
    }

    public void shareBottomLayoutClick(View v) {

    }

    private void init() {

        mArrImgs = getIntent().getStringExtra(EXTRA_IMAGES);
        // A missing extra becomes the empty string, so later length checks need no null test.
        mIndex = getIntent().hasExtra(EXTRA_INDEX) == true ? getIntent().getStringExtra(EXTRA_INDEX) : "";

        mGallery = (ViewPager) findViewById(R.id.pic_viewflow);
        picTopTitleLayout = (RelativeLayout) findViewById(R.id.titielid);
        picDetaillayout = (RelativeLayout) findViewById(R.id.picdetail_bottom_layput);
        picFunctionLayout = (RelativeLayout) findViewById(R.id.function_layout_id);

        picDetail_name = (TextView) findViewById(R.id.authorid);
        picDetail_picnum = (TextView) findViewById(R.id.picnumid);
        picDetail_desc = (TextView) findViewById(R.id.descid);
        mImgShare = (ImageView) findViewById(R.id.shareimgid);
        mImgCollection = (ImageView) findViewById(R.id.colimgid);
        picShareLayout = (RelativeLayout) findViewById(R.id.pic_detail_dialog);

        // Cleared before filling, so a repeat call leaves only the current views in the map.
        mViewMap.clear();
        mViewMap.put("title_layout", picTopTitleLayout);
        mViewMap.put("detail_layout", picDetaillayout);
        mViewMap.put("function_layout", picFunctionLayout);
        mViewMap.put("name_text", picDetail_name);
        mViewMap.put("number_text", picDetail_picnum);
        mViewMap.put("desc_text", picDetail_desc);
    }

    /**
     * 解析传入的图片数据并显示
     */
    private void obtainRemoteData() {

        // A JSONException from malformed input is printed and setGalleryAdapter is skipped, so the
        // pager gets no adapter and no caption is shown.
        try {
            dataFactory(mArrImgs);
            setGalleryAdapter();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析数据
     *
     * @param value
     * @throws JSONException
     */
    private void dataFactory(String value) throws JSONException {
        // The list is cleared only after the string parses as an array; a non-object element makes
        // getJSONObject throw mid-loop, keeping the entries added so far and aborting the whole
        // display.
        JSONArray objArr = new JSONArray(value);
        mDataList.clear();
        for (int i = 0; i < objArr.length(); i++) {
            ListItem entity = new ListItem();
            JSONObjectHelper helper = new JSONObjectHelper(objArr.getJSONObject(i));
            // The key arrays include imageurl, imagename and imagedesc, which PicFragment writes
            // into each image object, with "" passed as the default.
            entity.setImgUrl(helper.getString(new String[]{"imageurl", "imgUrl"}, ""));

            entity.setTitle(helper.getString(new String[]{"imagename", "title"}, ""));

            entity.setSummary(helper.getString(new String[]{"imagedesc", "summary"}, ""));
            mDataList.add(entity);
        }

    }

    private void setGalleryAdapter() {

        // Gap between adjacent pages, in pixels.
        mGallery.setPageMargin(30);
        PicGalleryAdapter adapter = new PicGalleryAdapter(this, mDataList, mViewMap);
        mGallery.setAdapter(adapter);

        // This jump happens before the listener is attached, so it fires no onPageSelected; the
        // manual call at the end of this method fills the captions for this page instead. A
        // non-numeric index throws NumberFormatException here.
        if (mIndex.length() != 0)//若指定显示的第一张图
            mGallery.setCurrentItem(Integer.parseInt(mIndex));


        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                // The counter is one-based: position 0 in a list of 5 shows "1/5".
                picDetail_name.setText(mDataList.get(position).getTitle());
                picDetail_picnum.setText((position + 1) + "/" + mDataList.size());
                picDetail_desc.setText(mDataList.get(position).getSummary());

                final ListItem mListItem = mDataList.get(position);

                //保存收藏信息
                final CollectItem item = new CollectItem();
                // The collect record is built from the selected item, and CollectItem.hasCollect
                // decides the icon, so the icon shows the stored state at the moment a page is
                // selected.
                item.setTime(mListItem.getDate());
                item.setTitle(mListItem.getTitle());
                item.setType("图库");
                item.setPic(mListItem.getImgUrl());
                item.setUrl(mListItem.getUrl());

                // The extra data keeps the position and the whole list by reference;
                // PictureCollectExtraData can serialize both with Gson.
                PictureCollectExtraData data = new PictureCollectExtraData();
                data.index = position;
                data.itemList = mDataList;
                item.setExtraData(data);
                if (CollectItem.hasCollect(PicDetailActivity.this,item)) {
                    mImgCollection.setBackgroundResource(R.drawable.icon_pic_collection_already);
                } else {
                    mImgCollection.setBackgroundResource(R.drawable.icon_pic_collection);
                }
                // Listeners are replaced on every selection, so the collect and share buttons act
                // on the current page's item. The click re-checks hasCollect instead of trusting
                // the icon, then toggles between delete and insert.
                mImgCollection.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (CollectItem.hasCollect(PicDetailActivity.this, item)) {
                            //包含就删除收藏
                            CollectItem.delete(PicDetailActivity.this, item);
                            //更改收藏图标状态为未收藏
                            mImgCollection.setBackgroundResource(R.drawable.icon_pic_collection);
                        } else {
                            //不包含收藏信息就存储
                            CollectItem.insert(PicDetailActivity.this,item);
                            //更改收藏图标状态为已收藏
                            mImgCollection.setBackgroundResource(R.drawable.icon_pic_collection_already);
                        }
                    }
                });
                mImgShare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The image URL is passed for both of the last two GoShare arguments.
                        GoShare mGoShare = new GoShare(mContext, mListItem.getTitle(), mListItem.getSummary(), mListItem.getImgUrl(), mListItem.getImgUrl());
                        mGoShare.shareStart();
                    }
                });
            }

        };

        mGallery.setOnPageChangeListener(pageChangeListener);

        // An empty array shows no page, so there is no caption to show.
        if (!mDataList.isEmpty())
            pageChangeListener.onPageSelected(0);//初始化显示第一张图大标题等信息
        // Runs after the page-0 call, so with an index of "3" the captions are first set for page
        // 0 and then overwritten for page 3; the index must be below mDataList.size() or
        // mDataList.get throws.
        if (mIndex.length() != 0)//若指定显示的第一张图
            pageChangeListener.onPageSelected(Integer.parseInt(mIndex));
    }

}
