/*
 * Keeps the state of one printer session: the connectivity manager and handler built in the
 * constructor, the Bluetooth, network and USB services, a controller config, a process code, a
 * byte-array read queue, and details the printer reports. setPrinterModel and setCodepage turn
 * reply strings into a model ID and a code-page number by substring search. getMaxWidth later
 * reads the stored model ID to choose an image width in dots. The three service fields are static,
 * so every instance sees the last service set through any instance. Most other members are plain
 * get/set pairs with no checks.
 */
package com.bixolon.mpos.service;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.connectivity.BluetoothService;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.connectivity.NetworkService;
import com.bixolon.mpos.connectivity.UsbService;

import java.util.concurrent.BlockingQueue;

/**
 * Holds the connectivity services and the connected printer's model,
 * code page and image size settings.
 */
public class ServiceManager {
	public static final String TAG = "ServiceManager";
	
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Public as well as reachable through the getter and both setters, so callers may replace it
	 * directly; the constructor builds a new one for each instance.
	 */
	public ConnectivityManager mConnectivityManager;
	public ConnectivityHandler mConnectivityHandler;
	
	/**
	 * Static, so a set on any instance replaces the service for all instances; it stays null until
	 * setBluetoothService is called.
	 */
	private static BluetoothService mBluetoothService  = null;
	/**
	 * Static and shared like the Bluetooth service; null until setNetworkService.
	 */
	private static NetworkService mNetworkService      = null;
	/**
	 * Static and shared like the Bluetooth service; null until setUSBService.
	 */
	private static UsbService   mUsbService    = null;
 
	/**
	 * Null until setMPosControllerConfig is called; the constructor does not create one.
	 */
	public MPosControllerConfig mPosControllerConfig; // BIXOLON POS Controller Config
	
	/**
	 * Stored and returned unchanged; no code in this class reads the value.
	 */
	private int mProcess;
	/**
	 * Null until setReaderQueue; this class only hands the queue back and never takes from or adds
	 * to it.
	 */
	private BlockingQueue<byte[]> readQueue;
	/**
	 * setCodepage never assigns this value, so nCodepage holds it only if some other code sets it.
	 */
	public static final int USER_CODE_PAGE = 0xFF;
	
	/**
	 * Zero until setPrinterModel matches a name; zero matches no case in getMaxWidth, so the width
	 * falls to the 2-inch default of 384 dots.
	 */
	private int mPrinterModel			= 0;
	/**
	 * Null until setPrinterModel recognises a name, so getModelName can return null.
	 */
	private String strPrinterModel		= null; 
	private String mFirmwareVersion 	= null;
	private String mManufacturer		= null;	
	
	private static final String SPP_R200II      = "SPP-R200II";
	private static final String SPP_R200III     = "SPP-R200III";
	/**
	 * setPrinterModel picks this ID or MODEL_SPP_R200II by the reply's length, because the
	 * SPP_R200III text contains the SPP_R200II text.
	 */
	static final int MODEL_SPP_R200III     = 2003;
	static final int MODEL_SPP_R200II      = 2002;
	
	private static final String SPP_R300 		= "SPP-R300";
	static final int MODEL_SPP_R300 			= 300;
	
	private static final String SPP_R310 		= "SPP-R310";
	static final int MODEL_SPP_R310 			= 310;
	
	private static final String SPP_R318 		= "SPP-R318";
	static final int MODEL_SPP_R318 			= 318;
	
	private static final String SPP_R400 		= "SPP-R400";
	static final int MODEL_SPP_R400 			= 400;
	
	private static final String SPP_R410 		= "SPP-R410";
	static final int MODEL_SPP_R410 			= 410;
	
	private static final String SPP_R418 		= "SPP-R418";
	static final int MODEL_SPP_R418 			= 418;
	
	private static final String SPP_R210 		= "SPP-R210";
	static final int MODEL_SPP_R210 			= 210;
	
	private static final String SPP_R220		= "SPP-R220";
	static final int MODEL_SPP_R220 			= 220;
	
	private static final String SRP_350II       = "SRP-350II";
	private static final String SRP_350III      = "SRP-350III";
	static final int MODEL_SRP_350II       = 3502;
	static final int MODEL_SRP_350III      = 3503;
	
	/**
	 * Must be tested before SRP_350II in setPrinterModel, because this name contains that one and
	 * the first substring match wins.
	 */
	private static final String SRP_350IIOBE       = "SRP-350IIOBE";
	static final int MODEL_SRP_350IIOBE       	= 35025;
	
