/*
 * Activity that only runs the base creation step and sets no layout or state.
 */
package com.elsatro.android;

import android.app.Activity;
import android.os.Bundle;

public class AccountsManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
