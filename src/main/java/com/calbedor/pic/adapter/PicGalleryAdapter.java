/*
 * Pager adapter that builds one page per ListItem and loads its image URL into an ImageView
 * through ImageDownloader. Tapping any page's image toggles the visibility of the three bars the
 * activity registered in the shared view map, driven by one click counter for the whole adapter.
 */
package com.calbedor.pic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.yinchuannews.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精彩美图-轮播专用适配器
 */
public class PicGalleryAdapter extends PagerAdapter {
    private List<ListItem> mListData;
    private Context mContext;

    /**
     * Replaced by the caller's map in the constructor; it must contain the keys title_layout,
     * detail_layout and function_layout.
     */
    private Map<String, View> mViewMap = new HashMap<String, View>();
    /**
     * Click count shared by every page; an even value means the bars are visible and the next tap
     * hides them.
     */
    private int mCount;

    /**
     * @param _context  上下文对象
     * @param _listData 集合数据
     */
    public PicGalleryAdapter(Context _context, List<ListItem> _listData,
                             Map<String, View> _viewMap) {
        mListData = _listData;
        mContext = _context;
        mViewMap = _viewMap;
    }

    public int getCount() {
        // Reads the list passed in by reference, so its size at each call decides the page count.
        return mListData.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so the root's XML layout params are not applied; the view
        // is attached by addView below.
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.pic_detail_item, null);
        ImageView mMainImg = (ImageView) itemView.findViewById(R.id.imgView);

        String imgUrl = mListData.get(position).getImgUrl();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        ImageDownloader.Builder builder = new ImageDownloader.Builder();
        builder.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(imgUrl, mMainImg).start();

        container.addView(itemView);

        // 点击图片切换标题栏、详情栏和功能栏的显示
        mMainImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap sees mCount 0, hides the bars and sets 1; the second sees
                // 1, which is odd, shows them and sets 2. The counter does not reset when pages
                // change.
                if (mCount == 0 || mCount % 2 == 0) {
                    mViewMap.get("title_layout").setVisibility(View.GONE);
                    mViewMap.get("detail_layout").setVisibility(View.GONE);
                    mViewMap.get("function_layout").setVisibility(View.GONE);
                    mCount++;
                } else {
                    mViewMap.get("title_layout").setVisibility(View.VISIBLE);
                    mViewMap.get("detail_layout").setVisibility(View.VISIBLE);
                    mViewMap.get("function_layout").setVisibility(View.VISIBLE);
                    mCount++;
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned from instantiateItem, so it can be removed directly.
        container.removeView((View) object);

    }

    class Holder {
        ImageView mMainImg;
    }
}