	private static final String SRP_352II       = "SRP-352II";
	private static final String SRP_352III      = "SRP-352III";
	static final int MODEL_SRP_352II       = 3522;
	static final int MODEL_SRP_352III      = 3523;	
	
	private static final String SRP_350plusII       = "SRP-350plusII";
	private static final String SRP_350plusIII      = "SRP-350plusIII";
	static final int MODEL_SRP_350plusII       = 350432;
	static final int MODEL_SRP_350plusIII      = 350433;
	
	private static final String SRP_352plusII       = "SRP-352plusII";
	private static final String SRP_352plusIII      = "SRP-352plusIII";
	static final int MODEL_SRP_352plusII       = 352432;
	static final int MODEL_SRP_352plusIII      = 352433;
		
	private static final String SRP_330     = "SRP-330";
	private static final String SRP_330II   = "SRP-330II";
	static final int MODEL_SRP_330     = 330;
	static final int MODEL_SRP_330II   = 3302;
	
	private static final String SRP_332II   	= "SRP-332II";
	static final int MODEL_SRP_332II   = 3322;
	
	private static final String SRP_340II   	= "SRP-340II";
	static final int MODEL_SRP_340II   = 3402;
	
	private static final String SRP_342II   	= "SRP-342II";
	static final int MODEL_SRP_342II   = 3422;
	
	private static final String SRP_F310     = "SRP-F310";
	private static final String SRP_F310II   = "SRP-F310II";	
	static final int MODEL_SRP_F310     = 70310;
	static final int MODEL_SRP_F310II   = 703102;
	
	private static final String SRP_F312     = "SRP-F312";
	private static final String SRP_F312II   = "SRP-F312II";	
	static final int MODEL_SRP_F312     = 70312;
	static final int MODEL_SRP_F312II   = 703122;
	
	private static final String SRP_F313II   = "SRP-F313II";	
	static final int MODEL_SRP_F313II   = 703132;
	
	private static final String SPP_100II    = "SPP-100II";	
	static final int MODEL_SPP_100II    = 1002;
	
	private static final String SRP_275    = "SRP-275";	
	static final int MODEL_SRP_275    = 275;
	
	private static final String SRP_150    = "SRP-150";	
	static final int MODEL_SRP_150    = 150;

	private static final String STP_103II    = "STP-103II";	
	static final int MODEL_STP_103II    = 1032;
	
	private static final String SRP_380    	= "SRP-380";
	static final int MODEL_SRP_380    		= 380;
	
	private static final String SRP_382   	= "SRP-382";
	static final int MODEL_SRP_382    		= 382;	
	
	private static final String SRP_S300    = "SRP-S300";
	static final int MODEL_SRP_S300    		= 83300;	
	
	private static final String SRP_Q300    	= "SRP-Q300_Printer";
	static final int MODEL_SRP_Q300    		= 81300;
	
	private static final String SRP_Q302    	= "SRP-Q302_Printer";
	static final int MODEL_SRP_Q302    		= 81302;	
	
	private static final String SRP_QE300    	= "SRP-QE300";
	static final int MODEL_SRP_QE300    		= 8169300;	
	
	private static final String SRP_QE302    	= "SRP-QE302";
	static final int MODEL_SRP_QE302    		= 8169302;	
	
	private static final String BGT_102P    	= "BGT-102P_Printer";
	/**
	 * Equal to MODEL_SPP_100II, so a switch on mPrinterModel can carry a case for only one of
	 * these two IDs; both now fall to the default width.
	 */
	static final int MODEL_BGT_102P    			= 1002; 

	private static final String BGT_100P    	= "BGT-100P_Printer";
	static final int MODEL_BGT_100P    			= 1001; 
	//- Store Image Maximum Width 
	static final int MAX_WIDTH_2INCH			 = 384; // 2inch(384), 3inch(512), 4inch(832)
	static final int MAX_WIDTH_3INCH     = 512; // 2inch(384), 3inch(512), 4inch(832)
	/**
	 * getMaxWidth gives this width to the 3-inch group of models at 576 dots.
	 */
	static final int MAX_WIDTH_3INCH_203DPI     = 576;
	/**
	 * Used only for MODEL_SRP_275.
	 */
	static final int MAX_WIDTH_400DOT			= 400;
	/**
	 * Used only for MODEL_SRP_F313II.
	 */
	static final int MAX_WIDTH_3INCH_203DPI_604DOT     = 604;
	static final int MAX_WIDTH_4INCH     = 832; // 2inch(384), 3inch(512), 4inch(832)
	
