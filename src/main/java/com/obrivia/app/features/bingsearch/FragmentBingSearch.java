/*
 * Runs a web search inside an embedded WebView. The search button or the keyboard's search action
 * URI-encodes the typed text, appends it to BING_URL and loads the result while a progress dialog
 * shows and the WebView stays hidden. When a page finishes loading, the dialog is dismissed, a
 * script removes the page element with id b_header, and the WebView is made visible. Releasing the
 * back key becomes a message on handler, so the WebView steps back through its own history.
 * onResume makes the host's nav_wrapper visible again.
 */
package com.obrivia.app.features.bingsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.SingletonCleverTap;

public class FragmentBingSearch extends Fragment {

	@BindView(R.id.web_view_bing)
	WebView webView;

	@BindView(R.id.btn_search)
	View searchView;

	@BindView(R.id.edit_text_search)
	EditText editText;

	public static final String BING_URL = "http://www.bing.com/search?q=";
	View rootView;

	/**
	 * Bound to the looper of the thread that constructs the fragment. Message 1 makes the WebView
	 * go back one page, and other codes are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					webViewGoBack();
					break;
				default:

			}
		}
	};


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bing_search, container, false);
		ButterKnife.bind(this, rootView);

		// Stays hidden until onPageFinished runs, which queues the header-removal script and then
		// shows the view.
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("loading...");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is dismissed only while the fragment is still attached and the dialog
				// is up. The script and the visibility change run either way.
				if(getActivity() != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				webView.loadUrl("javascript:var con = document.getElementById('b_header'); con.parentNode.removeChild(con); ");
				webView.setVisibility(View.VISIBLE);
			}
		});

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SingletonCleverTap("user searches on Bing", "Clicked");
				startSearch(progressDialog);
			}

		});


		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Because of short-circuiting, only IME_ACTION_SEARCH starts a search. Since
				// startSearch always returns true, that action is consumed, and every other action
				// returns false to the system.
				return (actionId == EditorInfo.IME_ACTION_SEARCH &&
						startSearch(progressDialog));
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if(keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_UP){
					// The key is consumed only on ACTION_UP when there is history to go back to.
					// With no history, false is returned and the key is not consumed.
					if(webView.canGoBack()){
						handler.sendEmptyMessage(1);
						consumed = true;
					}
				}
				return consumed;
			}
		});
		return rootView;
	}

	private boolean startSearch(ProgressDialog progressDialog){
		webView.setVisibility(View.INVISIBLE);
		String editableText = editText.getEditableText().toString();
		// For input "a b&c", Uri.encode gives "a%20b%26c", which is appended to BING_URL. Empty
		// input ends the URL at "q=". The full URL is passed through Constants.getLocalPage before
		// loading.
		webView.loadUrl(Constants.getLocalPage(BING_URL + Uri.encode(editableText)));
		progressDialog.show();
		// Requires an attached activity. The keyboard is hidden only when some view in the window
		// has focus.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		searchView.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 2000L);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (activity instanceof ActivityDiscover){
			if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE){
				activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
			}
		}

	}

	private void webViewGoBack(){
		webView.goBack();
	}

}
