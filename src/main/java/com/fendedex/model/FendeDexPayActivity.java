/*
 * Runs a payment chooser for one order that arrives in the intent extra "payOrder". It sizes a
 * translucent window and shows a button for each pay type that is enabled and usable. A click
 * creates a server order on a worker thread through PayOrderTask, then hands off to the chosen
 * channel: MOL, MyCard, Amazon, the BillingHelper flow, a debug completion, or an external pay
 * app. Results come back through listeners or onActivityResult, are checked with the server, and
 * end in AppUtils.finishPay or an error toast. onCreate must run first, because it sets payOrder,
 * progressDialog and billingHelper, which most later paths read without a null check.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;
import tw.com.mycard.sdk.libs.PSDKApplication;

public class FendeDexPayActivity extends Activity implements OnClickListener {
	/**
	 * One static logger is shared by the activity and all of its inner and anonymous classes.
	 */
	static final Logger logger = LoggerFactory
            .getLogger(FendeDexPayActivity.class);
    /**
     * Set only in onCreate from the intent. It stays null if onCreate returns early for an
     * orientation change. The back key, startOtherPay and the failure paths of onActivityResult
     * all dereference it.
     */
    OrderInfo payOrder;
    /**
     * Filled by PayOrderTask for Amazon purchases. It maps each PurchasingService request id, as a
     * string, to the server order id created for it. TreeMap keeps the entries sorted by request
     * id.
     */
    protected Map<String, String> requestOrderMap = new TreeMap<String, String>();

	
    /**
     * Created in onCreate only when the Google pay type is enabled, and null otherwise. The
     * billing listeners return early when it is null.
     */
    BillingHelper billingHelper;
	/**
	 * Alias of this activity for the anonymous and inner classes below, so they can reach it
	 * without a qualified this.
	 */
	final FendeDexPayActivity activity=this;
	/**
	 * Created in onCreate as a non-cancelable LoadingDialog before any channel setup starts.
	 * startPay shows it, and most success and failure paths cancel it.
	 */
	ProgressDialog progressDialog;
	
    /**
     * Receives the outcome of billing setup and inventory query. true reveals the Google button.
     * Every call cancels the loading dialog, so onCreate calls it with false when Google is
     * disabled, just to end the initial loading state.
     */
    ArgCallback<Boolean> setupCallback=new ArgCallback<Boolean>(){

		@Override
		public void callback(final Boolean isVaild) {
			// Callers can be billing listeners that may run off the UI thread, and view changes
			// must happen on the UI thread, so the work is posted.
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(isVaild){
						ImageButton gmButton=(ImageButton)findViewById(R.id.fendedex_pay_google);
						gmButton.setOnClickListener(activity);
						gmButton.setVisibility(View.VISIBLE);	
					}
					// Runs for both true and false, so the loading dialog closes whether or not
					// the Google button appears.
					progressDialog.cancel();
				}
				
			});
		}
    	
    };
	
	/**
	 * Shared by all instances because it is static. Core size equals max size, so it always has 10
	 * threads, and the 60-second keep-alive only affects threads above core, so it never applies
	 * here. The queue is unbounded, so extra tasks wait and are never rejected.
	 */
	final static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	/**
	 * Returns the installed package's info, or null when the package is not installed.
	 * NameNotFoundException is logged, not rethrown.
	 */
	private PackageInfo findPackage(String pkName) {
		PackageInfo packageInfo=null;
        final PackageManager pm = getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(pkName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("Exception",e);
        }
        return packageInfo;
	}
	
    /**
     * Maps the clicked button id to the server pay type code: debug 0, Google 1, MOL 3, MyCard 4,
     * Amazon 8. The loading dialog is shown first so the user sees progress while the order is
     * created.
     */
    private void startPay(int buttonId){
	    progressDialog.show();
	    int payType=-1;
	    if(buttonId==R.id.fendedex_pay_debug){
	    	payType=0;
	    }else if(buttonId==R.id.fendedex_pay_google){
	    	payType=1;
	    }else if(buttonId==R.id.fendedex_pay_mol){
	    	payType=3;
	    }else if(buttonId==R.id.fendedex_pay_mycard){
	    	payType=4;
	    }else if(buttonId==R.id.fendedex_pay_amazon){
	    	payType=8;
	    }else{
	    	progressDialog.cancel();
	    }
	    // Any unrecognised button id leaves payType at -1, so no order is created and only the
	    // error toast appears.
	    if(payType==-1){
        	progressDialog.cancel();
	    	showPayError();
	    	return;
	    }
		// Order creation does network work, so it runs on AppUtils' executor, not the static pool.
		// PayOrderTask later switches back to the UI thread itself.
		AppUtils.getExecutor().execute(new PayOrderTask(this,payType));
    }
    
    /**
     * Hides both the other-pay and info buttons first, then shows at most one of them. When the
     * app's versionCode is newer than the one last recorded, it refreshes the saved "sign_paybox"
     * copy. It is called from onCreate and again on every resume, so an install made from the info
     * dialog is picked up when the user returns.
     */
    private void updateOtherPayButton(){
		View obtherPayButton=findViewById(com.fendedex.sdk.r.R.id.fendedex_pay_other);
		View paymentInfoButton=findViewById(R.id.payment_info);
		if(obtherPayButton!=null){
			obtherPayButton.setVisibility(View.GONE);
		}
		if(paymentInfoButton!=null){
			paymentInfoButton.setVisibility(View.GONE);
		}
		// Only acts when both views exist in the inflated layout. Otherwise both stay hidden or
		// absent.
		if(obtherPayButton!=null&&paymentInfoButton!=null){
		
			if(AppUtils.getPayboxResource()>0){
				try{
					PackageInfo packageInfo=getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
					// Defaults to "0", so the first call copies the bundled resource. Example:
					// versionCode 12 with stored "10" copies and stores "12". The next call
					// compares 12 > 12, which is false, so it skips.
					int signPayBoxVersion=Integer.valueOf(AppUtils.getPreference("FENDEDEX_APP_VERSION","0"));
					// && short-circuits, so the copy is attempted only for a newer app version.
					// The preference is updated only when the copy reports success, so a failed
					// copy is retried on the next call.
					if(packageInfo.versionCode>signPayBoxVersion&&AppUtils.copyResource(AppUtils.getPayboxResource(),AppUtils.getSaveFilePath(getApplicationContext()),"sign_paybox")){
						AppUtils.savePreference("FENDEDEX_APP_VERSION", String.valueOf(packageInfo.versionCode));
					}
				}catch(PackageManager.NameNotFoundException e){
					logger.warn("Exception",e);	
				}
			}
			
			// An installed other-pay app gets a clickable button. Without it, the info button may
			// appear instead so the user can install the saved package.
			if (getOtherPayPackage()!=null){
				ImageButton otherpayButton=(ImageButton)findViewById(R.id.fendedex_pay_other);
				otherpayButton.setVisibility(View.VISIBLE);
				otherpayButton.setOnClickListener(this);
			}else{
				boolean debugable=AppUtils.getConfig().payboxEnabled;
		    	if(debugable){
		    		try{
						String saveFilePath=AppUtils.getSaveFilePath(getApplicationContext());
					    File saveFile=new File(saveFilePath,"sign_paybox");
					    // The info button is shown only when paybox is enabled in config and a
					    // saved package file is actually present to install.
					    if(saveFile.exists()){
					    	paymentInfoButton.setVisibility(View.VISIBLE);
					    }
		    		}catch(Throwable e){
		    			logger.warn("Exception",e);
		    		}
		    	}
		    }
		}
    }
    
    /**
     * Counts MyCard as available only when the Application object can be cast to PSDKApplication.
     * A failed cast throws ClassCastException, which is caught here and gives false.
     */
    private boolean checkMyCardAvailable() {
    	boolean available=false;;
		try {
			PSDKApplication application=((PSDKApplication)getApplication());
			logger.info("application:{}",application);
			available=true;
		} catch (Exception e) {
			logger.warn("Exception",e);
		} 
		return available;
	}

	/**
	 * Sets MOL test mode from the debug flag, then enables MOL only if payConfig's MOL_ENABLED
	 * value equals "true", ignoring case. A missing value gives false. Only Error is caught here,
	 * so exceptions reach the caller.
	 */
	private static boolean checkMolAvailable(){
		boolean molAvailable=false;
		try {
			MOLPayment.setTestMode(AppUtils.isDebugable());
			Map<String,String> payConfig=AppUtils.getConfig().payConfig;
	        logger.info("payConfig:{}",payConfig.keySet());
	        molAvailable="true".equalsIgnoreCase(payConfig.get(AdRuntimeConfig.MOL_ENABLED));
		
		} catch (Error e) {
			logger.warn("Exception",e);
		}
		return molAvailable;
	}
	
    /**
     * Handles the MOL SDK callback. Any result other than "A10000" shows the error toast. A
     * success is verified with the server on a worker thread, then finished on the UI thread.
     */
    final class MolPaymentListener implements PaymentListener{
    	FendeDexPayActivity activity=FendeDexPayActivity.this;

		@Override
		public void onBack(int flag, Bundle response) {
		    String code=response.getString("result");
		    // The comparison is called on the constant, so a missing "result" value (null) simply
		    // counts as a failure.
		    if(!"A10000".equalsIgnoreCase(code)){
		    	activity.runOnUiThread(new Runnable(){
		
					@Override
					public void run() {
						showPayError();
					}
				
				});
				return;
		    }
		    
	        // A TreeMap gives sorted keys, so the JSON built from it has a stable key order.
	        final Map<String,String> map=new TreeMap<String,String>();
	        for(String key:response.keySet()){
	        	// Bundle.getString returns null for values that are not strings. The isNotEmpty
	        	// check then drops those, along with empty strings.
	        	String value=response.getString(key);
	        	if(StringUtils.isNotEmpty(value)){
	        		map.put(key, value);
	        	}
	        }
	        // Adds the debug flag so the server can tell test payments apart, and it is encrypted
	        // with the rest of the response.
	        map.put("debug", String.valueOf(AppUtils.isDebugable()));
	        AppUtils.getExecutor().execute(new Runnable(){

				@Override
				public void run() {
					OrderData orderInfo=null;
					String signedData=null;
					try{
						byte[] encryptRequestByte=Encryptor.encrypt(new Gson().toJson(map).getBytes(),"CHANGEME");
						JsonObject result=null;
						// try the verification request up to three times
						for(int i=3;i>0;i--){
							result=ApiRequests.verifyMolPayment(KeyStringUtils.encode(encryptRequestByte));
							if(result!=null)
								break;
						}
						// Only code 1000 counts as verified. "data" holds the order fields and
						// "signedData" is optional, so it may stay null.
						if(result!=null&&result.has("code")&&result.get("code").getAsInt()==1000){
							orderInfo=OrderData.fromJson(result.get("data").getAsJsonObject());
							if(result.has("signedData")){
								signedData=result.get("signedData").getAsString();
							}
						}
					}catch(Exception e){
						logger.warn("Exception",e);
					}
					final OrderData finalOrderInfo=orderInfo;
					final String finalSignedData=signedData;
			        activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// The loading dialog is cancelled before either outcome, because
							// finishPay and showPayError do not depend on it.
							progressDialog.cancel();
					    	if(finalOrderInfo==null){
					    		showPayError();
					    	}else{
					    		AppUtils.finishPay(activity,true, finalOrderInfo.productId, finalOrderInfo.payload,finalSignedData);
					    	}
						}
				    	
				    });
					
				}
	        	
	        });
		}
    	
    }
    
    /**
     * The package name comes from a string resource, so the same lookup serves both the button
     * check and the click handler.
     */
    private PackageInfo getOtherPayPackage() {
      String otherpayPkName=getString(R.string.otherpay_pkname);
  	  return findPackage(otherpayPkName);
    }
    
    /**
     * Builds a JSON object whose keys are all read from string resources, then encrypts and
     * encodes it. The result is sent as one extra to an ACTION_VIEW intent bound to the other-pay
     * package. The reply arrives in onActivityResult under request code 10002. A failure, such as
     * no matching activity, is only logged, so the chooser stays open.
     */
    final void startOtherPay(){
		try {
			JsonObject jsonObject=new JsonObject();
			jsonObject.addProperty(getString(R.string.otherpay_param_appid), AppUtils.getAppId());
			jsonObject.addProperty(getString(R.string.otherpay_param_appkey),AppUtils.getAppKey());
			jsonObject.addProperty(getString(R.string.otherpay_param_unid),AppUtils.getUnid());
			jsonObject.addProperty(getString(R.string.otherpay_param_product),payOrder.getProductId());
			jsonObject.addProperty(getString(R.string.otherpay_param_payload),payOrder.getPayload());
			jsonObject.addProperty(getString(R.string.otherpay_param_lang),AppUtils.getLang());
			jsonObject.addProperty(getString(R.string.otherpay_param_debug),AppUtils.isDebugable());
			jsonObject.add(getString(R.string.otherpay_param_jsonAppInfo), AppUtils.getConfig().appInfo);
		    String paramJsonString=jsonObject.toString();
			byte[] encryptByte=Encryptor.encrypt(paramJsonString.getBytes(), "CHANGEME");
			String encryptedString=KeyStringUtils.encode(encryptByte);
			String otherpayPkName=getString(R.string.otherpay_pkname);
	        Intent otherPayIntent=new Intent();
	        otherPayIntent.putExtra(getString(R.string.otherpay_param),encryptedString);
	        // The orientation flag travels outside the encrypted payload, as its own boolean
	        // extra.
	        otherPayIntent.putExtra(getString(R.string.otherpay_param_landscape),AppUtils.isLandscape());
	        otherPayIntent.setAction(Intent.ACTION_VIEW);
	        otherPayIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	        otherPayIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        // setPackage limits the intent to the named package, so no other app that handles the
	        // same scheme can receive it.
	        otherPayIntent.setPackage(otherpayPkName);
	        
			StringBuffer schemeBuffer=new StringBuffer(getString(R.string.otherpay_scheme))
			.append("://")
			.append(otherpayPkName);
			otherPayIntent.setData(android.net.Uri.parse(schemeBuffer.toString()));
			// 10002 must match the first branch of onActivityResult, which decrypts the reply.
			startActivityForResult(otherPayIntent,10002);
			logger.info("start otherpay!");
		} catch (Exception e) {
			logger.warn("Exception",e);
		}    	
    }

    /**
     * Leaves the activity open so the user can try another method. It touches a dialog and a
     * Toast, so callers on worker threads post it through runOnUiThread.
     */
    protected final void showPayError(){
    	if(progressDialog!=null&&progressDialog.isShowing()){
    		progressDialog.cancel();
    	}
    	Toast.makeText(FendeDexPayActivity.this, getString(R.string.CODE_ORDER_ERROR), Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onPause(){
    	super.onPause();
    	AppUtils.onPause(this);
    }
    
    /**
     * The orientation is requested before super.onResume. The other-pay button is recomputed on
     * each resume. For Amazon, three PurchasingService requests are sent, and their responses go
     * to the listener registered in initAmazon.
     */
    @Override
    protected void onResume(){
            if(AppUtils.isLandscape()){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
            super.onResume();
    	AppUtils.onResume(this);
    	   try{
               // Failures in the button refresh, such as a non-numeric stored version, are caught
               // here so the Amazon block below still runs.
               if(AppUtils.isPayTypeEnabled(R.string.pay_type_otherpay)){
                    this.updateOtherPayButton();
               }
           }catch(Exception e){
               logger.warn("Exception",e);
           }
           
       	   try{
               if(AppUtils.isPayTypeEnabled(R.string.pay_type_amazon)){
                    RequestId requestId = PurchasingService.getUserData();
                    logger.info("onResume: call getUserData:{}" , requestId);
                    requestId = PurchasingService.getPurchaseUpdates(false);
                    logger.info("onResume: getPurchaseUpdates:{}",requestId);
                    // Asks for product data for every configured product id, taken from the key
                    // set of AppUtils.getProducts().
                    requestId = PurchasingService.getProductData(AppUtils.getProducts().keySet());
                    logger.info("onResume getProductData:{}"  , requestId);
               }  	
       	   }catch(Exception e){
       		   logger.warn("Exception",e);
       	   }
    }
    
    @Override
    protected void  onStart(){
	 super.onStart();
	 AppUtils.onStart(this);
    }
    
    @Override
    protected void  onStop(){
    	super.onStop();
    	AppUtils.onStop(this);
    }

    /**
     * The loading dialog is dismissed before finishing, so it is not left attached to a window
     * that is going away.
     */
    @Override 
    public void finish()
    {
      if (this.progressDialog != null)
      this.progressDialog.dismiss();
      super.finish();
    }

    

    /**
     * Registers an AmazonPurchasingListener with the activity, the current progressDialog
     * reference and a callback that toggles the Amazon button. onCreate calls this after creating
     * progressDialog, so the listener receives a non-null dialog.
     */
    public void initAmazon()
    {
      logger.info("onCreate: registering PurchasingListener");
      PurchasingService.registerListener(this.getApplicationContext(), new AmazonPurchasingListener(this,this.progressDialog,new ArgCallback<Boolean>(){

		@Override
		public void callback(Boolean isVaild) {
			try{
	              ImageButton amzButton=(ImageButton)activity.findViewById(R.id.fendedex_pay_amazon);
	              amzButton.setOnClickListener(activity);
	              // Comparing from Boolean.TRUE's side treats a null argument as invalid, so the
	              // button is hidden.
	              if(Boolean.valueOf(true).equals(isVaild)){
	            	 amzButton.setVisibility(View.VISIBLE);
	              }else{
	            	 amzButton.setVisibility(View.GONE);
	              }
	    	}catch(Exception e){
	    		logger.warn("Exception",e);
	    	}
	            
		}
    	  
      }));
      logger.info("IS_SANDBOX_MODE:{}", PurchasingService.IS_SANDBOX_MODE);
    }

    /**
     * Dispatches on the request code: 10002 is the other-pay app, 9999 is the MyCard SDK, 10001
     * goes to BillingHelper, and anything else, including the install intent's code 1, goes to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      logger.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
      if(requestCode==10002){
        // -1 equals Activity.RESULT_OK. A missing intent or any other result code shows the error
        // toast.
        if ((data != null) && (resultCode == -1)) {
          String paymentData = data.getStringExtra("pay_other_result");
          if(!StringUtils.isNotEmpty(paymentData)){
        	showPayError();
          }else{
        	  try{
	    		logger.info("pay result:{}",paymentData);
	    		// The reply is decoded from text, RSA-decrypted with the configured payKey, then
	    		// parsed as JSON into an OrderData.
	    		byte[] encryptedData=KeyStringUtils.decode(paymentData);
	    		String jsonString=new String(SecurityUtils.rsaDecrypt(encryptedData,AppUtils.getConfig().payKey));
	    		logger.info("result:{}",jsonString);
	    		JsonObject resultJsonObject=new Gson().fromJson(jsonString,JsonObject.class);
	    		OrderData orderInfo=OrderData.fromJson(resultJsonObject);
	    		        		
	    		// Guards against reporting the same order twice. Example: for order "A1", the
	    		// first reply finds no preference, stores "A1" and reports success. A second reply
	    		// for "A1" finds it and reports failure with the current payOrder instead.
	    		String stateKey=AppUtils.orderKeyPrefix+orderInfo.orderId;
	    		String inventory=AppUtils.getPreference(stateKey, null);
	    		if(!StringUtils.isNotEmpty(inventory)){
	    			progressDialog.cancel();
	    			AppUtils.savePreference(stateKey,orderInfo.orderId);
	    		    AppUtils.finishPay(this,true,orderInfo.productId, orderInfo.payload,null);
	    		}else{
	    			 AppUtils.finishPay(this,false,payOrder.getProductId(), payOrder.getPayload(),null);
	    		}
        	  }catch(Exception e){
	    		logger.warn("Exception",e);
	    		AppUtils.finishPay(this,false,payOrder.getProductId(), payOrder.getPayload(),null);
	    	  }
        	  
          }
        } else {
        	showPayError();
        }
        // In the 10002 branch super is called here; the final else branch calls it at its own end.
        super.onActivityResult(requestCode, resultCode, data);
       
      }else if(requestCode==9999){
    	  logger.info("mycardsdk onActivityResult:{}",resultCode);
    	  if (Activity.RESULT_OK == resultCode) {
    		  try{
	        	String payResult=data.getStringExtra(Config.PaySDK_Result); 
	        	logger.info("mycard result:{}",payResult);
	        	JsonObject payResultJobj = new Gson().fromJson(payResult, JsonObject.class);  
	        	//returnCode=1,payResult=3
	        	if(payResultJobj.get("returnCode").getAsString().equals("1") && payResultJobj.get("payResult").getAsString().equals("3")) {
	        		String viarbat = payResultJobj.toString();
	        		// The verification callback may run off the UI thread, so its UI work is
	        		// posted. Only a code-1000 reply with "data" produces an order.
	        		AppUtils.verifyMyCardPayment(viarbat, AppUtils.isDebugable(), new ArgCallback<JsonObject>(){

	    				@Override
	    				public void callback(JsonObject result) {
	    					OrderData orderData=null;
	    					String signedData=null;
	    					if(result!=null){
	    						try{
	    							if(result.has("code")&&result.get("code").getAsInt()==1000){
	    								orderData=OrderData.fromJson(result.get("data").getAsJsonObject());
	    								if(result.has("signedData")){
	    									signedData=result.get("signedData").getAsString();
	    								}
	    							}
	    						}catch(Exception e){
	    							logger.warn("Exception",e);
	    						}
	    					}
	    					final OrderData finalOrderData=orderData;
	    					final String finalSignedData=signedData;
	    					activity.runOnUiThread(new Runnable(){

    							@Override
    							public void run() {
    								progressDialog.cancel();
    								if(finalOrderData==null){
    									showPayError();
    								}else{
    									AppUtils.finishPay(FendeDexPayActivity.this, true, finalOrderData.productId, finalOrderData.payload,finalSignedData);
    								}
    							}
    							
    						});
	    				}
	        			
	        		});
	        	}else {
	        		showPayError();
	        	}   
	        	
	        		
    		  }catch(Error e) {
    			  logger.warn("Exception",e);
    		  }
          } else {
        	showPayError();
          }  
      }else {
	    // Returns without calling super when there is no helper, or when the helper consumes the
	    // result as its own purchase flow.
	    if (requestCode == 10001) {
	    	if (this.billingHelper == null) {
	    		return;
	    	}
	    	if (this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
	    		logger.debug("onActivityResult handled by IABUtil.");
	    		return;
	    	}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
      }
    }
    
    /**
     * Back always ends the payment as failed for the current order and consumes the key event.
     * Other keys keep the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret=false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			progressDialog.cancel();
			AppUtils.finishPay(this,false,payOrder.getProductId(), payOrder.getPayload(),null);
			ret=true;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
    	return ret;
    }
    
    /**
     * Click dispatch: back ends with failure and null order fields, info opens the install dialog,
     * debug asks for confirmation, other-pay checks the installed version, and every other id goes
     * to startPay.
     */
    @Override
    public void onClick(View target){
        if(target.getId()==R.id.payment_back){
        	AppUtils.finishPay(this,false,null,null,null);
        }else if(target.getId()==R.id.payment_info){
           	final MessageDialog dialog = new MessageDialog(FendeDexPayActivity.this);
           	dialog.setTitle(R.string.fendedex_info);
           	
           	StringBuilder sb=new StringBuilder();
            sb.append(getString(R.string.pay_type_mol));
            sb.append(",");
            sb.append(getString(R.string.pay_type_mycard));
            
           	// MessageFormat fills the {0} placeholder of the description with the MOL and MyCard
           	// labels joined by a comma.
           	dialog.setMessage(MessageFormat.format(getString(R.string.fendedex_info_des), sb.toString()));
    		dialog.setNegativeButton(android.R.string.cancel, new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.cancel();
    			}
    		});
    		// Opens the saved package with the package-installer MIME type. The return after
    		// starting it skips the failure toast, which shows only when the file is missing or
    		// starting fails.
    		dialog.setPositiveButton(R.string.otherpay_install, new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				String saveFilePath=AppUtils.getSaveFilePath(FendeDexPayActivity.this);
    			    File saveFile=new File(saveFilePath,"sign_paybox");
    			    if(saveFile.exists()){
    					try {
    				        Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				        intent.setDataAndType(Uri.fromFile(saveFile),
    				            "application/vnd.android.package-archive");
    				        // Request code 1 has no branch of its own in onActivityResult, so its
    				        // result only reaches super.
    				        startActivityForResult(intent, 1);
    				        return;
    					}catch(Throwable e){
    						logger.warn("Exception",e);
    					}
    			    }

			        Toast.makeText(FendeDexPayActivity.this, R.string.unknown_fail, Toast.LENGTH_LONG).show();
    			}

    		});
    		dialog.show();
        }else if(target.getId()==R.id.fendedex_pay_debug){
    		// Not cancelable, so the user must choose: yes runs the debug pay type 0, no shows the
    		// error toast.
    		new AlertDialog.Builder(activity).setTitle(R.string.debug_title)
    		.setMessage(R.string.debug_charge_status)
    		.setCancelable(false)
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				startPay(R.id.fendedex_pay_debug);
    			}
    		})
    	   .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				showPayError();
    			}
    		}).create().show();
        }else if(target.getId()==R.id.fendedex_pay_other){
            // If the app is not installed, a toast says so. Otherwise the saved package's version
            // is compared with the installed one before paying.
            PackageInfo packageInfo=getOtherPayPackage();
		 	if (packageInfo==null){
				Toast.makeText(FendeDexPayActivity.this, R.string.otherpay_not_install, Toast.LENGTH_LONG).show();
		 	}else{
		 		String saveFilePath=AppUtils.getSaveFilePath(getApplicationContext());
				File saveFile=new File(saveFilePath,"sign_paybox");
				boolean localVersionIsHigher=false;
				if(saveFile.exists()){
					try{
						// getPackageArchiveInfo returns null for a file it cannot parse. The
						// resulting exception is logged and leaves localVersionIsHigher false, so
						// payment goes ahead with the installed app.
						int signPayBoxVersion=getApplicationContext().getPackageManager().getPackageArchiveInfo(saveFile.toString(), 0).versionCode;
					    int oldPayBoxVersion=packageInfo.versionCode;
					    if(signPayBoxVersion>oldPayBoxVersion){
						   localVersionIsHigher=true;
					    }
					}catch(Exception e){
						logger.warn("Exception",e);
					}
				}
				// the saved paybox package is newer than the installed one: offer to install it first
				if(localVersionIsHigher){
					MessageDialog dialog = new MessageDialog(FendeDexPayActivity.this);
					dialog.setMessage(R.string.paybox_install_msg);
					// The cancel-labelled button runs the install path for the saved package,
					// using the same steps as the info dialog.
					dialog.setNegativeButton(android.R.string.cancel, new OnClickListener() {

						@Override
						public void onClick(View v) {
							String saveFilePath=AppUtils.getSaveFilePath(FendeDexPayActivity.this);
						    File saveFile=new File(saveFilePath,"sign_paybox");
						    if(saveFile.exists()){
								try {
							        Intent intent = new Intent(Intent.ACTION_VIEW);
							        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							        intent.setDataAndType(Uri.fromFile(saveFile),
							            "application/vnd.android.package-archive");
							        startActivityForResult(intent, 1);
							        return;
								}catch(Throwable e){
									logger.warn("Exception",e);
								}
						    }
	
						    Toast.makeText(FendeDexPayActivity.this, R.string.unknown_fail, Toast.LENGTH_LONG).show();
						}

					});
					// The OK button skips the upgrade and pays with the currently installed app.
					dialog.setPositiveButton(android.R.string.ok, new OnClickListener() {
						@Override
						public void onClick(View v) {
							startOtherPay();
						}
					});
					dialog.show();
				}else{
				    startOtherPay();	
				}
			}
        }else{
            // Debug and other-pay were handled above, so the remaining ids reach startPay, which
            // maps them or shows the error toast.
            startPay(target.getId());		
        }
    }
	
    /**
     * Runs after billing setup. When the query succeeds it consumes any owned purchase of each
     * configured product, then reports true. A failed query or a missing helper reports false, and
     * both paths end the loading dialog through setupCallback.
     */
    BillingHelper.InventoryListener inventoryListener =new BillingHelper.InventoryListener() {

    	@Override
    	public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
    		logger.debug("Query inventory finished.");
    		if (FendeDexPayActivity.this.billingHelper == null){ 
    			if(setupCallback!=null){
    				 setupCallback.callback(Boolean.valueOf(false));
    			}
    			return;
    		}

    		if(!result.isFailure()){
    			logger.debug("Query inventory was successful.");
    			Iterator<Map.Entry<String, ProductInfo>> iter = AppUtils.getProducts().entrySet().iterator();
    			while (iter.hasNext()) {
    				Map.Entry entry = (Map.Entry)iter.next();
    				String goodsCode=(String)entry.getKey();
    				// Looks up the owned purchase for each configured product id. A non-null
    				// purchase is consumed, and consumeListener then provisions it.
    				Purchase inventoryPurchuse=inventory.getPurchase(goodsCode);
    				if(inventoryPurchuse!=null){
	    				logger.debug("We have product. Consuming it.{}",inventoryPurchuse.orderId+" "+inventoryPurchuse.packageName);
	    				try{
		    				FendeDexPayActivity.this.billingHelper.consumeAsync(inventory.getPurchase(goodsCode),consumeListener);
		    				
	    				}catch(Throwable e){
	    					logger.warn("Exception",e);
	    		    		setupCallback.callback(Boolean.valueOf(false));
	    				}
    				}
    			}
    		} else {
    			logger.warn("Failed to query inventory: " + result);
      		    if(setupCallback!=null){
      		    	setupCallback.callback(Boolean.valueOf(false));
      		    }
      		    return;
    		}
    		setupCallback.callback(Boolean.valueOf(true));
    	}
    };

    /**
     * Handles the end of a BillingHelper purchase. The purchase is saved as pending before
     * verification, so its data is kept if the server cannot be reached. It is then verified on
     * the static pool, and the UI is updated on the main thread.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
    	@Override
    	public final void onPurchaseFinished(BillingResult result, final Purchase purchase) {
    		logger.debug("Purchase finished: " + result + ", purchase: " + purchase);
    		if (FendeDexPayActivity.this.billingHelper==null) return;

    		if (result.isFailure()) {
    			logger.debug("Error purchasing: " + result);
    			showPayError();
    			return;
    		}
    		logger.info("data:{} sign:{}",purchase.originalJson,purchase.signature);
    		// Saving happens on the calling thread, before any network work starts.
    		AppUtils.savePendingPurchase(purchase.originalJson,purchase.signature);
    		
			executor.execute(new Runnable(){

				@Override
				public void run() {
					JsonObject jsonObject=null;
					// try the verification request up to three times
					for (int i = 3;i > 0;) {
						// pendingOrderId is read when the worker runs. It holds the server order
						// id set by PayOrderTask after it launched this purchase flow.
						jsonObject = ApiRequests.verifyGooglePurchase(purchase.originalJson, purchase.signature, pendingOrderId);
					    if (jsonObject != null)
				    	   break;
					    i--;
					}
					
					OrderData orderData=null;
					String signedData=null;
					// On code 1000 the pending record is removed, the product is marked as
					// purchased, and the purchase is consumed before signedData is read.
					if(jsonObject!=null&&jsonObject.has("code")&&jsonObject.get("code").getAsInt()==1000){
						AppUtils.removePendingPurchase(purchase.originalJson);
						orderData=OrderData.fromJson(jsonObject.get("data").getAsJsonObject());
						AppUtils.onProductPurchased(orderData.productId);
						FendeDexPayActivity.this.billingHelper.consumeAsync(purchase, consumeListener);
						if(jsonObject.has("signedData")){
							signedData=jsonObject.get("signedData").getAsString();
						}
					}
					final OrderData finalOrderData=orderData;
					final String finalSignedData=signedData;
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							 if(finalOrderData==null){
					    		showPayError();
					    	 }else{
					    		AppUtils.finishPay(activity,true, finalOrderData.productId, finalOrderData.payload,finalSignedData);
	    					 }
						}
						
					});
				}
				
			});
    		// Logged before verification finishes, because the work above is asynchronous.
    		logger.debug("Purchase successful.");
    	}
  };

  /**
   * A successful consume hands the purchase JSON and signature to AppUtils.provisionPurchase on
   * the static pool. A failed consume is only logged.
   */
  BillingHelper.ConsumeListener consumeListener=new BillingHelper.ConsumeListener() {
	  
	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		logger.debug("Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (FendeDexPayActivity.this.billingHelper== null) return; 
		if (result.isSuccess()) {
			AppUtils.provisionPurchase(FendeDexPayActivity.executor, purchase.originalJson,purchase.signature);
			logger.debug("Consumption successful. Provisioning.");
	    } else {
	    	logger.debug("Error while consuming: " + result);
	    }
	}
  };

  /**
   * Set in PayOrderTask's Google branch and read by purchaseListener's verification request.
   */
  String pendingOrderId=null;
  
