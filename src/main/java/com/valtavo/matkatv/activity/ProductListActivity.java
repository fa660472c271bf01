package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.ProductListAdapter;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Lists the shop products whose hybris ids come in the "hybris_id" extra, each with its best
 * offer. Choosing an offer opens the product details (request 9001); a purchase made there ends
 * this screen with RESULT_OK. Back leaves it with RESULT_CANCELED.
 */
public class ProductListActivity extends BaseActivity {

	private static final int PRODUCT_DETAILS_REQUEST_CODE = 9001;

	private ProductListAdapter adapter;
	private ArrayList<String> productIds;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		initializeToolbar(true);

		progress = findViewById(R.id.product_list_progress);
		productIds = getIntent().getStringArrayListExtra("hybris_id");
		adapter = new ProductListAdapter(this, R.layout.item_product_list);
		((ListView) findViewById(R.id.product_list)).setAdapter(adapter);
		// The rows are filled when the details arrive with event 702.
		adapter.loadProducts(productIds);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_STARTED:
			progress.show();
			return true;
		case EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED:
			progress.dismiss();
			if (productIds != null) {
				adapter.updateProductDetails(productIds);
			}
			return true;
		default:
			return super.handleMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PRODUCT_DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
