/*
 * Holds one train result as ten String fields, each with a plain getter and setter. No value is
 * checked or converted here: times, duration and mileage stay text exactly as set. The class is
 * Serializable, and none of its fields is transient, so default serialization copies all ten
 * fields when an instance is passed between components.
 */
package com.calbedor.yinchuannews.train.entity;

import java.io.Serializable;

public class TrainEntity implements Serializable {

    /**
     * Each field stays null until its setter runs. Callers must handle null for any value the data
     * source did not supply.
     */
    private String StartStation;
    private String ArriveStation;
    private String FirstStation;
    private String TerminalStation;
    private String TrainNumber;
    /**
     * The capitalisation of this field and its accessors differs from the others. Code that looks
     * up properties by name must use exactly this spelling.
     */
    private String Traintype;
    private String StartTime;
    private String ArriveTime;
    private String UseTime;
    private String Mileage;

    /**
     * Setters store the given reference without trimming or validation. Passing null clears the
     * field.
     */
    public void setStartStation(String StartStation) {
        this.StartStation = StartStation;
    }

    public void setArriveStation(String ArriveStation) {
        this.ArriveStation = ArriveStation;
    }

    public void setFirstStation(String FirstStation) {
        this.FirstStation = FirstStation;
    }

    public void setTerminalStation(String TerminalStation) {
        this.TerminalStation = TerminalStation;
    }

    public void setTrainNumber(String TrainNumber) {
        this.TrainNumber = TrainNumber;
    }

    public void setTraintype(String Traintype) {
        this.Traintype = Traintype;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void setArriveTime(String ArriveTime) {
        this.ArriveTime = ArriveTime;
    }

    public void setUseTime(String UseTime) {
        this.UseTime = UseTime;
    }

    public void setMileage(String Mileage) {
        this.Mileage = Mileage;
    }

    public String getStartStation() {
        return StartStation;
    }

    public String getArriveStation() {
        return ArriveStation;
    }

    public String getFirstStation() {
        return FirstStation;
    }

    public String getTerminalStation() {
        return TerminalStation;
    }

    public String getTrainNumber() {
        return TrainNumber;
    }

    public String getTraintype() {
        return Traintype;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getArriveTime() {
        return ArriveTime;
    }

    public String getUseTime() {
        return UseTime;
    }

    public String getMileage() {
        return Mileage;
    }
}
