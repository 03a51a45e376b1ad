/*
 * SellInfo repeats OrderInfo's seven fields as public members and adds a list of this file's own
 * AgreementsBean name and url pairs.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class SellInfoEntity extends BaseEntity<SellInfoEntity.SellInfo> {

    public static class SellInfo {

        public String memorySize;
        public String mobilType;
        public String orderID;
        /**
         * An int, so it reads 0 when unset.
         */
        public int recoveryPrice;
        public String leaseDescription;
        public String auth_type;
        public String poster;
        public List<AgreementsBean> agreements;
    }

    public static class AgreementsBean {

        public String name;
        public String url;
    }
}