	//- Codepage
	public static final int CP_437_USA = 0x00;
    public static final int CP_KATAKANA = 0x01;
    public static final int CP_850_MULTILINGUAL = 0x02;
    public static final int CP_860_PORTUGUESE = 0x03;
    public static final int CP_863_CANADIAN_FRENCH = 0x04; 
    public static final int CP_865_NORDIC = 0x05; 
    public static final int CP_1252_LATIN1 = 0x10; 
    public static final int CP_866_CYRILLIC2 = 0x11;
    public static final int CP_852_LATIN2 = 0x12; 
    public static final int CP_858_EURO = 0x13; 
    public static final int CP_862_HEBREW_DOS_CODE = 0x15; 
    public static final int CP_864_ARABIC = 0x16;
    public static final int CP_THAI42 = 0x17;
    public static final int CP_1253_GREEK = 0x18;
    public static final int CP_1254_TURKISH = 0x19;
    public static final int CP_1257_BALTIC = 0x1a;
    public static final int CP_FARSI = 0x1b;
    /**
     * The code values are sparse and not listed in numeric order; 0x28 sits between 0x1b and 0x2a
     * here.
     */
    public static final int CP_1256_ARABIC = 0x28;
    public static final int CP_KHMER_CAMBODIA = 0x2a;
    public static final int CP_1251_CYRILLIC = 0x1c;
    public static final int CP_737_GREEK = 0x1d;
    public static final int CP_775_BALTIC = 0x1e;
    public static final int CP_THAI14 = 0x1f;
    public static final int CP_1255_HEBREW_NEW_CODE = 0x21;
    public static final int CP_THAI11 = 0x22;
    public static final int CP_THAI18 = 0x23;
    public static final int CP_855_CYRILLIC = 0x24;
    public static final int CP_857_TURKISH = 0x25;
    public static final int CP_928_GREEK = 0x26;
    public static final int CP_THAI16 = 0x27; 
    public static final int CP_1258_VIETNAM = 0x29;
    public static final int CP_1250_CZECH = 0x2f;
    
	/**
	 * Starts at 0, which is CP_437_USA, and keeps its last value when setCodepage finds no known
	 * name.
	 */
	private int nCodepage;
	/**
	 * These names are matched by setCodepage as case-sensitive substrings of the reply, not as
	 * whole strings.
	 */
	private static final String CODE_PAGE_PC437			= "PC437";
	private static final String CODE_PAGE_KATAKANA		= "KATAKANA";
	private static final String CODE_PAGE_PC850			= "PC850";
	private static final String CODE_PAGE_PC860			= "PC860";
	private static final String CODE_PAGE_PC863			= "PC863";
	private static final String CODE_PAGE_PC865			= "PC865";
	private static final String CODE_PAGE_PC866			= "PC866";
	private static final String CODE_PAGE_PC852			= "PC852";
	private static final String CODE_PAGE_PC858			= "PC858";
	private static final String CODE_PAGE_PC862			= "PC862";
	private static final String CODE_PAGE_PC864			= "PC864";
	private static final String CODE_PAGE_THAI42		= "THAI42";
	private static final String CODE_PAGE_WPC1253		= "WPC1253";
	private static final String CODE_PAGE_WPC1254		= "WPC1254";
	private static final String CODE_PAGE_WPC1257		= "WPC1257";
	private static final String CODE_PAGE_FARSI			= "FARSI";
	private static final String CODE_PAGE_WPC1256		= "WPC1256";
	private static final String CODE_PAGE_KHMER			= "KHMER";
	private static final String CODE_PAGE_WPC1251		= "WPC1251";
	private static final String CODE_PAGE_PC737			= "PC737";
	private static final String CODE_PAGE_THAI14		= "THAI14";
	private static final String CODE_PAGE_WPC1255		= "WPC1255";
	private static final String CODE_PAGE_THAI11		= "THAI11";
	private static final String CODE_PAGE_THAI18		= "THAI18";
	private static final String CODE_PAGE_PC855			= "PC855";
	private static final String CODE_PAGE_PC857			= "PC857";
	private static final String CODE_PAGE_PC928			= "PC928";
	private static final String CODE_PAGE_THAI16		= "THAI16";
	private static final String CODE_PAGE_WPC1258		= "WPC1258";
	private static final String CODE_PAGE_WPC1250		= "WPC1250";	
	

	//- BCD Store Image Information
    private int CustomStoreMaxWidth = 160;
    /**
     * Store-image limits default to 160 wide by 64 high; the setters replace them with any int,
     * zero and negatives included.
     */
    private int CustomStoreMaxHeight = 64;
    
