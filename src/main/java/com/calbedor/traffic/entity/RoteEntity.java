package com.calbedor.traffic.entity;

import java.io.Serializable;

/**
 * One segment of a transfer plan. Each value is the JSON array text of its XML element, such as ["12(A-B)"].
 */
public class RoteEntity implements Serializable {
	private String start;
	private String end;
	private String line;
	private String status;
	private String distance;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
