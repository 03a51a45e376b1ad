/*
 * Models a record made of one CurrentOrderBean and a list of HistoryOrderBean entries, with
 * RecycleRecord given as BaseEntity's type argument. Every class is a plain bean: getters return
 * the stored reference and setters overwrite it, with no checks, copying or derived values. Fields
 * that were never set stay null, while the int status and long endtime in CurrentOrderBean fall
 * back to 0. Flags and money-like values are kept as strings, so callers parse them themselves.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class RecycleRecordEntity extends BaseEntity<RecycleRecordEntity.RecycleRecord> {

    public static class RecycleRecord {

        /**
         * Null until set, so callers must check it before reading its fields.
         */
        private CurrentOrderBean currentOrder;
        /**
         * Null when never set, which is not the same as an empty list.
         */
        private List<HistoryOrderBean> historyOrder;

        public CurrentOrderBean getCurrentOrder() {
            return currentOrder;
        }

        public void setCurrentOrder(CurrentOrderBean currentOrder) {
            this.currentOrder = currentOrder;
        }

        /**
         * Returns the same list instance that was set, so changes a caller makes to it show up in
         * this record.
         */
        public List<HistoryOrderBean> getHistoryOrder() {
            return historyOrder;
        }

        public void setHistoryOrder(List<HistoryOrderBean> historyOrder) {
            this.historyOrder = historyOrder;
        }

        /**
         * Its fields are private with accessors, except renewNotice, which is public and has none;
         * the accessors are not in field order.
         */
        public static class CurrentOrderBean {

            private String orderID;
            /**
             * A primitive int, so an absent value cannot be told apart from a real 0.
             */
            private int status;
            private String mobilType;
            /**
             * Kept as a String here, while OrderInfo stores recoveryPrice as an int.
             */
            private String recoveryPrice;
            private String rent;
            private String deposit;
            /**
             * The only long field in this file; it reads 0 when unset, and the code gives no unit
             * for it.
             */
            private long endtime;
            private String renewCount;
            private String overdueLiquidation;
            private String totalPay;
            /**
             * canRenew, canRepurchase and isOverdue are strings, not booleans, so a caller
             * compares their text instead of testing a flag.
             */
            private String canRenew;
            private String canRepurchase;
            private String isOverdue;
            /**
             * Public with no getter or setter, so it is read and written directly.
             */
            public String renewNotice;

            public String getIsOverdue() {
                return isOverdue;
            }

            public void setIsOverdue(String isOverdue) {
                this.isOverdue = isOverdue;
            }

            public String getCanRenew() {
                return canRenew;
            }

            public void setCanRenew(String canRenew) {
                this.canRenew = canRenew;
            }

            public String getCanRepurchase() {
                return canRepurchase;
            }

            public void setCanRepurchase(String canRepurchase) {
                this.canRepurchase = canRepurchase;
            }

            public String getOrderID() {
                return orderID;
            }

            public void setOrderID(String orderID) {
                this.orderID = orderID;
            }

            /**
             * Returns the primitive status, so callers cannot see whether it was ever set.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getMobilType() {
                return mobilType;
            }

            public void setMobilType(String mobilType) {
                this.mobilType = mobilType;
            }

            public String getRecoveryPrice() {
                return recoveryPrice;
            }

            public void setRecoveryPrice(String recoveryPrice) {
                this.recoveryPrice = recoveryPrice;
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

            public long getEndtime() {
                return endtime;
            }

            public void setEndtime(long endtime) {
                this.endtime = endtime;
            }

            public String getRenewCount() {
                return renewCount;
            }

            public void setRenewCount(String renewCount) {
                this.renewCount = renewCount;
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

        }

        /**
         * All six fields are private strings reached through getters and setters, including amount
         * and renewCount, which callers must parse before doing arithmetic.
         */
        public static class HistoryOrderBean {

            private String orderID;
            private String status_name;
            private String title;
            private String amount;
            private String renewCount;
            /**
             * Held as text like the other fields; this class does not interpret it.
             */
            private String status_name_color;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            /**
             * The getter and setter names keep the underscores of status_name and
             * status_name_color.
             */
            public String getStatus_name() {
                return status_name;
            }

            public void setStatus_name(String status_name) {
                this.status_name = status_name;
            }

            public String getRenewCount() {
                return renewCount;
            }

            public void setRenewCount(String renewCount) {
                this.renewCount = renewCount;
            }

            public String getOrderID() {
                return orderID;
            }

            public void setOrderID(String orderID) {
                this.orderID = orderID;
            }

            public String getStatus_name_color() {
                return status_name_color;
            }

            public void setStatus_name_color(String status_name_color) {
                this.status_name_color = status_name_color;
            }
        }
    }
}
