/*
 * Lists Hybris products in an ArrayAdapter, one row per product with title, description, thumbnail
 * and a summary of one sub-product offer. Callers ask the HybrisService taken from the App object
 * to fetch details through loadProducts. They then call updateProductDetails to fill the adapter
 * from the service's product map by id. When a row is drawn, updateSubProductDetails reads the
 * service's sub-product map for the product's service id and builds at most one HybrisSubProduct
 * view, showing either a no-contract monthly price or the longest contract. A tap on that view
 * opens ProductDetailsActivity.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.ProductDetailsActivity;
import com.valtavo.matkatv.data.HybrisPrice;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.data.HybrisRecurringPrice;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.util.ProductPriceUtil;
import com.valtavo.matkatv.widget.HybrisSubProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends ArrayAdapter<HybrisProduct> {
    private final HybrisService hybrisService;
    private final Activity activity;

    /**
     * Row holder stored in the view's tag, so recycled rows skip the findViewById lookups.
     */
    private class Layout{
        int position = -1;
        private final ImageView channelLogo;
        private final TextView titleText;
        private final TextView descriptionText;
        private final LinearLayout mainOfferContainer;

        Layout(View view){
            channelLogo = view.findViewById(R.id.details_program_channel);
            titleText = view.findViewById(R.id.product_name);
            descriptionText = view.findViewById(R.id.product_description);
            mainOfferContainer = view.findViewById(R.id.product_main_offer);
        }
    }

    public ProductListAdapter(Activity activity, int resource){
        super(activity, resource);
        this.activity = activity;
        this.hybrisService = ((App)activity.getApplication()).hybrisService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries the Layout tag it received when it was inflated here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product_list,
                    parent, false);
            convertView.setTag(new Layout(convertView));
        }

        Layout layout = (Layout) convertView.getTag();
        final HybrisProduct hybrisProduct = getItem(position);
        // An item can be null because updateProductDetails adds whatever the map returns,
        // including null for an unknown id; its row is then shown empty.
        if (hybrisProduct != null) {
            layout.titleText.setText(hybrisProduct.getTitle());
            layout.descriptionText.setText(hybrisProduct.getDescription());
            updateSubProductDetails(layout, hybrisProduct.getServiceId());
            String thumbnailUrl = hybrisProduct.getThumbnailUrl();
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                Glide.with(parent.getContext())
                        .load(thumbnailUrl)
                        .into(layout.channelLogo);
            } else {
                Glide.clear(layout.channelLogo);
            }
        } else {
            layout.titleText.setText(null);
            layout.descriptionText.setText(null);
            layout.mainOfferContainer.removeAllViews();
            Glide.clear(layout.channelLogo);
        }

        return convertView;
    }

    /**
     * A null list is ignored. The adapter's own items are not changed here; they change only
     * through updateProductDetails.
     */
    public void loadProducts(ArrayList<String> products){
        if(products == null)
            return;
        hybrisService.fetchProductListDetails(products);
    }

    /**
     * Replaces the adapter items with the given products from the service's product list.
     * @param productsToDisplay list of products that should be displayed
     */
    public void updateProductDetails(ArrayList<String> productsToDisplay){
        clear();

        Map<String,HybrisProduct> productsList = hybrisService.getProductsList();
        // Items follow the order of productsToDisplay, and an id repeated there appears twice. An
        // id missing from the service map adds a null item.
        for(int s=0;s< productsToDisplay.size();s++) {
            HybrisProduct hybrisProduct = productsList.get(productsToDisplay.get(s));
            add(hybrisProduct);
        }

        notifyDataSetChanged();
    }


    /**
     * Builds the offer box for one row. It removes any earlier offer view, then scans the
     * service's sub-products for serviceId and turns them into a single HybrisSubProduct view, or
     * adds nothing when no sub-product qualifies.
     */
    private void updateSubProductDetails(Layout layout, final String serviceId){
        if(layout == null || serviceId == null)
            return;

        HybrisSubProduct contractProduct = null;
        // Length in months of the contract currently shown. A later sub-product replaces it only
        // if its period is at least this long, so on equal periods the later one wins.
        int currentPeriod = 0;
        String contractPrice;
        // Cleared before the early returns below, so a row whose product has no sub-products shows
        // no stale offer from a recycled view.
        layout.mainOfferContainer.removeAllViews();

        List<HybrisProduct> productList = hybrisService.getSubProductsList().get(serviceId);
        if(productList == null)
            return;

        for(int r=0;r< productList.size();r++) {
            HybrisRecurringPrice hybrisRecurringPrice = null;
            try {
                hybrisRecurringPrice = productList.get(r).getRecurringPrice();
                if (hybrisRecurringPrice == null || hybrisRecurringPrice.getPricing().size() == 0)
                    continue;

                //check if we have a contract. Collect details on longest contract
                if (hybrisRecurringPrice.getContract().getPeriod() == 0) { //no contract
                    // A no-contract offer with a positive price ends the scan at once. It
                    // overwrites any contract details gathered so far and hides the duration,
                    // normal price and name fields. A price of zero or less skips the entry and
                    // the scan goes on.
                    double itemPrice = ProductPriceUtil.getItemPrice(hybrisRecurringPrice.getPricing());
                    if(itemPrice > 0.0){
                        contractPrice = String.format("%.2f %s", itemPrice, activity.getString(R.string.product_pricing_eurpermonth));
                        if(contractProduct == null)
                            contractProduct = new HybrisSubProduct(activity);

                        contractProduct.setContractPrice(contractPrice);
                        contractProduct.setContractDuration("", View.GONE);
                        contractProduct.setContractNormPrice("",View.GONE);
                        contractProduct.setContractName("", View.GONE);
                        break;
                    }   continue;
                } else {
                    if (currentPeriod > hybrisRecurringPrice.getContract().getPeriod()) //get the longest contract
                        continue;
                }

                if(contractProduct == null)
                    contractProduct = new HybrisSubProduct(activity);

                currentPeriod = hybrisRecurringPrice.getContract().getPeriod();
                contractProduct.setContractName(String.format("%d %s", (hybrisRecurringPrice.getContract().getPeriod()), activity.getString(R.string.product_months_contract)), View.VISIBLE);
                // The normal-price line appears only when getNormalPrice returns a positive value.
                double norm = ProductPriceUtil.getNormalPrice(hybrisRecurringPrice.getPricing());
                if(norm > 0.0)
                    contractProduct.setContractNormPrice(String.format("%s %.2f %s", activity.getString(R.string.product_normal_price), norm, activity.getString(R.string.product_pricing_eurpermonth)), View.VISIBLE);
                else
                    contractProduct.setContractNormPrice("", View.GONE);

                int months = hybrisRecurringPrice.getContract().getPeriod();
                String resource = activity.getString(R.string.product_months_duration);
                // With exactly two price tiers only the first is shown, and its months come from
                // its interval. For example, start 0 and end 6 gives 6, start 1 and end 6 gives 6
                // - 1 + 1 = 6, and start 4 and end 12 gives 9. A positive first price switches the
                // duration text to the first-period resource.
                if(hybrisRecurringPrice.getPricing().size() == 2) {
                    contractProduct.setContractPrice(String.format("%.2f %s", hybrisRecurringPrice.getPricing().get(0).getPrice(), activity.getString(R.string.product_pricing_eurpermonth)));
                    HybrisPrice price = hybrisRecurringPrice.getPricing().get(0);

                    double itemPrice = price.getPrice();
                    if (price.getIntervalStart() == 0)
                        months = price.getIntervalEnd();
                    else
                        months = (price.getIntervalEnd() - price.getIntervalStart()) + 1;
                    if(itemPrice > 0.0)
                        resource = activity.getString(R.string.product_months_duration_first);
                }else{
                    //process upto N items
                    List<String> prices = new ArrayList<>();
                    String itemFormatted;
                    // Each tier becomes one text, and all are joined with commas. An open end of
                    // -1 shows the start month, a tier starting at month 1 shows its end month,
                    // and any other tier shows start-end, such as 4-12.
                    for (HybrisPrice hybrisPrice : hybrisRecurringPrice.getPricing()) {
                        /*
                        for case where we have example 1- or 1-5
                        */
                        if (hybrisPrice.getIntervalEnd() == -1)
                            itemFormatted = String.format("%d %s %.2f %s",
                                    hybrisPrice.getIntervalStart(),
                                    activity.getString(R.string.product_pricing_month),
                                    hybrisPrice.getPrice(), activity.getString(R.string.product_pricing_eurpermonth));
                        else if (hybrisPrice.getIntervalStart() == 1)
                            itemFormatted = String.format("%d %s %.2f %s",
                                    hybrisPrice.getIntervalEnd(),
                                    activity.getString(R.string.product_pricing_month),
                                    hybrisPrice.getPrice(), activity.getString(R.string.product_pricing_eurpermonth));
                        else
                            itemFormatted = String.format("%d-%d %s %.2f %s",
                                    hybrisPrice.getIntervalStart(), hybrisPrice.getIntervalEnd(),
                            activity.getString(R.string.product_pricing_month),
                                    hybrisPrice.getPrice(), activity.getString(R.string.product_pricing_eurpermonth));

                        prices.add(itemFormatted);
                    }

                    contractPrice = TextUtils.join(", ",prices);
                    contractProduct.setContractPrice(contractPrice);
                }


                // Fills the chosen resource's format placeholder with months, which is the
                // contract period unless the two-tier branch replaced it.
                contractProduct.setContractDuration(String.format(resource, months), View.VISIBLE);
            }catch(Exception e){
                // An exception on one sub-product is printed and the scan moves to the next.
                // Changes already made to contractProduct for that entry stay in place.
                e.printStackTrace();
            }
        }//end for recurring products

        if(contractProduct != null) {
            // Hides the terms button. A tap opens ProductDetailsActivity for this service id with
            // details_available set, expecting a result under request code 9001.
            contractProduct.setContractTermsButtonVisibility(View.GONE);
            contractProduct.setOnSelectProductEvent(v -> {
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("hybris_id", serviceId);
                intent.putExtra("details_available", true);
                activity.startActivityForResult(intent, 9001);
            });
            layout.mainOfferContainer.addView(contractProduct);
        }
    }
}
