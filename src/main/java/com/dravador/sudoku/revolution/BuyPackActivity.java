/*
 * Shows a purchase screen for either a single puzzle pack or all packs, as chosen by intent
 * extras. onCreate resolves the product id and reads the purchased flag stored locally under that
 * id. It then builds the layout in code and, if the item is not yet bought, connects a
 * BillingClient. Once connected, the client queries product details so the price can replace the
 * buy button's label. A tap on buy launches the billing flow. onPurchasesUpdated acknowledges a
 * matching purchase and calls markPurchased, which stores the flag and, for a single pack, moves
 * on to the pack's level list. The connection is ended in onDestroy.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BuyPackActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * True when the "isBuyAll" extra equals 1.
     */
    boolean buyAll;
    /**
     * Read from the intent only when buyAll is false; otherwise it stays null.
     */
    GameTypes.Pack chosenPack;
    boolean purchased;
    /**
     * Either the unlock-all key or the pack's product id. It serves both as the product queried
     * from billing and as the suffix of the purchased-flag preference key.
     */
    String skuId;

    /**
     * Null until the details query returns. Until then launchBillingFlow does nothing on a tap.
     */
    private SkuDetails skuDetails;
    private BillingClient billingClient;
    /**
     * Lets callbacks find the buy button again, since it is created in code without an id.
     */
    final int buyButtonTag = 3006;

    /**
     * Only one product is queried, so the first entry is taken. Its localized price replaces the
     * button label.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.d("DEBUG", "error when getting sku details, " + billingResult.getDebugMessage());
            return;
        }

        if (skuDetailsList == null)
            return;

        if (skuDetailsList.size() < 1)
            return;

        skuDetails = skuDetailsList.get(0);
        if (skuDetails != null) {
            String price = skuDetails.getPrice();

            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
            Button buyButton = (Button)mainLayout.findViewWithTag(buyButtonTag);
            buyButton.setText(price);

        }

    }

    private void onBuyClicked(View v) {

        launchBillingFlow();

    }

    private void onBackClicked(View v) {

        closeActivity();
    }

    void showAlert(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert);
        builder.setPositiveButton("OK", null);
        Log.d("SS", "Showing alert dialog: " + alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void closeActivity() {

        super.finish();
        overridePendingTransition(0,0);
    }

    public void launchBillingFlow() {

        // A purchase already recorded only gets a toast, with no new billing flow.
        if (purchased) {
            Toast.makeText(this, "You have purchased already!!", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Always logs, but shows a dialog only when the message is non-empty.
     */
    void showError(String alert) {
        Log.e("SS", "**** Error: " + alert);
        if (alert.equals("")) return;

        showAlert("Error: " + alert);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(skuId)) {

                    // grant entitlement to the user
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams ackPurchaseParams = AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(ackPurchaseParams, purchaseAckListener);
                    }

                    markPurchased();

                }
            }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d("DEBUG", "user canceled, msg = " + billingResult.getDebugMessage());
        } else {
            // Handle any other error codes.
            Log.d("DEBUG", "error purchasing = " + billingResult.getDebugMessage());
            showError(billingResult.getDebugMessage());
        }

    }

    /**
     * Only logs the result of the acknowledgement.
     */
    AcknowledgePurchaseResponseListener purchaseAckListener = billingResult -> {
        Log.d("DEBUG", "buy pack Purchase acknowledged");
    };

    /**
     * Two bullet lines: the all-packs title and the ad-removal line.
     */
    public String getAllPacksDescription() {

        String desc = "";

        desc = "- " + getString(R.string.buy_all_packs_title) + "\n";
        desc += "- " + getString(R.string.remove_ad);

        return desc;
    }

    /**
     * Adds one bullet line describing the pack's mode, then always the ad-removal line. A pack
     * without a case gets only the ad-removal line.
     */
    public String getPackDescription(GameTypes.Pack pack) {

        String s = "";

        switch (pack) {
            case kPackEvenOdd:
                s = "- " + getString(R.string.mode_desc_even_odd) + "\n";
                break;
            case kPackHyper:
                s = "- " + getString(R.string.mode_desc_hyper) + "\n";
                break;
            case kPackX:
                s = "- " + getString(R.string.mode_desc_x) + "\n";
                break;
            case kPackJigsawX:
                s = "- " + getString(R.string.mode_desc_jigsaw_x) + "\n";
                break;
            default:
                break;
        }

        s += "- " + getString(R.string.remove_ad);

        return s;
    }

    /**
     * Queries a single in-app product asynchronously; the answer arrives in onSkuDetailsResponse.
     */
    public void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            onSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }

    /**
     * Writes the same key that onCreate reads to set purchased. apply() saves in the background.
     */
    public void markPurchased() {

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_HAS_PURCHASED_PREFIX" + skuId, 1);
        editor.apply();

        purchased = true;
        openMoreLevels();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pack);

        int layoutWidth, layoutHeight;
        Display display = getWindowManager().getDefaultDisplay();
        layoutWidth = display.getWidth();
        layoutHeight = display.getHeight();

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        Typeface arialRounds = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        buyAll = extras.getInt("isBuyAll") == 1;
        if (buyAll == false) {
            chosenPack = (GameTypes.Pack) getIntent().getSerializableExtra("chosenPack");
        }

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
        skuId = buyAll ? GameTypes.unlockAllKey : GameTypes.packProductId(chosenPack);
        // A missing key reads as 0, so the item counts as not purchased.
        purchased = prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + skuId, 0) == 1;

        // pack title
        TextView packTitle = new TextView(this);
        String packTitleStr = buyAll ? getString(R.string.buy_all_packs_title) : GameTypes.packTitle(chosenPack, this);
        packTitle.setText(packTitleStr);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight * 50 / 480);
        params.leftMargin = 0;
        params.topMargin = layoutHeight * 18 / 480;
        packTitle.setLayoutParams(params);

        packTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        packTitle.setTypeface(arialRounds);
        packTitle.setTextColor(Color.BLACK);
        packTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_main_button));

        mainLayout.addView(packTitle);

        // Details label
        TextView detailsLabel = new TextView(this);
        detailsLabel.setText(R.string.details);

        params = new RelativeLayout.LayoutParams(layoutWidth * 80 / 320, layoutHeight * 30 / 480);
        params.leftMargin = layoutWidth * 20 / 320;
        params.topMargin = layoutHeight * 68 / 480;
        detailsLabel.setLayoutParams(params);

        detailsLabel.setGravity(Gravity.START);
        detailsLabel.setTypeface(null, Typeface.BOLD);
        detailsLabel.setTextColor(Color.BLACK);
        detailsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));

        mainLayout.addView(detailsLabel);

        // description
        TextView packDesc = new TextView(this);
        String packDescStr = buyAll ? getAllPacksDescription() : getPackDescription(chosenPack);
        packDesc.setText(packDescStr);

        params = new RelativeLayout.LayoutParams(layoutWidth * 280 / 320, layoutHeight * 250 / 480);
        params.leftMargin = layoutWidth * 20 / 320;
        params.topMargin = layoutHeight * 110 / 480;
        packDesc.setLayoutParams(params);

        packDesc.setGravity(Gravity.START);
        packDesc.setTextColor(Color.BLACK);
        packDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));

        mainLayout.addView(packDesc);

        // buy button
        Button buyButton = new Button(this);
        params = new RelativeLayout.LayoutParams(layoutWidth * 100 / 320, layoutHeight * 30 / 480);
        params.leftMargin = layoutWidth * 200 / 320;
        params.topMargin = layoutHeight * 68 / 480;
        buyButton.setLayoutParams(params);

        buyButton.setText(R.string.buy);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));

        buyButton.setTag(buyButtonTag);

        Drawable d = getResources().getDrawable(R.drawable.level_bgn_1);
        buyButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { d}));

        buyButton.setOnClickListener(v -> onBuyClicked(v));
        mainLayout.addView(buyButton);

        // back button
        Button backButton = new Button(this);
        params = new RelativeLayout.LayoutParams(layoutWidth * 37 / 320, layoutHeight * 37 / 480);
        params.leftMargin = layoutWidth * 7 / 320;
        params.topMargin = layoutHeight * 8 / 480;
        backButton.setLayoutParams(params);

        d = getResources().getDrawable(R.drawable.btn_back);
        backButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { d }));

        backButton.setOnClickListener(v -> onBackClicked(v));
        mainLayout.addView(backButton);

        // The pack icon is shown only for a single pack; the all-packs screen has none.
        if (buyAll == false) {
            ImageView packIcon = new ImageView(this);
            params = new RelativeLayout.LayoutParams(layoutWidth * 37 / 320, layoutHeight * 37 / 480);
            params.leftMargin = layoutWidth * 276 / 320;
            params.topMargin = layoutHeight * 8 / 480;
            packIcon.setLayoutParams(params);

            packIcon.setImageResource(GameTypes.packIconRes(chosenPack));
            packIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainLayout.addView(packIcon);
        }

        // When already purchased, no BillingClient is built and billingClient stays null, which is
        // why onDestroy checks it.
        if (purchased) {

            buyButton.setText(R.string.paid);

        } else {

            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready. You can query purchases here.
                        Log.d("DEBUG", "billing setup result is OK");
                    } else {
                        Log.d("DEBUG", "billing setup result is NOT OK");
                        showError(billingResult.getDebugMessage());
                    }

                    // The details query runs even when setup reported an error, after any error
                    // dialog has been shown.
                    querySkuDetails();
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the screen was opened for an item already purchased.
        if (billingClient != null) {
            Log.d("DEBUG", "BuyPackActivity billingClient.endConnection()");
            billingClient.endConnection();
        }
    }

    /**
     * For a single pack it opens ChooseMoreLevelActivity with that pack and finishes this screen.
     * For all packs it stays here. In both cases the buy button is relabeled as paid.
     */
    public void openMoreLevels() {

        if (purchased == true && buyAll == false) {

            Intent i = new Intent(this, ChooseMoreLevelActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            i.putExtra("chosenPack", chosenPack);
            startActivity(i);

            overridePendingTransition(0,0);

            finish();
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        Button buyButton = (Button)mainLayout.findViewWithTag(buyButtonTag);
        buyButton.setText(R.string.paid);
    }
}
