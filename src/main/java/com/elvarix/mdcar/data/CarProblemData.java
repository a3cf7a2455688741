/*
 * Holds the condition questions for a car in read-only nested types. Each question has a title and
 * a list of answers.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Condition questions for a car, each with its possible answers.
 */
public class CarProblemData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private List<AnswersBean> answers;

        public String getTitle() {
            return title;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        public static class AnswersBean {

            /**
             * Each answer is only text, with no id and no flag for which answer is chosen.
             */
            private String answer;

            public String getAnswer() {
                return answer;
            }
        }
    }
}
