package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.data.HybrisRecurringPrice;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.util.ProductPriceUtil;
import com.valtavo.matkatv.widget.HybrisSubProduct;
import com.valtavo.matkatv.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Details of the shop product in the "hybris_id" extra: its offers (sub-products) with prices and
 * contract periods, and buying the chosen offer with the user's PIN. With "details_available"
 * the offers are already in HybrisService; otherwise they are fetched (events 701/702). The buy
 * answer (703/704) and the order status (705/706) carry a license status; an order in progress
 * is polled until it ends. A completed purchase sets RESULT_OK and reloads the product.
 */
public class ProductDetailsActivity extends BaseActivity {

	private static final long ORDER_POLL_DELAY = 3000;

	private final Handler orderPollHandler = new Handler();
	private String productId;
	/** The offer to buy: the chosen sub-product, or the product itself when it has none. */
	private String selectedProductId;
	private View selectedOffer;
	private TextView titleText;
	private TextView descriptionText;
	private ImageView logo;
	private LinearLayout offers;
	private EditText pinText;
	private View buyButton;
	private TextView statusText;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		initializeToolbar(true);

		titleText = (TextView) findViewById(R.id.product_name);
		descriptionText = (TextView) findViewById(R.id.product_description);
		logo = (ImageView) findViewById(R.id.product_logo);
		offers = (LinearLayout) findViewById(R.id.product_offers);
		pinText = (EditText) findViewById(R.id.product_pin);
		buyButton = findViewById(R.id.product_buy);
		statusText = (TextView) findViewById(R.id.product_status);
		progress = (ProgressBar) findViewById(R.id.product_details_progress);

		productId = getIntent().getStringExtra("hybris_id");
		buyButton.setOnClickListener(v -> {
			statusText.setText("");
			hybrisService.buyProduct(selectedProductId, pinText.getText().toString());
		});

		showProduct();
		if (!getIntent().getBooleanExtra("details_available", false)) {
			hybrisService.fetchProductDetails(productId);
		}
	}

	@Override
	protected void onDestroy() {
		orderPollHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 701:
		case 705:
			progress.show();
			return true;
		case 702:
			progress.dismiss();
			showProduct();
			return true;
		case 703:
			progress.show();
			buyButton.setEnabled(false);
			statusText.setText(R.string.product_purchase_started);
			return true;
		case 704:
		case 706:
			progress.dismiss();
			showPurchaseStatus(data.getInt(HybrisService.ARG_LICENSE_STATUS),
					data.getString(HybrisService.ARG_ORDER_ID), data.getInt(HybrisService.ARG_ERROR_CODE));
			return true;
		default:
			return super.handleMessage(msg);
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

	/**
	 * Shows the product and one offer view per sub-product that has a recurring price. Without
	 * such offers the product itself is bought.
	 */
	private void showProduct() {
		HybrisProduct product = hybrisService.getProductsList().get(productId);
		if (product != null) {
			titleText.setText(product.getTitle());
			descriptionText.setText(product.getDescription());
			if (!TextUtils.isEmpty(product.getThumbnailUrl())) {
				Glide.with(this).load(product.getThumbnailUrl()).into(logo);
			}
		}

		offers.removeAllViews();
		selectedOffer = null;
		List<HybrisProduct> subProducts = hybrisService.getSubProductsList().get(productId);
		if (subProducts != null) {
			for (HybrisProduct subProduct : subProducts) {
				HybrisRecurringPrice price = subProduct.getRecurringPrice();
				if (price == null || price.getPricing() == null || price.getPricing().isEmpty()) {
					continue;
				}
				offers.addView(createOffer(subProduct, price));
			}
		}
		// With offers, one of them has to be chosen before buying.
		selectedProductId = offers.getChildCount() > 0 ? null : productId;
		buyButton.setEnabled(selectedProductId != null);
	}

	private HybrisSubProduct createOffer(HybrisProduct subProduct, HybrisRecurringPrice price) {
		HybrisSubProduct offer = new HybrisSubProduct(this);
		offer.setContractName(subProduct.getTitle(), View.VISIBLE);
		offer.setContractPrice(String.format("%.2f %s", ProductPriceUtil.getItemPrice(price.getPricing()),
				getString(R.string.product_pricing_eurpermonth)));
		int period = price.getContract() == null ? 0 : price.getContract().getPeriod();
		if (period > 0) {
			offer.setContractDuration(String.format("%d %s", period, getString(R.string.product_months_contract)),
					View.VISIBLE);
			offer.setContractNormPrice(getString(R.string.product_total_price, ProductPriceUtil.getTotalPrice(price)),
					View.VISIBLE);
		} else {
			offer.setContractDuration("", View.GONE);
			offer.setContractNormPrice("", View.GONE);
		}
		offer.setContractTermsButtonVisibility(View.GONE);
		offer.setOnSelectProductEvent(v -> {
			if (selectedOffer != null) {
				selectedOffer.setActivated(false);
			}
			selectedOffer = offer;
			offer.setActivated(true);
			selectedProductId = subProduct.getServiceId();
			buyButton.setEnabled(true);
		});
		return offer;
	}

	/**
	 * 100 ends the purchase, 103 polls the order again, 102 is a cancel, and anything else (101,
	 * or no status) a failure, with the server's error code when it gave one.
	 */
	private void showPurchaseStatus(int licenseStatus, final String orderId, int errorCode) {
		pinText.setText("");
		switch (licenseStatus) {
		case HybrisService.LICENSE_STATUS_TRUE:
			statusText.setText(R.string.product_purchase_success);
			setResult(RESULT_OK);
			// The catalogue takes the user's new licence from the server.
			hybrisService.fetchProductListDetails(new ArrayList<>(Collections.singletonList(productId)));
			return;
		case HybrisService.LICENSE_STATUS_PROGRESS:
			statusText.setText(R.string.product_purchase_progress);
			orderPollHandler.postDelayed(() -> hybrisService.fetchOrderDetails(orderId), ORDER_POLL_DELAY);
			return;
		case 102:
			statusText.setText(R.string.product_purchase_cancelled);
			break;
		default:
			statusText.setText(errorCode != 0 ? getString(R.string.product_purchase_failed_code, errorCode)
					: getString(R.string.product_purchase_failed));
			break;
		}
		buyButton.setEnabled(true);
	}
}
