/*
 * Holds three BallOddSData entries, asia, bs and eu, side by side in one object, and does not
 * extend BaseResData. Each field stays null until its setter runs.
 */
package com.meltabex.station01.entity;

public class SocketOddsData {

    private BallOddSData asia;

    private BallOddSData bs;

    private BallOddSData eu;

    public BallOddSData getAsia() {
        return asia;
    }

    public BallOddSData getBs() {
        return bs;
    }

    public BallOddSData getEu() {
        return eu;
    }

    public void setAsia(BallOddSData asia) {
        this.asia = asia;
    }

    public void setBs(BallOddSData bs) {
        this.bs = bs;
    }

    public void setEu(BallOddSData eu) {
        this.eu = eu;

    }


}
