/*
 * RecyclerView adapter that lists questions, each with its answers inflated into a row and a
 * submit button for answering it. Tapping submit goes through answerOrLogin, which opens either
 * the login dialog or an answer dialog. The answer dialog posts the text to the server and, on an
 * "ok" reply, closes and shows a success message. The context is cast to Activity for the request
 * and the dialogs, so it must be one.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.ui.ChoiceListener;
import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;

import java.util.List;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.QuestionViewHolder> {
	/**
	 * Sent as the pid parameter with each answer. Nothing here sets it, so the owner must assign
	 * it before any answer is submitted.
	 */
	public String productId;
	private List<Question> questions;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * With a null context every field stays null, getItemCount() returns 0, and nothing else may be called.
	 */
	public QuestionAnswerAdapter(Context context, List<Question> questions) {
		if (context == null)
			return;
		this.inflater = LayoutInflater.from(context);
		this.questions = questions;
		this.context = context;
	}

	/**
	 * Reuses the ask-question dialog layout, retitling it and relabeling its button for answering
	 * questionId.
	 */
	private void showAnswerDialog(final String questionId) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyler);
		dialog.setContentView(R.layout.dialog_ask_question);
		((TextView) dialog.findViewById(R.id.tv_dlg_ask_q_title)).setText("به این سوال پاسخ دهید");

		View close = dialog.findViewById(R.id.img_dlg_ask_back);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final EditText answerField = dialog.findViewById(R.id.et_dlg_ask_question);
		((Button) dialog.findViewById(R.id.bt_dlg_ask_submit)).setText("ثبت پاسخ");
		dialog.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = answerField.getText().toString();
				// The length counts every character, spaces included. A 9-character answer shows
				// the toast and keeps the dialog open; a 10-character answer goes through.
				if (answer.length() < 10) {
					ToastHelper.showToast(context, "طول پیام کوتاه است");
					return;
				}
				// floor(random * 9e9) runs from 0 to 8999999999, so rand is always a 10-digit
				// number from 1000000000 to 9999999999, and each request URL differs.
				long rand = (long) Math.floor(Math.random() * 9e9) + 1000000000L;

				String post = new Uri.Builder()
						.appendQueryParameter("uid", UserSession.uid)
						.appendQueryParameter("pid", productId)
						.appendQueryParameter("question_id", questionId)
						.appendQueryParameter("what", "QA")
						.appendQueryParameter("msg", answer)
						.build().getEncodedQuery();

				// Only three replies are handled. "errordade" and "err" show a toast and keep the
				// dialog open, and "ok" shows the success dialog and closes this one; any other
				// reply does nothing.
				new HttpPostTask(new TextSubmitListener() {
					@Override
					public void onSubmit(String result) {
						if (result.equals("errordade")) {
							ToastHelper.showToast(context, "اتصال اینترنت را بررسی کنید");
							return;
						}
						if (result.equals("ok")) {
							showSuccessDialog();
							dialog.dismiss();
							return;
						}
						if (result.equals("err")) {
							ToastHelper.showToast(context, context.getString(R.string.problem));
						}

					}
				}, false, (Activity) context, "", post).execute(context.getString(R.string.url) + "/getQuestionAnswer.php?n=" + rand);

			}
		});
		// Copies the window's current attributes, widens them to full width with wrap-content
		// height, and applies them after the dialog is shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	private void showSuccessDialog() {
		final MessageDialog dialog = new MessageDialog((Activity) context, "", "پاسخ شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد");
		dialog.setType(MessageDialog.COLOR_SUCCESS);
		dialog.setListener(new ChoiceListener() {
			@Override
			public void onChoice(int result) {
				if (result == 1)
					dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A uid of "0" sends the user to the login dialog instead of the answer dialog.
	 */
	private void answerOrLogin(String questionId) {
		if (UserSession.uid.equals("0")) {
			AppUtils.showLoginDialog(context);
		} else
			showAnswerDialog(questionId);

	}

	/**
	 * A null list is ignored. The first non-null list is kept by reference and later lists are
	 * appended into it, so the caller's list changes too.
	 */
	public void addQuestions(List<Question> questions) {
		if (questions != null) {
			if (this.questions == null)
				this.questions = questions;
			else
				this.questions.addAll(questions);
			notifyDataSetChanged();
			notifyItemInserted(this.questions.size());
		}
	}

	@Override
	public void onBindViewHolder(QuestionViewHolder holder, final int position) {
		Question question = questions.get(position);
		holder.questionView.setText(question.getQuestionText());

		List<Answer> answers = question.getAnswers();
		// Holders are recycled, so old answer rows must be removed first; otherwise the answers of
		// a previously bound question would remain under this one.
		holder.answersLayout.removeAllViews();
		for (int i = 0; i < answers.size(); i++) {
			Answer answer = answers.get(i);
			View v = inflater.inflate(R.layout.item_q_answers, null);
			((TextView) v.findViewById(R.id.tv_item_answer)).setText(answer.getText());
			((TextView) v.findViewById(R.id.tv_item_answer_person)).setText(answer.getPerson());
			holder.answersLayout.addView(v);
		}

		// The listener is replaced on each bind, so it answers the question now bound and not the
		// one the holder showed before.
		holder.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerOrLogin(question.getQuestionId());
			}
		});
	}

	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_questionanswer, parent, false);
		return new QuestionViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return questions == null ? 0 : questions.size();
	}

	class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView questionView;
		LinearLayout answersLayout;
		Button submitButton;

		public QuestionViewHolder(View itemView) {
			super(itemView);
			questionView = itemView.findViewById(R.id.tv_itemquestion_soal);
			answersLayout = itemView.findViewById(R.id.ln_itemquestion_answers);
			submitButton = itemView.findViewById(R.id.bt_dlg_ask_submit);
		}

		@Override
		public void onClick(View v) {
		}
	}
}
