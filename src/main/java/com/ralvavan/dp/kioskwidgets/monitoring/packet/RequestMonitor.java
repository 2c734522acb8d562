/*
 * Records outgoing HTTP requests as packets and renders them as an HTML report. A single lazily
 * created instance is bound once the kiosk controller reports it is initialized. Binding registers
 * the instance for preference changes, stores a weak application context and then reads the
 * monitoring flag. While the flag is on, the instance is the connection helper's request listener
 * and forwards each request to a delegate. The delegate flattens the request, response and
 * parameters into a string map for monitor, and the two-argument monitor builds a packet and
 * appends it to a shared list.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;
import com.ralvavan.utils.web.HTTPRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RequestMonitor extends ProfiledMonitor<MonitoredPacket> implements SharedPreferences.OnSharedPreferenceChangeListener, OnRequestSentListener
{	
	/**
	 * One access object is shared by every packet built here; getMonitoringProfile() rewrites its
	 * profile, so all packets see the profile resolved last, starting from RALVAVAN.
	 */
	private static final ProfiledAccess _monitoredPacketProfiledAccess = new ProfiledAccess(MonitoredPacket.class, MonitoringProfile.RALVAVAN);
	/**
	 * Static counter behind getVolatileId, shared by all packets in the process.
	 */
	private static int lastId = 0;
	
	/**
	 * Key of the boolean preference that turns request monitoring on or off; it defaults to false
	 * when unset.
	 */
	public static final String PREF_REQUEST_MONITOR = "pref_request_monitor";
	
	/**
	 * Packets in arrival order; this class only appends to it, and getMonitored hands out this
	 * same list.
	 */
	private ArrayList<MonitoredPacket> _requests;
	
	private OnRequestSentListener _requestSentListener;
	/**
	 * Weak so the singleton does not keep the context alive; it stays null until
	 * setApplicationContext runs, and methods that call get() on it need that call first.
	 */
	private WeakReference<Context> _applicationContext = null;
	
	private RequestMonitor()
	{
		_requests = new ArrayList<MonitoredPacket>();
		// A default delegate exists from the start, so onRequestSent forwards as soon as the
		// connection helper calls it.
		_requestSentListener = new RequestSentListener();
	}
	
	/**
	 * Singleton, use lazy initialization.
	 */
	private static class RequestMonitorLazyHolder
	{
	    /**
	     * Built on the first getInstance call, because the JVM initializes this holder class
	     * lazily and thread-safely.
	     */
	    public static RequestMonitor _instance = new RequestMonitor();
	}
	
	public static RequestMonitor getInstance()
	{
		return RequestMonitorLazyHolder._instance;
	}
	
	public static void initWhenKioskControllerIsReady(final KioskKitController kioskKitController)
	{
		// Both binds run in the callback whatever the error flag holds; preferences are bound
		// first, then the context is stored and the flag read.
		kioskKitController.isInitialized(new OnKioskKitInitializedListener()
		{
			@Override
			public void onKioskKitInitialized(boolean error)
			{
				RequestMonitor.bindToPreferences(kioskKitController.getContex());
				RequestMonitor.bindToDPConnection(kioskKitController.getContex());
			}
		});
	}
	
	public static void bindToDPConnection(Context context)
	{
		if (context == null)
		{
			Log.e("monitoring", "Can't bind monitoring listener with a null context.");
			return;
		}
		if (RequestMonitor.getInstance() == null)
			return;
		
		// The context must be stored before manageSharedPreference, which reads it through the
		// weak reference.
		RequestMonitor.getInstance().setApplicationContext(context);
		RequestMonitor.getInstance().manageSharedPreference(PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	public static void bindToPreferences(Context context)
	{
		if (context == null)
		{
			Log.e("monitoring", "Can't bind monitoring listener with a null context.");
			return;
		}
		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// From here on, a change to the monitoring key calls onSharedPreferenceChanged on the
		// singleton.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(RequestMonitor.getInstance());
	}
	
	public static String getDataAsString(Map<String, Object> data, String glue)
	{
		return getStringFromMap(data, glue);
	}
	
	private static String getStringFromMap(Map<String, Object> map, String glue)
	{
		String res = "";
		if (map == null)
			return res;
		
		// A null or empty glue falls back to ":"; entries with null values are skipped, so a map
		// {a=1, b=null} gives "a:1\n".
		if (glue == null || glue.equals(""))
			glue = ":";
		
		Iterator<Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> pair = it.next();
			if (pair.getValue() == null)
				continue;
			
			res += pair.getKey() + glue + pair.getValue().toString() + "\n";
		}
		
		return res;
	}
	
	public static String mapToFormatedString(Map<String, Object> data, String separator)
	{
		String res = "";
		// Only a null separator falls back to ":", so an empty one joins key and value directly;
		// entries with a null key or value are left out.
		if (separator == null)
			separator = ":";

		if (data != null)
		{
			for (Entry<String, Object> entry : data.entrySet())
			{
				if (entry.getKey() != null && entry.getValue() != null)
					res += entry.getKey() + separator + entry.getValue() + "\n";
			}
		}

		return res;		
	}
	
	private int getVolatileId()
	{
		// Pre-increment, so the first packet gets id 1, the next 2, and so on.
		return ++lastId;
	}
	
	public void setApplicationContext(Context context)
	{
		_applicationContext = new WeakReference<Context>(context);
	}
	
	public MonitoredPacket buildPacket(Map<String, String> data)
	{
		MonitoredPacket packet = new MonitoredPacket(_monitoredPacketProfiledAccess);
		packet.setRequestId(getVolatileId());
		packet.setUrl(getInfo(data, "url", ""));
		packet.setData(getInfo(data, "data", ""));
		packet.setRawData(getInfo(data, "rawData", ""));
		packet.setMethod(getInfo(data, "method", ""));
		packet.setTarget(getInfo(data, "target", ""));
		packet.setCode(getInfo(data, "code", ""));
		packet.setSource(getInfo(data, "source", ""));
		packet.setResponse(getInfo(data, "responseData", ""));
		packet.setErrorMessage(getInfo(data, "errorMessage", ""));
		packet.setErrorCode(getInfo(data, "errorCode", ""));
		
		String strDate = getInfo(data, "timestamp", null);
		// Fallback used when the timestamp key is absent, null or not a long; a parse failure
		// prints the stack trace and keeps this value.
		long date = System.nanoTime();
		if (strDate != null)
		{
			try
			{
				date = Long.parseLong(strDate);
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
		}

		// The parsed value is taken as milliseconds, so a timestamp of "1500" gives new
		// Date(1500).
		packet.setTime(new Date(date));
		
		return packet;
	}
	
	@Override
	public MonitoredPacket monitor(Map<String, String> data, MonitoringProfile profile)
	{
		MonitoredPacket packet = buildPacket(data);
	
		// The profile argument plays no part here; the packet is stored as built.
		_requests.add(packet);
		return packet;
	}
	
	@Override
	protected void clear(MonitoredPacket monitoredObject, MonitoringProfile profile)
	{
		// For FINAL_CLIENT, every field of the monitored object is blanked; only the id and the
		// time are kept.
		if (profile == MonitoringProfile.FINAL_CLIENT)
		{
			monitoredObject.setUrl("");
			monitoredObject.setData("");
			monitoredObject.setRawData("");
			monitoredObject.setMethod("");
			monitoredObject.setTarget("");
			monitoredObject.setCode("");
			monitoredObject.setSource("");
			monitoredObject.setResponse("");
			monitoredObject.setErrorMessage("");
			monitoredObject.setErrorCode("");
		}
		else if (profile == MonitoringProfile.TESTER)
		{
			monitoredObject.setRawData("");
		}
	}
	
	protected String getInfo(Map<String, String> data, String key, String defaultValue)
	{
		// This throws on a null map. A key that is mapped to null gives the default value. The
		// listener below can put null values such as a null source or a null error message.
		if (data.containsKey(key) && data.get(key) != null)
			return data.get(key).toString();
		return defaultValue;
	}
	
	@Override
	public File getReport()
	{
		PacketHtmlHelper helper = new PacketHtmlHelper(_requests);
		// Renders every stored packet; the context passed is whatever the weak reference yields,
		// which is null once it has been collected.
		return helper.render(_applicationContext.get());
	}
	
	@Override
	protected MonitoringProfile getMonitoringProfile()
	{
		MonitoringProfile profile = getMonitoringProfile(_applicationContext.get());
		// Side effect: stores the resolved profile in the shared access object used by every
		// packet.
		_monitoredPacketProfiledAccess.setProfile(profile);
		return profile;
	}
	
	public MonitoringProfile getMonitoringProfile(Context context)
	{
		// While this returns true, the RALVAVAN profile always wins, and the tester check is
		// never reached.
		if (isFullDebugMode())
			return MonitoringProfile.RALVAVAN;
		
		if (ConnectionHelper.getInstance(context).isTester())
				return MonitoringProfile.TESTER;
		else
				return MonitoringProfile.FINAL_CLIENT;
	}

	/**
	 * Render a packet as an html string.
	 */
	@Override
	public String toHTML(MonitoredPacket packet)
	{	
		StringBuilder strBuilder = new StringBuilder();
		// Each entry becomes a bold key, " : ", two line breaks, the HTML-encoded value and two
		// more breaks; a null value is appended by StringBuilder as the text "null".
		for (Map.Entry<String, String> entry : packet.getInfos().entrySet())
		{
			strBuilder.append(ReportEmailTemplatingHelper.open("strong"));
			strBuilder.append(entry.getKey());
			strBuilder.append(ReportEmailTemplatingHelper.close("strong"));
			strBuilder.append(" : ");
			strBuilder.append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
			if (entry.getValue() != null)
				strBuilder.append(TextUtils.htmlEncode(entry.getValue()));
			else
				strBuilder.append(entry.getValue());
			strBuilder.append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
		}
		
		return ReportEmailTemplatingHelper.getSimpleDoc(strBuilder);
	}

	private static class PacketHtmlHelper extends ReportEmailTemplatingHelper
	{
		private ArrayList<MonitoredPacket> _requests;
		/**
		 * The order of this list fixes the column order of the report table.
		 */
		private LinkedList<String> headers;
		
		public static final int MAX_INFO_LENGTH = 100;
		
		PacketHtmlHelper(ArrayList<MonitoredPacket> requests)
		{
			_requests = requests;
			headers = new LinkedList<String>();
			buildHeaders();
		}
		
		private void buildHeaders()
		{
			headers.add("Id");
			headers.add("Date");
			headers.add("Url");
			headers.add("Method");
			headers.add("Source");
			headers.add("Target");
			headers.add("Raw data");
			headers.add("Data");
			headers.add("Request code");
			headers.add("Response");
			headers.add("Error code");
			headers.add("Error message");
			headers.add("Debug");
		}
		
		@Override
		public String renderHeaders()
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(open("tr"));
			for (String header : headers)
			{
				strBuilder.append(open("th"));
				strBuilder.append(header);
				strBuilder.append(close("th"));
			}
			
			strBuilder.append(close("tr"));
			
			return strBuilder.toString();
		}

		@Override
		public String renderRows()
		{
			StringBuilder strBuilder = new StringBuilder();
			for (MonitoredPacket packet : _requests)
			{
				strBuilder.append(open("tr"));
				for(String header : headers)
				{
					// A cell is written only for a header that is a key in getInfos, so each
					// header string must match the packet's info key exactly.
					if (packet.getInfos().containsKey(header))
						strBuilder.append(getColumnValue(packet.getInfos().get(header), header, packet));
				}
				
				strBuilder.append(close("tr"));
			}

			return strBuilder.toString();
		}
		
		private String getColumnValue(String value, String headerName, MonitoredPacket packet)
		{
			if (value == null)
			{
				// A null value still yields an empty cell.
				return open("td") + close("td");
			}
			
			if (headerName.equals("Debug"))
			{
				// The Debug value is used as the link target without HTML encoding.
				return open("td") + getDebugLink(value) + close("td");
			}
			
			// Big content: truncated, full value kept in an attribute, with a "more" link.
			if (value.length() > MAX_INFO_LENGTH)
			{
				// For header "Raw data" and request id 7, this gives "td-Raw_data-packets-7"; the
				// more link points to that id.
				String id = "td-" + headerName.replace(" ", "_") + "-packets-" + packet.getRequestId();
				AttributeCreator attrs = new AttributeCreator().add("id", id).add("data-full-value", value).add("class", "big");
				// Only the first 100 characters are shown, encoded, while the full value rides in
				// the data-full-value attribute; a 250-character value shows 100.
				return open("td", false, attrs.getAttributes()) + TextUtils.htmlEncode(value.substring(0, MAX_INFO_LENGTH)) + getMoreLink("#" + id) + close("td");
			}
			
			// Regular content.
			return open("td") + TextUtils.htmlEncode(value) + close("td");
		}
		
		private String getDebugLink(final String url)
		{
			return getLink(url, "view");
		}
	}

	public OnRequestSentListener getRequestListener()
	{
		return _requestSentListener;
	}
	
	public void setRequestListener(OnRequestSentListener requestSentListener)
	{
		// Passing null makes onRequestSent a no-op until manageSharedPreference sees the flag on
		// and creates a new default delegate.
		_requestSentListener = requestSentListener;
	}

	@Override
	public List<MonitoredPacket> getMonitored()
	{
		return _requests;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Changes to any other key are ignored.
		if (!PREF_REQUEST_MONITOR.equals(key))
			return;

		manageSharedPreference(sharedPreferences);
	}
	
	private void manageSharedPreference(SharedPreferences sharedPreferences)
	{
		if (sharedPreferences.getBoolean(PREF_REQUEST_MONITOR, false))
		{
			// Turning the flag back on recreates the default delegate if it was set to null.
			if (_requestSentListener == null)
				_requestSentListener = new RequestSentListener();

			// The monitor itself is registered, not the delegate, so the delegate can be swapped
			// without touching the connection helper.
			ConnectionHelper.getInstance(_applicationContext.get()).setOnRequestSentListener(this);
		}
		else
			ConnectionHelper.getInstance(_applicationContext.get()).setOnRequestSentListener(null);
	}
	
	private boolean isFullDebugMode()
	{
	    return true;
	}

	@Override
	public void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> parameters, String source, String defaultTarget)
	{
		if (_requestSentListener == null)
			return;
	
		_requestSentListener.onRequestSent(request, response, parameters, source, defaultTarget);
	}
	
	/**
	 * Regular request listener only registered if monitoring flag is activated.
	 * Other listener(s) can be registered to handle requests differently when monitoring is on.
	 */
	private static class RequestSentListener implements OnRequestSentListener
	{
		@Override
		public void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> parameters, String source, String defaultTarget)
		{
			Map<String, String> data = new HashMap<String, String>();
			try
			{
				String target = defaultTarget;
				// The target becomes "pattern : service" only when both keys exist with non-null
				// values; pattern "p" and service "s" give "p : s".
				if (parameters != null && parameters.containsKey("pattern") && parameters.containsKey("service"))
				{
					Object pattern = parameters.get("pattern");
					Object service = parameters.get("service");
					if (pattern != null && service != null)
						target = pattern.toString() + " : " + service.toString();
				}

				data.put("url", request.getURL());
				data.put("data", request.getRequestData());
				data.put("method", request.getMethod());
				data.put("source", source);
				data.put("target", target);
				// String concatenation turns the error value into text.
				data.put("code", request.getError() + "");
				data.put("responseData", getDataAsString(response.getDataMap(), ":"));
				data.put("rawData", mapToFormatedString(parameters, ":"));
				data.put("errorMessage", response.getConnectionError().getMessage());
				data.put("errorCode", response.getConnectionError().getType() + "");
				// URLConnection.getDate gives milliseconds since the epoch, or 0 when the server
				// sent no date header.
				data.put("timestamp", request.getURLConnection().getDate() + "");
				// Passes the map to the single-argument monitor.
				RequestMonitor.getInstance().monitor(data);
			}
			catch (Exception e)
			{
				// Any failure while reading the request or response, such as a null response,
				// drops this packet after printing the trace.
				e.printStackTrace();
			}
		}
	}
}
