/*
 * Flight record built from one row of 17 strings, copied by position into public fields.
 */
package com.calbedor.yinchuannews.flight;

public class FlightInfo {
	public String FlightNo;
	public String Plane;
	public String BeginCity;
	public String EndCity;
	public String BeginTime;
	public String EndTime;
	public String Stop;
	public String Times;
	public String AduOil;
	public String ChdOil;
	public String AirLine;
	public String Tax;
	public String Km;
	public String PriceY;
	public String BeginTerm;
	public String EndTerm;
	public String Eat;
	
	/**
	 * 
	 * @param info  the size of this array should be 17
	 */
	public FlightInfo (String[] info) {
		// Positions are fixed: index 0 is FlightNo, 13 is PriceY and 16 is Eat; a shorter array
		// throws ArrayIndexOutOfBoundsException, and extra elements are ignored.
		this.FlightNo = info[0];
		this.Plane = info[1];
		this.BeginCity = info[2];
		this.EndCity = info[3];
		this.BeginTime = info[4];
		this.EndTime = info[5];
		this.Stop = info[6];
		this.Times = info[7];
		this.AduOil = info[8];
		this.ChdOil = info[9];
		this.AirLine = info[10];
		this.Tax = info[11];
		this.Km = info[12];
		this.PriceY = info[13];
		this.BeginTerm = info[14];
		this.EndTerm = info[15];
		this.Eat = info[16];
	}
}
