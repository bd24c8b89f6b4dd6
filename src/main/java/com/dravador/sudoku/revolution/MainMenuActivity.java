/*
 * Builds the main menu: a header with the title, the version and three icon buttons, and a list
 * with one row per puzzle pack plus a final row for the unlock-all product. Each row's
 * completed-level count comes from database queries, and its purchased flag comes from per-product
 * SharedPreferences flags that processPurchases rewrites from Play Billing results. The billing
 * client connects in onCreate, and once setup reports back it queries prices and owned purchases;
 * onResume queries purchases again, and that path ends in refreshPackState. packs and packItems
 * share indices, and packItems holds one extra row at index packs.length for unlock-all. onResume
 * also uses stored counters to decide whether to show a rating prompt and an interstitial ad.
 */
package com.dravador.sudoku.revolution;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
	
	/**
	 * The acknowledgement listener only logs; it is created once here so processPurchases can pass
	 * the same instance to every acknowledgePurchase call.
	 */
	public MainMenuActivity() {
		super();
		acknowledgeListener =  billingResult -> Log.d("DEBUG", "main menu Purchase acknowledged");
	}
	
	/**
	 * Tag set on the pack ListView in onCreate.
	 */
	final int listViewTag = 3006;
	/**
	 * Row order of the pack list, assigned in onCreate; index i here describes row i of packItems.
	 */
	GameTypes.Pack[] packs;
	PackListAdapter adapter;
	/**
	 * Holds packs.length + 1 rows; the last one is the unlock-all row with buyAll set and no
	 * matching entry in packs.
	 */
	ArrayList<LevelItem> packItems;
	private BillingClient billingClient;
	/**
	 * True once any paid-pack flag or the unlock-all flag is stored as 1; only refreshPackState
	 * recomputes it, and it suppresses interstitials in onResume and showInterstitialAd.
	 */
	boolean hasPurchased = false;

	AcknowledgePurchaseResponseListener acknowledgeListener;
	
	/**
	 * Rebuilds hasPurchased, the visibility of the unlock-all row, each row's completed count and
	 * each row's purchased flag from stored preferences and the level database, then redraws the
	 * list. It reads adapter and packItems, so it must not run before onCreate has created them.
	 */
	void refreshPackState() {
		
		SharedPreferences settings = 
	    	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		
		hasPurchased = false;
		// Scans every Pack value, not just those shown in the list, so a stored flag for any paid
		// pack sets hasPurchased.
		for(GameTypes.Pack pack : GameTypes.Pack.values()) {
			if(!GameTypes.isFreePack(pack)) {
				boolean packPurchased = (settings.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(pack), 0) == 1);
				if(packPurchased) {
					hasPurchased = true;
				}
			}
		}
		
		boolean purchasedAll = (settings.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 0) == 1);
		
		if(purchasedAll) {
			hasPurchased = true;
		}
		
		// The unlock-all row stays visible until its product's flag is stored as 1.
		adapter.showLastPack = (settings.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 0) != 1);
		
		Log.d("DEBUG", "adapter.showUnlockAll... = " + adapter.showLastPack);
		
		BoxStore store = ((App) getApplication()).getBoxStore();
        
        Box<Level> levelBox = store.boxFor(Level.class);
        
		// Stops at packs.length in effect, so the unlock-all row, which has no pack or levels,
		// keeps its values.
		for(int idx = 0; idx < packItems.size(); ++idx) {
			if(idx >= packs.length) {
				continue;
			}
			
			GameTypes.Pack pack = packs[idx];
			String gameModeStr = GameTypes.modeCode(GameTypes.toGameMode(pack));
			
			LevelItem item = packItems.get(idx);
			int limit = GameTypes.packLimit(pack);
			int offset = 0;
			// Limited-free packs count levels in a window that starts at fullPackLimit instead of
			// 0. With offset 0 and limit 50, the query bounds are id > -1 and id < 50, which
			// covers ids 0 to 49.
			if(GameTypes.isLimitedFree(pack)) {
			    offset = GameTypes.fullPackLimit;
            }
			
			// completed levels of this mode whose id lies in the pack's range
			QueryBuilder<Level> b = levelBox.query()
					.equal(LevelEntityInfo.typeProperty, gameModeStr)
					.equal(LevelEntityInfo.completedProperty, true)
					.greater(LevelEntityInfo.levelIdProperty, offset - 1)
					.less(LevelEntityInfo.levelIdProperty, offset + limit);

			long completedCount = b.build().count();

			// Free packs are always purchased; a paid pack is purchased when unlock-all or its own
			// product flag is stored.
			item.levelCount = (int)completedCount;
			item.purchased = true;
			if(!GameTypes.isFreePack(pack)) {
				item.purchased = (purchasedAll || settings.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(pack), 0) == 1);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies each returned localized price onto the row whose product id matches it, and matches
	 * unlockAllKey against the extra last row. A non-OK result or a null list returns early and
	 * leaves every price unchanged.
	 */
	private void onSkuDetailsResponse(BillingResult billingResult,
									  List<SkuDetails> skuDetailsList) {
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.d("DEBUG", "error when getting sku details, " + billingResult.getDebugMessage());
			return;
		}

		if (skuDetailsList == null) {
			return;
		}

		for(SkuDetails detail : skuDetailsList) {
			String sku = detail.getSku();
			
			for(int idx = 0; idx < packItems.size(); ++idx) {
				LevelItem item = packItems.get(idx);
				if(idx >= packs.length) {
					if(sku.equals(GameTypes.unlockAllKey)) {
						item.price = detail.getPrice();
					}
					continue;
				}
				
				if(sku.equals(GameTypes.packProductId(packs[idx]))) {
					item.price = detail.getPrice();
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Requests details for every paid pack in packs plus unlock-all as in-app products. The answer
	 * arrives asynchronously in onSkuDetailsResponse; the only caller shown is the billing setup
	 * callback.
	 */
	public void querySkuDetails() {
		List<String> skuIds = new ArrayList<>();
		for(GameTypes.Pack pack : packs) {
			if(!GameTypes.isFreePack(pack)) {
				skuIds.add(GameTypes.packProductId(pack));
			}
		}
		skuIds.add(GameTypes.unlockAllKey);


		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		SkuDetailsParams p = builder.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP).build();

		billingClient.querySkuDetailsAsync(
				p,
				(billingResult, skuDetailsList) -> {
					onSkuDetailsResponse(billingResult, skuDetailsList);
				}
		);
	}

	/**
	 * Ignores the result code. A null list makes processPurchases return without changes, but
	 * refreshPackState still runs and rereads whatever is stored.
	 */
	private void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
		Log.d("DEBUG", "PurchasesResponseListener...");
		processPurchases(purchases);

		refreshPackState();
	}


	/**
	 * Does nothing while the client is not ready, for example when onResume runs before setup has
	 * finished; the setup callback then makes its own query.
	 */
	void queryPurchases() {

		if (billingClient.isReady()) {
			billingClient.queryPurchasesAsync(
					BillingClient.SkuType.INAPP,
					(billingResult, purchases) -> {
						onQueryPurchasesResponse(billingResult, purchases);
					}
			);
		}

	}

	/**
	 * Treats the given list as the full set of owned items. It first clears every stored flag for
	 * the displayed paid packs and for unlock-all, and clears every row's purchased flag. It then
	 * sets flags again only for purchases in the PURCHASED state, so pending purchases unlock
	 * nothing. A null list returns before anything is reset.
	 */
	public void processPurchases(List<Purchase> purchases) {

		if(purchases == null) {
			return;
		}

		SharedPreferences settings = 
    	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 0);
		for(int idx = 0; idx < packItems.size(); ++idx) {
			if(idx >= packs.length) {
				continue;
			}
			GameTypes.Pack pack = packs[idx];
			if(!GameTypes.isFreePack(pack)) {
				editor.putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(pack), 0);	
			}
		}
		for(LevelItem item : packItems) {
			item.purchased = false;
		}
		
		boolean purchasedAll = false;
		for(Purchase purchase : purchases) {
			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				Log.d("DEBUG", "purchased sku = " + purchase.getSkus().toString() + ", acknowledged = " + purchase.isAcknowledged());

				// Purchases that have not been acknowledged are acknowledged here, and the result
				// only goes to the logging listener.
				if(!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();

					billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
				}

				// One purchase can carry several SKUs, so every row is tested against the
				// purchase's SKU list.
				for(int idx = 0; idx < packItems.size(); ++idx) {
					LevelItem item = packItems.get(idx);
					if(idx >= packs.length) {
						if(purchase.getSkus().contains(GameTypes.unlockAllKey)) {
							item.purchased = true;
							purchasedAll = true;
							editor.putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 1);
						}
						continue;
					}
					
					GameTypes.Pack pack = packs[idx];
					
					if(purchase.getSkus().contains(GameTypes.packProductId(pack))) {
						item.purchased = true;
						editor.putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(pack), 1);
					}
				}
			}
		}
		
		// Unlock-all marks every pack row purchased in memory only. The per-pack stored flags stay
		// 0, and refreshPackState covers those packs by reading the unlock-all flag.
		if(purchasedAll) {
			for(int idx = 0; idx < packItems.size() && idx < packs.length; ++idx) {
				packItems.get(idx).purchased = true;
			}
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a refreshPackState call right after this already sees the new flags.
		editor.apply();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Handles the result of the rating dialog that onResume starts; requestCode is not checked.
	 * Code 1 marks rating done and opens the store page, and code 2 only marks it done. Any other
	 * code, such as a cancel, resets the rating counter to 0, so the prompt stays off until the
	 * counter reaches 5 again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == 1){
			SharedPreferences settings = 
		    	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("KEY_HAS_RATED_OR_REJECTED_RATING", 1);
			editor.apply();
			
			//open Google Play for rating...
	        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
	        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	        	startActivity(rateAppIntent);
	        } 
	        catch (ActivityNotFoundException e) {
	        	// Reached when no installed app can handle the market URI.
	        	Toast.makeText(this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
	        }			
		}
		else if(resultCode == 2) {
			SharedPreferences settings = 
		    	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
			SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("KEY_HAS_RATED_OR_REJECTED_RATING", 1);
		    editor.apply();
		}
		else {
			SharedPreferences settings = 
		    	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
			SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("KEY_RATING_COUNTER", 0);
		    editor.apply();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Like openHelp and openOptions, this opens the screen without a transition animation.
	 */
	public void openStatistics() {
		Intent intent = new Intent(MainMenuActivity.this, StatisticsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	public void openHelp() {
		Intent intent = new Intent(MainMenuActivity.this, HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	public void openOptions() {
		Intent intent = new Intent(MainMenuActivity.this, OptionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		// The back press goes to Chartboost first, and the activity only handles it when
		// Chartboost reports that it did not.
		if(!Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	private void onOptionsClick(View v) {
		openOptions();
	}

	private void onHelpClick(View v) {
		openHelp();
	}

	/**
	 * position is the row index: an index into packs, or packs.length for the unlock-all row.
	 */
	private void onPackItemClick(AdapterView parent,
								 View view, int position, long id) {
		onPackSelected(position);

	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main_menu);
        
        SharedPreferences _settings = 
        	        getSharedPreferences("PREFERENCE_FILE_KEY", 0);
        
        // On the first launch, stores a default value for every option and records that the launch
        // has happened.
        final boolean isFirstLaunch =
                (_settings.getInt("FIRST_LAUNCH_KEY", 0) == 0);
        
        if(isFirstLaunch) {
        	
         	SharedPreferences.Editor _editor = _settings.edit(); 
         	
    		_editor.putInt("FIRST_LAUNCH_KEY", 1); 
    		
    		//options 0 and 1 start off, all others on
    		for(int iOption = 0; iOption < OptionsActivity.optionCount; ++iOption) {
    			_editor.putInt(
    			        "OPTION_KEY_PREFIX" + iOption, 
    			        (iOption == 0 || iOption == 1) ? 0 : 1);
    		}
    		_editor.apply();
        }
        
        // Option 3 gets a default of 1 whenever no value is stored, whether or not the
        // first-launch branch ran.
        if(!_settings.contains("OPTION_KEY_PREFIX3")) {
        	SharedPreferences.Editor _editor = _settings.edit();
        	_editor.putInt("OPTION_KEY_PREFIX3", 1);
        	_editor.apply();
        }
  
        // Views are placed on a 320x480 reference grid: x values are scaled by width/320 and y
        // values by height/480. On a 720x1280 screen the title box is 185*720/320 = 416 px wide
        // and 25*1280/480 = 66 px high, using integer division.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

        Typeface arial_rounded = 
				Typeface.createFromAsset(getAssets(), 
						"fonts/Arial Rounded Bold.ttf");		
        
        TextView topLabel = new TextView(this);
        topLabel.setText(R.string.app_name);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(185 * width / 320, 25 * height / 480);
        param.leftMargin = 10 * width / 320;
        param.topMargin = 10 * height / 480;
        topLabel.setLayoutParams(param);
        topLabel.setGravity(Gravity.CENTER);
        topLabel.setTypeface(arial_rounded);
        topLabel.setTextColor(Color.BLACK);
        // The size is 45*height/480/42*12 px; for a height of 1280 this gives 120/42*12 ≈ 34.3 px.
        topLabel.setTextSize(
        		TypedValue.COMPLEX_UNIT_PX,
        		45.0f * height / 480.0f / 42.0f * 12.0f);
        
        topLabel.setShadowLayer(0.01f, 2.0f, 2.0f, Color.LTGRAY);
        mainLayout.addView(topLabel);
                
        TextView versionLabel = new TextView(this);
        param = new RelativeLayout.LayoutParams(50 * width / 320, 10 * height / 480);
        param.leftMargin = 135 * width / 320;
        param.topMargin = 40 * height / 480;
        versionLabel.setLayoutParams(param);
        versionLabel.setGravity(Gravity.CENTER);
        versionLabel.setTextColor(Color.BLACK);
        versionLabel.setText("");
        versionLabel.setTextSize(
        		TypedValue.COMPLEX_UNIT_PX,
        		height * 10.0f / 480.0f / 42.0f * 30.0f);
        
        try {
			versionLabel.setText("ver " + 
			        getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			
			// If the package lookup fails, the label keeps the empty text set above.
			e1.printStackTrace();
		}
        
        mainLayout.addView(versionLabel);
         
        // The three square buttons line up against the right edge. On a 720x1280 screen, btnSize =
        // min(78, 93) = 78 and space = 10*720/480 = 15, so statistics sits at x 627, help at 534
        // and options at 441.
        int btnSize = Math.min(35 * width / 320, 35 * height / 480);
        int space = 10 * width / 480;
        Button bOptions = new Button(this);
        param = new RelativeLayout.LayoutParams(btnSize, btnSize);
        param.leftMargin = width - 3 * btnSize - 3 * space;
        param.topMargin = 10 * height / 480;
        bOptions.setLayoutParams(param);
        bOptions.setTypeface(arial_rounded);
        bOptions.setTextColor(Color.BLACK);
        
        bOptions.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{
        		getResources().getDrawable(R.drawable.btn_options_color) 
        	}));

        bOptions.setOnClickListener(
                v -> onOptionsClick(v));

        mainLayout.addView(bOptions);

        Button bHelp = new Button(this);
        param = new RelativeLayout.LayoutParams(btnSize, btnSize);
        param.leftMargin = width - 2 * btnSize - 2 * space;
        param.topMargin = 10 * height / 480;
        bHelp.setLayoutParams(param);
        bHelp.setTypeface(arial_rounded);
        bHelp.setTextColor(Color.BLACK);
        
        bHelp.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{
        		getResources().getDrawable(R.drawable.btn_help_color)} 
        	));
		
        bHelp.setOnClickListener(v ->
                onHelpClick(v));

        mainLayout.addView(bHelp);
        
        Button bStatistics = new Button(this);
        param = new RelativeLayout.LayoutParams(btnSize, btnSize);
        param.leftMargin = width - btnSize - space;
        param.topMargin = 10 * height / 480;
        bStatistics.setLayoutParams(param);
        bStatistics.setTypeface(arial_rounded);
        bStatistics.setTextColor(Color.BLACK);

		bStatistics.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{
				getResources().getDrawable(R.drawable.btn_stats)}
		));

		bStatistics.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						openStatistics();
					}
				});
        
        mainLayout.addView(bStatistics);
        
        packItems = new ArrayList<LevelItem>();

		// This order fixes the row order, and the indices here are the ones used by the row-click,
		// billing and refresh code.
		packs = new GameTypes.Pack[]{
				GameTypes.Pack.kPackNormalFree,
				GameTypes.Pack.kPackJigsawFree,
				GameTypes.Pack.kPackEvenOddFree,
				GameTypes.Pack.kPackHyperFree,
				GameTypes.Pack.kPackXFree,
				GameTypes.Pack.kPackJigsawXFree,
				GameTypes.Pack.kPackEvenOdd,
				GameTypes.Pack.kPackHyper,
				GameTypes.Pack.kPackX,
				GameTypes.Pack.kPackJigsawX,

		};
        
        // Runs one step past packs so the extra unlock-all row is appended, using the normal free
        // pack's icon.
        for(int idx = 0; idx < packs.length + 1; ++idx) {
            LevelItem item = new LevelItem();
            item.buyAll = (idx == packs.length);
            if(idx == packs.length) {
            	item.title = getString(R.string.buy_all_packs_title);
                item.iconRes = GameTypes.packIconRes(GameTypes.Pack.kPackNormalFree);
            }
            else {
            	
            	GameTypes.Pack pack = packs[idx];
            	
            	item.title = GameTypes.packTitle(pack, this);
            	item.limit = GameTypes.packLimit(pack);
            	
            	item.iconRes = GameTypes.packIconRes(pack);
            	
            	item.levelCount = 0;
            	// Free packs start out purchased; paid rows stay false until the billing results
            	// or stored flags set them.
            	item.purchased = GameTypes.isFreePack(pack);
            	item.free = GameTypes.isFreePack(pack);
            }
            packItems.add(item);
        }
		
		// The list fills the screen below a header that is 60/480 of the height.
		int topLabelHeight = 60 * height / 480;
        
        Resources resources = getResources();
	    adapter = new PackListAdapter(this, packItems, resources);
	    // The unlock-all row starts visible; refreshPackState hides it once unlock-all is owned.
	    adapter.showLastPack = true;
	    
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setTag(Integer.valueOf(listViewTag));
        
        param = new RelativeLayout.LayoutParams(width, height - topLabelHeight);
        param.topMargin = topLabelHeight;
        param.leftMargin = 0;
        list.setLayoutParams(param);
        list.setOnItemClickListener(
                (parent, view, position, id) -> onPackItemClick(parent, view, position, id));
        
        mainLayout.addView(list);

        // The activity itself is the purchases listener, so new purchases arrive in
        // onPurchasesUpdated.
        billingClient =
				BillingClient.newBuilder(this)
						.enablePendingPurchases()
						.setListener(this)
						.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("DEBUG", "billing setup result is OK");
                }
                else {
                    Log.d("DEBUG", "billing setup result is NOT OK");
                }

                // Both queries run even when setup did not return OK.
                querySkuDetails();
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        
        // The spinner is centered and sized no larger than the header height. Its tag 305 is how
        // hideLoadingBar finds it again.
        btnSize = Math.min(60 * width / 320, topLabelHeight);
        ProgressBar pBar = new ProgressBar(this);
        param = new RelativeLayout.LayoutParams(btnSize, btnSize);
        param.leftMargin = (width - btnSize) / 2;
        param.topMargin = (height - btnSize) / 2;
        pBar.setLayoutParams(param);
        pBar.setTag(Integer.valueOf(305));
        mainLayout.addView(pBar);

        App myApp = (App)getApplication();
        
        Log.d("DEBUG", "has finished = " + myApp.dataLoaded);
        // The spinner stays visible until the application reports that its data has loaded, and
        // the ready listener hides it then.
        final boolean loadingFinished = myApp.dataLoaded;
        
        pBar.setVisibility(loadingFinished ? View.INVISIBLE : View.VISIBLE);
        
        myApp.setReadyListener(
        		new App.ReadyListener() {
    				public void onReady() {
    					
    					hideLoadingBar();
    				}        			
    			});
        
        // The mobile ads SDK is initialized with a completion callback that does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
            }
        });
        

    }

    @Override
    public void onDestroy() {
		super.onDestroy();

		// Releases the billing connection that onCreate opened.
		billingClient.endConnection();
	}

    @Override
    public void onPause()
    {
        
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();

		// Asks for purchases again on every resume, so purchases made while another screen was in
		// front show up in the list.
		queryPurchases();
        
        SharedPreferences _settings = 
	        	getSharedPreferences("PREFERENCE_FILE_KEY", 0);
        
        boolean hasVoted = (_settings.getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0) == 1);
        int _counter = _settings.getInt("KEY_RATING_COUNTER", 0);
        
        // The rating dialog opens only if the user has not yet rated or declined and the counter
        // has reached 5; onActivityResult handles its answer.
        if(!hasVoted && _counter >= 5) {
        	
        	final Intent intent = 
        			new Intent(this, RateDialogActivity.class);
    		startActivityForResult(intent, 1);
        }
        
        int _adCounter = _settings.getInt("KEY_KEY_AD_COUNTER", 0);
		// An interstitial is requested when the ad counter is at least 3 and the last
		// refreshPackState found no purchase.
		if(_adCounter >= 3 && !hasPurchased) {
			AdRequest adRequest = new AdRequest.Builder().build();

			InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							// The loaded ad is stored, given its callbacks and shown right away.
							MainMenuActivity.this.interstitialAd = interstitialAd;
							Log.i("DEBUG", "onAdLoaded");
							MainMenuActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

								@Override
								public void onAdDismissedFullScreenContent() {
									Log.d("DEBUG", "The ad was dismissed.");
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									Log.d("DEBUG", "The ad failed to show.");
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Set the ad reference to null so you don't show the ad a second time.
									MainMenuActivity.this.interstitialAd = null;
									Log.d("DEBUG", "The ad was shown.");
								}
							});
							showInterstitialAd();
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.i("DEBUG", "onAdFailedToLoad: " + loadAdError.getMessage());
							// Clearing the field makes showInterstitialAd log instead of showing
							// anything.
							interstitialAd = null;
						}
					});

			// The counter goes back to 0 as soon as the load is requested, whether or not the ad
			// loads.
			SharedPreferences.Editor editor = _settings.edit();
			editor.putInt("KEY_KEY_AD_COUNTER", 0);
			editor.apply();
		}
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    /**
     * Finds the spinner by the tag 305 that onCreate gave it.
     */
    private void hideLoadingBar() {
    	
    	RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        ProgressBar pBar = (ProgressBar)mainLayout.findViewWithTag(305);
        
        pBar.setVisibility(View.INVISIBLE);
    }
    
    
    /**
     * Sends the user to a screen based on the row. The normal and jigsaw free packs go to
     * ChooseMoreLevelActivity, the other free packs go to ChooseLevelActivity, and owned paid
     * packs go to ChooseMoreLevelActivity. Unowned packs and the unlock-all row go to
     * BuyPackActivity. For the unlock-all row, pack keeps kPackNormalFree as its value and
     * isBuyAll is 1.
     */
    public void onPackSelected(int idx) {
    	
    	boolean isFree = false;
    	GameTypes.Pack pack = GameTypes.Pack.kPackNormalFree;
    	
    	if(idx >= packs.length) {
    		isFree = false;
    	}
    	else {
    		pack = packs[idx];
    		isFree = GameTypes.isFreePack(pack);
    	}
    	
    	if(isFree) {
    		
    		Intent intent = null;
    		if (pack == GameTypes.Pack.kPackNormalFree || pack == GameTypes.Pack.kPackJigsawFree) {
				intent = new Intent(MainMenuActivity.this, ChooseMoreLevelActivity.class);
			}
    		else {
				intent = new Intent(MainMenuActivity.this, ChooseLevelActivity.class);
			}
    		
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		
    		intent.putExtra("chosenPack", pack);
    		startActivity(intent); 
    	}
    	else {
    		// The index is valid for the unlock-all row too, because packItems has one more entry
    		// than packs.
    		boolean packPurchased = (packItems.get(idx).purchased);
    		
    		if(packPurchased && idx < packs.length) {
    			Intent intent = new Intent(MainMenuActivity.this, ChooseMoreLevelActivity.class);
        		
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        		
        		intent.putExtra("chosenPack", pack);
        		
        		startActivity(intent); 
    		}
    		else {
    			Intent intent = new Intent(MainMenuActivity.this, BuyPackActivity.class);
        		
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        		
        		intent.putExtra("isBuyAll", idx >= packs.length ? 1 : 0);
        		intent.putExtra("chosenPack", pack);
        		
        		startActivity(intent); 
    		}
    	}
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Log.d("DEBUG", "onPurchasesUpdated...");
        // Only an OK result with a non-null list is processed. hasPurchased is not recomputed
        // here, because processPurchases does not call refreshPackState.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        }
    }

	/**
	 * Set by the load callback in onResume; set back to null once the ad is shown or fails to
	 * load.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Does nothing when a purchase is recorded, and only logs when no ad is loaded.
	 */
	public void showInterstitialAd() {

		if(hasPurchased) {
			return;
		}

		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			Log.d("DEBUG", "cannot show ads in ChooseLevelActivity");
		}
	}
}
