/*
 * Shows a contact screen whose only header action is back, which closes it. Tapping either phone
 * label starts a direct call to that number, and if the call cannot be started a toast says the
 * device lacks the feature.
 */
package com.alnenex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_layout);

		findViewById(R.id.ivHeaderAdd).setVisibility(View.GONE);
		findViewById(R.id.ivHeaderChecked).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivHeaderLogout)).setVisibility(View.INVISIBLE);

		ImageView headerBack = (ImageView) findViewById(R.id.ivHeaderBack);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returning false leaves the touch unconsumed, so the click listener above still receives
		// the tap.
		headerBack.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});

		((TextView) findViewById(R.id.txtPhoneNumber)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// ACTION_CALL dials straight away instead of opening the dialer. Any exception
					// from starting it, such as a missing call permission or no handling activity,
					// is caught and shown as a toast.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: (555) 010-0100"));
					startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ContactUsActivity.this,
							ContactUsActivity.this.getString(R.string.txt_device_does_not_this_feature),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		((TextView) findViewById(R.id.txtPhoneNumber2)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: +49 555 0100-0"));
					startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ContactUsActivity.this,
							ContactUsActivity.this.getString(R.string.txt_device_does_not_this_feature),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
