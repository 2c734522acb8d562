package com.at;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**<b>ATParams</b> retrieve extra information associated with<Br>
 * the Application Tag Page. These parameters facilitate a collection <Br>
 * of more detailed data. Indeed, they put the historic visit<Br>
 * into perspective to better understand it.<Br>
 * Request parameters are appended to the end of the Tag Page request.<Br>
 * 
 * */
public class ATParams extends LinkedHashMap<String, String> {
	
	/** Tag Debug */
	public static final String LOG_TAG = "ATParams";
	public ATParams() {}
	/** Keys recognized by the tag server */
	public static final class KEY 
	{ 
		public static String LATITUDE = "gy";
		public static String LONGITUDE = "gx";
		/** [ Internal Campaigns ] Tag ATI. */
		public static String INT = "INT";
		/** [ Publisher Campaigns ] Tag ATC. */
		public static String PUB = "pub";
		/** [ Publisher Campaigns ] Tag ATC. */
		public static String ATC = "atc";
		/** [ Internal Campaigns ] Tag ATI. */
		public static String ATI = "ati";
		/** Connection Type. */
		public static String CN = "cn";
		/** Discount amount (taxes included). */
		public static String DSC = "dsc";
		/** Discount amount (taxes not included). */
		public static String DSCHT = "dscht";
		/** Suffixes of the Dynamic Criteria. */
		public static String X = "x";
		/** Prefix of the personalized form fields. */
		public static String F = "f";
		/** Delivery address or its internal code. */
		public static String DL = "dl";
		/** Second level category ID. */
		public static String S2 = "s2";
		/** Media play action. */
		public static String A = "a";	
		/** Media period */
		public static String R = "rfsh";
		/** Media duration */
		public static String M1 = "m1";
		/** Media asset type */
		public static String TYPE = "type";
		/** Media PLAYER ID */
		public static String PLYR = "plyr";
		/** Media Quality type */
		public static String M3 = "m3";
		/** Media Streaming Speed */
		public static String M4 = "m4";
		/** Media Source */
		public static String M5 = "m5";
		/** Media Stream Type */
		public static String M6 = "m6";
		/** Media Stream size */
		public static String M7 = "m7";
		public static String M8 = "m8";
		/** New consumer */
		public static String NEWCUS = "newcus";
		/** Shopping cart identifier. */
		public static String IDC = "idcart";
		/** Shopping order identifier. */
		public static String CMD = "cmd";
		/** Order amount (VAT included). */
		public static String ROIMT = "roimt";
		/** Order amount (VAT not included). */
		public static String MTHT = "mtht";
		/** Order amount (VAT included). */
		public static String MTTTC = "mtttc";
		/** Page loaded by user. */
		public static String P = "p";
		/** Page identifier. */
		public static String PID = "pid";
		/** Page chapter. */
		public static String PC = "pchap";
		/** Page details. */
		public static String PD = "pidt";
		/** Payment method. */
		public static String MP = "mp";
		/** Promotion Code. */
		public static String PCD = "pcd";
		/** Keywords used in the search engine. */
		public static String MC = "mc";
		/** Number of pages. */
		public static String NP = "np";
		/** Shipping cost (VAT included). */
		public static String FP = "fp";
		/** Shipping cost (VAT not included). */
		public static String FPHT = "fpht";
		/** Status. */
		public static String ST = "st";
		/** Taxes. */
		public static String TAX = "tax";
		/** Type of clic. */
		public static String CLIC = "clic";
		/** Click Navigation type */
		public static String CLICTYPE_N = "N";
		/** Click Download type */
		public static String CLICTYPE_T = "T";
		/** Click exit Page type */
		public static String CLICTYPE_S = "S";
		/** Click action */
		public static String CLICTYPE_A = "A";
		/** Market ID. */
		public static String MT = "mt";
		/** Quantity. */
		public static String QTE = "qte";
		public static String PDT  ="pdt"; 
		public static String MDL  = "mdl";
		public static String OS    = "os";
		public static String LNG  = "lng";
		public static String HL   = "hl";
		public static String S     = "s";
		public static String NA = "na";
		public static String APVR ="apvr";
		public static String MFMD ="mfmd";
		public static String IDCLIENT ="idclient";
		public static String DS = "DS";
		public static String PCODE ="pcode";
		public static String XTO = "xto";
		public static String PRICE = "PRICE";
		public static String TAXES = "TAXES";
		public static String PRICE_TAXES = "PRICE_TAXES";
		public static String QUANTITY = "QUANTITY";
		public static String DISCOUNT_CODE = "DISCOUNT_CODE";
		public static String PRODUCT_NAME = "PRODUCT_NAME";
		public static String ID_COMMANDC = "ID_COMMANDC";
		public static String DSCC = "DSCC";
		