    //- BCD Display Image Information
    private int CustomDisplayMaxWidth = 240;
    /**
     * Display-image limits default to 240 wide by 64 high and take any int from their setters.
     */
    private int CustomDisplayMaxHeight = 64;
    
    
    // Constructors
    

	/**
	 * Constructor. Prepares a new service manager.
	 * @param context The context for the activity
	 * @param handler A Handler to send messages back to the UI Activity
	 */
	public ServiceManager(Context context, Handler handler) 
	{
		// The context and handler are saved first because the connectivity manager and handler are
		// built from them.
		mContext = context;
		mHandler = handler;
		
		// A new ConnectivityManager is made for each ServiceManager, while the handler is obtained
		// through ConnectivityHandler.getInstance.
		mConnectivityManager = new ConnectivityManager(mContext, mHandler);
		mConnectivityHandler = ConnectivityHandler.getInstance(mContext, mHandler);
		
		
		// These three calls store the values the fields already hold, so they change nothing.
		setContext(mContext);
		setConnectivityManager(mConnectivityManager);
		setConnectivityHandler(mConnectivityHandler);
	}
	
	public ConnectivityHandler getConnectivityHandler()
	{
		return mConnectivityHandler;
	}
	
	public void setConnectivityHandler(ConnectivityHandler connectivityHandler)
	{
		this.mConnectivityHandler = connectivityHandler;
	}
	
	public ConnectivityManager getConnectivityManager()
	{
		return mConnectivityManager;
	}
	
	/**
	 * Has the same effect as setConnectivityManager; both only replace the public field.
	 */
	public void setConnectivitManager(ConnectivityManager connectivityManager)
	{
		this.mConnectivityManager = connectivityManager;
	}
	
	public void setBluetoothService(BluetoothService bluetoothService)
	{
		// Writes a static field, so the new service is seen by every ServiceManager instance.
		mBluetoothService = bluetoothService;
	}
	public BluetoothService getBluetoothService()
	{
		return mBluetoothService;
	}
	
	public void setNetworkService(NetworkService networkService)
	{
		// Static like the Bluetooth service: every instance sees this assignment.
		mNetworkService = networkService;
	}
	
	public NetworkService getNetworkService()
	{
		return mNetworkService;
	}
	
	public void setUSBService(UsbService usbService)
	{
		// Static like the Bluetooth service: every instance sees this assignment.
		mUsbService = usbService;
	}
	
	public UsbService getUSBService()
	{
		return mUsbService;
	}
	
	public void setConnectivityManager(ConnectivityManager connectivityManager)
	{
		this.mConnectivityManager = connectivityManager;
	}
	
	
	/**
	   * Get mPoscontrollerConfig
	   */
	  public MPosControllerConfig getMPosControllerConfig()
	  {
		  return mPosControllerConfig;
	  }
	
	  /**
	   * Set mPoscontrollerConfig
	   */
	  public void setMPosControllerConfig(MPosControllerConfig mPoscontrollerConfig)
	  {
		  this.mPosControllerConfig = mPoscontrollerConfig;
	  }
	  
	  public Context getContext()
	  {
		  return mContext;		  
	  }
		
	  /**
		 * Set the current context
		 * @param context  The current context
		 */
	  public void setContext(Context context)
	  {
		  mContext = context;
	  }
	  
	  public void setProcess(int nProcess)
	  {
		  this.mProcess = nProcess;
	  }
	  
	  public int getProcess()
	  {
		  return mProcess;
	  }
	  
	  public void setReaderQueue(BlockingQueue<byte[]> queue)
		{
			this.readQueue = queue;
		}
		
		public BlockingQueue<byte[]> getReaderQueue()
		{
			return this.readQueue;
		}
	
	public String getModelName()
	{
		return strPrinterModel;
	}
	
	public String getFirmwareVersion() {
        // Null until setFirmwareVersion; this class never fills it from a reply itself.
        return mFirmwareVersion;
    }
	
	public void setFirmwareVersion(String firmwareversion)
	{
		this.mFirmwareVersion = firmwareversion;
	}
	
	public String getManufacturer() {
        // Null until setManufacturer is called.
        return mManufacturer;
    }
	public void setManufacturer(String manufacturer)
	{
		this.mManufacturer = manufacturer;
	}
	
