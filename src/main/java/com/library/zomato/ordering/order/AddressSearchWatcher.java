/*
 * Reacts to each edit of the address search box of an AddUserAddressFragment, reading and writing
 * that fragment's fields directly. Each change stores the text on the fragment and filters its
 * subzone list. Clearing the box resets the default suggestion section. Two or more characters
 * start a remote lookup: either one AddressFetchTask per edit, or two SearchTask slots kept in
 * fragment.items that take turns.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

class AddressSearchWatcher implements TextWatcher {
	final AddUserAddressFragment fragment;

	AddressSearchWatcher(AddUserAddressFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void afterTextChanged(Editable editable) {

		String searchText = editable.toString();
		fragment.searchText = searchText;

		// The local subzone filter runs on every change, including empty and one-character text,
		// for which no remote search starts.
		if(fragment.subzoneAdapter!=null) fragment.subzoneAdapter.getSearchFilter().filter(fragment.searchText);

		if (searchText.length() == 0){
			if(fragment.clearSearchButton.getVisibility()!=View.GONE){
				fragment.clearSearchButton.setVisibility(View.GONE);
			}

			// the last suggestion list of type 2 receives the default suggestions
			SuggestionList availableLoc = new SuggestionList(fragment);

			// If several sections have type 2, the loop keeps the last one. If there are none, the
			// freshly built list is used instead.
			for(SuggestionList list : fragment.sections){
				if(list.getType() == 2){
					availableLoc = list;
				}
			}

			// Defaults load only for a positive section type. When skipDefaultSuggestions is set,
			// the section is just emptied and nothing is fetched.
			if(availableLoc.getType()>0 && !fragment.skipDefaultSuggestions){
				new AddressFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "true"});
				if(fragment.savedAddresses != null && fragment.savedAddresses.getCount() > 0) {
					availableLoc.setItems(new SavedAddressList(this));
				}else{
					availableLoc.setItems(new ArrayList<>());
				}
			}else if(availableLoc.getType() >0 && fragment.skipDefaultSuggestions){
				availableLoc.setItems(new ArrayList<>());
			}
		}

		if (searchText.length() >= 1) {
			if (searchText.length() >= 2) {
				if(!fragment.useParallelSearch){
					new AddressFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[]{searchText, "false"});
				}else{
					// With parallel search, slots 0 and 1 take turns. For example, edits at index
					// 0, 1, 0 put the third search in slot 0, and that cancels the first task if
					// it has not finished.
					if(fragment.searchTaskIndex < fragment.items.size() && fragment.items.get(fragment.searchTaskIndex) != null){
						if(fragment.items.get(fragment.searchTaskIndex).getStatus() != AsyncTask.Status.FINISHED){
							fragment.items.get(fragment.searchTaskIndex).cancel(true);
						}
						fragment.items.remove(fragment.searchTaskIndex);
					}else if(fragment.searchTaskIndex > fragment.items.size()){
						// Clamping the index to the list size makes the add below append instead
						// of throwing.
						fragment.searchTaskIndex = fragment.items.size();
					}

					SearchTask st = new SearchTask(fragment,searchText,fragment.searchTaskIndex);
					fragment.items.add(fragment.searchTaskIndex,st);
					fragment.items
						.get(fragment.searchTaskIndex)
						.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
					fragment.searchTaskIndex = (fragment.searchTaskIndex + 1)%2;
				}

			}
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
