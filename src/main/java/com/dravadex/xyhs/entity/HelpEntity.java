/*
 * Models the help-centre answer in three levels: a list of categories, each with a name and its
 * own list of title and content pairs.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

/**
 * 帮助中心：按类别分组的常见问题
 */
public class HelpEntity extends BaseEntity<HelpEntity.Help> {

    public static class Help {
        private List<Question> questions;

        public List<Question> getQuestions() {
            return questions;
        }
    }

    /** 一类问题 */
    public static class Question {
        private String typeName;
        /**
         * Holds only the items of this one category.
         */
        private List<QuestionItem> list;

        public String getTypeName() {
            return typeName;
        }

        public List<QuestionItem> getList() {
            return list;
        }
    }

    /** 一条问题及其解答 */
    public static class QuestionItem {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