	/**
	 * Maps a reply string to mPrinterModel and strPrinterModel by substring search, and the first
	 * match wins. A null argument throws NullPointerException at trim. Text with none of the
	 * listed names and no SPP, SRP or SLP leaves both fields as they were; text that passes that
	 * test but matches no name stores the trimmed text as the model name and keeps the old model
	 * ID.
	 */
	public void setPrinterModel(String SubPrinterModel)
	{
		 // the NUL that ends a reply (and a read's unused bytes) must not count in the length checks
		 SubPrinterModel = SubPrinterModel.trim();
		 // The BGT names contain none of SPP, SRP or SLP, so they must be tested before the prefix
		 // gate below or they would never be reached.
		 if(SubPrinterModel.indexOf(BGT_100P)>= 0)
		 {
			 mPrinterModel = MODEL_BGT_100P;
			 strPrinterModel = BGT_100P;
		 }
		 else if(SubPrinterModel.indexOf(BGT_102P)>= 0)
		 {
			 mPrinterModel = MODEL_BGT_102P;
			 strPrinterModel = BGT_102P;
		 }
		 else if(SubPrinterModel.indexOf(SRP_Q300)>= 0)
		 {
			 mPrinterModel = MODEL_SRP_Q300;
			 strPrinterModel = SRP_Q300;
		 }
		 else if(SubPrinterModel.indexOf(SRP_Q302)>= 0)
		 {
			 mPrinterModel = MODEL_SRP_Q302;
			 strPrinterModel = SRP_Q302;
		 }	 		 	 		 		 
		 else if((SubPrinterModel.indexOf("SPP")>=0) || (SubPrinterModel.indexOf("SRP")>=0) || (SubPrinterModel.indexOf("SLP")>=0))
		 {
			 if(SubPrinterModel.indexOf(SPP_R200II)>= 0)
			 {
				 // II and III are split by the trimmed length: "SPP-R200II" is 10 characters and
				 // maps to MODEL_SPP_R200II, while any text of 12 or more characters that contains
				 // it maps to MODEL_SPP_R200III.
				 if(SubPrinterModel.length()>=12)
				 {
					 mPrinterModel = MODEL_SPP_R200III;
					 strPrinterModel = SPP_R200III;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SPP_R200II;
					 strPrinterModel = SPP_R200II;	 
				 }
			 }
			 else if(SubPrinterModel.indexOf(SPP_R300)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R300;
				 strPrinterModel = SPP_R300;
			 }		
			 else if(SubPrinterModel.indexOf(SPP_R310)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R310;
				 strPrinterModel = SPP_R310;
			 }
			 else if(SubPrinterModel.indexOf(SPP_R318)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R318;
				 strPrinterModel = SPP_R318;
			 }
			 else if(SubPrinterModel.indexOf(SPP_R400)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R400;
				 strPrinterModel = SPP_R400;
			 }
			 else if(SubPrinterModel.indexOf(SPP_R410)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R410;
				 strPrinterModel = SPP_R410;
			 }		 
			 else if(SubPrinterModel.indexOf(SPP_R418)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R418;
				 strPrinterModel = SPP_R418;
			 }
			 else if(SubPrinterModel.indexOf(SPP_R210)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R210;
				 strPrinterModel = SPP_R210;
			 }
			 else if(SubPrinterModel.indexOf(SPP_R220)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_R220;
				 strPrinterModel = SPP_R220;
			 }
			 else if(SubPrinterModel.indexOf(SRP_350IIOBE)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_350IIOBE;
				 strPrinterModel = SRP_350IIOBE;
			 }
			 else if(SubPrinterModel.indexOf(SRP_350II)>= 0)
			 {
				 // Same length rule with a threshold of 11: "SRP-350II" alone is 9 characters and
				 // gives MODEL_SRP_350II; a reply of 11 or more characters gives MODEL_SRP_350III.
				 if(SubPrinterModel.length()>=11)
				 {
					 mPrinterModel = MODEL_SRP_350III;
					 strPrinterModel = SRP_350III;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_350II;
					 strPrinterModel = SRP_350II;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_352II)>= 0)
			 {
				 // Threshold 11 again: "SRP-352II" alone (9 characters) gives MODEL_SRP_352II, and
				 // longer replies of 11 or more give MODEL_SRP_352III.
				 if(SubPrinterModel.length()>=11)
				 {
					 mPrinterModel = MODEL_SRP_352III;
					 strPrinterModel = SRP_352III;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_352II;
					 strPrinterModel = SRP_352II;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_350plusII)>= 0)
			 {
				 // Threshold 15: "SRP-350plusII" alone is 13 characters and gives
				 // MODEL_SRP_350plusII; 15 or more gives MODEL_SRP_350plusIII.
				 if(SubPrinterModel.length()>=15)
				 {
					 mPrinterModel = MODEL_SRP_350plusIII;
					 strPrinterModel = SRP_350plusIII;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_350plusII;
					 strPrinterModel = SRP_350plusII;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_352plusII)>= 0)
			 {
				 // Same threshold of 15 as the 350plus branch, applied to the 13-character
				 // "SRP-352plusII".
				 if(SubPrinterModel.length()>=15)
				 {
					 mPrinterModel = MODEL_SRP_352plusIII;
					 strPrinterModel = SRP_352plusIII;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_352plusII;
					 strPrinterModel = SRP_352plusII;
				 }	 
			 }
			 else if(SubPrinterModel.indexOf(SRP_F310)>= 0)
			 {
				 // "SRP-F310" is 8 characters and "SRP-F310II" is 10, so the plain name maps to
				 // MODEL_SRP_F310 and the II name, which contains it, maps to MODEL_SRP_F310II.
				 if(SubPrinterModel.length()>=10)
				 {
					 mPrinterModel = MODEL_SRP_F310II;
					 strPrinterModel = SRP_F310II;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_F310;
					 strPrinterModel = SRP_F310;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_F312)>= 0)
			 {
				 // Same split as SRP_F310: 8 characters for "SRP-F312", 10 for "SRP-F312II".
				 if(SubPrinterModel.length()>=10)
				 {
					 mPrinterModel = MODEL_SRP_F312II;
					 strPrinterModel = SRP_F312II;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_F312;
					 strPrinterModel = SRP_F312;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_F313II)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_F313II;
				 strPrinterModel = SRP_F313II;
			 }			 
			 else if(SubPrinterModel.indexOf(SRP_330)>= 0)
			 {
				 // "SRP-330" is 7 characters and "SRP-330II" is 9, so this branch also catches the
				 // II name and separates the two by length.
				 if(SubPrinterModel.length()>=9)
				 {
					 mPrinterModel = MODEL_SRP_330II;
					 strPrinterModel = SRP_330II;
				 }
				 else
				 {
					 mPrinterModel = MODEL_SRP_330;
					 strPrinterModel = SRP_330;
				 }
			 }
			 else if(SubPrinterModel.indexOf(SRP_332II)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_332II;
				 strPrinterModel = SRP_332II;
			 }	 
			 else if(SubPrinterModel.indexOf(SRP_340II)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_340II;
				 strPrinterModel = SRP_340II;
			 }	
			 else if(SubPrinterModel.indexOf(SRP_342II)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_342II;
				 strPrinterModel = SRP_342II;
			 }	
			 else if(SubPrinterModel.indexOf(SPP_100II)>= 0)
			 {
				 mPrinterModel = MODEL_SPP_100II;
				 strPrinterModel = SPP_100II;
			 }
			 else if(SubPrinterModel.indexOf(SRP_275)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_275;
				 strPrinterModel = SRP_275;
			 }
			 else if(SubPrinterModel.indexOf(SRP_150)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_150;
				 strPrinterModel = SRP_150;
			 }	 
			 else if(SubPrinterModel.indexOf(STP_103II)>= 0)
			 {
				 mPrinterModel = MODEL_STP_103II;
				 strPrinterModel = STP_103II;
			 }
			 else if(SubPrinterModel.indexOf(SRP_380)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_380;
				 strPrinterModel = SRP_380;
			 }	 
			 else if(SubPrinterModel.indexOf(SRP_382)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_382;
				 strPrinterModel = SRP_382;
			 }	
			 else if(SubPrinterModel.indexOf(SRP_S300)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_S300;
				 strPrinterModel = SRP_S300;
			 }	
			 else if(SubPrinterModel.indexOf(SRP_Q300)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_Q300;
				 strPrinterModel = SRP_Q300;
			 }
			 else if(SubPrinterModel.indexOf(SRP_Q302)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_Q302;
				 strPrinterModel = SRP_Q302;
			 }  
			 else if(SubPrinterModel.indexOf(SRP_QE300)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_QE300;
				 strPrinterModel = SRP_QE300;
			 }  
			 else if(SubPrinterModel.indexOf(SRP_QE302)>= 0)
			 {
				 mPrinterModel = MODEL_SRP_QE302;
				 strPrinterModel = SRP_QE302;
			 }  	
			 else
			 {
				 // The model ID is left unchanged here, so getMaxWidth still uses whatever model
				 // was set before.
				 strPrinterModel = SubPrinterModel;
			 }
		 }
	}
	
    
	public int getCodepage()
	{

		// Returns 0 (CP_437_USA) until setCodepage matches a name.
		return nCodepage;
	}
	
