/*
 * Wraps an odds response: the fields of BaseResData plus data, an OddsEntity holding three
 * separate BallOddSData lists named asia, bs and eu. The nested class is static, so it can be
 * built without an outer instance, and each list stays null until it is set.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 赔率数据实体类
 */
public class OddsData extends BaseResData {

    private OddsEntity data;

    public OddsEntity getData() {
        return data;
    }

    public void setData(OddsEntity data) {
        this.data = data;
    }

    public static class OddsEntity {
        private List<BallOddSData> asia;
        private List<BallOddSData> bs;
        private List<BallOddSData> eu;

        public List<BallOddSData> getAsia() {
            return asia;
        }

        public List<BallOddSData> getBs() {
            return bs;
        }

        public List<BallOddSData> getEu() {
            return eu;
        }

        public void setAsia(List<BallOddSData> asia) {
            this.asia = asia;
        }

        public void setBs(List<BallOddSData> bs) {
            this.bs = bs;
        }

        public void setEu(List<BallOddSData> eu) {
            this.eu = eu;
        }
    }
}