		public static String MEDIATYPE_AUDIO = "audio";
		public static String MEDIATYPE_VIDEO = "video";
		public static String MEDIATYPE_ANIMATION = "animation";
		public static String MEDIASOURCE_INT = "int";
		public static String MEDIASOURCE_EXT = "ext";
	
		}
	/** <b>Loca Network type</b> */
	public void setNetwork(String network) {
		put(KEY.CN, network);
	}
	
	/** 
	 * <b> Network to set for --->  Network infos</b>.
	 *  @param networkOffline offline mode(ATTag.OfflineMode)
	 *  @param networkStatus network Status (ATReachability.NetworkStatus)
	 */
	public void setNetwork(ATTag.OfflineMode networkOffline ,ATReachability.NetworkStatus networkStatus) {
		// Offline mode takes priority over the reachability status. A null status or an unlisted
		// value leaves cn untouched.
		try {
			if(networkOffline== ATTag.OfflineMode.OfflineModeAlways) {
				setNetwork(Network.OFF_LINE);
			} else if(networkStatus==ATReachability.NetworkStatus.ReachableViaWiFi) {
				setNetwork(Network.WIFI);
			} else if(networkStatus==ATReachability.NetworkStatus.ReachableViaWWAN) {
				setNetwork(Network.GSM);
			} else if(networkStatus==ATReachability.NetworkStatus.NotReachable) {
				setNetwork(Network.OFF_LINE);
			}
		} catch(Throwable e) {
			Log.d(LOG_TAG,"Unable to get wifi state");
		}
	}
	/** 
	 * <b> Network to set for --->  Network infos</b>.
	 * <p>GSM	GPRS (Bandwidth GSM Network)<br>
	 * wifi Bandwidth WiF Network<br>
	 * 	@param networkStatus network Status (ATReachability.NetworkStatus)
	 */
	public void setNetwork(ATReachability.NetworkStatus networkStatus) {
		try {
			if(networkStatus==ATReachability.NetworkStatus.ReachableViaWiFi) {
				setNetwork(Network.WIFI);	
			} else if(networkStatus==ATReachability.NetworkStatus.ReachableViaWWAN) {
				setNetwork(Network.GSM);
			} else if(networkStatus==ATReachability.NetworkStatus.NotReachable) {
				setNetwork(Network.OFF_LINE);	
			}
		} catch(Throwable e) {
			Log.d(LOG_TAG,"Unable to get wifi state");
		}
	}
	public static class Network {
		public static final String OFF_LINE = "offline";
		public static final String WIFI     = "wifi";
		public static final String GSM      = "gsm";
	}
	
	/** 
	 * <b> Discount Amount (tax included) --->  Discount Info</b>.
	 */
	public void setDiscountWithTaxes(String dsc,String dscht) {
		// A decimal comma becomes a point, so "12,5" is sent as "12.5". A null argument throws
		// here.
		put(ATParams.KEY.DSC , dsc.replace(',', '.'));		
		put(ATParams.KEY.DSCHT , dscht.replace(',', '.'));		
	}
	/** 
	 * <b>Sets the Type of Clic --->  Type of Clic</b> <br>
	 * response to clicType.class <br>
	 * clicType.navigation for Navigation
	 * clicType.download for Downloads
	 * clicType.exitPage for Exitpage
	 * clicType.action for Actions <br>
	 * <b>Only one type of clic required</b><br>
	 * per hit.
	 * */
	public void setClic(clicType c) {
		put(ATParams.KEY.CLIC , c.getStrValue());
	}
	/**
	 * <b>.setCustomCritera --->  Personnalized Critera</b> <br>
	 * <b>@param </b>numCriteria position of this criteria<br>
	 * <b>@param </b>value content of this criteria
	 */
	public void setCustomCritera(String numCriteria , String value) {		
		// The key is the prefix followed by the position, so position "3" is stored under "x3".
		// Reusing a position replaces its earlier value.
		put(KEY.X + numCriteria , value );
	}
	/**
	 * <b>.setCustomForm  --->  Personnalized Fields used in the form</b> <br>
	 * <b>@param </b>numForm position of this  Dynamic Form<br>
	 * <b>@param </b>value content of this Form Dynamic
	 */
	public void setCustomForm(String numForm, String value) {
		put(KEY.F + numForm , value );
	}
	/**<b> Delivery address or its internal code --->  Delivery address</b> <br>
	 * <b>@param value</b> the delivery address <br>
	 * */
	public void setDelivery(String value) {
		put(KEY.DL , value);
	}
	
