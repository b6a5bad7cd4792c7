package com.meltabex.station01.entity;

/**
 * One bookmaker's odds row. a, b and c are the opening home, middle and away values, d, e and
 * f the current ones, all kept as text because the server may send "seal" instead of a number.
 * The changeStatus fields are not part of the reply: the odds screen sets them from socket
 * updates (above 0 rose, below 0 fell, 0 unchanged) to colour the cells.
 */
public class BallOddSData {

    /**
     * Identifies the bookmaker; socket updates are matched to rows by it.
     */
    private long company_id;
    private String company_name;
    private String name;
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    /**
     * Time of a change in the odds history; a '#' in it marks a line break.
     */
    private String change_time;
    private int changeStatusD;
    private int changeStatusE;
    private int changeStatusF;

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public int getChangeStatusD() {
        return changeStatusD;
    }

    public void setChangeStatusD(int changeStatusD) {
        this.changeStatusD = changeStatusD;
    }

    public int getChangeStatusE() {
        return changeStatusE;
    }

    public void setChangeStatusE(int changeStatusE) {
        this.changeStatusE = changeStatusE;
    }

    public int getChangeStatusF() {
        return changeStatusF;
    }

    public void setChangeStatusF(int changeStatusF) {
        this.changeStatusF = changeStatusF;
    }
}
