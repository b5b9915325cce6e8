/*
 * Sends TransportMessage requests over HttpURLConnection and schedules them on a small in-memory
 * queue. submit gives each message a sequence number and starts it as a QueuedHttpRequestTask
 * while fewer than five are in the running map; otherwise it parks the message in pending, and
 * startNextPending later moves the first pending message that is not waiting on another into
 * running. performRequest does the blocking network work: it adds device and session headers from
 * PreferenceStore, sends a GET or a POST, and copies a 200 response back into the same message.
 * cancel takes a message out of either collection. A pending message that is cancelled is reported
 * to its listener through the Handler. The class also holds a partial wake lock, gzip helpers and
 * push-token refresh.
 */
package com.evdelia.webaxn.transport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.CounterView;
import com.evdelia.webaxn.ui.SpinnerField;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.DeviceInfo;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

public class HttpTransport {
	/**
	 * Only the constructor sets STATE_IDLE. enqueue sets STATE_PENDING when a slot was free and
	 * STATE_RUNNING when the running map was full, and submit reads this state to decide whether
	 * to try a slot at all.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_PENDING = 2;
	private static final int STATE_RUNNING = 3;
	/**
	 * Value of Message.what that cancel posts and the Handler turns into an onMessageSkipped
	 * callback.
	 */
	private static final int QUEUE_MSG_FINISHED = 4;
	private long sessionCounter;
	private long queueSequence;
	private int state;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Static, so every instance shares it; refreshSession starts a token fetch only while it is
	 * below 5 and sets it back to 0 once the session is reported ready.
	 */
	static int retryCount = 0;
	 /**
	  * running maps each started message to its task, so cancel can find the task again. pending
	  * keeps messages in submission order.
	  */
	 ConcurrentHashMap<TransportMessage, QueuedHttpRequestTask> running;
	 CopyOnWriteArrayList<TransportMessage> pending;
	 
	Context context;

	public HttpTransport(Context context){
		this.context = context;
		this.running = new ConcurrentHashMap<TransportMessage, QueuedHttpRequestTask>();
		this.pending = new CopyOnWriteArrayList<TransportMessage>();
		this.state=STATE_IDLE;
	}

	public long nextSessionId() {
		// Pre-increment, so the first id is 1.
		return ++ sessionCounter;
	}
	
	public String getDeviceToken(Context context){
		// The push token is read through the instance context, not the parameter. A null or empty
		// token comes back as "", so callers never receive null.
		String token = PreferenceStore.getInstance(this.context).getPushToken();
		if(TextUtils.isEmpty(token))
			token="";
		return token;
	}
	
