/*
 * Serializable card model holding a type, raw JSON and question fields, a list of guide question
 * tags, and a pair of an integer with a list of SpeechCardListRes cards, plus a hide flag and an
 * error type.
 */
package com.torvovex.helper.network.data;

import android.support.v4.util.Pair;

import com.torvovex.helper.network.http.SpeechCardListRes;

import java.io.Serializable;
import java.util.List;

public class SpeechCardModel implements Serializable {
    public int type;
    public String jsonObject;
    public String question;
    public String question_id;
    public String question_type;

    public List<GuideQuestionModel> tagCardList;

    public Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> cardList;
    public boolean isHideMore;

    public int errorType;
}