	/**<b>Secondary level Library --->  Secondary level Library</b> <br>
	 * provide more discriminating categories. <br>
	 * categories level 2 are only used if channel 1 are available. <br>*/
	public void setLevel2(String level2) {
		put(KEY.S2 , level2);
	}
	/** <b>if there are information level2 return true --->  Level 2 exist</b>*/
	public boolean hasLevel2(){
		// Tells only whether s2 was ever put on this map. A null value still counts as present.
		return containsKey(KEY.S2);
	}

	/**<b>Action multimedia Info --->   Whatch multimedia Info</b> */
	public void setMediaAction(mediaAction action) {
		// The enum constant name is sent in lower case, so DownloadAct goes out as "downloadact".
		put(KEY.A , action.toString().toLowerCase());
	}
	/**<b>Duration of view actual --->  Action Refresh</b> <br>
	 * Frequency update of heartbeat transmission. <br>
	 * This value is specified and evaluated in seconds.<br>
	 * Variable map with mediaAction */
	public void setMediaRefresh(String refresh) {
		put(KEY.R , refresh);
	}
	/**<b>Information duration of file multimedia --->  Duration of view</b> */
	public void setMediaDuration(String duration) {
		put(KEY.M1 , duration);
	}
	/**<b>Stream's Speed (video external) --->  Stream's Speed</b> <br>
	 * Button type for use mediaStream.class */
	public void setMediaStream(mediaStream streaming) {
		put(KEY.M4 , streaming.getValue());
	}
	/** Sets the media PlayerIdentity --->  media PlayerIdentity */
	public void setMediaPlayerIdentity(String MediaPlayerIdentity) {
		put(KEY.PLYR , MediaPlayerIdentity);
	}
	/**<b>Streams's Quality --->  Streams's Quality</b> <br>
	 * Button type for use mediaQuality.class */
	public void setMediaQuality(mediaQuality quality) {
		put(KEY.M3 , quality.getValue());
	}
	/**<b>Media size --->  Media size</b> */
	public void setMediaSize(String s) {
		put(KEY.M7 , s);
	}
	/**<b>source of Media --->  source of Media</b> <br>
	 * button internal or external*/
	public void setMediasource(mediaSource s) {
		put(KEY.M5 , s.getValue());
	}
	/**<b>Stream's Type (live or clip) ---> Stream's Type (live or clip)</b> <br>
	 * Button type for use mediaSourceType.class*/
	public void setMediaStreamType(mediaSourceType streamType) {
		// The constant name itself is sent, "clip" or "live".
		put(KEY.M6 , streamType.toString());
	}
	/**<b>Media's type --->  Media's type</b> <br>
	 * Button type for use mediaType.class*/
	public void setMediaType(mediaType type) {
		put(KEY.TYPE , type.getStrValue());
	}
	/**<b>Media Extension --->  Media Extension</b> <br>
	 * Button type for use mediaExtension.class*/
	public void setMediaExtension(mediaExtension ext) {
		put(KEY.M8 , ext.getValue());
	}
	/** <b>Registration of a new client  --->  New customer</b>
	 * if newCustomer <b>true</b><br>
	 * New client otherwise the customer is judged back*/
	public void setNewCustomer(boolean newCustomer) {
		// A boolean goes out as "1" or "0".
		put (KEY.NEWCUS , newCustomer ? "1" : "0");
	}
	/** <b>Unique reference Kart in string  --->  Shopping Cart Id</b> */
	public void setCartId(String id) {
		put(KEY.IDC , id);
	}
	/** <b>Unique order reference  --->  Order Id</b> an order comprised*/
	public void setOrderId(String order) {
		put(KEY.CMD , order);
	}
	/**<b>Total commands including taxes  --->  Total  order including taxes</b>*/
	public void setOrderPrice(String orderPrice) {
		put(KEY.ROIMT , orderPrice.replace(',', '.'));
	}
	/**<b>Total commands excluding taxes  --->  Total order excluding taxes</b>*/
	public void setOrderPriceWithoutTaxes(String orderPrice) {
		put(KEY.MTHT , orderPrice.replace(',', '.'));
	}
	/**<b> Total order including taxes  --->  Total order including taxes</b>*/
	public void setOrderPriceWithTaxes(String orderPriceWithTaxes) {
		put(KEY.MTTTC , orderPriceWithTaxes.replace(',', '.'));
	}
	/**<b>Page visited -->  user Page visited</b> */
	public void setPage(String page) {
		put(KEY.P , page);
	}
	/**<b>Identifier leaf of app --->  Identifier leaf of app</b>*/
	public void setPageID(String pid,String pdid,String PDT) {
		put(KEY.PID , pid);
		put(KEY.PC , pdid);
		put(KEY.PD , PDT);
	}
	/** <b> Payment method -->  Payment method</b> */
	public void setPaymentMethod(String method) {
		put(KEY.MP , method);
	}
	/**<b>Promotion code  -->  Promotion code </b> */
	public void setPromotionCode(String code) {
		put(KEY.PCD , code);
	}
	/**<b> Keywords used in the engine --->  Keywords use in the Search Engine</b> <br>
	 * along with the number of result pages */
	public void setSearchEngineKeywords(String mc, String np) {
		put(KEY.MC , mc);
		put(KEY.NP , np);
	}
	/**<b>Carriage costs excluding taxes --->  Shipping cost excluding taxes</b> <br>
	 * Transport fees reflect the cost incurred for deliver <br>
	 * Commands */
	public void setShippingCostWithoutTaxe(String withoutTaxe, String cost) {
		// The second argument fills fp and the first fills fpht, in reverse order of the parameter
		// list.
		put(KEY.FP , cost.replace(',', '.'));
		put(KEY.FPHT , withoutTaxe.replace(',', '.'));
	}
	/**<b>Status --->  Status</b>*/
	public void setStatus(String stat) {
		put(KEY.ST , stat);
	}
	/** <b>Amount taxes --->  Amount taxes</b> */
	public void setTaxes(String taxes) {
		put(KEY.TAX , taxes.replace(',', '.'));
	}
	/** <b>Type of measurement for Tag or requests --->  type of measurement</b> */
	public void setType(String type) {
		put(KEY.TYPE , type);
	}
	/** <b>Location of the Terminal --->  Location of the Terminal</b> */
	public void setLocation(double lat , double lng) {
		// Double.toString always writes a point as the decimal separator, whatever the locale.
		put(KEY.LATITUDE, Double.toString(lat));
		put(KEY.LONGITUDE, Double.toString(lng));
	}
	/** <b> Marketing media (Email, urban media ...) --->  Marketing media</b><br>
		 * 
		 * Categorizes marketing oprerations based on their media types,<br>
		 *  such as email, social media, media, media urban, etc...
		 *  @param  ati true --> stored as ATI, otherwise as ATC
		 *  @param  internal true --> Internal Campaign format, otherwise Publisher Campaign format
		 */
	public void xt_ad(boolean ati , boolean internal , String id , String elem , String format, String name, String variant,String loc , String locrules ,String slot) {
		// The internal format is "INT-id-name||slot" and the publisher format is
		// "pub-id-elem-format-name-variant-loc-locrules". A null part leaves an empty field
		// between its dashes.
		StringBuilder sb = new StringBuilder();
		if(internal) {
			sb.append(ATParams.KEY.INT + '-');
			sb.append(isNull(id) + '-');
			sb.append(isNull(name) + "||");
			sb.append(isNull(slot));
		} else {
			sb.append(ATParams.KEY.PUB + '-');
			sb.append(isNull(id) + '-');
			sb.append(isNull(elem) + '-');
			sb.append(isNull(format) + '-');
			sb.append(isNull(name) + '-');
			sb.append(isNull(variant) + '-');
			sb.append(isNull(loc) + '-');
			sb.append(isNull(locrules));
		}
		// Only one of the two keys is written per call. A second call with the same flag replaces
		// the first value.
		if(ati){
		put(ATParams.KEY.ATI,sb.toString());
		} else {
		put(ATParams.KEY.ATC, sb.toString());
		}
	}
	/** The ProductElement to use.
	 * @see ATProductElement
	 * @see ATParams#xt_addProduct(ATProductElement) xt_addProduct
	 * */
	public ArrayList<ATProductElement> arrProduct = new ArrayList<ATProductElement>();
	