	public void storePushToken(String token){
		int appVersion = 0;
		// The token is saved before the version lookup, so it stays stored even when
		// NameNotFoundException turns into a RuntimeException.
		PreferenceStore.getInstance(context).setPushToken(token);
		try{
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			PreferenceStore.getInstance(context).setAppVersionCode(appVersion);
		}catch(PackageManager.NameNotFoundException e){
		    throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static HttpURLConnection openConnection(String url, String proxyUrl) throws IOException {
		URL serviceUrl = new URL(url);

		// A proxy named as "host:port" carries the connection; without one it goes direct.
		String[] proxy = (proxyUrl != null) ? proxyUrl.split(":") : new String[0];
		HttpURLConnection connection = (HttpURLConnection) (proxy.length > 1
				? serviceUrl.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))))
				: serviceUrl.openConnection());

		// Connect and read each time out after 50 seconds.
		connection.setConnectTimeout(50000);
		connection.setReadTimeout(50000);
		// Redirects are not followed, so a 3xx response is not 200 and performRequest leaves the
		// message without a body.
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	/**
	 * First searches pending, then running, for a message with the same non-null requestKey that
	 * is not itself waiting (waitingFor 0). It stores that message's sequence in
	 * request.waitingFor and returns true. Example: pending holds A with key "x", sequence 7 and
	 * waitingFor 0; a new B with key "x" gets waitingFor 7. Sequences start at 1, so 0 can only
	 * mean "not waiting".
	 */
	boolean reuseExistingResponse(TransportMessage request){
		boolean msgIsReused = false;
		if(pending!=null && pending.size()>0){
			Iterator<TransportMessage> msgIter=pending.iterator();
			while(msgIter.hasNext()){
				TransportMessage tempMsg = msgIter.next();
				if(request.requestKey!=null && request.requestKey.equals(tempMsg.requestKey) && tempMsg.waitingFor==0){
					request.waitingFor=tempMsg.sequence;
					msgIsReused=true;
					break;
				}
			}
		}
		if(!msgIsReused && running!=null && running.size()>0){
			Iterator<TransportMessage> msgIter=running.keySet().iterator();
			while(msgIter.hasNext()){
				TransportMessage tempMsg = msgIter.next();
				if(request.requestKey!=null && request.requestKey.equals(tempMsg.requestKey) && tempMsg.waitingFor==0){
					request.waitingFor=tempMsg.sequence;
					msgIsReused=true;
					break;
				}
			}
		}
		return msgIsReused;
	}

	/**
	 * Blocking call that returns the same message object. A null or blank url returns at once with
	 * no network use. Status 1, data, headers and response code are set only for a 200 response
	 * with a non-empty body.
	 */
	public TransportMessage performRequest(TransportMessage request) {
		HttpURLConnection connection = null;
		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();
		if (request != null && request.url != null && !request.url.trim().equals("")) {
			try {
				connection = openConnection(request.url, PreferenceStore.getInstance(context).getString("serviceproxyurl"));
				connection.setRequestProperty("Unique_ID", PreferenceStore.getInstance(context).getUniqueId());
				connection.setRequestProperty("x-device-token", PreferenceStore.getInstance(context).getDeviceToken());
				connection.setRequestProperty("X-Unique-ID", PreferenceStore.getInstance(context).getUniqueId());
				connection.setRequestProperty("X-Session-ID", PreferenceStore.getInstance(context).getSessionId());
				if(PreferenceStore.getInstance(context).getString("group")!=null)
					connection.setRequestProperty("x-group", PreferenceStore.getInstance(context).getString("group"));
				// setRequestProperty replaces an earlier value, so for these two package names the
				// fixed x-group overrides the stored group.
				if(context.getPackageName().equals("com.evdelia.airtelht"))
					connection.setRequestProperty("x-group", "airtelht");
				if(context.getPackageName().equals("com.evdelia.genericairtelht"))
					connection.setRequestProperty("x-group", "crbt");

				// requestMethod 1 means GET. Every other value sends a POST whose body is
				// request.getData(), so that data has to be non-null for a POST.
				if(request.requestMethod==1 ){
					String proxyUrl = PreferenceStore.getInstance(context).getString("serviceproxyurl");
					if(proxyUrl!=null){
						String[] tmp = proxyUrl.split(":");
						if(tmp.length>1){
							String l_host = tmp[0];
							int l_port = Integer.parseInt(tmp[1]);
						}
					}
					connection.setRequestMethod("GET");
				}else{
					String proxyUrl = PreferenceStore.getInstance(context).getString("serviceproxyurl");
					if(proxyUrl!=null){
						String[] tmp = proxyUrl.split(":");
						if(tmp.length>1){
							String l_host = tmp[0];
							int l_port = Integer.parseInt(tmp[1]);
						}
					}
					connection.setRequestProperty("IMEI", DeviceInfo.getImei(context));
					connection.setRequestProperty("os_version", String.valueOf(DeviceInfo.getOsVersion()));
					float density = ServiceManager.getInstance(context).getService().getDensity();
					int dpi = ServiceManager.getInstance(context).getService().getDensityDpi();
					// Sent as "density;dpi", for example "2.0;320".
					connection.setRequestProperty("DENSITY", String.valueOf(density) +";"+String.valueOf(dpi));
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream os = new BufferedOutputStream(connection.getOutputStream());
					os.write(request.getData(),0, request.getData().length);
		            // The body is written and its stream closed before getResponseCode, which is
		            // what sends the POST.
		            os.close();
				}
				
				int responseCode = connection.getResponseCode();
				// Any code other than 200 leaves the message's status and data as they were.
				if(responseCode == HttpURLConnection.HTTP_OK){
					InputStream inputStream = new BufferedInputStream(connection.getInputStream());
					if(inputStream != null){
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						int defaultBuffer = 16384;
						// The read buffer follows Content-Length, capped at 16384. A length of 500
						// gives a 500-byte buffer and 100000 gives 16384. A missing header makes
						// parseInt(null) throw, and the catch keeps 16384.
						String length = connection.getHeaderField("Content-Length");
						try{
							int len = Integer.parseInt(length);
							/* A zero-sized buffer would never reach the end of the stream */
							if(len > 0)
								defaultBuffer = len>16384?16384:len;
						}catch(Exception e){ }
						byte[] buffer = new byte[defaultBuffer];
		                int bytesRead = 0;
		                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
		                	outputStream.write(buffer, 0, bytesRead);
		                }
		                byte[] data = outputStream.toByteArray();

		                // An empty body leaves the status unchanged, so a caller can tell it apart
		                // from a filled response.
		                if(data.length > 0){
							try {
								request.setStatus(1);
								request.setData(data);
								request.setHeaders(connection.getHeaderFields());
								request.setResponseCode(responseCode);

							}
							catch (Exception e){
							}
						}

		                inputStream.close();
					} 
				} 

			} catch (IllegalArgumentException iae){
				// The only failure path that changes the message: an IllegalArgumentException
				// clears its data.
				request.setData(null);
			} catch(SSLException ssle){
			} catch (Exception e){ }
			finally{
				if(connection!=null){
					// Runs on success and on every caught failure, so no connection is left open.
					connection.disconnect();
				}
			}
		}
		return request;
	}

	public void clearPending(){
		// Drops every waiting message without notifying its listener, unlike cancel.
		if(pending!=null && pending.size()>0){
			pending.clear();
		}
	}

	public int submit(TransportMessage m) {
		// Returns -1 for a null message, 1 when a task was started, and 2 when the message was put
		// in pending.
		int queueStatus = 0;
		if (m == null) {
			queueStatus = -1; /* Invalid request */
		} else {
			if (m.reuseMode == 1) { /* Link to an identical queued request */
				reuseExistingResponse(m);
			}
			
			switch (state) {
				case STATE_IDLE:
				case STATE_PENDING:
					// The sequence is assigned after the reuse check, so a message can only link
					// to ones submitted earlier.
					m.sequence = nextQueueSequence();
					queueStatus = enqueue(m);
					break;
				// While the map was last seen full, new messages go straight to pending without
				// checking for a slot, and they wait there until startNextPending takes them.
				case STATE_RUNNING:
					m.sequence = nextQueueSequence();
					pending.add(m);
					queueStatus = 2; /* Queued */
					break;
			}
		}
		return queueStatus;
	}

	private long nextQueueSequence() {
		return ++queueSequence;
	}

	private boolean hasFreeSlot() {
		// With maxConcurrentTasks 5, four running tasks leave a free slot and five do not.
		return running == null || running.size()<this.maxConcurrentTasks;
	}

	/*
	 *	Start the first pending request that does not wait on another one
	 */
	final int startNextPending() {
		// Scans pending in order and picks the first message whose waitingFor is 0. Example:
		// pending [B waiting on 7, C not waiting] starts C and leaves B. It returns 3 and sets
		// STATE_PENDING when nothing can start, 1 otherwise, and it does not check hasFreeSlot.
		int queueStatus;
		TransportMessage origin = null;
		if (pending != null && !pending.isEmpty()) {
			Iterator<TransportMessage> i = pending.iterator();
			while (i.hasNext()) {
				origin = i.next();
				if(origin.waitingFor==0){
					break;
				}else 
					origin=null;
			}
		}
		if (origin == null) {
			state = STATE_PENDING;
			queueStatus = 3; /* Nothing to start */
		} else {
			QueuedHttpRequestTask t = new QueuedHttpRequestTask(this);
			// The message is moved into running before execution, so cancel can reach its task
			// while the task runs.
			pending.remove(origin); /* Remove */
			running.put(origin, t);/* from pending and add to running */
			try {
				// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread
				// pool executor is used to let the queued requests run in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new TransportMessage[] { origin });
				} else {
					t.execute(new TransportMessage[] { origin });
				}
			} catch (IllegalStateException e){
				e.printStackTrace();
			}
			// Reported as scheduled even when execute threw, and the message stays in running.
			queueStatus = 1; /* Scheduled */
		}
		return queueStatus;
	}

	private int enqueue(TransportMessage request) {
		int queueStatus;
		// waitingFor is not checked here, so a linked message starts at once whenever a slot is
		// free.
		if (hasFreeSlot()) {
			QueuedHttpRequestTask t = new QueuedHttpRequestTask(this);
			running.put(request, t);
			try{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TransportMessage[]{request});
				} else {
					t.execute(new TransportMessage[]{request});
				}
			}catch (IllegalStateException e){ 
				e.printStackTrace();
			}
			queueStatus = 1; /* Tasked */
			state = STATE_PENDING;
		} else {
			pending.add(request);
			queueStatus = 2; /* Pending */
			state = STATE_RUNNING;
		}
		return queueStatus;
	}

	/*
	 *	Allocate wake lock for data transfer 
	 */ 
	private synchronized void initWakeLock() {
        // Created once and not reference-counted, so one release frees it however many acquires
        // came before.
        if (this.wakeLock == null) {
            PowerManager pm = 
            	(PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = 
            	pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Communicator Connectivity");
            this.wakeLock.setReferenceCounted(false);
        }
	}

	final void acquireWakeLock() {
		initWakeLock();
		// Acquired with no timeout and only when not already held; it stays held until
		// releaseWakeLock.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	final void releaseWakeLock(){
		if (wakeLock != null && wakeLock.isHeld()) {
			this.wakeLock.release();
		}
	}

	private final int bufferSize = 16384; /* 16KiB */
	/**
	 * Returns the inflated bytes, or null on any failure. For example, input that is not gzip
	 * makes the GZIPInputStream constructor throw, which is caught here.
	 */
	byte[] decompress(byte[] data) {
		byte[] decodedData = null;
		GZIPInputStream gzipIn = null;
		ByteArrayInputStream byteIn = null;
		ByteArrayOutputStream byteOut = null;
		byte[] buffer;
		int len, bufferLength = 0;
		try{
			byteIn = new ByteArrayInputStream(data); /* GZIP compressed response */
			try {
				gzipIn = new GZIPInputStream(byteIn);
				try{
					// The read buffer is min(data.length, 16384); 200 compressed bytes give a
					// 200-byte buffer.
					bufferLength = data!=null && data.length<bufferSize?data.length:bufferSize;
				}catch(Exception e){
				}
				try{
					buffer = new byte[bufferLength];
					byteOut = new ByteArrayOutputStream();
	
					try {
						// read returns -1 at the end of the stream, which ends the loop.
						while ((len = gzipIn.read(buffer, 0, buffer.length)) > -1){
							byteOut.write(buffer, 0, len);
						}
						decodedData = byteOut.toByteArray(); /* GZIP decompressed response */
					} catch (Exception e) {
						e.printStackTrace();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if(byteOut!=null){
						byteOut.close();
					}
					gzipIn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try{
					if(gzipIn!=null) gzipIn.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try{
				if(byteIn!=null) byteIn.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return decodedData;
	}

	/**
	 * A null array throws at data.length, which is caught and gives null. The output starts with
	 * room for data.length bytes.
	 */
	byte[] compress(byte[] data) {
		GZIPOutputStream gzipOut = null;
		ByteArrayOutputStream byteOut = null;
		try{
			byteOut = new ByteArrayOutputStream(data.length); /* GZIP compressed data */
			try {
				gzipOut = new GZIPOutputStream(byteOut);
				try{
					gzipOut.write(data);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Closing the gzip stream writes its trailer, so the bytes are complete only
					// after close.
					gzipOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally {
				try{
					if(gzipOut!=null) gzipOut.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally {
			try{
				if(byteOut!=null) byteOut.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read here.
		return byteOut.toByteArray();
	}

	/**
	 * Built with the default Handler constructor, so callbacks run on the Looper of the thread
	 * that created this transport. Returning false lets Handler.handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case QUEUE_MSG_FINISHED:{
					TransportMessage response = (TransportMessage) msg.obj;
					if (response != null && response.listener != null) {
						response.listener.onMessageSkipped(response);
					}
				}break;
			}
			return false;
		}
	});

	public void refreshSession(){
		// A token fetch starts only while no push token is stored and fewer than 5 retries are
		// counted. Otherwise an activity context is told the session is ready and the counter
		// resets; any other context gets no callback.
		if(retryCount<5 && TextUtils.isEmpty(getDeviceToken(context))){
			TokenFetchTask t = new TokenFetchTask(this);
			try{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					t.execute(new String[0]);
				}
			}catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}else{
			if(context instanceof WebAxnActivity){
				((WebAxnActivity)context).onSessionReady();
				retryCount=0;
			}
		}
	}

	private final int maxConcurrentTasks = 5;
	/**
	 * Runs outside the queue: the message gets no sequence and never enters running, so cancel
	 * cannot reach it.
	 */
	public void sendInBackground(TransportMessage msg){
		HttpRequestTask t = new HttpRequestTask(this);
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
			} else {
			 	t.execute(msg);
			}
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 1 when the message was cancelled and -2 otherwise. pending is searched only when
	 * running is non-empty and holds no live task for this message.
	 */
	public int cancel(TransportMessage request){
		if(running!=null && running.size()>0){
			QueuedHttpRequestTask t = running.get(request);
			if(t!=null && !t.isCancelled()){
				request.cancelled=true;
				// cancel(true) may interrupt the worker thread. The message is then dropped from
				// running, and a spinner or counter source gets its earlier selection,
				// sourceIndex, back.
				t.cancel(true);
				running.remove(request);
				if(request!=null && request.sourceView!=null && -1 < request.sourceIndex){
					if(request.sourceView instanceof SpinnerField){
						((SpinnerField)request.sourceView).setSelectedIndex(request.sourceIndex);
					}else if(request.sourceView instanceof CounterView){
						((CounterView)request.sourceView).setSelectedIndex(request.sourceIndex);
					}
				}
				return 1;
			}
			if(pending!=null && pending.size()>0){
				Iterator<TransportMessage> msgIter=pending.iterator();
				while(msgIter.hasNext()){
					TransportMessage tempMsg = msgIter.next();
					// Pending messages are matched by identity, not equals.
					if(tempMsg==request){
						pending.remove(request);
						request.setData(null);
						// Status 3 with cleared data marks the message as skipped. The listener is
						// called later on the Handler's thread, not inside cancel.
						request.setStatus(3);
						Message off = handler.obtainMessage();
						off.what = QUEUE_MSG_FINISHED;
						off.obj = request;
						handler.sendMessage(off); 
						return 1;
					}
				}
			}
		}
		return -2;
	}

}
