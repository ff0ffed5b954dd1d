/*
 * Survey question model, filled from JSON through Gson field names and Parcelable so it can travel
 * in a fragment's argument bundle. writeToParcel and the Parcel constructor handle the same eight
 * fields in the same order: three ints and five strings. Any field added or moved must change in
 * both places, or the values read back land in the wrong fields.
 */
package prilatia.net.optixapp.user.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for Survey questions.
 */

public class SurveyQuestion implements Parcelable {

    /**
     * Two separate ids come from the JSON: "qid" here and "question_id" below.
     */
    @Expose
    @SerializedName("qid")
    private final int qId;

    @Expose
    @SerializedName("question_id")
    private final int questionId;

    @Expose
    @SerializedName("question1")
    private final String question1;

    @Expose
    @SerializedName("question2")
    private final String question2;

    @Expose
    @SerializedName("min_label")
    private final String minLabel;

    @Expose
    @SerializedName("max_label")
    private final String maxLabel;

    @Expose
    @SerializedName("question_type_id")
    private final int questionType;

    @Expose
    @SerializedName("followup_text")
    private final String followUpText;


    /**
     * Only eight of the thirteen arguments are stored; id, qType, createdAt, the questionType
     * argument and answer are accepted but not kept.
     */
    public SurveyQuestion(int qId, int question_id, int id, int qType, long createdAt, int questionType, String question1, String question2, String min_label, String max_label, int sparkpostType, String text, String answer) {
        this.qId = qId;
        this.questionId = question_id;
        this.question1 = question1;
        this.question2 = question2;
        this.minLabel = min_label;
        this.maxLabel = max_label;
        this.questionType = sparkpostType;
        this.followUpText = text;
    }

    /**
     * Reads follow the exact order writeToParcel writes in.
     */
    public SurveyQuestion(Parcel inParcel) {
        this.qId = inParcel.readInt();
        this.questionId = inParcel.readInt();
        this.question1 = inParcel.readString();
        this.question2 = inParcel.readString();
        this.minLabel = inParcel.readString();
        this.maxLabel = inParcel.readString();
        this.questionType = inParcel.readInt();
        this.followUpText = inParcel.readString();
    }

    public int getqId() { return qId; }

    public int getQuestionId() { return questionId; }

    public String getQuestion1() { return question1; }

    public String getQuestion2() { return question2; }

    public String getMinLabel() { return minLabel; }

    public String getMaxLabel() { return maxLabel; }

    public int getQuestionType() { return questionType; }

    public String getFollowUpText() { return followUpText; }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.qId);
        dest.writeInt(this.questionId);
        dest.writeString(this.question1);
        dest.writeString(this.question2);
        dest.writeString(this.minLabel);
        dest.writeString(this.maxLabel);
        dest.writeInt(this.questionType);
        dest.writeString(this.followUpText);
    }

    /**
     * Android looks up this public static CREATOR to rebuild the question, for example when the
     * dialog reads it back from its arguments.
     */
    public static final Creator CREATOR =
            new Creator() {
                public SurveyQuestion createFromParcel(Parcel in) {
                    return new SurveyQuestion(in);
                }

                public SurveyQuestion[] newArray(int size) {
                    return new SurveyQuestion[size];
                }
            };
}
