/*
 * Bare activity that only runs the base onCreate, sets no layout and ignores clicks.
 */
package com.bp.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class StubActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


	@Override
	public void onClick(View v) {

	}
}