	/** Adds a Product Element as <b>.xt.addPrd</b> <br>
	 *  to an <b>ArrayList<ATProductElement></b> that will be <br>
	 *  incorporated at the end of the <b>Tag Page</b> so as <br>
	 *  all product elements get automatically treated<br>
	 *  as and when calls
	 *  @see ATProductElement
 	*/
	public void xt_addProduct(ATProductElement prdEl) {
		arrProduct.add(prdEl);
	}
	/** 
	 * <b> xt_click</b> allows you to group into <br> 
	 * three function calls:
	 * -- Secondary level Library (level2)<br>
	 * -- Page visited (p) <br>
	 * -- Type of clic (c) 
	 * 
	 */
	public void xt_click(String level2,String p,clicType c){
		this.setLevel2(level2);
		this.setPage(p);
		this.setClic(c);	
	}
	private Timer m_oTimer = null;
	/** <br><b> xt_rm</b> sets all the media parameters.<br>
	 * On Play it starts a timer that resends a Refresh tag<br>
	 * periodically; Pause or Stop cancel that timer. */
	public void xt_rm(final mediaType p_mediaTp, final String p_level2 , final String p_playerId,final String p_mediaName, final mediaAction p_mediaAct,final String p_refreshTime, final String p_mediaDuration,final mediaQuality p_mediaQlt,final mediaStream p_mediaStr,final mediaSource p_mediaSrc,final boolean p_liveOrClip, final String p_mediaSize, final mediaExtension p_mediaExt) {

		this.setMediaType(p_mediaTp);
		this.setLevel2(p_level2);
		this.setMediaPlayerIdentity(p_playerId);
		this.setPage(p_mediaName);
		this.setMediaAction(p_mediaAct);
		this.setMediaSize(p_mediaSize);
		this.setMediaRefresh(p_refreshTime);
		this.setMediaDuration(p_mediaDuration);
		this.setMediaQuality(p_mediaQlt);
		this.setMediaStream(p_mediaStr);
		this.setMediasource(p_mediaSrc);
		// true selects live and false selects clip.
		this.setMediaStreamType((p_liveOrClip) ? mediaSourceType.live : mediaSourceType.clip);
		this.setMediaExtension(p_mediaExt);

		// Stays 0 when the refresh text is not an integer, and then no timer is scheduled or
		// cancelled for this call.
		double duration = 0; 
		try {
            // Whole seconds become milliseconds with a floor of five seconds: "3" gives 5000 ms
            // and "12" gives 12000 ms.
            int time = Integer.parseInt(p_refreshTime);
            if (Math.floor(time) < 5 ) {
                duration = 5000;
            } else {
                duration = 1000 * Math.floor(time); 
            }
		} catch(Throwable e){}
		if ( duration != 0) {
				// Each periodic resend uses the Refresh action, so the timer task's own call to
				// xt_rm neither schedules nor cancels the timer.
				final mediaAction mAction = mediaAction.Refresh;
			TimerTask oTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Rebuilds every media parameter on this same map before sending, so any value
					// set on it since the last tick is overwritten.
					ATParams.this.xt_rm(p_mediaTp, p_level2, p_playerId, p_mediaName, mAction, p_refreshTime, p_mediaDuration, p_mediaQlt, p_mediaStr, p_mediaSrc, p_liveOrClip,p_mediaSize,p_mediaExt);
					ATParams.this.xt_sendTag();
				}
			};
            // One Timer is shared by every call on this object and is created only when none
            // exists yet.
            if (m_oTimer==null)
				 m_oTimer = new Timer();
				 