/**
 * Checks orientation, validates the order, sizes the window, then reveals the buttons of each
 * enabled channel. Google billing is set up last and asynchronously. The loading dialog shown here
 * stays up until setupCallback cancels it.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	AppUtils.bindActivity(this);
	// The theme is set before setContentView below, so the inflated content uses the translucent,
	// no-title theme.
	this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);

	int savedOrientation=AppUtils.isLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	logger.info("FendeDexActivity orientation:{} test for {}",savedOrientation, activity.getRequestedOrientation());
	Configuration config = activity.getResources().getConfiguration();
    // Stays -1 when the configuration orientation is neither landscape nor portrait. Then only the
    // requested-orientation comparison can match.
    int originOrentation=-1;
	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		originOrentation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
		originOrentation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	logger.info("FendeDexActivity config.orientation:{} {}",savedOrientation,originOrentation);
	// Only when the saved orientation matches neither the requested one nor the current one is it
	// requested and onCreate returned early. On that pass payOrder, progressDialog and the layout
	// are all left unset.
	if(savedOrientation!=activity.getRequestedOrientation()&&savedOrientation!=originOrentation){
	  activity.setRequestedOrientation(savedOrientation);
	  return;
	}else{
	  AppUtils.initLang(activity);
	}
	AppUtils.onCreate(activity);

	payOrder=(OrderInfo)activity.getIntent().getSerializableExtra("payOrder");
	// Fails with "initFail" when the order or its product id is missing, the product map is null,
	// or the product is not configured.
	if(payOrder==null||payOrder.getProductId()==null||!(AppUtils.getProducts()!=null&&AppUtils.getProducts().containsKey(payOrder.getProductId()))){
	  AppUtils.finishPay(activity,false,"initFail",null,null);
	  return;
	}

	WindowManager.LayoutParams layoutParams=activity.getWindow().getAttributes();
	logger.debug("layoutParams.width:{} height:{}",layoutParams.width,layoutParams.height);
	
    DisplayMetrics dm = new DisplayMetrics();   
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    logger.info("displaymetrics width:{} heigth:{}",dm.widthPixels,dm.heightPixels);
    
    // The portrait grid is 2 columns by 3 rows, and landscape swaps it to 3 by 2.
    int horNumber=2;
    int verNumber=3;

	if(AppUtils.isLandscape()){
		 horNumber=3;
		 verNumber=2;
	}
	
	// Each cell gets 90% of a screen dimension divided by the cell count, using integer division.
	// Example: on a 1080×1920 portrait screen, width = 1080*90/2/100 = 486 and height =
	// 1920*90/3/100 = 576.
	int itemWidth=dm.widthPixels*90/horNumber/100;
	int itemHeight=dm.heightPixels*90/verNumber/100;
	
	// The smaller cell size is used for both sides, so square cells fit both axes. In the 486/576
	// example the window becomes 972 by 1458.
	if(itemWidth<itemHeight){
		layoutParams.width=itemWidth*horNumber;
		layoutParams.height=itemWidth*verNumber;
	}else{
		layoutParams.width=itemHeight*horNumber;
		layoutParams.height=itemHeight*verNumber;
	}
	
	
	View view=LayoutInflater.from(activity).inflate(R.layout.fendedex_payment, null);
	activity.setContentView(view,layoutParams);

	FlowLayout pay_flowLayout = (FlowLayout) findViewById(R.id.pay_flowLayout);
	if(AppUtils.isLandscape()){
		pay_flowLayout.setCellsize(2);
	}else{
		pay_flowLayout.setCellsize(1);
	}
	TextView fendedex_contact_id=(TextView)this.findViewById(R.id.fendedex_contact_id);
	// An online config value overrides the local payConfig CONTACT_ID. A null or blank result
	// hides the contact line.
	String contactId=AppUtils.getOnlineConfig(AdRuntimeConfig.CONTACT_ID, AppUtils.getConfig().payConfig.get(AdRuntimeConfig.CONTACT_ID));
	if(contactId==null||contactId.trim().length()==0){
		fendedex_contact_id.setVisibility(View.GONE);
	}else{
	    // The layout's own text acts as the MessageFormat pattern, and its placeholder receives
	    // the contact id.
	    fendedex_contact_id.setText(MessageFormat.format(fendedex_contact_id.getText().toString(), contactId));
	}
    findViewById(R.id.payment_back).setOnClickListener(this);
    findViewById(R.id.payment_info).setOnClickListener(this);
    // The info button starts hidden. Only updateOtherPayButton can show it.
    findViewById(R.id.payment_info).setVisibility(View.GONE);

    TextView paymentPriceView=(TextView)findViewById(R.id.fendedex_payment_price);
	paymentPriceView.setText(MessageFormat.format(paymentPriceView.getText().toString(), AppUtils.getConfig().products.get(payOrder.getProductId()).price));
    FlowLayout layout=(FlowLayout)findViewById(R.id.pay_flowLayout);
    int count=layout.getChildCount();
    // Every channel button starts hidden. Each enabled and available channel below shows its own
    // button again.
    for(int i=0;i<count;i++){
    	layout.getChildAt(i).setVisibility(View.GONE);
    }
	if(progressDialog!=null){
		progressDialog.dismiss();
	}
	// Any earlier dialog is dismissed first. This one cannot be cancelled by the user, and it
	// stays until setupCallback or a payment path cancels it.
	progressDialog=new LoadingDialog(this);
	progressDialog.setMessage(this.getResources().getString(R.string.loading_status));
	progressDialog.setCancelable(false);
	progressDialog.show();
	
    if(AppUtils.isDebugable()){
    	ImageButton debugButton=(ImageButton)findViewById(R.id.fendedex_pay_debug);
    	debugButton.setVisibility(View.VISIBLE);
    	debugButton.setOnClickListener(this);
    }

    if(AppUtils.isPayTypeEnabled(com.fendedex.sdk.r.R.string.pay_type_mol)){
    	boolean molAvailable=checkMolAvailable();
    	if(molAvailable){
    		ImageButton molButton=(ImageButton)findViewById(R.id.fendedex_pay_mol);
    		molButton.setVisibility(View.VISIBLE);
    		molButton.setOnClickListener(this);
    	}
    }
    
    if(AppUtils.isPayTypeEnabled(com.fendedex.sdk.r.R.string.pay_type_mycard)){
    	boolean myCardAvailable=checkMyCardAvailable();
    	if(myCardAvailable){
    		ImageButton mycardButton=(ImageButton)findViewById(R.id.fendedex_pay_mycard);
    		mycardButton.setVisibility(View.VISIBLE);
    		mycardButton.setOnClickListener(this);
    	}
    }
    
    // initAmazon must run after progressDialog exists, because it passes the dialog to the Amazon
    // listener.
    boolean isAmazonCP=AppUtils.isPayTypeEnabled(com.fendedex.sdk.r.R.string.pay_type_amazon);
    if (isAmazonCP)
    {
      initAmazon();
    }

    boolean payMoney=AppUtils.isPayTypeEnabled(R.string.pay_type_otherpay);
    if(payMoney) {
    	updateOtherPayButton();
    }
    
    // Without Google billing, setup ends here. Calling setupCallback with false closes the loading
    // dialog.
    boolean isGoogleCP=AppUtils.isPayTypeEnabled(com.fendedex.sdk.r.R.string.pay_type_google);
    if(!isGoogleCP){
    	setupCallback.callback(Boolean.valueOf(false));
    	return;
    }
    
    // Setup chain: startSetup, then queryInventoryAsync, then inventoryListener, then
    // setupCallback. Each failure step reports false.
    billingHelper = new BillingHelper(this);
    billingHelper.enableDebugLogging(AppUtils.isDebugable());

    logger.debug("Starting setup.");
    billingHelper.startSetup(new BillingHelper.SetupListener() {
    	@Override
    	public void onSetupFinished(BillingResult result) {
    		logger.debug("Setup finished.");
    		if (!result.isSuccess()) { 
    			logger.warn("Problem setting up in-app billing: " + result);
   				setupCallback.callback(Boolean.valueOf(false));
    			return; 
    		}
    		
    		// Covers the case where the helper field is null by the time the asynchronous setup
    		// finishes.
    		if (billingHelper == null){ 
    			setupCallback.callback(Boolean.valueOf(false));
    			return;
    		}

    		try{
    			logger.debug("Setup successful. Querying inventory.");
    			billingHelper.queryInventoryAsync(null, inventoryListener);
    		}catch(Exception e){
    			setupCallback.callback(Boolean.valueOf(false));
    			logger.warn("Exception",e);
    		}
    	}
    });

}

@Override
protected void onDestroy(){
	super.onDestroy();
	AppUtils.onDestroy(this);
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
}

/**
 * Creates the server order on a worker thread, passing the unid, product id, pay type and payload.
 * On code 1000 it switches to the UI thread and starts the channel for payType. Any other reply
 * shows the error toast.
 */
