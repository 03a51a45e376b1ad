/*
 * Response data wrapping a list of the user's bank cards. Each ListBean has card ids, bank name,
 * card number and holder, branch, image, remark, creator, timestamps, ordering, and deleted and
 * hidden flags. All of these are strings, so the 1 or 0 flags compare as text.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class MyBankCardEntity extends BaseEntity<MyBankCardEntity.MyBankCard>{
    public static class MyBankCard {
        public List<ListBean> list;
        public static class ListBean {
            /**
             * id,bank_id,user_id,card_number,card_user,subbranch,image,remark,cruser_id,crdate,tstamp,sorting,deleted,hidden:1/0
             */

            public String id;//id
            public String bank_id;//银行卡id
            public String bank_name;
            public String user_id;//用户id
            public String card_number;//银行卡号
            public String card_user;//持卡人姓名
            public String subbranch;//支行信息
            public String image;//图片地址
            public String remark;//备注说明
            public String cruser_id;//创建者
            public String crdate;//创建时间
            public String tstamp;
            public String sorting;
            public String deleted;
            public String hidden;//是否展示
        }
    }
}
