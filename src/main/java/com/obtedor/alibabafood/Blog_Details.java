/*
 * Shows one blog article. onCreate reads the intent extras (id, onvan, img and an optional
 * comment), fetches the article HTML and renders it in a right-to-left WebView with every image
 * forced to full width. When the article reply arrives, the loader is hidden and loadComments
 * fetches the comments, which are inflated into rows. That reply can also supply the header image
 * and title when the extras lacked an image, so setupToolbar may run twice. newComment opens a
 * dialog for a user id other than "0", posts the comment, and once it is accepted sends the star
 * rating in a second post.
 */
package com.obtedor.alibabafood;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.LoadingDialog;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog_Details extends AppCompatActivity {

	Toolbar toolbar;

	/**
	 * Toolbar title. It starts as the onvan extra and can be replaced by the name from the
	 * comments reply, after which setupToolbar runs again.
	 */
	String title;
	/**
	 * Intent extras, filled by readArgs. Every request reads the article id from here, so readArgs
	 * must run before any load.
	 */
	Bundle args;
	Typeface font;
	/**
	 * Shown by readArgs and hidden only in the article-details callback, whatever that reply is.
	 */
	LoadingDialog loader;
	ImageView imageView;
	/**
	 * Image name from the extras. A null value or one under two characters makes loadComments take
	 * the image from the comments reply instead.
	 */
	String imageName;

	private void setupToolbar() {

		toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		AppUtils appUtils = new AppUtils(this);
		appUtils.setupToolbar(title);


			AppUtils.updateCartBadge(this);


			appUtils.hideSabadViews();
			appUtils.hideSearchIcon();

			Resources resources = getResources();
			// The share icon is made visible and given a click handler only when the has_website
			// resource is true.
			if (resources.getBoolean(R.bool.has_website)){
				ImageView shareIcon = findViewById(R.id.imgshare);
				shareIcon.setVisibility(View.VISIBLE);
				shareIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title field is read at click time, so a title replaced after
						// loadComments is the one that gets shared.
						AppUtils.shareBlog(Blog_Details.this,
								args.getString("id"),title
								);
					}
				});
			}



	}

	private void readArgs() {
		args = getIntent().getExtras();
		font = AppUtils.getAppTypeface(this);
		loader = new LoadingDialog(this);
		loader.show("");

	}

	private void loadComments() {

		// random value so the response is not served from a cache
		long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;


		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String result) {


				// The callbacks compare the reply with "errordade" to detect a failed request. Any
				// other string is parsed as JSON.
				if (result.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
				} else {
					showComments(result);
					// The comments JSON is read for img and name only when the extras had no
					// usable image. An img of two characters or fewer leaves the header and title
					// unchanged.
					if (imageName==null || imageName.length()<2){
						try {

							JSONObject json = new JSONObject(result);

							if (json.optString("img").length() > 2) {
								loadImage(json.optString("img"));
								title = json.optString("name");
								setupToolbar();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}
		};





		// The id is the article id from the extras. rand is sent as n only to vary the URL.
		new HttpGetTask(listener, false, Blog_Details.this, "").execute(getString(R.string.url) + "/getBlogComments.php?n=" + rand + "&id=" + args.getString("id"));

	}

	private void loadImage(String img) {
		// Builds the image URL from the url resource, NewsPictures/ and the given name, and Glide
		// loads it asynchronously into the header ImageView.
		Glide.with(Blog_Details.this).load(getString(R.string.url) + "NewsPictures/" + img).into(imageView);
	}

	/**
	 * Rows are appended and never cleared, so each call adds to whatever the comments layout
	 * already holds.
	 */
	private void showComments(String result) {
		LinearLayout commentsLayout = findViewById(R.id.ln_blogdetails_comments);
		try {
			JSONObject json = new JSONObject(result);

			JSONArray comments = json.optJSONArray("comments");
			// A missing or empty comments array shows the nocomments view instead of making the
			// container visible.
			if (comments != null && comments.length() > 0) {
				commentsLayout.setVisibility(View.VISIBLE);

				for (int i = 0; i < comments.length(); i++) {

					JSONObject comment = comments.optJSONObject(i);


					LayoutInflater inflater = getLayoutInflater();
					// The row is inflated with a null parent, so its layout params come from
					// addView's defaults rather than from comment_row's root attributes.
					View view = (inflater.inflate(R.layout.comment_row, null));

					TextView name = view.findViewById(R.id.name);
					name.setTypeface(font);
					name.setText(comment.optString("name"));
					TextView dates = view.findViewById(R.id.dates);
					dates.setTypeface(font);
					dates.setText(comment.optString("dates"));
					TextView text = view.findViewById(R.id.text);
					text.setTypeface(font);
					text.setText(comment.optString("msg"));

					commentsLayout.addView(view);

				}
			} else {
				View nocommentsTxt = findViewById(R.id.nocomments);
				nocommentsTxt.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the caller passed a comment extra, the page scrolls to the bottom 600 ms later,
		// giving the new rows time to lay out. This also happens when the JSON failed to parse.
		if (args.getString("comment") != null) {
			NestedScrollView scroll = findViewById(R.id.lnblogdetails);
			new Handler().postDelayed(new ScrollRunnable(Blog_Details.this, scroll), 600);
		}
	}

	/**
	 * Checks for a logged-in user, then builds the entry dialog. The name field is hidden, and
	 * only the body and rating are sent with the user id.
	 */
	public void newComment(View view) {
		Typeface font = AppUtils.getAppTypeface(this);
		String uid = AppUtils.getUserId(Blog_Details.this);

		// A user id of "0" counts as not logged in: a toast is shown and no dialog opens.
		if (uid.equals("0")) {
			ToastHelper.showToast(Blog_Details.this, getString(R.string.login_to_comment));
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(Blog_Details.this);

		View entryView = inflater.inflate(R.layout.text_entry, null);
		final EditText name;
		name = entryView.findViewById(R.id.name);
		name.setTypeface(font);
		name.setVisibility(View.GONE);
		final EditText body;
		body = entryView.findViewById(R.id.body);
		body.setTypeface(font);
		TextView ratingText = entryView.findViewById(R.id.tvemtiaz);
		ratingText.setTypeface(font);

		final RatingBar ratingBar = entryView.findViewById(R.id.rtbProductRating);
		String header = getString(R.string.your_comment_about_article);

		// A custom title view lets the header be right-aligned and drawn in the app typeface.
		TextView titleView = new TextView(this);
		titleView.setGravity(Gravity.RIGHT);
		titleView.setTypeface(font);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(header);
		titleView.setPadding(5, 5, 5, 5);

		AppCompatDialog commentDialog = new AlertDialog.Builder(Blog_Details.this)
				.setCustomTitle(titleView)
				.setMessage(getString(R.string.write_your_comment)).setView(entryView).setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						final String note = body.getText().toString();


						// An empty body only shows a toast. The dialog still closes, because
						// AlertDialog buttons dismiss it by default.
						if (note.length() == 0) {
							ToastHelper.showToast(Blog_Details.this, getString(R.string.short_comment_lenght));
							return;

						} else {


							// Form-encoded body for the comment post, e.g.
							// rowid=12&rate=4.0&uid=7&submit=true&commentTxt=..., where rate is
							// the float the RatingBar reports.
							Uri.Builder builder = new Uri.Builder()
									.appendQueryParameter("rowid", args.getString("id"))
									.appendQueryParameter("rate", "" + ratingBar.getRating())
									.appendQueryParameter("uid", uid)
									.appendQueryParameter("submit", "true")
									.appendQueryParameter("commentTxt", note);

							String query = builder.build().getEncodedQuery();
							TextSubmitListener listener = new TextSubmitListener() {
								@Override
								public void onSubmit(String result) {


									int msgId;
									if (result.equals("errordade")) {
										msgId = R.string.error_dade;
									} else {
										// A reply containing @@ carries a server message. The
										// markers are stripped before it is shown, so "@@Wait@@"
										// becomes "Wait", and no rating is sent.
										if (result.contains("@@")) {
											String message = result.replace("@@", "");
											ToastHelper.showToast(getApplicationContext(), message);
											return;
										} else {


											long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;

											// send the rating separately
											Uri.Builder builder = new Uri.Builder()
													.appendQueryParameter("rowid", args.getString("id"))
													.appendQueryParameter("selecteEmtiz", "" + ratingBar.getRating())
													.appendQueryParameter("uid", uid)
													.appendQueryParameter("submitNazar", "true");
											// Sends the same rating under different parameter
											// names to disTut.php, as a second post made only
											// after the comment is accepted.
											String query = builder.build().getEncodedQuery();

											TextSubmitListener listener = new TextSubmitListener() {
												@Override
												public void onSubmit(String result) {


													if (result.equals("errordade")) {
														ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
														return;
													}

												}
											};


											// The success toast below is shown as soon as this
											// request starts, without waiting for its result. Only
											// a failed rating post adds a second toast.
											new HttpPostTask(listener, false, Blog_Details.this, "", query).execute((getString(R.string.url) + "/disTut.php?n=" + rand));

											msgId = R.string.comment_send_successfully;
										}
									}
									// Reached for errordade or for an accepted comment; the @@
									// branch returns before this line.
									ToastHelper.showToast(getApplicationContext(), getString(msgId));
								}
							};


							// Posting the comment shows progress; the rating post does not.
							new HttpPostTask(listener, true, Blog_Details.this, "", query).execute(getString(R.string.url) + "/sendMsgComments.php");


						}


					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
		// These views are looked up only after show(), because AlertDialog creates its message and
		// button views when it is first shown.
		TextView messageView = commentDialog.findViewById(android.R.id.message);

		messageView.setTypeface(font);
		Button positiveButton = commentDialog.findViewById(android.R.id.button1);
		positiveButton.setTypeface(font);
		Button negativeButton = commentDialog.findViewById(android.R.id.button2);

		negativeButton.setTypeface(font);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar is styled before super.onCreate and setContentView.
		int color = ContextCompat.getColor(this, R.color.gray);
		AppUtils.setLightStatusBar(this, color);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_blogdetails);
		// readArgs must come first, since it fills args and font and shows the loader that this
		// method relies on.
		readArgs();
		title = args.getString("onvan");
		imageView = findViewById(R.id.img);
		imageName = args.getString("img");
		loadImage(imageName);
		((TextView) findViewById(R.id.onvan)).setText(args.getString("onvan"));


		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String result) {

				// Comments are fetched only after the article reply arrives, whether it succeeded
				// or failed, so the two GET requests never overlap.
				loadComments();
				loader.hide("");
				if (result.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
				} else {
					StringBuilder buf = new StringBuilder(result);


					// add a full width to every image; each insert shifts later positions by 12 chars
					int next = 0, i = 0;
					while (next != -1) {
						// The search starts one past the previous match, and result itself is
						// never changed. With matches at 30 and 80 in result, the inserts land at
						// 30 and 80 + 12 = 92 in buf.
						next = result.indexOf("src", next + 1);

						if (next != -1) {
							buf.insert((next + (i * 12)), "width=\"100%\"");
						}
						i++;
					}
					WebView webView = findViewById(R.id.wb);
					WebSettings settings = webView.getSettings();
					settings.setDefaultTextEncodingName("utf-8");
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					settings.setSaveFormData(false);
					settings.setSupportZoom(false);


					settings.setBuiltInZoomControls(false);

					Resources resources = getResources();

					// The client from createSslWebViewClient is installed only when the
					// ForGooglePlay flag is true; otherwise no client is set.
					if (resources.getBoolean(R.bool.ForGooglePlay)) {
						webView.setWebViewClient(AppUtils.createSslWebViewClient(Blog_Details.this));
					}
					// The base URL is null, and the @font-face loads yekan.ttf from the app
					// assets. The CSS also sets the image width to 100% so that images without the
					// inserted attribute scale as well.
					webView.loadDataWithBaseURL(null, "<html><head><style>@font-face { font-family: myface;src: url(\"file:///android_asset/yekan.ttf\");} BODY, HTML {" +
							"background: transparent;  }" +
							"img{display: inline; height: auto;width: 100% !important;} " +
							"body,div {  font-family: 'myface';} " +
							"</style></head><body><div style='text-align: justify; line-height: 25px;width:99%' dir='rtl'>" + buf.toString() + "</div></body></html>", "text/html", "utf-8", null);


				}


			}
		};


		new HttpGetTask(listener, true, Blog_Details.this, "").execute(getString(R.string.url) + "/getBlogDetails.php?id=" + args.getString("id"));
		// Runs here with the onvan title; loadComments may call it again with the name from the
		// comments reply.
		setupToolbar();



	}


}
