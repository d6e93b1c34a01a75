/*
 * Shows a full-screen landscape form where the user types a numeric redemption code, sends it over
 * HTTP to a server named in the launching intent, and passes the parsed reply to GiftManager.
 * Pressing OK runs SendGiftingRequest, which starts a background thread that calls DoSendRequest
 * for the network round trip, ShowMessage to toast the outcome, and on success ProcessContent
 * followed by DelayedFinish. DoSendRequest returns a GiftingServerResponse carrying one of the
 * CONNECT_ codes, and every toast and the delayed close are posted to the shared main-thread
 * handler. The isSendingRequest flag lets only one request thread run at a time.
 */
package com.nordanix.plugins.glucn.AGlucnTools.Gifting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.ResUtils;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public final class GiftingActivity extends Activity
{
	/**
	 * Intent extra names read in onCreate; the base URL is required, the others are optional.
	 */
	private static final String KEY_GIFTING_SERVER_BASE_URL = "GiftingServerBaseUrl";
	private static final String KEY_DEVICE_ID = "DeviceId";
	private static final String KEY_PROXY_ADDRESS = "ProxyAddress";
	private static final String KEY_PROXY_PORT = "ProxyPort";
	/**
	 * Appended to the base URL; with base B, code "123" and id "abc" the request goes to
	 * B?code=123&id=abc.
	 */
	private static final String RequestUrlParamTemplate = "?code=%s&id=%s";
	
	// Following 2 fields must be sync
	private static final String[] ResultWords = {"OK", "ACTIVATY", "NULL"};
	/**
	 * ProcessContent pairs each word with the code at the same index; an entry whose code is 0 is
	 * skipped in that match, so a reply starting with OK goes on to gift parsing.
	 */
	private static final int[] ResultCodes = { 0, -1, -2 };
	/**
	 * Multiplied by 1000 in DelayedFinish, giving a 2000 ms wait.
	 */
	private static final int SecondsToDelayBeforeClose = 2;
			
	// 连接错误码
	private static final int CONNECT_OK = 0;
	/**
	 * DoSendRequest returns each of these negative codes on a different failure path, and
	 * ProcessContent also forwards -3 to GiftManager when a reply is malformed.
	 */
	private static final int CONNECT_Error_ConnectionObject = -1;
	private static final int CONNECT_Error_ConnectTimeout = -2;
	private static final int CONNECT_Error_ConnectException = -3;
	private static final int CONNECT_Error_ConnectReadbuffer = -4;
	private static final int CONNECT_Error_NullCode = -5;
	private static final int CONNECT_Error_NullText = -6;
	private static final int CONNECT_Error_MalformedURLException = -7;
	
	/**
	 * Bound to the main looper so that runnables posted from the request thread run on the UI
	 * thread; shared by all instances.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	
	private EditText m_ctlEdit;
    private String giftingServerBaseUrl;
    private String deviceId;
    private boolean useProxy = false;
    private String proxyAddress;
    private int proxyPort;
	private Drawable background;
	/**
	 * Set under the method lock in SendGiftingRequest and cleared by the worker thread, hence
	 * volatile so the clearing write is seen by the next click.
	 */
	private volatile boolean isSendingRequest = false;
		
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		if (background == null)
		{
			// Loaded by resource name through ResUtils and set as the window background after the
			// layout is inflated.
			background = getApplicationContext().getResources().getDrawable(ResUtils.getResID(this, "glucn_ui_transparent", "drawable"));
		}
		// try to provide the longest view to the user
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
		
		Intent intent = this.getIntent();
		giftingServerBaseUrl = intent.getStringExtra(KEY_GIFTING_SERVER_BASE_URL);
		if (giftingServerBaseUrl == null)
		{
			// Without a base URL no request can be built, so the activity fails at creation.
			throw new RuntimeException("GiftingActivity.onCreate: giftingServerBaseUrl is null.");
		}
		
		deviceId = intent.getStringExtra(KEY_DEVICE_ID);
		if (deviceId == null)
		{
			Debug.d("GiftingActivity.onCreate: Device ID is null. Request will not include device ID.");
		}
		
		String proxyAddress = intent.getStringExtra(KEY_PROXY_ADDRESS);
		// -1 is the default when the extra is absent; the given proxy is used only with a
		// non-empty address and a port above zero, otherwise DoSendRequest starts from the system
		// proxy attempt.
		int proxyPort = intent.getIntExtra(KEY_PROXY_PORT, -1);
		if (!StringUtils.IsNullOrEmpty(proxyAddress) && proxyPort > 0)
        {
			useProxy = true;
			// The locals shadow the fields, so the this. prefix is needed to store them.
			this.proxyAddress = proxyAddress;
			this.proxyPort = proxyPort;
        }
		
		setContentView(ResUtils.getResID(this, "glucn_ui_gift", "layout"));		
	
		// The edit box gets half and each button a quarter of the display width; on a
		// 1280-pixel-wide display that is 640 and 320.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); 	
		getWindow().setBackgroundDrawable(background);//设置窗口的背景图片。
		m_ctlEdit = (EditText)findViewById(ResUtils.getResID(this, "glucn_ui_gift_edit", "id"));
		// Numeric input type, so the keyboard offers digits for the code.
		m_ctlEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams layMain = new LinearLayout.LayoutParams(screenWidth/2, LayoutParams.WRAP_CONTENT);
		m_ctlEdit.setLayoutParams(layMain);

		Button okButton  = (Button)findViewById(ResUtils.getResID(this, "glucn_ui_gift_ok", "id"));
		Button cancelButton = (Button)findViewById(ResUtils.getResID(this, "glucn_ui_gift_cancel", "id"));
		LinearLayout.LayoutParams layOK = new LinearLayout.LayoutParams(screenWidth/4, LayoutParams.WRAP_CONTENT);
		okButton.setLayoutParams(layOK);
		cancelButton.setLayoutParams(layOK);				
				
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// 发起兑换请求
				SendGiftingRequest();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Closes without sending anything or notifying GiftManager.
				finish();
			}
		});		
	}
	
    /**
     * Synchronized on the activity so two quick clicks cannot both pass the flag check before it
     * is set; a click while a request is running is ignored.
     */
    private synchronized void SendGiftingRequest()
    {
    	if (isSendingRequest)
    	{
    		return;
    	}
    	isSendingRequest = true;

    	(new Thread()
    	{
    		
    		public void run()
    		{
    			try
                {
    				// Lowers the thread priority so the network work competes less with the UI
    				// thread.
    				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    				String requestCode = m_ctlEdit.getText().toString();
    				GiftingServerResponse response = DoSendRequest(requestCode);
    				// Every outcome gets a toast, failures included, before the result is handled.
    				ShowMessage(response.code);
    				
    				// Only a successful HTTP exchange reaches GiftManager and closes the screen;
    				// on failure the form stays open for another try.
    				if (response.code == CONNECT_OK)
    				{
    					ProcessContent(response.content);
    					// Scheduled whatever ProcessContent reported, so a malformed or rejected
    					// reply still closes the screen after the delay.
    					DelayedFinish();
    				}
    				else
    				{
    					Debug.w("GiftingActivity.DoSendRequest: Send request failed: " + response.errorMessage);
    				}
                }
                catch (Exception e)
                {
                	// Catching Exception here lets the flag below still be cleared when a call
                	// throws.
                	Debug.e("GiftingActivity.SendGiftRequest: " + e.toString());
                }

    			// Cleared on every path out of the try, so the next OK click can start a new
    			// request.
    			isSendingRequest = false;
    		}
    	}).start();
    }
	
    private GiftingServerResponse DoSendRequest(String requestCode)
    {
    	// 暂存ctlEdit的数字，进行下一步处理
		if (requestCode == null || requestCode.equals(""))
		{
			// Checked before any URL is built, so an empty field costs no network call.
			return new GiftingServerResponse(CONNECT_Error_NullCode, null, "requestCode is null or empty.");
		}
		URL url = null;
		try
		{
			String urlString = (giftingServerBaseUrl + String.format(RequestUrlParamTemplate, requestCode, deviceId));
			url = new URL(urlString);
		}
		catch (MalformedURLException e)
		{
			// Thrown, for example, when the base URL lacks a protocol the URL class knows.
			return new GiftingServerResponse(CONNECT_Error_MalformedURLException, null, "Error occured while generating URL: " + e.toString());
		}

		HttpURLConnection connection = null;
		// The attempts stop at the first one that builds a connection object: the given proxy, else
		// the system proxy settings, else no proxy. When useProxy is false, i == 0 does nothing.
		// openConnection does not contact the server, so these attempts only build connection
		// objects.
		for (int i = 0; i < 3 && connection == null; i++)
		{
			try
			{
				if (i == 0 && useProxy)
				{
					Debug.d("Trying to establish connection to server using given proxy settings. proxyAddress = '" + proxyAddress + "', proxyPort = '" + proxyPort + "'.");
					// An out-of-range port such as 70000 makes InetSocketAddress throw
					// IllegalArgumentException, which the catch below turns into a move to the
					// next attempt.
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
					connection = (HttpURLConnection)url.openConnection(proxy);
				}
				else if (i == 1)
				{
					Debug.d("Trying to establish connection to server using system proxy settings.");
					connection = (HttpURLConnection)url.openConnection();
				}
				else if (i == 2)
				{
					Debug.d("Trying to establish connection to server without proxy.");
					connection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
				}
			}
			catch (IOException e)
			{
				Debug.d("GiftingActivity.DoSendRequest: Failed to establish connection to Gifting server. Times tried = " + (i + 1));
				Debug.d("GiftingActivity.DoSendRequest: Detail: " + e.toString());
			}
			catch (IllegalArgumentException e)
            {
				Debug.d("GiftingActivity.DoSendRequest: Failed to establish connection to Gifting server. Times tried = " + (i + 1));
				Debug.d("GiftingActivity.DoSendRequest: Detail: " + e.toString());
            }
			catch (UnsupportedOperationException e)
            {
				Debug.d("Failed to establish connection to Gifting server. Times tried = " + (i + 1));
				Debug.d("GiftingActivity.DoSendRequest: Detail: " + e.toString());
            }
		}
		
		// Null only when every attempt threw.
		if (connection == null)
		{
			return new GiftingServerResponse(CONNECT_Error_ConnectionObject, null, "Failed to establish connection to Gifting server after having failed all trials.");
		}

		try
		{
			// 60-second limit on establishing the connection.
			connection.setConnectTimeout(60*1000);				
			connection.setDoOutput(true);// 写
			connection.setDoInput(true);// 读
			connection.setUseCaches(false);
			connection.connect();
			// getResponseCode sends the request and waits for the status line; any status other
			// than 200 is reported with the timeout code, so the toast shows the timeout text.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				connection.disconnect();
				return new GiftingServerResponse(CONNECT_Error_ConnectTimeout, null, "Server returned non-OK code: " + responseCode);
			}
		}
		catch (IOException e)
		{
			// Each failure return disconnects first so the connection is released.
			connection.disconnect();
			return new GiftingServerResponse(CONNECT_Error_ConnectException, null, "Error occured while openning connection: " + e.toString());
		}

		InputStreamReader in = null;
		String responseContent = null;

		try
		{
			in = new InputStreamReader(connection.getInputStream());
			StringBuilder stringBuilder = new StringBuilder();
			// Reads in 512-char chunks until read returns -1 at end of stream; a 1200-char body
			// takes reads of 512, 512 and 176.
			char[] localBuffer = new char[512];
			int size = 0;
			while ((size = in.read(localBuffer, 0, localBuffer.length)) > 0)
			{
				stringBuilder.append(localBuffer, 0, size);
			}
			
			// A 200 reply with an empty body counts as a failure with the no-text code.
			if (stringBuilder.length() == 0)
			{
				connection.disconnect();
				return new GiftingServerResponse(CONNECT_Error_NullText, null, "Server response has no content.");
			}
			
			responseContent = stringBuilder.toString();
		}
		catch (IOException e)
		{
			connection.disconnect();
			return new GiftingServerResponse(CONNECT_Error_ConnectReadbuffer, null, "Error occured while generating URL: " + e.toString());
		}

		// 关闭连接
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Debug.w("GiftingActivity.DoSendRequest: Excpetion thrown while closing InputStreamReader: " + e);
			}
		}
		connection.disconnect();
		
		// Only here is content non-null and errorMessage null.
		return new GiftingServerResponse(CONNECT_OK, responseContent, null);
    }

    private void ProcessContent(String content)
    {
    	// split drops trailing empty strings, so a reply made only of separators, such as "||",
    	// yields an empty array.
    	String[] parsedData = content.split("\\|");
		if (parsedData.length == 0)
		{
			Debug.w("GiftingActivity.ProcessContent: parsedData is empty.");
			PostGiftResult(CONNECT_Error_ConnectException, null);
			return;
		}
		
		// "|" 分隔符 分割字符串
		String serverResult = parsedData[0];//返回结果码
		// For "ACTIVATY|..." the loop posts -1 with no gifts and stops; a first token matching no
		// word here, or "OK", goes on to the checks below.
		for (int i = 0; i < ResultWords.length; i++)
		{
			if (ResultWords[i].equals(serverResult) && ResultCodes[i] != 0)
			{
				PostGiftResult(ResultCodes[i], null);
				return;
			}
		}
		
		// The third part holds the gifts and the second part is not read; "OK|x|" splits to two
		// parts because the empty trailing one is dropped.
		if (parsedData.length < 3)
		{
			Debug.w("GiftingActivity.ProcessContent: Missing required parts in parsedData.");
			PostGiftResult(CONNECT_Error_ConnectException, null);
			return;
		}
		
		// "，"分隔符 获取部分中的参数
		String[] giftStrs = parsedData[2].split(",");
		if (giftStrs.length == 0)
		{
			Debug.w("GiftingActivity.ProcessContent: giftStrs is too short.");
			PostGiftResult(CONNECT_Error_ConnectException, null);
			return;
		}
		
		PostGiftResult(CONNECT_OK, giftStrs);
    }
    
    private void ShowMessage(int code)
    {
    	String msg = "";
    	// Codes without a case, such as -1, -3 and -4, show the generic unknown-error text.
    	switch (code)
    	{
    	case CONNECT_OK:
    		msg = "连接成功";
    		break;
    	case CONNECT_Error_ConnectTimeout:
    		msg = "连接超时";
    		break;
    	case CONNECT_Error_NullCode:
    		msg = "请填入兑换码";
    		break;
    	case CONNECT_Error_NullText:
    		msg = "兑换码数据错误";
    		break;
    	case CONNECT_Error_MalformedURLException:
    		msg = "服务器协议错误";
    		break;
    	default:
    		msg = "未知错误";
    		break;
    	}
    	
    	final String s = msg;
    	// Toasts are shown from the UI thread, while this method runs on the request thread.
    	handler.post(new Runnable()
    	{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    private void PostGiftResult(int result, String[] gifts)
    {
    	// GiftManager receives either CONNECT_OK with the gift strings or a non-zero code with
    	// null.
    	GiftManager.OnGiftRequestResult(result, gifts);
    }
    
    private void DelayedFinish()
    {
    	// Runs on the main looper after 2000 ms.
    	handler.postDelayed(new Runnable()
    	{
			@Override
			public void run()
			{
				finish();
			}
		}, SecondsToDelayBeforeClose * 1000);
    }
    
	protected void onDestroy()
	{
		// Drops the drawable reference when the activity goes away.
		background = null;
		super.onDestroy();
	}
	
	/**
	 * Result of DoSendRequest; content is set only with CONNECT_OK, errorMessage only with failure
	 * codes.
	 */
	private final class GiftingServerResponse
	{
		public final int code;
		public final String content;
		public final String errorMessage;
		
		public GiftingServerResponse(int code, String content, String errorMessage)
		{
			this.code = code;
			this.content = content;
			this.errorMessage = errorMessage;
		}
	}
}