		// Each Play call adds another fixed-rate task to the shared timer, with the first run one
		// full period after the call.
		if (p_mediaAct == mediaAction.Play) {
			m_oTimer.scheduleAtFixedRate(oTimerTask, (long)duration, (long)duration);
		} 
		
		else {
			// Cancelling stops every task on the timer. Clearing the reference lets a later Play
			// create a new Timer, because a cancelled one cannot be reused.
			if ((p_mediaAct == mediaAction.Pause) || (p_mediaAct == mediaAction.Stop) ) {
						m_oTimer.cancel();
						m_oTimer = null;
					}
				}

			}
	}		
	/**<b>xt_sendTag</b> sends these parameters<br>
	 * as a Tag Page. */
	public void xt_sendTag() {
		// Sends the whole map, including the products, as one Tag Page request.
		ATTag.tagPage(this);
	}
	public String init() {
        
		return null;
	}
	
	/**
	 * Anything that is null or not a String becomes "", so a missing part never prints as "null".
	 */
	private String isNull(Object value) {
		if( (value != null) && (value instanceof String) ) {
			return value.toString();
		}
		return "";
	}
	/** Overriding function.... It returns a String representation of the current map.**/
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();		

		Set set = this.entrySet();
        Iterator itr = set.iterator();   
        
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry)itr.next();
            String key = (String)ent.getKey();
            String val = (String)ent.getValue();
            // Entries with a null or empty value are left out, so setting a key to "" drops it
            // from the query.
            if(val!= null && val.length() > 0) {
                sb.append("&");
                sb.append(key);
                sb.append("=");
				// Only values are URL-encoded. Keys go out as given, including the numbered x and
				// f keys.
				sb.append(URLEncoder.encode(val));
            }
        }
		
		// Products come after all map entries, in the order they were added.
		if(arrProduct != null) {
			// products are numbered from 1 in the query
			int productIndex = 0;
            for (ATProductElement oProduct : arrProduct) {
				// The first product gets index 1, so its keys read "&pdt1=...&qte1=...".
				productIndex++;
				sb.append(oProduct.toString(productIndex));
			}
		}
		return sb.toString();
	}
	protected int countProducts() {
		return 0;
	}

	public enum clicType {
		navigation(0),
		download(1),
		exitPage(2),
		action(3);

		private int value;

		/**
		 * Maps the ordinal-style code to a single letter: navigation gives "N", download "T",
		 * exitPage "S" and action "A".
		 */
		public String getStrValue() {
			switch (value) {
				case 0:
					return KEY.CLICTYPE_N;
				case 1:
					return KEY.CLICTYPE_T;
				case 2:
					return KEY.CLICTYPE_S;
				case 3:
					return KEY.CLICTYPE_A;
				default:
					return "";
			}
		}

		public int getIntValue() {
			return value;
		}

		clicType(int value) {
			this.value = value;
		}
	}

	public enum mediaAction {
		Play,
		Pause,
		Stop,
		Forward,
		Backward,
		Share,
		Email,
		Favor,
		DownloadAct,
		Move,
		Info,
		Perso,
		Refresh
	}

	public enum mediaExtension {
		mp3(1),
		wma(2),
		wav(3),
		aiff(4),
		aac(5),
		mpeg(6),
		flv(7),
		swf(8),
		mp4(9),
		avi(10),
		mkv(11),
		wmv(12),
		mp3G(13),
		rm(14),
		rmvb(15),
		mov(16),
		ogg(17);

		private int value;

		/**
		 * The numeric code is sent as text, so mp4 goes out as "9".
		 */
		public String getValue() {
			return String.valueOf(value);
		}

		mediaExtension(int value) {
			this.value = value;
		}
	}

	public enum mediaQuality {
		quality22khz(1),
		quality44khz(2),
		quality32khz(3),
		quality70khz(4);

		private int value;

		public String getValue() {
			return String.valueOf(value);
		}

		mediaQuality(int value) {
			this.value = value;
		}
	}

	public enum mediaSource {
		sourceInt(0),
		sourceExt(1);

		private int value;

		public String getValue() {
			switch (value) {
				case 0:
					return KEY.MEDIASOURCE_INT;
				case 1:
					return KEY.MEDIASOURCE_EXT;
				default:
					return "";
			}
		}

		mediaSource(int value) {
			this.value = value;
		}
	}

	public enum mediaSourceType {
		clip,
		live
	}

	public enum mediaStream {
		mediaStream64kpbs(1),
		mediaStream128kpbs(2),
		mediaStream160kpbs(3),
		mediaStream192kpbs(4),
		mediaStream224kpbs(5),
		mediaStream256kpbs(6),
		mediaStream320kpbs(7),
		mediaStream22kpbs(8),
		mediaStream96kpbs(9),
		mediaStream112kpbs(10),
		mediaStream300kpbs(11),
		mediaStream500kpbs(12),
		mediaStream1000kpbs(13);

		private int value;

		public String getValue() {
			return String.valueOf(value);
		}

		mediaStream(int value) {
			this.value = value;
		}
	}

	public enum mediaType {
		mediaTypeAudio(0),
		mediaTypeVideo(1),
		mediaTypeAnimation(2);

		private int value;

		public int getIntValue() {
			return value;
		}

		public String getStrValue() {
			switch (value) {
				case 0:
					return KEY.MEDIATYPE_AUDIO;
				case 1:
					return KEY.MEDIATYPE_VIDEO;
				case 2:
					return KEY.MEDIATYPE_ANIMATION;
				default:
					return "";
			}
		}

		mediaType(int value) {
			this.value = value;
		}
	}
}