private class PayOrderTask implements Runnable{
	private final int payType;
	final FendeDexPayActivity activity;
	
	PayOrderTask(FendeDexPayActivity activity,int payType){
		this.activity=activity;
		this.payType=payType;
	}
	
	@Override
	public void run(){
		final JsonObject result=ApiRequests.createOrder(AppUtils.getUnid(), activity.payOrder.getProductId(), this.payType,activity.payOrder.getPayload());
		logger.info("payorder:{}",result);
		if(result!=null&&result.has("code")&&result.get("code").getAsInt()==1000){
		      activity.runOnUiThread(new Runnable(){
	
				@Override
				public void run() {
					try{
						// Everything in this block runs inside one catch of Throwable, so a parse
						// error or missing config value becomes a logged error toast.
						final OrderData orderData=OrderData.fromJson(result.get("data").getAsJsonObject());
				    	logger.info("start paytype:{}",payType);
						switch(payType){
							// MyCard: the server issues an auth for the order. A null reply or a
							// code other than 1000 shows the error toast. ReturnCode "1" opens a
							// confirm dialog showing Amount, and its OK button starts the MyCard
							// SDK with the AuthCode.
							case 4:{
				    			AppUtils.requestMyCardAuth(orderData.orderId, AppUtils.isDebugable(), new ArgCallback<JsonObject>(){

									@Override
									public void callback(JsonObject jObj) {
										if(jObj==null||jObj.get("code").getAsInt()!=1000){
											activity.runOnUiThread(new Runnable(){

												@Override
												public void run() {
													showPayError();
												}
												
											});
											return;
										}
										final JsonObject data = jObj.getAsJsonObject("data");
										logger.info("mycard ret:{}", data);
										activity.runOnUiThread(new Runnable(){

											@Override
											public void run() {
												if ("1".equals(data.get("ReturnCode").getAsString()))
												{
		    											final MessageDialog dialog = new MessageDialog(activity);
		    											dialog.setTitle(com.fendedex.sdk.r.R.string.login_alt_title);
		    											dialog.setMessage(MessageFormat.format(activity.getString(com.fendedex.sdk.r.R.string.fendedex_mycard_tips), data.get("Amount")));
		    											dialog.setNegativeButton(android.R.string.cancel, new OnClickListener() {
															@Override
															public void onClick(View v) {
																dialog.cancel();
																// Cancelling closes both the confirm dialog and the
																// loading dialog that startPay showed.
																activity.progressDialog.cancel();
															}
												        });
		    											dialog.setPositiveButton(android.R.string.ok, new OnClickListener()
		    											{
		    												@Override
		    												public void onClick(View v)
		    												{
		    													final String authCode = data.get("AuthCode").getAsString();
		    													logger.info("AuthCode:{}", authCode);
		    													new MyCardSDK(activity).StartPayActivityForResult(AppUtils.isDebugable(), authCode);
		    												}
		    											});
		    											dialog.show();
												}else {
													showPayError();
												}
											}
											
										});
										
									}
					    		});
				    			break;
							}
							// MOL: the amount is the product price times the integer MOL_RATE from
							// payConfig, with the fraction truncated by longValue. Example: price
							// 1.5 and rate 3 give 4.5, which becomes 4.
							case 3:{
					        	AdRuntimeConfig adConfig=AppUtils.getConfig();
			                    ProductInfo productInfo=adConfig.products.get(payOrder.getProductId());
								Map<String,String> payConfig=adConfig.payConfig;
								String merchantID=payConfig.get(AdRuntimeConfig.MOL_MERCHANT_ID);
								String verifyKey=payConfig.get(AdRuntimeConfig.MOL_VERIFY_KEY);
								MOLPayment mMolPayment = new MOLPayment(activity, merchantID, verifyKey);
								float price=productInfo.price;
								// A missing or non-numeric MOL_RATE makes Integer.valueOf throw.
								// The outer catch then shows the error toast.
								BigDecimal paybigdecimal = new BigDecimal(price*Integer.valueOf(payConfig.get(AdRuntimeConfig.MOL_RATE)));
								long paysumthreetime = paybigdecimal.longValue();
								Bundle paymentData = new Bundle();
					        	paymentData.putString("referenceId", orderData.orderId);
			    				paymentData.putLong("amount", paysumthreetime);
			    				paymentData.putString("currencyCode", payConfig.get(AdRuntimeConfig.MOL_CURRENCY));
			    				paymentData.putString("customerId",  AppUtils.getUnid());
								mMolPayment.pay(activity, paymentData, new MolPaymentListener());
								break;
							}case 0:{
								executor.execute(new Runnable(){

									@Override
									public void run() {
										JsonObject result=ApiRequests.completeDebugOrder(orderData.orderId);
										final OrderData resultOrder=result!=null&&result.has("code")&&result.get("code").getAsInt()==1000?OrderData.fromJson(result.get("data").getAsJsonObject()):null;
										final String signedData=result!=null&&result.has("signedData")?result.get("signedData").getAsString():null;
										activity.runOnUiThread(new Runnable(){
											@Override
											public void run()
											{
												if(resultOrder==null){
													showPayError();
												}else{
													AppUtils.finishPay(activity,true,resultOrder.productId,resultOrder.payload,signedData);
												}
											}
										});
									}
									
								});
								break;
							}
							// The server order id is passed to the purchase flow, then stored in
							// pendingOrderId for purchaseListener's verification.
							case 1:{
						    	logger.info("orderData:{}",orderData);		
						    	billingHelper.launchPurchaseFlow(activity,payOrder.getProductId(), purchaseListener,orderData.orderId);
						    	pendingOrderId=orderData.orderId;
								break;
							}
							// Amazon: the purchase response goes to the listener registered in
							// initAmazon. The request id is recorded against the server order id
							// in requestOrderMap.
							case 8:{
								RequestId requestId = PurchasingService.purchase(orderData.productId);
								requestOrderMap.put(requestId.toString(), orderData.orderId);
								logger.info("onBuyOrangeClick: requestId ({})" , requestId);
							}
							default:
								break;
				    	}
					}catch(Throwable e){
						logger.warn("Exception",e);
						showPayError();
					}
				}
		    	
		      });
		}else{
			// A null reply or any code other than 1000 shows the error toast on the UI thread.
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					showPayError();
				}
			});
		}
	}
	
	
}

}
