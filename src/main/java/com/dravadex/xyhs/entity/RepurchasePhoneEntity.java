/*
 * RepurchasePhone is BaseEntity's type argument and holds only strings. Nine fields are private
 * with getters and setters, overdueInterest is public yet also has accessors, and is_overdue,
 * isCutOrder and cutSurplusPrice are public with none, so those three are read and written
 * directly.
 */
package com.dravadex.xyhs.entity;

public class RepurchasePhoneEntity extends BaseEntity<RepurchasePhoneEntity.RepurchasePhone> {

    public static class RepurchasePhone {

        /**
         * Amounts such as recoveryPrice, repurchasePrice, rent and deposit are strings, so this
         * class does no sums; totalPay is stored as given, not computed from them.
         */
        private String recoveryPrice;
        private String status;
        private String mobilType;
        private String repurchasePrice;
        private String days;
        private String rent;
        private String deposit;
        private String overdueLiquidation;
        private String totalPay;
        /**
         * Can be set either directly or through setOverdueInterest, and both reach the same field.
         */
        public String overdueInterest;
        /**
         * is_overdue and isCutOrder are strings, not booleans, so callers compare their text.
         */
        public String is_overdue;
        public String isCutOrder;
        /**
         * Like is_overdue and isCutOrder, it is reached only as a public field.
         */
        public String cutSurplusPrice;

        public String getRecoveryPrice() {
            return recoveryPrice;
        }

        public void setRecoveryPrice(String recoveryPrice) {
            this.recoveryPrice = recoveryPrice;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMobilType() {
            return mobilType;
        }

        public void setMobilType(String mobilType) {
            this.mobilType = mobilType;
        }

        public String getRepurchasePrice() {
            return repurchasePrice;
        }

        public void setRepurchasePrice(String repurchasePrice) {
            this.repurchasePrice = repurchasePrice;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getRent() {
            return rent;
        }

        public void setRent(String rent) {
            this.rent = rent;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public String getOverdueLiquidation() {
            return overdueLiquidation;
        }

        public void setOverdueLiquidation(String overdueLiquidation) {
            this.overdueLiquidation = overdueLiquidation;
        }

        public String getTotalPay() {
            return totalPay;
        }

        public void setTotalPay(String totalPay) {
            this.totalPay = totalPay;
        }

        /**
         * The one accessor pair on a public field; it adds no logic over direct access.
         */
        public String getOverdueInterest() {
            return overdueInterest;
        }

        public void setOverdueInterest(String overdueInterest) {
            this.overdueInterest = overdueInterest;
        }
    }
}
