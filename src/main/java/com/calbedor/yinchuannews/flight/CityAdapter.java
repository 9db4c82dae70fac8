/*
 * Feeds a sticky-header list of airports: loadAirPortInfo flattens the categories into one array
 * and records where each category starts and what its letter is. getSectionForPosition maps a row
 * back to its category, and getHeaderView, getHeaderId and the SectionIndexer methods all build on
 * it. Two selection indices, depart and arrive, decide which row gets which icon; they can be set
 * by position or by matching an airport's code.
 */
package com.calbedor.yinchuannews.flight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.flight.AirPortInfo.AirPort;
import com.calbedor.yinchuannews.flight.AirPortInfo.AirPortCategory;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private int mDepartIconId;
	private int mArriveIconId;
	
    private LayoutInflater mInflater;
    private Integer[] mSectionIndices;
    private String[] mSectionLetters;
	private AirPort[] mAirPortList;

	/**
	 * -1 means nothing is selected; getItem turns it into null.
	 */
	private int mSelectedDepartItem = -1;
	private int mSelectedArriveItem = -1;
	
    public CityAdapter(Context context, AirPortInfo airPortInfo, int departIconId, int arriveIconId) {
        super();
        mInflater = LayoutInflater.from(context);
        mDepartIconId = departIconId;
        mArriveIconId = arriveIconId;
        
        loadAirPortInfo(airPortInfo); 
    }
    
    /**
     * Each category's start offset is the flat list size before its airports are added; e.g.
     * categories A with 3 airports and B with 2 give mSectionIndices {0,3} and 5 rows.
     */
    private void loadAirPortInfo(AirPortInfo airPortInfo){
        ArrayList<AirPort> citiesAll = new ArrayList<AirPort>();
        ArrayList<Integer> indexList = new ArrayList<Integer>(); 
        ArrayList<String> sectionLetterList = new ArrayList<String>();
        for (AirPortCategory cate: airPortInfo.airPortCategoryList){
            indexList.add(citiesAll.size());
            sectionLetterList.add(cate.index);
            for (AirPort port : cate.cities){
                citiesAll.add(port);
            }
        }
        mAirPortList = citiesAll.toArray(new AirPort[citiesAll.size()]);
        mSectionIndices = indexList.toArray(new Integer[indexList.size()]);
        mSectionLetters = sectionLetterList.toArray(new String[sectionLetterList.size()]);
    }

    @Override
    public int getCount() {
        return mAirPortList.length;
    }

    @Override
    public AirPort getItem(int position) {
    	// Out-of-range positions, including the -1 "no selection" marker, give null instead of
    	// throwing.
    	if (position >=0 && position < getCount()){
    		return mAirPortList[position];
    	}else{
    		return null;
    	}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.flight_select_airport_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(mAirPortList[position].name);
        // Icon 0 clears the right drawable; if both selections point at the same row, the depart
        // icon wins.
        int icon = 0;
        if (position == mSelectedDepartItem){ 	
        	icon = mDepartIconId;
        }else if (position == mSelectedArriveItem){
        	icon = mArriveIconId;
        }
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.flight_select_airport_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Header text is the letter of the section that the row falls in.
        String headerChar = mSectionLetters[getSectionForPosition(position)];
        holder.text.setText(headerChar);
        return convertView;
    }

    /**
     * Remember that these have to be static, postion=1 should always return the same Id that is.
     */
    @Override
    public long getHeaderId(int position) {
        // Using the section number as the id gives every row of a category the same header, and
        // the id stays fixed for a position while the data is unchanged.
        return getSectionForPosition(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into range, so a section that is too large jumps to the last category
        // and a negative one to the first.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first category that starts after the row and steps back one; e.g. with indices
        // {0,3,5}, row 3 returns 1 and row 6 falls through to 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView text;
    }

    /**
     * Compares by airportCode rather than identity, so an airport object other than the one in
     * this list still matches; returns -1 for null or no match.
     */
    private int getIndex(AirPort port){
    	if (port != null){
    		for (int i=0; i<getCount(); i++){
	    		if (getItem(i).airportCode.equals(port.airportCode)){
	    			return i;
	    		}
	    	}
    	}
		return -1;
    }
    
    public void setSelectedDepartItem(int position){
    	mSelectedDepartItem = position;
    }
    
    public void setSelectedDepartItem(AirPort airport){
    	int position = getIndex(airport);
    	setSelectedDepartItem(position);
    }
    
    public void setSelectedArriveItem(int position){
    	mSelectedArriveItem = position;
    }

    public void setSelectedArriveItem(AirPort airport){
    	int position = getIndex(airport);
    	setSelectedArriveItem(position);
    }

    /**
     * Raw index, -1 when nothing is selected.
     */
    public int getSelectedDepartItemIndex(){
    	return mSelectedDepartItem;
    }
    
    public AirPort getSelectedDepartItem() {
    	return getItem(mSelectedDepartItem);
    }
    
    public int getSelectedArriveItemIndex(){
    	return mSelectedArriveItem;
    }
    
    public AirPort getSelectedArriveItem() {
    	return getItem(mSelectedArriveItem);
    }

}
