/*
 * Plain data holders: OrderInfo keeps seven order fields behind getters and setters and is the
 * type argument given to BaseEntity, while AgreementsBean is a separate name and url pair nested
 * at the outer level. Nothing here computes or validates anything; each accessor only reads or
 * writes its field, so unset fields stay null, or 0 for the int.
 */
package com.dravadex.xyhs.entity;

public class OrderInfoEntity extends BaseEntity<OrderInfoEntity.OrderInfo> {

    public static class OrderInfo {

        private String memorySize;
        private String mobilType;
        private String orderID;
        /**
         * Held as an int, unlike the String recoveryPrice in several sibling entities, so an unset
         * value reads as 0 rather than null.
         */
        private int recoveryPrice;
        private String leaseDescription;
        private String auth_type;
        private String poster;

        /**
         * The accessor names keep the underscore of auth_type as it stands.
         */
        public String getAuth_type() {
            return auth_type;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public String getMobilType() {
            return mobilType;
        }

        public void setMobilType(String mobilType) {
            this.mobilType = mobilType;
        }

        public String getMemorySize() {
            return memorySize;
        }

        public void setMemorySize(String memorySize) {
            this.memorySize = memorySize;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getOrderID() {
            return orderID;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public int getRecoveryPrice() {
            return recoveryPrice;
        }

        public void setRecoveryPrice(int recoveryPrice) {
            this.recoveryPrice = recoveryPrice;
        }

        public String getLeaseDescription() {
            return leaseDescription;
        }

        public void setLeaseDescription(String leaseDescription) {
            this.leaseDescription = leaseDescription;
        }
    }

    /**
     * A different class from SellInfoEntity.AgreementsBean despite the same simple name, so
     * imports must pick the right one.
     */
    public static class AgreementsBean {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
