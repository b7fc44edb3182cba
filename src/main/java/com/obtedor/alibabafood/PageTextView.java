/*
 * Shows a page of HTML text fetched from the "url" extra, with the "title" extra as the toolbar
 * title. onCreate stores the title, sets up the toolbar and then sends the request. The reply is
 * rendered with Html.fromHtml, or a toast is shown on "errordade".
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import app.ui.HttpGetTask;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

public class PageTextView extends AppCompatActivity {
	String pageTitle;

	private void setupToolbar() {

		Toolbar toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		// add views in toolbar
		AppUtils appUtils = new AppUtils(this);
		appUtils.setupToolbar(pageTitle);
		//cart icon
		AppUtils.updateCartBadge(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_textview);

		// get title and url from intent extras
		final Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// pageTitle must be set here, before setupToolbar reads it.
		pageTitle = extras.getString("title");

		setupToolbar();

		Typeface sansTypeface = AppUtils.getSansTypeface(this);
		final TextView textView = findViewById(R.id.text);
		textView.setTypeface(sansTypeface);

		// no cache in order to fetch every time
		long n = (long) Math.floor(Math.random() * 9000000000L)
				+ 1000000000L;
		// n is appended with "&", so the url extra must already carry a query string for n to be a
		// separate parameter.
		new HttpGetTask(
				new TextSubmitListener() {
					@Override
					public void onSubmit(String result) {
						if (result.equals("errordade")) {
							ToastHelper.showToast(getApplicationContext(),
									getString(R.string.problemload));
						} else {
							textView.setText(Html.fromHtml(result));
						}
					}
				}, true, this, "").execute(extras.getString("url") + "&n=" + n);
	}
}
