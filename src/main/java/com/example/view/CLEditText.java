package com.example.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that keeps its text watchers, so that a list row it is reused in can remove them all at once.
 */
public class CLEditText extends EditText {
	private List<TextWatcher> watchers;

	public CLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null) {
			watchers.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		if (watchers != null) {
			for (TextWatcher watcher : new ArrayList<TextWatcher>(watchers)) {
				removeTextChangedListener(watcher);
			}
		}
	}
}
