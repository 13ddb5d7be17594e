/*
 * Serializable holder for a guide question entry with string ids, names and types, plus integer
 * error and question type codes.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

public class GuideQuestionModel implements Serializable {

        public String id;

        public int errorType;

        public String name;
        public String type;
        public String titile;
        public String question_id;
        public int question_type;
    }
