/*
 * Wraps an odds detail response: the fields of BaseResData plus data, an OddsDetailsEntity with
 * two BallOddSData lists, company and data, each null until set.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class OddsDetailsData extends BaseResData{

    private OddsDetailsEntity data;

    public OddsDetailsEntity getData() {
        return data;
    }

    public void setData(OddsDetailsEntity data) {
        this.data = data;
    }

    public static class OddsDetailsEntity {
        private List<BallOddSData> company;
        /**
         * This inner list shares its name with the outer data field, so getData().getData() is how
         * the list is reached.
         */
        private List<BallOddSData> data;

        public List<BallOddSData> getCompany() {
            return company;
        }

        public List<BallOddSData> getData() {
            return data;
        }

        public void setCompany(List<BallOddSData> company) {
            this.company = company;
        }

        public void setData(List<BallOddSData> data) {
            this.data = data;
        }
    }
}
