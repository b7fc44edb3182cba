/*
 * Holds one question's id and text and its list of Answer objects, which QuestionAnswerAdapter
 * reads.
 */
package app.adapters;

import java.util.ArrayList;
import java.util.List;

public class Question {
	private String questionId;
	private String questionText;
	/**
	 * The list starts empty, so a new Question binds with no answers instead of failing in the
	 * adapter's loop.
	 */
	private List<Answer> answers = new ArrayList<>();

	public List<Answer> getAnswers() {
		return answers;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
	
}
