/*
 * RecyclerView adapter that lists withdrawal requests with their amount, status and dates. Rows
 * marked deletable get a delete button that asks for confirmation. If the user confirms, it posts
 * a cancel request for that row's id to the server and reports the reply in a toast. The context
 * is cast to Activity for the dialog and the request, so it must be one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder> {
	private List<Withdraw> withdraws;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * A null context leaves all fields null, and getItemCount() then returns 0.
	 */
	public WithdrawAdapter(Context context, List<Withdraw> withdraws) {
		if (context == null)
			return;
		this.inflater = LayoutInflater.from(context);
		this.withdraws = withdraws;
		this.context = context;
	}

	/**
	 * A null list is ignored. The first list is kept by reference and later ones are appended into
	 * it, which changes the caller's list.
	 */
	public void addWithdraws(List<Withdraw> withdraws) {
		if (withdraws != null) {
			if (this.withdraws == null)
				this.withdraws = withdraws;
			else
				this.withdraws.addAll(withdraws);
			notifyDataSetChanged();
			notifyItemInserted(this.withdraws.size());
		}
	}

	@Override
	public void onBindViewHolder(final WithdrawViewHolder holder, final int position) {
		final Withdraw withdraw = withdraws.get(position);
		holder.priceView.setText("مبلغ : " + AppUtils.formatThousands(withdraw.getAmount()) + " تومان");
		holder.statusView.setText("وضعیت : " + withdraw.getStatus());
		holder.datesView.setText(withdraw.getDates());

		// Only the exact string "1" shows the button. The else branch hides it so that a recycled
		// holder does not keep one.
		if (withdraw.getDeletable().equals("1")) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final MessageDialog dialog = new MessageDialog((Activity) context, "", "آیا از حذف درخواست مطمئن هستید؟");
					dialog.setType(MessageDialog.COLOR_WARNING);
					dialog.setOkText("بله");
					dialog.setCancelText("خیر");
					dialog.setListener(new ChoiceListener() {
						@Override
						public void onChoice(int result) {
							// Choice 1 sends the cancel request, and choice 2 only closes the
							// dialog.
							if(result == 1) {
								// The button is hidden before any reply arrives, and the Withdraw
								// keeps deletable "1", so a later rebind shows the button again
								// whatever the server answered.
								holder.deleteButton.setVisibility(View.GONE);
								dialog.dismiss();
								// Always a 10-digit number from 1000000000 to 9999999999, so each
								// request URL differs.
								long rand = (long) Math.floor(Math.random() * 9e9) + 1000000000L;

								String post = new Uri.Builder()
										.appendQueryParameter("rowid", withdraw.getId())
										.appendQueryParameter("uid", UserSession.uid)
										.appendQueryParameter("submitCancel", "true")
										.appendQueryParameter("app", "true")

										.build().getEncodedQuery();

								// Only "errordade" and "ok" produce a toast. The list is not
								// changed here, so the row stays in it.
								new HttpPostTask(new TextSubmitListener() {
									@Override
									public void onSubmit(String result) {
										if (result.equals("errordade")) {
											ToastHelper.showToast(context, "اتصال اینترنت را بررسی کنید");
											return;
										}
										if (result.equals("ok")) {
											ToastHelper.showToast(context, "درخواست شما با موفقیت لغو شد");
										}

									}
								}, false, (Activity) context, "", post).execute(context.getString(R.string.url) + "/kifpul_bardasht_reqs.php?n=" + rand);
							}
							if(result == 2)
								dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_withdraw, parent, false);
		return new WithdrawViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return withdraws == null ? 0 : withdraws.size();
	}

	class WithdrawViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView priceView, statusView, datesView;
		Button deleteButton;

		public WithdrawViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			priceView = itemView.findViewById(R.id.tv_withdraw_price);
			statusView = itemView.findViewById(R.id.tv_withdraw_stat);
			datesView = itemView.findViewById(R.id.tv_withdraw_dates);
			deleteButton = itemView.findViewById(R.id.bt_withdraw_del);
		}

		@Override
		public void onClick(View v) {
		}
	}
}
