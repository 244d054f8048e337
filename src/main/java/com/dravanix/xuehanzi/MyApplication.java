/*
 * Runs the app-wide startup work and holds settings that other screens read through the static
 * instance. onCreate follows a fixed order: native resource setup, then the local XML config,
 * which supplies serverUrl and other fields, then the remote version file fetched from serverUrl
 * into configMap. Next come version checks against stored preferences, which may download a new
 * module table and flag a resource update, and last the download queues and the stored user
 * account. If the remote fetch fails, configMap stays null, the version getters return null and
 * both checks are skipped.
 */
package com.dravanix.xuehanzi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravanix.common.utils.DbQueryUtils;
import com.dravanix.common.utils.DataReader;
import com.dravanix.common.utils.HttpClientHelper;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PathUtils;
import com.dravanix.common.utils.PreferenceUtils;
import com.dravanix.common.utils.VersionUtils;
import com.dravanix.xuehanzi.app.download.DownloadQueue;
import com.dravanix.xuehanzi.app.download.ObjectQueue;
import com.dravanix.xuehanzi.app.a.CfgParser;
import com.dravanix.xuehanzi.db.DbInitializer;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.ContentRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint("NewApi") 
public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	protected static MyApplication instance = null;
	private static final char[] charTable = "91258976455555550abcdef".toCharArray();
	public static String appId = "YOUR_APP_ID";
	public static String defaultValue = "0";

	public static String brandName = "sampleBrand";
	public static String encodedValue = "%E8%94%B5%E9%AD%ED";
	private String homePage;
	private String lui;
	private String logoUrl;
	private String swbKey;
	private String swbSecret;
	private String qid;
	private String qKey;
	/**
	 * Parsed remote version data, read through the keys cfgversion and resversion; null until
	 * loadVersionInfo succeeds.
	 */
	HashMap configMap;
	View view;
	int studyTime;
	
	private ObjectQueue pendingQueue;
	private ObjectQueue takenQueue;
	private DownloadQueue downloadQueue;
	
	private String serverUrl;
	private String openFilePassword;
	private String emailServerUrl;
	private int emailServerPort;
	private String email;
	private String emailPassword;
	
	private String logTag = "ZHApplication";
	private boolean debugLog = false;
	int tickCount = 0;
	private Handler handler = new Handler();
	private boolean resourceUpdated = false;
	private boolean moduleTableDownloaded = false;
	private boolean initialized = false;
	private boolean autoPlay = false;
	private boolean verified = false;
	private int resVersion;
	private int cfgVersion;

	private ArrayList pendingItems = new ArrayList();
	private ContentRecord userAccount = new ContentRecord();
	List pendingFiles = new ArrayList();
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	private BroadcastReceiver timeTickReceiver = new StudyTimeReceiver(this);
	
	/**
	 * Walks filePath depth first and appends each non-directory that isResourceFile accepts to
	 * pendingFiles. A path that is not a directory is tested itself.
	 */
	private void scanDirectory(String filePath) {
		File folder = new File(filePath);
		if (folder.isDirectory()) {
			// if the file is a directory, recursively search it
		   File[] files = folder.listFiles();
		   for (int i = 0; i < files.length; i++) {
			   scanDirectory(files[i].getPath());
		   }
		}else{
		   // add it to the result list
			if (isResourceFile(folder)) {
				pendingFiles.add(folder.getPath());
			}
		}
	} 
	
	// Reads the whole stream and decodes the data natively.
	private byte[] decryptStream(InputStream input) {
		
		BufferedInputStream bis = new BufferedInputStream(input);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		
		try {
			int n;
			while ((n = bis.read(buffer)) != -1) {
				bos.write(buffer, 0 , n);
			}
			bos.close();
			bis.close();
		} catch(Exception e) { 
			// A failed read decodes nothing; loadVersionInfo logs it and keeps configMap.
			throw new IllegalStateException(e);
		}
		
		// An empty stream passes a zero-length array.
		byte[] value = bos.toByteArray();
		
		return NativeMethodUtils.ZmiDecode(value, value.length);
	}
	
	/**
	 * A parse failure is only printed, so fields set before the failing element keep their new
	 * values and the rest keep their old ones.
	 */
	private void parseConfig(byte[] encrptValue) {
		ByteArrayInputStream bais = new ByteArrayInputStream(encrptValue) ;
		try {
			parseXmlConfig(bais);
			bais.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Streams url into the app-private file fileName. Returns false on a status other than 200, on
	 * ClientProtocolException or IOException, and fileName is then left as it was. A 200 response
	 * with no content still returns true and leaves an empty file.
	 */
	private boolean downloadFile(String url, String fileName) {

		boolean flag = true;
		
		FileOutputStream fos = null;
		HttpEntity entity = null;
		InputStream is = null;
		byte[] buffArray = new byte[1024];
		int n = 0, totalRead = 0;
		HttpGet request = null;
				
		try {
			request = new HttpGet(url);
			HttpResponse response = HttpClientHelper.getHttpClient().execute(request);
			entity = response.getEntity();
			is = entity.getContent();
			// A non-200 status is turned into an IOException, so it takes the same failure path as
			// a network error.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			// The body goes to a file beside fileName, which it replaces only once it is whole.
			fos = openFileOutput(fileName + ".part", Context.MODE_PRIVATE);
			if (is != null) {
				while((n = is.read(buffArray)) > 0) {
					fos.write(buffArray, 0, n);
					totalRead += n;
				}
			}
			
			fos.flush();
			
			if (fos != null) {
				fos.close();
			}	
			
			if (is != null) {
				is.close();
			}
			// The result is the outcome of the rename, so a body that downloads in full but cannot
			// replace fileName still returns false.
			flag = getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));
																			
		} catch (ClientProtocolException e) {
			if (debugLog) {
				Log.i(logTag, "downloadCfg ClientProtocolException:" + e.getMessage());
			}
			flag = false;
		} catch (IOException e) {
			if (debugLog) {
				Log.i(logTag, "downloadCfg IOException:" + e.getMessage());
			}
			flag = false;
		} finally {
			// closeQuietly ignores nulls and errors, so these calls also cover the paths where an
			// exception skipped the closes above.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
		}

		return flag;
	}
	
	/**
	 * Reads only the direct child elements of the root, and each value is the node value of the
	 * element's first child, so <homepage>text</homepage> sets homePage to text. Unknown names are
	 * skipped, and a repeated name keeps its last value.
	 */
	private void parseXmlConfig(InputStream inStream) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A ParserConfigurationException from either call leaves the remaining feature unset, and
		// parsing goes on with the parser's defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// the parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		
		for (int i=0; i<childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element)childNode;
				String name = childElement.getNodeName();
				String value = childElement.getFirstChild().getNodeValue();
				if ("serverurl".equals(name)) {
					serverUrl = value;
				} else if ("openfilepwd".equals(name)) {
					openFilePassword = value;
				} else if ("eserverurl".equals(name)) {
					emailServerUrl = value;
				} else if ("eserverport".equals(name)) {
					// A non-numeric port throws NumberFormatException, which stops parsing here
					// and is caught in parseConfig.
					emailServerPort = Integer.valueOf(value);
				} else if ("email".equals(name)) {
					email = value;
				} else if ("epw".equals(name)) {
					emailPassword = value;
				} else if ("homepage".equals(name)) {
					homePage = value;
				}
				else if ("lui".equals(name)) {
					lui = value;
				}
				else if ("logo".equals(name)) {
					logoUrl = value;
				}
				else if ("swbkey".equals(name)) {
					swbKey = value;
				}
				else if ("swbsec".equals(name)) {
					swbSecret = value;
				}
				else if ("qid".equals(name)) {
					qid = value;
				}
				else if ("qkey".equals(name)) {
					qKey = value;
				}
			}
		}
	}
	
	/**
	 * Rescans resourceDir and marks the download-table row of each file found as downloaded,
	 * storing its current path. The row is matched by converted name: for /a/b/c.mp3 the text
	 * after the last '/' is c.mp3, which goes through PathUtils.convertFileName before the lookup.
	 */
	final void markFilesDownloaded() {
		scanDirectory(PathUtils.resourceDir);
		String filePath = "";
		String fileName = "";
		for (int i = 0; i < pendingFiles.size(); i++) {
			filePath = (String) pendingFiles.get(i);
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
			fileName = PathUtils.convertFileName(fileName);
			ContentValues values = new ContentValues();
			values.put("path", filePath);
			values.put("isdownload", Integer.valueOf(1));
			// sqlEscapeString quotes the name and doubles any single quote inside it, so a name
			// with an apostrophe still forms a valid where clause.
			String whereClause = "name=" + DatabaseUtils.sqlEscapeString(fileName);
			DbQueryUtils.update(this, StudyProvider.downloadUri, values, whereClause);
		}
		
	}

	
	/**
	 * Judges the converted name, not the raw one. Only a converted name ending in .zpf or .mp3
	 * counts, and a null conversion counts as not a resource.
	 */
	public boolean isResourceFile(File file) {
		String downloadFileName = PathUtils.convertFileName(file.getName());
		if (downloadFileName != null && 
				(downloadFileName.endsWith(".zpf") || downloadFileName.endsWith(".mp3"))) {
			return true;
		} else {
			return false;
		}
	}
	
	public HashMap getConfigMap() {
		return this.configMap;
	}
	
	private void initPlaceholder() {
	  }	
	

	/**
	 * Fetches version2.zmi from serverUrl, decodes it with decryptStream and parses it into
	 * configMap, so it has to run after loadConfigFile has set serverUrl. The client first gets a
	 * 5 second connect timeout and a 15 second read timeout.
	 */
	private void loadVersionInfo() {
		try {
			HttpClient httpClient = HttpClientHelper.getHttpClient();
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpGet request = new HttpGet(serverUrl + "version2.zmi");
			InputStream is = httpClient.execute(request).getEntity().getContent();
			ByteArrayInputStream bais = new ByteArrayInputStream(this.decryptStream(is));
			configMap = new CfgParser().parse(bais);
			is.close();
			bais.close();
		} catch(Exception e) {
			Log.i(logTag, e.toString());
		}
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Both getters return raw version strings from configMap, or null while no remote fetch has
	 * succeeded; updateModuleTable and updateResourceVersion parse them with
	 * VersionUtils.parseVersion.
	 */
	public String getRemoteCfgVersion() {
		return this.configMap != null ? (String)this.configMap.get("cfgversion") : null;
	}
	
	public String getRemoteResVersion() {
		return this.configMap != null ? (String)this.configMap.get("resversion") : null;
	}
	
	public ObjectQueue getPendingQueue() {
		return pendingQueue;
	}
	
	public ObjectQueue getTakenQueue() {
		return takenQueue;
	}
	
	public DownloadQueue getDownloadQueue() {
		return downloadQueue;
	}
	
	/** 
	 * Loads and parses the locally stored configuration file.
	 */
	public void loadConfigFile() {
		// readData receives instance, which onCreate assigns before calling this.
		byte[] value = DataReader.getInstance().readData(instance, PathUtils.configFile);
		if (value != null) parseConfig(value);
	}
	
	/**
	 * Downloads ModuleTable3.zmi under the config file name only when the remote config version
	 * parses to a number that differs from the stored KEY_CFG_VERSION preference. A successful
	 * download records that number in cfgVersion and sets moduleTableDownloaded, but the
	 * preference is not written here. A failed download changes neither, so the next start tries
	 * again.
	 */
	private void updateModuleTable() {
		String version = getRemoteCfgVersion();
		if (version != null) {
			int cfgVersion = VersionUtils.parseVersion(version);
			if (cfgVersion != PreferenceUtils.getInt(this, PreferenceUtils.KEY_CFG_VERSION)) {
				if (downloadFile(serverUrl + "ModuleTable3.zmi", PathUtils.configFile)) {
					this.cfgVersion = cfgVersion;
					moduleTableDownloaded = true; 
				}
			}			
		}
	}
	
	public String getOpenFilePassword() {
		return this.openFilePassword;
	}
	
    public boolean getResourceUpdated() { 
    	return resourceUpdated;
    }
    
    public int getResVersion() {
    	return resVersion;
    }
    
    public int getCfgVersion() {
    	return cfgVersion;
    }
    
    public boolean getModuleTableDownloaded() {
    	return moduleTableDownloaded;
    }
    
    /**
     * Loads the stored resource version into resVersion, and if the remote version parses to a
     * different number, sets resourceUpdated and replaces resVersion with it. For example, a
     * stored 3 and a remote 4 give resourceUpdated true and getResVersion 4. With no remote
     * version, resVersion keeps its default of 0.
     */
    private void updateResourceVersion() {
		String version = getRemoteResVersion();
		if (version != null) {
			int resVersion = VersionUtils.parseVersion(version);
			this.resVersion = PreferenceUtils.getInt(this, PreferenceUtils.RES_VERSION_KEY);
			if (resVersion != this.resVersion) {
				resourceUpdated = true;
				this.resVersion = resVersion;
			}			
		}    	
    }
    
    public void setModuleTableDownloaded(boolean downloaded) {
    	this.moduleTableDownloaded = downloaded;
    }
    
    public String getHomepage() {
    	return this.homePage;
    }
    
    /**
     * A stored config version of 0 becomes 1 before updateModuleTable compares it, so on a first
     * run a remote config version that parses to 1 counts as current and no module table is
     * fetched.
     */
    private void initFirstRunFlag() {
		int value = PreferenceUtils.getInt(this, PreferenceUtils.KEY_CFG_VERSION);
		if (value == 0) {
			PreferenceUtils.putValue(this, PreferenceUtils.KEY_CFG_VERSION, 1);
		}
		updateModuleTable();
    }
    
    public boolean getAutoPlay() {
    	return this.autoPlay;
    }
    
	/**
	 * Runs only if a .dravanix directory exists at the root of external storage. A native handle
	 * above 0 means the data loaded, and the native getters' values are copied into userAccount's
	 * dynasty, title, content, index and imageData fields. The handle is unloaded whatever its
	 * value.
	 */
	private void loadUserAccount() {
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		String accountoDir = rootPath + File.separator + ".dravanix";
		File file = new File(accountoDir);
		if (file.exists()) {
			int account = NativeMethodUtils.UserRegLoadAccountInfo(accountoDir);
			if (account > 0) {
				userAccount.dynasty = NativeMethodUtils.UserRegGetAccount(account);
				userAccount.title = NativeMethodUtils.UserRegGetUserName(account);
				userAccount.content = NativeMethodUtils.UserRegGetPassword(account);
				userAccount.dynasty = NativeMethodUtils.UserRegGetAccount(account);
				userAccount.index = NativeMethodUtils.UserRegGetGrade(account);
				userAccount.imageData = NativeMethodUtils.UserRegGetImgShow(account);
			}
			NativeMethodUtils.UserRegUnloadAccountInfo(account);
		} 	
	}
	
	@Override  
    public void onCreate() {  
		super.onCreate();
		// Permitting everything on the main thread lets loadVersionInfo and updateModuleTable make
		// their network requests from onCreate without a StrictMode exception.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .permitAll().build());
		new DbInitializer(this);
		instance = this;

	    // A result of 0 from the native setup only shows a long toast made of the app name and the
	    // validate_app text; startup carries on.
	    if (NativeMethodUtils.ZDKInitialResource(instance, getPackageName()) == 0) {    
	        Toast.makeText(instance, getResources().getString(R.string.app_name)+ getResources().getString(R.string.validate_app), Toast.LENGTH_LONG).show();
	    }
	    NativeMethodUtils.ZDKTestResource(instance);
		loadConfigFile();	
		loadVersionInfo();
		NativeMethodUtils.ZDKLogSwitchOnOff(0);  //disable ZDK log

		if (debugLog) {
			Log.i(logTag, "Application is onCreate");
		}
		
		try {
			// Creates both directories along with any missing parents; a failure is only printed.
			FileUtils.forceMkdir(new File(PathUtils.dataDir));
			FileUtils.forceMkdir(new File(PathUtils.resourceDir));		
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		initFirstRunFlag();
		updateResourceVersion();
		if (debugLog) {
			new Thread(new AppStartTask(this)).start(); 
		}
		initPlaceholder();
		if (debugLog) {
			Log.i("TIME0", "APP:" + System.currentTimeMillis());
		}
		// ACTION_TIME_TICK is sent once a minute, and only to receivers registered in code, as
		// this one is.
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		this.takenQueue = new ObjectQueue();
		this.pendingQueue = new ObjectQueue();
		// Built after the config has loaded, so it receives the current serverUrl and the same two
		// queue objects that the getters return.
		this.downloadQueue = new DownloadQueue(instance, 1, pendingQueue, this.takenQueue, this.serverUrl);
		this.loadUserAccount();
		try {
            // When the system sound-effects setting is on, the app's loaded sound effects are
            // unloaded; a missing setting is only printed.
            if (Settings.System.getInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED) == 1){
            	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            	audioManager.unloadSoundEffects();
            }
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}  	  
    }
  
	
	
	@Override
	public void onTerminate() {
		unregisterReceiver(timeTickReceiver);
	}
}
