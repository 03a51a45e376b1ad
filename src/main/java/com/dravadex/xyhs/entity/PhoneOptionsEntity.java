/*
 * Holds the getOptions answer as a list of subjects, each carrying its option list. Subject has
 * the only setters in the file, so screen code can write its own state into the same objects it
 * renders.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

/**
 * 手机评估题目 (getOptions)
 */
public class PhoneOptionsEntity extends BaseEntity<PhoneOptionsEntity.PhoneOptions> {

    public static class PhoneOptions {

        private List<Subject> subject;

        public List<Subject> getSubject() {
            return subject;
        }
    }

    /**
     * 一道评估题。selectOptionID 与 open 是界面状态：已选的选项，以及是否重新展开修改。
     */
    public static class Subject {

        /**
         * subjectID and optionID are the key and value of the answers JSON that Api.submitOrder
         * sends.
         */
        private String subjectID;
        private String subjectTitle;
        private List<Option> options;
        /**
         * Null until setSelectOptionID is called, since nothing else here assigns it.
         */
        private String selectOptionID;
        /**
         * False until setOpen(true) is called.
         */
        private boolean open;

        public String getSubjectID() {
            return subjectID;
        }

        public String getSubjectTitle() {
            return subjectTitle;
        }

        public List<Option> getOptions() {
            return options;
        }

        public String getSelectOptionID() {
            return selectOptionID;
        }

        public void setSelectOptionID(String selectOptionID) {
            this.selectOptionID = selectOptionID;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    public static class Option {

        private String optionID;
        private String optionContent;

        public String getOptionID() {
            return optionID;
        }

        public String getOptionContent() {
            return optionContent;
        }
    }
}