	/**
	 * Checks the reply for each known name in turn and sets nCodepage from the first match. For
	 * example, "PC850 Multilingual" contains "PC850" and yields CP_850_MULTILINGUAL, 0x02. The
	 * search is case-sensitive, no match leaves the previous value, and a null argument throws
	 * NullPointerException.
	 */
	public void setCodepage(String codepage)
	{
		if(codepage.indexOf(CODE_PAGE_PC437)>= 0)
		{
			nCodepage = CP_437_USA;
		}
		else if(codepage.indexOf(CODE_PAGE_KATAKANA)>= 0)
		{
			nCodepage = CP_KATAKANA;
		}
		else if(codepage.indexOf(CODE_PAGE_PC850)>= 0)
		{
			nCodepage = CP_850_MULTILINGUAL;
		}
		else if(codepage.indexOf(CODE_PAGE_PC860)>= 0)
		{
			nCodepage = CP_860_PORTUGUESE;
		}		
		else if(codepage.indexOf(CODE_PAGE_PC863)>= 0)
		{
			nCodepage = CP_863_CANADIAN_FRENCH;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC865)>= 0)
		{
			nCodepage = CP_865_NORDIC;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC866)>= 0)
		{
			nCodepage = CP_866_CYRILLIC2;
		}		
		else if(codepage.indexOf(CODE_PAGE_PC852)>= 0)
		{
			nCodepage = CP_852_LATIN2;
		}		
		else if(codepage.indexOf(CODE_PAGE_PC858)>= 0)
		{
			nCodepage = CP_858_EURO;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC862)>= 0)
		{
			nCodepage = CP_862_HEBREW_DOS_CODE;
		}	
		
		else if(codepage.indexOf(CODE_PAGE_PC864)>= 0)
		{
			nCodepage = CP_864_ARABIC;
		}		
		else if(codepage.indexOf(CODE_PAGE_THAI42)>= 0)
		{
			nCodepage = CP_THAI42;
		}	
		else if(codepage.indexOf(CODE_PAGE_WPC1253)>= 0)
		{
			nCodepage = CP_1253_GREEK;
		}	
		else if(codepage.indexOf(CODE_PAGE_WPC1254)>= 0)
		{
			nCodepage = CP_1254_TURKISH;
		}	
		else if(codepage.indexOf(CODE_PAGE_WPC1257)>= 0)
		{
			nCodepage = CP_1257_BALTIC;
		}
		
		else if(codepage.indexOf(CODE_PAGE_FARSI)>= 0)
		{
			nCodepage = CP_FARSI;
		}
			
		else if(codepage.indexOf(CODE_PAGE_WPC1251)>= 0)
		{
			nCodepage = CP_1251_CYRILLIC; 
		}			
		else if(codepage.indexOf(CODE_PAGE_PC737)>= 0)
		{
			nCodepage = CP_737_GREEK;
		}	
		else if(codepage.indexOf(CODE_PAGE_THAI14)>= 0)
		{
			nCodepage = CP_THAI14;
		}		
		else if(codepage.indexOf(CODE_PAGE_WPC1255)>= 0)
		{
			nCodepage = CP_1255_HEBREW_NEW_CODE;
		}	
		else if(codepage.indexOf(CODE_PAGE_THAI11)>= 0)
		{
			nCodepage = CP_THAI11;
		}	
		else if(codepage.indexOf(CODE_PAGE_THAI18)>= 0)
		{
			nCodepage = CP_THAI18;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC855)>= 0)
		{
			nCodepage = CP_855_CYRILLIC;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC857)>= 0)
		{
			nCodepage = CP_857_TURKISH;
		}	
		else if(codepage.indexOf(CODE_PAGE_PC928)>= 0)
		{
			nCodepage = CP_928_GREEK;
		}	
		else if(codepage.indexOf(CODE_PAGE_THAI16)>= 0)
		{
			nCodepage = CP_THAI16;
		}	
		else if(codepage.indexOf(CODE_PAGE_WPC1256)>= 0)
		{
			nCodepage = CP_1256_ARABIC;
		}	
		else if(codepage.indexOf(CODE_PAGE_WPC1258)>= 0)
		{
			nCodepage = CP_1258_VIETNAM;
		}	
		else if(codepage.indexOf(CODE_PAGE_KHMER)>= 0)
		{
			nCodepage = CP_KHMER_CAMBODIA;
		}		
		else if(codepage.indexOf(CODE_PAGE_WPC1250)>= 0)
		{
			nCodepage = CP_1250_CZECH;
		}		
	}
	
	
	public int getMaxWidth()
	{
		// Starts at the 2-inch width, so an unset model (0), MODEL_SPP_R200III, MODEL_BGT_100P or
		// any other unlisted ID gives 384 dots.
		int mMaxWidth = MAX_WIDTH_2INCH; 
		
		switch(mPrinterModel)
		{
			// MODEL_SRP_275 is the only ID given 400 dots.
			case MODEL_SRP_275:
			{
				mMaxWidth = MAX_WIDTH_400DOT;
			}
			break;
			
			// These IDs print 576 dots wide.
			case MODEL_SPP_R300:
			case MODEL_SPP_R310:
			case MODEL_SPP_R318:
			case MODEL_SRP_382:
			case MODEL_SRP_342II:
			case MODEL_SRP_352II:
			case MODEL_SRP_352III:
			case MODEL_SRP_F312:
			case MODEL_SRP_Q302:
			case MODEL_SRP_352plusII:
			case MODEL_SRP_352plusIII:
			case MODEL_SRP_F312II:
			case MODEL_SRP_QE302:
			{
				mMaxWidth = MAX_WIDTH_3INCH_203DPI;
			}
			break;
			
			// These IDs get 512 dots, the 3-inch width.
			case MODEL_SRP_330:
			case MODEL_SRP_380:
			case MODEL_SRP_330II:
			case MODEL_SRP_332II:
			case MODEL_SRP_340II:
			case MODEL_SRP_350II:
			case MODEL_SRP_350III:
			case MODEL_SRP_350IIOBE:
			case MODEL_SRP_F310:
			case MODEL_SRP_Q300:
			case MODEL_SRP_S300:
			case MODEL_SRP_350plusII:
			case MODEL_SRP_350plusIII:
			case MODEL_SRP_F310II:
			case MODEL_SRP_QE300:
			{
				mMaxWidth = MAX_WIDTH_3INCH;
			}
			break;
			
			// These IDs get 832 dots, the 4-inch width.
			case MODEL_SPP_R400:
			case MODEL_SPP_R410:
			case MODEL_SPP_R418:
			{
				mMaxWidth = MAX_WIDTH_4INCH;
			}
			break;
			
			// After setPrinterModel("SRP-F313II") this case is taken and the method returns 604.
			case MODEL_SRP_F313II:
			{
				mMaxWidth = MAX_WIDTH_3INCH_203DPI_604DOT;
			}
			break;
			
			default:
			{
				mMaxWidth = MAX_WIDTH_2INCH;
			}
			break;
		}

		return mMaxWidth;
	}
	
	/**
	 * Store Image Max Width 
	 */
    public int getBCDStoreImageMaxWidth()
    {
        // Returns 160 unless the setter below has changed it.
        return this.CustomStoreMaxWidth;
    }
    
    /**
	 * Store Image Max Width 
	 */
    public void setBCDStoreImageMaxWidth(int maxWidth)
    {
         // Stored as given, with no range check.
         this.CustomStoreMaxWidth = maxWidth;
    }
    
    /**
	 * Store Image Max Height 
	 */
    public int getBCDStoreImageMaxHeight()
    {
        // Returns 64 unless setBCDStoreImageMaxHeight has changed it.
        return this.CustomStoreMaxHeight;
    }
    
    /**
	 * Store Image Max Height 
	 */
    public void setBCDStoreImageMaxHeight(int maxHeight)
    {
        // Stored as given, with no range check.
        this.CustomStoreMaxHeight = maxHeight;
    }
    
    /**
	 * Customer Display Image Max Width 
	 */
    public int getBCDDisplayImageMaxWidth()
    {
        // Returns 240 unless setBCDDisplayImageMaxWidth has changed it.
        return this.CustomDisplayMaxWidth;
    }
    
    /**
	 * Customer Display Image Max Width 
	 */
    public void setBCDDisplayImageMaxWidth(int maxWidth)
    {
         // Stored as given, with no range check.
         this.CustomDisplayMaxWidth = maxWidth;
    }
    
    /**
	 * Customer Display Image Max Height 
	 */
    public int getBCDDisplayImageMaxHeight()
    {
        // Returns 64 unless setBCDDisplayImageMaxHeight has changed it.
        return this.CustomDisplayMaxHeight;
    }
    
    /**
	 * Customer Display Image Max Height 
	 */
    public void setBCDDisplayImageMaxHeight(int maxHeight)
    {
        // Stored as given, with no range check.
        this.CustomDisplayMaxHeight = maxHeight;
    }
}
